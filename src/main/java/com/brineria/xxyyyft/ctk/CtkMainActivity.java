/*
 * Runs a review quiz over the exercises saved in the wrong-answer store: initData parses them from
 * SpUtil, and initFragemntData builds one fragment per exercise into a ViewPager. Paging keeps
 * now_exercise_index and nowexercise in step with the visible page. The result button scores all
 * exercises and shows a grid whose cells jump back into the pager. The remove link posts the
 * current exercise's id through AsyncHttpPost, and the main-looper handler then deletes it, saves
 * the list and rebuilds the pager. The restart button clears every answer, saves and relaunches
 * this activity.
 */
package com.brineria.xxyyyft.ctk;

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

import com.gyf.immersionbar.ImmersionBar;
import common.app.core.model.Exercise;
import common.app.core.TimeUtil;
import common.app.core.fragment.Type1Fragment;
import common.app.core.fragment.Type2Fragment;
import common.app.core.fragment.Type5Fragment;
import common.app.core.adapter.BaseListAdapter;
import common.app.core.util.SpUtil;
import common.app.core.util.ToastUtil;
import common.app.core.util.JsonUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * The layout is set by the xUtils ContentView annotation, and each ViewInject field is bound to
 * the view with the given id before initData and setListener run.
 */
@ContentView(R.layout.activity_bank_ctk_exe)
public class CtkMainActivity extends BaseActivity {

    @ViewInject(R.id.title_tv)
    private TextView title_tv;

    @ViewInject(R.id.result_bt)
    private Button result_bt;
    @ViewInject(R.id.continue_rl)
    private RelativeLayout continue_rl;


    @ViewInject(R.id.ll_main_answer)
    private LinearLayout ll_main_answer;
    @ViewInject(R.id.score_tv)
    private TextView score_tv;
    @ViewInject(R.id.time_long_tv)
    private TextView time_long_tv;
    @ViewInject(R.id.new_bt)
    private Button new_bt;
    @ViewInject(R.id.left_ll)
    private LinearLayout left_ll;
    @ViewInject(R.id.right_ll)
    private LinearLayout right_ll;
    @ViewInject(R.id.right_tv)
    private TextView right_tv;

    @ViewInject(R.id.gridView_answer)
    private MyGridView gridView_answer;

    @ViewInject(R.id.viewPager)
    public CustomViewPager viewPager;


    /**
     * Created only when results are shown, so it is null until the result button is first pressed.
     */
    private AnswerAdapter gridAnswerAdapter;

    /**
     * The exercise on the visible page; the remove link sends its id.
     */
    private Exercise nowexercise;
    /**
     * Set to the list size on each pass of the build loop, so it stays 0 for an empty list; passed
     * to every fragment as its total count.
     */
    private int fragment_length = 0;
    /**
     * Index of the visible page, kept by onPageSelected and clamped by the handler after a
     * removal.
     */
    private int now_exercise_index = 0;
    /** The page whose exercise was sent for removal; the reply removes that one. */
    private int remove_index = 0;

    private ArrayList<Exercise> exercises;

    /**
     * One key per page such as "0_type1", built as index, "_type" and the exercise type; getItem
     * picks the fragment class by which type text the key contains.
     */
    private List<String> positionlist;
    private String unit_name;
    /**
     * Start and end of the quiz in milliseconds; their difference gives the time shown with the
     * results.
     */
    private long start_time;
    private long end_time;
    /**
     * Once results have been shown, this keeps the continue bar visible on every page, not just
     * the last.
     */
    private boolean if_submit_all;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initImmersionBar() {
        // The titleBar call pads the toolbar so it sits below the status bar, and dark font keeps
        // status icons readable on a light bar.
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.titleBar(R.id.toolbar);
        immersionBar.statusBarDarkFont(true);
        immersionBar.init();
    }

    @Override
    public void initData() {
        Bundle extras = getIntent().getExtras();
        // The saved list is JSON text; the start time is taken only after the pager is built, so
        // layout time is not counted.
        String save = SpUtil.getErrorExercises(getBaseContext());
        unit_name = extras.getString("name");
        title_tv.setText(unit_name);
        exercises = JsonUtil.fromJson(save, Exercise.class);
        initFragemntData(exercises);
        start_time = System.currentTimeMillis();
        if_submit_all = false;


    }

    /**
     * Serves the fragments built in initFragemntData by position; the page count comes from the
     * exercise list, not from the fragment list.
     */
    public class PageAdapter extends FragmentPagerAdapter {
        public final List<Fragment> fragments;
        public ArrayList<Exercise> exercises;

        /**
         * Total number of exercises, handed to each fragment's load call.
         */
        public final int fragmentCount;

        public PageAdapter(ArrayList<Exercise> exercises, FragmentManager fm, List<Fragment> fragmentList, int fragmentCount) {
            super(fm);
            this.fragmentCount = fragmentCount;
            this.fragments = fragmentList;
            this.exercises = exercises;
        }

        @Override
        public int getCount() {
            return exercises.size();
        }

        // The pages are found by this id, so after a rebuild each page gets this adapter's own
        // fragment rather than the one the old adapter left at that position.
        @Override
        public long getItemId(int position) {
            return System.identityHashCode(fragments.get(position));
        }

        @Override
        public Fragment getItem(int position) {
            // The cast matches the fragment created for this index, because both come from the
            // same exercise type in the build loop.
            if (positionlist.get(position).contains("type1")) {
                Type1Fragment fragment = (Type1Fragment) this.fragments.get(position);
                fragment.load(exercises, position, fragmentCount);
                return fragment;
            } else if (positionlist.get(position).contains("type2")) {
                Type2Fragment fragment = (Type2Fragment) this.fragments.get(position);
                fragment.load(exercises, position, fragmentCount);
                return fragment;
            } else if (positionlist.get(position).contains("type5")) {
                Type5Fragment fragment = (Type5Fragment) this.fragments.get(position);

                fragment.load(exercises, position, fragmentCount);
                return fragment;
            } else {
                return null;
            }
        }

    }

    /**
     * Builds a new fragment list and position keys for the given exercises, installs a new adapter
     * and listener, and resets the title to the first page; the handler calls it again after each
     * removal.
     */
    public void initFragemntData(final ArrayList<Exercise> exercises) {
        PageAdapter myPagerAdapter;
        ArrayList fragmentList = new ArrayList<>();
        positionlist = new ArrayList<>();

        for (int i = 0; i < exercises.size(); i++) {
            fragment_length = exercises.size();
            String type = exercises.get(i).getType();
            positionlist.add(i + "_" + "type" + type);
            if (type.equals("1")) {
                Type1Fragment type1 = new Type1Fragment();
                fragmentList.add(type1);
            } else if (type.equals("2")) {
                Type2Fragment type2 = new Type2Fragment();
                fragmentList.add(type2);

            } else if (type.equals("5")) {
                Type5Fragment type5 = new Type5Fragment();
                fragmentList.add(type5);

            }
        }
        // A new adapter is made on every call; its getItemId keeps old fragments from being
        // reused.
        myPagerAdapter = new PageAdapter(exercises, getSupportFragmentManager(), fragmentList, fragment_length);
        viewPager.setAdapter(myPagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                title_tv.setText(position + 1 + "/" + exercises.size());
                now_exercise_index = position;
                nowexercise = exercises.get(now_exercise_index);
                // The continue bar appears on the last page, or on any page once results are
                // shown, and is hidden otherwise.
                if (position == exercises.size() - 1 || if_submit_all) {
                    continue_rl.setVisibility(View.VISIBLE);
                } else {
                    continue_rl.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The page listener is not called for the first page, so the title and nowexercise are set
        // here directly.
        title_tv.setText("1/" + exercises.size());

        nowexercise = exercises.get(0);
    }


    @Override
    public void setListener() {

        result_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                title_tv.setText("测验结果");

                ll_main_answer.setVisibility(View.VISIBLE);
                // Counts exercises marked correct; unanswered ones count as wrong.
                int right_num = 0;
                for (int i = 0; i < exercises.size(); i++) {
                    if (exercises.get(i).isCorrect()) {
                        right_num += 1;
                    }
                }

                // txfloat rounds the ratio to two decimals, so for 2 right of 3 it gives "0.67",
                // which becomes 67.0 and is shown as 67.
                Double score = Double.parseDouble(txfloat(right_num, exercises.size()));
                score = score * 100;
                end_time = System.currentTimeMillis();
                // Elapsed milliseconds divided by 1000 and truncated to whole seconds; 125400 ms
                // gives 125, shown as 02:05.
                int time_long = (int) ((end_time - start_time) / 1000);
                // Set before the grid is shown, so every later page change keeps the continue bar
                // visible.
                if_submit_all = true;
                title_tv.setText("测验结果");
                score_tv.setText(String.valueOf(Math.round(score)));
                time_long_tv.setText("答题用时：" + secToTime(time_long));
                ll_main_answer.setVisibility(View.VISIBLE);
                gridAnswerAdapter = new AnswerAdapter(CtkMainActivity.this, exercises);
                gridView_answer.setAdapter(gridAnswerAdapter);
                // Hides the remove link while results are shown; a grid cell click brings it back.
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
                // Saved before the request, so the reply removes the page that was sent even if
                // the user pages on meanwhile.
                remove_index = now_exercise_index;
                AsyncHttpPost.getInstance(handler).DoError("-1", nowexercise.getId(), "0", "0", "0");
            }
        });
        new_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears answer, answered and correct flags on every exercise, then saves the list
                // so the relaunched activity reads a fresh quiz from the store.
                for (int i = 0; i < exercises.size(); i++) {
                    exercises.get(i).setUserAnswer(null);
                    exercises.get(i).setAnswered(false);
                    exercises.get(i).setCorrect(false);
                }
                SpUtil.saveErrorExercises(getBaseContext(), JsonUtil.toJson(exercises));
                finish();
                // This instance finishes and a new one starts with the same unit name, which runs
                // initData again from the saved list.
                Intent intent = new Intent(CtkMainActivity.this, CtkMainActivity.class);
                intent.putExtra("name",unit_name);
                intent.putExtra("type","a");
                startActivity(intent);
            }
        });
    }

    // 获取两位小数点的小数  

    public static String txfloat(int up, int down) {
        // Float division keeps the fraction; US symbols force a dot as the decimal mark, so
        // Double.parseDouble on the result works in any locale.
        float value = (float) up / down;
        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        return df.format(value);
    }

    // 转换 时间函数
    public static String secToTime(int time) {
        String timeStr = null;
        int hour = 0;
        int minute = 0;
        int second = 0;
        // Zero or negative seconds give "00:00".
        if (time <= 0)
            return "00:00";
        else {
            // Under one hour only minutes and seconds are shown, for example 75 seconds gives
            // minute 1 and second 15.
            minute = time / 60;
            if (minute < 60) {
                second = time % 60;
                timeStr = TimeUtil.pad(minute) + ":" + TimeUtil.pad(second);
            } else {
                hour = minute / 60;
                // Beyond 99 hours, that is from 360000 seconds on, the text is fixed at
                // "99:59:59".
                if (hour > 99)
                    return "99:59:59";
                minute = minute % 60;
                // Seconds left after whole hours and minutes; for 3725 this gives hour 1, minute 2
                // and second 3725 - 3600 - 120 = 5.
                second = time - hour * 3600 - minute * 60;
                timeStr = TimeUtil.pad(hour) + ":" + TimeUtil.pad(minute) + ":" + TimeUtil.pad(second);
            }
        }
        return timeStr;
    }

    /**
     * Fills the results grid with one numbered cell per exercise, coloured by answered and correct
     * state; tapping a cell reopens that exercise in the pager.
     */
    public class AnswerAdapter extends BaseListAdapter<Exercise> {
        public AnswerAdapter(Context context, ArrayList<Exercise> items) {
            super(context, items);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Inflates a cell only when no recycled view is given, and caches its radio button in
            // the tag so reused cells skip findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_answer, parent, false);
                RadioButton radioButton = convertView.findViewById(R.id.rb);
                viewHolder = new CtkMainActivity.ViewHolder(radioButton);
                // 记录ViewHolder。
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (CtkMainActivity.ViewHolder) convertView.getTag();
            }

            Exercise exercise = items.get(position);
            // Answered cells get a right or wrong background with white text; unanswered ones get
            // the grey background with dark text.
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

            // Bound again on every call, so a recycled cell always opens its current position
            // rather than the one it was first built for.
            convertView.setOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View v) {
                                                   title_tv.setText(position + 1 + "/" + exercises.size());
                                                   ll_main_answer.setVisibility(View.GONE);
                                                   viewPager.setCurrentItem(position);
                                                   right_ll.setVisibility(View.VISIBLE);
                                               }
                                           }
            );
            return convertView;
        }
    }

    /**
     * Holds the one radio button of a grid cell, stored in the cell's tag.
     */
    public static class ViewHolder {
        public RadioButton radioButton;

        public ViewHolder(RadioButton radioButton) {
            this.radioButton = radioButton;
        }
    }

    /**
     * Bound to the main looper so the replies from AsyncHttpPost can update views directly. Code 165
     * means the exercise was removed; any other code shows the error toast.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A null message ends handling with no toast.
            if (msg == null) {
                return;
            }


            String message;
            switch (msg.what) {
                case AsyncHttpPost.HTTP_FUNC_DOERROR:
                    // 移出当前错题并刷新
                    if (remove_index < 0 || remove_index >= exercises.size()) {
                        return;
                    }
                    exercises.remove(remove_index);
                    // The shorter list is saved at once, so the store matches what is on screen
                    // even if the activity then finishes.
                    SpUtil.saveErrorExercises(getBaseContext(), JsonUtil.toJson(exercises));
                    // Removing the last exercise closes the screen and shows the all-removed
                    // toast.
                    if (exercises.size() == 0) {
                        finish();
                        message = "错题已全部删除！";
                    } else {
                        // If the removed page was the last one, the index now equals the size and
                        // is moved back one; for 5 exercises on index 4, removal leaves size 4, so
                        // the index becomes 3.
                        if (now_exercise_index == exercises.size()) {
                            now_exercise_index = exercises.size() - 1;
                        }
                        // Rebuilding resets the title to "1/…", so the title is set again from the
                        // kept index, and the pager moves back to it.
                        initFragemntData(exercises);
                        title_tv.setText(now_exercise_index + 1 + "/" + exercises.size());
                        viewPager.setCurrentItem(now_exercise_index);
                        return;
                    }
                    break;
                default:
                    message = "移出错题出错";
                    break;
            }
            ToastUtil.show(message);
        }
    };
}
