/*
 * Drives MainActivity start-ups against the PlansServer that AppTestBase provides, then checks
 * what the Database and the latestVersion preference hold. Later starts fetch again only when the
 * served version is higher. With the server down, the app either asks to retry or shows the plans
 * it already has. Tests that restart or rebuild the activity rely on the database and the
 * preferences outliving the old activity.
 */
package com.sydafen.thirtydays;

import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;

import com.sydafen.thirtydays.activities.MainActivity;
import com.sydafen.thirtydays.pojo.Plan;
import com.sydafen.thirtydays.utils.Database;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import plansserver.PlansServer;

import static org.junit.Assert.assertEquals;

/**
 * Jobs 1 and 2: the first sync and later updates of the stored plans.
 */
public class StartAndSyncTest extends AppTestBase {

    @Test
    public void firstStartStoresEveryPlanAndShowsActiveWorkouts() throws Exception {
        MainActivity activity = startMain();
        // The first start stores all six served plans and saves the served version, 1, as
        // latestVersion; with no workouts, both the container and the noWorkouts view are visible.
        assertEquals(6, Database.getInstance(activity).getNumberOfPlans());
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt("latestVersion", -1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.container).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noWorkouts).getVisibility());
    }

    @Test
    public void higherServerVersionUpdatesEveryPlanTypeInPlace() throws Exception {
        startMain();
        editData("\"Plank\"", "\"Plank Pro\"");
        editData("\"Full Body\"", "\"Full Body 2\"");
        editData("\"Jumping Jacks\", \"seconds\": 30", "\"Jumping Jacks\", \"seconds\": 45");
        // Only this version bump makes the restart fetch again; in unchangedVersionFetchesNothing
        // the same name edit is ignored.
        editData("\"version\": 1", "\"version\": 2");

        MainActivity activity = restart();
        Database db = Database.getInstance(activity);
        // Plans are updated in place, so the count stays at 6, and the names come back in
        // alphabetical order with the edits applied.
        assertEquals(6, db.getNumberOfPlans());
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(activity).getInt("latestVersion", -1));
        List<String> names = new ArrayList<>();
        for (Plan plan : db.getAllPlans(true)) names.add(plan.planName);
        assertEquals(Arrays.asList("Full Body 2", "Morning Circuit", "Plank Pro", "Push Ups"), names);
        // Adding the plan at index 1 for the user creates workout 1, whose first step now has 45 s
        // instead of 30, so sequence routines are refreshed too.
        db.addPlanForUser(db.getAllPlans(true).get(1));
        assertEquals(45, db.getWorkout(1).sequenceDays.get(0).seconds);
    }

    @Test
    public void unchangedVersionFetchesNothing() throws Exception {
        startMain();
        editData("\"Plank\"", "\"Plank Pro\"");
        MainActivity activity = restart();
        // latestVersion is still 1, so the plan at index 2 keeps the name Plank.
        assertEquals("Plank", Database.getInstance(activity).getAllPlans(true).get(2).planName);
    }

    @Test
    public void serverDownOnFirstStartAsksToRetry() throws Exception {
        // The server stops before the activity is built, so the very first sync fails.
        server.stop();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Ion gives up on an unreachable server after its 30 s timeout.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 40000);
        // The progress layout stays up behind the dialog, and no plans were stored.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressLayout).getVisibility());
        assertEquals(0, Database.getInstance(activity).getNumberOfPlans());

        // The new server and the baseUrl property must be in place before the dialog is answered,
        // because the negative button starts the retry that has to reach them.
        server = new PlansServer(0, dataFile);
        System.setProperty("thirtydays.baseUrl", server.baseUrl());
        answer("Network Error", DialogInterface.BUTTON_NEGATIVE);
        waitFor(() -> activity.findViewById(R.id.progressLayout).getVisibility() != View.VISIBLE);
        assertEquals(6, Database.getInstance(activity).getNumberOfPlans());
    }

    @Test
    public void serverDownWithPlansStoredShowsThem() throws Exception {
        startMain();
        storeWorkout(1, 0, 0);
        server.stop();
        // Clearing the shadow's latest dialog and destroying the old controller keep the first
        // start's dialog and activity out of the asserts below.
        ShadowAlertDialog.reset();
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        waitFor(() -> activity.findViewById(R.id.progressLayout).getVisibility() != View.VISIBLE, 40000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.container).getVisibility());
        // With plans already stored, the failed sync shows no dialog, and the stored workout is
        // listed.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1, ((GridView) activity.findViewById(R.id.gridView)).getAdapter().getCount());
    }
}
