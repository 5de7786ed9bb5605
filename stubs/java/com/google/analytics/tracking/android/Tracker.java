package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Analytics v3's tracker: values set on it go with every later hit; each hit
 * is kept in hits and logged instead of being sent to Google.
 */
public class Tracker {

    private final String trackingId;
    private final Map<String, String> values = new HashMap<String, String>();
    public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void set(String key, String value) {
        values.put(key, value);
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(values);
        hit.putAll(params);
        hit.put("&tid", trackingId);
        hits.add(hit);
        Log.d("GAStandIn", "hit " + hit);
    }
}
