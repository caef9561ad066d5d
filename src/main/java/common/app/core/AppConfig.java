/*
 * Static fields shared by all screens for the life of the process; one screen sets a field before
 * starting the next, which reads it.
 */
package common.app.core;

import java.util.ArrayList;

import common.app.core.model.Exercise;
import common.app.core.model.Lesson;
import common.app.core.model.UnitInfo;

/** What one screen hands to the next. */
public class AppConfig {
    /** The server's base and share URLs from the last login. */
    public static String baseUrl = "";
    public static String shareUrl = "";

    /** The unit a tab opened. */
    public static UnitInfo currentUnit;

    /** The questions of the open section. */
    public static ArrayList<Exercise> exercises;

    /** The unit's video lessons and the one being played. */
    public static ArrayList<Lesson> lessons;
    /**
     * -1 while no lesson has been chosen.
     */
    public static int lessonIndex = -1;
    /** The sub-item chosen inside the lesson; -1 for none. */
    public static int selectedSubIndex = -1;

    /** Where the first player paused, in ms, for the second player to start from. */
    public static int savedPosition;
}
