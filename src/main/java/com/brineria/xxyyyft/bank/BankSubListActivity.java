/*
 * Lists the sections of the current unit and, when one is tapped, loads its questions and opens
 * the exercise screen. onCreate reads the unit from AppConfig.currentUnit and posts a sections
 * request whose reply reaches banksHandler, which turns each JSON row into a BankItem and binds
 * SubListAdapter. A row click stores the section id in section_id and posts a quiz request
 * answered on testHandler, which builds Exercise objects, resets their progress flags, puts them
 * in AppConfig.exercises and starts BankExerciseActivity. unit_id and section_id are shared
 * between the request step and testHandler, so each must be set before its reply is handled.
 */
package com.brineria.xxyyyft.bank;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brineria.xxyyyft.BaseActivity;
import com.brineria.xxyyyft.R;
import com.brineria.xxyyyft.http.AsyncHttpPost;

import java.util.ArrayList;

import org.json.JSONArray;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import com.gyf.immersionbar.ImmersionBar;
import common.app.core.AppConfig;
import common.app.core.util.ToastUtil;
import common.app.core.adapter.BaseListAdapter;
import common.app.core.model.BankItem;
import common.app.core.model.Exercise;
import common.app.core.model.UnitInfo;

@ContentView(R.layout.activity_bank_sub_list)
public class BankSubListActivity extends BaseActivity {

    private SubListAdapter listViewAdapter;
    @ViewInject(R.id.listview)
    public ListView listview;

    @ViewInject(R.id.title_tv)
    public TextView title_tv;
    @ViewInject(R.id.left_ll)
    private LinearLayout left_ll;

    /**
     * Set in onCreate from the current unit and copied into every Exercise that testHandler
     * builds.
     */
    private int unit_id;
    /**
     * Set by a row click just before the quiz request, then written into each Exercise of that
     * reply.
     */
    private int section_id;
    /**
     * Bound to the main looper so handleMessage runs on the UI thread, where the ListView and
     * adapter can be touched.
     */
    public Handler banksHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (null == msg) {
                return;
            }

            // A message with another what skips parsing but still reaches the check below, which
            // closes the screen if no list has been built yet.
            if (msg.what == AsyncHttpPost.HTTP_FUNC_UNITSECTIONS) {
                JSONArray dataArray = (JSONArray) msg.obj;

                if(dataArray != null)
                {

                    // Each reply replaces the whole list; rows are positional arrays, and of
                    // columns 0 to 10 only id, title, description, last score and question count
                    // are stored on the BankItem.
                    datalistDTOS = new ArrayList<>();

                    for(int i = 0; i < dataArray.length(); i++){
                        BankItem bankItem = new BankItem();

                        JSONArray optJSONArray = dataArray.optJSONArray(i);
                        int id = optJSONArray.optInt(0,0);
                        String title = optJSONArray.optString(1,"");
                        String description = optJSONArray.optString(2,"");
                        int unit_id = optJSONArray.optInt(3,0);
                        int exercise_id = optJSONArray.optInt(4,0);
                        int questionCount = optJSONArray.optInt(5,0);
                        int rightCount = optJSONArray.optInt(6,0);
                        int lastScore = optJSONArray.optInt(7,0);
                        String avgScore = optJSONArray.optString(8,"0.0%");
                        String rightCountString = optJSONArray.optString(9,"");
                        int questionsCount2 = optJSONArray.optInt(10,0);
                        bankItem.setTitle(title);
                        bankItem.setDescription(description);
                        bankItem.setId(id);
                        // The score is kept only when column 9 is non-empty, so a row with an
                        // empty column 9 has a null last score, which the adapter shows as never
                        // attempted. Example: column 7 = 0 and column 9 = "3" stores "0".
                        if(!TextUtils.isEmpty(rightCountString)){
                            bankItem.setLastScore(String.valueOf(lastScore));
                        }
                        bankItem.questionCount = questionCount;
                        datalistDTOS.add(bankItem);

                    }

                }else{
                    ToastUtil.show("数据整理中...");
                }
            }
            // A null or empty list gives a toast and ends the screen, as there is nothing to pick.
            if (datalistDTOS != null && datalistDTOS.size() > 0) {

                listViewAdapter = new SubListAdapter(getBaseContext(), datalistDTOS);
                listview.setAdapter(listViewAdapter);

            } else {
                ToastUtil.show("内容整理中");
                finish();
            }



        }
    };

    public Handler testHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (null == msg) {
                return;
            }

            // Any message with a different what shows a toast and finishes the activity instead of
            // opening exercises.
            if (msg.what == AsyncHttpPost.HTTP_FUNC_SECTIONEXER) {
                JSONArray dataArray = (JSONArray) msg.obj;

                if(dataArray != null)
                {
                    ArrayList<Exercise> detailArrayList = new ArrayList<>();
                    int index = 0;
                    for(int i = 0; i < dataArray.length(); i++){
                        // Incremented before use, so the first question gets index "1", the second
                        // "2", and so on.
                        index++;
                        Exercise detail = new Exercise();

                        JSONArray optJSONArray = dataArray.optJSONArray(i);
                        int id = optJSONArray.optInt(0,0);
                        int type = optJSONArray.optInt(1,0);
                        String question = optJSONArray.optString(2,"");
                        String answer = optJSONArray.optString(3,"");
                        String audio = optJSONArray.optString(4,"");
                        String note = optJSONArray.optString(5,"");
                        String remark = optJSONArray.optString(6,"");
                        String extra = optJSONArray.optString(7,"");
                        String article = optJSONArray.optString(8,"");
                        String explanation = optJSONArray.optString(9,"");
                        String image = optJSONArray.optString(10,"");

                        String mp3 = optJSONArray.optString(11,"");

                        String hint = note;
                        // For types 9 and 11 each "___" blank is widened to eight underscores, and
                        // the hint keeps only the text before the first slash, e.g. note "go/went"
                        // gives hint "go".
                        if(type == 11 || type == 9){
                            question = question.replace("___","________");
                            if(hint.contains("/")){
                                hint = hint.split("/")[0];
                            }

                        }

                      // The raw type is remapped for the exercise screen: 3 becomes 2, 9 and 11
                      // become 5, every other value is kept as is.
                      int mType = type;
                        if(mType == 3){
                            mType = 2;
                        }else if(mType == 11 || mType == 9){
                            mType = 5;
                        }


                        detail.setId(String.valueOf(id));
                        detail.setUserId(String.valueOf(myuser.userId));
                        detail.setUnitId(String.valueOf(unit_id));
                        detail.setSectionId(String.valueOf(section_id));

                        // The note field receives column 8 (article); column 5 reaches the
                        // exercise only through the hint.
                        detail.setNote(article);

                        detail.setType(String.valueOf(mType));
                        detail.setQuestion(question);
                        detail.setAnswer(answer);
                        detail.setHint(hint);
                        detail.setRemark(remark);
                        detail.setIndex(String.valueOf(index));
                        detail.setExplanation(explanation);
                        // Audio is taken from column 11.
                        detail.setAudio(mp3);
                        detail.extra = extra;




                        detailArrayList.add(detail);
                    }

                    // The questions are kept in this static field, and the loop below clears the
                    // selection and sets finished and locked to false on every one, so a new quiz
                    // never starts with state from an earlier run.
                    AppConfig.exercises = detailArrayList;



                    // 初始化全局所有题目选择图片项为空
                    for (int i = 0; i < AppConfig.exercises.size(); i++) {
                        AppConfig.exercises.get(i).setSelected(null);
                        // 初始化全局所有题目是否完成项为false
                        AppConfig.exercises.get(i).setFinished(false);
                        // 初始化全局所有题目是否锁定项为false
                        AppConfig.exercises.get(i).setLocked(false);
                    }

                    // The Intent carries no extras; the question list is left in
                    // AppConfig.exercises.
                    final Intent it = new Intent(BankSubListActivity.this, BankExerciseActivity.class);
                    startActivity(it);

                }


            }else{
                ToastUtil.show("内容整理中");
                finish();
            }


        }
    };

    @Override
    public void initImmersionBar() {
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.titleBar(R.id.toolbar);
        immersionBar.statusBarDarkFont(true);
        immersionBar.init();
    }


    @Override
    public void initView() {
        super.initView();


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Default title, replaced below by the unit name when that name is neither null nor empty.
        title_tv.setText("语法练习");
        UnitInfo mUnitInfo = AppConfig.currentUnit;
        if (null != mUnitInfo) {
            unit_id = mUnitInfo.getUnitId();
            String title = AppConfig.currentUnit.getUnitName();
            if (null != title && !title.equals("")) {
                title_tv.setText(title);

            }
            // The sections request is sent only when a current unit exists; without one nothing is
            // loaded and the list stays empty.
            AsyncHttpPost.getInstance(banksHandler).TestSections(String.valueOf(unit_id));


        }

    }

    @Override
    public void setListener() {
        super.setListener();
        left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Filled by banksHandler and handed to SubListAdapter; null until the first sections reply.
     */
    public ArrayList<BankItem> datalistDTOS;

    /**
     * Binds BankItem rows, colouring each by its last score and starting the quiz request for the
     * tapped section.
     */
    public class SubListAdapter extends BaseListAdapter<BankItem> {

        public SubListAdapter(Context context, ArrayList<BankItem> items) {
            super(context, items);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id; section ids are read from the item itself on
            // click.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Views are inflated once and their children cached in a ViewHolder tag, so recycled
            // rows skip findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.bank_sub_list_item, parent, false);
                TextView titleText = (TextView) convertView.findViewById(R.id.tv);
                TextView scoreText = (TextView) convertView.findViewById(R.id.tv2);
                LinearLayout lockLayout = (LinearLayout) convertView.findViewById(R.id.lock_ll);
                LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.ll);
                viewHolder = new ViewHolder(titleText, scoreText, lockLayout, ll);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final BankItem item = items.get(position);
            // Shows the title with its question count, e.g. "Tenses" with 12 questions becomes
            // "Tenses(12)".
            String title = item.getTitle()+"("+item.questionCount+")";
            viewHolder.titleText.setText(title);
            if(item.getLastScore() != null){
                viewHolder.scoreText.setText("上次得分:"+item.getLastScore());

                // The score string was built from an int, so parsing restores it: 80 and above
                // gets green, below 60 red, and 60 to 79 blue, e.g. 75 gives blue.
                if(Integer.parseInt(item.getLastScore()) >= 80){
                    viewHolder.container.setBackgroundResource(R.drawable.ripple_green_bg);
                }else if(Integer.parseInt(item.getLastScore()) < 60){
                    viewHolder.container.setBackgroundResource(R.drawable.ripple_red_bg);
                }else{ // 60-79dfen
                    viewHolder.container.setBackgroundResource(R.drawable.ripple_blue_bg);
                }

            }else{
                // Clearing text and background matters for recycled rows, which would otherwise
                // keep a previous item's score and colour.
                viewHolder.scoreText.setText("");
                viewHolder.container.setBackgroundResource(R.color.white);
            }

            // The listener is set again on every bind so a recycled row always answers with its
            // current item's id.
            viewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    section_id = item.getId();

                    AsyncHttpPost.getInstance(testHandler).SectionQuiz(String.valueOf(section_id));
                }
            });

            return convertView;
        }
    }

    /**
     * Holds the cached row views; container is the row layout that takes the score colour and the
     * click.
     */
    public static class ViewHolder {
        public TextView titleText;
        public TextView scoreText;
        public LinearLayout container;

        public ViewHolder(TextView titleText, TextView scoreText,LinearLayout lock_ll, LinearLayout container) {
            this.titleText = titleText;
            this.scoreText = scoreText;
            this.container = container;
        }
    }
}
