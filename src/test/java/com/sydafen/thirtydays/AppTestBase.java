package com.sydafen.thirtydays;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydafen.thirtydays.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import plansserver.PlansServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the plans server stand-in on a copy of stubs/data and points the app at it; clears the
 * app's static singletons, which would otherwise carry one test's context into the next.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected PlansServer server;
    protected Path dataFile;
    protected ActivityController<MainActivity> controller;

    @Before
    public void startServer() throws Exception {
        clearStatics();
        Path dir = Files.createTempDirectory("plans");
        try (Stream<Path> files = Files.walk(Paths.get("stubs/data"))) {
            for (Path source : (Iterable<Path>) files::iterator) {
                Path target = dir.resolve(Paths.get("stubs/data").relativize(source).toString());
                if (Files.isDirectory(source)) Files.createDirectories(target);
                else Files.copy(source, target);
            }
        }
        dataFile = dir.resolve("plans.json");
        server = new PlansServer(0, dataFile);
        System.setProperty("thirtydays.baseUrl", server.baseUrl());
    }

    @After
    public void stopServer() throws Exception {
        if (server != null) server.stop();
        System.clearProperty("thirtydays.baseUrl");
        clearStatics();
    }

    private static void clearStatics() throws Exception {
        setStatic("com.sydafen.thirtydays.utils.Database", "instance", null);
        setStatic("com.sydafen.thirtydays.utils.AlarmHelper", "instance", null);
        setStatic("com.sydafen.thirtydays.events.OttoManager", "bus", null);
        setStatic("com.sydafen.thirtydays.utils.Analytics", "googleAnalytics", null);
        setStatic("com.sydafen.thirtydays.utils.Analytics", "tracker", null);
        setStatic("com.google.analytics.tracking.android.GoogleAnalytics", "instance", null);
        setStatic("com.sydafen.thirtydays.pojo.Workout", "currentWorkout", null);
        setStatic("com.sydafen.thirtydays.pojo.ComplexWorkout", "instance", null);
        setStatic("com.sydafen.thirtydays.fragments.WorkoutFragment", "secondsRemaining", -1);
        setStatic("com.sydafen.thirtydays.fragments.WorkoutFragment", "countDownTimerStarted", false);
        Object timer = getStatic("com.sydafen.thirtydays.fragments.WorkoutFragment", "countDownTimer");
        if (timer != null) ((java.util.Timer) timer).cancel();
        setStatic("com.sydafen.thirtydays.fragments.WorkoutFragment", "countDownTimer", null);
    }

    private static Field field(String className, String name) throws Exception {
        Field f = Class.forName(className).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    protected static Object getStatic(String className, String name) throws Exception {
        return field(className, name).get(null);
    }

    protected static void setStatic(String className, String name, Object value) throws Exception {
        field(className, name).set(null, value);
    }

    protected void setServerVersion(int version) throws IOException {
        String data = new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8);
        Files.write(dataFile, data.replaceFirst("\"version\": \\d+", "\"version\": " + version).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Starts MainActivity as its users do and waits for the plans to load.
     */
    protected MainActivity startMain() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controller.get();
        waitFor(() -> activity.findViewById(R.id.progressLayout).getVisibility() != View.VISIBLE);
        return activity;
    }

    /**
     * Runs the main looper, where Ion's callbacks arrive, until the condition holds (10 s at most).
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /**
     * The texts of the visible TextViews under a view, in layout order.
     */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) out.addAll(texts(group.getChildAt(i)));
        }
        return out;
    }
}
