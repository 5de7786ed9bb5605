/*
 * Constants shared across the app: the API base URL, fragment tags, shared-preference keys, tab
 * indexes, difficulty levels, plan and measure type codes, a second in milliseconds, HTML font
 * markup and dialog request codes.
 */
package com.sydafen.thirtydays.utils;

public class AppConstants {

    // Base URL
    public static String BASE_URL() {
        // Read from the system property thirtydays.baseUrl on every call, with the literal used
        // when the property is not set.
        return System.getProperty("thirtydays.baseUrl", "http://api.thirtydays.example/thirtydays/");
    }

    // Fragment Tags
    public static final String FRAGMENT_TAG_WORKOUT_PLAN = "workoutPlanFragment";
    public static final String FRAGMENT_TAG_ADD_WORKOUT = "addWorkoutFragment";
    public static final String FRAGMENT_TAG_HOW_TO = "howToFragment";
    public static final String FRAGMENT_TAG_WORKOUT = "workoutFragment";
    public static final String FRAGMENT_TAG_WORKOUT_COMPLEX = "complexWorkourFragment";
    public static final String FRAGMENT_TAG_WORKOUT_SEQUENCE = "sequenceWorkourFragment";
    public static final String FRAGMENT_TAG_CHANGE_LEVEL = "changeLevelFragment";
    public static final String FRAGMENT_TAG_REMINDER = "reminderFragment";
    public static final String FRAGMENT_TAG_ADD_WORKOUT_PARENT = "addWorkoutParentFragment";
    public static final String FRAGMENT_TAG_ADD_WORKOUT_DETAIL = "addWorkoutDetailFragment";

    // Shared Prefs
    public static final String SP_LATEST_VERSION = "latestVersion";
    /**
     * Holds the JSON map from workout id to alarm time in milliseconds that AlarmHelper reads and
     * writes.
     */
    public static final String SP_ALARMS = "alarms";
    public static final String SP_DONT_ASK_SHARE = "dontAskShare";
    public static final String SP_PURCHASED = "purchased";

    // Tabs
    public static final int TAB_FREE = 0;
    public static final int TAB_PREMIUM = 1;

    // Difficulty multipliers
    public static final int MULTIPLIER_EASY = 0;
    /**
     * Levels are stored in the workouts.level column, and Database.addPlanForUser starts each new
     * workout at MULTIPLIER_MEDIUM.
     */
    public static final int MULTIPLIER_MEDIUM = 1;
    public static final int MULTIPLIER_HARD = 2;
    public static final int MULTIPLIER_EXTREME = 3;

    /**
     * Plan type codes stored in plansv1.type. Database.getWorkout uses them to choose how the days
     * column is parsed, and Database.addChallengeId uses them to choose which JSON field fills it.
     */
    public static final int TYPE_SINGLE = 1;
    public static final int TYPE_MULTIPLE = 2;
    public static final int TYPE_SEQUENCE = 3;

    /**
     * These share values 1 and 2 with TYPE_SINGLE and TYPE_MULTIPLE, so the two groups must not be
     * compared with each other.
     */
    public static final int TYPE_TIME = 1;
    public static final int TYPE_REPS = 2;

    /**
     * The order here is the reverse of TYPE_TIME and TYPE_REPS: reps is 1 and time is 2.
     */
    public static final int COMPLEX_REPS = 1;
    public static final int COMPLEX_TIME = 2;

    // A second
    public static final int SECOND = 1000;

    /**
     * HTML colour tags for formatted text, and each opening tag needs a matching FONT_CLOSE.
     */
    public static final String GREY_OPEN = "<font color='#AAAAAA'>";
    public static final String BLUE_OPEN = "<font color='#3498DB'>";
    public static final String FONT_CLOSE = "</font>";

    // Request Code used in dialogs
    public static final int REQUEST_CODE_SHARE_DIALOG = 101;
    /**
     * Request codes 101 to 104 are distinct, so each dialog's result can be told apart by its
     * code.
     */
    public static final int REQUEST_CODE_REMINDER_DIALOG = 102;
    public static final int REQUEST_CODE_DAY_OFF_DIALOG = 103;
    public static final int REQUEST_CODE_CONGRATULATIONS_DIALOG = 104;
}
