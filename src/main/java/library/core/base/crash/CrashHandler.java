/*
 * Records each crash into its own timestamped file in the app's log folder. CrashHandlerBase calls
 * record before it passes the exception on.
 */
package library.core.base.crash;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import library.core.base.util.StorageUtil;

/**
 * Writes each uncaught exception with its stack trace to a file in the log folder that
 * MyApplication makes (StorageUtil.getRootPath + "/log").
 */
public class CrashHandler extends CrashHandlerBase {

    public CrashHandler(Context context) {
        super(context);
    }

    @Override
    protected void record(Thread thread, Throwable ex) {
        // getRootPath can point at external or internal storage, so the log folder follows
        // whichever one StorageUtil picks.
        File folder = new File(StorageUtil.getRootPath(context) + "/log");
        folder.mkdirs();
        // The stamp goes down to milliseconds, so two crashes within the same second still get
        // separate files.
        String stamp = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(new Date());
        try (PrintWriter out = new PrintWriter(new FileWriter(new File(folder, "crash-" + stamp + ".log")))) {
            out.println("thread: " + thread.getName());
            ex.printStackTrace(out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
