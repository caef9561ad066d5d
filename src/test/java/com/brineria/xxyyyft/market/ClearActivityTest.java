/*
 * Checks the clear screen. ll1 opens a confirmation: its negative button keeps the app's files,
 * and its positive button deletes them while a progress dialog shows. Deletion ends
 * asynchronously, so the test polls until both files are gone and the dialog has closed. left_ll
 * then finishes the screen.
 */
package com.brineria.xxyyyft.market;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.brineria.xxyyyft.R;
import com.brineria.xxyyyft.TestServer;
import com.brineria.xxyyyft.set.ClearActivity;

import java.io.File;
import java.io.FileWriter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ClearActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    private static File write(File file) throws Exception {
        // Creates the parent folders so the nested cache file can be written.
        file.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(file)) {
            out.write("cached");
        }
        return file;
    }

    private static void answer(ClearActivity activity, int button) {
        activity.findViewById(R.id.ll1).performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        prompt.getButton(button).performClick();
    }

    @Test
    public void cancelKeepsTheFilesAndConfirmDeletesThem() throws Exception {
        ClearActivity activity = Robolectric.buildActivity(ClearActivity.class).setup().get();
        File one = write(new File(activity.getFilesDir(), "one.txt"));
        // One file at the top and one in a subfolder, so the check covers nested files.
        File two = write(new File(activity.getFilesDir(), "cache/two.txt"));

        answer(activity, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(one.exists() && two.exists());

        answer(activity, DialogInterface.BUTTON_POSITIVE);
        // Waits on all three together, so a dialog closed before the files are gone still keeps
        // the test waiting.
        TestServer.waitFor(() -> !one.exists() && !two.exists() && !activity.dialog.isShowing());
        // The files go but the cache folder itself stays.
        assertTrue(two.getParentFile().isDirectory());
        activity.findViewById(R.id.left_ll).performClick();
        assertTrue(activity.isFinishing());
    }
}
