package com.elmevik.vending.util;

import com.elmevik.lwplib.about.BaseAbout;
import com.elmevik.lwplib.preferences.Prefs;

import net.rbgrn.android.glwallpaperservice.StandInGL;

import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * Test helper. Robolectric keeps the app's static state from test to test, where Android would
 * start a new process: reset() gives each test a fresh one. own() puts a purchase in the store
 * account of the billing stand-in, as only a test may. lastEvent() is the analytics stand-in's
 * latest log line.
 */
public class AppState {

    public static void reset() {
        ReflectionHelpers.setStaticField(Prefs.class, "ctx", null);
        ReflectionHelpers.setStaticField(Prefs.class, "mPrefs", null);
        ReflectionHelpers.setStaticField(BaseAbout.class, "refCount", 0);
        BaseAbout.mIsUpgrade = false;
        BaseAbout.mIsUpgradeViaShare = false;
        BaseAbout.util = null;
        IabHelper.owned.clear();
        StandInGL.reset();
    }

    public static void own(String sku) {
        IabHelper.owned.put(sku, new Purchase(sku));
    }

    public static String lastEvent() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Analytics");
        return logs.get(logs.size() - 1).msg;
    }
}
