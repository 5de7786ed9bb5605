/*
 * Base class for Robolectric tests that drive MainActivity through its real screens against a
 * local PlansServer. Before each test it resets the app's statics, copies stubs/data into a temp
 * directory, starts the server and publishes its address in the thirtydays.baseUrl system
 * property. After each test it stops the server and resets the statics again. The helpers start or
 * restart the activity, run the main looper, tap cells, click views, answer dialogs, read texts
 * and seed the database with workouts.
 */
package com.sydafen.thirtydays;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.app.AlertDialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.GridView;

import com.sydafen.thirtydays.activities.MainActivity;
import com.sydafen.thirtydays.fragments.WorkoutPlanFragment;
import com.sydafen.thirtydays.pojo.Plan;
import com.sydafen.thirtydays.pojo.Workout;
import com.sydafen.thirtydays.utils.Database;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import plansserver.PlansServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the plans server stand-in on a copy of stubs/data and points the app at it; clears the
 * app's static singletons, which would otherwise carry one test's context into the next.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {

    protected PlansServer server;
    /**
     * The copied plans.json the server answers from; editData rewrites this file.
     */
    protected Path dataFile;
    /**
     * Set by startMain. restart and leaveAndReturn drive this same controller, so each needs an
     * earlier startMain.
     */
    protected ActivityController<MainActivity> controller;

    @Before
    public void startServer() throws Exception {
        clearStatics();
        // The host's media player plays any clip, such as the app's beep, as one 300 ms sound.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // Each test gets its own copy, so editData never changes the files under stubs/data.
        Path dir = Files.createTempDirectory("plans");
        try (Stream<Path> files = Files.walk(Paths.get("stubs/data"))) {
            for (Path source : (Iterable<Path>) files::iterator) {
                // relativize followed by resolve keeps the tree shape: stubs/data/a/b.json becomes
                // dir/a/b.json. The walk's root maps back onto dir itself, which already exists.
                Path target = dir.resolve(Paths.get("stubs/data").relativize(source).toString());
                // Files.walk lists each directory before its contents, so the target directory
                // always exists by the time a file is copied into it.
                if (Files.isDirectory(source)) Files.createDirectories(target);
                else Files.copy(source, target);
            }
        }
        dataFile = dir.resolve("plans.json");
        // The server is given port 0 and the URL is read back from baseUrl(), so no port number is
        // written into the tests.
        server = new PlansServer(0, dataFile);
        // Set before any activity starts, so the app's first plan load already goes to this
        // server.
        System.setProperty("thirtydays.baseUrl", server.baseUrl());
    }

    @After
    public void stopServer() throws Exception {
        // server is null when startServer failed before creating it.
        if (server != null) server.stop();
        System.clearProperty("thirtydays.baseUrl");
        // Cleared again so one test's leftovers, such as a running countdown timer, cannot carry
        // into the next test.
        clearStatics();
    }

    /**
     * Fields are looked up by name through reflection. If one is renamed, getDeclaredField throws
     * NoSuchFieldException and every test fails here.
     */
    private static void clearStatics() throws Exception {
        setStatic("com.sydafen.thirtydays.utils.Database", "instance", null);
        setStatic("com.sydafen.thirtydays.utils.AlarmHelper", "instance", null);
        setStatic("com.sydafen.thirtydays.events.OttoManager", "bus", null);
        setStatic("com.sydafen.thirtydays.utils.Analytics", "googleAnalytics", null);
        setStatic("com.sydafen.thirtydays.utils.Analytics", "tracker", null);
        setStatic("com.google.analytics.tracking.android.GoogleAnalytics", "instance", null);
        setStatic("com.sydafen.thirtydays.pojo.Workout", "currentWorkout", null);
        setStatic("com.sydafen.thirtydays.pojo.ComplexWorkout", "instance", null);
        // WorkoutFragment's counters return to -1, false and 1000. Otherwise a test that changes
        // second, for example to 5, would also change the timing of the following tests.
        setStatic("com.sydafen.thirtydays.fragments.WorkoutFragment", "secondsRemaining", -1);
        setStatic("com.sydafen.thirtydays.fragments.WorkoutFragment", "countDownTimerStarted", false);
        Object timer = getStatic("com.sydafen.thirtydays.fragments.WorkoutFragment", "countDownTimer");
        // Cancelling stops the Timer's thread. Only nulling the reference would leave that thread
        // running.
        if (timer != null) ((java.util.Timer) timer).cancel();
        setStatic("com.sydafen.thirtydays.fragments.WorkoutFragment", "countDownTimer", null);
        setStatic("com.sydafen.thirtydays.fragments.WorkoutFragment", "second", 1000);
    }

    private static Field field(String className, String name) throws Exception {
        Field f = Class.forName(className).getDeclaredField(name);
        // Lets private fields be read and written.
        f.setAccessible(true);
        return f;
    }

    protected static Object getStatic(String className, String name) throws Exception {
        // get(null) is valid only because these fields are static.
        return field(className, name).get(null);
    }

    protected static void setStatic(String className, String name, Object value) throws Exception {
        field(className, name).set(null, value);
    }

    /**
     * Changes the server's data file in place; the stand-in answers from it on the next request.
     */
    protected void editData(String from, String to) throws IOException {
        String data = new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8);
        // Fails when the text is absent, so an edit can never silently do nothing. Every
        // occurrence of the text is replaced.
        assertTrue("not in the data: " + from, data.contains(from));
        Files.write(dataFile, data.replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Starts MainActivity as its users do and waits for the plans to load.
     */
    protected MainActivity startMain() throws Exception {
        // setup() takes the activity through create, start, resume and visible, as a launch does.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controller.get();
        // Polls with the looper running, because the load's callbacks only reach the activity when
        // the main looper is idled.
        waitFor(() -> activity.findViewById(R.id.progressLayout).getVisibility() != View.VISIBLE);
        return activity;
    }

    /**
     * Runs the main looper, where Ion's callbacks arrive, until the condition holds (10 s at most).
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(condition, 10000);
    }

    protected static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
        // The condition is checked before the first sleep, so one that already holds returns at
        // once. Each failed check sleeps 20 ms to give background threads time, then drains the
        // main looper. With 10000 ms that allows roughly 500 rounds before the assertion fails.
        long end = System.currentTimeMillis() + millis;
        while (!condition.call()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Runs the main looper through the next frames too, so views are laid out and drawn as on a
     * device before any background work (Picasso's fetch) comes back.
     */
    protected static void idle() {
        // idleFor moves the paused looper's clock forward 50 ms and runs every task posted or
        // delayed within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * Stores a workout of a synced plan with the given progress, as the add flow and the days do.
     */
    protected Workout storeWorkout(int planId, int successDay, int startingValue) {
        Database db = Database.getInstance(RuntimeEnvironment.getApplication());
        Plan plan = new Plan();
        plan.planId = planId;
        // A Plan with only planId set is enough here; the new workout is then read back as the
        // last one getWorkoutsForUser returns.
        db.addPlanForUser(plan);
        ArrayList<Workout> workouts = db.getWorkoutsForUser();
        Workout workout = db.getWorkout(workouts.get(workouts.size() - 1).workoutId);
        workout.success.successDayNumber = successDay;
        // Progress and starting value each go through their own update call. The workout is then
        // read again, so the returned object holds what was actually stored.
        db.updateWorkoutProgress(workout);
        workout.startingValue = startingValue;
        db.updateWorkoutStartingValue(workout);
        return db.getWorkout(workout.workoutId);
    }

    protected Workout stored(int workoutId) {
        return Database.getInstance(RuntimeEnvironment.getApplication()).getWorkout(workoutId);
    }

    protected static Fragment current(MainActivity activity) {
        idle();
        // Idles first, so pending fragment transactions commit before the container is read.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    protected static DialogFragment shownDialog(MainActivity activity) {
        idle();
        // Only a dialog shown under the tag "dialog" is found. The cast fails if that tag holds
        // some other kind of fragment.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    /**
     * Taps the cell at a position as a user does: the grid's item click listener with its view.
     */
    protected static void tap(GridView grid, int position) {
        // Builds a fresh cell with no recycled view instead of taking one from the grid, so this
        // works even before the grid has laid out its children.
        View cell = grid.getAdapter().getView(position, null, grid);
        // Passes the adapter's item id, which for both adapters here is the workout or plan id.
        grid.performItemClick(cell, position, grid.getAdapter().getItemId(position));
        idle();
    }

    /**
     * Runs what the main looper holds first, as a device's does between taps, then clicks.
     */
    protected static void click(View view) {
        idle();
        // Accepts a view that is on screen, or one at least marked VISIBLE itself, and fails on a
        // hidden view before clicking it.
        assertTrue("not shown: " + view, view.isShown() || view.getVisibility() == View.VISIBLE);
        view.performClick();
        idle();
    }

    protected static void menu(MainActivity activity, int itemId) {
        // Runs the activity's menu handling for the item id, as a tap on that menu entry does.
        shadowOf(activity).clickMenuItem(itemId);
        idle();
    }

    /**
     * Presses a button of the latest AlertDialog after checking its title.
     */
    protected static void answer(String title, int button) {
        // Takes the most recently created AlertDialog. It must still be showing and carry the
        // expected title, otherwise the test fails before any button is pressed; button is a
        // DialogInterface.BUTTON_ constant.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("no dialog", dialog != null && dialog.isShowing());
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        dialog.getButton(button).performClick();
        idle();
    }

    /**
     * Closes the running MainActivity and starts it again, as a user's next start does.
     */
    protected MainActivity restart() throws Exception {
        // Destroys the old activity first, so the new one reads everything from the database as a
        // fresh launch does. The statics are not cleared in between.
        controller.pause().stop().destroy();
        return startMain();
    }

    /**
     * Leaves the app and comes back to it, as a user does with Home and the recent apps.
     */
    protected void leaveAndReturn() {
        // Runs the callbacks of leaving and coming back without destroying anything, so the same
        // activity and fragments remain.
        controller.pause().stop().restart().resume();
        idle();
    }

    /**
     * How many live threads have a name that starts with the prefix.
     */
    protected static int threads(String prefix) {
        int count = 0;
        // Covers every thread in the JVM. Counting by a prefix such as "Timer-" shows whether
        // java.util.Timer threads have ended.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.isAlive() && thread.getName().startsWith(prefix)) count++;
        }
        return count;
    }

    /**
     * Opens the workout, then taps its day in the plan grid.
     */
    protected MainActivity openDay(int workoutId, int day) throws Exception {
        MainActivity activity = openWorkout(workoutId);
        tap((GridView) activity.findViewById(R.id.gridView), day);
        return activity;
    }

    protected static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Opens the workout from the first screen as a user does: its cell in the grid.
     */
    protected MainActivity openWorkout(int workoutId) throws Exception {
        // Restarts first so the first screen reloads and shows a workout stored after startMain.
        MainActivity activity = restart();
        GridView grid = (GridView) activity.findViewById(R.id.gridView);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Matches on item id, which is the workout id. If nothing matches, nothing is tapped
            // and the assertion below fails.
            if (grid.getAdapter().getItemId(i) == workoutId) tap(grid, i);
        }
        assertTrue(current(activity) instanceof WorkoutPlanFragment);
        return activity;
    }

    /**
     * The texts of the visible TextViews under a view, in layout order.
     */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A view that is not VISIBLE contributes nothing, and neither do its children, even ones
        // marked visible themselves.
        if (view.getVisibility() != View.VISIBLE) return out;
        // Empty texts are skipped. The walk is depth-first, a parent before its children and
        // children in index order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) out.addAll(texts(group.getChildAt(i)));
        }
        return out;
    }
}
