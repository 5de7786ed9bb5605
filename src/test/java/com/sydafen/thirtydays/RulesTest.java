/*
 * Unit tests for the app's rules, mostly run against the static current workout that simple
 * builds. The pure checks call UtilityMethods directly for day values, JSON parsers and share
 * texts. The others start MainActivity through AppTestBase and read back what the database and
 * default shared preferences hold after fails are marked, alarms are kept and plans are stored.
 * Because the current workout is static, each test sets it before the call it checks.
 */
package com.sydafen.thirtydays;

import android.content.DialogInterface;
import android.preference.PreferenceManager;

import com.sydafen.thirtydays.activities.MainActivity;
import com.sydafen.thirtydays.fragments.ComplexWorkoutFragment;
import com.sydafen.thirtydays.pojo.ComplexDay;
import com.sydafen.thirtydays.pojo.ComplexExercise;
import com.sydafen.thirtydays.pojo.SequenceDay;
import com.sydafen.thirtydays.pojo.Success;
import com.sydafen.thirtydays.pojo.Workout;
import com.sydafen.thirtydays.utils.AlarmHelper;
import com.sydafen.thirtydays.utils.Database;
import com.sydafen.thirtydays.utils.UtilityMethods;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The rules the jobs rest on: day values, parsers, share texts, progress and fail counting,
 * stored alarms and plans.
 */
public class RulesTest extends AppTestBase {

    /**
     * Builds a type 1 workout from repsTime, startingValue and level and makes it the current
     * workout, so later UtilityMethods calls read it; each call replaces the current workout that
     * the previous call set.
     */
    private static Workout simple(int repsTime, int startingValue, int level) {
        Workout workout = new Workout();
        workout.type = 1;
        workout.repsTime = repsTime;
        workout.startingValue = startingValue;
        workout.level = level;
        // The list always ends up with 32 entries, so a currentDay up to 31 indexes it; the first
        // four entries hold 0, 1, 2 and -1, and the rest hold 1.
        workout.days = new ArrayList<>(Arrays.asList(0, 1, 2, -1));
        while (workout.days.size() < 32) workout.days.add(1);
        workout.success = new Success();
        Workout.setCurrentWorkout(workout);
        return workout;
    }

    @Test
    public void dayValuesGrowWithTheDayAndTheLevel() {
        // Start 12 at level 1 with repsTime 1 gives 36 on day 2, while repsTime 2 at level 2 gives
        // only 20, so repsTime changes how the value grows.
        simple(1, 12, 1);
        assertEquals(36, UtilityMethods.getIncrementedValue(2));
        simple(2, 12, 2);
        assertEquals(20, UtilityMethods.getIncrementedValue(2));
        // A starting value above 20 grows by 20 at most per multiplier step.
        simple(1, 30, 0);
        assertEquals(40, UtilityMethods.getIncrementedValue(1));
        // A level outside 0..3 adds nothing.
        simple(1, 12, 7);
        assertEquals(12, UtilityMethods.getIncrementedValue(2));
        // multiplierForLevel maps level 0 to 0.5 and level 3 to 3; timeStringFromSeconds pads the
        // seconds to two digits, so 125 gives 2m 05s.
        assertEquals(0.5f, UtilityMethods.multiplierForLevel(0), 0);
        assertEquals(3f, UtilityMethods.multiplierForLevel(3), 0);
        assertEquals("2m 05s", UtilityMethods.timeStringFromSeconds(125));
    }

    @Test
    public void parsersKeepOrDropBadEntriesAsTheirDaysNeed() throws Exception {
        // A day that is not a number becomes 0 and is not dropped, which keeps every later day at
        // its index; a routine step without seconds is dropped instead, so C moves to index 1.
        assertEquals(Arrays.asList(0, 3, 0, -1), UtilityMethods.daysFromJson("[0, 3, \"x\", -1]"));
        ArrayList<SequenceDay> routine = UtilityMethods.sequenceDaysFromJson(
                "[{\"name\": \"A\", \"seconds\": 5}, {\"name\": \"B\"}, {\"name\": \"C\", \"seconds\": 7}]");
        assertEquals(2, routine.size());
        assertEquals("C", routine.get(1).name);
        // Complex days come as an array of arrays, each inner array wrapping one day object; a
        // bare object at the outer level throws JSONException.
        ArrayList<ComplexDay> days = UtilityMethods.complexDaysFromJson(
                "[[{\"dayOff\": true, \"exercises\": []}], [{\"dayOff\": false, \"exercises\": [{\"name\": \"Squats\", \"base\": 10, \"repsTime\": 1}]}]]");
        assertTrue(days.get(0).dayOff);
        assertEquals(10, days.get(1).exercises.get(0).base);
        try {
            UtilityMethods.complexDaysFromJson("[{\"dayOff\": true}]");
            fail("a day that is not an array was taken");
        } catch (JSONException expected) {
        }
        // A Success survives a round trip unchanged, keys and key order included.
        Success success = UtilityMethods.successJsonToObject("{\"successDayNumber\":4,\"successDayResult\":false,\"successDayFailNumber\":2}");
        assertEquals("{\"successDayNumber\":4,\"successDayResult\":false,\"successDayFailNumber\":2}", UtilityMethods.successObjectToJson(success));
    }

    @Test
    public void shareTextsFollowThePlanType() {
        Workout workout = simple(1, 12, 1);
        // Day 31 is the end day: with repsTime 1 the text shows the seconds argument, so 70 is
        // shown as 1m 10s.
        workout.currentDay = 31;
        assertEquals("As Long As You Can (1m 10s). Get the app on iOS and Android", UtilityMethods.getSocialDescription(70));
        // On other days the argument is not shown; the text gives day 2's value, 36 s for this
        // workout, next to the day number as stored.
        workout.currentDay = 2;
        assertEquals("Day 2 (0m 36s). Get the app on iOS and Android", UtilityMethods.getSocialDescription(0));
        workout = simple(2, 12, 1);
        workout.currentDay = 31;
        // With repsTime 2 the end-day text shows finalValue, 55, and ignores the argument.
        workout.finalValue = 55;
        assertEquals("As Many As You Can (55). Get the app on iOS and Android", UtilityMethods.getSocialDescription(0));

        // For type 2 the text shows currentDay plus one and lists the exercise names of that
        // complex day; type 3 shows only the day.
        workout.type = 2;
        workout.currentDay = 0;
        ComplexDay day = new ComplexDay();
        day.exercises = new ArrayList<>();
        for (String name : new String[]{"Squats", "Plank"}) {
            ComplexExercise exercise = new ComplexExercise();
            exercise.name = name;
            day.exercises.add(exercise);
        }
        workout.complexDays = new ArrayList<>(Arrays.asList(day));
        assertEquals("Day 1 (Squats, Plank). Get the app on iOS and Android", UtilityMethods.getSocialDescription(0));
        workout.type = 3;
        assertEquals("Day 1. Get the app on iOS and Android", UtilityMethods.getSocialDescription(0));
    }

    @Test
    public void failsCountUpAndTheThirdOffersToGoBackNoFurtherThanDayZero() throws Exception {
        MainActivity activity = startMain();
        Workout workout = storeWorkout(1, 0, 12);
        Workout.setCurrentWorkout(workout);
        workout.currentDay = 0;
        // Each fail raises successDayFailNumber in the stored workout; the third call returns true
        // and asks to go back a day, and accepting at day 0 keeps the day at 0 and clears the
        // count.
        ComplexWorkoutFragment.markSuccess(activity, false);
        ComplexWorkoutFragment.markSuccess(activity, false);
        assertEquals(2, stored(workout.workoutId).success.successDayFailNumber);
        assertTrue(ComplexWorkoutFragment.markSuccess(activity, false));
        answer("Go back a day?", DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, stored(workout.workoutId).success.successDayNumber);
        assertEquals(0, stored(workout.workoutId).success.successDayFailNumber);

        workout.currentDay = 5;
        // A success stores the next day, so a success on day 5 records 6.
        ComplexWorkoutFragment.markSuccess(activity, true);
        assertEquals(6, stored(workout.workoutId).success.successDayNumber);
    }

    @Test
    public void storedAlarmsKeepOneTimePerWorkout() throws Exception {
        MainActivity activity = startMain();
        AlarmHelper helper = AlarmHelper.getInstance(activity);
        // All alarms sit in one JSON object under the alarms key, keyed by workout id; adding id 1
        // again replaces 100 with 300 and adds no entry.
        helper.addAlarmToSharedPrefs(1, 100L);
        helper.addAlarmToSharedPrefs(2, 200L);
        helper.addAlarmToSharedPrefs(1, 300L);
        assertEquals("{\"1\":300,\"2\":200}", PreferenceManager.getDefaultSharedPreferences(activity).getString("alarms", null));
        // Removing the last alarm removes the key itself, so the read gives null and not an empty
        // object.
        helper.removeAlarmFromSharedPrefs(1);
        helper.removeAlarmFromSharedPrefs(2);
        assertNull(PreferenceManager.getDefaultSharedPreferences(activity).getString("alarms", null));

        Workout workout = storeWorkout(2, 1, 10);
        helper.setAlarmForWorkout(workout.workoutId, -1L);
        // Deleting a workout also clears its stored alarm, so the key is gone again.
        Database.getInstance(activity).deleteWorkoutWithId(workout.workoutId);
        assertNull(PreferenceManager.getDefaultSharedPreferences(activity).getString("alarms", null));
    }

    @Test
    public void plansWithQuotesAreStoredAndFilteredByPrice() throws Exception {
        MainActivity activity = startMain();
        Database db = Database.getInstance(activity);
        // The apostrophes in the name and description must survive storage; the new plan then sits
        // at index 1 of getAllPlans(false).
        db.addChallengeId(9, new JSONObject("{\"name\": \"Jack's Plan\", \"description\": \"It's hard\", \"type\": 1,"
                + " \"days\": [0, 1], \"howto\": \"x\", \"repsTime\": 2, \"free\": false, \"image\": \"a.png\"}"));
        // After this insert the flag changes the count: three plans for false and four for true.
        assertEquals(3, db.getAllPlans(false).size());
        assertEquals("Jack's Plan", db.getAllPlans(false).get(1).planName);
        assertEquals(4, db.getAllPlans(true).size());
    }
}
