package com.brineria.xxyyyft.shell;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brineria.xxyyyft.*;
import com.brineria.xxyyyft.application.MyApplication;
import com.brineria.xxyyyft.bank.BankSubListActivity;
import com.brineria.xxyyyft.ctk.CtkMainActivity;
import com.brineria.xxyyyft.http.AsyncHttpPost;
import com.brineria.xxyyyft.user.UserOrderActivity;

import java.time.Duration;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import common.app.core.AppConfig;
import common.app.core.model.Exercise;
import common.app.core.util.*;
import modules.app.ui.fragment.*;

/** Welcome, login, the tabs and the orders on the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {
    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    /** Runs the login screen the intent opens; gives back the intent it opens MainActivity with. */
    static Intent login(Intent intent) throws Exception {
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // The login screen finishes itself after its request, so waiting for that means the next
        // intent is ready.
        TestServer.waitFor(login::isFinishing);
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return main;
    }

    /** User 1001 on a book with video lessons (7) or the first book, with the exercise bank (187). */
    static ActivityController<MainActivity> mainController(String hasGh, int book) {
        MyApplication.userInfo.userId = 1001;
        MyApplication.userInfo.bookId = book;
        return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("has_gh", hasGh)).setup();
    }

    static MainActivity main(String hasGh, int book) {
        return mainController(hasGh, book).get();
    }

    /** Taps a view bound by xUtils' @Event, which drops a tap within 300 ms (real time) of the last. */
    static void tap(Activity activity, int id) throws InterruptedException {
        // The sleep comes before the click, so any two taps through this helper are at least 310
        // ms apart.
        Thread.sleep(310);
        activity.findViewById(id).performClick();
    }

    static Fragment shown(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.main_flyt_content && !f.isHidden()) {
                // A second visible fragment in the content container fails the test, not only a
                // missing one.
                assertNull(shown);
                shown = f;
            }
        }
        return shown;
    }

    @Test
    public void newUserAcceptsSeesTheAdAndReachesMain() throws Exception {
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        WelcomeActivity welcome = controller.get();
        // iv1 ticks the agreement box and ty_bt accepts.
        welcome.findViewById(R.id.iv1).performClick();
        welcome.findViewById(R.id.ty_bt).performClick();
        // A new device gets a new user without vip, and so the server's ad with its count-down.
        TestServer.waitFor(() -> welcome.findViewById(R.id.ad_rl).getVisibility() == View.VISIBLE);
        // Looper time is advanced rather than waited for, so the count-down reading depends only
        // on this idleFor.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(" 关闭推荐 8", ((TextView) welcome.findViewById(R.id.close_tv)).getText().toString());
        // Nothing is started while the ad shows.
        assertNull(shadowOf(welcome).getNextStartedActivity());
        welcome.findViewById(R.id.close_tv).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The first book, 187, has no video lessons on this server.
        assertEquals("0", login(shadowOf(welcome).getNextStartedActivity()).getStringExtra("has_gh"));
        // Once destroyed, the screen leaves nothing queued: the ad's 3 s loop ends with it.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // ZERO means no task is left scheduled on the main looper.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void vipUserGoesStraightToLogin() throws Exception {
        // A known device id with xieyi already 1 skips the agreement. The server answers this
        // device with user 1001 without showing the ad.
        RuntimeEnvironment.getApplication().getSharedPreferences("local_kuy", Context.MODE_PRIVATE).edit()
                .putString("device_id", "shell-vip-device").putInt("xieyi", 1).commit();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        TestServer.waitFor(() -> welcome.myuser.userId == 1001);
        // 1.5 s of looper time passes with the ad still hidden before login opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.GONE, welcome.findViewById(R.id.ad_rl).getVisibility());
        login(shadowOf(welcome).getNextStartedActivity());
    }

    @Test
    public void acceptWithoutTickingShowsTheReminder() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // A second tap unticks the box.
        welcome.findViewById(R.id.iv1).performClick();
        welcome.findViewById(R.id.iv1).performClick();
        welcome.findViewById(R.id.ty_bt).performClick();
        assertEquals("请先阅读《隐私政策》和《许可协议》，并勾选“同意”。", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.xieyi_rl).getVisibility());
    }

    @Test
    public void tabsSwitchAndKeepTheirFragments() throws Exception {
        MainActivity main = main("2", 7);
        Fragment spk = shown(main);
        // Waits for the video list's two rows, so its load has ended before the tabs switch.
        TestServer.waitFor(() -> ((SpkFragment) spk).listview.getCount() == 2);
        int[] tabs = {R.id.kyu_bank, R.id.kyu_ctk, R.id.kyu_scj, R.id.kyu_my};
        Class<?>[] kinds = {BankFragment.class, CtkFragment.class, ScjFragment.class, MyFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            tap(main, tabs[i]);
            assertTrue(kinds[i].isInstance(shown(main)));
        }
        tap(main, R.id.shell_order_tv);
        assertEquals(UserOrderActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tap(main, R.id.kyu_spk);
        // Coming back gives the same fragment instance, so tabs keep their fragments rather than
        // rebuilding them.
        assertSame(spk, shown(main));
    }

    @Test
    public void recreatedMainShowsItsTabOnceAndLeavesTheStack() throws Exception {
        ActivityController<MainActivity> controller = mainController("0", 187);
        MainActivity first = controller.get();
        tap(first, R.id.kyu_my);
        controller.recreate();
        // shown() asserts a single visible fragment, so the restored tab must not be shown twice
        // after recreation.
        assertTrue(shown(controller.get()) instanceof MyFragment);
        // The old instance has to leave activityStack when it is destroyed.
        assertFalse(MyApplication.activityStack.contains(first));
    }

    @Test
    public void bankAndErrorBookUnitsOpen() throws Exception {
        MainActivity main = main("0", 187);
        assertEquals(View.GONE, main.kyu_spk.getVisibility());
        BankFragment bank = (BankFragment) shown(main);
        TestServer.waitFor(() -> bank.listview.getCount() > 0);
        shadowOf(bank.listview).performItemClick(0);
        // The unit clicked becomes AppConfig.currentUnit as the same object.
        assertSame(bank.units.get(0), AppConfig.currentUnit);
        Intent intent = shadowOf(main).getNextStartedActivity();
        BankSubListActivity sections = Robolectric.buildActivity(BankSubListActivity.class, intent).setup().get();
        TestServer.waitFor(() -> sections.listview.getCount() == 2);

        // Records an error for 50101 in unit 101 so the error book has a unit to list. The reply
        // is not awaited here; the wait below covers it.
        AsyncHttpPost.getInstance().DoError("101", "50101", "1", "0", "A");
        tap(main, R.id.kyu_ctk);
        CtkFragment ctk = (CtkFragment) shown(main);
        TestServer.waitFor(() -> ctk.listview.getCount() > 0);
        shadowOf(ctk.listview).performItemClick(0);
        TestServer.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        intent = shadowOf(main).getNextStartedActivity();
        assertEquals("Unit 1 My day", intent.getStringExtra("name"));
        // Opening the unit stores its error exercises locally before the screen starts.
        assertEquals("50101", JsonUtil.fromJson(SpUtil.getErrorExercises(main), Exercise.class).get(0).getId());
        Robolectric.buildActivity(CtkMainActivity.class, intent).setup();
    }

    @Test
    public void backTwiceExits() {
        MainActivity main = main("2", 7);
        int[] exits = {0};
        MyApplication app = MyApplication.instance;
        MyApplication.instance = new MyApplication() {
            @Override
            public void exitApp() {
                exits[0]++;
            }
        };
        main.onBackPressed();
        assertEquals("再按一次退出同步学习", ShadowToast.getTextOfLatestToast());
        assertEquals(0, exits[0]);
        // The second press calls exitApp exactly once.
        main.onBackPressed();
        MyApplication.instance = app;
        assertEquals(1, exits[0]);
    }

    @Test
    public void anOrderWithACourseSwitchesToItThroughLogin() throws Exception {
        MyApplication.userInfo.userId = 1001;
        UserOrderActivity orders = Robolectric.buildActivity(UserOrderActivity.class).setup().get();
        TestServer.waitFor(() -> orders.listview.getCount() == 2);
        View row = orders.listview.getAdapter().getView(0, null, orders.listview);
        assertEquals("购买日期：2024-09-01", ((TextView) row.findViewById(R.id.tv3)).getText().toString());
        // The second order's course id is null: no course, so no prompt.
        shadowOf(orders.listview).performItemClick(1);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(orders.listview).performItemClick(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定切换到课本“三年级英语上册 同步课程”吗？", shadowOf(dialog).getMessage().toString());
        // Confirming switches to book 7 and routes through login, which reports video lessons for
        // it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, MyApplication.userInfo.bookId);
        assertEquals("2", login(shadowOf(orders).getNextStartedActivity()).getStringExtra("has_gh"));
    }
}
