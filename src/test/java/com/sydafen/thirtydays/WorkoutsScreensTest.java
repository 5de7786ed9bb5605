/*
 * Screen tests that run MainActivity through the AppTestBase helpers startMain, tap, click, menu
 * and answer. The add flow lives in AddWorkoutParentFragment, whose pager shows free plans on tab
 * 0 and premium plans on tab 1. The helpers tab and grid reach each tab's GridView, so a test can
 * count its items or tap one. Tests queue a purchase result with IabHelper.answerNextPurchase;
 * without one, the purchase fails.
 */
package com.sydafen.thirtydays;

import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.sydafen.thirtydays.activities.MainActivity;
import com.sydafen.thirtydays.fragments.AddWorkoutDetailFragment;
import com.sydafen.thirtydays.fragments.AddWorkoutParentFragment;
import com.sydafen.thirtydays.fragments.HowToFragment;
import com.sydafen.thirtydays.fragments.WorkoutPlanFragment;
import com.sydafen.thirtydays.iab.IabHelper;
import com.sydafen.thirtydays.utils.Database;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 3 to 7: the user's workouts, the add flow, plan detail, how-to and premium plans.
 */
public class WorkoutsScreensTest extends AppTestBase {

    private static Fragment tab(MainActivity activity, int position) {
        // Pending work runs first so the pager's pages exist; the page is then found by the tag
        // form FragmentPagerAdapter uses, android:switcher: followed by the pager id and the
        // position, and a page not yet created gives null.
        idle();
        AddWorkoutParentFragment parent = (AddWorkoutParentFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("addWorkoutParentFragment");
        return parent.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    private static GridView grid(Fragment fragment) {
        // A fragment without a view yet makes this throw NullPointerException.
        return (GridView) fragment.getView().findViewById(R.id.gridView);
    }

    @Test
    public void activeWorkoutsListOpenAndDelete() throws Exception {
        startMain();
        // Two workouts from different plans; the grid should show the first on Day 3 and the
        // second on Day 1.
        storeWorkout(1, 3, 12);
        storeWorkout(4, 0, 0);
        MainActivity activity = restart();
        GridView grid = (GridView) activity.findViewById(R.id.gridView);
        assertEquals(View.GONE, activity.findViewById(R.id.noWorkouts).getVisibility());
        assertEquals(Arrays.asList("Plank", "Day 3"), texts(grid.getAdapter().getView(0, null, grid)));
        assertEquals(Arrays.asList("Morning Circuit", "Day 1"), texts(grid.getAdapter().getView(1, null, grid)));

        // A long click on position 1 asks before deleting; after Delete Workout is accepted, both
        // the database and the shown adapter drop to one workout.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 2);
        answer("Delete Workout", DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, Database.getInstance(activity).getNumberOfWorkouts());
        assertEquals(1, grid.getAdapter().getCount());

        // The remaining workout, Plank, opens in WorkoutPlanFragment.
        tap(grid, 0);
        assertTrue(current(activity) instanceof WorkoutPlanFragment);
        assertEquals("Plank", ((TextView) activity.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void noWorkoutsViewAndAddMenuOpenTheAddFlow() throws Exception {
        MainActivity activity = startMain();
        // Both the empty-list view and the add menu item lead to the add flow; the back stack is
        // popped and idled between them, so the second check starts from the main screen.
        click(activity.findViewById(R.id.noWorkouts));
        assertTrue(current(activity) instanceof AddWorkoutParentFragment);
        activity.getSupportFragmentManager().popBackStack();
        idle();
        menu(activity, R.id.action_add);
        assertTrue(current(activity) instanceof AddWorkoutParentFragment);
    }

    @Test
    public void addingAPlanListsItOnTheFirstScreenAndAsksBeforeASecond() throws Exception {
        MainActivity activity = startMain();
        menu(activity, R.id.action_add);
        GridView free = grid(tab(activity, 0));
        // Four free and two premium plans, the six that the first sync stores.
        assertEquals(4, free.getAdapter().getCount());
        assertEquals(2, grid(tab(activity, 1)).getAdapter().getCount());
        // Counts the Picasso dispatcher threads now, so the last assert can check that opening
        // screens and adding plans started no more of them.
        int imageLoaders = threads("Picasso-Dispatcher");

        // Position 2 of the free tab is the Plank plan; its detail screen shows the title and
        // description, and the add button stores it and returns to the active list.
        tap(free, 2);
        assertTrue(current(activity) instanceof AddWorkoutDetailFragment);
        assertEquals("Plank", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals("Hold the plank a little longer every day.",
                ((TextView) activity.findViewById(R.id.description)).getText().toString());
        click(activity.findViewById(R.id.addButton));

        GridView active = (GridView) activity.findViewById(R.id.gridView);
        assertEquals(1, active.getAdapter().getCount());
        assertEquals("Plank", texts(active.getAdapter().getView(0, null, active)).get(0));

        menu(activity, R.id.action_add);
        tap(grid(tab(activity, 0)), 2);
        click(activity.findViewById(R.id.addButton));
        // Adding the same plan again asks first: the negative button adds nothing, and the
        // positive one stores a second workout.
        answer("Add Another", DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, Database.getInstance(activity).getNumberOfWorkouts());
        click(activity.findViewById(R.id.addButton));
        answer("Add Another", DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, Database.getInstance(activity).getNumberOfWorkouts());
        assertEquals(imageLoaders, threads("Picasso-Dispatcher"));
    }

    @Test
    public void howToOpensThePlansPageFromTheServer() throws Exception {
        MainActivity activity = startMain();
        menu(activity, R.id.action_add);
        // Position 3 of the free tab is the plan whose how-to page, howto/pushups.html on the
        // server, loads in HowToFragment's WebView.
        tap(grid(tab(activity, 0)), 3);
        menu(activity, R.id.action_howto);
        assertTrue(current(activity) instanceof HowToFragment);
        WebView webView = (WebView) activity.findViewById(R.id.webView);
        assertEquals(server.baseUrl() + "howto/pushups.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void premiumPlansStayLockedUntilPaid() throws Exception {
        MainActivity activity = startMain();
        menu(activity, R.id.action_add);
        GridView premium = grid(tab(activity, 1));
        assertEquals(View.VISIBLE, premium.getAdapter().getView(0, null, premium).findViewById(R.id.lock).getVisibility());

        // Without a queued answer the purchase fails: an error toast shows, purchased stays false
        // and the add screen stays open.
        tap(premium, 0);
        assertEquals("An error occured during the purchase", ShadowToast.getTextOfLatestToast());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("purchased", false));
        assertTrue(current(activity) instanceof AddWorkoutParentFragment);

        // Result 0, the billing response for success, unlocks the plans: purchased becomes true
        // and the lock is hidden, and a later tap opens the plan's detail.
        IabHelper.answerNextPurchase(0);
        tap(premium, 0);
        assertEquals("Premium workouts unlocked! :)", ShadowToast.getTextOfLatestToast());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("purchased", false));
        assertEquals(View.GONE, premium.getAdapter().getView(0, null, premium).findViewById(R.id.lock).getVisibility());

        tap(premium, 0);
        assertTrue(current(activity) instanceof AddWorkoutDetailFragment);
    }

    @Test
    public void alreadyOwnedUnlocksToo() throws Exception {
        MainActivity activity = startMain();
        menu(activity, R.id.action_add);
        // Result 7, the billing response for an item already owned, also stores purchased as true.
        IabHelper.answerNextPurchase(7);
        tap(grid(tab(activity, 1)), 1);
        assertEquals("Premium workouts unlocked! :)", ShadowToast.getTextOfLatestToast());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("purchased", false));
    }
}
