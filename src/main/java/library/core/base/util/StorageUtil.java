/*
 * Picks one writable folder for app files. getExternalFilesDir returns null when shared storage is
 * unavailable, and internal files are used then.
 */
package library.core.base.util;

import android.content.Context;

public class StorageUtil {

    /** The app's own storage folder: external files when mounted, else internal files. */
    public static String getRootPath(Context context) {
        java.io.File dir = context.getExternalFilesDir(null);
        return (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
    }
}
