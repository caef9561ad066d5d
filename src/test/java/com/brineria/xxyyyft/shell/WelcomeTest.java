package com.brineria.xxyyyft.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brineria.xxyyyft.LoginActivity;
import com.brineria.xxyyyft.MainActivity;
import com.brineria.xxyyyft.R;
import com.brineria.xxyyyft.TestServer;
import com.brineria.xxyyyft.WelcomeActivity;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {
    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    /** Runs the login screen of the intent and hands back the intent it opens MainActivity with. */
    static Intent login(Intent intent) throws Exception {
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        TestServer.waitFor(login::isFinishing);
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return main;
    }

    @Test
    public void newUserAcceptsSeesTheAdAndReachesMain() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.xieyi_rl).getVisibility());
        welcome.findViewById(R.id.iv1).performClick();
        welcome.findViewById(R.id.ty_bt).performClick();
        assertEquals(View.GONE, welcome.findViewById(R.id.xieyi_rl).getVisibility());

        // A new device gets a new user without vip, and so the server's ad with its count-down.
        TestServer.waitFor(() -> welcome.findViewById(R.id.ad_rl).getVisibility() == View.VISIBLE);
        assertTrue(welcome.myuser.userId > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(" 关闭推荐 8", ((TextView) welcome.findViewById(R.id.close_tv)).getText().toString());
        assertNull(shadowOf(welcome).getNextStartedActivity());

        welcome.findViewById(R.id.close_tv).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The first book, 187, has no video lessons on this server.
        Intent main = login(shadowOf(welcome).getNextStartedActivity());
        assertEquals("0", main.getStringExtra("has_gh"));
    }

    @Test
    public void vipUserGoesStraightToLogin() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("local_kuy", Context.MODE_PRIVATE).edit()
                .putString("device_id", "shell-vip-device").putInt("xieyi", 1).commit();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(View.GONE, welcome.findViewById(R.id.xieyi_rl).getVisibility());
        TestServer.waitFor(() -> welcome.myuser.userId == 1001);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.GONE, welcome.findViewById(R.id.ad_rl).getVisibility());
        login(shadowOf(welcome).getNextStartedActivity());
    }

    @Test
    public void acceptWithoutTickingShowsTheReminder() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.ty_bt).performClick();
        assertEquals("请先阅读《隐私政策》和《许可协议》，并勾选“同意”。", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.xieyi_rl).getVisibility());
    }
}
