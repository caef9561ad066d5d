/*
 * Runs a quiz over the exercises kept in local storage: initData reads them as JSON,
 * initFragemntData turns each into a type-specific fragment page of the ViewPager, and the page
 * listener tracks which exercise is current. The result button scores the answers and shows a
 * numbered grid whose cells jump back to pages. The new button clears every answer, saves the list
 * and restarts this screen. The right title action posts a request whose reply, handled on the
 * main thread by favoriteHandler, drops the chosen exercise, saves the list and rebuilds the
 * pager. The exercises list is shared by the pager adapter, the grid adapter and the handler.
 */
package com.brineria.xxyyyft.scj;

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
import java.util.List;
import java.util.Locale;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import common.app.core.TimeUtil;
import common.app.core.adapter.BaseListAdapter;
import common.app.core.model.Exercise;
import common.app.core.fragment.BaseExerciseFragment;
import common.app.core.fragment.Type1Fragment;
import common.app.core.fragment.Type2Fragment;
import common.app.core.fragment.Type5Fragment;
import common.app.core.util.SpUtil;
import common.app.core.util.ToastUtil;
import common.app.core.util.JsonUtil;
import com.gyf.immersionbar.ImmersionBar;

@ContentView(R.layout.activity_bank_scj_exe)
public class ScjMainActivity extends BaseActivity {
    @ViewInject(R.id.viewPager)
    public CustomViewPager viewPager;

    @ViewInject(R.id.title_tv)
    private TextView title_tv;
    @ViewInject(R.id.left_ll)
    private LinearLayout left_ll;
    @ViewInject(R.id.right_tv)
    private TextView right_tv;
    @ViewInject(R.id.ll_main_answer)
    private LinearLayout ll_main_answer;
    @ViewInject(R.id.time_long_tv)
    private TextView time_long_tv;
    @ViewInject(R.id.score_tv)
    private TextView score_tv;
    @ViewInject(R.id.right_ll)
    private LinearLayout right_ll;

    @ViewInject(R.id.result_bt)
    private Button result_bt;
    @ViewInject(R.id.new_bt)
    private Button new_bt;
    @ViewInject(R.id.continue_rl)
    private RelativeLayout continue_rl;

    /**
     * One tag per exercise in the form "index_typeN", for example "3_type2"; getItem matches on
     * the "typeN" part to pick the fragment class to cast to.
     */
    private List<String> positionlist;
    /**
     * fragment_length is the page count handed to the pager adapter, and now_exercise_index
     * follows the selected page so the remove action and the handler know which page is current.
     */
    private int fragment_length=0,now_exercise_index=0;
    /** The page whose exercise was sent for removal; the reply removes that one. */
    private int remove_index=0;
    private String unit_name;
    /**
     * start_time is set when initData runs and end_time when results are shown, so the reported
     * time covers the whole quiz.
     */
    private long start_time,end_time;
    private ArrayList<Exercise> exercises;
    private Exercise nowexercise;
    /**
     * Once results are shown this stays true, so the continue panel is visible on every page
     * rather than only the last.
     */
    private boolean if_submit_all;
    private AnswerGridAdapter gridAnswerAdapter;

    @ViewInject(R.id.gridView_answer)
    private MyGridView gridView_answer;

    /**
     * Gives "00:00" for zero or negative input, minutes and seconds below an hour, and hours,
     * minutes and seconds otherwise, each piece formatted by TimeUtil.pad. For example 125 gives
     * minute 2, second 5, and 3725 gives hour 1, minute 2, second 3725 - 3600 - 120 = 5. Above 99
     * hours the result is fixed at "99:59:59".
     */
    public static String secToTime(int time) {
        String timeStr = null;
        int hour = 0;
        int minute = 0;
        int second = 0;
        if(time <= 0)
            return "00:00";
        else {
            minute = time / 60;
            if(minute < 60) {
                second = time % 60;
                timeStr = TimeUtil.pad(minute) + ":" + TimeUtil.pad(second);
            } else {
                hour = minute / 60;
                if(hour > 99)
                    return "99:59:59";
                minute = minute % 60;
                second = time - hour * 3600 - minute * 60;
                timeStr = TimeUtil.pad(hour) + ":" + TimeUtil.pad(minute) + ":" + TimeUtil.pad(second);
            }
        }
        return timeStr;
    }

    /**
     * Formats item/total with two decimals, for example 7 of 9 gives 0.777... and so "0.78". US
     * symbols keep "." as the decimal separator, which Double.parseDouble in the result handler
     * needs.
     */
    public static String txfloat(int item,int total){
        float ratio=(float) item/total;
        DecimalFormat df=new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));//设置保留位数
        return df.format(ratio);
    }

    @Override
    public void initData() {
        // Expects the "name" and "type" extras; only type "a" (which the new button also passes)
        // reads the stored list.
        Bundle bundle = getIntent().getExtras();
        unit_name = bundle.getString("name");
        title_tv.setText(unit_name);
        String type=bundle.getString("type");
        String json="";
        // Stored records are read only for type "a"; any other type leaves json empty.
        if (type.equals("a")){
            json=SpUtil.getFavoriteExercises(getBaseContext());
        }
        exercises = JsonUtil.fromJson(json, Exercise.class);
        initFragemntData(exercises);
        start_time=System.currentTimeMillis();
        if_submit_all=false;
    }

    /**
     * Clears and refills positionlist for the given list, then installs a new adapter, so calling
     * it again after a removal replaces the old pages. The list must not be empty, because the
     * first exercise is read as the current one.
     */
    public void initFragemntData(final ArrayList<Exercise> exercises) {
        List<Fragment> fragments = new ArrayList<Fragment>();
        positionlist=new ArrayList<>();
        for (int i=0;i<exercises.size();i++){
            fragment_length=exercises.size();
            String type=exercises.get(i).getType();
            BaseExerciseFragment fragment = null;
            positionlist.add(i+"_type"+type);
            if (type.equals("1")) {
                fragment=new Type1Fragment();
            }
            else if (type.equals("2")) {
                fragment=new Type2Fragment();
            }
            else if (type.equals("5")) {
                fragment=new Type5Fragment();
            }
            else {
                continue;
            }
            fragments.add(fragment);
        }
        final ExercisePagerAdapter pagerAdapter =
                new ExercisePagerAdapter(exercises, getSupportFragmentManager(), fragments, fragment_length);
        viewPager.setAdapter(pagerAdapter);
        // setOnPageChangeListener keeps a single listener, so each rebuild replaces the previous
        // one instead of adding another.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the "page/total" title, the current index and the current exercise in step
                // with the visible page.
                title_tv.setText((position + 1) + "/" + exercises.size());
                now_exercise_index = position;
                nowexercise=exercises.get(now_exercise_index);
                if (position==exercises.size() - 1||if_submit_all){
                    continue_rl.setVisibility(View.VISIBLE);
                }else{
                    continue_rl.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // onPageSelected is not called for the first page shown, so the title and current exercise
        // are set here for it.
        title_tv.setText("1/" + exercises.size());
        nowexercise=exercises.get(0);
    }

    @Override
    public void initImmersionBar() {
        ImmersionBar bar = ImmersionBar.with(this);
        bar.titleBar(R.id.toolbar);
        bar.statusBarDarkFont(true);
        bar.init();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setListener() {
        result_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scores the quiz: the share of exercises marked correct, rounded to two decimals,
                // times 100, for example 0.78 becomes 78.
                title_tv.setText("测验结果");
                ll_main_answer.setVisibility(View.VISIBLE);
                int acc_num=0;
                for (int i=0;i<exercises.size();i++){
                    if (exercises.get(i).isCorrect()){
                        acc_num++;
                    }
                }
                Double scores=Double.parseDouble(txfloat(acc_num,exercises.size()))*100;
                end_time=System.currentTimeMillis();
                // Elapsed time in whole seconds since initData, for example 125000 ms gives 125
                // and "02:05".
                int use_time=(int)((end_time-start_time)/1000);
                String use_time_str="答题用时："+secToTime(use_time);
                if_submit_all=true;
                title_tv.setText("测验结果");
                score_tv.setText(String.valueOf(Math.round(scores)));
                time_long_tv.setText( use_time_str);
                ll_main_answer.setVisibility(View.VISIBLE);
                // The grid is built from the same exercise objects, so its colours show each one's
                // answered and correct flags at this moment.
                gridAnswerAdapter=new AnswerGridAdapter(ScjMainActivity.this, exercises);
                gridView_answer.setAdapter(gridAnswerAdapter);
                right_ll.setVisibility(View.INVISIBLE);
            }
        });
        left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        right_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 将当前题目移出收藏夹，结果由 favoriteHandler 处理
                remove_index = now_exercise_index;
                AsyncHttpPost.getInstance(favoriteHandler).DoFavorite("-1", nowexercise.getId(), "0");
            }
        });
        new_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears every answer and saves the cleared list before restarting, because the
                // new activity reloads its exercises from storage.
                for (int i=0;i<exercises.size();i++){
                    exercises.get(i).setUserAnswer(null);
                    exercises.get(i).setAnswered(false);
                    exercises.get(i).setCorrect(false);
                }
                SpUtil.saveFavoriteExercises(getBaseContext(),JsonUtil.toJson(exercises));
                ScjMainActivity.this.finish();
                Intent intent = new Intent(ScjMainActivity.this, ScjMainActivity.class);
                intent.putExtra("name", unit_name);
                intent.putExtra("type", "a");
                startActivity(intent);
            }
        });
    }

    public class ExercisePagerAdapter extends FragmentPagerAdapter {
        public final List<Fragment> fragments;
        public final int fragmentCount;
        public ArrayList<Exercise> exercises;

        /**
         * fragmentCount is what getCount reports, and exercises is the same list the activity
         * holds, passed to every fragment.
         */
        public ExercisePagerAdapter(ArrayList<Exercise> exercises, FragmentManager fm, List<Fragment> fragments, int fragmentCount) {
            super(fm);
            this.fragmentCount = fragmentCount;
            this.fragments = fragments;
            this.exercises = exercises;
        }

        @Override
        public int getCount() {
            return fragmentCount;
        }

        // The pages are found by this id, so after a rebuild each page gets this adapter's own
        // fragment rather than the one the old adapter left at that position.
        @Override
        public long getItemId(int position) {
            return System.identityHashCode(fragments.get(position));
        }

        @Override
        public Fragment getItem(int position) {
            // Each fragment receives the whole list, its own position and the page count; the cast
            // must match the class created for that tag in initFragemntData.
            Fragment part = null;
            if(positionlist.get(position).contains("type1")){
                Type1Fragment fragment = (Type1Fragment) fragments.get(position);
                fragment.load(exercises, position, fragmentCount);
                part = fragment;
            }else if(positionlist.get(position).contains("type2")){
                Type2Fragment fragment = (Type2Fragment) fragments.get(position);
                fragment.load(exercises, position, fragmentCount);
                part = fragment;
            }
            else if(positionlist.get(position).contains("type5")){
                Type5Fragment fragment = (Type5Fragment) fragments.get(position);
                fragment.load(exercises, position, fragmentCount);
                part = fragment;
            }
            return part;
        }
    }

    public class AnswerGridAdapter extends BaseListAdapter<Exercise> {

        public AnswerGridAdapter(Context context, ArrayList<Exercise> items) {
            super(context, items);
        }

        /**
         * Cells are identified by their position, which is also the 1-based number shown minus
         * one.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            AnswerViewHolder viewHolder;
            // New cells are inflated once and keep their RadioButton in a holder tag; recycled
            // cells reuse it and only their contents are reset below.
            if (view == null) {
                // 使用自定义的布局文件作为Cell的布局
                view = inflater.inflate(R.layout.item_answer, parent, false);
                RadioButton radioButton = view.findViewById(R.id.rb);
                viewHolder = new AnswerViewHolder(radioButton);
                view.setTag(viewHolder);
            } else {
                viewHolder = (AnswerViewHolder) view.getTag();
            }
            Exercise exercise = items.get(position);
            // Green or red backgrounds with white text for answered exercises, a disabled-looking
            // background with dark grey text for unanswered ones.
            if (exercise.isAnswered()) {
                if (exercise.isCorrect()) {
                    viewHolder.radioButton.setBackgroundResource(R.mipmap.testing_submited_right_img_);

                } else {

                    viewHolder.radioButton.setBackgroundResource(R.mipmap.testing_submited_error_img_);
                }
                viewHolder.radioButton.setTextColor(Color.WHITE);
            } else {
                viewHolder.radioButton.setBackgroundResource(R.mipmap.testing_cannot_select);
                viewHolder.radioButton.setTextColor(Color.DKGRAY);
            }
            viewHolder.radioButton.setText(String.valueOf(position + 1));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a cell leaves the result panel and opens that exercise's page,
                    // showing the right title action again.
                    title_tv.setText((position + 1) + "/" + exercises.size());
                    ll_main_answer.setVisibility(View.GONE);
                    viewPager.setCurrentItem(position);
                    right_ll.setVisibility(View.VISIBLE);
                }
            });
            return view;
        }

    }

    public static class AnswerViewHolder {
        public RadioButton radioButton;

        public AnswerViewHolder(RadioButton radioButton) {
            this.radioButton = radioButton;
        }
    }

    /**
     * Created on the main looper, so the list changes and view updates in the reply run on the UI
     * thread.
     */
    public Handler favoriteHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                String resultMsg;
                if (msg.what == AsyncHttpPost.HTTP_FUNC_DOFAVORITE) {
                    // Ignores a reply whose index no longer fits the list, for example a second
                    // reply after the list has already shrunk.
                    if (remove_index < 0 || remove_index >= exercises.size()){
                        return;
                    }else{
                        exercises.remove(remove_index);
                        SpUtil.saveFavoriteExercises(getBaseContext(),JsonUtil.toJson(exercises));
                        // With nothing left the screen closes and a cleared message is shown.
                        if (exercises.size()==0){
                            finish();
                            resultMsg="已清空收藏夹！";
                        }else{
                            // If the last page was removed, the index points past the end and
                            // moves back one, for example 5 items with index 4 leave 4 items and
                            // index 3.
                            if (now_exercise_index==exercises.size()){
                                now_exercise_index=(exercises.size()-1);
                            }
                            // The pager is rebuilt from the shorter list, then the title and page
                            // are restored; this path returns without a toast.
                            initFragemntData(exercises);
                            title_tv.setText((now_exercise_index+1) + "/" + exercises.size());
                            viewPager.setCurrentItem(now_exercise_index);
                            return;
                        }
                    }
                }else{
                    // Any other message type is reported as a removal error.
                    resultMsg="移出收藏夹出错";
                }
                ToastUtil.show(resultMsg);
            }
        }
    };
}
