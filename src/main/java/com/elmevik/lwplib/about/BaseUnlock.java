/*
 * Upgrade screen with three routes: sharing to Facebook, sharing to Twitter, or opening a store
 * page. Each share click sends an analytics event and launches a share aimed at one app through
 * BaseShareActivity. The request codes 3 and 4 make those results come back here. Each result is
 * first offered to the shared static billing utility. Only results it does not take are treated as
 * share results, and any result it does take closes the screen.
 */
package com.elmevik.lwplib.about;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.elmevik.lwplib.R;
import com.elmevik.lwplib.util.Fonts;

/**
 * 
 * Activity used when users want to upgrade to the paid version. This can be done by sharing the upgrade on Facebook, Twitter, rating the app or in-app payment 
 */

public class BaseUnlock extends Activity implements View.OnClickListener {

	/**
	 * Static and assigned elsewhere; while it is null, every result is treated as a share result.
	 */
	public static UtilInApp util;

	protected static final int REQUEST_CODE_FACEBOOK = 3;
	protected static final int REQUEST_CODE_TWITTER = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unlock);

		findViewById(R.id.buttonFacebook).setOnClickListener(this);
		findViewById(R.id.buttonTwitter).setOnClickListener(this);
		findViewById(R.id.buttonUnlock).setOnClickListener(this);

		Fonts.setFont(this, R.id.textInfo);
		Fonts.setFont(this, R.id.buttonUnlock);
		Fonts.setFont(this, R.id.buttonFacebook);
		Fonts.setFont(this, R.id.buttonTwitter);
	}

	@Override
	public void onClick(View button) {
		int buttonId = button.getId();

		if (buttonId == R.id.buttonFacebook) {
			Log.d("LWP", "Facebook button");
			// Called before the share is launched, so it runs even when no matching app is
			// installed and the share fails.
			BaseAbout.upgradePrefs("upgrade_via_share", false);
			EasyTracker.getInstance(this).send(MapBuilder.createEvent("Upgrade", "share", "Facebook", null).build());
			// Targets the first installed package whose name contains this term; false means no
			// such package was found.
			boolean r = BaseShareActivity.startChooser(this, "facebook.katana", REQUEST_CODE_FACEBOOK);
			if (!r) {
				Toast.makeText(this, R.string.share_error, Toast.LENGTH_LONG).show();
			}
			Log.d("LWP", "AFTER Facebook button");
		}
		if (buttonId == R.id.buttonTwitter) {
			Log.d("LWP", "Twitter button");
			BaseAbout.upgradePrefs("upgrade_via_share", false);
			EasyTracker.getInstance(this).send(MapBuilder.createEvent("Upgrade", "share", "Twitter", null).build());
			boolean r = BaseShareActivity.startChooser(this, "twitter.android", REQUEST_CODE_TWITTER);
			if (!r) {
				Toast.makeText(this, R.string.share_error, Toast.LENGTH_LONG).show();
			}
		}
		if (buttonId == R.id.buttonUnlock) {
			Log.d("LWP", "Rate button");
			EasyTracker.getInstance(this).send(MapBuilder.createEvent("Upgrade", "www", null, null).build());
			BaseAbout.visitUri(this, R.string.market, R.string.market_error);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("LWP", "BaseUnlock - onActivityResult, reqCode: " + requestCode + ", resultCode: " + resultCode);
		// UtilInApp.onActivityResult returns true when its billing helper did not take the result,
		// so this branch covers share results and the case with no billing utility at all.
		if (util == null || util.onActivityResult(requestCode, resultCode, data)) {

			switch (requestCode) {
			// Facebook is counted as unlocked whatever resultCode comes back, while Twitter below
			// needs RESULT_OK.
			case REQUEST_CODE_FACEBOOK:
				EasyTracker.getInstance(this).send(MapBuilder.createEvent("Upgrade", "unlocked", "facebook", null).build());
				break;
			case REQUEST_CODE_TWITTER:
				if (resultCode == Activity.RESULT_OK) {
					EasyTracker.getInstance(this).send(MapBuilder.createEvent("Upgrade", "unlocked", "twitter", null).build());
				} else {
					EasyTracker.getInstance(this).send(MapBuilder.createEvent("Upgrade", "unlocked_error", "twitter", null).build());
					Toast.makeText(this, R.string.share_twitter_error, Toast.LENGTH_LONG).show();
				}
				break;
			}

			// not handled by in-app billing, so handle it ourselves
			super.onActivityResult(requestCode, resultCode, data);
		}
		else {
			// Reached only when the billing helper took the result; the activity closes without
			// looking at it further.
			Log.d("LWP", "Purchase complete");
			finish();
		}
	}

}
