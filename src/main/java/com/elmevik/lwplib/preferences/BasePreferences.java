/*
 * Preference activity that reports its start, its stop and every changed setting to analytics, and
 * limits which fragments it may host. It listens on the store from Prefs only between onStart and
 * onStop, so Prefs.init must have run before it starts. A fragment name must be registered in the
 * static set before it can be shown.
 */
package com.elmevik.lwplib.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceActivity;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.AbstractSet;
import java.util.HashSet;
import java.util.Map;

public class BasePreferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Set on each start and never cleared here, so it holds the last started instance.
     */
    public static Context ctx = null;

    @Override
    public void onStart() {
        super.onStart();

        ctx = this;
        EasyTracker.getInstance(this).activityStart(this);
        Prefs.get().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        EasyTracker.getInstance(this).activityStop(this);
        Prefs.get().unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Static, so it is shared by all instances and never cleared; any name not added is rejected
     * by isValidFragment.
     */
    private static AbstractSet<String> validFragmentNames = new HashSet<String>();

    @Override
    protected boolean isValidFragment(String fragmentName) {
        return validFragmentNames.contains(fragmentName);
    }

    public static void addToValidFragmentNames(String name) {
        validFragmentNames.add(name);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // The whole map is read to fetch one value, and String.valueOf turns a missing entry into
        // the text "null".
        Map<String, ?> prefValues = prefs.getAll();

        // a removed key has no value any more
        String value = String.valueOf(prefValues.get(key));

        EasyTracker.getInstance(this).send(MapBuilder
                .createEvent("Preferences", key, value, null)
                .build());
    }
}
