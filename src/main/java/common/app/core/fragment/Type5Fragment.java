/*
 * Shows an optional hint, a text field and a confirm button; only the button sends the typed text
 * for grading.
 */
package common.app.core.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brineria.xxyyyft.R;

import common.app.core.model.Exercise;

/** Fill in the blank: the answer is the text typed, confirmed with the button; the hint is the word to change. */
public class Type5Fragment extends BaseExerciseFragment {
    @Override
    protected int layout() {
        return R.layout.fragment_bank_type5;
    }

    @Override
    protected void bind(View view, Exercise exercise) {
        TextView hint = view.findViewById(R.id.bank_hint_tv);
        if (TextUtils.isEmpty(exercise.getHint())) {
            // With no hint, the hint line is removed from the layout.
            hint.setVisibility(View.GONE);
        } else {
            hint.setText("提示：" + exercise.getHint());
        }
        EditText input = view.findViewById(R.id.bank_answer_et);
        // Refills an earlier answer when the page is rebuilt.
        input.setText(exercise.getUserAnswer());
        view.findViewById(R.id.bank_confirm_bt).setOnClickListener(v -> {
            String text = input.getText().toString().trim();
            // Empty or blank input is ignored, so nothing is graded.
            if (!text.isEmpty()) {
                answer(text);
            }
        });
    }

    @Override
    protected void lock(View view) {
        view.findViewById(R.id.bank_answer_et).setEnabled(false);
        view.findViewById(R.id.bank_confirm_bt).setEnabled(false);
    }
}
