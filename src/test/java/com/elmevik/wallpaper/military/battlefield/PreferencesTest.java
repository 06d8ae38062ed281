/*
 * Opens the Preferences activity on each of its six settings screens and checks which entries are
 * enabled in the free build, what the upgrade and the share unlock open, and that changes reach
 * the static settings and the analytics log. runAbout sets up About before each test, as in the
 * app, where the screens are opened from it. open() starts Preferences straight on one fragment
 * without headers and returns it, and entries() flattens nested groups so keys inside categories
 * are found. FREE and PAID rows follow SCREENS by index.
 */
package com.elmevik.wallpaper.military.battlefield;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.widget.ListAdapter;

import com.elmevik.lwplib.preferences.Prefs;
import com.elmevik.vending.util.AppState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
    /**
     * Header order; FREE and PAID follow it row by row.
     */
    private static final Class<?>[] SCREENS = {Preferences.PreferencesTanks.class, Preferences.PreferencesPlanes.class,
            Preferences.PreferencesHeli.class, Preferences.PreferencesBG.class, Preferences.PreferencesGeneral.class,
            Preferences.PreferencesFx.class};
    /** The entries each screen leaves enabled in the free build. */
    private static final String[][] FREE = {
            {"tank_enabled", "tank_abrams"},
            {"flying_enabled", "plane_f18"},
            {"heli_enabled", "heli_ah64"},
            {"bg_cycle", "bg_dynamic"},
            {"size", "speed", "traffic", "hide_promo", "ground_height_portrait", "ground_height_horizontal"},
            {"nav_lights", "dust", "shooting", "distant_gunfire", "distant_gunfire_freq", "debug"}};
    /**
     * Entries locked until the upgrade; General and Effects have none, so they show no unlock
     * entries.
     */
    private static final String[][] PAID = {
            {"tank_m1117", "tank_m1114", "tank_dpv"},
            {"plane_f117", "plane_f16", "plane_f22", "plane_jas39", "plane_mig29", "plane_su27", "plane_eurofighter"},
            {"heli_uh60", "heli_mi24"},
            {"bg0", "bg1", "bg2", "bg3", "bg4", "bg5", "horizon"},
            {}, {}};

    /** About has run, as it does before its settings button opens Preferences. */
    private ActivityController<About> about;

    @Before
    public void runAbout() {
        AppState.reset();
        // Kept so a test can close this About and start a new one after changing prefs or
        // purchases.
        about = Robolectric.buildActivity(About.class).setup();
    }

    private static Intent settings() {
        // Preferences is opened with a VIEW intent aimed at its class.
        return new Intent("android.intent.action.VIEW").setClass(RuntimeEnvironment.getApplication(), Preferences.class);
    }

    private static PreferenceFragment open(Class<?> screen) {
        Preferences preferences = Robolectric.buildActivity(Preferences.class, settings()
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, screen.getName())
                .putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true)).setup().get();
        // Index 0 is taken to be the screen requested, the one fragment this activity shows.
        return (PreferenceFragment) preferences.getFragmentManager().getFragments().get(0);
    }

    /**
     * Depth first: a group is listed before its children.
     */
    private static List<Preference> entries(PreferenceGroup group) {
        List<Preference> all = new ArrayList<Preference>();
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference p = group.getPreference(i);
            all.add(p);
            if (p instanceof PreferenceGroup)
                all.addAll(entries((PreferenceGroup) p));
        }
        return all;
    }

    /**
     * On screens with paid entries the upgrade entry sits at flattened position 2; get(2) throws
     * if a screen has fewer than three entries.
     */
    private static boolean unlockEntriesOnTop(PreferenceFragment screen) {
        return screen.getString(com.elmevik.lwplib.R.string.upgrade_title).equals(
                String.valueOf(entries(screen.getPreferenceScreen()).get(2).getTitle()));
    }

    @Test
    public void headerListShowsTheSixScreens() {
        Preferences preferences = Robolectric.buildActivity(Preferences.class, settings()).setup().get();
        // Each header's title and fragment class are checked in order against SCREENS.
        ListAdapter headers = preferences.getListAdapter();
        String[] titles = new String[headers.getCount()];
        for (int i = 0; i < titles.length; i++) {
            PreferenceActivity.Header header = (PreferenceActivity.Header) headers.getItem(i);
            titles[i] = header.getTitle(preferences.getResources()).toString();
            assertEquals(SCREENS[i].getName(), header.fragment);
        }
        assertArrayEquals(new String[] {"Tanks", "Planes", "Helicopters", "Background", "General", "Effects"}, titles);
    }

    @Test
    public void eachScreenLoadsItsEntriesWithThePaidOnesLocked() {
        for (int i = 0; i < SCREENS.length; i++) {
            PreferenceFragment screen = open(SCREENS[i]);
            for (String key : FREE[i])
                assertTrue(key, screen.findPreference(key).isEnabled());
            for (String key : PAID[i])
                assertFalse(key, screen.findPreference(key).isEnabled());
            // Only screens with paid entries show the upgrade entries on top.
            assertEquals(PAID[i].length > 0, unlockEntriesOnTop(screen));
            // Every list value must parse as an int; parseInt throws and fails the test otherwise.
            for (Preference p : entries(screen.getPreferenceScreen()))
                if (p instanceof ListPreference)
                    for (CharSequence value : ((ListPreference) p).getEntryValues())
                        Integer.parseInt(value.toString());
        }
        // bg_hint stays disabled in the free build too.
        assertFalse(open(Preferences.PreferencesBG.class).findPreference("bg_hint").isEnabled());
    }

    @Test
    public void theUpgradeUnlocksEveryPaidEntryAndSharingTheMig() {
        // set by test code alone: nothing in the app sets the flags
        Prefs.get().edit().putBoolean("upgrade_via_share", true).commit();
        // About is recreated so its start reads upgrade_via_share; one entry, plane_mig29, opens
        // while the others stay locked.
        about.pause().stop().destroy();
        about = Robolectric.buildActivity(About.class).setup();
        assertTrue(open(Preferences.PreferencesPlanes.class).findPreference("plane_mig29").isEnabled());
        assertFalse(open(Preferences.PreferencesPlanes.class).findPreference("plane_f22").isEnabled());

        // Owning upgrade and restarting About opens every PAID entry and removes the upgrade
        // entries; bg_hint stays disabled even then.
        AppState.own("upgrade");
        about.pause().stop().destroy();
        Robolectric.buildActivity(About.class).setup();
        for (int i = 0; i < SCREENS.length; i++) {
            PreferenceFragment screen = open(SCREENS[i]);
            for (String key : PAID[i])
                assertTrue(key, screen.findPreference(key).isEnabled());
            assertFalse(unlockEntriesOnTop(screen));
        }
        assertFalse(open(Preferences.PreferencesBG.class).findPreference("bg_hint").isEnabled());
    }

    @Test(expected = IllegalArgumentException.class)
    public void onlyTheSixScreensMayBeLoaded() {
        // An EXTRA_SHOW_FRAGMENT naming any class outside the six is refused with
        // IllegalArgumentException.
        open(PreferenceFragment.class);
    }

    @Test
    public void everyChangeIsReportedAndReachesTheWallpaper() {
        // Shared preferences hold their listeners weakly, so the engine is kept to the end.
        Object engine = Robolectric.buildService(LWPService.class).create().get().onCreateEngine();
        // Opening the screen logs a screen event; unchecking tank_enabled updates
        // Preferences.mPrefTankEnabled and logs the key with its new value.
        CheckBoxPreference tanks = (CheckBoxPreference) open(Preferences.PreferencesTanks.class).findPreference("tank_enabled");
        assertTrue(ShadowLog.getLogsForTag("Analytics").toString().contains("action=screen, label=PreferencesTanks"));
        assertTrue(Preferences.mPrefTankEnabled);
        tanks.setChecked(false);
        assertFalse(Preferences.mPrefTankEnabled);
        assertTrue(ShadowLog.getLogsForTag("Analytics").toString()
                .contains("category=Preferences, action=tank_enabled, label=false"));
        Reference.reachabilityFence(engine);
    }

    @Test
    public void defaultsThatAboutWritesGiveTheRendererALivelyScene() {
        // Building the renderer loads the defaults About stored into the static fields and
        // rebuilds the lists: backgrounds 0 and 1, and one model of each kind.
        new LWPRenderer(Prefs.ctx());
        assertEquals(1f, Preferences.mPrefSize, 0);
        assertEquals(1f, Preferences.mPrefSpeed, 0);
        assertEquals(1f, Preferences.mPrefTraffic, 0);
        assertEquals(0, Preferences.mPrefHorizonNo);
        assertEquals(40f, Preferences.mPrefGroundHeightPortrait, 0);
        assertEquals(20f, Preferences.mPrefGroundHeightHorizontal, 0);
        assertEquals(4000, Preferences.mPrefDistantGunfireFreq);
        assertTrue(Preferences.mPrefBGDynamic && Preferences.mPrefTankEnabled && Preferences.mPrefFlyingEnabled
                && Preferences.mPrefHeliEnabled && Preferences.mPrefNavLights && Preferences.mPrefShooting
                && Preferences.mPrefDistantGunfireEnabled && Preferences.mPrefDust);
        assertFalse(Preferences.mPrefDebug);
        assertEquals("[true, true, false, false, false, false]", Arrays.toString(Preferences.mPrefBg));
        assertEquals(2, Background.availBgCount);
        assertEquals(1, Scene.availTanksCount);
        assertEquals(1, Scene.availPlanesCount);
        assertEquals(1, Scene.availHelisCount);
        // The bg_cycle default is stored as the string "30".
        assertEquals("30", Prefs.get().getString("bg_cycle", null));
    }
}
