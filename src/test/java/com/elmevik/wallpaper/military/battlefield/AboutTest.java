/*
 * Tests the launcher screen About and its subclass AboutSettings: footer and promo, the what's-new
 * and rate dialogs, and the buttons that open other screens. Each test resets app state; launch()
 * builds a screen from the package's launch intent, and run() opens and closes About as one run of
 * the app. press() clicks a dialog button and idles the main looper so the handler's work is done
 * before prefs or started activities are read. What's-new is kept off by a first_run flag per
 * version, and the rate prompt compares PREF_RUN_COUNT with the threshold PREF_RATE_COUNT.
 */
package com.elmevik.wallpaper.military.battlefield;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmevik.lwplib.about.BaseUnlock;
import com.elmevik.lwplib.about.Donate;
import com.elmevik.lwplib.preferences.Prefs;
import com.elmevik.lwplib.preferences.SharePopup;
import com.elmevik.vending.util.AppState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Before
    public void setUp() {
        AppState.reset();
    }

    /** Starts About as the launcher does. */
    static <T extends About> ActivityController<T> launch(Class<T> screen) {
        // The app's launch intent is re-aimed at the given screen with setClass, so a subclass
        // opens with the same action and categories; getLaunchIntentForPackage gives null, and so
        // a NullPointerException here, if the package has no launcher entry.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup();
    }

    /** Opens About once and closes it again, as a run of the app. */
    private static void run() {
        // The full lifecycle down to destroy; after one run PREF_RUN_COUNT reads 1, as the rate
        // test checks.
        launch(About.class).pause().stop().destroy();
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    private static AlertDialog latestDialog() {
        // Last dialog shown so far, or null when none; the cast fails if the newest dialog is not
        // an AlertDialog.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        return shown.isEmpty() ? null : (AlertDialog) shown.get(shown.size() - 1);
    }

    /** Presses a button of the dialog on top; its handler runs on the main looper. */
    private static void press(int button) {
        press(latestDialog(), button);
    }

    /**
     * Idling the main looper lets anything the handler posted finish before the test reads prefs
     * or started activities.
     */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks the view and returns the next activity it started, or null if none.
     */
    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void opensWithFooterPromoAndBillingAnswered() {
        About about = launch(About.class).get();
        assertEquals("Battlefield Free v1.0", ((TextView) about.findViewById(R.id.footer1)).getText().toString());
        assertNotNull(((ImageView) about.findViewById(R.id.image_promo)).getDrawable());
        assertEquals(View.VISIBLE, visibility(about, R.id.text_promo));
        // Billing has answered by the end of setup: the wait screen is gone, the upgrade is
        // offered, and donate and share stay hidden while nothing is held.
        assertEquals(View.GONE, visibility(about, R.id.screen_wait));
        assertEquals(View.VISIBLE, visibility(about, R.id.scrollView1));
        assertEquals(View.VISIBLE, visibility(about, R.id.buttonUpgrade));
        assertEquals(View.GONE, visibility(about, R.id.buttonDonate));
        assertEquals(View.GONE, visibility(about, R.id.buttonShare));
        // Only checks that the body and footer typefaces differ, not which font each one has.
        assertNotEquals(((TextView) about.findViewById(R.id.textView4)).getTypeface(),
                ((TextView) about.findViewById(R.id.footer1)).getTypeface());
        // About writes the settings defaults on start; traffic is stored as the string "1".
        assertEquals("1", Prefs.get().getString("traffic", null));
        assertTrue(ShadowLog.getLogsForTag("Analytics").get(0).msg.contains("start " + About.class.getName()));
    }

    @Test
    public void whatsNewShowsOncePerVersion() {
        About about = launch(About.class).get();
        // The first launch shows what's-new; its OK stores first_run_1.0 as false, so the next
        // launch adds no dialog.
        AlertDialog dialog = latestDialog();
        assertEquals(about.getString(R.string.whatsnew_title), shadowOf(dialog).getTitle().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(Prefs.get().getBoolean("first_run_1.0", true));
        int shown = ShadowDialog.getShownDialogs().size();
        launch(About.class);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        // the app-name button stores the flag too, and opens the app's page
        Prefs.get().edit().remove("first_run_1.0").commit();
        // With the flag removed the dialog returns; its neutral button also stores the flag and
        // opens whatsnew_app_url.
        about = launch(About.class).get();
        press(AlertDialog.BUTTON_NEUTRAL);
        assertFalse(Prefs.get().getBoolean("first_run_1.0", true));
        assertEquals(about.getString(R.string.whatsnew_app_url),
                shadowOf(about).getNextStartedActivity().getDataString());
    }

    @Test
    public void whatsNewStillAnswersWhenAnotherAboutCloses() {
        // the older screen closes while the newer one shows the dialog
        ActivityController<About> older = launch(About.class);
        // AboutSettings opens on top with its own dialog, and press() below acts on that latest
        // dialog.
        launch(AboutSettings.class);
        older.pause().stop().destroy();
        // Passes only if the dialog's handler does not rely on the screen destroyed just above.
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(Prefs.get().getBoolean("first_run_1.0", true));

        // the newer screen closes while the older one still shows the dialog
        Prefs.get().edit().remove("first_run_1.0").commit();
        About about = launch(About.class).get();
        AlertDialog dialog = latestDialog();
        // This time the newer screen closes at once and the older screen's dialog, held from
        // before, is pressed.
        launch(AboutSettings.class).pause().stop().destroy();
        press(dialog, AlertDialog.BUTTON_NEUTRAL);
        assertFalse(Prefs.get().getBoolean("first_run_1.0", true));
        assertEquals(about.getString(R.string.whatsnew_app_url),
                shadowOf(about).getNextStartedActivity().getDataString());
    }

    @Test
    public void ratePromptComesAtTheThresholdUntilAnswered() {
        // One run counts once; first_run_1.0 is then marked seen so the latest dialog is the rate
        // prompt rather than what's-new.
        run();
        assertEquals(1, Prefs.getIntNum(R.string.PREF_RUN_COUNT));
        Prefs.get().edit().putBoolean("first_run_1.0", false).commit();
        // At run count 7, the first threshold, the prompt appears; later sets PREF_RATE_COUNT to
        // 21, three times 7, and the next run counts up to 8.
        Prefs.putInt(R.string.PREF_RUN_COUNT, 7);
        About about = launch(About.class).get();
        assertEquals(about.getString(R.string.rate_title), shadowOf(latestDialog()).getTitle().toString());
        press(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(21, Prefs.getIntNum(R.string.PREF_RATE_COUNT));
        run();
        assertEquals(8, Prefs.getIntNum(R.string.PREF_RUN_COUNT));

        // At 21 the prompt shows again; yes stores PREF_RATE_NO and opens the market page.
        Prefs.putInt(R.string.PREF_RUN_COUNT, 21);
        about = launch(About.class).get();
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(Prefs.getBoolean(R.string.PREF_RATE_NO));
        assertEquals(about.getString(R.string.market), shadowOf(about).getNextStartedActivity().getDataString());
        // After a yes the next run shows no dialog and the run count stays at 21, so runs stop
        // being counted once rating is done.
        int shown = ShadowDialog.getShownDialogs().size();
        run();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertEquals(21, Prefs.getIntNum(R.string.PREF_RUN_COUNT));
    }

    @Test
    public void laterTriplesTheThresholdUpToOneHundred() {
        About about = launch(About.class).get();
        int[] thresholds = new int[4];
        for (int i = 0; i < thresholds.length; i++) {
            // Each round sets the run count to the current threshold (7 when none is stored) so
            // sharePopup shows, then presses later: 7 to 21, 21 to 63, 63 times 3 is 189 capped at
            // 100, then 100 stays 100.
            Prefs.putInt(R.string.PREF_RUN_COUNT, Prefs.getIntNum(R.string.PREF_RATE_COUNT, 7));
            SharePopup.sharePopup(about);
            press(AlertDialog.BUTTON_NEUTRAL);
            thresholds[i] = Prefs.getIntNum(R.string.PREF_RATE_COUNT);
        }
        assertArrayEquals(new int[] {21, 63, 100, 100}, thresholds);
        // Later also puts the run count back to 0, so counting starts over toward the new
        // threshold.
        assertEquals(0, Prefs.getIntNum(R.string.PREF_RUN_COUNT));

        // "no" stops the prompt for good
        Prefs.putInt(R.string.PREF_RUN_COUNT, 100);
        // At 100 the prompt is due, and no stops it: another sharePopup call adds no dialog.
        SharePopup.sharePopup(about);
        press(AlertDialog.BUTTON_NEGATIVE);
        int shown = ShadowDialog.getShownDialogs().size();
        SharePopup.sharePopup(about);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void setWallpaperAsksForThePreviewOfThisWallpaper() throws Exception {
        About about = launch(About.class).get();
        // Set wallpaper opens the live wallpaper chooser preset to LWPService, shows a toast and
        // logs the set wallpaper event.
        Intent preview = click(about, R.id.buttonPicker);
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, preview.getAction());
        assertEquals(new ComponentName(about, LWPService.class),
                preview.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        assertEquals(about.getString(R.string.pick_wallpaper_jelly_bean), ShadowToast.getTextOfLatestToast());
        assertTrue(AppState.lastEvent().contains("set wallpaper"));

        // AboutSettings, the wallpaper's own settings, has no set-wallpaper button
        ResolveInfo wallpaper = about.getPackageManager().resolveService(new Intent(WallpaperService.SERVICE_INTERFACE)
                .setPackage(about.getPackageName()), PackageManager.GET_META_DATA);
        // The wallpaper's metadata names AboutSettings as its settings screen, and that screen
        // hides buttonPicker.
        assertEquals(AboutSettings.class.getName(), new WallpaperInfo(about, wallpaper).getSettingsActivity());
        assertEquals(View.GONE, visibility(launch(AboutSettings.class).get(), R.id.buttonPicker));
    }

    @Test
    public void buttonsOpenSettingsDonateAndUnlock() {
        About about = launch(About.class).get();
        // Buttons, target activities and analytics words are paired by index.
        int[] buttons = {R.id.buttonSettings, R.id.buttonDonate, R.id.buttonWWW};
        Class<?>[] screens = {Preferences.class, Donate.class, BaseUnlock.class};
        String[] events = {"settings", "donate", "helpmehelpyou"};
        for (int i = 0; i < buttons.length; i++) {
            assertEquals(screens[i].getName(), click(about, buttons[i]).getComponent().getClassName());
            assertTrue(AppState.lastEvent().contains(events[i]));
        }
    }

    @Test
    public void footerAndPromoOpenTheirPages() {
        About about = launch(About.class).get();
        // Both footer links open homepage and log action footer; both promo views open
        // market_elmevik and log a promo event with a label.
        for (int footer : new int[] {R.id.footer2, R.id.footer3}) {
            assertEquals(about.getString(R.string.homepage), click(about, footer).getDataString());
            assertTrue(AppState.lastEvent().contains("action=footer"));
        }
        for (int promo : new int[] {R.id.text_promo, R.id.image_promo}) {
            Intent store = click(about, promo);
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals(about.getString(R.string.market_elmevik), store.getDataString());
            assertTrue(AppState.lastEvent().contains("action=promo, label="));
        }
    }

    @Test
    public void promoListSkipsThisApp() {
        About about = launch(About.class).get();
        // allPromoIds and allPromoDrawable are read by reflection; the expected lists pair each
        // promo string with its drawable at the same index.
        assertArrayEquals(new int[] {R.string.promo_nightsky, R.string.promo_racingcars, R.string.promo_jetfighters,
                R.string.promo_motorcycles, R.string.promo_airliners}, ReflectionHelpers.getField(about, "allPromoIds"));
        assertArrayEquals(new int[] {R.drawable.promo_nightsky, R.drawable.promo_racing, R.drawable.promo_jet_fighters,
                R.drawable.promo_motorcycles, R.drawable.promo_airliners}, ReflectionHelpers.getField(about, "allPromoDrawable"));
    }

    @Test
    public void hidePromoSettingHidesTheBanner() {
        // One run first writes the defaults; hide_promo set after it hides both text and image on
        // the next launch.
        run();
        Prefs.get().edit().putBoolean("hide_promo", true).commit();
        About about = launch(About.class).get();
        assertEquals(View.GONE, visibility(about, R.id.text_promo));
        assertEquals(View.GONE, visibility(about, R.id.image_promo));
    }
}
