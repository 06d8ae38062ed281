/*
 * Checks the billing flows of the Donate and About screens under Robolectric: the donation tiers,
 * consuming a held donation, and the unlock-all upgrade. Each test starts from AppState.reset(),
 * and AppState.own() seeds the store account before a screen is built, because the screens read
 * held items during setup. The helpers read view visibility, text and the latest alert's message,
 * which is where billing errors show. A check repeated throughout is that the wait screen is gone
 * and the content shown after every billing answer, success or error.
 */
package com.elmevik.lwplib.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.elmevik.lwplib.R;
import com.elmevik.lwplib.preferences.Prefs;
import com.elmevik.vending.util.AppState;
import com.elmevik.wallpaper.military.battlefield.About;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * The three donation tiers; assertDonateButtons expects all three to have one shared
     * visibility.
     */
    private static final int[] DONATE_BUTTONS = {R.id.buttonDonate1, R.id.buttonDonate2, R.id.buttonDonate3};

    @Before
    public void setUp() {
        // Robolectric keeps static state between tests, so without this an SKU owned or
        // BaseAbout.mIsUpgrade set by one test would change what the next screen shows.
        AppState.reset();
    }

    /**
     * Text of the TextView with the given id; a ClassCastException here means the id names another
     * kind of view.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Message of the most recently created alert dialog, so an older dialog's message is never
     * checked once a newer one exists.
     */
    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Checks the two states of the donate screen: the tiers share visibility, donate-more has the
     * opposite one (GONE when the tiers are VISIBLE, VISIBLE otherwise), and the description reads
     * descText; for example (GONE, donate_thanks) is the screen of someone already holding a
     * donation.
     */
    private static void assertDonateButtons(Activity donate, int visibility, int descText) {
        for (int button : DONATE_BUTTONS)
            assertEquals(visibility, donate.findViewById(button).getVisibility());
        assertEquals(visibility == View.VISIBLE ? View.GONE : View.VISIBLE,
                donate.findViewById(R.id.buttonDonateMore).getVisibility());
        assertEquals(donate.getString(descText), text(donate, R.id.textDonateDesc));
    }

    /**
     * After any billing answer the wait screen must be GONE and the content VISIBLE, or the screen
     * would stay blocked.
     */
    private static void assertWaitScreenLifted(Activity activity, int waitScreen, int content) {
        assertEquals(View.GONE, activity.findViewById(waitScreen).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(content).getVisibility());
    }

    @Test
    public void donateOpensWithTheThreeDonations() {
        // setup() runs create, start, resume and visible, so the billing answer has arrived before
        // the asserts.
        Donate donate = Robolectric.buildActivity(Donate.class).setup().get();
        assertWaitScreenLifted(donate, R.id.screen_wait_donate, R.id.scrollView_donate);
        assertDonateButtons(donate, View.VISIBLE, R.string.donate_desc);
        // Each label must read "[disabled]" once non-breaking spaces (U+00A0) are made plain and
        // the ends trimmed, so padding around the word is ignored.
        for (int text : new int[] {R.id.text_donate1, R.id.text_donate2, R.id.text_donate3})
            assertEquals("[disabled]", text(donate, text).replace('\u00A0', ' ').trim());
    }

    @Test
    public void donateButtonStartsAPurchaseThatTheStoreRefuses() {
        Donate donate = Robolectric.buildActivity(Donate.class).setup().get();
        // The tiers are tried in turn on one screen, so a refusal that left the wait screen up is
        // caught before the next tier is clicked.
        for (int button : DONATE_BUTTONS) {
            donate.findViewById(button).performClick();
            assertTrue(alert().startsWith("Error: Error while purchasing"));
            assertWaitScreenLifted(donate, R.id.screen_wait_donate, R.id.scrollView_donate);
        }
    }

    @Test
    public void donateMoreConsumesTheDonationHeldAndAsksAgain() {
        // Seeded before the screen is built so that setup finds the donation held and opens in the
        // thank-you state.
        AppState.own("donate2");
        Donate donate = Robolectric.buildActivity(Donate.class).setup().get();
        assertDonateButtons(donate, View.GONE, R.string.donate_thanks);

        // Consuming the held donation brings back the tiers and the plain description.
        donate.findViewById(R.id.buttonDonateMore).performClick();
        assertDonateButtons(donate, View.VISIBLE, R.string.donate_desc);
        assertWaitScreenLifted(donate, R.id.screen_wait_donate, R.id.scrollView_donate);

        // a donation that is no longer held can't be consumed again
        donate.findViewById(R.id.buttonDonateMore).performClick();
        // The consume error goes through the alert and lifts the wait screen, the same as a
        // refused purchase.
        assertTrue(alert().startsWith("Error: Error while consuming"));
        assertWaitScreenLifted(donate, R.id.screen_wait_donate, R.id.scrollView_donate);
    }

    @Test
    public void upgradeButtonStartsTheUpgradePurchaseThatTheStoreRefuses() {
        // About here is the app's own subclass; its upgrade button starts the unlock-all purchase.
        About about = Robolectric.buildActivity(About.class).setup().get();
        about.findViewById(R.id.buttonUpgrade).performClick();
        assertTrue(alert().startsWith("Error: Error while purchasing"));
        assertWaitScreenLifted(about, R.id.screen_wait, R.id.scrollView1);
        // A refused purchase must leave the unlock flag unset in Prefs and the upgrade button
        // visible, so it can be tried again.
        assertFalse(Prefs.get().getBoolean(BaseAbout.SKU_UNLOCK_ALL, false));
        assertEquals(View.VISIBLE, about.findViewById(R.id.buttonUpgrade).getVisibility());
        // The attempt is logged under the Analytics tag with action=unlock_all even though it
        // failed.
        assertTrue(ShadowLog.getLogsForTag("Analytics").toString().contains("action=unlock_all"));
    }

    @Test
    public void anUpgradeHeldByTheStoreAccountUnlocksAbout() {
        // Owning the unlock-all SKU before About starts stands for an earlier purchase found on
        // the account.
        AppState.own(BaseAbout.SKU_UNLOCK_ALL);
        About about = Robolectric.buildActivity(About.class).setup().get();
        // The setup answer sets both the static flag and the stored pref; the upgrade button then
        // hides and donate shows in its place.
        assertTrue(BaseAbout.mIsUpgrade);
        assertTrue(Prefs.get().getBoolean(BaseAbout.SKU_UNLOCK_ALL, false));
        assertEquals(View.GONE, about.findViewById(R.id.buttonUpgrade).getVisibility());
        assertEquals(View.VISIBLE, about.findViewById(R.id.buttonDonate).getVisibility());
    }
}
