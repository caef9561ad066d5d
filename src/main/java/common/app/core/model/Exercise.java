/*
 * Holds one question with its media, its answers and the user's progress; apart from plain getters
 * and setters it has no logic. BaseExerciseFragment writes userAnswer, answered and correct
 * together, and reads correct only while answered is true.
 */
package common.app.core.model;

/**
 * One question of a section (bank), the error book, the favourites or a video lesson. Saved as
 * JSON, so it holds plain fields only. {@code answer} is the correct answer, {@code userAnswer}
 * the one given.
 */
public class Exercise {
    /**
     * The id fields tie the question to its user, unit, section and lesson. Several of them have
     * only setters and are read back only through the saved JSON.
     */
    private String id;
    private String userId;
    private String unitId;
    private String sectionId;
    private String lessonId;
    /** "1".."6" in a video lesson; "1", "2" or "5" in the bank. */
    private String type;
    private String index;
    private String question;
    private String subQuestion;
    /** A lesson's question as sent, question and sub-question split by '^'. */
    private String rawQuestion;
    /** The options, one a line ("\r\n"). */
    private String options;
    /**
     * Compared with userAnswer, both trimmed and without case, when a bank page grades it.
     */
    private String answer;
    /**
     * Null until an answer is given; bank pages refill their views from it when they are rebuilt.
     */
    private String userAnswer;
    /**
     * Shown under a fill-in question as "提示：" plus the text; when empty, that line is hidden.
     */
    private String hint;
    private String note;
    private String remark;
    /**
     * Shown on the line below the right-or-wrong message once the question is answered.
     */
    private String explanation;
    private String audio;
    private String image;
    private String imageNames;
    private String prompt;
    /** When the lesson video pauses for this question, in seconds. */
    private String time;
    /**
     * Has only a setter, like finished and locked below; these values are kept only through the
     * saved JSON.
     */
    private String selected;
    private boolean finished;
    private boolean locked;
    /**
     * Set to true by a bank page at the same moment as correct; from then on the page stays
     * locked.
     */
    private boolean answered;
    /**
     * Has no meaning while answered is false.
     */
    private boolean correct;

    /**
     * Single-choice pages split this on '|' into the options A, B, C and so on.
     */
    public String extra;
    /** The base URL the media files of this question are fetched from. */
    public String url;
    /** The URL prefixes of the option pictures, one a line ("\r\n"). */
    public String imageUrls;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getSectionId() {
        return sectionId;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getSubQuestion() {
        return subQuestion;
    }

    public void setSubQuestion(String subQuestion) {
        this.subQuestion = subQuestion;
    }

    public String getRawQuestion() {
        return rawQuestion;
    }

    public void setRawQuestion(String rawQuestion) {
        this.rawQuestion = rawQuestion;
    }

    public String getOptions() {
        return options;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getUserAnswer() {
        return userAnswer;
    }

    public void setUserAnswer(String userAnswer) {
        this.userAnswer = userAnswer;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setImageNames(String imageNames) {
        this.imageNames = imageNames;
    }

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setSelected(String selected) {
        this.selected = selected;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isAnswered() {
        return answered;
    }

    public void setAnswered(boolean answered) {
        this.answered = answered;
    }

    public boolean isCorrect() {
        return correct;
    }

    public void setCorrect(boolean correct) {
        this.correct = correct;
    }
}
