/*
 * Shows short or long toasts through the xUtils application context, so callers need no context of
 * their own; the three aliases all behave exactly like show.
 */
package common.app.core.util;

import android.widget.Toast;

import org.xutils.x;

public class ToastUtil {
    public static void show(String text) {
        Toast.makeText(x.app(), text, Toast.LENGTH_SHORT).show();
    }

    public static void showShort(String text) {
        show(text);
    }

    public static void showToast(String text) {
        show(text);
    }

    public static void showError(String text) {
        show(text);
    }

    public static void showLong(String text) {
        Toast.makeText(x.app(), text, Toast.LENGTH_LONG).show();
    }
}
