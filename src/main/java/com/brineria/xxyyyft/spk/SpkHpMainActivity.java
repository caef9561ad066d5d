/*
 * Plays a lesson video, and each time playback passes an exercise's time point it pauses the video
 * and shows one of six exercise panels, chosen by the exercise's type code "1" to "6". The
 * Continue button hides the panel and resumes the video. onCreate loads the lesson and its
 * exercise list from AppConfig. Once the video is prepared, it starts a Runnable that polls the
 * position every 300 ms and calls the matching initExercise method. Each initExercise method
 * resets its panel, parses the caret- and CRLF-separated exercise fields into shared fields such
 * as nowexercise, the answer indexes and the DragItem lists, and installs an adapter; the inner
 * adapters then draw options and grade taps or drags from those same fields. The click handlers
 * set up in setListener read what the last initExercise call stored, and question audio for types
 * 2 and 4 goes through one static MediaPlayer that onDestroy releases along with the poll.
 */
package com.brineria.xxyyyft.spk;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brineria.xxyyyft.BaseActivity;
import com.brineria.xxyyyft.R;
import com.brineria.xxyyyft.application.MyApplication;
import com.brineria.xxyyyft.view.IVideoView;
import com.brineria.xxyyyft.view.ListViewForScrollView;
import com.brineria.xxyyyft.view.MyGridView;
import com.zhy.view.flowlayout.FlowLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import com.gyf.immersionbar.ImmersionBar;
import common.app.core.AppConfig;
import common.app.core.adapter.BaseListAdapter;
import common.app.core.util.DensityUtil;
import common.app.core.util.TextSizeUtil;
import common.app.core.model.Exercise;
import common.app.core.model.Lesson;
import common.app.core.util.ToastUtil;

@ContentView(R.layout.activity_spk_hp_main)
public class SpkHpMainActivity extends BaseActivity {
    /**
     * The poll reads its position every 300 ms. It is paused when an exercise opens and started
     * again by Continue.
     */
    @ViewInject(R.id.video_view)
    public IVideoView videoView;
    /**
     * Exercises in the order AppConfig.exercises holds them; the poll scans them by index and
     * opens the first whose time window holds the position. It stays null when AppConfig has no
     * exercises, and then onPrepared never starts the poll, so the loop does not read a null list.
     */
    public List<Exercise> SpkExerciseList;
    /**
     * Exercise on screen now. The poll and each initExercise method set it, and the adapters and
     * setListener handlers read its note, image name and url from it, so it must point at the
     * exercise whose panel is visible.
     */
    private Exercise nowexercise;
    /**
     * Type code of the open exercise, "1" to "6", which Continue uses to pick the panel to hide.
     * It starts as "0", which matches no branch, so pressing Continue before any exercise has
     * opened hides no panel.
     */
    private String now_ex_type = "0";
    @ViewInject(R.id.back_tv)
    private TextView back_tv;
    /**
     * Shown while the video plays. The poll only looks for exercises while it is shown, so hiding
     * it stops new exercises from opening until Continue shows it again.
     */
    @ViewInject(R.id.play_ll)
    private RelativeLayout play_ll;
    /**
     * Holds the Continue button; it takes the place of play_ll while an exercise panel is open.
     */
    @ViewInject(R.id.continue_rl)
    private RelativeLayout continue_rl;
    @ViewInject(R.id.continue_bt)
    private Button continue_bt;

    /**
     * Shared by every image bind in this activity: pictures are stretched to fill their view, and
     * the launcher icon is shown when loading fails. It is built in onCreate, so no bind may run
     * before that.
     */
    private ImageOptions imageOptions;

    //e1
    @ViewInject(R.id.ll_e1)
    private LinearLayout ll_e1;
    @ViewInject(R.id.tv1_e1)
    private TextView tv1_e1;
    @ViewInject(R.id.tv2_e1)
    private TextView tv2_e1;
    @ViewInject(R.id.iv_ll_e1)
    private LinearLayout iv_ll_e1;
    @ViewInject(R.id.iv_e1)
    private ImageView iv_e1;
    @ViewInject(R.id.iv2_e1)
    private ImageView iv2_e1;
    @ViewInject(R.id.listview_e1)
    private ListViewForScrollView listview_e1;
    @ViewInject(R.id.prompt_ll1)
    private LinearLayout prompt_ll1;
    @ViewInject(R.id.prompt_tv1)
    private TextView prompt_tv1;
    @ViewInject(R.id.note_ll1)
    private LinearLayout note_ll1;
    @ViewInject(R.id.note_tv1)
    private TextView note_tv1;
    /**
     * Kept in a field so the row click listener can refresh all rows after the answer, which draws
     * the marks.
     */
    private Exercise1ListAdapter listViewAdpater1;
    /**
     * Option rows for exercise types 1 and 4. Each initExercise1 or initExercise4 call replaces
     * the list, so it holds the rows of whichever of those two ran last.
     */
    private ArrayList<OptionItem> dataObjs;
    /**
     * Type 1 accepts one answer. The first tap sets this and later taps are ignored until
     * initExercise1 clears it for the next exercise; the adapter draws correct and error marks
     * only while it is true.
     */
    private Boolean if_submitted1 = false;

    //e2
    @ViewInject(R.id.ll_e2)
    private LinearLayout ll_e2;
    @ViewInject(R.id.tv2_e2)
    private TextView tv2_e2;
    @ViewInject(R.id.tv3_e2)
    private TextView tv3_e2;
    @ViewInject(R.id.iv_ll_e2)
    private LinearLayout iv_ll_e2;
    @ViewInject(R.id.play_iv_e2)
    private ImageView play_iv_e2;
    @ViewInject(R.id.gridView_e2)
    private GridView gridView2;
    /**
     * Zero-based grid position of the correct picture, parsed from the answer; -1 until an answer
     * has been parsed.
     */
    private int answer_index_e2;
    /**
     * Word shown in the question after a pick. It replaces the "_?_" marker that initExercise2
     * puts where "___" was.
     */
    private String answer_word_e2;
    /**
     * Grid position the learner tapped, or -1 before any tap. The grid adapter colours cells only
     * after it changes and accepts a tap only while it is -1, so the first tap is final.
     */
    private int user_answer_e2;
    @ViewInject(R.id.prompt_ll2)
    private LinearLayout prompt_ll2;
    @ViewInject(R.id.prompt_tv2)
    private TextView prompt_tv2;
    @ViewInject(R.id.note_ll2)
    private LinearLayout note_ll2;
    @ViewInject(R.id.note_tv2)
    private TextView note_tv2;
    //e3
    @ViewInject(R.id.ll_e3)
    private LinearLayout ll_e3;
    @ViewInject(R.id.iflowlayout_e3)
    private FlowLayout iflowlayout_e3;
    /**
     * One flag per blank slot, true once the slot holds a word. A chip tap fills the first false
     * slot, and grading runs once no false flag remains.
     */
    private List<Boolean> ifWriteList_e3;
    @ViewInject(R.id.flowlayout_e3)
    private FlowLayout flowlayout_e3;
    @ViewInject(R.id.word_ts_bt_e3)
    private Button word_ts_bt_e3;
    @ViewInject(R.id.zh_tv_e3)
    private TextView zh_tv_e3;
    @ViewInject(R.id.clear_bt_e3)
    private Button clear_bt_e3;
    @ViewInject(R.id.tish_tv_e3)
    private TextView tish_tv_e3;
    /**
     * The answer words joined with spaces; the hint button shows this text for three seconds.
     */
    private String tishi_e3;
    /**
     * Expected word for each slot, in order. Slot i is marked right only when its text equals
     * options_e3[i].
     */
    private String[] options_e3;
    @ViewInject(R.id.prompt_ll3)
    private LinearLayout prompt_ll3;
    @ViewInject(R.id.prompt_tv3)
    private TextView prompt_tv3;
    @ViewInject(R.id.note_ll3)
    private LinearLayout note_ll3;
    @ViewInject(R.id.note_tv3)
    private TextView note_tv3;
    //e4
    @ViewInject(R.id.ll_e4)
    private LinearLayout ll_e4;
    @ViewInject(R.id.tv1_e4)
    private TextView tv1_e4;
    @ViewInject(R.id.tv2_e4)
    private TextView tv2_e4;
    @ViewInject(R.id.iv_ll_e4)
    private LinearLayout iv_ll_e4;
    @ViewInject(R.id.play_iv_e4)
    private ImageView play_iv_e4;
    @ViewInject(R.id.listview_e4)
    private ListViewForScrollView listview_e4;
    /**
     * Refreshed by the row click listener so that every row shows its mark after the single
     * answer.
     */
    private Exercise4ListAdapter listViewAdpater4;
    /**
     * Type 4 accepts one answer, like if_submitted1. It has no initial value; initExercise4 sets
     * it to false before it creates the adapter that reads it.
     */
    private Boolean if_submitted_e4;
    @ViewInject(R.id.prompt_ll4)
    private LinearLayout prompt_ll4;
    @ViewInject(R.id.prompt_tv4)
    private TextView prompt_tv4;
    @ViewInject(R.id.note_ll4)
    private LinearLayout note_ll4;
    @ViewInject(R.id.note_tv4)
    private TextView note_tv4;
    //e5
    @ViewInject(R.id.scrollView_e5)
    private ScrollView scrollView_e5;
    @ViewInject(R.id.flowlayout_e5)
    private FlowLayout flowlayout_e5;
    @ViewInject(R.id.gridView_e5)
    private MyGridView gridView_e5;
    /**
     * Refreshed after a reset and after a submit, so the rows redraw with dropped words and
     * colours.
     */
    private Exercise5GridAdapter gridViewAdapter5;
    @ViewInject(R.id.rt_bt_e5)
    private Button rt_bt_e5;
    @ViewInject(R.id.sb_bt_e5)
    private Button sb_bt_e5;
    /**
     * One DragItem per sentence row, in the answer's original order. The reset button matches rows
     * and word chips by position.
     */
    private ArrayList<DragItem> dragobjs_e5;
    @ViewInject(R.id.prompt_ll5)
    private LinearLayout prompt_ll5;
    @ViewInject(R.id.prompt_tv5)
    private TextView prompt_tv5;
    @ViewInject(R.id.note_ll5)
    private LinearLayout note_ll5;
    @ViewInject(R.id.note_tv5)
    private TextView note_tv5;
    /**
     * Set by a complete, graded submit. While it is true the rows show coloured answers and
     * further submits are ignored; the reset button clears it.
     */
    private boolean if_submitted_e5 = false;
    /**
     * Word chip picked up by the latest long press. A drop hides it, so a placed word leaves the
     * pool.
     */
    private TextView nowDragTextView_e5;
    //e6
    @ViewInject(R.id.scrollView_e6)
    private ScrollView scrollView_e6;
    @ViewInject(R.id.gridView_e6)
    private MyGridView gridView_e6;
    private Exercise6GridAdapter gridImgAdapter6;
    @ViewInject(R.id.flowlayout_e6)
    private FlowLayout flowlayout_e6;
    @ViewInject(R.id.rt_bt_e6)
    private Button rt_bt_e6;
    @ViewInject(R.id.sb_bt_e6)
    private Button sb_bt_e6;
    /**
     * Type 6 rows, one per picture, in the answer's original order, matched with chips by position
     * on reset.
     */
    private ArrayList<DragItem> dragobjs_e6;
    @ViewInject(R.id.prompt_ll6)
    private LinearLayout prompt_ll6;
    @ViewInject(R.id.prompt_tv6)
    private TextView prompt_tv6;
    @ViewInject(R.id.note_ll6)
    private LinearLayout note_ll6;
    @ViewInject(R.id.note_tv6)
    private TextView note_tv6;
    /**
     * Set by a complete, graded submit of type 6; while true further submits are ignored and the
     * reset button clears it.
     */
    private boolean if_submitted_e6 = false;
    /**
     * Word chip picked up by the latest type 6 long press; the picture that takes the drop hides
     * it.
     */
    private TextView nowDragTextView_e6;

    /**
     * Video controls; the completion listener set in onCreate shows them again when the video
     * ends.
     */
    private MediaController controller;
    //计时器
    private long firstTime = 0; //点击继续后的时间，2秒内不再暂停出题
    /**
     * Playback position in ms that onPause saves while the video plays, so onResume can seek back
     * to it; 0 means there is nothing to restore.
     */
    private int pausePosition = 0;
    /**
     * Created with the activity on the UI thread, so the poll runs on the thread that may change
     * the views it touches.
     */
    private final Handler handler = new Handler();
    /**
     * Polls the playback position every 300 ms and pauses the video at the first exercise whose
     * time point has just been passed. An exercise fires only when the position lies in
     * [time*1000, time*1000 + 600) ms. For example, time "12.5" fires for positions 12500 to
     * 13099. The window is twice the poll interval, so a tick that comes late still lands in it.
     */
    private final Runnable run =
            new Runnable() {
                // Latest polled position in ms.
                public int position;

                @Override
                public void run() {
                    // 获取当前播放时间
                    position = videoView.getCurrentPosition();
                    videoView.getDuration();//视频总长度

                    if (play_ll.isShown()) {
                        // After Continue the position is still inside the window of the exercise
                        // just answered. Without this 2000 ms lock-out the next tick would pause
                        // on the same exercise again. Example: Continue pressed at 12600 ms; the
                        // window closes at 13100 ms, well before the lock-out ends.
                        if (System.currentTimeMillis() - firstTime >= 2 * 1000) {
                            for (int i = 0; i < SpkExerciseList.size(); i++) {
                                // Each time string must parse as a decimal number of seconds,
                                // since Double.parseDouble throws otherwise. The two conditions
                                // form the 600 ms window.
                                if (position >= Double.parseDouble(SpkExerciseList.get(i).getTime()) * 1000
                                        && position - Double.parseDouble(SpkExerciseList.get(i).getTime()) * 1000 < 600) {
                                    // The video is paused before the panel is built, so the
                                    // position stays inside the window while the learner works.
                                    videoView.pause();
                                    nowexercise = SpkExerciseList.get(i);
                                    now_ex_type = nowexercise.getType();
                                    // A type outside "1" to "6" still pauses the video and shows
                                    // Continue, but opens no panel.
                                    if (now_ex_type.equals("1")) {
                                        initExercise1(nowexercise);
                                        ll_e1.setVisibility(View.VISIBLE);
                                    } else if (now_ex_type.equals("2")) {
                                        initExercise2(nowexercise);
                                        ll_e2.setVisibility(View.VISIBLE);
                                    } else if (now_ex_type.equals("3")) {
                                        initExercise3(nowexercise);
                                        ll_e3.setVisibility(View.VISIBLE);
                                    } else if (now_ex_type.equals("4")) {
                                        initExercise4(nowexercise);
                                        ll_e4.setVisibility(View.VISIBLE);
                                    } else if (now_ex_type.equals("5")) {
                                        initExercise5(nowexercise);
                                        scrollView_e5.setVisibility(View.VISIBLE);
                                    } else if (now_ex_type.equals("6")) {
                                        initExercise6(nowexercise);
                                        scrollView_e6.setVisibility(View.VISIBLE);
                                    }
                                    // Hiding play_ll makes the shown check fail on later ticks. No
                                    // second exercise opens while this one is on screen, though
                                    // the poll keeps running.
                                    play_ll.setVisibility(View.GONE);
                                    continue_rl.setVisibility(View.VISIBLE);
                                    // Only the first matching exercise is opened per tick. If two
                                    // time points fall in the same 600 ms window, the later one is
                                    // skipped.
                                    break;
                                }
                            }
                        }
                    }
                    // Reposted at the end of every tick, including ticks that open an exercise, so
                    // the loop runs until onDestroy removes it.
                    handler.postDelayed(this, 300);
                }
            };
    /**
     * Static, so every instance of this activity shares one player. playAudio resets it before
     * each new source; onDestroy releases it.
     */
    private static MediaPlayer mediaPlayer;
    /**
     * Plays fileName through the shared player and swaps the icon in imageView: icon_play once
     * playback starts and role_hf0 when it completes. prepareAsync returns at once, and playback
     * begins in onPrepared. A player is created on first use and the same one is used for later
     * calls.
     */
    private void playAudio(String fileName, ImageView imageView){
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(fileName);
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        mediaPlayer.start();
                        imageView.setImageResource(R.mipmap.icon_play);
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        imageView.setImageResource(R.mipmap.role_hf0);
                    }
                });
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                        // Returning false tells MediaPlayer the error was not handled, so it then
                        // calls the completion listener, which puts back the idle icon.
                        return false;
                    }
                });
            } catch (IOException e) {
                // If the source cannot be set, the trace is printed and nothing plays. The icon
                // stays as it was.
                e.printStackTrace();
            }
        } else {
            try {
                // reset stops any sound still playing and puts the player back in the idle state
                // that setDataSource requires. Without it a second tap would get an
                // IllegalStateException from setDataSource.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(fileName);
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        mediaPlayer.start();
                        imageView.setImageResource(R.mipmap.icon_play);
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        imageView.setImageResource(R.mipmap.role_hf0);
                    }
                });
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                        return false;
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a type 1 exercise: a question with an optional subtitle and picture, and a list of
     * text options with one correct answer. The note, prompt, subtitle and picture rows are hidden
     * first so nothing from the last exercise remains. The subtitle and note appear only after the
     * learner answers.
     */
    public void initExercise1(Exercise exercise) {
        nowexercise = exercise;
        note_ll1.setVisibility(View.GONE);
        prompt_ll1.setVisibility(View.GONE);
        tv2_e1.setVisibility(View.GONE);
        iv_ll_e1.setVisibility(View.GONE);
        // Both image views get the same picture. The click listeners in setListener swap between
        // them, starting with iv_e1.
        iv_e1.setVisibility(View.VISIBLE);
        iv2_e1.setVisibility(View.GONE);
        if_submitted1 = false;
        if (nowexercise.getRawQuestion() != null) {
            // rawQuestion is "title^subtitle". split removes trailing empty strings, so "Hello^"
            // yields one part. That case falls to the else branch, which strips the caret and
            // leaves title "Hello".
            String[] divs = nowexercise.getRawQuestion().split("\\^");
            if (divs.length >= 2) {
                nowexercise.setQuestion(divs[0]);
                nowexercise.setSubQuestion(divs[1]);
            } else {
                nowexercise.setQuestion(nowexercise.getRawQuestion().replace("^", ""));
                nowexercise.setSubQuestion("");
            }
            tv1_e1.setText(nowexercise.getQuestion());
            tv2_e1.setText(nowexercise.getSubQuestion());
        }

        if (nowexercise.getImage() != null && !nowexercise.getImage().equals("")) {
            iv_ll_e1.setVisibility(View.VISIBLE);
            iv_e1.setVisibility(View.VISIBLE);
            // Cached files are named videoCacheDir + userId + "_" + name, so user 7 and image
            // "a.png" give videoCacheDir + "7_a.png". When that file is absent, the picture is
            // loaded through the proxy from the exercise url with "&filename=" and the name added.
            String imgPath = MyApplication.videoCacheDir + myuser.userId + "_" + nowexercise.getImage();
            if (!new File(imgPath).exists()) {
                imgPath = MyApplication.getProxy().getProxyUrl(nowexercise.url + "&filename=" + nowexercise.getImage());
            }
            x.image().bind(iv_e1, imgPath, imageOptions, null);
            x.image().bind(iv2_e1, imgPath, imageOptions, null);
        }

        // Options are separated by CRLF. An empty options string still splits into one empty
        // element, so the length check passes and one blank row is shown.
        String[] answerArry = nowexercise.getOptions().split("\r\n");
        // The answer is a zero-based index into the option lines, so "2" marks the third line
        // correct. It must parse as an integer; if it is out of range, no row is marked correct.
        int right_answer = Integer.parseInt(nowexercise.getAnswer());//答案
        if (answerArry.length > 0) {
            dataObjs = new ArrayList<OptionItem>();
            for (int i = 0; i < answerArry.length; i++) {
                OptionItem dataObj = new OptionItem();
                dataObj.setText(answerArry[i]);
                dataObj.setChosen(false);
                dataObj.setCorrect(i == right_answer);
                dataObjs.add(dataObj);
            }
            listViewAdpater1 = new Exercise1ListAdapter(SpkHpMainActivity.this, dataObjs);
            listview_e1.setAdapter(listViewAdpater1);
        }

        if (nowexercise.getPrompt() != null && !nowexercise.getPrompt().equals("")) {
            prompt_tv1.setText(nowexercise.getPrompt());
            prompt_ll1.setVisibility(View.VISIBLE);
        }
        // The note text is set now, but note_ll1 stays hidden until an option is tapped.
        if (nowexercise.getNote() != null && !nowexercise.getNote().equals("")) {
            note_tv1.setText(nowexercise.getNote());
        }
    }

    /**
     * Shows a type 2 exercise: a fill-in question answered by tapping one of a grid of pictures,
     * plus an optional audio clip. The answer has the form "index^word". After a tap, the grid
     * adapter writes the word into the question.
     */
    public void initExercise2(Exercise exercise) {
        nowexercise = exercise;
        note_ll2.setVisibility(View.GONE);
        prompt_ll2.setVisibility(View.GONE);
        tv3_e2.setVisibility(View.GONE);
        iv_ll_e2.setVisibility(View.GONE);
        // Reset to "no answer" before parsing, so the grid's first draw shows no colours and
        // accepts one tap.
        answer_index_e2 = -1;
        answer_word_e2 = "";
        user_answer_e2 = -1;
        // rawQuestion must be non-null here. The first caret part is the question and the second,
        // if there is one, is the subtitle.
        String[] tx = nowexercise.getRawQuestion().split("\\^");
        nowexercise.setQuestion(tx[0]);
        // The "___" blank becomes "_?_", the marker the grid adapter searches for when it puts in
        // the answer word.
        if (nowexercise.getQuestion().contains("___")) {
            nowexercise.setQuestion(nowexercise.getQuestion().replace("___", "_?_"));
        }

        // Without a subtitle part, subQuestion keeps whatever value the exercise already had.
        if (tx.length >= 2) {
            nowexercise.setSubQuestion(tx[1]);
        }
        if (nowexercise.getAnswer() != null && !nowexercise.getAnswer().equals("")) {
            // An answer of "1^apple" gives index 1 and word "apple". A non-empty answer needs both
            // parts, and the first must be an integer.
            answer_index_e2 = Integer.parseInt(nowexercise.getAnswer().split("\\^")[0]);
            answer_word_e2 = nowexercise.getAnswer().split("\\^")[1];
        }
        tv2_e2.setText(nowexercise.getQuestion());
        if (nowexercise.getSubQuestion() != null) {
            tv3_e2.setText(nowexercise.getSubQuestion());
        }

        // For this type the image field names the audio clip, which the iv_ll_e2 listener in
        // setListener plays.
        if (nowexercise.getImage() != null && !nowexercise.getImage().equals("")) {
            iv_ll_e2.setVisibility(View.VISIBLE);
        }
        // Options are image file names. imageUrls lists, at the same position, the URL prefix
        // used when that file is not cached. Both are CRLF-separated.
        ArrayList<String> al = new ArrayList<>();
        ArrayList<String> imageList = new ArrayList<>();
        if (!TextUtils.isEmpty(nowexercise.imageUrls)){
            String[] images = nowexercise.imageUrls.split("\r\n");
            Collections.addAll(imageList, images);
        }
        if (!TextUtils.isEmpty(nowexercise.getOptions())) {
            String[] array = nowexercise.getOptions().split("\r\n");
            Collections.addAll(al, array);
        }
        gridView2.setAdapter(new Exercise2GridAdapter(SpkHpMainActivity.this, al, imageList));
        if (nowexercise.getPrompt() != null && !nowexercise.getPrompt().equals("")) {
            prompt_tv2.setText(nowexercise.getPrompt());
            prompt_ll2.setVisibility(View.VISIBLE);
        }
        if (nowexercise.getNote() != null && !nowexercise.getNote().equals("")) {
            note_tv2.setText(nowexercise.getNote());
        }
    }

    /**
     * Shows a type 3 exercise, where the learner rebuilds the answer by tapping word chips into
     * blank slots. Slots and chips are rebuilt from the caret-separated answer each time, so the
     * old views are removed first. Once every slot is filled, each slot is coloured right or wrong
     * and a sound plays.
     */
    public void initExercise3(Exercise exercise) {
        nowexercise = exercise;
        note_ll3.setVisibility(View.GONE);
        prompt_ll3.setVisibility(View.GONE);
        iflowlayout_e3.removeAllViews();
        flowlayout_e3.removeAllViews();

        // 具体数据
        zh_tv_e3.setText(nowexercise.getRawQuestion());//题干中文
        tishi_e3 = nowexercise.getAnswer().replace("^", " ");//提示
        // 动态添加需要填写的句子或单词空白位，并添加内容个数
        // One slot is created per caret-separated answer word. The slot at index i is graded
        // against options_e3[i].
        options_e3 = nowexercise.getAnswer().split("\\^");

        ifWriteList_e3 = new ArrayList<>();

        // 要显示的内容，去重
        List<String> listWithoutDuplicateWords = new ArrayList<>();
        for (int i = 0; i < options_e3.length; i++) {
            // 添加到填空列表
            ifWriteList_e3.add(i, false);
            final TextView edt = new TextView(this);

            edt.setTextColor(getResources().getColor(R.color.exercisetextColor));
            edt.setHeight(DensityUtil.dp2px(this,40));
            edt.setTextSize(DensityUtil.dp2px(this,10));
            edt.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(5, 0, 5, 0);

            edt.setLayoutParams(lp);
            edt.setBackgroundResource(R.mipmap.word_line_bg_03);

            edt.setPadding(0, 0, 0, 5);
            edt.setMinHeight(DensityUtil.dp2px(this,50));

            // The tag is the slot index; the slot's click handler uses it to clear the matching
            // flag.
            edt.setTag(i);
            // Two spaces keep an empty slot visible over its underline background. Because the
            // placeholder has length 2, the length check in the handler always passes, and tapping
            // an empty slot just writes the placeholder again.
            edt.setText("  ");
            // 点击时重置
            edt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (edt.getText().length() > 0) {
                        edt.setText("  ");
                        edt.setTextColor(getResources().getColor(R.color.exercisetextColor));
                        ifWriteList_e3.set((Integer) edt.getTag(), false);
                    }
                }
            });
            iflowlayout_e3.addView(edt);

            // 去重
            if (!listWithoutDuplicateWords.contains(options_e3[i])){
                listWithoutDuplicateWords.add(options_e3[i]);
            }
        }

        // 排序
        String[] unique_strings = listWithoutDuplicateWords.toArray(new String[0]);
        // Natural String order compares UTF-16 code units, so capitalised words sort before
        // lowercase ones; "Zoo" comes before "apple".
        Arrays.sort(unique_strings);
        // 在需要显示的位置添加内容
        for (int i = 0; i < unique_strings.length; i++) {
            final TextView op = new TextView(this);
            op.setTag(i);
            op.setTextColor(Color.parseColor("#ffffff"));
            op.setHeight(DensityUtil.dp2px(this,50));
            op.setTextSize(DensityUtil.dp2px(this,10));
            op.setText(unique_strings[i]);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(DensityUtil.dp2px(this,5), DensityUtil.dp2px(this,5), DensityUtil.dp2px(this,5), DensityUtil.dp2px(this,5));
            op.setLayoutParams(lp);
            op.setBackgroundResource(R.drawable.word_yellow_op_bt_selector);
            op.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            op.setMinWidth(DensityUtil.dp2px(this,50));
            op.setMinHeight(DensityUtil.dp2px(this,50));
            op.setPadding(DensityUtil.dp2px(this,5),0, DensityUtil.dp2px(this,5),  0);

            op.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Fills the leftmost empty slot. If no slot is empty, the loop finds nothing
                    // and the tap has no effect.
                    for (int i = 0; i < ifWriteList_e3.size(); i++) {
                        if (!ifWriteList_e3.get(i)) { //当前代写位置赋值
                            TextView cpedt = (TextView) iflowlayout_e3.getChildAt(i);
                            cpedt.setText(op.getText());
                            ifWriteList_e3.set(i, true);
                            //判断是否写完
                            boolean checkResult = true;
                            // Grading waits until no slot is empty.
                            for (int j = 0; j < ifWriteList_e3.size(); j++) {
                                if (!ifWriteList_e3.get(j)) {
                                    checkResult = false;
                                    break;
                                }
                            }
                            if (checkResult){
                                boolean allTrue = true;
                                for (int j = 0; j < options_e3.length; j++) {
                                    TextView now_tv = (TextView) iflowlayout_e3.getChildAt(j);
                                    // Slots are graded by position: slot j must hold
                                    // options_e3[j], so the right words in the wrong order are
                                    // marked red.
                                    if (!now_tv.getText().equals(options_e3[j])) {
                                        // 文本颜色设置为红色
                                        now_tv.setTextColor(getResources().getColor(R.color.truered));
                                        allTrue = false;
                                    }else{
                                        // 文本颜色设置为绿色
                                        now_tv.setTextColor(getResources().getColor(R.color.truegreen));
                                    }
                                }
                                if (allTrue) {
                                    playRightAudio();
                                } else {
                                    playErrorAudio();
                                }
                                if (nowexercise.getNote() != null && !nowexercise.getNote().equals("")) {
                                    note_ll3.setVisibility(View.VISIBLE);
                                }
                            }
                            // Returning after one slot makes a single tap fill a single blank.
                            return;
                        }
                    }
                }
            });
            flowlayout_e3.addView(op);
        }
        if (nowexercise.getPrompt() != null && !nowexercise.getPrompt().equals("")) {
            prompt_tv3.setText(nowexercise.getPrompt());
            prompt_ll3.setVisibility(View.VISIBLE);
        }
        if (nowexercise.getNote() != null && !nowexercise.getNote().equals("")) {
            note_tv3.setText(nowexercise.getNote());
        }
    }

    /**
     * Shows a type 4 exercise: an audio clip with a question and a list of text options, one of
     * them correct. A null or empty rawQuestion leaves the title views as they were.
     */
    public void initExercise4(Exercise exercise) {
        nowexercise = exercise;
        note_ll4.setVisibility(View.GONE);
        prompt_ll4.setVisibility(View.GONE);
        tv2_e4.setVisibility(View.GONE);
        if_submitted_e4 = false;

        if (!TextUtils.isEmpty(nowexercise.getRawQuestion())) {
            String[] divs = nowexercise.getRawQuestion().split("\\^");
            if (divs.length >= 2) {
                nowexercise.setQuestion(divs[0]);
                nowexercise.setSubQuestion(divs[1]);
            } else {
                // A question with a single part is shown as it is, trailing caret included.
                nowexercise.setQuestion(nowexercise.getRawQuestion());
                nowexercise.setSubQuestion("");
            }
            tv1_e4.setText(nowexercise.getQuestion());
            tv2_e4.setText(nowexercise.getSubQuestion());
        }

        // Same CRLF option lines and zero-based answer index as initExercise1; an answer of "0"
        // marks the first line correct.
        String[] answerArry =  nowexercise.getOptions().split("\r\n");
        int right_answer = Integer.parseInt(nowexercise.getAnswer());//答案
        if (answerArry.length > 0) {
            dataObjs = new ArrayList<OptionItem>();
            for (int i = 0; i < answerArry.length; i++) {
                OptionItem dataObj = new OptionItem();
                dataObj.setText(answerArry[i]);
                dataObj.setChosen(false);
                dataObj.setCorrect(i == right_answer);
                dataObjs.add(dataObj);
            }
            listViewAdpater4 = new Exercise4ListAdapter(SpkHpMainActivity.this, dataObjs);
            listview_e4.setAdapter(listViewAdpater4);
        }

        // The image field names the audio clip, which the iv_ll_e4 listener in setListener plays.
        if (nowexercise.getImage() != null && !nowexercise.getImage().equals("")) {
            iv_ll_e4.setVisibility(View.VISIBLE);
        }
        if (nowexercise.getPrompt() != null && !nowexercise.getPrompt().equals("")) {
            prompt_tv4.setText(nowexercise.getPrompt());
            prompt_ll4.setVisibility(View.VISIBLE);
        }
        if (nowexercise.getNote() != null && !nowexercise.getNote().equals("")) {
            note_tv4.setText(nowexercise.getNote());
        }
    }

    /**
     * Shows a type 5 exercise: sentences with a "___" blank, filled by dragging word chips onto
     * them. The answer holds one caret-separated word per option line. If the counts differ, only
     * a failure toast is shown and no rows or chips are built for this exercise.
     */
    public void initExercise5(Exercise exercise) {
        nowexercise = exercise;
        note_ll5.setVisibility(View.GONE);
        prompt_ll5.setVisibility(View.GONE);
        flowlayout_e5.removeAllViews();
        if_submitted_e5 = false;

        // strArr is sorted to give the chip order, and sArr keeps the original order so that row i
        // expects sArr[i]. For "go^ate^run" the chips read "ate", "go", "run" while the rows
        // expect "go", "ate", "run".
        String[] strArr = nowexercise.getAnswer().split("\\^");
        String[] sArr = nowexercise.getAnswer().split("\\^");
        Arrays.sort(strArr);
        // Arrays.asList is a fixed-size view of strArr, so the set call below writes the trimmed
        // words back into strArr.
        List<String> strList = Arrays.asList(strArr);
        // 选项
        String[] answerArry_e5 = nowexercise.getOptions().split("\r\n");
        if (sArr.length == answerArry_e5.length) {
            //单轮选择
            dragobjs_e5 = new ArrayList<>();
            for (int i = 0; i < sArr.length; i++) {
                DragItem dragItem = new DragItem();
                if (answerArry_e5[i].contains("^")) {
                    dragItem.setSentence(answerArry_e5[i].split("\\^")[0]);
                    if (!answerArry_e5[i].split("\\^")[0].contains("___")) {
                        dragItem.setSentence(answerArry_e5[i].split("\\^")[0] + " ___");
                    }
                    // The -1 limit keeps a trailing empty part, so "I ___^" yields an empty
                    // translation rather than an index out of range.
                    if (answerArry_e5[i].split("\\^", -1)[1] != null) {
                        dragItem.setTranslation(answerArry_e5[i].split("\\^", -1)[1]);
                    }
                } else {
                    dragItem.setSentence(answerArry_e5[i]);
                    if (!answerArry_e5[i].contains("___")) {
                        dragItem.setSentence(answerArry_e5[i].split("\\^")[0] + " ___");
                    }
                    dragItem.setTranslation("");
                }
                // An empty dropped string marks the row as unanswered; submit and the row renderer
                // both test for it.
                dragItem.setDropped("");
                // Trimmed so it equals the trimmed word that a chip carries in its tag.
                dragItem.setAnswer(sArr[i].trim());
                dragobjs_e5.add(dragItem);
            }

            for (int i = 0; i < strList.size(); i++) {
                strList.set(i, strList.get(i).trim());
                final TextView op = new TextView(this);
                // The tag holds the word. The drag carries it as text, and rows find this chip
                // again by comparing tags with a word they give back.
                op.setTag(strList.get(i));
                op.setTextColor(Color.parseColor("#ffffff"));
                op.setHeight(DensityUtil.dp2px(this,46));
                // A smaller text size is used when TextSizeUtil.isLongText reports the word as
                // long.
                op.setTextSize(DensityUtil.dp2px(this,TextSizeUtil.isLongText(strList.get(i))?6:8));
                op.setText(strList.get(i));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(DensityUtil.dp2px(this,5), DensityUtil.dp2px(this,5), DensityUtil.dp2px(this,5), DensityUtil.dp2px(this,5));
                op.setLayoutParams(lp);
                op.setBackgroundResource(R.drawable.word_yellow_op_bt_selector);
                op.setGravity(Gravity.CENTER);
                op.setMinWidth(DensityUtil.dp2px(this,46));
                op.setMinHeight(DensityUtil.dp2px(this,46));
                op.setPadding(DensityUtil.dp2px(this,5),0, DensityUtil.dp2px(this,5),  0);
                op.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Recorded so that the row taking the drop can hide this chip.
                        nowDragTextView_e5 = (TextView) v;
                        // The clip carries the word as plain text; rows accept a drag only when
                        // its description has the text/plain type.
                        ClipData.Item item = new ClipData.Item((CharSequence) v.getTag());
                        String[] clipDescription = {ClipDescription.MIMETYPE_TEXT_PLAIN};
                        ClipData dragData = new ClipData("",
                                clipDescription,
                                item);
                        View.DragShadowBuilder myShadow = new View.DragShadowBuilder(v);
                        v.startDrag(dragData,  // ClipData
                                myShadow,  // View.DragShadowBuilder
                                null,      // 拖动到松手，无需发送数据
                                0          // Flags (not currently used, set to 0)
                        );
                        return true;
                    }
                });
                flowlayout_e5.addView(op);
            }
            gridViewAdapter5 = new Exercise5GridAdapter(SpkHpMainActivity.this, dragobjs_e5);
            gridView_e5.setAdapter(gridViewAdapter5);

            if (nowexercise.getPrompt() != null && !nowexercise.getPrompt().equals("")) {
                prompt_tv5.setText(nowexercise.getPrompt());
                prompt_ll5.setVisibility(View.VISIBLE);
            }
            if (nowexercise.getNote() != null && !nowexercise.getNote().equals("")) {
                note_tv5.setText(nowexercise.getNote());
            }
        } else {
            ToastUtil.showShort("数据初始化失败!");
        }
    }

    /**
     * Shows a type 6 exercise: a grid of pictures, each labelled by dragging a word chip onto it.
     * Each option line is a picture file name, and the caret-separated answer part at the same
     * position is its word; as in initExercise5, the counts must match. Answer parts are not
     * trimmed here, so chip tags and row answers are compared as written.
     */
    public void initExercise6(Exercise exercise) {
        nowexercise = exercise;
        note_ll6.setVisibility(View.GONE);
        prompt_ll6.setVisibility(View.GONE);
        flowlayout_e6.removeAllViews();
        if_submitted_e6 = false;

        String[] strArr = nowexercise.getAnswer().split("\\^");
        String[] sArr = nowexercise.getAnswer().split("\\^");
        Arrays.sort(strArr);
        List<String> strList = Arrays.asList(strArr);
        // 选项
        String[] answerArry_e6 = nowexercise.getOptions().split("\r\n");
        if (sArr.length == answerArry_e6.length) {
            //单轮选择
            dragobjs_e6 = new ArrayList<>();
            for (int i = 0; i < sArr.length; i++) {
                DragItem dragItem = new DragItem();
                // For this type the sentence field holds the picture's file name, which the grid
                // adapter loads.
                dragItem.setSentence(answerArry_e6[i]);
                dragItem.setDropped("");
                dragItem.setAnswer(sArr[i]);
                dragobjs_e6.add(dragItem);
            }

            for (int i = 0; i < strList.size(); i++) {
                final TextView op = new TextView(this);
                op.setTag(strList.get(i));
                op.setTextColor(Color.parseColor("#ffffff"));
                op.setHeight(DensityUtil.dp2px(this,50));
                op.setTextSize(DensityUtil.dp2px(this,8));
                op.setText(strList.get(i));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(DensityUtil.dp2px(this,5), DensityUtil.dp2px(this,5), DensityUtil.dp2px(this,5), DensityUtil.dp2px(this,5));
                op.setLayoutParams(lp);
                op.setBackgroundResource(R.drawable.word_yellow_op_bt_selector);
                op.setGravity(Gravity.CENTER);
                op.setMinWidth(DensityUtil.dp2px(this,50));
                op.setMinHeight(DensityUtil.dp2px(this,50));
                op.setPadding(DensityUtil.dp2px(this,5),0, DensityUtil.dp2px(this,5),  0);
                op.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        nowDragTextView_e6 = (TextView) v;
                        ClipData.Item item = new ClipData.Item((CharSequence) v.getTag());
                        String[] clipDescription = {ClipDescription.MIMETYPE_TEXT_PLAIN};
                        ClipData dragData = new ClipData("",
                                clipDescription,
                                item);
                        View.DragShadowBuilder myShadow = new View.DragShadowBuilder(v);
                        v.startDrag(dragData,  // ClipData
                                myShadow,  // View.DragShadowBuilder
                                null,      // 拖动到松手，无需发送数据
                                0          // Flags (not currently used, set to 0)
                        );
                        return true;
                    }
                });
                flowlayout_e6.addView(op);
            }

            // imageUrls gives, by row position, the URL prefix used when a picture is not cached.
            ArrayList<String> imageList = new ArrayList<>();
            if (!TextUtils.isEmpty(nowexercise.imageUrls)){
                String[] images = nowexercise.imageUrls.split("\r\n");
                Collections.addAll(imageList, images);
            }

            gridImgAdapter6 = new Exercise6GridAdapter(SpkHpMainActivity.this, dragobjs_e6, imageList);
            gridView_e6.setAdapter(gridImgAdapter6);

            if (nowexercise.getPrompt() != null && !nowexercise.getPrompt().equals("")) {
                prompt_tv6.setText(nowexercise.getPrompt());
                prompt_ll6.setVisibility(View.VISIBLE);
            }
            if (nowexercise.getNote() != null && !nowexercise.getNote().equals("")) {
                note_tv6.setText(nowexercise.getNote());
            }
        } else {
            ToastUtil.showShort("数据初始化失败!");
        }
    }

    @Override
    public void initImmersionBar() {
        ImmersionBar.with(this)
                .titleBar(R.id.toolbar)
                .statusBarDarkFont(true)
                .init();
    }

    /**
     * Loads the lesson at AppConfig.lessonIndex, where -1 means none, and its video, using the
     * cached file first. When the video is prepared it resumes from AppConfig.savedPosition and
     * starts the poll if there are exercises. Missing lesson data only shows an error toast and
     * leaves the video without a source.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageOptions = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setFailureDrawableId(R.mipmap.ic_launcher)
                .build();

        if (AppConfig.lessons != null && AppConfig.lessonIndex != -1) {
            Lesson lesson = AppConfig.lessons.get(AppConfig.lessonIndex);

            if (AppConfig.exercises != null && AppConfig.exercises.size() > 0) {
                // Only a non-empty list is taken; otherwise SpkExerciseList stays null and no
                // exercise opens.
                SpkExerciseList = AppConfig.exercises;
            }

            controller = new MediaController(this);//video的控制器
            controller.setAnchorView(videoView);
            videoView.setMediaController(controller);
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    controller.show();//播放完成显示控制器
                }
            });
            // The cached video is named videoCacheDir + userId + "_" + file name. If it does not
            // exist, the proxy URL built from lesson.videoUrl and "&filename=" is used instead.
            String vdoPath = MyApplication.videoCacheDir + myuser.userId + "_" + lesson.getFileName();
            File videoFile = new File(vdoPath);
            if (videoFile.exists()) {
                videoView.setVideoPath(videoFile.getPath());
            } else {
                vdoPath = MyApplication.videoCacheDir + myuser.userId + "_" + lesson.getFileName();
                // The same cached path is checked again, so the proxy URL is used only when the
                // file is missing.
                if (!new File(vdoPath).exists()) {
                    vdoPath = MyApplication.getProxy().getProxyUrl(lesson.videoUrl + "&filename=" + lesson.getFileName());
                }
                videoView.setVideoPath(vdoPath);
            }
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (mp != null) {
                        // savedPosition is in ms. Positions of one second or less start from the
                        // beginning.
                        if (AppConfig.savedPosition > 1000) {
                            mp.seekTo(AppConfig.savedPosition);
                        }
                        mp.start();
                    }
                    if (SpkExerciseList != null && SpkExerciseList.size() > 0) {
                        // The poll starts only after preparation, so the first tick reads a
                        // position from a prepared video.
                        handler.post(run);
                    }
                }
            });
        } else {
            ToastUtil.showLong("数据错误！");
        }
    }

    /**
     * Stops the poll so no tick runs on a destroyed activity, and frees the shared audio player.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(run);
        pausePosition = 0;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Setting the field to null makes the next playAudio call build a new player instead
            // of reusing a released one.
            mediaPlayer = null;
        }
    }

    /**
     * Saves the position only while the video plays. If an exercise has paused it, the earlier
     * saved value, or 0, is kept.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null && videoView.isPlaying()) {
            pausePosition = videoView.getCurrentPosition();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoView != null) {
            // Positions of one second or less are not restored, the same rule onCreate applies to
            // savedPosition.
            if (pausePosition > 1000) {
                videoView.seekTo(pausePosition);
            }
        }
    }

    /**
     * Sets up the fixed buttons of all six panels. Their handlers read nowexercise and the
     * per-type fields, so each one acts on the data stored by the last matching initExercise call.
     */
    @Override
    public void setListener() {
        super.setListener();
        back_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        continue_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the 2000 ms lock-out during which the poll does not reopen the exercise
                // just answered.
                firstTime = System.currentTimeMillis();//记录开启时间
                videoView.start();
                play_ll.setVisibility(View.VISIBLE);
                // Only the panel is hidden; its flags and views stay as they are until the next
                // initExercise call for that type rebuilds them.
                if (now_ex_type.equals("1")) {
                    ll_e1.setVisibility(View.GONE);
                } else if (now_ex_type.equals("2")) {
                    ll_e2.setVisibility(View.GONE);
                } else if (now_ex_type.equals("3")) {
                    ll_e3.setVisibility(View.GONE);
                } else if (now_ex_type.equals("4")) {
                    ll_e4.setVisibility(View.GONE);
                } else if (now_ex_type.equals("5")) {
                    scrollView_e5.setVisibility(View.GONE);
                } else if (now_ex_type.equals("6")) {
                    scrollView_e6.setVisibility(View.GONE);
                }
                continue_rl.setVisibility(View.GONE);
            }
        });
        iv_e1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the first picture hides it, shows the second and binds the same image
                // path to it again.
                v.setVisibility(View.GONE);
                iv2_e1.setVisibility(View.VISIBLE);
                String imgPath = MyApplication.videoCacheDir + myuser.userId + "_" + nowexercise.getImage();
                if (!new File(imgPath).exists()) {
                    imgPath = MyApplication.getProxy().getProxyUrl(nowexercise.url + "&filename=" + nowexercise.getImage());
                }
                x.image().bind(iv2_e1, imgPath, imageOptions, null);
            }
        });
        iv2_e1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the second picture brings back the first.
                v.setVisibility(View.GONE);
                iv_e1.setVisibility(View.VISIBLE);
            }
        });
        iv_ll_e2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For type 2 the image field holds the audio name, found with the same
                // cache-then-proxy rule used for pictures.
                String audioPath = MyApplication.videoCacheDir + myuser.userId + "_" + nowexercise.getImage();
                if (!new File(audioPath).exists()) {
                    audioPath = MyApplication.getProxy().getProxyUrl(nowexercise.url + "&filename=" + nowexercise.getImage());
                }
                playAudio(audioPath, play_iv_e2);
            }
        });
        clear_bt_e3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The slot count equals options_e3.length because initExercise3 builds one slot
                // per answer word, so every index here has a child view.
                for (int i = 0; i < options_e3.length; i++) {
                    // 写入情况还原
                    ifWriteList_e3.set(i, false);
                    // 填写内容重置
                    TextView edt = (TextView) iflowlayout_e3.getChildAt(i);
                    edt.setText("  ");
                    edt.setTextColor(getResources().getColor(R.color.exercisetextColor));
                }
            }
        });
        word_ts_bt_e3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the hint for 3000 ms. Each tap schedules its own hide, so with taps at 0
                // and 2000 ms the hint disappears at 3000 ms, when the first hide runs.
                tish_tv_e3.setVisibility(View.VISIBLE);
                tish_tv_e3.setText(tishi_e3);
                final Handler handler1 = new Handler();
                handler1.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tish_tv_e3.setVisibility(View.GONE);
                    }
                }, 3000);
            }
        });
        iv_ll_e4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays the type 4 audio, found with the same cache-then-proxy lookup; play_iv_e4
                // shows the playing icon.
                String audioPath = MyApplication.videoCacheDir + myuser.userId + "_" + nowexercise.getImage();
                if (!new File(audioPath).exists()) {
                    audioPath = MyApplication.getProxy().getProxyUrl(nowexercise.url + "&filename=" + nowexercise.getImage());
                }
                playAudio(audioPath, play_iv_e4);
            }
        });
        rt_bt_e5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if_submitted_e5 = false;
                // Chips and rows are both counted from the answer parts, so index i is valid in
                // both. Every chip comes back and every row is emptied, wherever the words had
                // been dropped.
                for (int i = 0; i < flowlayout_e5.getChildCount(); i++) {
                    View view = flowlayout_e5.getChildAt(i);
                    view.setVisibility(View.VISIBLE);
                    dragobjs_e5.get(i).setDropped("");
                    gridViewAdapter5.notifyDataSetChanged();
                }
            }
        });
        sb_bt_e5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submit runs once. Every row must hold a word first; otherwise a toast asks the
                // learner to finish and nothing is graded.
                if (!if_submitted_e5) {
                    boolean ifallone = true;
                    for (int i = 0; i < dragobjs_e5.size(); i++) {
                        if (dragobjs_e5.get(i).getDropped().equals("")) {
                            ifallone = false;
                        }
                    }
                    if (ifallone) {
                        // 判断结果
                        boolean iftrue = true;
                        if_submitted_e5 = true;
                        // One wrong row makes the whole exercise wrong. The refresh then colours
                        // each row and shows the expected answer under wrong ones.
                        for (int i = 0; i < dragobjs_e5.size(); i++) {
                            if (!dragobjs_e5.get(i).getDropped().equals(dragobjs_e5.get(i).getAnswer())) {
                                iftrue = false;
                                break;
                            }
                        }
                        if (iftrue) {
                            playRightAudio();
                        } else {
                            playErrorAudio();
                        }
                        gridViewAdapter5.notifyDataSetChanged();
                    } else {
                        ToastUtil.showShort("未作答完毕！");
                    }
                }
            }
        });
        rt_bt_e6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if_submitted_e6 = false;
                // Same reset as type 5: chip i and picture i come from the same answer list, so
                // the counts match.
                for (int i = 0; i < flowlayout_e6.getChildCount(); i++) {
                    View view = flowlayout_e6.getChildAt(i);
                    view.setVisibility(View.VISIBLE);
                    dragobjs_e6.get(i).setDropped("");
                    gridImgAdapter6.notifyDataSetChanged();
                }
            }
        });
        sb_bt_e6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same one-time, all-filled submit rule as type 5. The refresh colours each
                // picture's word and shows its expected word.
                if (!if_submitted_e6) {
                    boolean ifallone = true;
                    for (int i = 0; i < dragobjs_e6.size(); i++) {
                        if (dragobjs_e6.get(i).getDropped().equals("")) {
                            ifallone = false;
                        }
                    }
                    if (ifallone) {
                        // 判断结果
                        boolean iftrue = true;
                        if_submitted_e6 = true;
                        for (int i = 0; i < dragobjs_e6.size(); i++) {
                            if (!dragobjs_e6.get(i).getDropped().equals(dragobjs_e6.get(i).getAnswer())) {
                                iftrue = false;
                                break;
                            }
                        }
                        if (iftrue) {
                            playRightAudio();
                        } else {
                            playErrorAudio();
                        }
                        gridImgAdapter6.notifyDataSetChanged();
                    } else {
                        ToastUtil.showShort("未作答完毕！");
                    }
                }
            }
        });
    }

    //e2 网格适配器
    public class Exercise2GridAdapter extends BaseListAdapter<String> {

        /**
         * URL prefix for each picture by position, used when that picture is not cached.
         */
        private final ArrayList<String> imageUrls;

        public Exercise2GridAdapter(Context context, ArrayList<String> list, ArrayList<String> imageList) {
            super(context, list);
            this.imageUrls = imageList;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Binds the picture for each option and, once the learner has tapped, colours cells: the
         * tapped cell gets one colour when right and another when wrong, and the correct cell gets
         * the right colour in either case.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.word_ex2_grid_item, parent, false);
                ImageView iv = convertView.findViewById(R.id.iv);
                holder = new ViewHolder(iv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String imagePath = MyApplication.videoCacheDir + myuser.userId + "_" + items.get(position);
            if (!new File(imagePath).exists()) {
                // Past the end of imageUrls the prefix is empty, so the proxy request is just
                // "&filename=" and the name.
                imagePath = MyApplication.getProxy().getProxyUrl((position < imageUrls.size() ? imageUrls.get(position) : "") + "&filename=" + items.get(position));
            }
            x.image().bind(holder.imageView, imagePath, imageOptions, null);
            if (user_answer_e2 != -1 && position == user_answer_e2 && user_answer_e2 == answer_index_e2) {
                convertView.setBackgroundColor(Color.parseColor("#008000"));
            }
            if (user_answer_e2 != -1 && position == user_answer_e2 && user_answer_e2 != answer_index_e2) {
                convertView.setBackgroundColor(Color.parseColor("#d83b36"));
            }
            // Once any answer is given, the correct cell is coloured whether or not it was the one
            // tapped.
            if (user_answer_e2 != -1 && position == answer_index_e2) {
                convertView.setBackgroundColor(Color.parseColor("#008000"));
            }

            final int finalposition = position;
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the first tap counts. It records the pick, redraws the grid with
                    // colours, shows the subtitle and writes the answer word into the question.
                    if (user_answer_e2 == -1) {
                        user_answer_e2 = finalposition;
                        nowexercise.setUserAnswer(user_answer_e2 + "");
                        notifyDataSetChanged();
                        tv3_e2.setVisibility(View.VISIBLE);
                        // Replaces the "_?_" marker that initExercise2 put in place of "___"; a
                        // question without it stays the same.
                        tv2_e2.setText(tv2_e2.getText().toString().replace("_?_", answer_word_e2));
                        if (user_answer_e2 == answer_index_e2) {
                            playRightAudio();
                        } else {
                            playErrorAudio();
                        }
                        if (nowexercise.getNote() != null && !nowexercise.getNote().equals("")) {
                            note_ll2.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
            return convertView;
        }

        public class ViewHolder {
            public ImageView imageView;

            public ViewHolder(ImageView iv) {
                this.imageView = iv;
            }
        }
    }

    //e1列表适配器
    public class Exercise1ListAdapter extends BaseListAdapter<OptionItem> {

        public Exercise1ListAdapter(Context context, List<OptionItem> list) {
            super(context, list);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Draws one text option. Marks appear only after the answer: the chosen row gets correct
         * or error, an unchosen correct row gets correct, and other rows hide their mark. Before
         * the answer the mark view is left untouched.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                //加载布局View
                convertView = inflater.inflate(R.layout.word_option_item, parent, false);
                //View控件初始化
                TextView tv = convertView.findViewById(R.id.tv);
                ImageView img = convertView.findViewById(R.id.img);
                holder = new ViewHolder(tv, img);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final OptionItem optionItem = items.get(position);

            // View 数据初始化和按钮监听
            holder.textView.setText(optionItem.getText());
            if (if_submitted1) {
                if (optionItem.getChosen()) {
                    if (optionItem.getCorrect()) {
                        holder.markView.setImageResource(R.mipmap.correct);
                    } else {
                        holder.markView.setImageResource(R.mipmap.error);
                    }
                    holder.markView.setVisibility(View.VISIBLE);
                } else {
                    if (optionItem.getCorrect()) {
                        holder.markView.setImageResource(R.mipmap.correct);
                        holder.markView.setVisibility(View.VISIBLE);
                    } else {
                        holder.markView.setVisibility(View.INVISIBLE);
                    }
                }
            }
            // The listener is on the text, not on the row. The first tap marks the option chosen,
            // locks the list and redraws all rows so the marks appear.
            holder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!if_submitted1) {
                        optionItem.setChosen(true);
                        if_submitted1 = true;
                        listViewAdpater1.notifyDataSetChanged();
                        tv2_e1.setVisibility(View.VISIBLE);
                        if (optionItem.getCorrect()) {
                            playRightAudio();
                        } else {
                            playErrorAudio();
                        }
                        if (nowexercise.getNote() != null && !nowexercise.getNote().equals("")) {
                            note_ll1.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
            return convertView;
        }

        public class ViewHolder {
            public TextView textView;
            public ImageView markView;

            public ViewHolder(TextView tv, ImageView img) {
                this.textView = tv;
                this.markView = img;
            }
        }
    }

    //e4列表适配器
    public class Exercise4ListAdapter extends BaseListAdapter<OptionItem> {

        public Exercise4ListAdapter(Context context, List<OptionItem> list) {
            super(context, list);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Same drawing and one-answer rule as the type 1 list, driven by if_submitted_e4 and
         * showing the type 4 subtitle and note.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                //加载布局View
                convertView = inflater.inflate(R.layout.word_option_item, parent, false);
                //View控件初始化
                TextView tv = (TextView) convertView.findViewById(R.id.tv);
                ImageView img = (ImageView) convertView.findViewById(R.id.img);
                holder = new ViewHolder(tv, img);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final OptionItem optionItem = items.get(position);

            // View 数据初始化和按钮监听
            holder.textView.setText(optionItem.getText());
            if (if_submitted_e4) {
                if (optionItem.getChosen()) {
                    if (optionItem.getCorrect()) {
                        holder.markView.setImageResource(R.mipmap.correct);
                    } else {
                        holder.markView.setImageResource(R.mipmap.error);
                    }
                    holder.markView.setVisibility(View.VISIBLE);
                } else {
                    if (optionItem.getCorrect()) {
                        holder.markView.setImageResource(R.mipmap.correct);
                        holder.markView.setVisibility(View.VISIBLE);
                    } else {
                        holder.markView.setVisibility(View.INVISIBLE);
                    }
                }
            }
            holder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!if_submitted_e4) {
                        optionItem.setChosen(true);
                        if_submitted_e4 = true;
                        listViewAdpater4.notifyDataSetChanged();
                        tv2_e4.setVisibility(View.VISIBLE);
                        if (optionItem.getCorrect()) {
                            playRightAudio();
                        } else {
                            playErrorAudio();
                        }
                        if (nowexercise.getNote() != null && !nowexercise.getNote().equals("")) {
                            note_ll4.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
            return convertView;
        }

        public class ViewHolder {
            public TextView textView;
            public ImageView markView;

            public ViewHolder(TextView tv, ImageView img) {
                this.textView = tv;
                this.markView = img;
            }
        }
    }

    //e5网格适配器
    public class Exercise5GridAdapter extends BaseListAdapter<DragItem> {

        public Exercise5GridAdapter(Context context, List<DragItem> list) {
            super(context, list);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Draws one sentence row and accepts word drops. Before submit the row shows its sentence
         * with the blank, or with the dropped word in blue. After submit the blank is replaced by
         * the dropped word, coloured right or wrong, and the expected answer appears under wrong
         * rows.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                //加载布局View
                convertView = inflater.inflate(R.layout.word_ex5_list_item, parent, false);
                //View控件初始化
                TextView sentenceTextView = (TextView) convertView.findViewById(R.id.tv);
                TextView answerTextView = (TextView) convertView.findViewById(R.id.tv3);
                holder = new ViewHolder(sentenceTextView, answerTextView);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final DragItem item = items.get(position);

            // View 数据初始化和按钮监听
            if (!if_submitted_e5) {
                holder.sentenceView.setText(item.getSentence());
            } else {
                holder.sentenceView.setText(item.getSentence().replaceAll("___", item.getDropped()));
            }
            holder.answerView.setText("答案：" + item.getAnswer().trim());

            if (if_submitted_e5) {
                SpannableString mSpannableString = new SpannableString(holder.sentenceView.getText().toString());
                // start is where indexOf first finds the dropped word in the drawn sentence, and
                // the spans cover that many characters from there.
                int start = holder.sentenceView.getText().toString().indexOf(item.getDropped());
                int droppedLength = item.getDropped().length();
                // An empty drop counts as right here. Submit grades only when every row has a
                // word, so a graded row normally has one.
                if (item.getDropped().equals("") || item.getDropped().equals(item.getAnswer())) {
                    mSpannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.truegreen)),
                            start, start + droppedLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mSpannableString.setSpan(new UnderlineSpan(), start, start + droppedLength, 0);
                    holder.answerView.setVisibility(View.GONE);
                } else {
                    mSpannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.truered)),
                            start, start + droppedLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mSpannableString.setSpan(new UnderlineSpan(), start, start + droppedLength, 0);
                    holder.answerView.setVisibility(View.VISIBLE);
                }
                holder.sentenceView.setText(mSpannableString);
                // Shown from the row renderer, so the note appears as soon as a graded row is
                // drawn.
                if (nowexercise.getNote() != null && !nowexercise.getNote().equals("")) {
                    note_ll5.setVisibility(View.VISIBLE);
                }
            } else {
                holder.answerView.setVisibility(View.GONE);
            }

            holder.sentenceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping a filled sentence takes the word back: the chip with that word
                    // appears again and the row is emptied. This works both before and after
                    // submit.
                    if (!item.getDropped().equals("")) {
                        for (int i = 0; i < flowlayout_e5.getChildCount(); i++) {
                            View view1 = flowlayout_e5.getChildAt(i);
                            if (view1.getTag().equals(item.getDropped())) {
                                view1.setVisibility(View.VISIBLE);
                                item.setDropped("");
                                holder.sentenceView.setText(item.getSentence());
                            }
                        }
                    }
                }
            });
            // 设置拖放监听器并接收ACTION_DROP事件，返回true表示拖放成功
            convertView.setOnDragListener(new View.OnDragListener() {
                @Override
                public boolean onDrag(View view, DragEvent dragEvent) {
                    switch (dragEvent.getAction()) {
                        // Returning true registers the row for the rest of this drag, including
                        // the drop. A drag without plain text returns false.
                        case DragEvent.ACTION_DRAG_STARTED:
                            // 当拖放操作开始时，需要检查数据的mime类型，返回true才能接收数据
                            if (dragEvent.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                                return true;
                            } else {
                                return false;
                            }
                        case DragEvent.ACTION_DRAG_ENDED://drop事件之后出发
                            // 当时是拖放结束，不需要做任何处理
                            return true;
                        case DragEvent.ACTION_DRAG_ENTERED:
                            //当拖电进入盒子的范围时，在onDragEvent将接收到Action_DRAG_ENTERED事件
                            view.setBackgroundColor(Color.LTGRAY);
                            return true;
                        // Leaving the row puts back its white background.
                        case DragEvent.ACTION_DRAG_EXITED:
                            view.setBackgroundColor(Color.WHITE);
                            return true;
                        case DragEvent.ACTION_DROP:
                            // 当手指抬起且还存在拖放事件时，会在onDrag里接收到ACTION_DROP事件。可以在这里完成数据的获取
                            ClipData.Item dropItem = dragEvent.getClipData().getItemAt(0);
                            String dropData = dropItem.getText().toString();
                            // If the row already held a word, every chip tagged with that word is
                            // shown again before the new word replaces it.
                            if (!item.getDropped().equals("")) {
                                for (int i = 0; i < flowlayout_e5.getChildCount(); i++) {
                                    View view1 = flowlayout_e5.getChildAt(i);
                                    if (view1.getTag().equals(item.getDropped())) {
                                        view1.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                            item.setDropped(dropData);
                            // The sentence is drawn again with the new word in blue and
                            // underlined.
                            holder.sentenceView.setText(item.getSentence().replaceAll("___", dropData));
                            view.setBackgroundColor(Color.WHITE);
                            SpannableString mSpannableString = new SpannableString(holder.sentenceView.getText().toString());
                            int start = holder.sentenceView.getText().toString().indexOf(item.getDropped());
                            int droppedLength = item.getDropped().length();
                            mSpannableString.setSpan(new ForegroundColorSpan(Color.BLUE), start, start + droppedLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            mSpannableString.setSpan(new UnderlineSpan(), start, start + droppedLength, 0);
                            holder.sentenceView.setText(mSpannableString);
                            // Hides the dragged chip, so a placed word leaves the pool until reset
                            // or a tap on the sentence brings it back.
                            nowDragTextView_e5.setVisibility(View.GONE);
                            // 当前的View已经接收了拖放数据并且开始处理数据,返回true.
                            return true;
                        case DragEvent.ACTION_DRAG_LOCATION://拖动过程
                            return true;
                    }
                    // Any other drag action is not handled.
                    return false;
                }
            });
            return convertView;
        }

        public class ViewHolder {
            public TextView sentenceView;
            public TextView answerView;

            public ViewHolder(TextView tv, TextView tv2) {
                this.sentenceView = tv;
                this.answerView = tv2;
            }
        }
    }

    //e6网格适配器
    public class Exercise6GridAdapter extends BaseListAdapter<DragItem> {

        private final ArrayList<String> imageUrls;

        public Exercise6GridAdapter(Context context, ArrayList<DragItem> list, ArrayList<String> imageList) {
            super(context, list);
            this.imageUrls = imageList;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Draws one picture cell with the word dropped on it. The picture comes from the cache or
         * the proxy by file name. After submit the word is coloured right or wrong and the
         * expected word is shown; before submit the text is black and the answer hidden.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Exercise6ViewHolder holder;
            if (convertView == null) {
                //加载布局View
                convertView = inflater.inflate(R.layout.word_ex6_grid_item, parent, false);
                //View控件初始化
                ImageView imageView = (ImageView) convertView.findViewById(R.id.iv);
                TextView textView = (TextView) convertView.findViewById(R.id.tv);
                TextView answerTextView = (TextView) convertView.findViewById(R.id.tv2);
                holder = new Exercise6ViewHolder(textView, answerTextView, imageView);

                convertView.setTag(holder);
            } else {
                holder = (Exercise6ViewHolder) convertView.getTag();
            }
            final DragItem item = items.get(position);

            // View 数据初始化和按钮监听
            holder.textView.setText(item.getDropped());
            holder.answerView.setText(item.getAnswer());
            if (item.getSentence() != null) {
                String imgPath = MyApplication.videoCacheDir + myuser.userId + "_" + item.getSentence();
                if (!new File(imgPath).exists()) {
                    // Past the end of imageUrls the prefix is empty, as in the type 2 grid.
                    imgPath = MyApplication.getProxy().getProxyUrl((position < imageUrls.size() ? imageUrls.get(position) : "") + "&filename=" + item.getSentence());
                }
                x.image().bind(holder.imageView, imgPath, imageOptions, null);
            }

            if (if_submitted_e6){
                // Colours only when both the dropped and expected words are non-empty; submit has
                // already required a word in every cell.
                if (!TextUtils.isEmpty(item.getDropped()) && !TextUtils.isEmpty(item.getAnswer())) {
                    if (item.getDropped().equals(item.getAnswer())){
                        holder.textView.setTextColor(getResources().getColor(R.color.truegreen));
                    } else {
                        holder.textView.setTextColor(getResources().getColor(R.color.truered));
                    }
                }
                holder.answerView.setVisibility(View.VISIBLE);
                if (nowexercise.getNote() != null && !nowexercise.getNote().equals("")) {
                    note_ll6.setVisibility(View.VISIBLE);
                }
            } else {
                holder.textView.setTextColor(Color.BLACK);
                holder.answerView.setVisibility(View.GONE);
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            // 设置拖放监听器并接收ACTION_DROP事件，返回true表示拖放成功
            convertView.setOnDragListener(new View.OnDragListener() {
                @Override
                public boolean onDrag(View view, DragEvent dragEvent) {
                    switch (dragEvent.getAction()) {
                        case DragEvent.ACTION_DRAG_STARTED:
                            // 当拖放操作开始时，需要检查数据的mime类型，返回true才能接收数据
                            if (dragEvent.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                                return true;
                            } else {
                                return false;
                            }
                        case DragEvent.ACTION_DRAG_ENDED://drop事件之后出发
                            // 当时是拖放结束，不需要做任何处理
                            return true;
                        case DragEvent.ACTION_DRAG_ENTERED:
                            //当拖电进入盒子的范围时，在onDragEvent将接收到Action_DRAG_ENTERED事件
                            view.setBackgroundColor(Color.LTGRAY);
                            return true;
                        case DragEvent.ACTION_DRAG_EXITED:
                            view.setBackgroundColor(Color.WHITE);
                            return true;
                        case DragEvent.ACTION_DROP:
                            // 当手指抬起且还存在拖放事件时，会在onDrag里接收到ACTION_DROP事件。可以在这里完成数据的获取
                            ClipData.Item dropItem = dragEvent.getClipData().getItemAt(0);
                            String dropData = dropItem.getText().toString();
                            // The previous word is read from the cell's text, and its chip goes
                            // back to the pool before the new word is written.
                            if (!holder.textView.getText().toString().equals("")) {
                                for (int i = 0; i < flowlayout_e6.getChildCount(); i++) {
                                    View view1 = flowlayout_e6.getChildAt(i);
                                    if (view1.getTag().equals(holder.textView.getText().toString())) {
                                        view1.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                            holder.textView.setText(dropData);
                            item.setDropped(dropData);
                            view.setBackgroundColor(Color.WHITE);
                            // Hides the dragged chip so it cannot be dropped on a second picture.
                            nowDragTextView_e6.setVisibility(View.GONE);
                            // 当前的View已经接收了拖放数据并且开始处理数据,返回true.
                            return true;
                        case DragEvent.ACTION_DRAG_LOCATION://拖动过程
                            return true;
                    }
                    return false;
                }
            });
            return convertView;
        }

        public class Exercise6ViewHolder {
            public TextView textView;
            public TextView answerView;
            public ImageView imageView;

            public Exercise6ViewHolder(TextView tv, TextView tv2, ImageView iv) {
                this.textView = tv;
                this.answerView = tv2;
                this.imageView = iv;
            }
        }
    }

    /**
     * One text option of a type 1 or 4 list: its text, whether the learner picked it and whether
     * it is the correct one. The flags are boxed Booleans, and the init methods set both before
     * the adapters read them.
     */
    public static class OptionItem {
        public Boolean chosen;
        public String text;
        public Boolean correct;

        public OptionItem() {
        }

        public void setCorrect(Boolean correct) {
            this.correct = correct;
        }

        public Boolean getChosen() {
            return this.chosen;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setChosen(Boolean chosen) {
            this.chosen = chosen;
        }

        public Boolean getCorrect() {
            return this.correct;
        }

        public String getText() {
            return this.text;
        }
    }

    /**
     * One row of a type 5 or 6 exercise: the sentence, which for type 6 is the picture file name,
     * the word dropped on it (an empty string when none) and the expected word.
     */
    public static class DragItem {
        public String sentence;
        public String dropped;
        public String answer;

        public DragItem() {

        }

        public void setSentence(String sentence) {
            this.sentence = sentence;
        }

        public String getDropped() {
            return dropped;
        }

        public void setTranslation(String string) {
        }

        public void setAnswer(String s) {
            this.answer = s;
        }

        public void setDropped(String s) {
            this.dropped = s;
        }

        public String getSentence() {
            return sentence;
        }

        public String getAnswer() {
            return answer;
        }
    }
}
