/*
 * Keeps the app's small saved values in one private preferences file, each under its own key.
 * Writes go through putString and putInt, which use apply. That means a later read in the same
 * process sees the new value while the disk write may still be pending. JSON values are stored as
 * plain strings. Getters fall back to "" or 0, or to "0" for the user type, when a key was never
 * written.
 */
package common.app.core.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's small saved values, all in one preferences file. */
public class SpUtil {
    /**
     * Renaming this file would leave every value saved under the old name unread.
     */
    private static final String PREFS = "local_kuy";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void putString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    private static void putInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    /** Agreement state: 0 until the user accepts the licence and privacy policy. */
    public static int getXieyiState(Context context) {
        // A fresh install reads 0 here until saveXieyi stores another state.
        return sp(context).getInt("xieyi", 0);
    }

    public static void saveXieyi(Context context, int state) {
        putInt(context, "xieyi", state);
    }

    /** The current book as JSON. */
    public static void saveBook(Context context, String bookJson) {
        putString(context, "book", bookJson);
    }

    public static String getBook(Context context) {
        // Gives "" when no book was saved, or when clearUserInfo stored "".
        return sp(context).getString("book", "");
    }

    /** The ad list from the last login, as JSON. */
    public static void saveAds(Context context, String ads) {
        putString(context, "ads", ads);
    }

    /** Which ad of the list shows next. */
    public static int getNowAdNum(Context context) {
        // Reads 0, the first ad, when no index has been saved yet.
        return sp(context).getInt("now_ad_num", 0);
    }

    public static void saveNowAdNum(Context context, int num) {
        putInt(context, "now_ad_num", num);
    }

    /** The error book's exercises, as JSON. */
    public static String getErrorExercises(Context context) {
        // Gives "" when nothing is saved, and JsonUtil.fromJson reads "" as an empty list.
        return sp(context).getString("error_exercises", "");
    }

    public static void saveErrorExercises(Context context, String exercisesJson) {
        putString(context, "error_exercises", exercisesJson);
    }

    /** The favourites' exercises, as JSON. */
    public static String getFavoriteExercises(Context context) {
        return sp(context).getString("favorite_exercises", "");
    }

    public static void saveFavoriteExercises(Context context, String exercisesJson) {
        putString(context, "favorite_exercises", exercisesJson);
    }

    /** "1" for a user who has bought the current course. */
    public static String getUserType(Context context) {
        // Defaults to "0", so a user with no saved type counts as not having bought the course.
        return sp(context).getString("user_type", "0");
    }

    /** Replaces the saved user data (book, ads, user type) with the given value. */
    public static void clearUserInfo(Context context, String value) {
        // All three keys go into one edit and are applied together. They are overwritten, not
        // removed, so getUserType afterwards returns the passed value instead of its "0" default.
        sp(context).edit().putString("book", value).putString("ads", value).putString("user_type", value).apply();
    }
}
