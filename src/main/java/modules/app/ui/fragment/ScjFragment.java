/*
 * Shows the favourite units through the base list and loads a tapped unit's questions with a
 * second request. That reply lands in exersHandler. It converts the rows with exercises, saves
 * them as JSON, and then starts the favourites screen with a name and a type extra, so the save
 * has to come before the start.
 */
package modules.app.ui.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brineria.xxyyyft.http.AsyncHttpPost;
import com.brineria.xxyyyft.scj.ScjMainActivity;

import org.json.JSONArray;

import common.app.core.AppConfig;
import common.app.core.model.UnitInfo;
import common.app.core.util.JsonUtil;
import common.app.core.util.SpUtil;

/** Favourites: the units with favourite questions (166); a unit's questions (167) open in ScjMainActivity. */
public class ScjFragment extends UnitListFragment {
    @Override
    public void loadUnits() {
        title_tv.setText("收藏夹");
        AsyncHttpPost.getInstance(unitsHandler).FavoriteUnit(String.valueOf(myuser.bookId));
    }

    @Override
    public void openUnit(UnitInfo unit) {
        // The reply goes to exersHandler rather than unitsHandler, so the unit list stays as it
        // is.
        AsyncHttpPost.getInstance(exersHandler).FavoriteExers(unit.getId());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The favourites grow while the other tabs are used, so they reload when shown again.
        if (!hidden) {
            loadUnits();
        }
    }

    /**
     * Bound to the main looper, so replies touch the activity and start screens on the UI thread.
     */
    public Handler exersHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // ScjMainActivity reads the saved questions for type "a" and takes its title from "name".
            if (msg.what == AsyncHttpPost.HTTP_FUNC_FAVORITEEXERS && msg.obj instanceof JSONArray && getActivity() != null) {
                SpUtil.saveFavoriteExercises(getActivity(), JsonUtil.toJson(exercises((JSONArray) msg.obj)));
                Intent intent = new Intent(getActivity(), ScjMainActivity.class);
                // currentUnit is the unit tapped last, which the base class set before openUnit
                // ran.
                intent.putExtra("name", AppConfig.currentUnit.getUnitName());
                intent.putExtra("type", "a");
                startActivity(intent);
            }
        }
    };
}
