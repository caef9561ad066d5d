/*
 * Base for the tabs that list the current book's units. onCreateView injects the views.
 * onViewCreated wires the empty view and the click listener, then calls loadUnits, whose request
 * answers into unitsHandler; the handler rebuilds units and the adapter. A tap looks a unit up by
 * position, so units and the adapter are always replaced together. exercises turns a question
 * reply into Exercise objects for the subclasses' own handlers, and it needs AppConfig.currentUnit
 * to be set first.
 */
package modules.app.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brineria.xxyyyft.R;
import com.brineria.xxyyyft.application.MyApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import common.app.core.AppConfig;
import common.app.core.adapter.BaseListAdapter;
import common.app.core.model.Exercise;
import common.app.core.model.UnitInfo;
import library.core.base.user.UserInfo;

/**
 * A tab listing units of the current book. A tap makes the unit AppConfig.currentUnit and opens
 * it; each tab says which units it asks for and what opening one does.
 */
@ContentView(R.layout.shell_fragment_units)
public abstract class UnitListFragment extends Fragment {
    @ViewInject(R.id.shell_title_tv)
    public TextView title_tv;
    @ViewInject(R.id.listview)
    public ListView listview;
    @ViewInject(R.id.shell_empty_tv)
    public TextView empty_tv;

    /**
     * Read once, when the fragment object is built, so a later replacement of
     * MyApplication.userInfo is not seen here.
     */
    public UserInfo myuser = MyApplication.userInfo;
    /**
     * Empty until the first reply, and no adapter is set before then, so no row can be tapped too
     * early.
     */
    public ArrayList<UnitInfo> units = new ArrayList<>();

    /** Sets the title and asks for the units, with unitsHandler taking the reply. */
    public abstract void loadUnits();

    public abstract void openUnit(UnitInfo unit);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The empty text shows while the list has no adapter or no rows, for example before the
        // reply arrives or when a tab has no units.
        listview.setEmptyView(empty_tv);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Set before openUnit so that both the subclass and the later question reply read
                // this unit.
                AppConfig.currentUnit = units.get(position);
                openUnit(AppConfig.currentUnit);
            }
        });
        // Called only after the listener is wired, so the reply always finds a ready list.
        loadUnits();
    }

    /**
     * Bound to the main looper so that the adapter is set on the UI thread.
     */
    public Handler unitsHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each row is [unit id, unit name]; the unit belongs to the current book. A reply
            // that comes after the fragment left its activity is dropped.
            if (msg.obj instanceof JSONArray && listview != null && getContext() != null) {
                JSONArray rows = (JSONArray) msg.obj;
                // A fresh list rather than a cleared one, so the old adapter keeps its own rows
                // until the new adapter replaces it.
                units = new ArrayList<>();
                for (int i = 0; i < rows.length(); i++) {
                    JSONArray row = rows.optJSONArray(i);
                    UnitInfo unit = new UnitInfo();
                    // Missing cells fall back to defaults: a row [7] gives id 7 and name "", and
                    // an empty row gives id 0.
                    unit.setId(row.optInt(0, 0));
                    unit.setName(row.optString(1, ""));
                    // A row carries no book, so the current book id is stamped on every unit.
                    unit.setCourseId(String.valueOf(myuser.bookId));
                    units.add(unit);
                }
                listview.setAdapter(new UnitAdapter(getContext(), units));
            }
        }
    };

    /**
     * The question rows of the error book or the favourites, [id, type, question, answer, audio,
     * hint, remark, options, article, explanation, image, mp3], read as the bank reads a section's.
     */
    public ArrayList<Exercise> exercises(JSONArray rows) {
        ArrayList<Exercise> exercises = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            JSONArray row = rows.optJSONArray(i);
            // Type codes are remapped below: 3 becomes 2, 9 and 11 become 5, and every other code
            // stays as it is.
            int type = row.optInt(1, 0);
            String question = row.optString(2, "");
            String hint = row.optString(5, "");
            // For types 9 and 11, each three-underscore blank widens to eight underscores, and
            // only the hint text before the first slash is kept, so "go/went" gives "go".
            if (type == 11 || type == 9) {
                question = question.replace("___", "________");
                hint = hint.split("/")[0];
            }
            Exercise exercise = new Exercise();
            exercise.setId(row.optString(0, ""));
            exercise.setUserId(String.valueOf(myuser.userId));
            // This needs AppConfig.currentUnit, which the tap listener sets before any question
            // request.
            exercise.setUnitId(AppConfig.currentUnit.getId());
            exercise.setType(String.valueOf(type == 3 ? 2 : type == 11 || type == 9 ? 5 : type));
            exercise.setQuestion(question);
            exercise.setAnswer(row.optString(3, ""));
            exercise.setHint(hint);
            exercise.setRemark(row.optString(6, ""));
            // Column 7, the options, goes into the public extra field.
            exercise.extra = row.optString(7, "");
            exercise.setNote(row.optString(8, ""));
            exercise.setExplanation(row.optString(9, ""));
            // The audio is taken from column 11.
            exercise.setAudio(row.optString(11, ""));
            // The index is 1-based, so the first row gets "1".
            exercise.setIndex(String.valueOf(i + 1));
            exercises.add(exercise);
        }
        return exercises;
    }

    /**
     * Reuses recycled rows, and the cast relies on the root of shell_unit_item being a TextView.
     */
    public static class UnitAdapter extends BaseListAdapter<UnitInfo> {
        public UnitAdapter(Context context, ArrayList<UnitInfo> units) {
            super(context, units);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflated with attachToRoot false, because the ListView adds the row itself.
                convertView = inflater.inflate(R.layout.shell_unit_item, parent, false);
            }
            ((TextView) convertView).setText(items.get(position).getUnitName());
            return convertView;
        }
    }
}
