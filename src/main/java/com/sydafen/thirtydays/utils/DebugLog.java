/*
 * Writes debug messages to the Android log under one fixed tag, so they can be filtered together
 * in logcat.
 */
package com.sydafen.thirtydays.utils;

import android.util.Log;

/**
 * Debug logging under one tag.
 */
public class DebugLog {

    private static final String TAG = "30DAYS";

    public static void d(String message) {
        Log.d(TAG, message);
    }
}
