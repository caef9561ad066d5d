/*
 * Two fixed buttons from the layout each send their own label as the answer; lock disables both.
 */
package common.app.core.fragment;

import android.view.View;
import android.widget.Button;

import com.brineria.xxyyyft.R;

import common.app.core.model.Exercise;

/** True or false: the answer is the text of the button pressed, "对" or "错". */
public class Type2Fragment extends BaseExerciseFragment {
    private static final int[] BUTTONS = {R.id.bank_true_bt, R.id.bank_false_bt};

    @Override
    protected int layout() {
        return R.layout.fragment_bank_type2;
    }

    @Override
    protected void bind(View view, Exercise exercise) {
        for (int id : BUTTONS) {
            Button button = view.findViewById(id);
            // The label is compared with the exercise's answer, so the button text must match that
            // answer's text.
            button.setOnClickListener(v -> answer(button.getText().toString()));
        }
    }

    @Override
    protected void lock(View view) {
        for (int id : BUTTONS) {
            view.findViewById(id).setEnabled(false);
        }
    }
}
