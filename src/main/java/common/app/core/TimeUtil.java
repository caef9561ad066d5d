/*
 * Formats numbers for time display.
 */
package common.app.core;

public class TimeUtil {
    /** Two digits, zero-padded: 5 gives "05". */
    public static String pad(int value) {
        // Values of 10 and up are returned as they are, so 125 stays "125".
        return value < 10 ? "0" + value : String.valueOf(value);
    }
}
