/*
 * Builds ACTION_SEND text shares that carry the app name as subject and the share URL as text, and
 * wraps them in a system chooser. When this class runs as an activity, it opens the generic
 * chooser at once and closes itself when that chooser returns. Other activities call the static
 * overload to target one app by package name, and the result then goes back to the calling
 * activity, not here.
 */
package com.elmevik.lwplib.about;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;

import com.elmevik.lwplib.R;

import java.util.List;

public class BaseShareActivity extends Activity {

	/**
	 * Request code of the generic chooser; onActivityResult finishes the activity only on this
	 * code.
	 */
	private static int REQUEST_CODE = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated activity still has its chooser open.
		if (savedInstanceState == null) startChooser(this);
	}

	// Opens the generic share chooser.
	public static void startChooser(Activity activity) {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		String shareSubject = activity.getString(R.string.app_name);
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
		sharingIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_url));
		activity.startActivityForResult(Intent.createChooser(sharingIntent, "Share via"), REQUEST_CODE);
	}

	// Specific sharing app.
	@SuppressLint("DefaultLocale")
	public static boolean startChooser(Activity activity, String searchTerm, int requestCode) {
		boolean found = false;
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");

		// gets the list of intents that can be loaded.
		List<ResolveInfo> resInfo = activity.getPackageManager().queryIntentActivities(sharingIntent, 0);
		if (!resInfo.isEmpty()) {
			for (ResolveInfo info : resInfo) {
				// Package names are lower-cased but searchTerm is not, so the term must be lower
				// case; for example "com.facebook.katana" matches "facebook.katana". Only the
				// first matching package is used.
				if (info.activityInfo.packageName.toLowerCase().contains(searchTerm)) {
					found = true;
					String shareBody = activity.getString(R.string.share_url);
					String shareSubject = activity.getString(R.string.app_name);
					sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
					sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
					// Restricting the intent to the matched package means the chooser offers only
					// that app's activities.
					sharingIntent.setPackage(info.activityInfo.packageName);
					activity.startActivityForResult(Intent.createChooser(sharingIntent, "Share"), requestCode);
					break;
				}
			}
		}
		if (!found) {
			Log.e("LWP", "no share activity found");
		}
		return found;
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		Log.e("LWP", "EVER EXECUTED ?????????????????????");
		if (requestCode == REQUEST_CODE) {
			finish();
		}
	}

}
