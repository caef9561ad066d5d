/*
 * Shows the error-book units through the base list and loads a tapped unit's questions with a
 * second request. That reply lands in exersHandler. It converts the rows with exercises, saves
 * them as JSON, and then starts the error-book screen, so the save has to come before the start.
 */
package modules.app.ui.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brineria.xxyyyft.ctk.CtkMainActivity;
import com.brineria.xxyyyft.http.AsyncHttpPost;

import org.json.JSONArray;

import common.app.core.AppConfig;
import common.app.core.model.UnitInfo;
import common.app.core.util.JsonUtil;
import common.app.core.util.SpUtil;

/** Error book: the units with wrong answers (163); a unit's questions (164) open in CtkMainActivity. */
public class CtkFragment extends UnitListFragment {
    @Override
    public void loadUnits() {
        title_tv.setText("错题本");
        AsyncHttpPost.getInstance(unitsHandler).RecordUnit(String.valueOf(myuser.bookId));
    }

    @Override
    public void openUnit(UnitInfo unit) {
        // The reply goes to exersHandler rather than unitsHandler, so the unit list stays as it
        // is.
        AsyncHttpPost.getInstance(exersHandler).RecordExers(unit.getId());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The error book grows while the other tabs are used, so it reloads when shown again.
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
            // CtkMainActivity reads the questions from SpUtil and only the title from the intent.
            if (msg.what == AsyncHttpPost.HTTP_FUNC_RECORDEXERS && msg.obj instanceof JSONArray && getActivity() != null) {
                SpUtil.saveErrorExercises(getActivity(), JsonUtil.toJson(exercises((JSONArray) msg.obj)));
                Intent intent = new Intent(getActivity(), CtkMainActivity.class);
                // currentUnit is the unit tapped last, which the base class set before openUnit
                // ran.
                intent.putExtra("name", AppConfig.currentUnit.getUnitName());
                startActivity(intent);
            }
        }
    };
}
