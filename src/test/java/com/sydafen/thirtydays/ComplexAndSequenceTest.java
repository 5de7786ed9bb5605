/*
 * Drives complex and sequence workout days end to end through MainActivity against the local plans
 * server. Plan 3 of the stub data opens as the complex plan and plan 4 as the sequence plan. The
 * complex tests run each exercise through WorkoutFragment and check the per-exercise marks, the
 * result dialog and the stored success and fail counts. The sequence tests first shorten the
 * routine in the server data so its real-time timers end within seconds. They then check the
 * countdown, pausing, progress through the exercises, the recorded answer, the scheduled reminder
 * and the cleanup on leaving.
 */
package com.sydafen.thirtydays;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydafen.thirtydays.activities.MainActivity;
import com.sydafen.thirtydays.fragments.ComplexWorkoutFragment;
import com.sydafen.thirtydays.fragments.SequenceWorkoutFragment;
import com.sydafen.thirtydays.fragments.WorkoutFragment;
import com.sydafen.thirtydays.fragments.WorkoutPlanFragment;
import com.sydafen.thirtydays.pojo.Workout;

import org.junit.Test;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 15 and 16: a complex day's exercises and a sequence day's timed routine.
 */
public class ComplexAndSequenceTest extends AppTestBase {

    private static int markOf(GridView grid, int position) {
        // Builds a fresh cell for the position and returns the resource its rightImage drawable
        // was created from, which tells circle, tick and cross apart.
        ImageView image = (ImageView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.rightImage);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private static String title(MainActivity activity) {
        // Reads the title view of the fragment shown under the "dialog" tag.
        return ((TextView) shownDialog(activity).getView().findViewById(R.id.title)).getText().toString();
    }

    private static GridView exercises(MainActivity activity) {
        assertTrue(current(activity) instanceof ComplexWorkoutFragment);
        return (GridView) activity.findViewById(R.id.gridView);
    }

    /**
     * Does one exercise from the complex day's list and answers whether it was done.
     */
    private void doExercise(MainActivity activity, int position, boolean done) throws Exception {
        // Taps the exercise, starts it, polls until the yes/no buttons appear when the exercise
        // ends, then answers.
        tap(exercises(activity), position);
        assertTrue(current(activity) instanceof WorkoutFragment);
        click(activity.findViewById(R.id.startButton));
        waitFor(() -> activity.findViewById(R.id.yesNoButtons).getVisibility() == View.VISIBLE);
        click(activity.findViewById(done ? R.id.yes : R.id.no));
    }

    @Test
    public void complexDayRecordsEachExerciseThenTheDay() throws Exception {
        startMain();
        // Plan 3 at successDayNumber 1: position 1 in the plan grid opens that day, and its screen
        // is titled "Day 2".
        Workout workout = storeWorkout(3, 1, 0);
        MainActivity activity = openDay(workout.workoutId, 1);
        GridView grid = exercises(activity);
        assertEquals("Day 2", text(activity, R.id.title));
        assertEquals(Arrays.asList("Squats: 12reps"), texts(grid.getAdapter().getView(0, null, grid)));
        // An exercise not yet answered shows the circle.
        assertEquals(R.drawable.complex_circle, markOf(grid, 0));

        // Tapping the second exercise opens the plank with 25 seconds. Going back returns to the
        // list without recording anything.
        tap(grid, 1);
        assertEquals("Plank", text(activity, R.id.viewTitle));
        assertEquals("0m 25s", text(activity, R.id.viewTimeReps));
        activity.onBackPressed();
        idle();

        doExercise(activity, 0, true);
        assertEquals(R.drawable.complex_tick, markOf(exercises(activity), 0));
        // Shortens WorkoutFragment's second from its reset value of 1000 to 5, so the plank's
        // countdown runs through quickly.
        WorkoutFragment.second = 5;
        // As a timed starting test done earlier in the same run leaves it.
        WorkoutFragment.increment = true;
        doExercise(activity, 1, false);
        assertEquals(R.drawable.complex_cross, markOf(exercises(activity), 1));
        doExercise(activity, 2, true);

        // One "no" among three answers fails the day. "Unlucky" shows, successDayNumber stays at 1
        // and successDayFailNumber rises to 1.
        assertEquals("Unlucky", title(activity));
        click(shownDialog(activity).getView().findViewById(R.id.close));
        assertTrue(current(activity) instanceof WorkoutPlanFragment);
        assertEquals(1, stored(workout.workoutId).success.successDayNumber);
        assertEquals(1, stored(workout.workoutId).success.successDayFailNumber);

        // The same day again, with all three answered yes. "Congratulations!" shows, the day moves
        // to 2 and the fail count returns to 0.
        activity = openDay(workout.workoutId, 1);
        for (int i = 0; i < 3; i++) doExercise(activity, i, true);
        assertEquals("Congratulations!", title(activity));
        click(shownDialog(activity).getView().findViewById(R.id.close));
        assertEquals(2, stored(workout.workoutId).success.successDayNumber);
        assertEquals(0, stored(workout.workoutId).success.successDayFailNumber);
    }

    @Test
    public void leavingAComplexDayPartlyDoneRecordsAFail() throws Exception {
        startMain();
        Workout workout = storeWorkout(3, 0, 0);
        MainActivity activity = openDay(workout.workoutId, 0);
        // Leaving after one of the three exercises counts as a fail straight away: the "Unlucky"
        // dialog shows and a fail count of 1 is stored.
        doExercise(activity, 0, true);
        activity.onBackPressed();
        idle();
        assertEquals("Unlucky", title(activity));
        assertEquals(1, stored(workout.workoutId).success.successDayFailNumber);
    }

    @Test
    public void complexMarkCompleteAsksThenCongratulatesWithAReminder() throws Exception {
        startMain();
        Workout workout = storeWorkout(3, 0, 0);
        MainActivity activity = openDay(workout.workoutId, 0);
        ((android.widget.CheckBox) activity.findViewById(R.id.reminderCheck)).setChecked(true);
        menu(activity, R.id.action_complex_mark_complete);
        // The menu action asks in an AlertDialog titled "Mark Complete". Yes completes day 0
        // without doing any exercise, so successDayNumber becomes 1.
        answer("Mark Complete", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Congratulations!", title(activity));
        click(shownDialog(activity).getView().findViewById(R.id.close));
        assertEquals(1, stored(workout.workoutId).success.successDayNumber);
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
    }

    /**
     * Gives the sequence plan a routine of seconds-long exercises, as the timers run in real time.
     */
    private void shortRoutine(String routine) throws Exception {
        // The exact text must appear in plans.json, or editData fails. The default routine of 30,
        // 20 and 15 seconds would be too slow to wait for in real time.
        editData("[{\"name\": \"Jumping Jacks\", \"seconds\": 30}, {\"name\": \"High Knees\", \"seconds\": 20},"
                + " {\"name\": \"Burpees\", \"seconds\": 15}]", routine);
    }

    @Test
    public void sequenceDayRunsEachExerciseThenRecordsTheAnswer() throws Exception {
        shortRoutine("[{\"name\": \"Jumping Jacks\", \"seconds\": 1}, {\"name\": \"High Knees\", \"seconds\": 1}]");
        startMain();
        Workout workout = storeWorkout(4, 0, 0);
        MainActivity activity = openDay(workout.workoutId, 0);
        assertTrue(current(activity) instanceof SequenceWorkoutFragment);
        assertEquals("JUMPING JACKS", text(activity, R.id.currentExercise));
        assertEquals("HIGH KNEES", text(activity, R.id.nextExercise));
        // Before starting, the seconds view shows the current exercise's length, 1 here.
        assertEquals("1", text(activity, R.id.seconds));

        final MainActivity running = activity;
        // Starting shows PAUSE and the countdown. Once the countdown reads 5, a second click
        // pauses and the button reads START again.
        click(activity.findViewById(R.id.startButton));
        assertEquals("PAUSE", text(activity, R.id.startButton));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.countdown).getVisibility());
        waitFor(() -> text(running, R.id.countdown).equals("5"));
        click(activity.findViewById(R.id.startButton));
        assertEquals("START", text(activity, R.id.startButton));

        click(activity.findViewById(R.id.startButton));
        // After resuming, the wait allows 15 s because the countdown and both exercises run in
        // real time.
        waitFor(() -> text(running, R.id.currentExercise).equals("HIGH KNEES"), 15000);
        leaveAndReturn();
        // After leaving and returning, the routine is still on High Knees, with FINISHED as next
        // because it is the last exercise.
        assertEquals("HIGH KNEES", text(activity, R.id.currentExercise));
        assertEquals("FINISHED", text(activity, R.id.nextExercise));
        waitFor(() -> running.findViewById(R.id.completedView).getVisibility() == View.VISIBLE, 15000);

        click(activity.findViewById(R.id.yes));
        // Yes moves successDayNumber from 0 to 1 and schedules exactly one alarm.
        assertEquals(1, stored(workout.workoutId).success.successDayNumber);
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals("Congratulations!", title(activity));
        click(shownDialog(activity).getView().findViewById(R.id.close));
        assertTrue(current(activity) instanceof WorkoutPlanFragment);
    }

    @Test
    public void leavingASequenceDayStopsItsTimersSpeechAndScreenLock() throws Exception {
        startMain();
        Workout workout = storeWorkout(4, 0, 0);
        MainActivity activity = openDay(workout.workoutId, 0);
        // The Timer- thread count before starting is the baseline that the count must fall back to
        // after leaving.
        int timers = threads("Timer-");
        // The speech engine of the opened day. Leaving the app must shut it down, and the engine
        // made on return must in turn be shut down by back.
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        click(activity.findViewById(R.id.startButton));
        leaveAndReturn();
        assertTrue(shadowOf(speech).isShutdown());

        speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        activity.onBackPressed();
        idle();
        assertTrue(shadowOf(speech).isShutdown());
        // After back, the keep-screen-on flag must be cleared from the window.
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        waitFor(() -> threads("Timer-") <= timers);
    }

    @Test
    public void sequenceDayAnsweredNoRecordsAFail() throws Exception {
        shortRoutine("[{\"name\": \"Jumping Jacks\", \"seconds\": 1}]");
        startMain();
        Workout workout = storeWorkout(4, 3, 0);
        // Day 3 answered no: successDayNumber stays at 3 and the fail count goes to 1.
        MainActivity activity = openDay(workout.workoutId, 3);
        click(activity.findViewById(R.id.startButton));
        final MainActivity running = activity;
        waitFor(() -> running.findViewById(R.id.completedView).getVisibility() == View.VISIBLE, 15000);
        click(activity.findViewById(R.id.no));
        assertEquals(3, stored(workout.workoutId).success.successDayNumber);
        assertEquals(1, stored(workout.workoutId).success.successDayFailNumber);
        assertEquals("Unlucky", title(activity));
    }
}
