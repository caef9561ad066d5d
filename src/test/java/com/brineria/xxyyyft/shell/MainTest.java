package com.brineria.xxyyyft.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.brineria.xxyyyft.MainActivity;
import com.brineria.xxyyyft.R;
import com.brineria.xxyyyft.TestServer;
import com.brineria.xxyyyft.application.MyApplication;
import com.brineria.xxyyyft.bank.BankSubListActivity;
import com.brineria.xxyyyft.ctk.CtkMainActivity;
import com.brineria.xxyyyft.http.AsyncHttpPost;
import com.brineria.xxyyyft.user.UserOrderActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import common.app.core.AppConfig;
import common.app.core.model.Exercise;
import common.app.core.util.JsonUtil;
import common.app.core.util.SpUtil;
import modules.app.ui.fragment.BankFragment;
import modules.app.ui.fragment.CtkFragment;
import modules.app.ui.fragment.MyFragment;
import modules.app.ui.fragment.ScjFragment;
import modules.app.ui.fragment.SpkFragment;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    /** User 1001 on a book with video lessons (7) or one with the exercise bank (1). */
    static MainActivity main(String hasGh, int book) {
        MyApplication.userInfo.userId = 1001;
        MyApplication.userInfo.bookId = book;
        return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("has_gh", hasGh)).setup().get();
    }

    /** Taps a view bound with xUtils' @Event, which drops a tap within 300 ms (real time) of the last. */
    static void tap(MainActivity main, int id) throws InterruptedException {
        Thread.sleep(310);
        main.findViewById(id).performClick();
    }

    static Fragment shown(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.main_flyt_content && !f.isHidden()) {
                assertEquals(null, shown);
                shown = f;
            }
        }
        return shown;
    }

    @Test
    public void tabsSwitchAndKeepTheirFragments() throws Exception {
        MainActivity main = main("2", 7);
        Fragment spk = shown(main);
        assertTrue(spk instanceof SpkFragment);
        int[] tabs = {R.id.kyu_bank, R.id.kyu_ctk, R.id.kyu_scj, R.id.kyu_my};
        Class<?>[] kinds = {BankFragment.class, CtkFragment.class, ScjFragment.class, MyFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            tap(main, tabs[i]);
            assertTrue(kinds[i].isInstance(shown(main)));
        }
        tap(main, R.id.shell_order_tv);
        assertEquals(UserOrderActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tap(main, R.id.kyu_spk);
        assertSame(spk, shown(main));
        assertEquals(5, main.getSupportFragmentManager().getFragments().stream().filter(f -> f.getId() == R.id.main_flyt_content).count());
    }

    @Test
    public void bankUnitOpensItsSections() throws Exception {
        MainActivity main = main("0", 1);
        assertEquals(View.GONE, main.kyu_spk.getVisibility());
        BankFragment bank = (BankFragment) shown(main);
        TestServer.waitFor(() -> bank.listview.getAdapter() != null && bank.listview.getAdapter().getCount() > 0);
        shadowOf(bank.listview).performItemClick(0);
        assertSame(bank.units.get(0), AppConfig.currentUnit);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BankSubListActivity.class.getName(), intent.getComponent().getClassName());
        BankSubListActivity sections = Robolectric.buildActivity(BankSubListActivity.class, intent).setup().get();
        TestServer.waitFor(() -> sections.listview.getAdapter() != null);
        assertEquals(2, sections.listview.getAdapter().getCount());
    }

    @Test
    public void errorBookUnitOpensItsQuestions() throws Exception {
        MainActivity main = main("0", 1);
        AsyncHttpPost.getInstance().DoError("101", "50101", "1", "0", "A");
        tap(main, R.id.kyu_ctk);
        CtkFragment ctk = (CtkFragment) shown(main);
        TestServer.waitFor(() -> ctk.listview.getAdapter() != null && ctk.listview.getAdapter().getCount() > 0);
        shadowOf(ctk.listview).performItemClick(0);
        TestServer.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("Unit 1 My day", intent.getStringExtra("name"));
        assertEquals("50101", JsonUtil.fromJson(SpUtil.load(main), Exercise.class).get(0).getId());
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
        try {
            main.onBackPressed();
            assertEquals("再按一次退出同步学习", ShadowToast.getTextOfLatestToast());
            assertEquals(0, exits[0]);
            main.onBackPressed();
            assertEquals(1, exits[0]);
        } finally {
            MyApplication.instance = app;
        }
    }
}
