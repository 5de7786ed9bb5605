/*
 * Sends screen views and events to Google Analytics through a static tracker that is created on
 * first use. Both senders create googleAnalytics and tracker together whenever googleAnalytics is
 * null, so later calls reuse the same tracker.
 */
package com.sydafen.thirtydays.utils;

import android.content.Context;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

public class Analytics {

    public static final String UI_ACTION = "ui_action";
    // Activities
    public static final String ACTIVITY_MAIN_MENU = "mainMenu";
    public static final String ACTIVITY_ANIMATION = "animation";

    private static GoogleAnalytics googleAnalytics;
    private static Tracker tracker;

    public static void sendScreen(Context context, String name) {
        if (googleAnalytics == null) {
            initializeGoogleAnalytics(context);
        }

        // "&cd" is set on the tracker itself, so the screen name also applies to later hits sent
        // through it until the next screen view changes it.
        tracker.set("&cd", name);
        tracker.send(MapBuilder
                .createAppView()
                .build()

        );
    }

    public static void sendEvent(Context context, String category, String action, String label) {

        if (googleAnalytics == null) {
            initializeGoogleAnalytics(context);
        }

        // The event value is left null, so only category, action and label are sent.
        tracker.send(MapBuilder
                .createEvent(category, action, label, null)
                .build()
        );
    }

    private static void initializeGoogleAnalytics(Context context) {
        googleAnalytics = GoogleAnalytics.getInstance(context);
        tracker = googleAnalytics.getTracker("UA-XXXXXXX-X");
    }

}
