/*
 * Process-wide holder for the default shared preferences, where callers pass string resource IDs
 * and the resolved strings serve as keys. init must run first: the getters only assert on the
 * stored context and store, and the put methods use both without any check. Values are read either
 * as numeric text or as stored ints, so each key must be read with the getter that matches how it
 * was written.
 */
package com.elmevik.lwplib.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class Prefs {

    private static Context ctx;
    private static SharedPreferences mPrefs;

    public static void init(Context ctx) {
        assert ctx != null;

        // Only the first context is kept; later calls just log when their default store differs
        // from the cached one.
        if (Prefs.ctx != null) {
            if (mPrefs != PreferenceManager.getDefaultSharedPreferences(ctx))
                Log.e("LWP", "prefs ctx already set, would return different preferences");
        } else {
            Prefs.ctx = ctx;
            mPrefs = PreferenceManager.getDefaultSharedPreferences(Prefs.ctx);
        }
    }

    public static SharedPreferences get() {
        assert mPrefs != null;
        return mPrefs;
    }

    public static Context ctx() {
        assert ctx != null;
        return ctx;
    }

    public static int getInt(int res) {
        assert ctx != null;
        assert mPrefs != null;

        String name = ctx.getString(res);
        assert name != null && name != "";

        // Parses a value stored as a string; an absent key reads as "0" and gives 0, and text that
        // is not an integer throws NumberFormatException.
        return Integer.parseInt(mPrefs.getString(name, "0"));
    }

    public static int getIntNum(int res) {
        return getIntNum(res, 0);
    }

    public static int getIntNum(int res, int def) {
        assert ctx != null;
        assert mPrefs != null;

        String name = ctx.getString(res);
        assert name != null && name != "";

        // Reads a value stored as an int, returning def when the key is absent.
        return mPrefs.getInt(name, def);
    }

    public static boolean getBoolean(int res) {
        assert ctx != null;
        assert mPrefs != null;

        String name = ctx.getString(res);
        assert name != null && name != "";

        return mPrefs.getBoolean(name, false);
    }

    public static void putBoolean(int res, boolean value) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean(ctx.getString(res), value);
        // commit writes synchronously, so the value is persisted before this returns.
        editor.commit();
    }

    public static void putInt(int res, int value) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putInt(ctx.getString(res), value);
        editor.commit();
    }
}
