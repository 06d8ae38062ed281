/*
 * Serves as the settings screen and as the global settings store. Static fields hold defaults that
 * wallpaper code such as PlaneSideFly reads directly, and init hands the context to Prefs. The
 * activity registers every fragment class name in preferencesClasses, then builds its header list
 * from XML. Each fragment loads its XML; the category fragments also pass About flags to
 * unlockSkuKey for specific keys.
 */
package com.elmevik.wallpaper.military.battlefield;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.elmevik.lwplib.preferences.BasePreferenceFragment;
import com.elmevik.lwplib.preferences.BasePreferences;
import com.elmevik.lwplib.preferences.Prefs;

import java.util.HashMap;
import java.util.List;

public class Preferences extends BasePreferences
{
    public static boolean mPrefMoveSensitive = true;
    public static int mPrefHorizonNo = 3;
    public static int mPrefBGNo = 0;
    public static int mPrefBGCycle = 0;
    public static boolean mPrefBGDynamic = false;

    /**
     * These are fixed-length flag arrays, so any code indexing them must stay within 6, 4, 8 and 3
     * entries.
     */
    public static boolean[] mPrefBg = new boolean[6];
    public static boolean[] mPrefTank = new boolean[4];
    public static boolean[] mPrefPlane = new boolean[8];
    public static boolean[] mPrefHeli = new boolean[3];

    public static float mPrefGroundHeightPortrait = 0.0f;
    public static float mPrefGroundHeightHorizontal = 0.0f;

    public static boolean mPrefTankEnabled = true;
    public static boolean mPrefFlyingEnabled = true;
    public static boolean mPrefHeliEnabled = true;

    public static boolean mPrefNavLights = true;
    public static boolean mPrefShooting = true;

    /**
     * mPrefSpeed multiplies how fast PlaneSideFly advances ix. mPrefSize scales follower spacing,
     * step and wobble phase. mPrefTraffic spreads the start delay of each plane group.
     */
    public static float mPrefSpeed = 1.0f;
    public static float mPrefSize = 1.0f;
    public static float mPrefTraffic = 4.f;

    public static boolean mPrefDistantGunfireEnabled = true;
    public static int mPrefDistantGunfireFreq = 4000;

    public static boolean mPrefDust = true;
    public static boolean mPrefDebug = false;

    /**
     * Maps fragment class names to their XML resources. The tank, plane, helicopter and background
     * fragments look themselves up here by class name. A class whose name is missing gets null,
     * and unboxing that null for addPreferencesFromResource throws.
     */
    public static HashMap<String, Integer> preferencesClasses = new HashMap<String, Integer>();

    static
    {
        preferencesClasses.put(PreferencesTanks.class.getName(), R.xml.preferences_tanks);
        preferencesClasses.put(PreferencesPlanes.class.getName(), R.xml.preferences_planes);
        preferencesClasses.put(PreferencesHeli.class.getName(), R.xml.preferences_heli);
        preferencesClasses.put(PreferencesBG.class.getName(), R.xml.preferences_bg);
        preferencesClasses.put(PreferencesGeneral.class.getName(), R.xml.preferences_general);
        preferencesClasses.put(PreferencesFx.class.getName(), R.xml.preferences_fx);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Registered before super.onCreate so that every fragment name is in place before the base
        // activity's setup runs.
        for (String pref : preferencesClasses.keySet())
            addToValidFragmentNames(pref);

        super.onCreate(savedInstanceState);
    }

    /**
     * Called by LWPService.MyEngine before Prefs.get() and again after every preference change.
     */
    public static void init(Context c)
    {
        Prefs.init(c);
    }

    @Override
    public void onBuildHeaders(List<PreferenceActivity.Header> target)
    {
        loadHeadersFromResource(R.xml.preferences_headers, target);
    }

    public static class PreferencesBG extends BasePreferenceFragment
    {
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);

            addUnlockHeader(About.mIsUpgrade);

            addPreferencesFromResource(preferencesClasses.get(getClass().getName()));

            // Both category keys take About.mIsUpgrade as their flag. The hint key goes to
            // lockSkuKey with no flag at all.
            unlockSkuKey(About.mIsUpgrade, R.string.PREF_CATEGORY_HORIZON);
            unlockSkuKey(About.mIsUpgrade, R.string.PREF_CATEGORY_SKY);

            lockSkuKey(R.string.PREF_BG_HINT);
        }
    }

    public static class PreferencesFx extends BasePreferenceFragment
    {
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            // Unlike the category fragments, this one names its resource directly and adds no
            // unlock header, so it does not depend on the map lookup.
            addPreferencesFromResource(R.xml.preferences_fx);
        }
    }

    public static class PreferencesGeneral extends BasePreferenceFragment
    {
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences_general);
        }
    }

    public static class PreferencesHeli extends BasePreferenceFragment
    {
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);

            addUnlockHeader(About.mIsUpgrade);

            addPreferencesFromResource(preferencesClasses.get(getClass().getName()));

            // Both helicopter keys share the single About.mIsUpgrade flag.
            unlockSkuKey(About.mIsUpgrade, R.string.PREF_HELI_UH60);
            unlockSkuKey(About.mIsUpgrade, R.string.PREF_HELI_MI24);
        }
    }

    public static class PreferencesPlanes extends BasePreferenceFragment
    {
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);

            addUnlockHeader(About.mIsUpgrade);

            addPreferencesFromResource(preferencesClasses.get(getClass().getName()));

            unlockSkuKey(About.mIsUpgrade, R.string.PREF_PLANE_F117);
            unlockSkuKey(About.mIsUpgrade, R.string.PREF_PLANE_F22);
            unlockSkuKey(About.mIsUpgrade, R.string.PREF_PLANE_F16);
            unlockSkuKey(About.mIsUpgrade, R.string.PREF_PLANE_JAS39);
            unlockSkuKey(About.mIsUpgrade || About.mIsUpgradeViaShare, R.string.PREF_PLANE_MIG29); //MIG29 can be bought or shared
            unlockSkuKey(About.mIsUpgrade, R.string.PREF_PLANE_SU27);
            unlockSkuKey(About.mIsUpgrade, R.string.PREF_PLANE_EUROFIGHTER);
        }
    }

    public static class PreferencesTanks extends BasePreferenceFragment
    {
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);

            addUnlockHeader(About.mIsUpgrade);

            addPreferencesFromResource(preferencesClasses.get(getClass().getName()));

            unlockSkuKey(About.mIsUpgrade, R.string.PREF_TANK_M1117);
            unlockSkuKey(About.mIsUpgrade, R.string.PREF_TANK_M1114);
            unlockSkuKey(About.mIsUpgrade, R.string.PREF_TANK_DPV);
        }
    }

}
