/*
 * Asks the server for the user's current book with request 102. When the reply comes, it stores
 * the book's id and name as the saved book and replaces itself with MainActivity. The reply
 * arrives on bookHandler on the main thread; until then the screen only shows its layout.
 */
package com.brineria.xxyyyft;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brineria.xxyyyft.book.Book;
import com.brineria.xxyyyft.http.AsyncHttpPost;

import org.json.JSONArray;
import org.xutils.view.annotation.ContentView;

import common.app.core.util.JsonUtil;
import common.app.core.util.SpUtil;
import common.app.core.util.ToastUtil;

/** Loads the current book, saves it and opens MainActivity. */
@ContentView(R.layout.shell_activity_login)
public class LoginActivity extends BaseActivity {

    /**
     * Bound to the main looper, so the reply handling can show toasts and start an activity.
     */
    public Handler bookHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Code 102 carries [book id, name, units of video lessons].
            JSONArray params = msg.what == AsyncHttpPost.HTTP_FUNC_BOOKS ? (JSONArray) msg.obj : null;
            if (params == null) {
                // A message with any other code is shown in a toast, and the screen stays open.
                ToastUtil.showShort("课本信息错误：" + msg.what);
                return;
            }
            Book book = new Book();
            // A missing entry gives an empty id or name instead of an exception.
            book.setId(params.optString(0, ""));
            book.setName(params.optString(1, ""));
            SpUtil.saveBook(LoginActivity.this, JsonUtil.toJson(book));

            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            // The third entry is passed as text; when it is absent, MainActivity gets "0".
            intent.putExtra("has_gh", String.valueOf(params.optInt(2, 0)));
            startActivity(intent);
            // Finished so that Back from MainActivity does not return here.
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses myuser, which super.onCreate has just set.
        AsyncHttpPost.getInstance(bookHandler).new_books(myuser.bookId);
    }
}
