/*
 * Carries one answered question: its id, the given answer and whether it was right, set through
 * setters and never read back by a getter here.
 */
package common.app.core.model;

/** One question's outcome in a submitted section. */
public class ExerciseResult {
    private String id;
    private String answer;
    private boolean right;

    public void setId(String id) {
        this.id = id;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setRight(boolean right) {
        this.right = right;
    }
}
