/*
 * Analytics stand-in for Google Analytics v3's MapBuilder: builds an event hit from its arguments
 * for the EasyTracker stand-in, leaving out those that are null.
 */
package com.google.analytics.tracking.android;

import java.util.LinkedHashMap;
import java.util.Map;

public class MapBuilder {
    private final Map<String, String> hit = new LinkedHashMap<String, String>();

    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        MapBuilder builder = new MapBuilder();
        builder.put("category", category);
        builder.put("action", action);
        builder.put("label", label);
        builder.put("value", value);
        return builder;
    }

    private void put(String key, Object value) {
        if (value != null)
            hit.put(key, String.valueOf(value));
    }

    public Map<String, String> build() {
        return new LinkedHashMap<String, String>(hit);
    }
}
