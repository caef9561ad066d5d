/*
 * Keeps a unit's numeric id and offers two views of it: getId gives it as a string, for the server
 * calls and question rows, and getUnitId gives it as an int.
 */
package common.app.core.model;

/** A unit of the current book, as a tab hands it to the next screen. */
public class UnitInfo {
    private int id;
    private String name;
    private String courseId;

    /**
     * String.valueOf turns id 7 into "7", and a unit whose id was never set gives "0".
     */
    public String getId() {
        return String.valueOf(id);
    }

    public int getUnitId() {
        return id;
    }

    public String getUnitName() {
        return name;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }
}
