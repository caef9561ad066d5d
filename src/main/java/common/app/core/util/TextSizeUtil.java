/*
 * Chooses the smaller font for texts longer than 12 characters; null counts as short.
 */
package common.app.core.util;

public class TextSizeUtil {
    /** Long option texts get the smaller font. */
    public static boolean isLongText(String text) {
        return text != null && text.length() > 12;
    }
}
