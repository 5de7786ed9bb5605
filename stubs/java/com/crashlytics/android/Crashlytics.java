/*
 * Writes a debug log line, while the real start begins crash reporting.
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Crashlytics' crash reporting SDK, which is not served: start only logs that
 * reporting would begin; nothing is sent anywhere.
 */
public class Crashlytics {

    public static void start(Context context) {
        Log.d("Crashlytics", "stand-in: crash reporting not started for " + context.getPackageName());
    }
}
