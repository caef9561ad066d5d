/*
 * Builds two-button AlertDialogs without showing them, so the caller decides when to call show.
 * buildDialog is the shorter form: it reorders title and message into buildAlertDialog's parameter
 * order and makes the dialog cancelable both by back and by an outside touch.
 */
package common.app.core.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;

public class DialogUtil {

    /** Builds (does not show) a dialog with a message and two buttons. */
    public static AlertDialog buildAlertDialog(Context context, String message, String title, Drawable icon,
            String okText, DialogInterface.OnClickListener okListener, String cancelText,
            DialogInterface.OnClickListener cancelListener, boolean cancelable, boolean touchOutside) {
        // In this parameter list the message comes before the title, so swapping them at a call
        // site silently swaps the two texts.
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message).setIcon(icon)
                .setPositiveButton(okText, okListener).setNegativeButton(cancelText, cancelListener)
                .setCancelable(cancelable).create();
        // The outside-touch rule is set on the built dialog, because the builder only takes the
        // back-key cancelable flag.
        dialog.setCanceledOnTouchOutside(touchOutside);
        return dialog;
    }

    /** Builds (does not show) a dialog with a title, a message and two buttons. */
    public static AlertDialog buildDialog(Context context, String title, String message, Drawable icon,
            String okText, DialogInterface.OnClickListener okListener, String cancelText,
            DialogInterface.OnClickListener cancelListener) {
        // The argument order differs from this method's own, since message goes before title here.
        return buildAlertDialog(context, message, title, icon, okText, okListener, cancelText, cancelListener,
                true, true);
    }
}
