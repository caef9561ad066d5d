/*
 * Runs a practice quiz over the shared AppConfig.exercises list: initData builds one fragment per
 * question into a ViewPager, and the page listener tracks which question is current. Once every
 * question is answered, the submit button scores the list, shows a numbered answer grid and posts
 * the results. The question objects are shared with AppConfig, so the answer state the fragments
 * set is what the submit and grid code read, and the redo button clears that state in place before
 * restarting this activity. if_submit_all switches the submit button from scoring to only
 * reopening the results panel. The favorite button posts the current question and reports the
 * outcome through favoriteHandler.
 */
package com.brineria.xxyyyft.bank;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.brineria.xxyyyft.BaseActivity;
import com.brineria.xxyyyft.R;
import com.brineria.xxyyyft.http.AsyncHttpPost;
import com.brineria.xxyyyft.view.CustomViewPager;
import com.brineria.xxyyyft.view.MyGridView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import common.app.core.AppConfig;
import common.app.core.TimeUtil;
import common.app.core.adapter.BaseListAdapter;
import common.app.core.model.ExerciseResult;
import common.app.core.fragment.Type1Fragment;
import common.app.core.fragment.Type2Fragment;
import common.app.core.fragment.Type5Fragment;
import common.app.core.model.Exercise;
import common.app.core.util.ToastUtil;
import com.gyf.immersionbar.ImmersionBar;
import common.app.core.util.JsonUtil;

/**
 * 练习页面
 */
@ContentView(R.layout.activity_bank_exe)
public class BankExerciseActivity extends BaseActivity{

    @ViewInject(R.id.left_ll)
    private LinearLayout left_ll;
    @ViewInject(R.id.right_ll)
    private LinearLayout right_ll;
    @ViewInject(R.id.continue_rl)
    private RelativeLayout continue_rl;
    @ViewInject(R.id.result_bt)
    private Button result_bt;
    @ViewInject(R.id.title_tv)
    private TextView title_tv;
    @ViewInject(R.id.score_tv)//成绩
    private TextView score_tv;
    @ViewInject(R.id.time_long_tv)
    private TextView time_long_tv;
    @ViewInject(R.id.viewPager)
    public CustomViewPager viewPager;

    @ViewInject(R.id.new_bt)
    private Button new_bt;
    /**
     * Results panel holding the answer grid; it is shown after submitting and hidden again when a
     * grid cell is tapped.
     */
    @ViewInject(R.id.ll_main_answer)
    private LinearLayout ll_main_answer;
    @ViewInject(R.id.gridView_answer)
    private MyGridView gridView_answer;
    @ViewInject(R.id.right_tv)
    private TextView right_tv;

    /**
     * The same list object as AppConfig.exercises, assigned rather than copied, so resets made
     * through AppConfig reach it too.
     */
    private ArrayList<Exercise> exercises;
    /**
     * Page count handed to the pager adapter; set to the list size while fragments are built.
     */
    private int fragment_length = 0;
    private int now_exercise_index = 0;
    /**
     * One tag per question in the form index_typeN, e.g. "3_type2", which getItem matches to pick
     * the fragment class.
     */
    private List<String> positionlist;
    /**
     * False until a full submission; afterwards the submit button only reopens results and every
     * page shows the continue panel.
     */
    private boolean if_submit_all;
    private GridAnswerAdapter gridAnswerAdapter;
    /**
     * Target of the favorite button; set to the first question on build and updated on each page
     * change.
     */
    private Exercise nowexercise;//当前页面的习题
    /**
     * Set in initData; the elapsed whole seconds up to submission become the reported use time.
     */
    private long start_time;
    private long end_time;

     //格式化时间
    public static String secToTime(int time) {
        String timeStr = null;
        int hour = 0;
        int minute = 0;
        int second = 0;
        // Zero or negative input short-cuts to "00:00"; otherwise times under an hour give two
        // parts and longer ones give three.
        if (time <= 0)
            return "00:00";
        else {
            // Example: 125 gives minute 2 and second 5, joined as minute:second through
            // TimeUtil.pad.
            minute = time / 60;
            if (minute < 60) {
                second = time % 60;
                timeStr = TimeUtil.pad(minute) + ":" + TimeUtil.pad(second);
            } else {
                hour = minute / 60;
                // Hours above 99 are capped to a fixed "99:59:59" string instead of growing a
                // wider field.
                if (hour > 99)
                    return "99:59:59";
                minute = minute % 60;
                // Example: 3725 gives hour 1, minute 62 % 60 = 2 and second 3725 - 3600 - 120 = 5.
                second = time - hour * 3600 - minute * 60;
                timeStr = TimeUtil.pad(hour) + ":" + TimeUtil.pad(minute) + ":" + TimeUtil.pad(second);
            }
        }
        return timeStr;
    }

    public static String txfloat(int earn,int all){
        //    保留两位小数
        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        // Float division, then two-decimal formatting with US symbols so the decimal mark is
        // always a dot, e.g. 7 of 9 gives 0.777... and "0.78".
        float ratio= (float) earn/all;
        return df.format(ratio);
    }

    @Override
    public void initData() {
        // With a null or empty list nothing is built and the start time stays unset.
        if(AppConfig.exercises!=null&&AppConfig.exercises.size()>0){
            exercises= AppConfig.exercises;
            initFragemntData(exercises);
            start_time=System.currentTimeMillis();//答题开始的时间
            if_submit_all=false;
        }
    }



    //填充ViewPager页面的适配器
    public class ExercisePagerAdapter extends FragmentPagerAdapter {
        /**
         * Indexed by page position, in step with positionlist.
         */
        public final List<Fragment> fragments;
        public final int fragmentCount;
        public ArrayList<Exercise> exercises;

        public ExercisePagerAdapter(ArrayList<Exercise> exercises,FragmentManager fm, List<Fragment> fragments, int size) {
            super(fm);
            this.fragmentCount = size;
            this.fragments = fragments;
            this.exercises=exercises;
        }

        @Override
        public int getCount() {
                return fragmentCount;
        }

        @Override
        public Fragment getItem(int position) {
            // The tag built in initFragemntData decides which fragment class the entry at this
            // position is cast to.
            if (positionlist.get(position).contains("type1")) {
                Type1Fragment type1Fragment = (Type1Fragment) fragments.get(position);
                // Each fragment receives the whole list plus its own position and the total,
                // rather than a single question.
                type1Fragment.load(exercises,position,fragmentCount);
                return type1Fragment;
            } else if (positionlist.get(position).contains("type2")) {
                Type2Fragment type2Fragment =(Type2Fragment) fragments.get(position);
                type2Fragment.load(exercises,position,fragmentCount);
                return type2Fragment;
            } else if (positionlist.get(position).contains("type5")) {
                Type5Fragment type5Fragment = (Type5Fragment) fragments.get(position);
                type5Fragment.load(exercises,position,fragmentCount);
                return type5Fragment;
            }

            return null;
        }

    }

    @Override
    public void initImmersionBar() {
        // Registers the toolbar as the title bar and asks for dark status bar text.
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.titleBar(R.id.toolbar);
        immersionBar.statusBarDarkFont(true);
        immersionBar.init();
    }

    /**
     * Creates one fragment per question, tags each position with its type, attaches the pager
     * adapter and page listener, then shows the first question as current.
     */
    public void initFragemntData(ArrayList<Exercise> exercises) {
        List<Fragment> fragmentList = new ArrayList<>();
        positionlist=new ArrayList<>();
        for (int i = 0; i < exercises.size(); i++) {
            fragment_length=exercises.size();
            String type = exercises.get(i).getType();
            positionlist.add(i+"_type"+type);
            // Only the type strings "1", "2" and "5" add a fragment to the list.
            switch (type) {
                case "1":
                    Type1Fragment type1Fragment = new Type1Fragment();
                    fragmentList.add(type1Fragment);
                    break;
                case "2":
                    Type2Fragment type2Fragment = new Type2Fragment();
                    fragmentList.add(type2Fragment);
                    break;
                case "5":
                    Type5Fragment type5Fragment = new Type5Fragment();
                    fragmentList.add(type5Fragment);
                    break;
            }
        }
        // The page count passed here is the full list size.
        final ExercisePagerAdapter exercisePagerAdapter = new ExercisePagerAdapter(exercises,getSupportFragmentManager(), fragmentList,fragment_length);
        viewPager.setAdapter(exercisePagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                title_tv.setText(position + 1 + "/" + exercises.size());
                now_exercise_index=position;
                nowexercise=exercises.get(now_exercise_index);
                // The continue panel shows on the last question, and on every question once the
                // quiz has been submitted.
                if (position==exercises.size()-1||if_submit_all) {//两种情况把继续那块显示
                    continue_rl.setVisibility(View.VISIBLE);
                }else{
                    continue_rl.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // onPageSelected does not fire for the page shown first, so the title and current question
        // are set here by hand.
        title_tv.setText("1" + "/" + exercises.size());
        nowexercise=exercises.get(0);//赋值当前正在练习的题目,刚进来就是第一题
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    @Override
    public void setListener() {
        // Scores and posts the quiz the first time every question is answered; later presses only
        // reopen the results panel.
        result_bt.setOnClickListener(new View.OnClickListener() {//提交试卷
            @Override
            public void onClick(View v) {
                if(!if_submit_all){
                    //判断是否做完
                    int size= exercises.size();
                    boolean flag=true;
                    int i=0;
                    // i stops at the first unanswered question, so it doubles as the index named
                    // in the toast.
                    for(;i<size;i++){
                        if(!exercises.get(i).isAnswered()){//没有做完
                            flag=false;
                            break;
                        }
                    }
                    // flag is true only when the loop ran to the end, so both parts of the test
                    // agree.
                    if(flag&&i>=size){
                        title_tv.setText("测验结果");
                        ll_main_answer.setVisibility(View.VISIBLE);
                        int right=0;//做对的题目的数量
                        List<ExerciseResult> results=new ArrayList<>();
                        for(int k= 0;k<exercises.size();k++){
                            ExerciseResult exerciseResult=new ExerciseResult();
                            exerciseResult.setId(exercises.get(k).getId());
                            exerciseResult.setAnswer(exercises.get(k).getAnswer());
                            exerciseResult.setRight(exercises.get(k).isCorrect());
                            results.add(exerciseResult);
                            // A question counts as right only when the fragment marked it correct.
                            if(exercises.get(k).isCorrect()){
                                right++;
                            }
                        }
                        // The rounded two-decimal ratio times 100 gives the percent, e.g. 0.78
                        // gives 78.0. It is rounded for the shown and sent score.
                        Double percent = Double.parseDouble(txfloat(right,exercises.size()))*100;
                        String score=percent+"";
                        if(score.length()>4){
                            score=score.substring(0,4);
                        }
                        end_time=System.currentTimeMillis();
                        // Milliseconds are cut to whole seconds, e.g. 125900 ms gives 125, shown
                        // as 02:05.
                        int time_long= (int) ((end_time-start_time)/1000);

                        // The same rounded ratio as percent, kept apart for the percent-string
                        // parameter.
                        Double rightrate = Double.parseDouble(txfloat(right,exercises.size()))*100;

                        // Set before the request is posted, so a second press cannot resend the
                        // results.
                        if_submit_all=true;

                        title_tv.setText("测验结果");
                        // The shown score is the percent rounded to a whole number, e.g. 78.0
                        // shows as 78.
                        score_tv.setText(String.valueOf(Math.round(percent)));//设置成绩
                        time_long_tv.setText("答题用时："+secToTime(time_long));
                        ll_main_answer.setVisibility(View.VISIBLE);
                        gridAnswerAdapter=new GridAnswerAdapter(BankExerciseActivity.this, exercises);
                        gridView_answer.setAdapter(gridAnswerAdapter);
                        right_ll.setVisibility(View.INVISIBLE);

                        Map<String, String> params = new HashMap<String, String>();
                        // Unit and section ids come from the first question, so the list is
                        // expected to belong to one section.
                        params.put("unitid", exercises.get(0).getUnitId());
                        params.put("sectionid", exercises.get(0).getSectionId());
                        params.put("score", String.valueOf(Math.round(percent)));
                        // Two decimals plus a percent sign, e.g. 78.0 gives "78.00%".
                        params.put("rightrate", String.format(Locale.CHINESE,"%.2f%%",rightrate));
                        params.put("usetime",String.valueOf(time_long));
                        params.put("size",String.valueOf(exercises.size()));
                        // Each question becomes a JSON string under key index0, index1 and so on,
                        // and size tells the reader how many there are.
                        for(int j=0;j<exercises.size();j++){
                            Map<String,String> temp=new HashMap<>();
                            String type=exercises.get(j).getType();
                            // Type "2" is sent as "3" and "5" as "9"; other types are sent
                            // unchanged, the same mapping the favorite button uses.
                            if(type.equals("2")){
                                type="3";
                            }else if(type.equals("5")){
                                type="9";
                            }
                            temp.put("type",type);
                            temp.put("id",exercises.get(j).getId());
                            temp.put("answer",exercises.get(j).getAnswer());
                            temp.put("if_right",exercises.get(j).isCorrect()?"1":"0");
                            String tempinfo= JsonUtil.toJson(temp);
                            params.put("index"+j,tempinfo);
                        }
                        // Posted with no handler from this activity, so it reacts to no reply.
                        AsyncHttpPost.getInstance(null).SubmitSection(params);
                    }else{//有没完成的
                        // Example: if the third question is the first unanswered one, i is 2 and
                        // the toast names question 3.
                        ToastUtil.show("还有第"+(i+1)+"题没有完成！");
                    }
                }else{
                    // Already submitted: the panel is reopened without rescoring or posting again.
                    title_tv.setText("测验结果");
                    ll_main_answer.setVisibility(View.VISIBLE);
                    right_ll.setVisibility(View.INVISIBLE);
                }
            }
        });
        left_ll.setOnClickListener(new View.OnClickListener() {//顶部左侧的返回按钮
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Posts the current question to the favorites service with the same type mapping as the
        // submission.
        right_tv.setOnClickListener(new View.OnClickListener() {//收藏按钮
            @Override
            public void onClick(View v) {
                String type=nowexercise.getType();
                if(type.equals("2")){
                    type="3";
                }else if(type.equals("5")){
                    type="9";
                }
                AsyncHttpPost.getInstance(favoriteHandler).DoFavorite( nowexercise.getUnitId(),nowexercise.getId(), type);
            }
        });
        new_bt.setOnClickListener(new View.OnClickListener() {//再练一套 点击执行的操作
            @Override
            public void onClick(View v) {
                //把之前的所有题目清空选项
                for(int i = 0; i< AppConfig.exercises.size(); i++){
                    AppConfig.exercises.get(i).setUserAnswer(null);
                    AppConfig.exercises.get(i).setAnswered(false);
                    AppConfig.exercises.get(i).setCorrect(false);
                }
                // A fresh instance is started, and its initData reads the cleared list from
                // AppConfig again.
                finish();
                Intent intent = new Intent(BankExerciseActivity.this,BankExerciseActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Bound to the main looper so the toast runs on the UI thread whatever thread posts the reply.
     */
    public Handler favoriteHandler=new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            if(msg!=null) {
                // Any message whose what is not the favorite success code shows the error toast.
                ToastUtil.show(msg.what == AsyncHttpPost.HTTP_FUNC_DOFAVORITE ? "已加入收藏！" : "收藏夹异常");
            }
        }
    };

    /**
     * Fills the results grid with one numbered cell per question, coloured by its answer state.
     */
    public class GridAnswerAdapter extends BaseListAdapter<Exercise> {
        public GridAnswerAdapter(Context context, ArrayList<Exercise> mDatas) {
            super(context, mDatas);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            BankExerciseActivity.RadioViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_answer, parent, false);
                RadioButton radioButton = (RadioButton) convertView.findViewById(R.id.rb);
                holder = new BankExerciseActivity.RadioViewHolder(radioButton);
                convertView.setTag(holder);
            } else {
                holder = (BankExerciseActivity.RadioViewHolder) convertView.getTag();
            }
            final Exercise item=items.get(position);
           // Answered cells get a right or wrong background with white text; unanswered ones get
           // the unselectable image with dark grey text.
           if(item.isAnswered()){
                if(item.isCorrect()){
                    holder.radioButton.setBackgroundResource(R.mipmap.testing_submited_right_img_);
                }else{
                    holder.radioButton.setBackgroundResource(R.mipmap.testing_submited_error_img_);
                }
                holder.radioButton.setTextColor(Color.WHITE);
            }else {
                holder.radioButton.setBackgroundResource(R.mipmap.testing_cannot_select);
                holder.radioButton.setTextColor(Color.DKGRAY);
            }
            // Cells are labelled from 1, matching the pager title.
            holder.radioButton.setText(String.valueOf(position + 1));
            // Tapping a cell closes the results, jumps the pager to that question and shows the
            // top-right buttons again.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    title_tv.setText(position + 1 + "/" + exercises.size());
                    ll_main_answer.setVisibility(View.GONE);
                    viewPager.setCurrentItem(position);
                    right_ll.setVisibility(View.VISIBLE);
                }
            });
            return convertView;
        }
    }



  /**
   * Caches a cell's radio button in the view tag so recycled cells skip findViewById.
   */
  public static class RadioViewHolder {
        public RadioButton radioButton;

        public RadioViewHolder(RadioButton rb) {
            this.radioButton = rb;
        }
    }
}
