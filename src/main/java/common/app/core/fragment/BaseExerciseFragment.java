/*
 * The shared Exercise list is read and written in place, so an answer given on a page is seen by
 * every holder of that list. load must run before the view is made. Subclasses supply the layout
 * and the bind and lock steps; this class does the grading and shows the result.
 */
package common.app.core.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brineria.xxyyyft.R;

import java.util.ArrayList;

import common.app.core.model.Exercise;

/**
 * One question page of an exercise pager. The page reads its question from the list when its view
 * is made, takes the user's answer and sets it on that Exercise (userAnswer, answered, correct);
 * once answered it shows the right answer with the explanation and takes no other answer.
 */
public abstract class BaseExerciseFragment extends Fragment {
    protected ArrayList<Exercise> exercises;
    protected int position;

    /**
     * Must be called before onCreateView, which reads exercises.get(position).
     */
    public void load(ArrayList<Exercise> exercises, int position, int count) {
        this.exercises = exercises;
        this.position = position;
    }

    /** The page's layout: it holds bank_question_tv and bank_result_tv. */
    protected abstract int layout();

    /** Fills the answer views from the exercise and listens for the answer. */
    protected abstract void bind(View view, Exercise exercise);

    /** Closes the answer views. */
    protected abstract void lock(View view);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layout(), container, false);
        Exercise exercise = exercises.get(position);
        ((TextView) view.findViewById(R.id.bank_question_tv)).setText(exercise.getQuestion());
        bind(view, exercise);
        // Also runs here, so a page rebuilt after an answer comes back locked and showing its
        // result.
        showResult(view, exercise);
        return view;
    }

    protected void answer(String userAnswer) {
        Exercise exercise = exercises.get(position);
        exercise.setUserAnswer(userAnswer);
        exercise.setAnswered(true);
        // Both sides are trimmed and compared without case, so " b" matches "B".
        exercise.setCorrect(userAnswer.trim().equalsIgnoreCase(exercise.getAnswer().trim()));
        // Uses getView(), so answer can only work once the page's view exists.
        showResult(getView(), exercise);
    }

    private void showResult(View view, Exercise exercise) {
        // An unanswered page keeps its answer views open.
        if (!exercise.isAnswered()) {
            return;
        }
        lock(view);
        TextView result = view.findViewById(R.id.bank_result_tv);
        // For example, a wrong answer shows "回答错误，正确答案：B", then the explanation on the next line.
        result.setText((exercise.isCorrect() ? "回答正确" : "回答错误，正确答案：" + exercise.getAnswer())
                + "\n" + exercise.getExplanation());
        result.setTextColor(getResources().getColor(exercise.isCorrect() ? R.color.bank_right : R.color.bank_wrong));
        result.setVisibility(View.VISIBLE);
    }
}
