package com.brineria.xxyyyft.bank;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.brineria.xxyyyft.R;

import common.app.core.model.Exercise;

/** Answers the exercise pages of the bank, error-book and favourites screens as a user would. */
final class Pages {
    private Pages() {
    }

    static View show(FragmentActivity activity, ViewPager pager, int i) {
        pager.setCurrentItem(i);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + i).getView();
    }

    static void answer(FragmentActivity activity, ViewPager pager, int i, Exercise exercise, boolean right) {
        View page = show(activity, pager, i);
        switch (exercise.getType()) {
            case "1":
                RadioGroup options = page.findViewById(R.id.bank_options_rg);
                int k = exercise.getAnswer().charAt(0) - 'A';
                options.getChildAt(right ? k : (k + 1) % options.getChildCount()).performClick();
                break;
            case "2":
                TextView yes = page.findViewById(R.id.bank_true_bt);
                (yes.getText().toString().equals(exercise.getAnswer()) == right ? yes : page.findViewById(R.id.bank_false_bt)).performClick();
                break;
            default:
                ((EditText) page.findViewById(R.id.bank_answer_et)).setText(right ? exercise.getAnswer() : "x");
                page.findViewById(R.id.bank_confirm_bt).performClick();
        }
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
