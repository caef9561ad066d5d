/*
 * A screen that, after a confirmation dialog, deletes the files under the app's internal files
 * directory on a background thread while a wait dialog is shown. The back row closes the screen
 * and the clear row opens the confirmation.
 */
package com.brineria.xxyyyft.set;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineria.xxyyyft.BaseActivity;
import com.brineria.xxyyyft.R;

import java.io.File;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import common.app.core.util.DialogUtil;

@ContentView(R.layout.activity_clear)
public class ClearActivity extends BaseActivity {
    @ViewInject ( R.id.left_ll)
    public LinearLayout left_ll;
    @ViewInject ( R.id.title_tv)
    private TextView title_tv;
    @ViewInject ( R.id.ll1)
    private LinearLayout ll1;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title_tv.setText("清除缓存");

    }

    /**
     * Walks the tree depth first, deleting every regular file and recursing into each
     * subdirectory, but never deletes a directory itself; e.g. files/a.txt and files/sub/b.txt are
     * both removed while files/sub stays. The println logs the parent directory's name once per
     * entry.
     */
    public  void deleteFile(File file) {
        for (File tempFile : file.listFiles()) {
            System.out.println(file.getName());
            if (tempFile.isDirectory()) {
                deleteFile(tempFile);
            } else {
                tempFile.delete();
            }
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
        ll1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm path: closes the question dialog first, shows the wait dialog, then runs
                // the deletion on a new thread so the main thread is not blocked while files are
                // removed.
                DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        final Dialog waitDialog = showWaitDialog("", true, null);
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                deleteFile(getApplicationContext().getFilesDir());
                                // The wait dialog is closed only after the whole traversal
                                // returns; the null check covers showWaitDialog returning no
                                // dialog.
                                if (waitDialog != null && waitDialog.isShowing()) {
                                    waitDialog.dismiss();
                                }
                            }
                        });
                        thread.start();
                    }
                };
                // Cancel only closes the dialog, so nothing is deleted.
                DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                };
                DialogUtil.buildAlertDialog(ClearActivity.this, "缓存的存在将为您节省流量，确定要清空吗？", null, null, "确定", okListener, "取消", cancelListener, false, false).show();
            }
        });
    }

}
