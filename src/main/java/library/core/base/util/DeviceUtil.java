/*
 * Hashes text with SHA-256 and returns 64 lowercase hex characters.
 */
package library.core.base.util;

import java.security.MessageDigest;

public class DeviceUtil {
    public static Boolean debug = Boolean.TRUE;

    /** One-way digest (SHA-256, hex) of the text; nothing decodes it. */
    public static String encode(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                // %02x keeps leading zeros and masks the sign, so byte -1 prints "ff" and byte 10
                // prints "0a".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure, including null text, surfaces as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }
}
