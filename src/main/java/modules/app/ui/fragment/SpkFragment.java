/*
 * Sets up the shared unit list as the video-lesson tab. It sets the title and asks for the book's
 * lesson units, with the reply going to the base class's unitsHandler. A tap starts the lesson
 * list.
 */
package modules.app.ui.fragment;

import android.content.Intent;

import com.brineria.xxyyyft.http.AsyncHttpPost;
import com.brineria.xxyyyft.spk.SpkSubListActivity;

import common.app.core.model.UnitInfo;

/** Video lessons: the book's lesson units (156), a unit opens its lesson list. */
public class SpkFragment extends UnitListFragment {
    @Override
    public void loadUnits() {
        title_tv.setText("视频课程");
        AsyncHttpPost.getInstance(unitsHandler).LessonUnit(String.valueOf(myuser.bookId));
    }

    @Override
    public void openUnit(UnitInfo unit) {
        // No unit is passed along, because the base class has already made it
        // AppConfig.currentUnit.
        startActivity(new Intent(getActivity(), SpkSubListActivity.class));
    }
}
