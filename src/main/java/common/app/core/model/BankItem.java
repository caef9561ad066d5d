/*
 * Holds a section's id, title, description, last score and question count. The score is kept as
 * text, so null can mark a section that was never taken.
 */
package common.app.core.model;

/** One section of a unit's question bank. */
public class BankItem {
    private int id;
    private String title;
    private String description;
    /** The last score, or null when the section was never taken. */
    private String lastScore;

    /**
     * A public field, read and written directly without accessors.
     */
    public int questionCount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLastScore() {
        return lastScore;
    }

    public void setLastScore(String lastScore) {
        this.lastScore = lastScore;
    }
}
