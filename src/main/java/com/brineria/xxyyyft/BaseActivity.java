/*
 * Base for every screen. Its onCreate reads the shared user, injects the annotated views and
 * registers the activity in the application's stack. It then calls the overridable hooks
 * initImmersionBar, initView, initData and setListener, in that order. Because those hooks run
 * inside super.onCreate, code a subclass adds to its own onCreate runs after all of them, with its
 * views already injected. The activity leaves the stack in onDestroy. Only one dialog is tracked,
 * in dialog, and confirmation or error tones come from a ToneGenerator made for each tone.
 */
package com.brineria.xxyyyft;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.brineria.xxyyyft.application.MyApplication;
import com.gyf.immersionbar.ImmersionBar;

import org.xutils.x;

import library.core.base.user.UserInfo;

/** Every screen: injects its views, joins the activity stack until destroyed and runs the setup steps in order. */
public class BaseActivity extends FragmentActivity {
    /**
     * Copied from MyApplication.userInfo at creation; if that field is later given another object,
     * this screen still holds the old one.
     */
    public UserInfo myuser;
    public Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myuser = MyApplication.userInfo;
        // Injection runs before the hooks, so initView and setListener can already use the
        // @ViewInject fields.
        x.view().inject(this);
        MyApplication.getInstance().addActivity(this);
        initImmersionBar();
        initView();
        initData();
        setListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the entry added in onCreate, so the stack holds only screens that are not yet
        // destroyed.
        MyApplication.activityStack.remove(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        applyStatusBarInset();
    }

    public void initImmersionBar() {
        ImmersionBar.with(this).statusBarDarkFont(true).init();
    }

    public void initView() {
    }

    public void initData() {
    }

    public void setListener() {
    }

    /** Runs once the subclass has set its content. */
    public void applyStatusBarInset() {
    }

    /** False once the app has no user loaded (the application was not started). */
    public boolean shouldRun() {
        return MyApplication.userInfo != null;
    }

    public Dialog showWaitDialog(String message, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        // Any earlier dialog is closed first, so dialog always points at the one now showing.
        dismissDialog();
        ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage(message);
        progress.setCancelable(cancelable);
        progress.setOnCancelListener(cancelListener);
        progress.show();
        dialog = progress;
        return progress;
    }

    public Dialog showLoadingDialog(String message, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        return showWaitDialog(message, cancelable, cancelListener);
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so a second call does nothing.
        dialog = null;
    }

    public void playRightAudio() {
        playTone(ToneGenerator.TONE_PROP_ACK);
    }

    public void playErrorAudio() {
        playTone(ToneGenerator.TONE_PROP_NACK);
    }

    private void playTone(int tone) {
        try {
            // Plays at volume 80 on the music stream for 300 ms. If the generator cannot be made,
            // the exception is logged and no tone plays.
            new ToneGenerator(AudioManager.STREAM_MUSIC, 80).startTone(tone, 300);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
