/*
 * Keeps a catalogue of plans in table plansv1 and the user's workouts in table workouts, in the
 * SQLite file stronglifts.db. Every public method opens the database through connectDB, which also
 * creates both tables if they are missing, runs its statements and then closes it. All methods
 * share the single db field, so one method must not run between another's connect and close.
 * Workouts point to plans by planId and are read back with a LEFT JOIN. Deleting a workout also
 * clears its alarm through AlarmHelper.
 */
package com.sydafen.thirtydays.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.sydafen.thirtydays.pojo.Plan;
import com.sydafen.thirtydays.pojo.Success;
import com.sydafen.thirtydays.pojo.Workout;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Database {

    private static Database instance;
    /**
     * Replaced on every connectDB call and only usable until the matching closeDB.
     */
    SQLiteDatabase db;
    Context ctx;

    /**
     * The first caller's context is kept, and it also serves the AlarmHelper singleton used in
     * deleteWorkoutWithId.
     */
    public static Database getInstance(Context ctx) {
        if (instance == null) instance = new Database(ctx);
        return instance;
    }

    public Database(Context ctx) {
        this.ctx = ctx;
    }

    public void connectDB() {
        db = ctx.openOrCreateDatabase("stronglifts.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
        createTables();
    }

    public void closeDB() {
        db.close();
    }

    private void createTables() {
        // The column order matters, because getAllPlans reads by index: 0 id, 1 name, 2
        // description, 3 type, 4 days, 5 howToLink, 6 repsTime, 7 free, 8 image.
        String CREATE_TABLE_PLANS_V1 = "CREATE TABLE IF NOT EXISTS plansv1 (id INTEGER PRIMARY KEY, name TEXT, description TEXT, type INTEGER, days TEXT, howToLink TEXT, repsTime INTEGER, free INTEGER, image TEXT);";
        db.execSQL(CREATE_TABLE_PLANS_V1);

        // id is an INTEGER PRIMARY KEY, so SQLite assigns it when addPlanForUser leaves it out.
        String CREATE_TABLE_WORKOUTS = "CREATE TABLE IF NOT EXISTS workouts (id INTEGER PRIMARY KEY, planId INTEGER, progress TEXT, startingValue INTEGER, level INTEGER, finalValue INTEGER);";
        db.execSQL(CREATE_TABLE_WORKOUTS);
    }

    /**
     * @param free boolean, whether to get the free plans or the premium plans
     * @return ArrayList<Plan> containing plans asked for
     */
    public ArrayList<Plan> getAllPlans(boolean free) {
        ArrayList<Plan> plans = new ArrayList<Plan>();

        connectDB();

        // The selection becomes "free = 1" for free plans or "free = 0" for premium plans, sorted
        // by name.
        Cursor cursor = db.query("plansv1", null, "free = " + freeBooleanToInt(free), null, null, null, "name ASC");

        // On an empty result the cursor is already after the last row, so the loop is skipped and
        // an empty list is returned.
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Plan plan = new Plan();

            plan.planId = cursor.getInt(0);
            plan.planName = cursor.getString(1);
            plan.planDescription = cursor.getString(2);
            plan.planType = cursor.getInt(3);
            // Column 5 is howToLink, while the days and repsTime columns are not read here.
            plan.link = cursor.getString(5);
            plan.free = freeIntToBoolean(cursor.getInt(7));
            plan.image = cursor.getString(8);

            plans.add(plan);

            cursor.moveToNext();
        }

        cursor.close();

        closeDB();

        return plans;
    }

    public int getNumberOfPlans() {
        connectDB();

        Cursor countCursor = db.rawQuery("SELECT count(*) FROM plansv1", null);
        countCursor.moveToFirst();
        int count = countCursor.getInt(0);
        countCursor.close();

        closeDB();

        return count;
    }

    public int numberOfWorkoutsWithPlanId(int planId) {
        connectDB();

        // The id is written as a quoted literal, and SQLite converts it to a number when comparing
        // against the INTEGER column.
        Cursor countCursor = db.rawQuery("SELECT COUNT(*) FROM workouts WHERE planId = '" + planId + "'", null);
        countCursor.moveToFirst();
        int count = countCursor.getInt(0);
        countCursor.close();

        closeDB();

        return count;
    }

    /**
     * Each call adds another workouts row, even for a plan the user already has;
     * numberOfWorkoutsWithPlanId counts such rows.
     */
    public void addPlanForUser(Plan plan) {
        connectDB();

        // A new workout starts at day 0 with no result and no failures.
        Success success = new Success();
        success.successDayNumber = 0;
        success.successDayResult = false;
        success.successDayFailNumber = 0;

        String planId = Integer.toString(plan.planId);
        String progress = UtilityMethods.successObjectToJson(success);
        String startingValue = Integer.toString(0);
        String level = Integer.toString(AppConstants.MULTIPLIER_MEDIUM);
        String finalValue = Integer.toString(0);

        db.execSQL("INSERT INTO workouts (planId, progress, startingValue, level, finalValue) VALUES ('" + planId + "', '" + progress + "', '" + startingValue + "', '" + level + "', '" + finalValue + "');");

        closeDB();
    }

    public ArrayList<Workout> getWorkoutsForUser() {
        ArrayList<Workout> workouts = new ArrayList<Workout>();

        connectDB();

        // The LEFT JOIN keeps a workout even when its plan row is missing, in which case the plan
        // columns come back null.
        String sql = "SELECT workouts.id, workouts.planId, workouts.progress, plansv1.name, plansv1.image, plansv1.type FROM workouts LEFT JOIN plansv1 ON workouts.planId = plansv1.id;";

        Cursor cursor = db.rawQuery(sql, null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Workout workout = new Workout();

            workout.workoutId = cursor.getInt(0);
            workout.planId = cursor.getInt(1);
            workout.success = UtilityMethods.successJsonToObject(cursor.getString(2));
            workout.planName = cursor.getString(3);
            workout.planImage = cursor.getString(4);
            workout.type = cursor.getInt(5);

            workouts.add(workout);

            cursor.moveToNext();
        }

        cursor.close();

        closeDB();

        return workouts;
    }

    public int getNumberOfWorkouts() {
        connectDB();

        Cursor countCursor = db.rawQuery("SELECT count(*) FROM workouts", null);
        countCursor.moveToFirst();
        int count = countCursor.getInt(0);
        countCursor.close();

        closeDB();

        return count;
    }

    /**
     * The alarm's preference entry and its scheduled alarm are cleared while the database is still
     * open.
     */
    public void deleteWorkoutWithId(int workoutId) {
        connectDB();

        String workoutIdText = Integer.toString(workoutId);

        db.execSQL("DELETE FROM workouts WHERE id = '" + workoutIdText + "';");

        AlarmHelper.getInstance(ctx).removeAlarmFromSharedPrefs(workoutId);
        AlarmHelper.getInstance(ctx).removeAlarmsForWorkout(workoutId);

        closeDB();
    }

    /**
     * If no row has this id, the loop never runs and a blank Workout is returned.
     */
    public Workout getWorkout(int workoutId) {
        Workout workout = new Workout();

        connectDB();

        String sqlQuery = String.format("SELECT workouts.id, workouts.planId, workouts.progress, plansv1.name, plansv1.days, workouts.startingValue, workouts.level, plansv1.type, workouts.finalValue, plansv1.repsTime FROM workouts LEFT JOIN plansv1 ON workouts.planId = plansv1.id WHERE workouts.id = '%d';", workoutId);
        Cursor cursor = db.rawQuery(sqlQuery, null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            workout.workoutId = cursor.getInt(0);
            workout.planId = cursor.getInt(1);
            workout.type = cursor.getInt(7);
            workout.success = UtilityMethods.successJsonToObject(cursor.getString(2));
            workout.planName = cursor.getString(3);

            // The days text is parsed according to the plan type, and any other type leaves all
            // three day fields unset.
            if (workout.type == AppConstants.TYPE_SINGLE) {
                workout.days = UtilityMethods.daysFromJson(cursor.getString(4));
            } else if (workout.type == AppConstants.TYPE_MULTIPLE) {
                try {
                    // A parse failure is only printed, leaving complexDays unset while the other
                    // fields are still filled.
                    workout.complexDays = UtilityMethods.complexDaysFromJson(cursor.getString(4));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (workout.type == AppConstants.TYPE_SEQUENCE) {
                workout.sequenceDays = UtilityMethods.sequenceDaysFromJson(cursor.getString(4));
            }

            workout.startingValue = cursor.getInt(5);
            workout.level = cursor.getInt(6);
            workout.finalValue = cursor.getInt(8);
            workout.repsTime = cursor.getInt(9);

            cursor.moveToNext();
        }

        cursor.close();

        closeDB();

        return workout;
    }

    /**
     * Each of the update methods below writes a single column for the row matching
     * workout.workoutId, and changes nothing if no such row exists.
     */
    public void updateWorkoutLevel(Workout workout) {
        connectDB();

        int level = workout.level;
        int workoutId = workout.workoutId;

        db.execSQL("UPDATE workouts SET level = '" + level + "' WHERE id = '" + workoutId + "';");

        closeDB();
    }

    public void updateWorkoutStartingValue(Workout workout) {
        connectDB();

        int value = workout.startingValue;
        int workoutId = workout.workoutId;

        db.execSQL("UPDATE workouts SET startingValue = '" + value + "' WHERE id = '" + workoutId + "';");

        closeDB();
    }

    public void updateWorkoutProgress(Workout workout) {
        connectDB();

        // Progress is stored as the JSON form of the Success object, the same form that getWorkout
        // parses back.
        String progress = UtilityMethods.successObjectToJson(workout.success);
        int workoutId = workout.workoutId;

        db.execSQL("UPDATE workouts SET progress = '" + progress + "' WHERE id = '" + workoutId + "';");

        closeDB();
    }

    public void updateWorkoutFinalValue(Workout workout) {
        connectDB();

        int value = workout.finalValue;
        int workoutId = workout.workoutId;

        db.execSQL("UPDATE workouts SET finalValue = '" + value + "' WHERE id = '" + workoutId + "';");

        closeDB();
    }

    /**
     * Inserts the plan into the database, or updates it if a plan with this id is already stored
     *
     * @param planId     integer, our id for the plan
     * @param jsonObject object, json object holding info for the plan
     * @throws JSONException
     */
    public void addChallengeId(int planId, JSONObject jsonObject) throws JSONException {
        // This check opens and closes the database itself, before the statement below is built.
        boolean updateNeeded = updateNeededForPlanId(planId);

        StringBuilder sqlStatement = new StringBuilder();

        if (!updateNeeded) {
            Log.d("DB", "INSERT");

            // The days column holds the "days" string for single plans, the "routine" string for
            // sequence plans and the text of the "days" array for any other type.
            sqlStatement.append("INSERT INTO plansv1 (id, name, description, type, days, howToLink, repsTime, free, image) VALUES (");
            sqlStatement.append(planId);
            sqlStatement.append(", '");
            sqlStatement.append(escapeSql(jsonObject.getString("name")));
            sqlStatement.append("', '");
            sqlStatement.append(escapeSql(jsonObject.getString("description")));
            sqlStatement.append("', ");
            sqlStatement.append(jsonObject.getInt("type"));
            sqlStatement.append(", '");

            if (jsonObject.getInt("type") == AppConstants.TYPE_SINGLE) {
                sqlStatement.append(escapeSql(jsonObject.getString("days")));
            } else if (jsonObject.getInt("type") == AppConstants.TYPE_SEQUENCE) {
                sqlStatement.append(escapeSql(jsonObject.getString("routine")));
            } else {
                // Example: a type 2 plan stores its days array serialized to text, such as [...].
                sqlStatement.append(escapeSql(jsonObject.getJSONArray("days").toString()));
            }

            sqlStatement.append("', '");
            sqlStatement.append(escapeSql(jsonObject.getString("howto")));
            sqlStatement.append("', ");

            if (jsonObject.getInt("type") == AppConstants.TYPE_SINGLE) {
                // Only single plans carry repsTime, and every other type stores 0.
                sqlStatement.append(jsonObject.getInt("repsTime"));
            } else {
                sqlStatement.append(0);
            }

            sqlStatement.append(", ");

            // The JSON boolean is stored as 1 or 0, the form getAllPlans filters on.
            int free = freeBooleanToInt(jsonObject.getBoolean("free"));

            sqlStatement.append(free);

            sqlStatement.append(", '");
            sqlStatement.append(escapeSql(jsonObject.getString("image")));
            sqlStatement.append("');");
        } else {
            Log.d("DB", "UPDATE");
            sqlStatement.append("UPDATE plansv1 SET ");
            // Each assignment ends in a comma except image, so the SET list ends cleanly before
            // WHERE.
            sqlStatement.append(String.format("name = '%s',", escapeSql(jsonObject.getString("name"))));
            sqlStatement.append(String.format("description = '%s',", escapeSql(jsonObject.getString("description"))));
            sqlStatement.append(String.format("type = %d,", jsonObject.getInt("type")));

            if (jsonObject.getInt("type") == AppConstants.TYPE_SINGLE) {
                sqlStatement.append(String.format("days = '%s',", escapeSql(jsonObject.getString("days"))));
            } else if (jsonObject.getInt("type") == AppConstants.TYPE_SEQUENCE) {
                sqlStatement.append(String.format("days = '%s',", escapeSql(jsonObject.getString("routine"))));
            } else {
                sqlStatement.append(String.format("days = '%s',", escapeSql(jsonObject.getJSONArray("days").toString())));
            }

            sqlStatement.append(String.format("howToLink = '%s',", escapeSql(jsonObject.getString("howto"))));

            if (jsonObject.getInt("type") == AppConstants.TYPE_SINGLE) {
                sqlStatement.append(String.format("repsTime = %d,", jsonObject.getInt("repsTime")));
            } else {
                sqlStatement.append(String.format("repsTime = %d,", 0));
            }

            int free = freeBooleanToInt(jsonObject.getBoolean("free"));

            sqlStatement.append(String.format("free = %d,", free));
            sqlStatement.append(String.format("image = '%s'", escapeSql(jsonObject.getString("image"))));
            sqlStatement.append(String.format(" WHERE id = %d;", planId));
        }

        // Opened only once the plan's JSON is read, so a missing field leaves no handle open.
        connectDB();
        db.execSQL(sqlStatement.toString());

        closeDB();
    }

    /**
     * Check whether a plan with this id is already stored
     *
     * @param planId integer, our plan id value
     * @return boolean, true is update needed, false no update needed
     */
    private boolean updateNeededForPlanId(int planId) {
        connectDB();

        String query = "SELECT COUNT(*) FROM plansv1 WHERE id = " + planId;
        Cursor countCursor = db.rawQuery(query, null);
        countCursor.moveToFirst();
        int count = countCursor.getInt(0);
        countCursor.close();

        closeDB();

        // Any stored row with this id means the plan must be updated rather than inserted.
        return count != 0;
    }

    private boolean freeIntToBoolean(int free) {
        // Only 1 reads as free, and any other stored value reads as premium.
        return free == 1;
    }

    private int freeBooleanToInt(boolean free) {
        return free ? 1 : 0;
    }

    // Doubles single quotes so the value can be placed inside an SQL string literal
    private static String escapeSql(String value) {
        // Example: "Bob's plan" becomes "Bob''s plan", which SQLite reads back as Bob's plan.
        return value.replace("'", "''");
    }


}
