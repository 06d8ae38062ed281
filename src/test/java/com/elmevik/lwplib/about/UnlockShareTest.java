/*
 * Tests the unlock screen BaseUnlock, with its two share buttons and its store button, and
 * BaseShareActivity. Each test resets app state and sets up About before opening the unlock
 * screen, matching the order in which the app reaches it. install() makes the package manager
 * answer a text/plain ACTION_SEND with an activity in a given package; without it a share button
 * shows share_error and starts nothing. Share results are fed back with receiveResult and checked
 * through the analytics log (AppState.lastEvent) and toasts.
 */
package com.elmevik.lwplib.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.elmevik.lwplib.R;
import com.elmevik.lwplib.preferences.Prefs;
import com.elmevik.vending.util.AppState;
import com.elmevik.wallpaper.military.battlefield.About;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UnlockShareTest {
    /**
     * The unlock screen under test, built anew for each test.
     */
    private BaseUnlock unlock;

    /** The unlock screen, opened from About's www button. */
    @Before
    public void openUnlock() {
        AppState.reset();
        // Only the setup matters; the About activity itself is not kept.
        Robolectric.buildActivity(About.class).setup();
        unlock = Robolectric.buildActivity(BaseUnlock.class).setup().get();
    }

    /**
     * Each call adds one more resolver for the same ACTION_SEND intent, so several packages can be
     * installed in one test; the activity is named after the package plus ".Share".
     */
    private void install(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Share";
        shadowOf(unlock.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
    }

    @Test
    public void shareButtonsAimAtTheirAppOrTellItIsMissing() {
        // Buttons and packages are paired by index, and request codes follow the same order from
        // REQUEST_CODE_FACEBOOK: index 0 uses that code, index 1 the next one.
        int[] buttons = {R.id.buttonFacebook, R.id.buttonTwitter};
        String[] apps = {"com.facebook.katana", "com.twitter.android"};
        for (int i = 0; i < buttons.length; i++) {
            // Before install the target app is missing: a share_error toast appears and no
            // activity is started.
            unlock.findViewById(buttons[i]).performClick();
            assertEquals(unlock.getString(R.string.share_error), ShadowToast.getTextOfLatestToast());
            assertEquals(null, shadowOf(unlock).getNextStartedActivityForResult());

            install(apps[i]);
            unlock.findViewById(buttons[i]).performClick();
            // After install the button starts a chooser for result whose EXTRA_INTENT is aimed at
            // the package and carries share_url as its text.
            ShadowActivity.IntentForResult chooser = shadowOf(unlock).getNextStartedActivityForResult();
            assertEquals(BaseUnlock.REQUEST_CODE_FACEBOOK + i, chooser.requestCode);
            Intent share = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(apps[i], share.getPackage());
            assertEquals(unlock.getString(R.string.share_url), share.getStringExtra(Intent.EXTRA_TEXT));
        }
        // With a default of true this passes only if false is stored, so starting the shares must
        // not have set the share unlock.
        assertFalse(Prefs.get().getBoolean(BaseAbout.SKU_UNLOCK_VIA_SHARE, true));
    }

    @Test
    public void unlockButtonOpensTheStorePage() {
        unlock.findViewById(R.id.buttonUnlock).performClick();
        Intent store = shadowOf(unlock).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(unlock.getString(R.string.market), store.getDataString());
        assertTrue(AppState.lastEvent().contains("category=Upgrade, action=www"));
    }

    @Test
    public void shareResultsAreReported() {
        // Both packages are installed so each button reaches its chooser.
        install("com.twitter.android");
        install("com.facebook.katana");
        unlock.findViewById(R.id.buttonTwitter).performClick();
        // peek leaves the started intent queued; receiveResult matches the result to the request
        // made with this intent.
        Intent twitter = shadowOf(unlock).peekNextStartedActivityForResult().intent;
        // For buttonTwitter a cancel is logged as unlocked_error with the share_twitter_error
        // toast, and an OK after it as unlocked.
        shadowOf(unlock).receiveResult(twitter, Activity.RESULT_CANCELED, null);
        assertTrue(AppState.lastEvent().contains("action=unlocked_error, label=twitter"));
        assertEquals(unlock.getString(R.string.share_twitter_error), ShadowToast.getTextOfLatestToast());
        shadowOf(unlock).receiveResult(twitter, Activity.RESULT_OK, null);
        assertTrue(AppState.lastEvent().contains("action=unlocked, label=twitter"));

        unlock.findViewById(R.id.buttonFacebook).performClick();
        Intent facebook = shadowOf(unlock).peekNextStartedActivityForResult().intent;
        // buttonFacebook is logged as unlocked even when canceled, unlike buttonTwitter; this test
        // holds that difference in place.
        shadowOf(unlock).receiveResult(facebook, Activity.RESULT_CANCELED, null);
        assertTrue(AppState.lastEvent().contains("action=unlocked, label=facebook"));
    }

    @Test
    public void shareActivityOpensTheChooserAndFinishesOnItsResult() {
        // BaseShareActivity starts the chooser during setup, so it is already queued; peek keeps
        // it for receiveResult below.
        BaseShareActivity share = Robolectric.buildActivity(BaseShareActivity.class).setup().get();
        ShadowActivity.IntentForResult chooser = shadowOf(share).peekNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(share.getString(R.string.share_url), send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(share.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The activity waits for the chooser and finishes only once its result arrives.
        assertFalse(share.isFinishing());
        shadowOf(share).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertTrue(share.isFinishing());
    }
}
