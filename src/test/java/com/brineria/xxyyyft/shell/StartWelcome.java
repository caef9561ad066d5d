package com.brineria.xxyyyft.shell;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brineria.xxyyyft.TestServer;
import com.brineria.xxyyyft.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start command (README): launches WelcomeActivity against the server stand-in and prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class StartWelcome {
    @Test
    public void start() throws Exception {
        TestServer.start();
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        TestServer.waitFor(() -> true);
        print(activity.getWindow().getDecorView());
    }

    static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
