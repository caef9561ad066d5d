/*
 * Writes info-level log lines, all under one fixed tag.
 */
package logging;

import android.util.Log;

public class LogUtils {
    public static void log(String message) {
        Log.i("xxyyyft", message);
    }
}
