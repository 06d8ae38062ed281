/*
 * Counts app runs and asks the user to rate the app once the run counter reaches a threshold kept
 * in the preferences. Each call either shows the dialog or increments the counter. Choosing to
 * rate, or declining, sets a flag that makes later calls do nothing, and choosing later raises the
 * threshold.
 */
package com.elmevik.lwplib.preferences;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.elmevik.lwplib.R;
import com.elmevik.lwplib.about.BaseAbout;

public class SharePopup {
    /**
     * Run count at which the first prompt appears when no threshold is stored yet.
     */
    static final int RATE_COUNT_DEF = 7;
    static final int RATE_COUNT_MAX = 100;
    static final int RATE_COUNT_INC_FACTOR = 3;

    public static void sharePopup(final Activity activity) {
        boolean rateNo = Prefs.getBoolean(R.string.PREF_RATE_NO);

        if (rateNo == false) {
            int runCount = Prefs.getIntNum(R.string.PREF_RUN_COUNT);
            int rateCount = Prefs.getIntNum(R.string.PREF_RATE_COUNT, RATE_COUNT_DEF);

            // Equality is tested, and the counter is not incremented when the dialog shows, so a
            // dialog closed without a button stays due and reappears on the next call.
            if (runCount == rateCount) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(R.string.rate_desc).setTitle(R.string.rate_title);
                builder.setPositiveButton(R.string.rate_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        stopBugging();
                        BaseAbout.visitUri(activity, R.string.market, R.string.market_error);
                        Log.d("LWP", "rate");
                    }
                });
                builder.setNegativeButton(R.string.rate_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        stopBugging();
                        Log.d("LWP", "rate no");
                    }
                });
                builder.setNeutralButton(R.string.rate_later, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        rateLater();
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                runCount++;
                Prefs.putInt(R.string.PREF_RUN_COUNT, runCount);
            }
        }
    }

    private static void stopBugging() {
        Prefs.putBoolean(R.string.PREF_RATE_NO, true);
    }

    private static void rateLater() {
        int rateCount = Prefs.getIntNum(R.string.PREF_RATE_COUNT, RATE_COUNT_DEF);
        // Thresholds go 7, 21, 63; then 189 is capped to 100 and the run counter reset to 0. Each
        // later choice after that computes 300, caps to 100 and resets again, so the prompt
        // repeats every 100 runs.
        rateCount *= RATE_COUNT_INC_FACTOR;
        if (rateCount > RATE_COUNT_MAX) {
            rateCount = RATE_COUNT_MAX;
            Prefs.putInt(R.string.PREF_RUN_COUNT, 0);
        }

        Prefs.putInt(R.string.PREF_RATE_COUNT, rateCount);
    }
}
