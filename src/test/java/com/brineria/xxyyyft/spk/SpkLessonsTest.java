package com.brineria.xxyyyft.spk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brineria.xxyyyft.R;
import com.brineria.xxyyyft.TestServer;
import com.brineria.xxyyyft.alipay.PayDemoActivity;
import com.brineria.xxyyyft.application.MyApplication;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import common.app.core.AppConfig;
import common.app.core.model.UnitInfo;
import common.app.core.util.JsonUtil;
import server.AppServer;

@RunWith(RobolectricTestRunner.class)
// The players time their 2 s pause after "continue" with System.currentTimeMillis: on the looper's clock.
@Config(instrumentedPackages = "com.brineria.xxyyyft.spk.Spk")
public class SpkLessonsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @Before
    public void signIn() {
        MyApplication.userInfo.userId = 7;
        MyApplication.userInfo.bookId = 7;
    }

    /** Opens the lesson list of a unit of book 7. */
    private static SpkSubListActivity unit(int id) {
        AppConfig.currentUnit = JsonUtil.fromJson("[{\"id\":" + id + ",\"name\":\"Unit\",\"courseId\":\"7\"}]",
                UnitInfo.class).get(0);
        return Robolectric.buildActivity(SpkSubListActivity.class).setup().get();
    }

    private static void tick(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static View row(ViewGroup list, int i, int id) {
        tick(50);
        return list.getChildAt(i).findViewById(id);
    }

    @Test
    public void lessonPausesAtEachExerciseAndTheSecondPlayerResumesThere() throws Exception {
        SpkSubListActivity list = unit(31);
        TestServer.waitFor(() -> list.spkLessons != null);
        row(list.listview, 0, R.id.ll).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        SpkMainActivity spk = Robolectric.buildActivity(SpkMainActivity.class, next).setup().get();
        TestServer.waitFor(() -> spk.dialog == null);
        assertEquals("Lesson 1 Animals", spk.title_tv.getText().toString());
        spk.findViewById(R.id.bf_iv).performClick();
        int[] panels = {R.id.ll_e1, R.id.ll_e2, R.id.ll_e3, R.id.ll_e4, R.id.scrollView_e5, R.id.scrollView_e6};
        for (int i = 0; i < 6; i++) {
            spk.videoView.seekTo(2000 * (i + 1));
            tick(2400);
            assertEquals(View.VISIBLE, spk.findViewById(panels[i]).getVisibility());
            assertFalse(spk.videoView.isPlaying());
            if (i == 0) { // "black" is right: it gets the correct mark
                row(spk.findViewById(R.id.listview_e1), 0, R.id.tv).performClick();
                ImageView mark = (ImageView) row(spk.findViewById(R.id.listview_e1), 0, R.id.img);
                assertEquals(R.mipmap.correct, shadowOf(mark.getDrawable()).getCreatedFromResId());
            }
            if (i == 2) { // the sorted words "I a cat have" in that order: wrong from the second blank on
                ViewGroup words = spk.findViewById(R.id.flowlayout_e3);
                for (int w = 0; w < 4; w++) {
                    words.getChildAt(w).performClick();
                }
                TextView blank = (TextView) ((ViewGroup) spk.findViewById(R.id.iflowlayout_e3)).getChildAt(1);
                assertEquals("a", blank.getText().toString());
                assertEquals(spk.getColor(R.color.truered), blank.getCurrentTextColor());
            }
            spk.findViewById(R.id.continue_bt).performClick();
            assertEquals(View.GONE, spk.findViewById(panels[i]).getVisibility());
            assertTrue(spk.videoView.isPlaying());
        }

        spk.findViewById(R.id.bt1).performClick();
        Intent hp = shadowOf(spk).getNextStartedActivity();
        SpkHpMainActivity player = Robolectric.buildActivity(SpkHpMainActivity.class, hp).setup().get();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("lesson"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        MediaPlayer mp = new MediaPlayer();
        mp.setDataSource("lesson");
        mp.prepare();
        shadowOf(player.videoView).getOnPreparedListener().onPrepared(mp);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(12000, mp.getCurrentPosition());
        // A tick that comes 400 ms late still opens the exercise.
        player.videoView.seekTo(12400);
        tick(300);
        assertEquals(View.VISIBLE, player.findViewById(R.id.scrollView_e6).getVisibility());
        // Answering the first question shows its subtitle; the next one of its kind (14 s) hides it again.
        player.findViewById(R.id.continue_bt).performClick();
        player.videoView.seekTo(2000);
        tick(2400);
        row(player.findViewById(R.id.listview_e1), 0, R.id.tv).performClick();
        assertEquals(View.VISIBLE, player.findViewById(R.id.tv2_e1).getVisibility());
        player.findViewById(R.id.continue_bt).performClick();
        player.videoView.seekTo(14000);
        tick(2400);
        assertEquals(View.VISIBLE, player.findViewById(R.id.ll_e1).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.tv2_e1).getVisibility());
        // The drag rows take a line without a translation after its caret.
        player.findViewById(R.id.continue_bt).performClick();
        player.videoView.seekTo(10000);
        tick(2400);
        assertEquals(View.VISIBLE, player.findViewById(R.id.scrollView_e5).getVisibility());

        // Lesson 2 has no exercises: its second player pops none of lesson 1's.
        row(list.listview, 1, R.id.ll).performClick();
        SpkMainActivity empty = Robolectric.buildActivity(SpkMainActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        TestServer.waitFor(() -> empty.dialog == null);
        empty.findViewById(R.id.bt1).performClick();
        SpkHpMainActivity player2 = Robolectric.buildActivity(SpkHpMainActivity.class, shadowOf(empty).getNextStartedActivity()).setup().get();
        shadowOf(player2.videoView).getOnPreparedListener().onPrepared(mp);
        player2.videoView.seekTo(2000);
        tick(300);
        assertEquals(View.GONE, player2.findViewById(R.id.ll_e1).getVisibility());
    }

    @Test
    public void lockedLessonOpensThePayScreenWhichStaysUnpaid() throws Exception {
        SpkSubListActivity list = unit(31);
        TestServer.waitFor(() -> list.spkLessons != null);
        assertEquals(View.VISIBLE, row(list.listview, 2, R.id.lock_ll).getVisibility());
        row(list.listview, 2, R.id.ll).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        PayDemoActivity pay = Robolectric.buildActivity(PayDemoActivity.class, next).setup().get();
        TextView state = pay.findViewById(R.id.spk_pay_state_tv);
        TestServer.waitFor(() -> ((ImageView) pay.findViewById(R.id.spk_pay_qr_iv)).getDrawable() != null);
        TextView info = pay.findViewById(R.id.spk_pay_info_tv);
        assertEquals("三年级英语上册同步课程  ¥39.00", info.getText().toString());
        pay.findViewById(R.id.spk_pay_check_bt).performClick();
        TestServer.waitFor(() -> state.getText().toString().startsWith("尚未支付"));

        // A unit whose one lesson is locked opens the pay screen too.
        SpkSubListActivity single = unit(34);
        TestServer.waitFor(single::isFinishing);
        assertEquals(PayDemoActivity.class.getName(), shadowOf(single).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void paidOrderClosesThePayScreen() throws Exception {
        MyApplication.userInfo.userId = 8;
        PayDemoActivity pay = Robolectric.buildActivity(PayDemoActivity.class).setup().get();
        TestServer.waitFor(() -> ((ImageView) pay.findViewById(R.id.spk_pay_qr_iv)).getDrawable() != null);
        AppServer.Lessons.markPaid("8", "7");
        pay.findViewById(R.id.spk_pay_check_bt).performClick();
        TestServer.waitFor(pay::isFinishing);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aUnitWithOneLessonOpensItsPlayerAtOnceOnTheCachedCopy() throws Exception {
        File cached = new File(MyApplication.videoCacheDir + "7_spk_lesson.mp4");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        SpkSubListActivity list = unit(32);
        TestServer.waitFor(list::isFinishing);
        SpkMainActivity spk = Robolectric.buildActivity(SpkMainActivity.class, shadowOf(list).getNextStartedActivity())
                .setup().get();
        assertEquals("Lesson 4 Story", spk.title_tv.getText().toString());
        assertEquals(cached.getPath(), shadowOf(spk.videoView).getVideoPath());
    }

    @Test
    public void withoutTheServerTheLessonClosesItsWaitDialog() throws Exception {
        SpkSubListActivity list = unit(31);
        TestServer.waitFor(() -> list.spkLessons != null);
        row(list.listview, 0, R.id.ll).performClick();
        TestServer.stop();
        try {
            SpkMainActivity spk = Robolectric.buildActivity(SpkMainActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
            TestServer.waitFor(() -> spk.dialog == null);
        } finally {
            TestServer.restart();
        }
    }

    @Test
    public void aUnitWithoutLessonsSaysSo() throws Exception {
        unit(33);
        TestServer.waitFor(() -> "内容整理中".equals(ShadowToast.getTextOfLatestToast()));
    }
}
