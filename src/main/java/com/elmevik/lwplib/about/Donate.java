/*
 * Donation screen that sells three donation items through in-app billing and shows their store
 * prices. onCreate starts billing setup asynchronously, and a successful setup triggers an
 * inventory query that decides the layout. With nothing owned, the three donate buttons show; with
 * any donation owned, they hide and a thanks text plus a "donate more" button appear. A purchase
 * result arrives in onActivityResult and is handed to the helper, which calls the purchase
 * listener. Consuming the owned donation reports to the consume listener instead, and both
 * re-query inventory on success, so the layout is rebuilt from the store's answer. Views and
 * helper sit in static fields, so each new instance replaces the previous one's.
 */
package com.elmevik.lwplib.about;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.elmevik.lwplib.R;
import com.elmevik.lwplib.util.Fonts;
import com.elmevik.vending.util.IabHelper;
import com.elmevik.vending.util.IabResult;
import com.elmevik.vending.util.Inventory;
import com.elmevik.vending.util.Purchase;
import com.elmevik.vending.util.SkuDetails;

import java.util.ArrayList;
import java.util.List;

public class Donate extends Activity implements View.OnClickListener {

	/**
	 * Assigned in onCreate and read later from billing callbacks that update the price texts and
	 * description.
	 */
	private static TextView textDonate1;
	private static TextView textDonate2;
	private static TextView textDonate3;
	private static TextView textDonateDesc;
	// The helper object

	public static IabHelper mHelper;

	private static final String SKU_DONATE1 = "donate1";
	private static final String SKU_DONATE2 = "donate2";
	private static final String SKU_DONATE3 = "donate3";
	/**
	 * The one owned purchase that the "donate more" button consumes; the inventory listener picks
	 * it.
	 */
	private static Purchase mPurchase;
	private static boolean mDonate1 = false;
	private static boolean mDonate2 = false;
	private static boolean mDonate3 = false;

	// Int for billing
	private int RC_REQUEST = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.donate);

		textDonateDesc = (TextView) findViewById(R.id.textDonateDesc);
		textDonate1 = (TextView) findViewById(R.id.text_donate1);
		textDonate2 = (TextView) findViewById(R.id.text_donate2);
		textDonate3 = (TextView) findViewById(R.id.text_donate3);

		findViewById(R.id.buttonDonate1).setOnClickListener(this);
		findViewById(R.id.buttonDonate2).setOnClickListener(this);
		findViewById(R.id.buttonDonate3).setOnClickListener(this);
		findViewById(R.id.buttonDonateMore).setOnClickListener(this);

		// The listener fields used by the setup chain are instance initializers, so they already
		// exist when this runs from onCreate.
		this.handleInAppUpgrade();
		
		Fonts.setFont(this, R.id.textDonateDesc);
		Fonts.setFont(this, R.id.text_donate1);
		Fonts.setFont(this, R.id.text_donate2);
		Fonts.setFont(this, R.id.text_donate3);
		Fonts.setFont(this, R.id.text_more);
		Fonts.setFont(this, R.id.textDonateDescFooter);


	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with activityStop in onStop so analytics sees when this screen starts and stops.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public void onClick(View button) {
		// Donate buttons
		if (button.getId() == R.id.buttonDonate1) {
			if (mHelper == null) {
				complain("Problem setting up in-app billing. Please try again later.");
			} else {
				try {
					// The wait screen is shown before launching, so the catch below has to hide it
					// again if the launch throws.
					setWaitScreen(true);
					mHelper.launchPurchaseFlow(this, SKU_DONATE1, RC_REQUEST, mPurchaseFinishedListener);
				} catch (Exception e) {
					Toast.makeText(this, R.string.upgrade_error_init, Toast.LENGTH_LONG).show();
					setWaitScreen(false);
				}
			}
		} else if (button.getId() == R.id.buttonDonate2) {
			if (mHelper == null) {
				complain("Problem setting up in-app billing. Please try again later.");
			} else {
				try {
					setWaitScreen(true);
					mHelper.launchPurchaseFlow(this, SKU_DONATE2, RC_REQUEST, mPurchaseFinishedListener);
				} catch (Exception e) {
					Toast.makeText(this, R.string.upgrade_error_init, Toast.LENGTH_LONG).show();
					setWaitScreen(false);
				}
			}
		} else if (button.getId() == R.id.buttonDonate3) {
			if (mHelper == null) {
				complain("Problem setting up in-app billing. Please try again later.");
			} else {
				try {
					setWaitScreen(true);
					mHelper.launchPurchaseFlow(this, SKU_DONATE3, RC_REQUEST, mPurchaseFinishedListener);
				} catch (Exception e) {
					Toast.makeText(this, R.string.upgrade_error_init, Toast.LENGTH_LONG).show();
					setWaitScreen(false);
				}
			}
		} else if (button.getId() == R.id.buttonDonateMore) {
			// Consume the current donation so the user can donate again
			if (mHelper == null) {
				complain("Problem setting up in-app billing. Please try again later.");
			} else {
				try {
					setWaitScreen(true);
					// On success the consume listener re-queries inventory, which brings the three
					// donate buttons back once nothing is owned.
					mHelper.consumeAsync(mPurchase, mConsumeFinishedListener);
				} catch (Exception e) {
					Toast.makeText(this, R.string.upgrade_error_init, Toast.LENGTH_LONG).show();
					setWaitScreen(false);
				}
			}
		}
	}
	
	/**
	 * Creates the helper with the public key from resources and starts setup. Only a successful
	 * setup goes on to the inventory query; a failed one just shows an error dialog.
	 */
	private void handleInAppUpgrade() {

		// Create the helper, passing it our context and the public key to verify signatures with
		mHelper = new IabHelper(this, getString(R.string.BASE64_PUBLICKEY));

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
			setWaitScreen(false);
			Toast.makeText(this, R.string.upgrade_error_init, Toast.LENGTH_LONG).show();
		}

	}

	private void queryInventory() {
		if(mHelper != null) {
			try {
				// Listing the three SKUs with true asks the query for their details too, which
				// setPriceText reads for the prices.
				List<String> skuList = new ArrayList<String>();
				skuList.add(SKU_DONATE1);
				skuList.add(SKU_DONATE2);
				skuList.add(SKU_DONATE3);
				mHelper.queryInventoryAsync(true, skuList, mGotInventoryListener);
			} catch (IllegalStateException e) {
				complain("Problem setting up in-app billing. Please try again later.");
			}
		}
	}

	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

			// Is it a failure?
			if (result.isFailure()) {
				complain("Failed to query inventory: " + result);
				return;
			}
			
			mDonate1 = inventory.hasPurchase(SKU_DONATE1);
			mDonate2 = inventory.hasPurchase(SKU_DONATE2);
			mDonate3 = inventory.hasPurchase(SKU_DONATE3);
			setPriceText(inventory, textDonate1, SKU_DONATE1);
			setPriceText(inventory, textDonate2, SKU_DONATE2);
			setPriceText(inventory, textDonate3, SKU_DONATE3);

			if(!(mDonate1 || mDonate2 || mDonate3)) {
				hideDonate(View.VISIBLE);
			} else {
				// Only one purchase is kept, picked in the order donate1, donate2, donate3. For
				// example, owning donate1 and donate3 keeps donate1; once it is consumed, the
				// re-query finds donate3, so the buttons stay hidden until that one is consumed as
				// well.
				if(mDonate1)
					mPurchase = inventory.getPurchase(SKU_DONATE1);
				else if(mDonate2)
					mPurchase = inventory.getPurchase(SKU_DONATE2);
				else
					mPurchase = inventory.getPurchase(SKU_DONATE3);
				if(mPurchase == null)
					Log.e("LWP", "something was donated but purchase not found!");
				hideDonate(View.GONE);
			}
			setWaitScreen(false);
		}
	};

	// Callback for when a consumption is finished
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			// After a successful consumption the wait screen stays up until the re-query's
			// listener hides it.
			if (result.isSuccess()) {
				setWaitScreen(true);
				SystemClock.sleep(500);
				queryInventory();
			} else {
				complain("Error while consuming: " + result);
				setWaitScreen(false);
			}

		}
	};
	
	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

			if (result.isFailure()) {
				// -1005: purchase cancelled by the user
				if (result.getResponse() != -1005)
					complain("Error while purchasing: " + result);
				setWaitScreen(false);
			} else {
				// The pause blocks the calling thread for half a second before the wait screen is
				// shown and inventory is re-read to switch the layout.
				SystemClock.sleep(500);
				setWaitScreen(true);
				queryInventory();
			}
		}
	};

	/**
	 * Shows the store price for the SKU, or "[disabled]" when the store returned no details for
	 * it. The text is wrapped in three leading and five trailing non-breaking spaces, which do not
	 * collapse or break across lines.
	 */
	static private void setPriceText(Inventory inventory, TextView textView, String SKU) {

		SkuDetails skuDetails = inventory.getSkuDetails(SKU);
		String price;
		if (skuDetails == null) {
			Log.e("LWP", "SKU not defined in the market? : " + SKU);
			price = "[disabled]";
		} else {
			price = skuDetails.getPrice();
		}
		textView.setText("\u00A0\u00A0\u00A0" + price + "\u00A0\u00A0\u00A0\u00A0\u00A0");

	}

	// Non-static
	private void hideDonate(int visibility) {
		// The visibility argument applies to the three donate buttons. View.GONE also shows the
		// "donate more" button and the thanks text, and any other value hides that button and
		// restores the description. For example, View.VISIBLE shows buttons 1 to 3, hides "donate
		// more" and sets donate_desc.
		RelativeLayout donate1Button = (RelativeLayout) this.findViewById(R.id.buttonDonate1);
		donate1Button.setVisibility(visibility);
		RelativeLayout donate2Button = (RelativeLayout) this.findViewById(R.id.buttonDonate2);
		donate2Button.setVisibility(visibility);
		RelativeLayout donate3Button = (RelativeLayout) this.findViewById(R.id.buttonDonate3);
		donate3Button.setVisibility(visibility);
		RelativeLayout donateMoreButton = (RelativeLayout) this.findViewById(R.id.buttonDonateMore);
		
		if (visibility == View.GONE) {
			donateMoreButton.setVisibility(View.VISIBLE);
			textDonateDesc.setText(this.getResources().getString(R.string.donate_thanks));
		} else {
			donateMoreButton.setVisibility(View.GONE);
			textDonateDesc.setText(this.getResources().getString(R.string.donate_desc));
		}
	}

	// Calls for in-app upgrade
	void complain(String message) {
		// Shows the message with an "Error: " prefix in a dialog whose OK button only dismisses
		// it.
		alert("Error: " + message);
	}

	void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		bld.create().show();
	}

	void setWaitScreen(boolean set) {
		// Swaps the whole scrolling content for the wait view, so no button can be pressed while a
		// billing call is pending.
		findViewById(R.id.scrollView_donate).setVisibility(set ? View.GONE : View.VISIBLE);
		findViewById(R.id.screen_wait_donate).setVisibility(set ? View.VISIBLE : View.GONE);
	}

	/**
	 * The purchase flow's result lands here. The helper takes a result that matches its pending
	 * purchase and calls the purchase listener, and anything else gets the default handling.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		if (mHelper == null || !mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves (here's where you'd
			// perform any handling of activity results not related to in-app
			// billing...
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	

}
