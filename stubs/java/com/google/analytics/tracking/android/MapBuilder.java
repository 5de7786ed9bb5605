package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics v3's hit builder: the hit type and its fields under the
 * Measurement Protocol's parameter names.
 */
public class MapBuilder {

    private final Map<String, String> map = new HashMap<String, String>();

    public static MapBuilder createAppView() {
        return new MapBuilder().set("&t", "appview");
    }

    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        MapBuilder builder = new MapBuilder().set("&t", "event").set("&ec", category)
                .set("&ea", action).set("&el", label);
        if (value != null) builder.set("&ev", Long.toString(value));
        return builder;
    }

    private MapBuilder set(String key, String value) {
        if (value != null) map.put(key, value);
        return this;
    }

    public Map<String, String> build() {
        return new HashMap<String, String>(map);
    }
}
