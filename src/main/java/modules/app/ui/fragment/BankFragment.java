/*
 * Sets up the shared unit list as the exercise bank tab. It sets the title and asks for the book's
 * test units, with the reply going to the base class's unitsHandler. A tap starts the section
 * list.
 */
package modules.app.ui.fragment;

import android.content.Intent;

import com.brineria.xxyyyft.bank.BankSubListActivity;
import com.brineria.xxyyyft.http.AsyncHttpPost;

import common.app.core.model.UnitInfo;

/** Exercise bank: the book's exercise units (135), a unit opens its sections. */
public class BankFragment extends UnitListFragment {
    @Override
    public void loadUnits() {
        title_tv.setText("题库");
        AsyncHttpPost.getInstance(unitsHandler).testunits(String.valueOf(myuser.bookId));
    }

    @Override
    public void openUnit(UnitInfo unit) {
        // No unit is passed along, because the base class has already made it
        // AppConfig.currentUnit.
        startActivity(new Intent(getActivity(), BankSubListActivity.class));
    }
}
