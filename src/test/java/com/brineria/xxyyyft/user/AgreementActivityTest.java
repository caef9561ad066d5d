package com.brineria.xxyyyft.user;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.brineria.xxyyyft.R;
import com.brineria.xxyyyft.TestServer;
import com.brineria.xxyyyft.http.AsyncHttpPost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AgreementActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    private static String shownText(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tvView)).getText().toString();
    }

    @Test
    public void licenceScreenShowsTheServersLicence() throws Exception {
        UserXieyiActivity activity = Robolectric.buildActivity(UserXieyiActivity.class).setup().get();
        TestServer.waitFor(() -> shownText(activity).contains("使用本软件即表示您同意本协议"));
        activity.findViewById(R.id.left_ll).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void privacyScreenShowsTheServersPolicy() throws Exception {
        UserYinsiActivity activity = Robolectric.buildActivity(UserYinsiActivity.class).setup().get();
        TestServer.waitFor(() -> shownText(activity).contains("我们仅收集为您提供学习服务所必需的信息"));
    }

    @Test
    public void unknownFileShowsTheServersMessage() throws Exception {
        UserXieyiActivity activity = Robolectric.buildActivity(UserXieyiActivity.class).setup().get();
        AsyncHttpPost.getInstance(activity.policyHandler).gethtml("missing.html");
        TestServer.waitFor(() -> "文件不存在：missing.html".equals(ShadowToast.getTextOfLatestToast()));
    }
}
