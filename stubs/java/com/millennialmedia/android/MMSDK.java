package com.millennialmedia.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Millennial Media ad SDK, which is not served: initialize only logs.
 */
public class MMSDK {

    public static void initialize(Context context) {
        Log.d("MMSDK", "stand-in: ad SDK not initialized");
    }
}
