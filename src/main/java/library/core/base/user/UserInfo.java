/*
 * Holds the signed-in user in public fields. load fills only the user id and the current book from
 * preferences, and the other fields keep their defaults until callers set them. setCurrentCourseId
 * updates both the field and the stored book.
 */
package library.core.base.user;

import android.content.Context;
import android.content.SharedPreferences;

import org.xutils.x;

/** The signed-in user, kept in the "kaouyu" preferences that WelcomeActivity reads. */
public class UserInfo {
    private static final String PREFS = "kaouyu";

    public int userId;
    public int bookId;
    public int vipLevel;
    public int score;
    public String token = "";
    public String nickname = "";
    public boolean isVip;
    public int verRes;
    public int verData;

    public static UserInfo load() {
        UserInfo info = new UserInfo();
        SharedPreferences sp = prefs();
        info.userId = sp.getInt("UserID", 0);
        // 0 means no book has been saved, and loadData later replaces it.
        info.bookId = sp.getInt("CurBook", 0);
        return info;
    }

    /** Falls back to the given book when no current book is saved. */
    public void loadData(int defaultBookId) {
        // Any id of 0 or below counts as unset, so -1 also takes the default.
        if (bookId <= 0) {
            bookId = defaultBookId;
        }
    }

    public void setCurrentCourseId(int courseId) {
        bookId = courseId;
        // Stored with apply, so the next load in this process already sees the new book.
        prefs().edit().putInt("CurBook", courseId).apply();
    }

    private static SharedPreferences prefs() {
        return x.app().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
