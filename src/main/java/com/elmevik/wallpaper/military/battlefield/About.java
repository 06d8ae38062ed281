/*
 * Sets up the wallpaper's About screen. onCreate fills in the preferences class, promo string and
 * image, the upgrade flag and the wallpaper service component, and only then calls super.onCreate,
 * so these fields are set before the base activity's setup runs. setDefaultPreferences applies the
 * defaults from every preference resource listed in Preferences.preferencesClasses.
 */
package com.elmevik.wallpaper.military.battlefield;

import android.content.ComponentName;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.elmevik.lwplib.about.BaseAbout;

/**
 * About activity with promo section
 */
public class About extends BaseAbout {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        prefsClass = Preferences.class;
        currentAppPromoId = R.string.promo_battlefield;
        currentAppDrawable = R.drawable.promo_battlefield;
        // True only when the running package name is exactly this string.
        mIsUpgrade = getPackageName().equals("com.elmevik.wallpaper.military.battlefield");
        mLWPServiceComponentName = new ComponentName(this, LWPService.class);
        super.onCreate(savedInstanceState);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void setDefaultPreferences() {
        // Passing true for readAgain re-reads each resource's defaults even if they were applied
        // before; values the user has already set are kept.
        for (Integer i: Preferences.preferencesClasses.values())
            PreferenceManager.setDefaultValues(this, i, true);
    }
}
