/*
 * Static helpers for request signing, random values, device info and sharing. randomString and
 * sign serve the requests: a random nonce goes into the map, then sign turns the whole map into
 * its signal.
 */
package com.brineria.xxyyyft.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.brineria.xxyyyft.application.MyApplication;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Map;
import java.util.TreeMap;

public class ShareUtils {
    /**
     * One SecureRandom, shared by all the random helpers.
     */
    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * 36 characters: the lowercase letters and the digits.
     */
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";

    /** The device's maker, model and Android version, as the server logs them. */
    public static String mobileInfo() {
        return Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.VERSION.RELEASE;
    }

    /** A random int from min to max, both included. */
    public static int randomInt(int min, int max) {
        // For example, min 3 and max 5 give nextInt(3), which is 0 to 2, so the result is 3 to 5.
        // A max below min makes the bound non-positive, and nextInt throws
        // IllegalArgumentException.
        return min + RANDOM.nextInt(max - min + 1);
    }

    public static String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each position is drawn on its own, so characters can repeat.
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * MD5 (hex) of the map sorted by key as "k1=v1&k2=v2..." followed by "&key=" and the app key.
     * Version 0 is the only signing scheme.
     */
    public static String sign(Map<String, String> maps, int version) throws Exception {
        StringBuilder sb = new StringBuilder();
        // TreeMap sorts the keys, so insertion order does not change the result. For example,
        // {b=2, a=1} gives "a=1&b=2&key=" followed by the app key.
        for (Map.Entry<String, String> e : new TreeMap<>(maps).entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        sb.append("key=").append(MyApplication.appKey);
        // The UTF-8 bytes are hashed, and each of the 16 digest bytes becomes two lowercase hex
        // characters, 32 in all.
        byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** True while the activity is neither finishing nor destroyed. */
    public static boolean isActivityValid(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Offers a market app to the share targets: its id, version and download count, and its
     * download page with this app as the source; fileSize, sortOrder and type are not in the text.
     */
    public static void shareApp(Activity activity, String appId, int downloadCount, int fileSize, int versionCode,
            int sortOrder, int type) {
        // The link's source is this app's own package name.
        String link = "https://downloads.example/Ufiles/wxlink?appid=" + appId + "&source=" + activity.getPackageName();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, appId);
        intent.putExtra(Intent.EXTRA_TEXT, "推荐应用 " + appId + "（版本 " + versionCode + "，已下载 " + downloadCount + " 次）：" + link);
        // Shown through a chooser titled "分享到", so the user picks the target every time.
        activity.startActivity(Intent.createChooser(intent, "分享到"));
    }
}
