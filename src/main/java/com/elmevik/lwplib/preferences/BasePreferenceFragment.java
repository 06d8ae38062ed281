/*
 * Base preference screen that reports each opening to analytics and lets subclasses gate paid
 * options. The unlock header is added only while the product is locked. Preferences whose keys
 * come from string resources are enabled or disabled to match the purchase state. Keys are looked
 * up with findPreference, so the preferences must already be added to the screen before the lock
 * or unlock calls.
 */
package com.elmevik.lwplib.preferences;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.elmevik.lwplib.R;

public class BasePreferenceFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        EasyTracker.getInstance(getActivity()).send(MapBuilder
                .createEvent("Preferences", "screen", getClass().getSimpleName(), null)
                .build());
    }

    protected void addUnlockHeader(boolean unlocked) {
        if (!unlocked)
            addPreferencesFromResource(R.xml.preferences_unlock);
    }

    protected void unlockSkuKey(boolean unlocked, int res) {

        Log.w("LWP", "unlock pref: " + unlocked + ", " + getActivity().getResources().getString(res));

        // When still locked nothing changes, so the preference keeps whatever enabled state it
        // already has.
        if (unlocked) {
            Preference p = findPreference(getActivity().getResources().getString(res));
            if (p == null)
                Log.e("LWP", "unlock pref: pref not found for key: " + res);
            else
                p.setEnabled(true);
        }
    }

    protected void lockSkuKey(int res) {
        Preference p = findPreference(getActivity().getResources().getString(res));
        // A missing key is only logged and the method returns, so a screen without this preference
        // still loads.
        if (p == null)
            Log.e("LWP", "lock pref: pref not found for key: " + getActivity().getResources().getString(res));
        else
            p.setEnabled(false);
    }
}
