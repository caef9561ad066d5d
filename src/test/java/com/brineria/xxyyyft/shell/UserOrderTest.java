package com.brineria.xxyyyft.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.brineria.xxyyyft.TestServer;
import com.brineria.xxyyyft.application.MyApplication;
import com.brineria.xxyyyft.user.UserOrderActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UserOrderTest {
    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @Test
    public void anOrderWithACourseSwitchesToItThroughLogin() throws Exception {
        MyApplication.userInfo.userId = 1001;
        MyApplication.userInfo.bookId = 187;
        UserOrderActivity orders = Robolectric.buildActivity(UserOrderActivity.class).setup().get();
        TestServer.waitFor(() -> orders.listview.getAdapter() != null);
        assertEquals(2, orders.listview.getAdapter().getCount());

        shadowOf(orders.listview).performItemClick(1);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        shadowOf(orders.listview).performItemClick(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定切换到课本“三年级英语上册 同步课程”吗？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, MyApplication.userInfo.bookId);

        Intent main = WelcomeTest.login(shadowOf(orders).getNextStartedActivity());
        assertEquals("2", main.getStringExtra("has_gh"));
    }
}
