package com.elmevik.lwplib.about;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.elmevik.lwplib.R;
import com.elmevik.vending.util.IabHelper;
import com.elmevik.vending.util.IabResult;
import com.elmevik.vending.util.Inventory;
import com.elmevik.vending.util.Purchase;

import java.util.ArrayList;
import java.util.List;

public class UtilInApp {

	private static IabHelper mHelper;

	// Int for billing
	private int RC_REQUEST = 2;

	Context ctx;

	public static final boolean TEST_CONSUME = false;
	private static final boolean TEST_FULL = false;

	private static List<Purchase> TEST_purchases;
	
	private static List<String> skuList;

	UtilInApp(Context ctx) {
		skuList = new ArrayList<String>();
		skuList.add("upgrade");

		this.ctx = ctx;
	}

	public void handleInAppUpgrade() {
		// Start in-app
		// Create the helper, passing it our context and the public key to
		// verify signatures with

		mHelper = new IabHelper(ctx, ctx.getString(R.string.BASE64_PUBLICKEY));

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		try {
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					if (!result.isSuccess()) {
						// Oh noes, there was a problem.
						complain("Problem setting up in-app billing: " + result);
						return;
					}

					queryInventory();
				}
			});

		} catch (IllegalStateException e) {
			BaseAbout.setWaitScreen(false);
			Toast.makeText(ctx, R.string.upgrade_error_init, Toast.LENGTH_LONG).show();
		} 

	}

	void complain(String message) {
		alert("Error: " + message);
	}

	void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(ctx);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		bld.create().show();
	}

	private void queryInventory() {
		if (mHelper != null) {
			try {
				mHelper.queryInventoryAsync(true, null, mGotInventoryListener);
			} catch (IllegalStateException e) {
				complain("Problem setting up in-app billing. Please try again later.");
			}
		}
	}

	public void buy(Activity act, String SKU) {

		if (mHelper == null) {
			complain("Problem setting up in-app billing. Please try again later.");
		} else {
			try {
				BaseAbout.setWaitScreen(true);
				mHelper.launchPurchaseFlow(act, SKU, RC_REQUEST, mPurchaseFinishedListener);

			} catch (Exception e) {
				Log.e("LWP", "BUY FAILED, SKU: " + SKU);
				Toast.makeText(ctx, R.string.upgrade_error_init, Toast.LENGTH_LONG).show();
				BaseAbout.setWaitScreen(false);
			}
		}

	}

	public void consume(Activity act) {
		if (mHelper == null) {
			complain("Problem setting up in-app billing. Please try again later.");
		} else {
			try {

				Log.d("LWP", "CONSUME");

				mHelper.consumeAsync(TEST_purchases, mConsumeMultiFinishedListener);

			} catch (Exception e) {
				Log.e("LWP", "CONSUME FAILED");
				Toast.makeText(ctx, R.string.upgrade_error_init, Toast.LENGTH_LONG).show();
			}
		}

	}

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (result.isFailure()) {
				// -1005: purchase cancelled by the user
				if (result.getResponse() != -1005)
					complain("Error while purchasing: " + result);
				BaseAbout.setWaitScreen(false);
			} else {
				SystemClock.sleep(500);
				BaseAbout.setWaitScreen(true);
				queryInventory();
			}
		}
	};


	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

			// Is it a failure?
			if (result.isFailure()) {
				complain("Failed to query inventory: " + result);
				return;
			}

			// Any owned SKU unlocks the upgrade
			for (String sku : inventory.getAllOwnedSkus()) {
				if (!BaseAbout.mIsUpgrade) {
					BaseAbout.mIsUpgrade = true;
					BaseAbout.upgradePrefs("upgrade");
					BaseAbout.setUpgradeDonateButton(View.GONE);
				}
			}

			BaseAbout.setWaitScreen(false);
		}
	};
	
	// Callback
	IabHelper.OnConsumeMultiFinishedListener mConsumeMultiFinishedListener = 			
			new IabHelper.OnConsumeMultiFinishedListener() {
				public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {

					Log.e("LWP", "Consumption finished. Purchase: " + purchases + ", result: " + results);

					for (IabResult iabr: results) {
						if (iabr.isSuccess()) {
							Log.e("LWP", "Consumption successful. Provisioning.");
							alert("Consumed purchase");
						} else {
							complain("Error while consuming: " + iabr);
						}
					}
					BaseAbout.setWaitScreen(false);

					Log.e("LWP", "End consumption flow.");
				}
			};

			// Returns true if the result was not handled by the billing helper
			protected boolean onActivityResult(int requestCode, int resultCode, Intent data) {
				// Pass on the activity result to the helper for handling
				if (mHelper == null || !mHelper.handleActivityResult(requestCode, resultCode, data)) {
					return true;
				}
				return false;
			}

			// It's important to dispose of the helper here!
			public void onDestroy() {

				// very important:
				if (mHelper != null) mHelper.dispose();
					mHelper = null;
			}

}
