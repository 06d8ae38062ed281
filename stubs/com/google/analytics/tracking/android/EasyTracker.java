/*
 * Analytics stand-in for Google Analytics v3's EasyTracker (not served, and its service is not
 * here): it sends nothing over the network and hands every hit to the log under its own tag.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class EasyTracker {
    public static final String TAG = "Analytics";

    private static EasyTracker instance;

    public static EasyTracker getInstance(Context ctx) {
        if (instance == null)
            instance = new EasyTracker();
        return instance;
    }

    public void activityStart(Activity activity) {
        Log.i(TAG, "start " + activity.getClass().getName());
    }

    public void activityStop(Activity activity) {
        Log.i(TAG, "stop " + activity.getClass().getName());
    }

    public void send(Map<String, String> hit) {
        Log.i(TAG, "event " + hit);
    }
}
