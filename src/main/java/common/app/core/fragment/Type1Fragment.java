/*
 * Builds one radio button per option when the page is bound, and passes the chosen button's letter
 * to answer.
 */
package common.app.core.fragment;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brineria.xxyyyft.R;

import common.app.core.model.Exercise;

/** Single choice: the options are the exercise's extra, split by '|'; the answer is the option's letter. */
public class Type1Fragment extends BaseExerciseFragment {
    @Override
    protected int layout() {
        return R.layout.fragment_bank_type1;
    }

    @Override
    protected void bind(View view, Exercise exercise) {
        RadioGroup group = view.findViewById(R.id.bank_options_rg);
        // The bar is escaped because split takes a regex; "cat|dog|pig" gives three options.
        String[] options = exercise.extra.split("\\|");
        for (int i = 0; i < options.length; i++) {
            // Option 0 gets A, option 1 gets B, and so on.
            String letter = String.valueOf((char) ('A' + i));
            RadioButton button = new RadioButton(getContext());
            // A fresh id for each button lets the RadioGroup track which one is checked.
            button.setId(View.generateViewId());
            button.setTag(letter);
            button.setText(letter + ". " + options[i]);
            group.addView(button);
            // Restores an earlier choice. The listener is set only after the loop, so this does
            // not count as a new answer.
            button.setChecked(letter.equals(exercise.getUserAnswer()));
        }
        group.setOnCheckedChangeListener((g, id) -> answer((String) g.findViewById(id).getTag()));
    }

    @Override
    protected void lock(View view) {
        RadioGroup group = view.findViewById(R.id.bank_options_rg);
        for (int i = 0; i < group.getChildCount(); i++) {
            // Every option is disabled.
            group.getChildAt(i).setEnabled(false);
        }
    }
}
