/*
 * Checks a workout's plan grid: the rows it builds for simple, complex and sequence plans, the
 * rules for which days can be tapped, the day-off dialog and the change of level. Each test stores
 * a workout with a chosen day and value, opens its grid, then taps rows, answers prompts and reads
 * the stored progress back. Rows are built straight from the grid's adapter, so they reflect the
 * current data even when the GridView has not laid them out again.
 */
package com.sydafen.thirtydays;

import android.content.DialogInterface;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sydafen.thirtydays.activities.MainActivity;
import com.sydafen.thirtydays.dialogs.DayOffDialog;
import com.sydafen.thirtydays.fragments.ActiveWorkoutsFragment;
import com.sydafen.thirtydays.fragments.ChangeLevelFragment;
import com.sydafen.thirtydays.fragments.ComplexWorkoutFragment;
import com.sydafen.thirtydays.fragments.SequenceWorkoutFragment;
import com.sydafen.thirtydays.fragments.WorkoutFragment;
import com.sydafen.thirtydays.fragments.WorkoutPlanFragment;
import com.sydafen.thirtydays.pojo.Workout;
import com.sydafen.thirtydays.utils.Database;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 8 to 10: a workout's plan grid, its day-off dialog and the change of level.
 */
public class PlanGridTest extends AppTestBase {

    private static View row(GridView grid, int position) {
        // Passing null as the convertView makes the adapter build a fresh row from its current
        // data, independent of what the grid has already drawn.
        return grid.getAdapter().getView(position, null, grid);
    }

    private static int mark(GridView grid, int position) {
        // Returns the visibility of the row's right-hand mark; in these tests it is VISIBLE on
        // completed days and INVISIBLE on days not yet reached.
        return row(grid, position).findViewById(R.id.rightLayout).getVisibility();
    }

    @Test
    public void simpleGridShowsProgressAndKeepsTheTapRules() throws Exception {
        startMain();
        Workout workout = storeWorkout(1, 3, 12);
        workout.success.successDayFailNumber = 1;
        Database.getInstance(null).updateWorkoutProgress(workout);
        MainActivity activity = openWorkout(workout.workoutId);
        GridView grid = (GridView) activity.findViewById(R.id.gridView);

        // A simple plan has 32 rows, from the Starting Test at position 0 to the Final Challenge
        // at 31, so position n is day n. With value 12, Day 2 shows 24 seconds.
        assertEquals(32, grid.getAdapter().getCount());
        assertEquals(Arrays.asList("Starting Test", "12", "seconds"), texts(row(grid, 0)));
        assertEquals(Arrays.asList("Day 2", "24", "seconds"), texts(row(grid, 2)));
        assertEquals(View.VISIBLE, mark(grid, 2));
        assertEquals(View.VISIBLE, mark(grid, 3));
        assertEquals(View.INVISIBLE, mark(grid, 5));
        // Position 4 is a day off and shows "Day Off" instead of a number.
        assertEquals("Day Off", ((TextView) row(grid, 4).findViewById(R.id.progressNumber)).getText().toString());

        // Position 5 lies past the stored day 3 and is refused with a toast. Position 1 is already
        // done, so tapping it asks "Restart?".
        tap(grid, 5);
        assertEquals("You need to complete the previous days first", ShadowToast.getTextOfLatestToast());
        tap(grid, 1);
        answer("Restart?", DialogInterface.BUTTON_NEGATIVE);
        // Cancelling the restart leaves the stored day at 3. Tapping position 3, the current day,
        // opens that day's screen.
        assertEquals(3, stored(workout.workoutId).success.successDayNumber);
        tap(grid, 3);
        assertTrue(current(activity) instanceof WorkoutFragment);
        activity.onBackPressed();
        idle();

        // Going back rebuilds the plan screen, so the grid is looked up again instead of reusing
        // the old view.
        grid = (GridView) activity.findViewById(R.id.gridView);
        tap(grid, 1);
        answer("Restart?", DialogInterface.BUTTON_POSITIVE);
        // A confirmed restart sends the stored day back to 1, clears the fail count and opens the
        // tapped day.
        assertEquals(1, stored(workout.workoutId).success.successDayNumber);
        assertEquals(0, stored(workout.workoutId).success.successDayFailNumber);
        assertTrue(current(activity) instanceof WorkoutFragment);
    }

    @Test
    public void complexAndSequenceGridsOpenTheirDays() throws Exception {
        startMain();
        Workout complex = storeWorkout(3, 1, 0);
        Workout sequence = storeWorkout(4, 2, 0);
        MainActivity activity = openWorkout(complex.workoutId);
        GridView grid = (GridView) activity.findViewById(R.id.gridView);
        // A complex plan has 10 rows, with position 1 labelled Day 2. Each row lists its exercises
        // with their targets, and day-off rows show "\nDay Off" as their text.
        assertEquals(10, grid.getAdapter().getCount());
        assertEquals(Arrays.asList("Day 2", "Squats: 12reps\nPlank: 0m 25s\nLunges: 10reps"), texts(row(grid, 1)));
        assertEquals("\nDay Off", ((TextView) row(grid, 3).findViewById(R.id.progressText)).getText().toString());
        assertEquals(View.VISIBLE, mark(grid, 0));
        tap(grid, 2);
        assertEquals("You need to complete the previous days first", ShadowToast.getTextOfLatestToast());
        tap(grid, 1);
        assertTrue(current(activity) instanceof ComplexWorkoutFragment);

        activity = openWorkout(sequence.workoutId);
        grid = (GridView) activity.findViewById(R.id.gridView);
        // A sequence plan has 30 rows. Stored at day 2, position 2 opens SequenceWorkoutFragment
        // with dayNumber 2.
        assertEquals(30, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, mark(grid, 1));
        assertEquals(View.INVISIBLE, mark(grid, 2));
        tap(grid, 2);
        assertTrue(current(activity) instanceof SequenceWorkoutFragment);
        assertEquals(2, SequenceWorkoutFragment.dayNumber);
    }

    @Test
    public void gridRestoredWithoutItsWorkoutGoesBackToTheFirstScreen() throws Exception {
        startMain();
        openWorkout(storeWorkout(1, 3, 12).workoutId);
        // The process was ended in the background: the screens come back, the current workout not.
        Workout.setCurrentWorkout(null);
        controller.recreate();
        assertTrue(current(controller.get()) instanceof ActiveWorkoutsFragment);
    }

    @Test
    public void closingTheDayOffDialogCompletesTheDay() throws Exception {
        startMain();
        Workout workout = storeWorkout(1, 4, 12);
        MainActivity activity = openWorkout(workout.workoutId);
        GridView grid = (GridView) activity.findViewById(R.id.gridView);
        // Day 4 is a day off, so tapping it shows the DayOffDialog instead of opening the day.
        tap(grid, 4);
        DayOffDialog dialog = (DayOffDialog) shownDialog(activity);
        assertEquals("Day Off", ((TextView) dialog.getView().findViewById(R.id.title)).getText().toString());
        click(dialog.getView().findViewById(R.id.close));
        // Closing that dialog stores day 5 and leaves the grid open. A freshly built row 4 now
        // shows the completed mark.
        assertEquals(5, stored(workout.workoutId).success.successDayNumber);
        assertEquals(View.VISIBLE, mark(grid, 4));
        assertTrue(current(activity) instanceof WorkoutPlanFragment);
    }

    @Test
    public void complexDayOffCompletesTheDayToo() throws Exception {
        startMain();
        Workout workout = storeWorkout(3, 3, 0);
        MainActivity activity = openWorkout(workout.workoutId);
        tap((GridView) activity.findViewById(R.id.gridView), 3);
        click(shownDialog(activity).getView().findViewById(R.id.close));
        // The complex plan's day off at position 3 is completed by Close in the same way, moving
        // the stored day from 3 to 4.
        assertEquals(4, stored(workout.workoutId).success.successDayNumber);
    }

    @Test
    public void changingTheLevelStoresItAndChangesTheDays() throws Exception {
        startMain();
        Workout workout = storeWorkout(1, 3, 12);
        MainActivity activity = openWorkout(workout.workoutId);
        menu(activity, R.id.action_change_level);
        assertTrue(current(activity) instanceof ChangeLevelFragment);
        RadioGroup group = (RadioGroup) activity.findViewById(R.id.radioGroup);
        // Medium is checked on arrival. Checking Extreme stores level 3 at once, with no confirm
        // button.
        assertEquals(R.id.medium, group.getCheckedRadioButtonId());
        group.check(R.id.extreme);
        assertEquals(3, stored(workout.workoutId).level);

        activity.onBackPressed();
        idle();
        GridView grid = (GridView) activity.findViewById(R.id.gridView);
        // Back on the grid, Day 2 now shows 48 instead of the 24 it showed at medium for the same
        // value 12.
        assertEquals("48", ((TextView) row(grid, 2).findViewById(R.id.progressNumber)).getText().toString());
    }
}
