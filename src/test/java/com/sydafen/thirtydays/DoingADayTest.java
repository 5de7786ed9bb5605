/*
 * Drives single days of a simple workout through MainActivity under Robolectric, from opening a
 * day to the dialog that follows it. Each test stores a workout, opens one day, presses that day's
 * buttons, then reads the workout back with stored() to check the persisted progress, fail count,
 * starting or final value and any alarm. Timed days count down to a "Did You Complete It?"
 * question. Timed tests and challenges count up. Rep tests take their number from the picker
 * dialog. The static WorkoutFragment fields are set before START to steer the timer and read
 * afterwards to watch it.
 */
package com.sydafen.thirtydays;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.sydafen.thirtydays.activities.MainActivity;
import com.sydafen.thirtydays.dialogs.CongratulationsDialog;
import com.sydafen.thirtydays.fragments.WorkoutFragment;
import com.sydafen.thirtydays.fragments.WorkoutPlanFragment;
import com.sydafen.thirtydays.pojo.Workout;
import com.sydafen.thirtydays.utils.Database;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 11 to 14 and 17: a simple plan's days, from the plan grid to the congratulations dialog.
 */
public class DoingADayTest extends AppTestBase {

    /**
     * Returns the system alarm service so that its Robolectric shadow can list the alarms the app
     * has scheduled.
     */
    private static AlarmManager alarms(MainActivity activity) {
        return (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Types a number into the number picker stand-in and presses Set; returns its error line.
     */
    private static String pickNumber(MainActivity activity, String number) {
        // The picker is looked up by its tag, so the time/reps label must already have been
        // clicked to show it. Child 0 of its layout is the text field, child 1 the error line and
        // child 2 the Set button.
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("number_dialog");
        LinearLayout layout = (LinearLayout) ((ViewGroup) picker.getView()).getChildAt(0);
        ((EditText) layout.getChildAt(0)).setText(number);
        click(layout.getChildAt(2));
        // The error line is read after the click, so it reflects the number just submitted; an
        // accepted number leaves it as it was.
        return ((TextView) layout.getChildAt(1)).getText().toString();
    }

    private static void waitForTimeUp(final MainActivity activity) throws Exception {
        // The yes/no buttons appear only when a countdown reaches its end, so their visibility
        // marks time-up; waitFor keeps polling until it turns true.
        waitFor(() -> activity.findViewById(R.id.yesNoButtons).getVisibility() == View.VISIBLE);
    }

    @Test
    public void timedDayCountsDownPausesAndCompletes() throws Exception {
        startMain();
        // With 6 stored, Day 1 shows a target of 0m 12s, as the asserts below check.
        Workout workout = storeWorkout(1, 1, 6);
        MainActivity activity = openDay(workout.workoutId, 1);
        assertEquals("Day 1", text(activity, R.id.viewTitle));
        assertEquals("0m 12s", text(activity, R.id.viewTimeReps));

        // Set before the first START, since that click is what starts the timer.
        WorkoutFragment.second = 20;
        click(activity.findViewById(R.id.startButton));
        assertEquals("STOP", text(activity, R.id.startButton));
        // Back in the app the countdown runs on one timer, which STOP pauses.
        leaveAndReturn();
        click(activity.findViewById(R.id.startButton));
        assertEquals("START", text(activity, R.id.startButton));
        // The remaining time is captured at the moment of the pause. It is unchanged after 100 ms
        // and an idle, so STOP really halted the timer, and it is above zero, so the pause came
        // before time-up.
        int paused = WorkoutFragment.secondsRemaining;
        Thread.sleep(100);
        idle();
        assertEquals(paused, WorkoutFragment.secondsRemaining);
        assertTrue(paused > 0);

        click(activity.findViewById(R.id.startButton));
        waitForTimeUp(activity);
        assertEquals("Did You Complete It?", text(activity, R.id.viewTitle));
        // The reminder box on the completion screen is already ticked, which is why answering Yes
        // below schedules an alarm.
        assertTrue(((android.widget.CheckBox) activity.findViewById(R.id.reminderCheck)).isChecked());

        click(activity.findViewById(R.id.yes));
        // Yes moves the stored day from 1 to 2.
        assertEquals(2, stored(workout.workoutId).success.successDayNumber);
        assertEquals(1, shadowOf(alarms(activity)).getScheduledAlarms().size());
        long alarmIn = shadowOf(alarms(activity)).getNextScheduledAlarm().triggerAtTime - System.currentTimeMillis();
        // 86400000 ms is one day. The 60000 ms tolerance allows up to a minute between scheduling
        // the alarm and reading the clock.
        assertTrue(Math.abs(alarmIn - 86400000L) < 60000);
        DialogFragment dialog = shownDialog(activity);
        assertEquals("Congratulations!", ((TextView) dialog.getView().findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void nextTimedDayAfterCongratulationsStartsFromItsOwnTarget() throws Exception {
        startMain();
        Workout workout = storeWorkout(1, 1, 6);
        MainActivity activity = openDay(workout.workoutId, 1);
        WorkoutFragment.second = 20;
        click(activity.findViewById(R.id.startButton));
        waitForTimeUp(activity);
        click(activity.findViewById(R.id.yes));
        // Closing the congratulations dialog returns to the plan grid, where position 2 opens Day
        // 2.
        click(shownDialog(activity).getView().findViewById(R.id.close));

        tap((GridView) activity.findViewById(R.id.gridView), 2);
        assertEquals("Day 2", text(activity, R.id.viewTitle));
        // Day 2 starts from its own 12-second target and the button reads START again, so nothing
        // carries over from Day 1's finished countdown.
        assertEquals("0m 12s", text(activity, R.id.viewTimeReps));
        assertEquals("START", text(activity, R.id.startButton));
        click(activity.findViewById(R.id.startButton));
        // Waiting until the time drops below 12 shows that the countdown ran from the fresh target
        // before it reached time-up.
        waitFor(() -> WorkoutFragment.secondsRemaining < 12);
        waitForTimeUp(activity);
        assertEquals("Did You Complete It?", text(activity, R.id.viewTitle));

        // The dialog's share leaves the day too, and the next one starts fresh.
        click(activity.findViewById(R.id.yes));
        // Share is chosen instead of Close here; the grid must still be showing afterwards for Day
        // 3 to be tapped.
        click(shownDialog(activity).getView().findViewById(R.id.share));
        tap((GridView) activity.findViewById(R.id.gridView), 3);
        assertEquals("Day 3", text(activity, R.id.viewTitle));
        assertEquals("START", text(activity, R.id.startButton));
    }

    @Test
    public void failedDaysCountAndTheThirdOffersToGoBack() throws Exception {
        startMain();
        // A reps workout stored at day 2 with value 10 shows a target of 13reps. START on a reps
        // day goes straight to the question, with no timer.
        Workout workout = storeWorkout(2, 2, 10);
        MainActivity activity = openDay(workout.workoutId, 2);
        assertEquals("13reps", text(activity, R.id.viewTimeReps));
        click(activity.findViewById(R.id.startButton));
        assertEquals("Did You Complete It?", text(activity, R.id.viewTitle));
        // No keeps the day at 2 and counts one failure. The "Unlucky" dialog hides the share row.
        click(activity.findViewById(R.id.no));
        assertEquals(2, stored(workout.workoutId).success.successDayNumber);
        assertEquals(1, stored(workout.workoutId).success.successDayFailNumber);
        DialogFragment dialog = shownDialog(activity);
        assertEquals("Unlucky", ((TextView) dialog.getView().findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.shareLayout).getVisibility());
        click(dialog.getView().findViewById(R.id.close));
        assertTrue(current(activity) instanceof WorkoutPlanFragment);

        workout = stored(workout.workoutId);
        // The fail count is set to 2 directly, so the next No is the third failure in a row.
        workout.success.successDayFailNumber = 2;
        Database.getInstance(activity).updateWorkoutProgress(workout);
        activity = openDay(workout.workoutId, 2);
        click(activity.findViewById(R.id.startButton));
        click(activity.findViewById(R.id.no));
        // Confirming the prompt moves the stored day back from 2 to 1 and clears the fail count; a
        // result dialog is still shown afterwards.
        answer("Go back a day?", DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, stored(workout.workoutId).success.successDayNumber);
        assertEquals(0, stored(workout.workoutId).success.successDayFailNumber);
        assertNotNull(shownDialog(activity));
    }

    @Test
    public void timedStartingTestAndChallengeCountUpAndStoreTheTime() throws Exception {
        startMain();
        // Day 0 is the Starting Test. The timed one starts at 0m 00s and counts up, so
        // secondsRemaining grows instead of falling.
        Workout workout = storeWorkout(1, 0, 0);
        MainActivity activity = openDay(workout.workoutId, 0);
        assertEquals("Starting Test", text(activity, R.id.viewTitle));
        assertEquals("0m 00s", text(activity, R.id.viewTimeReps));
        WorkoutFragment.second = 50;
        click(activity.findViewById(R.id.startButton));
        waitFor(() -> WorkoutFragment.secondsRemaining >= 5);
        // The second click stops the count and stores the elapsed seconds, at least 5 here, as
        // startingValue. It also advances the stored day from 0 to 1.
        click(activity.findViewById(R.id.startButton));
        Workout after = stored(workout.workoutId);
        assertTrue(after.startingValue >= 5);
        assertEquals(1, after.success.successDayNumber);
        assertTrue(current(activity) instanceof WorkoutPlanFragment);

        // Jumping the stored day to 31 reaches the Final Challenge. Stopping its count stores
        // finalValue, moves the day to 32 and shows a dialog.
        after.success.successDayNumber = 31;
        Database.getInstance(activity).updateWorkoutProgress(after);
        activity = openDay(workout.workoutId, 31);
        assertEquals("Final Challenge", text(activity, R.id.viewTitle));
        click(activity.findViewById(R.id.startButton));
        waitFor(() -> WorkoutFragment.secondsRemaining >= 3);
        click(activity.findViewById(R.id.startButton));
        assertTrue(stored(workout.workoutId).finalValue >= 3);
        assertEquals(32, stored(workout.workoutId).success.successDayNumber);
        assertNotNull(shownDialog(activity));
    }

    @Test
    public void repsStartingTestTakesTheNumberFromThePicker() throws Exception {
        startMain();
        Workout workout = storeWorkout(2, 0, 0);
        MainActivity activity = openDay(workout.workoutId, 0);
        // A rep test has no number until one is picked, so its label shows "How Many?" and START
        // only raises a toast.
        assertEquals("How Many?", text(activity, R.id.viewTimeReps));
        click(activity.findViewById(R.id.startButton));
        assertEquals("You must enter reps to complete this test", ShadowToast.getTextOfLatestToast());

        click(activity.findViewById(R.id.viewTimeReps));
        // 0 is rejected with "Min value is 1", and the label still reads "How Many?".
        assertEquals("Min value is 1", pickNumber(activity, "0"));
        assertEquals("How Many?", text(activity, R.id.viewTimeReps));
        pickNumber(activity, "15");
        assertEquals("15", text(activity, R.id.viewTimeReps));

        click(activity.findViewById(R.id.startButton));
        // START then stores the picked 15 as startingValue and moves to day 1. Row 0 of the plan
        // grid shows 15 reps.
        assertEquals(15, stored(workout.workoutId).startingValue);
        assertEquals(1, stored(workout.workoutId).success.successDayNumber);
        assertTrue(current(activity) instanceof WorkoutPlanFragment);
        List<String> startingRow = texts(((GridView) activity.findViewById(R.id.gridView)).getChildAt(0));
        assertTrue(startingRow.toString(), startingRow.containsAll(Arrays.asList("Starting Test", "15", "reps")));
    }

    @Test
    public void repsChallengeStoresTheNumberAndCongratulates() throws Exception {
        startMain();
        Workout workout = storeWorkout(2, 31, 10);
        MainActivity activity = openDay(workout.workoutId, 31);
        assertEquals("Final Challenge", text(activity, R.id.viewTitle));
        click(activity.findViewById(R.id.viewTimeReps));
        // The Final Challenge of a reps workout takes its number from the same picker; START
        // stores 40 as finalValue and moves the day from 31 to 32.
        pickNumber(activity, "40");
        click(activity.findViewById(R.id.startButton));
        assertEquals(40, stored(workout.workoutId).finalValue);
        assertEquals(32, stored(workout.workoutId).success.successDayNumber);
        assertTrue(shownDialog(activity) instanceof CongratulationsDialog);
    }

    @Test
    public void markCompleteAsksAndADayOffCompletesAtOnce() throws Exception {
        startMain();
        Workout workout = storeWorkout(2, 3, 10);
        MainActivity activity = openDay(workout.workoutId, 3);
        menu(activity, R.id.action_mark_complete);
        // Declining the "Mark Complete" prompt leaves the stored day at 3, and confirming it moves
        // the day to 4.
        answer("Mark Complete", DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, stored(workout.workoutId).success.successDayNumber);
        menu(activity, R.id.action_mark_complete);
        answer("Mark Complete", DialogInterface.BUTTON_POSITIVE);
        assertEquals(4, stored(workout.workoutId).success.successDayNumber);
        click(shownDialog(activity).getView().findViewById(R.id.close));

        workout = stored(workout.workoutId);
        workout.success.successDayNumber = 5;
        Database.getInstance(activity).updateWorkoutProgress(workout);
        // The stored day is pushed to 5, so Day 4 is already behind the progress and opening it
        // raises the "Restart?" prompt.
        activity = openDay(workout.workoutId, 4);
        answer("Restart?", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Day Off", text(activity, R.id.viewTimeReps));
        // Day 4 is a day off, so START completes it at once and returns to the grid; the stored
        // day stays at 5.
        click(activity.findViewById(R.id.startButton));
        assertEquals(5, stored(workout.workoutId).success.successDayNumber);
        assertTrue(current(activity) instanceof WorkoutPlanFragment);
    }

    @Test
    public void congratulationsDialogSharesAndOffersFacebookOnlyWithItsApp() throws Exception {
        startMain();
        Workout workout = storeWorkout(2, 2, 10);
        MainActivity activity = openDay(workout.workoutId, 2);
        click(activity.findViewById(R.id.startButton));
        click(activity.findViewById(R.id.yes));
        DialogFragment dialog = shownDialog(activity);
        View view = dialog.getView();
        // The congratulations dialog shows the award drawable and one quote taken from the quotes
        // array.
        assertEquals(R.drawable.award, shadowOf(((ImageView) view.findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
        String quote = ((TextView) view.findViewById(R.id.quote)).getText().toString();
        assertTrue(Arrays.asList(activity.getResources().getStringArray(R.array.quotes)).contains(quote));
        // With no Facebook app installed, the Facebook button is hidden.
        assertEquals(View.GONE, view.findViewById(R.id.facebook).getVisibility());

        click(view.findViewById(R.id.share));
        // Share closes the dialog back to the plan grid and starts a chooser. The chooser wraps a
        // text intent that names the day, the workout and its target.
        assertTrue(current(activity) instanceof WorkoutPlanFragment);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(
                "I just completed Day 2 of the Push Ups using the #30DAYS app\nDay 2 (13reps)."));

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        facebook.versionName = "3.5.1";
        // Registering a package under the Facebook app's name is enough for the next dialog to
        // show the Facebook button.
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        activity = openDay(workout.workoutId, 3);
        click(activity.findViewById(R.id.startButton));
        click(activity.findViewById(R.id.yes));
        assertEquals(View.VISIBLE, shownDialog(activity).getView().findViewById(R.id.facebook).getVisibility());

        // The post goes to the Facebook SDK's Open Graph share, which only the genuine, signed
        // Facebook app can present; the package registered here is not it, so the SDK refuses.
        try {
            click(shownDialog(activity).getView().findViewById(R.id.facebook));
            fail("the Facebook SDK presented a share without the Facebook app");
        } catch (RuntimeException e) {
            // The SDK's refusal reaches the test as a RuntimeException thrown through the click,
            // with a FacebookException as its cause.
            assertTrue(e.getCause() instanceof FacebookException);
        }
        // The day had already been stored as 4 by Yes, before the share was tried, so the failed
        // post does not undo it.
        assertEquals(4, stored(workout.workoutId).success.successDayNumber);
    }
}
