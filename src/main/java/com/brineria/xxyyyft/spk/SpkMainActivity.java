/*
 * Plays a lesson video and pauses it at set times to show one of six exercise kinds over the
 * player. onCreate takes the lesson at AppConfig.lessonIndex, points the video at a cached file or
 * a proxy URL, and asks AsyncHttpPost for the lesson's exercises, which exersHandler parses into
 * SpkExercises. Tapping the play image starts the video and the run poller, which every 300 ms
 * compares the video position with each exercise time, pauses, fills the matching panel through
 * initExercise1 to initExercise6 and swaps play_ll for continue_rl until Continue is tapped. The
 * inner adapters draw options, images and drop slots and read the activity's per-type answer
 * fields to mark results; short audio clips share one static MediaPlayer.
 */
package com.brineria.xxyyyft.spk;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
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
import com.brineria.xxyyyft.http.AsyncHttpPost;
import com.brineria.xxyyyft.alipay.PayDemoActivity;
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

import org.json.JSONArray;
import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import com.gyf.immersionbar.ImmersionBar;
import common.app.core.AppConfig;
import common.app.core.model.Exercise;
import common.app.core.model.Lesson;
import common.app.core.adapter.BaseListAdapter;
import common.app.core.util.DensityUtil;
import common.app.core.util.SpUtil;
import common.app.core.util.TextSizeUtil;
import common.app.core.util.ToastUtil;

@ContentView(R.layout.activity_spk_main)
public class SpkMainActivity extends BaseActivity {

    /**
     * Saves the video position into AppConfig.savedPosition, only while playing, and then opens
     * SpkHpMainActivity.
     */
    @ViewInject(R.id.bt1)
    private Button bt1;

    /**
     * Closes this screen through finish().
     */
    @ViewInject(R.id.left_ll)
    private LinearLayout left_ll;

    /**
     * Cover shown before the first play; it is hidden when qpbf_iv is tapped.
     */
    @ViewInject(R.id.bf_rl)
    private RelativeLayout bf_rl;
    /**
     * Shows the lesson title on the cover.
     */
    @ViewInject(R.id.bf_tv)
    private TextView bf_tv;
    /**
     * The play image on the cover; its click starts the video and the exercise poller.
     */
    @ViewInject(R.id.bf_iv)
    private ImageView qpbf_iv;


    /**
     * Plays the lesson video from the cache path or the proxy URL chosen in onCreate.
     */
    @ViewInject(R.id.video_view)
    public IVideoView videoView;
    /**
     * Anchored to videoView in onCreate and shown again whenever the video reaches its end.
     */
    private MediaController controller;
    /**
     * Set in onCreate only when a lesson exists at AppConfig.lessonIndex; exersHandler reads its
     * id for every parsed exercise.
     */
    private Lesson spkLesson;


    /**
     * Holds a fixed caption first and then the lesson title.
     */
    @ViewInject(R.id.title_tv)
    public TextView title_tv;

    /**
     * The first three tabs switch between no extra text, info_tv and teacher_tv by colouring the
     * chosen tab with colorPrimary.
     */
    @ViewInject(R.id.tab_tv1)
    private TextView tab_tv1;
    @ViewInject(R.id.tab_tv2)
    private TextView tab_tv2;
    @ViewInject(R.id.tab_tv3)
    private TextView tab_tv3;
    /**
     * Opens PayDemoActivity; onCreate hides it for user type "1" or a VIP user.
     */
    @ViewInject(R.id.tab_tv4)
    private TextView tab_tv4;
    @ViewInject(R.id.info_tv)
    private TextView info_tv;
    @ViewInject(R.id.teacher_tv)
    private TextView teacher_tv;

    /**
     * Shown instead of play_ll while an exercise panel is open.
     */
    @ViewInject(R.id.continue_rl)
    private RelativeLayout continue_rl;
    /**
     * Restarts the video, stamps firstTime and hides the panel named by now_ex_type.
     */
    @ViewInject(R.id.continue_bt)
    private Button continue_bt;
    /**
     * Visible while the video runs; run only looks for a due exercise while this is shown, so an
     * open exercise blocks the next one.
     */
    @ViewInject(R.id.play_ll)
    private LinearLayout play_ll;
    /**
     * Each prompt_llN shows at init when the exercise has a prompt; each note_llN is filled at
     * init but made visible only after an answer is given.
     */
    @ViewInject(R.id.prompt_ll1)
    private LinearLayout prompt_ll1;
    @ViewInject(R.id.note_ll1)
    private LinearLayout note_ll1;
    @ViewInject(R.id.prompt_tv1)
    private TextView prompt_tv1;
    @ViewInject(R.id.note_tv1)
    private TextView note_tv1;
    @ViewInject(R.id.prompt_ll2)
    private LinearLayout prompt_ll2;
    @ViewInject(R.id.note_ll2)
    private LinearLayout note_ll2;
    @ViewInject(R.id.prompt_tv2)
    private TextView prompt_tv2;
    @ViewInject(R.id.note_tv2)
    private TextView note_tv2;

    @ViewInject(R.id.prompt_ll3)
    private LinearLayout prompt_ll3;
    @ViewInject(R.id.note_ll3)
    private LinearLayout note_ll3;
    @ViewInject(R.id.prompt_tv3)
    private TextView prompt_tv3;
    @ViewInject(R.id.note_tv3)
    private TextView note_tv3;

    @ViewInject(R.id.prompt_ll4)
    private LinearLayout prompt_ll4;
    @ViewInject(R.id.note_ll4)
    private LinearLayout note_ll4;
    @ViewInject(R.id.prompt_tv4)
    private TextView prompt_tv4;
    @ViewInject(R.id.note_tv4)
    private TextView note_tv4;

    @ViewInject(R.id.prompt_ll5)
    private LinearLayout prompt_ll5;
    @ViewInject(R.id.note_ll5)
    private LinearLayout note_ll5;
    @ViewInject(R.id.prompt_tv5)
    private TextView prompt_tv5;
    @ViewInject(R.id.note_tv5)
    private TextView note_tv5;

    @ViewInject(R.id.prompt_ll6)
    private LinearLayout prompt_ll6;
    @ViewInject(R.id.note_ll6)
    private LinearLayout note_ll6;
    @ViewInject(R.id.prompt_tv6)
    private TextView prompt_tv6;
    @ViewInject(R.id.note_tv6)
    private TextView note_tv6;

    /**
     * Panel for type "1", a text choice with an optional picture.
     */
    @ViewInject(R.id.ll_e1)
    private LinearLayout ll_e1;
    @ViewInject(R.id.listview_e1)
    private ListViewForScrollView listview_e1;
    /**
     * The current type 1 adapter; ChoiceAdapter refreshes itself through this field after a tap.
     */
    private ChoiceAdapter listViewAdpater1;
    /**
     * Option rows shared by types 1 and 4; each of those inits replaces the list.
     */
    private ArrayList<OptionItem> dataObjs;

    @ViewInject(R.id.tv1_e1)
    private TextView tv1_e1;
    /**
     * Sub-question line; hidden at init and shown once an option is tapped.
     */
    @ViewInject(R.id.tv2_e1)
    private TextView tv2_e1;
    /**
     * Picture row for type 1; iv_e1 is the small image and iv2_e1 the enlarged one, and clicking
     * either swaps them.
     */
    @ViewInject(R.id.iv_ll_e1)
    private LinearLayout iv_ll_e1;
    @ViewInject(R.id.iv_e1)
    private ImageView iv_e1;
    @ViewInject(R.id.iv2_e1)
    private ImageView iv2_e1;

    /**
     * Panel for type "2", choosing a picture to fill a blank.
     */
    @ViewInject(R.id.ll_e2)
    private LinearLayout ll_e2;
    /**
     * Clickable row that plays the exercise's image field as audio through play_iv_e2.
     */
    @ViewInject(R.id.iv_ll_e2)
    private LinearLayout iv_ll_e2;
    @ViewInject(R.id.tv2_e2)
    private TextView tv2_e2;
    @ViewInject(R.id.tv3_e2)
    private TextView tv3_e2;
    @ViewInject(R.id.play_iv_e2)
    private ImageView play_iv_e2;
    /**
     * Correct grid position, read from the answer before "^"; stays -1 when the answer is empty.
     */
    private int answer_index_e2;
    /**
     * Word written into the "_?_" blank once a picture is picked.
     */
    private String answer_word_e2;
    /**
     * Position the user picked, -1 until then; any value other than -1 locks the grid.
     */
    private int user_answer_e2;
    @ViewInject(R.id.gridView_e2)
    private GridView gridView2;

    /**
     * Panel for type "3", building a sentence from word chips.
     */
    @ViewInject(R.id.ll_e3)
    private LinearLayout ll_e3;
    /**
     * Answer tokens in their right order; their count sets the number of blanks and each blank is
     * checked against the token at its index.
     */
    private String[] options_e3;
    /**
     * One flag per blank, true while that blank holds a word.
     */
    private List<Boolean> ifWriteList_e3;
    @ViewInject(R.id.zh_tv_e3)
    private TextView zh_tv_e3;
    /**
     * Holds the blanks; child index equals blank index, which the fill, clear and check loops rely
     * on.
     */
    @ViewInject(R.id.iflowlayout_e3)
    private FlowLayout iflowlayout_e3;
    /**
     * Holds one chip per distinct answer token, in sorted order.
     */
    @ViewInject(R.id.flowlayout_e3)
    private FlowLayout flowlayout_e3;
    /**
     * Shows tishi_e3 for three seconds after the hint button is tapped.
     */
    @ViewInject(R.id.tish_tv_e3)
    private TextView tish_tv_e3;
    private String tishi_e3;//Prompt content
    @ViewInject(R.id.word_ts_bt_e3)
    private Button word_ts_bt_e3;
    @ViewInject(R.id.clear_bt_e3)
    private Button clear_bt_e3;

    /**
     * Panel for type "4", a text choice with an audio clip.
     */
    @ViewInject(R.id.ll_e4)
    private LinearLayout ll_e4;
    @ViewInject(R.id.listview_e4)
    private ListViewForScrollView listview_e4;
    /**
     * The current type 4 adapter; OptionAdapterE4 refreshes itself through this field after a tap.
     */
    private OptionAdapterE4 listViewAdpater4;
    @ViewInject(R.id.tv1_e4)
    private TextView tv1_e4;
    @ViewInject(R.id.tv2_e4)
    private TextView tv2_e4;
    @ViewInject(R.id.iv_ll_e4)
    private LinearLayout iv_ll_e4;
    @ViewInject(R.id.play_iv_e4)
    private ImageView play_iv_e4;
    /**
     * Set false by initExercise4 and true on the first option tap, after which taps are ignored
     * and marks are drawn.
     */
    private Boolean if_submitted_e4;

    /**
     * Panel for type "5": words in flowlayout_e5 are long-pressed and dragged onto sentences in
     * gridView_e5.
     */
    @ViewInject(R.id.scrollView_e5)
    private ScrollView scrollView_e5;
    @ViewInject(R.id.flowlayout_e5)
    private FlowLayout flowlayout_e5;
    @ViewInject(R.id.gridView_e5)
    private MyGridView gridView_e5;
    /**
     * One slot per sentence; reset indexes this list with the chip index, which works because init
     * builds as many chips as slots.
     */
    private ArrayList<DragItem> dragobjs_e5;
    /**
     * Chip whose long press started the current drag; a drop on a sentence hides it.
     */
    private TextView nowDragTextView_e5;
    /**
     * True after a full submit; the adapter then shows the filled sentences coloured and the
     * submit button does nothing until reset.
     */
    private boolean if_submitted_e5 = false;
    private DragListAdapter gridViewAdapter5;
    @ViewInject(R.id.rt_bt_e5)
    private Button rt_bt_e5;
    @ViewInject(R.id.sb_bt_e5)
    private Button sb_bt_e5;

    /**
     * Panel for type "6": words are dragged onto images in gridView_e6.
     */
    @ViewInject(R.id.scrollView_e6)
    private ScrollView scrollView_e6;
    @ViewInject(R.id.flowlayout_e6)
    private FlowLayout flowlayout_e6;
    @ViewInject(R.id.gridView_e6)
    private MyGridView gridView_e6;
    /**
     * The current type 6 adapter; the reset and submit buttons refresh it.
     */
    private DragGridAdapter gridImgAdapter6;
    private ArrayList<DragItem> dragobjs_e6;
    /**
     * Chip whose long press started the current type 6 drag; hidden on drop.
     */
    private TextView nowDragTextView_e6;
    private boolean if_submitted_e6 = false;
    @ViewInject(R.id.rt_bt_e6)
    private Button rt_bt_e6;
    @ViewInject(R.id.sb_bt_e6)
    private Button sb_bt_e6;

    /**
     * False from initExercise1 until the first option tap, which locks the type 1 list.
     */
    private Boolean if_submitted1 = false;

    /**
     * The exercise on screen; adapters read its note, image and url after init has set it.
     */
    private Exercise nowexercise;
    /**
     * Images are stretched to fill their view, with the launcher icon on a failed load.
     */
    public ImageOptions imageOptions;
    /**
     * Type of the open exercise, "0" before any; Continue uses it to choose which panel to hide.
     */
    private String now_ex_type = "0";

    /**
     * Stays null until the exercise reply is parsed; the play image and run both rely on it.
     */
    private ArrayList<Exercise> SpkExercises;
    /**
     * Runs on the main looper, so it may touch views; AsyncHttpPost posts its results here.
     */
    public Handler exersHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (null != msg) {
                // Closes the wait dialog opened in onCreate for every message, whatever its what
                // code.
                dismissDialog();
                switch (msg.what) {
                    case AsyncHttpPost.HTTP_FUNC_SLIDEEXER://Exercises and answers
                        JSONArray jsonArray = (JSONArray) msg.obj;
                        if (jsonArray != null) {
                            SpkExercises = new ArrayList<>();
                            // Each element is a positional array: 0 id, 1 question, 2 options, 3
                            // note, 4 answer, 5 image URLs, 6 image names, 7 prompt, 8 url, 9
                            // time in seconds, 10 type "1".."6", 11 image. Missing slots become 0
                            // or "".
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Exercise exercise = new Exercise();
                                JSONArray subJsonArray = jsonArray.optJSONArray(i);
                                int id = subJsonArray.optInt(0, 0);
                                String rawQuestion = subJsonArray.optString(1, "");
                                String options = subJsonArray.optString(2, "");
                                String note = subJsonArray.optString(3, "");
                                String answer = subJsonArray.optString(4, "");
                                String imageUrls = subJsonArray.optString(5, "");
                                String imageNames = subJsonArray.optString(6, "");
                                String prompt = subJsonArray.optString(7, "");
                                String url = subJsonArray.optString(8, "");
                                String time = subJsonArray.optString(9, "");
                                String type = subJsonArray.optString(10, "");
                                String image = subJsonArray.optString(11, "");

                                exercise.setId(String.valueOf(id));
                                // spkLesson is set in onCreate before the request is sent, so its
                                // id is available when the reply lands.
                                exercise.setLessonId(spkLesson.getId());
                                exercise.setRawQuestion(rawQuestion);
                                exercise.setOptions(options);
                                exercise.setImage(image);
                                exercise.setNote(note);
                                exercise.setAnswer(answer);
                                exercise.imageUrls = imageUrls;
                                exercise.setImageNames(imageNames);
                                exercise.setPrompt(prompt);
                                exercise.url = url;
                                // Kept as text; run parses it as a decimal number of seconds on
                                // every poll.
                                exercise.setTime(time);
                                // run compares this with "1" to "6" to choose the panel; any other
                                // value opens no panel.
                                exercise.setType(type);

                                SpkExercises.add(exercise);
                            }
                        }
                        break;
                }
                // The lesson's list replaces the shared AppConfig.exercises, even when it is
                // empty.
                if (SpkExercises != null) {
                    AppConfig.exercises = SpkExercises;
                }
            }
        }
    };

    /**
     * Pads the toolbar below the status bar and uses dark status bar icons, as the ImmersionBar
     * library does for titleBar and statusBarDarkFont.
     */
    @Override
    public void initImmersionBar() {
        ImmersionBar mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.titleBar(R.id.toolbar);
        mImmersionBar.statusBarDarkFont(true);
        mImmersionBar.init();
    }

    /**
     * Downloads url to filepath with xUtils while a wait dialog shows; the dialog closes on
     * success, error or cancel.
     */
    private void downloadFile(String url, String filepath) {
        dialog = showWaitDialog("数据加载中...", false, null);
        RequestParams params = new RequestParams(url);
        params.setSaveFilePath(filepath);
        Log.e("setSaveFilePath", "onSuccess==" + filepath);
        params.setCancelFast(true);
        // Auto rename off keeps the file exactly at filepath; auto resume continues a partial file
        // at that path.
        params.setAutoRename(false); //断点下载时, 是否自动为文件命名
        params.setAutoResume(true);//断点续传
        // A pool of two threads; the true flag asks xUtils for first-in first-out order.
        params.setExecutor(new PriorityExecutor(2, true));//自定义线程池

        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {

            }

            @Override
            public void onSuccess(File file) {
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialog.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                dialog.dismiss();

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * One player shared by all instances; playAudio creates it on first use and onDestroy releases
     * and clears it.
     */
    private static MediaPlayer mediaPlayer;

    /**
     * Plays url and sets play_iv to the play icon once ready, then back to role_hf0 at the end; a
     * second call reuses the same player for the new clip.
     */
    private void playAudio(String url, ImageView play_iv) {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(url);//url为网络连接或本地文件地址
                // Preparation is asynchronous, so playback starts only in onPrepared and this
                // method returns at once.
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();//异步准备完成后开始播放
                        play_iv.setImageResource(R.mipmap.icon_play);
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        play_iv.setImageResource(R.mipmap.role_hf0);

                    }
                });
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // Returning false makes MediaPlayer call the completion listener after an
                        // error, so the icon still goes back to role_hf0.
                        return false;
                    }
                });

            } catch (IOException e) {
                // A failing setDataSource is only printed; the icon stays unchanged and nothing
                // plays.
                e.printStackTrace();
            }
        } else {
            try {
                // reset returns the player to the idle state; without it setDataSource on a
                // prepared or playing player throws IllegalStateException.
                mediaPlayer.reset();

                mediaPlayer.setDataSource(url);//url为网络连接或本地文件地址
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();//异步准备完成后开始播放
                        play_iv.setImageResource(R.mipmap.icon_play);
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        play_iv.setImageResource(R.mipmap.role_hf0);

                    }
                });
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        return false;
                    }
                });

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Placeholder title; it is replaced by the lesson title when a lesson is found.
        title_tv.setText("视频课程");

        imageOptions = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setFailureDrawableId(R.mipmap.ic_launcher)
                .build();

        // A value of -1 or below means no lesson was chosen and leads to the error branch.
        int index = AppConfig.lessonIndex;
        String user_type = SpUtil.getUserType(this);
        // The pay tab is hidden for user type "1" or a VIP user and stays visible otherwise.
        if (user_type.equals("1") || myuser.isVip) {
            tab_tv4.setVisibility(View.GONE);
        }
        ArrayList<Lesson> lessons = AppConfig.lessons;
        if (lessons != null && lessons.size() > 0 && index > -1) {
            spkLesson = AppConfig.lessons.get(index);


            title_tv.setText(spkLesson.getTitle());
            bf_tv.setText(spkLesson.getTitle());

            // The controller is anchored to videoView so its play and seek bar sit over the video.
            controller = new MediaController(this);
            controller.setAnchorView(videoView);
            videoView.setMediaController(controller);


            // At the end of the video the controls reappear so the user can replay.
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    controller.show();
                }
            });

            // Cached media is looked up as videoCacheDir + userId + "_" + file name. When no
            // such file exists, the remote url is streamed through the proxy instead. The same
            // rule is used for every image and audio file in this class.
            String fileName = MyApplication.videoCacheDir + myuser.userId + "_" + spkLesson.getFileName();
            File file = new File(fileName);
            String videoPath;
            if (file.exists()) {
                videoPath = file.getPath();

                videoView.setVideoPath(videoPath);
            } else {

                // Rebuilds the same cache path checked above; when it is still absent the proxy
                // URL is used.
                videoPath = MyApplication.videoCacheDir + myuser.userId + "_" + spkLesson.getFileName();
                File videoFile = new File(videoPath);
                if (!videoFile.exists()) {
                    // The file name is appended with "&", so spkLesson.videoUrl must already carry
                    // a query part.
                    videoPath = MyApplication.getProxy().getProxyUrl(spkLesson.videoUrl + "&filename=" + spkLesson.getFileName());
                }
                videoView.setVideoPath(videoPath);
            }
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                }
            });

            // The guard above already needs a non-empty list, so the first tab always starts
            // highlighted.
            if (lessons.size() > 0) {
                tab_tv1.setTextColor(getResources().getColor(R.color.colorPrimary));
            }

            // The dialog is closed by exersHandler when the reply arrives.
            showWaitDialog("loadding", false, null);
            // Requests the exercises for this lesson; the reply comes back to exersHandler as
            // HTTP_FUNC_SLIDEEXER.
            AsyncHttpPost.getInstance(exersHandler).Slideexer(spkLesson.getId());
        } else {
            ToastUtil.showError("数据错误！");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(run);
        // Clears the saved position so a later onResume does not seek.
        pausePosition = 0;//重置播放位置
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Clearing the static field makes the next playAudio create a fresh player.
            mediaPlayer = null;
        }
    }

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
        if (videoView != null && pausePosition > 1000) {
            videoView.seekTo(pausePosition);
        }
    }

    //初始化界面数据
    public void initExercise1(Exercise nowexercise) {
        // Resets the type 1 panel, splits the raw question on "^", binds the picture and builds
        // the option rows. Raw "Pick one^Hint" gives question "Pick one" and sub-question "Hint";
        // raw "Pick one^" splits into one part, because split drops trailing empty parts, so the
        // else branch strips the caret to "Pick one".
        this.nowexercise = nowexercise;

        note_ll1.setVisibility(View.GONE);
        prompt_ll1.setVisibility(View.GONE);
        tv2_e1.setVisibility(View.GONE);

        //恢复界面显示
        iv_ll_e1.setVisibility(View.GONE);
        iv_e1.setVisibility(View.VISIBLE);
        iv2_e1.setVisibility(View.GONE);
        // Clearing the flag lets the next option tap be taken as the answer.
        if_submitted1 = false;

        if (nowexercise.getRawQuestion() != null) {
            //拆分题干
            String[] s = nowexercise.getRawQuestion().split("\\^");
            if (s.length >= 2) {
                nowexercise.setQuestion(s[0]);
                nowexercise.setSubQuestion(s[1]);
            } else {
                nowexercise.setQuestion(nowexercise.getRawQuestion().replace("^", ""));
                nowexercise.setSubQuestion("");
            }
            tv1_e1.setText(nowexercise.getQuestion());
            tv2_e1.setText(nowexercise.getSubQuestion());
        }

        // The picture is looked up in the cache as videoCacheDir + userId + "_" + name and
        // otherwise streamed through the proxy with the exercise url.
        if (nowexercise.getImage() != null && !nowexercise.getImage().equals("")) {
            iv_ll_e1.setVisibility(View.VISIBLE);
            iv_e1.setVisibility(View.VISIBLE);

            String imgName = nowexercise.getImage();
            String imgPath = MyApplication.videoCacheDir + myuser.userId + "_" + imgName;
            File imgFile = new File(imgPath);
            if (!imgFile.exists()) {
                imgPath = MyApplication.getProxy().getProxyUrl(nowexercise.url + "&filename=" + nowexercise.getImage());
            }
            x.image().bind(iv_e1, imgPath, imageOptions, null);
            // The enlarged view is bound now so it already shows the picture when the small one is
            // tapped.
            x.image().bind(iv2_e1, imgPath, imageOptions, null);//放大点击

        }

        String options = nowexercise.getOptions();
        // Options are CRLF lines and the answer must be a plain integer, the zero-based index of
        // the correct line: answer "2" marks the third line correct, and parseInt throws on any
        // other text.
        String[] strs = options.split("\r\n");
        int aIndex = Integer.parseInt(nowexercise.getAnswer());

        if (strs.length > 0) {
            dataObjs = new ArrayList<>();
            for (int i = 0; i < strs.length; i++) {
                OptionItem optionItem = new OptionItem();
                optionItem.setText(strs[i]);
                optionItem.setChosen(false);
                optionItem.setCorrect(i == aIndex);
                dataObjs.add(optionItem);
            }
            // A new adapter per exercise, so no chosen flag carries over.
            listViewAdpater1 = new ChoiceAdapter(SpkMainActivity.this, dataObjs);
            listview_e1.setAdapter(listViewAdpater1);

        }

        if (nowexercise.getPrompt() != null && !nowexercise.getPrompt().equals("")) {
            prompt_tv1.setText(nowexercise.getPrompt());
            prompt_ll1.setVisibility(View.VISIBLE);
        }
        // The note is filled here but its panel shows only after the user answers.
        if (nowexercise.getNote() != null && !nowexercise.getNote().equals("")) {
            note_tv1.setText(nowexercise.getNote());
        }
    }

    /**
     * Resets the type 2 panel and reads its data. The answer has the form index^word, so "1^cat"
     * sets answer_index_e2 to 1 and answer_word_e2 to "cat"; a non-empty answer without "^" throws
     * when part 1 is read. A "___" in the question becomes "_?_", which the grid tap replaces with
     * the answer word.
     */
    public void initExercise2(Exercise nowexercise) {
        this.nowexercise = nowexercise;

        note_ll2.setVisibility(View.GONE);
        prompt_ll2.setVisibility(View.GONE);
        tv3_e2.setVisibility(View.GONE);
        iv_ll_e2.setVisibility(View.GONE);

        // All -1 values mean nothing is marked and the next tap is accepted.
        answer_index_e2 = -1;
        answer_word_e2 = "";
        user_answer_e2 = -1;

        String[] s = nowexercise.getRawQuestion().split("\\^");
        nowexercise.setQuestion(s[0]);
        if (nowexercise.getQuestion().contains("___")) {
            nowexercise.setQuestion(nowexercise.getQuestion().replace("___", "_?_"));
        }
        if (s.length >= 2) {
            nowexercise.setSubQuestion(s[1]);
        }

        if (nowexercise.getAnswer() != null && !nowexercise.getAnswer().equals("")) {
            answer_index_e2 = Integer.parseInt(nowexercise.getAnswer().split("\\^")[0]);
            answer_word_e2 = nowexercise.getAnswer().split("\\^")[1];
        }

        tv2_e2.setText(nowexercise.getQuestion());
        if (nowexercise.getSubQuestion() != null) {
            tv3_e2.setText(nowexercise.getSubQuestion());
        }

        // The exercise's image field names an audio file here; iv_ll_e2 plays it when tapped.
        if (nowexercise.getImage() != null && !nowexercise.getImage().equals("")) {
            iv_ll_e2.setVisibility(View.VISIBLE);

        }

        //gridView
        ArrayList<String> datas = new ArrayList<>();
        ArrayList<String> datas2 = new ArrayList<>();
        // imageUrls and options are parallel CRLF lists. options holds the file names and
        // imageUrls the base URL for the same position; a position without one gets an empty
        // base URL.
        if (!TextUtils.isEmpty(nowexercise.imageUrls)) {
            Collections.addAll(datas2, nowexercise.imageUrls.split("\r\n"));
        }
        if (!TextUtils.isEmpty(nowexercise.getOptions())) {
            Collections.addAll(datas, nowexercise.getOptions().split("\r\n"));
        }

        // Names and base URLs pass as parallel lists; a row beyond the URL list gets an empty base
        // URL.
        ImageGridAdapter adapter = new ImageGridAdapter(this, datas, datas2);
        gridView2.setAdapter(adapter);

        if (nowexercise.getPrompt() != null && !nowexercise.getPrompt().equals("")) {
            prompt_tv2.setText(nowexercise.getPrompt());
            prompt_ll2.setVisibility(View.VISIBLE);
        }
        if (nowexercise.getNote() != null && !nowexercise.getNote().equals("")) {
            note_tv2.setText(nowexercise.getNote());
        }
    }

    /**
     * Builds the type 3 panel: one blank per "^" token of the answer and one chip per distinct
     * token, sorted. Answer "I^am^a^boy" gives four blanks and chips "I", "a", "am", "boy", since
     * the sort is case-sensitive and uppercase comes first. Repeated tokens share a single chip,
     * and chips are never hidden, so one chip can fill several blanks.
     */
    public void initExercise3(Exercise nowexercise) {
        this.nowexercise = nowexercise;

        note_ll3.setVisibility(View.GONE);
        prompt_ll3.setVisibility(View.GONE);
        //恢复界面显示
        iflowlayout_e3.removeAllViews();
        flowlayout_e3.removeAllViews();
        zh_tv_e3.setText(nowexercise.getRawQuestion());

        tishi_e3 = nowexercise.getAnswer().replace("^", " ");//Prompt content

        options_e3 = nowexercise.getAnswer().split("\\^");
        ifWriteList_e3 = new ArrayList<>();

        //可填写区域
        List<String> options_temp = new ArrayList<>();
        for (int i = 0; i < options_e3.length; i++) {
            ifWriteList_e3.add(i, false);
            TextView txt = new TextView(this);
            txt.setTextColor(getResources().getColor(R.color.exercisetextColor));
            txt.setHeight(DensityUtil.dp2px(this, 40));
            txt.setTextSize(DensityUtil.dp2px(this, 10));
            txt.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            // 这里主要是将TextView包裹内容，同时居中
            LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layout.setMargins(5, 0, 5, 0);
            txt.setLayoutParams(layout);
            txt.setBackgroundResource(R.mipmap.word_line_bg_03);
            txt.setPadding(0, 0, 0, 5);
            txt.setMinHeight(DensityUtil.dp2px(this, 50));
            // The tag holds the blank's index, used to clear its flag when tapped.
            txt.setTag(i);//注意tag内设置的是位置
            // An empty blank holds two spaces, so its text is never zero length and a tap always
            // resets it to empty and clears its flag.
            txt.setText("  ");
            txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //清空可填写框
                    if (txt.getText().length() > 0) {
                        txt.setText("  ");
                        txt.setTextColor(getResources().getColor(R.color.exercisetextColor));
                        ifWriteList_e3.set((int) txt.getTag(), false);
                    }

                }
            });

            iflowlayout_e3.addView(txt);

            if (!options_temp.contains(options_e3[i])) {
                options_temp.add(options_e3[i]);
            }
        }


//        答案对比用原顺序，选项排个序便于学生操作
        String[] options_view = options_temp.toArray(new String[0]);
        Arrays.sort(options_view);

        //选择区域
        for (int i = 0; i < options_view.length; i++) {
            final TextView txt = new TextView(this);
            txt.setTag(i);
            txt.setTextColor(Color.parseColor("#ffffff"));
            txt.setHeight(DensityUtil.dp2px(this, 50));
            txt.setTextSize(DensityUtil.dp2px(this, 10));
            txt.setText(options_view[i]);
            LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layout.setMargins(DensityUtil.dp2px(this, 5), DensityUtil.dp2px(this, 5), DensityUtil.dp2px(this, 5), DensityUtil.dp2px(this, 5));
            txt.setLayoutParams(layout);
            txt.setBackgroundResource(R.drawable.word_yellow_op_bt_selector);
            txt.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            txt.setMinWidth(DensityUtil.dp2px(this, 50));
            txt.setMinHeight(DensityUtil.dp2px(this, 50));
            txt.setPadding(DensityUtil.dp2px(this, 5), 0, DensityUtil.dp2px(this, 5), 0);
            txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    //填词区域调用填入位置的文本设置
                    for (int j = 0; j < ifWriteList_e3.size(); j++) {
                        if (!ifWriteList_e3.get(j)) {
                            ((TextView) iflowlayout_e3.getChildAt(j)).setText(txt.getText());
                            ifWriteList_e3.set(j, true);

                            boolean if_filled = true;//是否填完？
                            for (int i = 0; i < ifWriteList_e3.size(); i++) {
                                if (!ifWriteList_e3.get(i)) {
                                    if_filled = false;
                                    break;
                                }
                            }

                            // Once the last blank fills, each blank turns green when it equals the
                            // token at its index and red otherwise; the sound plays for the whole
                            // sentence and the note panel appears.
                            if (if_filled) {
                                boolean if_true = true;
                                for (int i = 0; i < options_e3.length; i++) {
                                    TextView tx = (TextView) iflowlayout_e3.getChildAt(i);
                                    if (!tx.getText().equals(options_e3[i])) {
                                        if_true = false;
                                        tx.setTextColor(getResources().getColor(R.color.truered));
                                    } else {
                                        tx.setTextColor(getResources().getColor(R.color.truegreen));
                                    }
                                }
                                if (if_true) {
                                    playRightAudio();
                                } else {
                                    playErrorAudio();
                                }

                                if (SpkMainActivity.this.nowexercise.getNote() != null && !SpkMainActivity.this.nowexercise.getNote().equals("")) {
                                    note_ll3.setVisibility(View.VISIBLE);
                                }
                            }
                            return;
                        }
                    }
                }
            });

            flowlayout_e3.addView(txt);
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
     * Resets the type 4 panel and builds a text choice list like type 1, with an audio row instead
     * of a picture. Raw "Listen^Hint" gives "Listen" and "Hint"; raw "Listen^" splits into one
     * part and, unlike type 1, keeps the caret, so the question shows "Listen^".
     */
    public void initExercise4(Exercise nowexercise) {
        this.nowexercise = nowexercise;

        note_ll4.setVisibility(View.GONE);
        prompt_ll4.setVisibility(View.GONE);
        tv2_e4.setVisibility(View.GONE);

        if_submitted_e4 = false;

//        题干
        String[] s = nowexercise.getRawQuestion().split("\\^");
        if (s.length >= 2) {
            nowexercise.setQuestion(s[0]);
            nowexercise.setSubQuestion(s[1]);
        } else {
            nowexercise.setQuestion(nowexercise.getRawQuestion());
            nowexercise.setSubQuestion("");
        }

        //显示
        tv1_e4.setText(nowexercise.getQuestion());
        tv2_e4.setText(nowexercise.getSubQuestion());


//        options -- listAdapter
        String options = nowexercise.getOptions();
        String[] strs = options.split("\r\n");
        // The answer must be a plain integer index into the CRLF option lines; "0" marks the first
        // line correct.
        int aIndex = Integer.parseInt(nowexercise.getAnswer());

        if (strs.length > 0) {
            dataObjs = new ArrayList<>();
            for (int i = 0; i < strs.length; i++) {
                OptionItem optionItem = new OptionItem();
                optionItem.setText(strs[i]);
                optionItem.setChosen(false);
                optionItem.setCorrect(i == aIndex);
                dataObjs.add(optionItem);
            }
            listViewAdpater4 = new OptionAdapterE4(SpkMainActivity.this, dataObjs);
            listview_e4.setAdapter(listViewAdpater4);
        }

        // The image field names the audio file played when this row is tapped.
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

    //拖拽填空题
    public void initExercise5(Exercise nowexercise) {
        // Builds the type 5 panel. The answer holds one word per sentence in sentence order and
        // the options hold one sentence per CRLF line, each optionally followed by "^" and a hint.
        // Answer "dog^cat" gives slot 0 answer "dog" and slot 1 answer "cat", while the chips
        // appear sorted as "cat", "dog". When the counts differ a toast shows and the method
        // returns before building slots or chips.
        this.nowexercise = nowexercise;

        note_ll5.setVisibility(View.GONE);
        prompt_ll5.setVisibility(View.GONE);

        //恢复界面显示
        flowlayout_e5.removeAllViews();

        if_submitted_e5 = false;

        // Two splits of the same answer: rawAnswer is sorted for the chips and answer keeps the
        // order used for grading.
        String[] rawAnswer = nowexercise.getAnswer().split("\\^");
        String[] answer = nowexercise.getAnswer().split("\\^");
        Arrays.sort(rawAnswer);
        List<String> answersTemp = Arrays.asList(rawAnswer);
        String[] options_e5 = nowexercise.getOptions().split("\r\n");
        if (answer.length != options_e5.length) {
            ToastUtil.showToast("数据初始化失败!");
            return;
        }

//        可填写区域 gridView
        dragobjs_e5 = new ArrayList<>();
        for (int j = 0; j < answer.length; j++) {

            DragItem obj = new DragItem();
            if (options_e5[j].contains("^")) {
                obj.setText(options_e5[j].split("\\^")[0]);
                if (!options_e5[j].split("\\^")[0].contains("___")) {
                    obj.setText(options_e5[j].split("\\^")[0] + " ___");
                }
                if (options_e5[j].split("\\^", -1)[1] != null) {
                    obj.setHint(options_e5[j].split("\\^", -1)[1]);
                }
            } else {
                obj.setText(options_e5[j]);
                if (!options_e5[j].contains("___")) {
                    obj.setText(options_e5[j].split("\\^")[0] + " ___");
                }
                obj.setHint("");

            }
            obj.setUserAnswer("");
            // Answers are trimmed, as are the chip texts below, so the exact match on submit is
            // not broken by spaces.
            obj.setAnswer(answer[j].trim());
            dragobjs_e5.add(obj);

        }

        //选项区域
        for (int k = 0; k < answersTemp.size(); k++) {
            // Arrays.asList gives a list backed by rawAnswer that allows set, so trimming in place
            // works.
            answersTemp.set(k, answersTemp.get(k).trim());
            final TextView txt = new TextView(this);
            txt.setTag(answersTemp.get(k));//此处tag设置为文本
            txt.setTextColor(Color.parseColor("#ffffff"));
            txt.setHeight(DensityUtil.dp2px(this, 46));
            // Long words get the smaller text size, 6 instead of 8 before the dp conversion.
            txt.setTextSize(DensityUtil.dp2px(this, TextSizeUtil.isLongText(answersTemp.get(k)) ? 6 : 8));
            txt.setText(answersTemp.get(k));
            LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layout.setMargins(DensityUtil.dp2px(this, 5), DensityUtil.dp2px(this, 5), DensityUtil.dp2px(this, 5), DensityUtil.dp2px(this, 5));
            txt.setLayoutParams(layout);
            txt.setBackgroundResource(R.drawable.word_yellow_op_bt_selector);//设置背景
            txt.setGravity(Gravity.CENTER);
            txt.setMinWidth(DensityUtil.dp2px(this, 46));
            txt.setMinHeight(DensityUtil.dp2px(this, 46));
            txt.setPadding(DensityUtil.dp2px(this, 5), 0, DensityUtil.dp2px(this, 5), 0);

            // A long press starts a drag carrying the chip's tag as plain text, the only kind the
            // slots accept, and remembers the chip so the drop can hide it.
            txt.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    nowDragTextView_e5 = (TextView) v;
                    ClipData.Item item = new ClipData.Item((CharSequence) v.getTag());//tag传递点击文本
                    String[] mimeTypes = {ClipDescription.MIMETYPE_TEXT_PLAIN};
                    ClipData data = new ClipData("", mimeTypes, item);
                    View.DragShadowBuilder dragShadowBuilder = new View.DragShadowBuilder(v);
                    v.startDrag(data, dragShadowBuilder, null, 0);
                    return true;
                }
            });
            flowlayout_e5.addView(txt);
        }

        //gridView
        gridViewAdapter5 = new DragListAdapter(this, dragobjs_e5);
        // 为GridView设置Adapter
        gridView_e5.setAdapter(gridViewAdapter5);

        if (nowexercise.getPrompt() != null && !nowexercise.getPrompt().equals("")) {
            prompt_tv5.setText(nowexercise.getPrompt());
            prompt_ll5.setVisibility(View.VISIBLE);
        }
        if (nowexercise.getNote() != null && !nowexercise.getNote().equals("")) {
            note_tv5.setText(nowexercise.getNote());
        }
    }

    /**
     * Builds the type 6 panel: the options are CRLF image file names, one slot per image, and the
     * answer holds one word per image in order; counts must match or a toast shows and nothing is
     * built. Unlike type 5, answers and chips are not trimmed, so both keep any spaces.
     */
    public void initExercise6(Exercise nowexercise) {
        this.nowexercise = nowexercise;

        note_ll6.setVisibility(View.GONE);
        prompt_ll6.setVisibility(View.GONE);

        flowlayout_e6.removeAllViews();
        if_submitted_e6 = false;
        String[] rawAnswer = nowexercise.getAnswer().split("\\^");
        String[] answer = nowexercise.getAnswer().split("\\^");

        Arrays.sort(rawAnswer);
        List<String> answersTemp = Arrays.asList(rawAnswer);
        String[] options_e6 = nowexercise.getOptions().split("\r\n");

        if (answer.length != options_e6.length) {
            ToastUtil.showToast("数据初始化失败!");
            return;
        }

//        可填写区域 gridView
        dragobjs_e6 = new ArrayList<>();
        for (int j = 0; j < answer.length; j++) {

            DragItem obj = new DragItem();
            // A slot's text is the image file name that DragGridAdapter loads.
            obj.setText(options_e6[j]);
            obj.setUserAnswer("");
            obj.setAnswer(answer[j]);
            dragobjs_e6.add(obj);
        }

        //选项
        for (int k = 0; k < answersTemp.size(); k++) {
            TextView txt = new TextView(this);
            txt.setTag(answersTemp.get(k));//此处tag设置为文本
            txt.setTextColor(Color.parseColor("#ffffff"));
            txt.setHeight(DensityUtil.dp2px(this, 50));
            txt.setTextSize(DensityUtil.dp2px(this, 8));
            txt.setText(answersTemp.get(k));
            LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layout.setMargins(DensityUtil.dp2px(this, 5), DensityUtil.dp2px(this, 5), DensityUtil.dp2px(this, 5), DensityUtil.dp2px(this, 5));
            txt.setLayoutParams(layout);
            txt.setBackgroundResource(R.drawable.word_yellow_op_bt_selector);//设置背景
            txt.setGravity(Gravity.CENTER);
            txt.setMinWidth(DensityUtil.dp2px(this, 50));
            txt.setMinHeight(DensityUtil.dp2px(this, 50));
            txt.setPadding(DensityUtil.dp2px(this, 5), 0, DensityUtil.dp2px(this, 5), 0);

            txt.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    nowDragTextView_e6 = (TextView) v;
                    ClipData.Item item = new ClipData.Item((CharSequence) v.getTag());//tag传递点击文本
                    String[] mimeTypes = {ClipDescription.MIMETYPE_TEXT_PLAIN};
                    ClipData data = new ClipData("", mimeTypes, item);
                    View.DragShadowBuilder dragShadowBuilder = new View.DragShadowBuilder(v);
                    v.startDrag(data, dragShadowBuilder, null, 0);
                    return true;
                }
            });
            flowlayout_e6.addView(txt);
        }
        // Base URLs for each image position, from the CRLF imageUrls list.
        ArrayList<String> datas = new ArrayList<>();//gridview

        //gridView
        if (!TextUtils.isEmpty(nowexercise.imageUrls)) {
            Collections.addAll(datas, nowexercise.imageUrls.split("\r\n"));
        }
        gridImgAdapter6 = new DragGridAdapter(this, dragobjs_e6, datas);
        // 为GridView设置Adapter
        gridView_e6.setAdapter(gridImgAdapter6);

        if (nowexercise.getPrompt() != null && !nowexercise.getPrompt().equals("")) {
            prompt_tv6.setText(nowexercise.getPrompt());
            prompt_ll6.setVisibility(View.VISIBLE);
        }
        if (nowexercise.getNote() != null && !nowexercise.getNote().equals("")) {
            note_tv6.setText(nowexercise.getNote());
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

        bt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (videoView != null && videoView.isPlaying()) {
                    pausePosition = videoView.getCurrentPosition();
                    AppConfig.savedPosition = pausePosition;
                }

                Intent intent1 = new Intent(SpkMainActivity.this, SpkHpMainActivity.class);
                startActivity(intent1);
            }
        });

        tab_tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tab_tv1.setTextColor(getResources().getColor(R.color.colorPrimary));
                tab_tv2.setTextColor(getResources().getColor(R.color.github_color));
                // Each tab shows at most one of info_tv and teacher_tv and hides the other.
                info_tv.setVisibility(View.GONE);
                tab_tv3.setTextColor(getResources().getColor(R.color.github_color));
                teacher_tv.setVisibility(View.GONE);
            }
        });
        tab_tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tab_tv2.setTextColor(getResources().getColor(R.color.colorPrimary));
                info_tv.setVisibility(View.VISIBLE);
                tab_tv1.setTextColor(getResources().getColor(R.color.github_color));
                tab_tv3.setTextColor(getResources().getColor(R.color.github_color));
                teacher_tv.setVisibility(View.GONE);

            }
        });
        tab_tv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tab_tv3.setTextColor(getResources().getColor(R.color.colorPrimary));
                teacher_tv.setVisibility(View.VISIBLE);
                tab_tv1.setTextColor(getResources().getColor(R.color.github_color));
                tab_tv2.setTextColor(getResources().getColor(R.color.github_color));
                info_tv.setVisibility(View.GONE);

            }
        });
        tab_tv4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent(getApplicationContext(), PayDemoActivity.class);
                startActivity(intent1);
            }
        });

        qpbf_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The poller starts only when exercises have arrived; tapped earlier, the video
                // plays without any exercise stops.
                videoView.start();
                //答题数据初始化
                if (SpkExercises != null && SpkExercises.size() > 0) {
                    handler.post(run);
                }

                videoView.setVisibility(View.VISIBLE);
                bf_rl.setVisibility(View.GONE);
            }
        });


        continue_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stamps the restart time; run then waits two seconds before it can open another
                // exercise.
                firstTime = System.currentTimeMillis();
                videoView.start();

                play_ll.setVisibility(View.VISIBLE);

                // Only the panel of the current type is hidden; for type "0" or an unknown type
                // none is.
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

        //1  displays that the image is clicked
        iv_e1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setVisibility(View.GONE);
                iv2_e1.setVisibility(View.VISIBLE);
                // Rebinds the picture with the same cache-or-proxy lookup used at init.
                String imgName = nowexercise.getImage();
                String imgPath = MyApplication.videoCacheDir + myuser.userId + "_" + imgName;
                File imgFile = new File(imgPath);
                if (!imgFile.exists()) {
                    imgPath = MyApplication.getProxy().getProxyUrl(nowexercise.url + "&filename=" + nowexercise.getImage());
                }
                x.image().bind(iv2_e1, imgPath, imageOptions, null);
            }
        });
        iv2_e1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setVisibility(View.GONE);
                iv_e1.setVisibility(View.VISIBLE);
            }
        });

        //2
        iv_ll_e2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same cache-or-proxy rule as images, then plays the result as audio.
                String audioPath = MyApplication.videoCacheDir + myuser.userId + "_" + nowexercise.getImage();
                File audioFile = new File(audioPath);
                if (!audioFile.exists()) {
                    audioPath = MyApplication.getProxy().getProxyUrl(nowexercise.url + "&filename=" + nowexercise.getImage());
                }
                playAudio(audioPath, play_iv_e2);

            }
        });


        //3
        clear_bt_e3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loop uses the token count, which equals the blank count built at init.
                for (int i = 0; i < options_e3.length; i++) {
                    ifWriteList_e3.set(i, false);
                    TextView tx = (TextView) iflowlayout_e3.getChildAt(i);
                    tx.setText("  ");
                    tx.setTextColor(getResources().getColor(R.color.exercisetextColor));
                }
            }
        });
        word_ts_bt_e3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tish_tv_e3.setVisibility(View.VISIBLE);
                tish_tv_e3.setText(tishi_e3);
                // The hint hides itself three seconds after the tap, posted on the main thread.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tish_tv_e3.setVisibility(View.GONE);
                    }
                }, 3000);//3秒
            }
        });


        //4
        iv_ll_e4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String audioPath = MyApplication.videoCacheDir + myuser.userId + "_" + nowexercise.getImage();
                File audioFile = new File(audioPath);
                if (!audioFile.exists()) {
                    audioPath = MyApplication.getProxy().getProxyUrl(nowexercise.url + "&filename=" + nowexercise.getImage());
                }
                playAudio(audioPath, play_iv_e4);
            }
        });

        //5
        rt_bt_e5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if_submitted_e5 = false;

                // Shows every chip again and clears every slot; the chip count equals the slot
                // count, both being the number of answer words.
                for (int i = 0; i < flowlayout_e5.getChildCount(); i++) {
                    flowlayout_e5.getChildAt(i).setVisibility(View.VISIBLE);
                    dragobjs_e5.get(i).setUserAnswer("");
                    gridViewAdapter5.notifyDataSetChanged();
                }


            }
        });
        sb_bt_e5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submits once per reset; an unfilled slot shows a toast and leaves the exercise
                // open for more answers.
                if (!if_submitted_e5) {
                    boolean if_filled = true;
                    for (int i = 0; i < dragobjs_e5.size(); i++) {
                        if (dragobjs_e5.get(i).getUserAnswer().equals("")) {
                            if_filled = false;
                            break;
                        }
                    }
                    if (!if_filled) {
                        ToastUtil.showToast("未作答完毕！");
                        return;
                    }
                    if_submitted_e5 = true;
                    boolean if_true = true;
                    // Every slot must equal its answer exactly for the right sound; the refresh
                    // then draws each slot's colour.
                    for (int j = 0; j < dragobjs_e5.size(); j++) {
                        if (!dragobjs_e5.get(j).getUserAnswer().equals(dragobjs_e5.get(j).getAnswer())) {
                            if_true = false;
                            break;
                        }
                    }

                    if (if_true) {
                        playRightAudio();
                    } else {
                        playErrorAudio();
                    }

                    gridViewAdapter5.notifyDataSetChanged();
                }
            }
        });

        //6
        rt_bt_e6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if_submitted_e6 = false;

                // Chip count equals the image count, so the same index clears the matching slot.
                for (int i = 0; i < flowlayout_e6.getChildCount(); i++) {
                    flowlayout_e6.getChildAt(i).setVisibility(View.VISIBLE);
                    dragobjs_e6.get(i).setUserAnswer("");
                    gridImgAdapter6.notifyDataSetChanged();
                }
            }
        });
        sb_bt_e6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works like the type 5 submit: all slots filled, exact match per slot, sound,
                // then a refresh shows the answers.
                if (!if_submitted_e6) {
                    boolean if_filled = true;
                    for (int i = 0; i < dragobjs_e6.size(); i++) {
                        if (dragobjs_e6.get(i).getUserAnswer().equals("")) {
                            if_filled = false;
                            break;
                        }
                    }

                    if (!if_filled) {
                        ToastUtil.showToast("未作答完毕！");
                        return;
                    }
                    if_submitted_e6 = true;
                    boolean if_true = true;
                    for (int j = 0; j < dragobjs_e6.size(); j++) {
                        if (!dragobjs_e6.get(j).getUserAnswer().equals(dragobjs_e6.get(j).getAnswer())) {
                            if_true = false;
                            break;
                        }
                    }

                    if (if_true) {
                        playRightAudio();
                    } else {
                        playErrorAudio();
                    }
                    gridImgAdapter6.notifyDataSetChanged();
                }

            }
        });

    }


    /**
     * Created on the main thread, so run executes there; onDestroy removes its pending posts.
     */
    private final Handler handler = new Handler();
    /**
     * Time of the last Continue tap in ms; 0 lets the first exercise open without waiting.
     */
    private long firstTime = 0;
    /**
     * Video position in ms saved on pause or before leaving, restored in onResume when over 1000.
     */
    private int pausePosition = 0;

    /**
     * Polls the video every 300 ms and opens the first exercise whose time window holds the
     * current position.
     */
    private final Runnable run = new Runnable() {
        @Override

        public void run() {
            // The current video position in ms, compared with each exercise's time below.
            int currentPosition = videoView.getCurrentPosition();
            videoView.getDuration();

            if (play_ll.isShown()) { //判断答题界面是否显示
                // Right after Continue the position can still be inside the same 600 ms window.
                // Without this 2 s wait the same exercise would reopen at once.
                if (System.currentTimeMillis() - firstTime >= 2000) {//继续播放后2秒内不再触发答题

                    for (int i = 0; i < SpkExercises.size(); i++) {

                        // getTime() is in seconds and must parse as a decimal. It is scaled to
                        // milliseconds and matched in a window twice the polling interval, so a
                        // late pass still lands in it. For time "12.5" the window runs from
                        // 12500 ms up to 13099 ms. Only the first matching exercise opens.
                        if ((currentPosition >= Double.parseDouble(SpkExercises.get(i).getTime()) * 1000) && (currentPosition - Double.parseDouble(SpkExercises.get(i).getTime()) * 1000 < 600)) {
                            // The video pauses even for an unknown type; then no panel shows but
                            // play_ll still hides and Continue still resumes.
                            videoView.pause();
                            nowexercise = SpkExercises.get(i);
                            now_ex_type = nowexercise.getType();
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

                            // Hiding play_ll stops further matches until Continue shows it again.
                            play_ll.setVisibility(View.GONE);
                            continue_rl.setVisibility(View.VISIBLE);
                            break;
                        }
                    }
                }
            }


            // Reschedules itself on every pass, with or without a match, until onDestroy removes
            // it.
            handler.postDelayed(run, 300);
        }
    };

    /**
     * Holds the grid cell's image so a recycled cell skips findViewById.
     */
    public static class ImageViewHolder {
        public ImageView image;

        public ImageViewHolder(ImageView image) {
            this.image = image;
        }
    }

    /**
     * Grid for type 2: items are image file names and datas2 the base URL for the same position.
     */
    public class ImageGridAdapter extends BaseListAdapter<String> {
        public final ArrayList<String> datas2;

        @Override
        public long getItemId(int position) {
            return position;
        }


        public ImageGridAdapter(Context context, ArrayList<String> datas, ArrayList<String> datas2) {
            super(context, datas);
            this.datas2 = datas2;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ImageViewHolder vh;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.word_ex2_grid_item, parent, false);
                ImageView iv = (ImageView) convertView.findViewById(R.id.iv);

                vh = new ImageViewHolder(iv);

                convertView.setTag(vh);
            } else {
                vh = (ImageViewHolder) convertView.getTag();
            }
            String imgName = items.get(position);
            String imgPath = MyApplication.videoCacheDir + myuser.userId + "_" + imgName;
            File imgFile = new File(imgPath);
            if (!imgFile.exists()) {
                // A position past the end of datas2 uses an empty base URL: with two URLs,
                // position 2 becomes the proxy URL for "&filename=" plus its name.
                imgPath = MyApplication.getProxy().getProxyUrl((position < datas2.size() ? datas2.get(position) : "") + "&filename=" + imgName);
            }
            x.image().bind(vh.image, imgPath, imageOptions, null);

            // After a pick the picked cell turns green or red and the correct cell turns green;
            // answer 1 with pick 3 makes cell 3 red and cell 1 green.
            if (user_answer_e2 != -1 && position == user_answer_e2 && user_answer_e2 == answer_index_e2) {
                convertView.setBackgroundColor(Color.parseColor("#008000"));
            }
            if (user_answer_e2 != -1 && position == user_answer_e2 && user_answer_e2 != answer_index_e2) {
                convertView.setBackgroundColor(Color.parseColor("#d83b36"));

            }
            if (user_answer_e2 != -1 && position == answer_index_e2) {
                convertView.setBackgroundColor(Color.parseColor("#008000"));
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the first tap counts: it records the pick, redraws, shows the
                    // sub-question, fills the blank with the answer word, plays the sound and
                    // shows the note.
                    if (user_answer_e2 == -1) {
                        user_answer_e2 = position;
                        nowexercise.setUserAnswer(user_answer_e2 + "");

                        ImageGridAdapter.this.notifyDataSetChanged();
                        tv3_e2.setVisibility(View.VISIBLE);

                        // Replaces the "_?_" set by initExercise2 with the answer word, whichever
                        // picture was picked.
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


    }

    /**
     * Holds the option text and its mark icon.
     */
    public static class ChoiceViewHolder {

        public TextView text;

        public ImageView img;

        public ChoiceViewHolder(TextView text, ImageView img) {
            this.text = text;
            this.img = img;

        }
    }

    /**
     * List for type 1 text options; marks depend on if_submitted1 and each row's chosen and
     * correct flags.
     */
    public class ChoiceAdapter extends BaseListAdapter<OptionItem> {

        public ChoiceAdapter(Context context, List<OptionItem> dataObjs) {
            super(context, dataObjs);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ChoiceViewHolder holder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.word_option_item, parent, false);
                TextView tv = (TextView) convertView.findViewById(R.id.tv);
                ImageView img = (ImageView) convertView.findViewById(R.id.img);
                holder = new ChoiceViewHolder(tv, img);

                convertView.setTag(holder);
            } else {
                holder = (ChoiceViewHolder) convertView.getTag();

            }

            final OptionItem dataObj = items.get(position);
            holder.text.setText(dataObj.getText());
            // After the answer: a chosen correct row shows the correct icon, a chosen wrong row
            // the error icon, an unchosen correct row the correct icon, and all others no icon.
            if (if_submitted1) {//判断是否按过标志  以及按的是否是对应的答案（颜色+查错）
                if (dataObj.isChosen()) {
                    if (dataObj.isCorrect()) {
                        holder.img.setImageResource(R.mipmap.correct);
                    } else {
                        holder.img.setImageResource(R.mipmap.error);
                    }
                    holder.img.setVisibility(View.VISIBLE);
                } else {
                    if (dataObj.isCorrect()) {
                        holder.img.setImageResource(R.mipmap.correct);
                        holder.img.setVisibility(View.VISIBLE);
                    } else {
                        holder.img.setVisibility(View.INVISIBLE);
                    }
                }
            }
            holder.text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first tap marks its row chosen and locks the list, so only one option is
                    // ever chosen.
                    if (!if_submitted1) {
                        dataObj.setChosen(true);
                        if_submitted1 = true;
                        listViewAdpater1.notifyDataSetChanged();
                        tv2_e1.setVisibility(View.VISIBLE);

                        //调用mediaplayer 播放对错音频
                        if (dataObj.isCorrect()) {
                            playRightAudio();
                        } else {
                            playErrorAudio();
                        }

//        显示解析
                        if (nowexercise.getNote() != null && !nowexercise.getNote().equals("")) {
                            note_ll1.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
            return convertView;
        }

    }

    /**
     * Holds the option text and its mark icon for type 4.
     */
    public static class OptionViewHolder {
        public TextView tv;
        public ImageView img;

        public OptionViewHolder(TextView tv, ImageView img) {
            this.tv = tv;
            this.img = img;
        }
    }

    /**
     * List for type 4 options, marked by the same rules as type 1 using if_submitted_e4.
     */
    public class OptionAdapterE4 extends BaseListAdapter<OptionItem> {
        public OptionAdapterE4(Context context, List<OptionItem> dataObjs) {
            super(context, dataObjs);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            OptionViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.word_option_item, parent, false);
                TextView tv = (TextView) convertView.findViewById(R.id.tv);
                ImageView im = (ImageView) convertView.findViewById(R.id.img);
                holder = new OptionViewHolder(tv, im);
                convertView.setTag(holder);
            } else {
                holder = (OptionViewHolder) convertView.getTag();
            }
            final OptionItem item = items.get(position);
            holder.tv.setText(item.getText());
            if (if_submitted_e4) {
                if (item.isChosen()) {
                    if (item.isCorrect()) {
                        holder.img.setImageResource(R.mipmap.correct);
                    } else {
                        holder.img.setImageResource(R.mipmap.error);
                    }
                    holder.img.setVisibility(View.VISIBLE);
                } else {
                    if (item.isCorrect()) {
                        holder.img.setImageResource(R.mipmap.correct);
                        holder.img.setVisibility(View.VISIBLE);
                    } else {
                        holder.img.setVisibility(View.INVISIBLE);
                    }
                }

            }
            holder.tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first tap marks its row chosen and locks the list; it then redraws,
                    // shows the sub-question, plays the sound and shows the note.
                    if (!if_submitted_e4) {
                        item.setChosen(true);
                        if_submitted_e4 = true;
                        listViewAdpater4.notifyDataSetChanged();
                        tv2_e4.setVisibility(View.VISIBLE);
                        //调用mediaplayer 播放对错音频
                        if (item.isCorrect()) {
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

    }

    /**
     * Option row state: correct is fixed at init and chosen becomes true on the tap that answers.
     */
    public static class OptionItem {

        public String text;
        public Boolean chosen;
        public Boolean correct;

        public void setCorrect(Boolean correct) {
            this.correct = correct;
        }

        public Boolean isChosen() {
            return chosen;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setChosen(Boolean chosen) {
            this.chosen = chosen;
        }

        public Boolean isCorrect() {
            return correct;
        }

        public String getText() {
            return text;
        }

    }

    /**
     * Holds a type 5 sentence view and its answer line.
     */
    public static class DragListHolder {
        public TextView text;
        public TextView tv3;

        public DragListHolder(TextView text, TextView tv3) {
            this.text = text;
            this.tv3 = tv3;
        }
    }

    /**
     * List for type 5 sentences; each row accepts dropped words and, after submit, shows the word
     * in colour.
     */
    public class DragListAdapter extends BaseListAdapter<DragItem> {

        @Override
        public long getItemId(int position) {
            return position;
        }


        public DragListAdapter(Context context, List<DragItem> objects) {
            super(context, objects);
        }

        //创建adapter中的item视图
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            DragListHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.word_ex5_list_item, parent, false);
                TextView text = convertView.findViewById(R.id.tv);
                TextView tv3 = convertView.findViewById(R.id.tv3);
                holder = new DragListHolder(text, tv3);
                convertView.setTag(holder);//把ViewHolder存到tag中
            } else {
                holder = (DragListHolder) convertView.getTag();
            }
            final DragItem item = items.get(position);

            // Before submit the row shows the template with "___"; after submit the blank holds
            // the user's word.
            if (!if_submitted_e5) {
                holder.text.setText(item.getText());

            } else {
                holder.text.setText(item.getText().replaceAll("___", item.getUserAnswer()));
            }
            String answer_str = "答案：" + item.getAnswer().trim();
            holder.tv3.setText(answer_str);
            if (if_submitted_e5) {

                // The coloured span starts at the first place the user's word occurs in the shown
                // sentence and spans its length.
                SpannableString ss = new SpannableString(holder.text.getText().toString());
                int start = holder.text.getText().toString().indexOf(item.getUserAnswer());
                int end = start + item.getUserAnswer().length();

                // A wrong word is red and underlined and the correct answer line appears; a right
                // word is green and underlined with the answer line hidden.
                if (!item.getUserAnswer().equals("") && !item.getUserAnswer().equals(item.getAnswer())) {
                    //字体颜色

                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.truered));
                    ss.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    //下划线

                    UnderlineSpan underlineSpan = new UnderlineSpan();//设置下划线
                    ss.setSpan(underlineSpan, start, end, 0);

                    holder.tv3.setVisibility(View.VISIBLE);
                } else {
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.truegreen));
                    ss.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    UnderlineSpan underlineSpan = new UnderlineSpan();//设置下划线
                    ss.setSpan(underlineSpan, start, end, 0);
                    holder.tv3.setVisibility(View.GONE);

                }
                holder.text.setText(ss);

                if (nowexercise.getNote() != null && !nowexercise.getNote().equals("")) {
                    note_ll5.setVisibility(View.VISIBLE);
                }
            } else {
                holder.tv3.setVisibility(View.GONE);
            }


            holder.text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //将填入的选词从flowlayout中拿出来 并将view的text设为选项名称
                    if (!item.getUserAnswer().equals("")) {
                        for (int i = 0; i < flowlayout_e5.getChildCount(); i++) {
                            if (flowlayout_e5.getChildAt(i).getTag().equals(item.getUserAnswer()) && flowlayout_e5.getChildAt(i).getVisibility() != View.VISIBLE) {
                                //恢复已填入的选项
                                flowlayout_e5.getChildAt(i).setVisibility(View.VISIBLE);
                                item.setUserAnswer("");
                                holder.text.setText(item.getText());
                            }
                        }
                    }
                }
            });


            convertView.setOnDragListener(new View.OnDragListener() {
                @Override
                public boolean onDrag(View view, DragEvent event) {
                    switch (event.getAction()) {
                        // Rows accept only plain text drags, the kind the chips start.
                        case DragEvent.ACTION_DRAG_STARTED:
                            if (event.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                                return true;//只接受文本数据
                            }
                            return false;
                        case DragEvent.ACTION_DRAG_ENTERED:// 目标移动进入GridView的一个item
                            view.setBackgroundColor(Color.LTGRAY);
                            return true;
                        case DragEvent.ACTION_DRAG_EXITED:
                            view.setBackgroundColor(Color.WHITE);
                            return true;
                        case DragEvent.ACTION_DROP:

                            ClipData.Item item_d = event.getClipData().getItemAt(0);
                            String dragData = item_d.getText().toString();
                            // A slot that already holds a word shows that word's chip again before
                            // taking the new one.
                            if (!item.getUserAnswer().equals("")) {
                                for (int i = 0; i < flowlayout_e5.getChildCount(); i++) {
                                    if (flowlayout_e5.getChildAt(i).getTag().equals(item.getUserAnswer())) {
                                        //恢复已填入的选项
                                        flowlayout_e5.getChildAt(i).setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                            item.setUserAnswer(dragData);
                            // The dropped word is shown in the sentence in blue and underlined
                            // until submit recolours it.
                            holder.text.setText(item.getText().replaceAll("___", dragData));
                            view.setBackgroundColor(Color.WHITE);

                            //富文本区域 设置颜色
                            SpannableString ss1 = new SpannableString(holder.text.getText().toString());
                            int start1 = holder.text.getText().toString().indexOf(item.getUserAnswer());
                            int end1 = start1 + item.getUserAnswer().length();
                            ForegroundColorSpan color = new ForegroundColorSpan(Color.BLUE);
                            ss1.setSpan(color, start1, end1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            //下划线
                            UnderlineSpan underlineSpan = new UnderlineSpan();//设置下划线
                            ss1.setSpan(underlineSpan, start1, end1, 0);
                            holder.text.setText(ss1);


                            // Hides the chip that was dropped, as remembered by its long press.
                            nowDragTextView_e5.setVisibility(View.GONE);
                            break;
                        case DragEvent.ACTION_DRAG_LOCATION:
                            break;
                        case DragEvent.ACTION_DRAG_ENDED:
                            return true;
                        default:
                            return false;
                    }
                    return true;
                }

            });
            return convertView;
        }
    }

    /**
     * One drop slot: text is a sentence template for type 5 or an image file name for type 6,
     * userAnswer is "" while empty, and answer is the expected word.
     */
    public static class DragItem {
        public String text;
        public String userAnswer;//被添入的选项
        public String answer;

        public DragItem() {
        }

        public void setText(String text) {
            this.text = text;
        }


        public String getUserAnswer() {
            return userAnswer;
        }

        public void setHint(String hint) {
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public void setUserAnswer(String userAnswer) {
            this.userAnswer = userAnswer;
        }

        public String getText() {
            return text;
        }

        public String getAnswer() {
            return answer;
        }


    }

    /**
     * Holds a type 6 cell's image, dropped word and answer line.
     */
    public static class DragGridHolder {
        public ImageView iv;
        public TextView text;
        public TextView tv2;

        public DragGridHolder(TextView text, TextView tv2, ImageView iv) {
            this.text = text;
            this.tv2 = tv2;
            this.iv = iv;

        }

    }

    /**
     * Grid for type 6: each cell shows an image by file name and takes a dropped word; datas2
     * gives the base URL per position.
     */
    public class DragGridAdapter extends BaseListAdapter<DragItem> {

        public final ArrayList<String> datas2;


        @Override
        public long getItemId(int position) {
            return position;
        }

        public DragGridAdapter(Context context, ArrayList<DragItem> objects, ArrayList<String> datas2) {
            super(context, objects);
            this.datas2 = datas2;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            DragGridHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.word_ex6_grid_item, parent, false);
                ImageView img = convertView.findViewById(R.id.iv);
                TextView text = convertView.findViewById(R.id.tv);
                TextView tv2 = convertView.findViewById(R.id.tv2);

                holder = new DragGridHolder(text, tv2, img);
                convertView.setTag(holder);//把ViewHolder存到tag中
            } else {
                holder = (DragGridHolder) convertView.getTag();
            }
            final DragItem item = items.get(position);
            // Shows the dropped word, empty until a drop; the answer text is hidden until submit.
            holder.text.setText(item.getUserAnswer());
            holder.tv2.setText(item.getAnswer());

            //image
            if (item.getText() != null) {
                // Loads the image from the cache or through the proxy using the base URL at the
                // same position.
                String imgPath = MyApplication.videoCacheDir + myuser.userId + "_" + item.getText();
                File imgFile = new File(imgPath);
                if (!imgFile.exists()) {
                    imgPath = MyApplication.getProxy().getProxyUrl((position < datas2.size() ? datas2.get(position) : "") + "&filename=" + item.getText());  //item.getText() filename
                }
                x.image().bind(holder.iv, imgPath, imageOptions, null);
            }


            // After submit a filled cell turns green or red against its answer and the answer line
            // shows.
            if (if_submitted_e6) {

                //判断对错
                if (!TextUtils.isEmpty(item.getUserAnswer()) && !TextUtils.isEmpty(item.getAnswer())) {
                    if (item.getUserAnswer().equals(item.getAnswer())) {
                        holder.text.setTextColor(getResources().getColor(R.color.truegreen));
                    } else {
                        holder.text.setTextColor(getResources().getColor(R.color.truered));
                    }
                }

                holder.tv2.setVisibility(View.VISIBLE);

                if (nowexercise.getNote() != null && !nowexercise.getNote().equals("")) {
                    note_ll6.setVisibility(View.VISIBLE);
                }
            } else {
                // Before submit the word goes back to black, so colours from an earlier submit
                // vanish after a reset.
                holder.text.setTextColor(Color.BLACK);
                holder.tv2.setVisibility(View.GONE);
            }


            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });


            convertView.setOnDragListener(new View.OnDragListener() {


                @Override
                public boolean onDrag(View view, DragEvent event) {
                    switch (event.getAction()) {
                        case DragEvent.ACTION_DRAG_STARTED:
                            if (event.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                                return true;//只接受文本数据
                            }
                            return false;
                        case DragEvent.ACTION_DRAG_ENTERED:// 目标移动进入GridView的一个item
                            view.setBackgroundColor(Color.LTGRAY);
                            return true;
                        case DragEvent.ACTION_DRAG_EXITED:
                            view.setBackgroundColor(Color.WHITE);
                            return true;
                        case DragEvent.ACTION_DROP:
                            //接受文字并填入text中
                            ClipData.Item item_d = event.getClipData().getItemAt(0);
                            String dragData = item_d.getText().toString();
                            // The word to give back is read from the cell's text, and the chip
                            // with that tag is shown again.
                            if (!holder.text.getText().toString().equals("")) {
                                for (int i = 0; i < flowlayout_e6.getChildCount(); i++) {
                                    if (flowlayout_e6.getChildAt(i).getTag().equals(holder.text.getText().toString())) {
                                        //恢复已填入的选项
                                        flowlayout_e6.getChildAt(i).setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                            holder.text.setText(dragData);
                            item.setUserAnswer(dragData);
                            view.setBackgroundColor(Color.WHITE);
                            // Hides the chip whose long press started this drag.
                            nowDragTextView_e6.setVisibility(View.GONE);
                            break;
                        case DragEvent.ACTION_DRAG_LOCATION:
                            break;
                        case DragEvent.ACTION_DRAG_ENDED:
                            return true;
                        default:
                            return false;
                    }
                    return true;
                }

            });
            return convertView;
        }


    }


}
