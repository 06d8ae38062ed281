/*
 * Base activity for a live wallpaper's about screen, which a subclass completes by setting its
 * promo id, promo drawable and settings class and by supplying default preferences. onCreate
 * checks those fields and two placeholder strings, reads the version, builds and wires the views
 * behind a wait screen, picks a promo banner, checks the stored upgrade flags and may show a
 * what's-new dialog. All taps go through onClick, which branches on view id to the picker,
 * settings, billing, donate, unlock, share or browser. Views, preferences and the billing helper
 * sit in static fields shared by every instance, and refCount counts live instances. onDestroy
 * releases the shared preferences and billing helper only when the last instance goes.
 */
package com.elmevik.lwplib.about;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.elmevik.lwplib.R;
import com.elmevik.lwplib.preferences.Prefs;
import com.elmevik.lwplib.preferences.SharePopup;
import com.elmevik.lwplib.util.Fonts;
import com.elmevik.lwplib.util.Util;

/**
 * onCreate reads the three mandatory fields before doing anything else, so a subclass must set
 * them in field initializers or its constructor, not after calling super.onCreate.
 */
public abstract class BaseAbout extends Activity implements View.OnClickListener {
	
	/** !!! Fields for subclasses - mandatory (concr. class) - start !!! */
	/** Who is my id */
	protected int currentAppPromoId = -1;
	/** what is my drawable */
	protected int currentAppDrawable = -1;	
	/** What is my prefs */
	protected Class<?> prefsClass = null;
	/** !!! Fields for subclasses- mandatory (concr. class) - end !!! */	
	
	/** !!! Fields for subclasses - optional - start !!! */
	/** Should I display picker option? */
	protected boolean showPicker(){ return true; };
	/** !!! Fields for subclasses - optional - end !!! */
	
	static SharedPreferences mPrefs;
	/**
	 * Preference key read by hidePromo; when it is stored as true, both the promo text and the
	 * promo image are hidden.
	 */
	static final String HIDE_PROMO = "hide_promo";
	
    /**
     * Incremented in onCreate and decremented in onDestroy; checkUpgradePrefs starts the billing
     * query only while it equals 1, and onDestroy frees the billing helper once it drops to 0.
     */
    private static int refCount = 0;
    
	private static final int promoCount = 5;
    /**
     * Filled in parallel with allPromoDrawable, so the same index must give a promo's id and its
     * image.
     */
    private int[] allPromoIds = new int[promoCount];
    private int[] allPromoDrawable = new int[promoCount];

	/**
	 * These static views always refer to the most recently created instance, which lets static
	 * methods such as setWaitScreen and setUpgradeDonateButton reach them.
	 */
	private static ImageView promo;
	private static TextView buttonUpgradeText;
	private static RelativeLayout buttonUpgrade;
	private static RelativeLayout buttonDonate;
	private static RelativeLayout buttonSettings;
	private static RelativeLayout buttonShare;
	private static View scrollView1;
	private static View screen_wait;
	private static Activity mActivity;

	private Toast t = null;
	
	/**
	 * Preference key of the form "first_run_" plus versionName, set by getVersion and read by
	 * whatsnew.
	 */
	static String version;
	static String versionName;

	public static UtilInApp util;
	/**
	 * Used only as the analytics label when the promo banner is tapped.
	 */
	private static int promo_id; /** Value of @string promo_... */
	
	/** Intent ID for upgrade */
	protected static final int REQUEST_CODE_UPGRADE = 10;
	
	// Support for upgrading
	public static final String SKU_UNLOCK_ALL = "upgrade";
	public static final String SKU_UNLOCK_VIA_SHARE = "upgrade_via_share";
	
	/** Changeable by Unlock screen after social share */
	public static boolean mIsUpgrade = false;
	public static boolean mIsUpgradeViaShare = false;
	public static boolean mIsUpgradePossible = true;
	
    /** Live wallpaper service passed to the Jelly Bean wallpaper preview */
    protected static ComponentName mLWPServiceComponentName;
	    
    /** Functions needed to be implemented by
     * concrete class.
     */
	protected abstract void setDefaultPreferences();
	
	/**
	 * Throws RuntimeException, which aborts onCreate when a required resource string still holds
	 * the literal text PLACEHOLDER.
	 */
	private void checkPlaceholder(int resourceId, String errMsg) {
		if (getString(resourceId).equals("PLACEHOLDER")) {
			Log.e("LWP", errMsg);
			throw new RuntimeException(errMsg);
		}
	}
	
	private void checkPlaceholders() {
		checkPlaceholder(R.string.BASE64_PUBLICKEY, "Fix the key in values/keys.xml");
		checkPlaceholder(R.string.ga_trackingId, "Fix analytics id in values/analytics.xml");		
	}
	
	/**
	 * addPromoId and addPromoDrawable skip the current app's entry, so later entries shift down
	 * one slot. For example, if this app is the racing one, nightsky lands at 0, jetfighters at 1,
	 * and battlefield at 4.
	 */
	private void initPromoBanner() {
		// Collect promos of all apps except the current one
		int ix = 0;
		ix = addPromoId(ix, R.string.promo_nightsky);
		ix = addPromoId(ix, R.string.promo_racingcars);
		ix = addPromoId(ix, R.string.promo_jetfighters);
		ix = addPromoId(ix, R.string.promo_motorcycles);
		ix = addPromoId(ix, R.string.promo_airliners);
		ix = addPromoId(ix, R.string.promo_battlefield);

		ix = 0;
		ix = addPromoDrawable(ix, R.drawable.promo_nightsky);
		ix = addPromoDrawable(ix, R.drawable.promo_racing);
		ix = addPromoDrawable(ix, R.drawable.promo_jet_fighters);
		ix = addPromoDrawable(ix, R.drawable.promo_motorcycles);
		ix = addPromoDrawable(ix, R.drawable.promo_airliners);
		ix = addPromoDrawable(ix, R.drawable.promo_battlefield);
		
		// Usually the last promo, sometimes a random one
		int ixPromo = promoCount - 1;
		if (Util.rnd.nextFloat() < 0.3f)
			ixPromo = Util.rnd.nextInt(promoCount);
		
		promo_id = allPromoIds[ixPromo];
		promo.setImageResource(allPromoDrawable[ixPromo]);
	}

	private void initViews(){
		// Wallpaper picker button
		RelativeLayout buttonPicker = (RelativeLayout) findViewById(R.id.buttonPicker);
		
		// Subclasses override showPicker to return false when the picker button should be removed
		// from the layout.
		if (showPicker()){
			buttonPicker.setOnClickListener(this);
		} else {
			buttonPicker.setVisibility(View.GONE);
		}
		
		// Settings button
		buttonSettings = (RelativeLayout) findViewById(R.id.buttonSettings);
		buttonSettings.setOnClickListener(this);
		
		// Upgrade button text
		buttonUpgradeText = (TextView) findViewById(R.id.text_upgrade);
		
		// Upgrade button
		buttonUpgrade = (RelativeLayout) findViewById(R.id.buttonUpgrade);
		buttonUpgrade.setOnClickListener(this);	
		
		// Donate button
		buttonDonate = (RelativeLayout) findViewById(R.id.buttonDonate);
		buttonDonate.setOnClickListener(this);
		
		// About WWW
		RelativeLayout buttonWWW = (RelativeLayout) findViewById(R.id.buttonWWW);
        buttonWWW.setOnClickListener(this);
        
		// Share button
		buttonShare = (RelativeLayout) findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(this);
		
		// Footer
		TextView footer = (TextView) findViewById(R.id.footer1);
		// Builds the footer as app name, " v", and the manifest version name, such as "MyApp
		// v1.2"; getVersion must already have run.
		footer.setText(getResources().getString(R.string.app_name) + " v" + versionName);
		
		footer = (TextView) findViewById(R.id.footer2);
		footer.setOnClickListener(this);
		
		footer = (TextView) findViewById(R.id.footer3);
		footer.setOnClickListener(this);
		
		TextView promo_text = (TextView) findViewById(R.id.text_promo); 
		promo_text.setOnClickListener(this);
		
		// Image in promo banner
		promo = (ImageView) findViewById(R.id.image_promo);
		promo.setOnClickListener(this);

		scrollView1 = findViewById(R.id.scrollView1);
        screen_wait = findViewById(R.id.screen_wait);
	}
	
	private void initFonts() {
		Fonts.init(this);
		Fonts.setFont(this, R.id.textView4);
		Fonts.setFont(this, R.id.textView5);
		Fonts.setFont(this, R.id.text_upgrade);
		Fonts.setFont(this, R.id.text_donate);
		Fonts.setFont(this, R.id.textView6);
		Fonts.setFont(this, R.id.textView7);
	
		Fonts.setFontRegular(this, R.id.footer1);
		Fonts.setFontRegular(this, R.id.footer2);
		Fonts.setFontRegular(this, R.id.footer3);		
		Fonts.setFontRegular(this, R.id.text_promo);
	}
	
	/**
	 * Logs and returns false when the subclass has left a mandatory field at its sentinel value;
	 * the assert fires only when assertions are enabled.
	 */
	private boolean isInitializedBySubclass()
	{
		boolean ok = true;
		if (currentAppDrawable == -1 || currentAppDrawable == -1 || prefsClass == null)
		{
			Log.e("LWP", "Uninitialized subclass of BaseAbout");
			assert (false);
			ok = false;
		}
		return ok;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Returning here skips the layout and all later setup, leaving the activity blank.
		if (!isInitializedBySubclass())
			return;
		
		checkPlaceholders();
		// Sets the version key that whatsnew reads, so it has to run first.
		getVersion(); // needed for whatsnew
		Prefs.init(this);

		setDefaultPreferences();		
		
		setContentView(R.layout.about);
		mActivity = this;		
		
		refCount++;
		
		initViews();
		// The wait screen stays until the window gains focus or checkUpgradePrefs finds an upgrade
		// already owned.
		setWaitScreen(true);  // Show wait screen during fonts & prefs init
		
		initFonts();
		
		// mPrefs must be assigned before hidePromo, checkUpgradePrefs and whatsnew, which all read
		// it.
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		hidePromo(mPrefs);
		
		// init promo
		initPromoBanner();
		
	    // Upgrade prefs check
		checkUpgradePrefs();
		whatsnew();
		SharePopup.sharePopup(this);
	}
	
	/** Adds resource ID to list - just if it's not a caller's resource ID */
	private int addPromoId(int ix, int id) {
		// Returns the next free index, so the caller chains calls and skipped ids leave no gaps.
		int i = ix;
		if (currentAppPromoId != id) allPromoIds[i++] = id;
		return i;
	}

	/** Adds drawable to list - just if it's not a caller's drawable */
	private int addPromoDrawable(int ix, int id) {
		int i = ix;
		if (currentAppDrawable != id){
			allPromoDrawable[i++] = id;
		}
    	return i;
    }
	
	@Override
	public void onStart() {
	    super.onStart();
	    EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	public void onStop() {
	    super.onStop();
	    EasyTracker.getInstance(this).activityStop(this);
	}

	public static void setUpgradeDonateButton(int visibility)
	{
		// Donate gets the opposite of the upgrade button. GONE gives a visible donate button, and
		// any other value, including INVISIBLE, hides donate.
		int reverse = (visibility==View.GONE)?  View.VISIBLE : View.GONE;
		setUpgradeDonateButtons(visibility, reverse);
	}

	private static void setUpgradeDonateButtons(int vis, int gone)
	{
		buttonUpgrade.setVisibility(vis);
		buttonDonate.setVisibility(gone);
	}

	void hidePromo(SharedPreferences prefs) {
		
		TextView t = (TextView) findViewById(R.id.text_promo);
		ImageView i = (ImageView) findViewById(R.id.image_promo);		
		
		// A missing key counts as false, so the promo shows by default.
		boolean hide = prefs.getBoolean(HIDE_PROMO, false);
		
		if (hide){
			t.setVisibility(View.GONE);
			i.setVisibility(View.GONE);			
		} else {
			t.setVisibility(View.VISIBLE);
			i.setVisibility(View.VISIBLE);
		}
	}
    
    /**
     * Get currently installed version name
     * from Android manifest.
     */
    private void getVersion() {
    	try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(
			    getPackageName(), 0);
			// Because the key includes versionName, each new version name gets a fresh key and
			// shows the what's-new dialog once more.
			versionName = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			// should never happen
			Log.e("LWP", "can't happen");
			versionName = "UNKNOWN";				
		}
    	
    	version = "first_run_" + versionName;
    }

    private void whatsnew() {
    	final String PREF_NAME = version;
		// A missing key defaults to true, so the dialog appears on the first launch of each
		// version.
		boolean first_run = mPrefs.getBoolean(PREF_NAME, true);
		
		if (first_run) {
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.whatsnew_desc)
					.setTitle(R.string.whatsnew_title);

			builder.setNeutralButton(R.string.whatsnew_app_name,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Store information about first run per release
							SharedPreferences.Editor editor = mPrefs.edit();
							// Only the two buttons store false; dismissing the dialog any other
							// way leaves the key unset, so it shows again next time.
							editor.putBoolean(PREF_NAME, false);
							editor.commit();

							visitUri(BaseAbout.this, R.string.whatsnew_app_url,
									R.string.market_error);
						}
					});

			builder.setPositiveButton(R.string.rate_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// User clicked OK button

							// Store information about first run per release
							SharedPreferences.Editor editor = mPrefs.edit();
							editor.putBoolean(PREF_NAME, false);
							editor.commit();
						}
					});

			AlertDialog dialog = builder.create();
			dialog.show();
		}            	
	}
    
    public static void setWaitScreen(boolean visible) {
    	
    	// true hides the scroll content and shows the wait view; false does the reverse.
    	scrollView1.setVisibility(visible ? View.GONE : View.VISIBLE);
    	screen_wait.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    
	// call only from Upgrade refresh when thread comes back 
	private void checkUpgradePrefsForce()
	{
    	// Clearing both flags first is needed because checkUpgradePrefs only ORs values in, so a
    	// flag that became false in preferences would otherwise stay true in memory.
    	mIsUpgrade = false;
    	mIsUpgradeViaShare = false;
	    checkUpgradePrefs();
	}
	
	private void checkUpgradePrefs()
	{		
        // Check The full version request first
        mIsUpgrade |= mPrefs.getBoolean(SKU_UNLOCK_ALL,false);

        // Unlock via share option 
		mIsUpgradeViaShare |= mPrefs.getBoolean(SKU_UNLOCK_VIA_SHARE,false);
        
        if (!(mIsUpgrade))
        {
        	// Only the first live instance starts the billing query; later instances keep the wait
        	// screen until onWindowFocusChanged hides it.
        	if (refCount==1)
        	    // Put IAB query
            initAndHandleInAppUpgrade(this);
        } else {
        	// Hide both
            setUpgradeDonateButton(View.GONE);
            // hide splash
            setWaitScreen(false); 
        }
                       
		// always hides 
        buttonShare.setVisibility(View.GONE); 
	}

	// In - App Billing
	
	public static void initAndHandleInAppUpgrade(Context ctx)
	{
		// Kept in a static field so onClick, onActivityResult and onDestroy all reach the same
		// helper.
		util = new UtilInApp(ctx); 
		util.handleInAppUpgrade();
	}

	/** Stores an upgrade flag as true in SharedPreferences */
	public static void upgradePrefs(final String type) {
		upgradePrefs(type, true);
	}
	
	/** Stores an upgrade flag in SharedPreferences */
	public static void upgradePrefs(final String type, boolean value) {
		// Uses the shared mPrefs, so it needs an instance to have run onCreate; commit writes
		// synchronously before returning.
		SharedPreferences.Editor e = mPrefs.edit();
		e.putBoolean(type, value);
		e.commit();
	}
	
    
    /** Opens the live wallpaper preview for this app's wallpaper */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	protected void chooseLWP_Jelly_Bean() {
		Toast.makeText(this, R.string.pick_wallpaper_jelly_bean, Toast.LENGTH_LONG)
				.show();
		Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
		// mLWPServiceComponentName is expected to be set by the subclass to point the preview at
		// its own wallpaper service.
		intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, mLWPServiceComponentName);
		startActivity(intent);
	}

	protected void chooseLWP() {
		Toast.makeText(this,R.string.pick_wallpaper, Toast.LENGTH_LONG).show();
	    Intent intent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
	    startActivity(intent);		
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.buttonPicker) {
		    // Checking API lib for Android 
		    int sdkVersion = android.os.Build.VERSION.SDK_INT;
		    
			try {
				EasyTracker.getInstance(this).send(MapBuilder.createEvent("About", "touch", "set wallpaper", null).build());
				// API 16 and above open the direct preview of this wallpaper; older versions get
				// the generic chooser.
				if (sdkVersion>=Build.VERSION_CODES.JELLY_BEAN) {
					chooseLWP_Jelly_Bean();					
				}
				else {
					chooseLWP();
				}				
			} catch (Exception e) {
				// Cancelling the previous toast keeps repeated failed taps from stacking messages.
				if (t != null) t.cancel();
			    t = Toast.makeText(BaseAbout.this, R.string.button_picker_error, Toast.LENGTH_LONG);			    
			    t.show();				
			}
			
		} else if (v.getId() == R.id.buttonSettings) {
			try {
				EasyTracker.getInstance(this).send(MapBuilder.createEvent("About", "touch", "settings", null).build());
				Intent lPrefIntent=new Intent("android.intent.action.VIEW");
				lPrefIntent.setClass(BaseAbout.this,prefsClass);
				startActivity(lPrefIntent);
			} catch (Exception e) {
			    Toast.makeText(BaseAbout.this, R.string.preferences_error, Toast.LENGTH_LONG).show();
			}
		} else if (v.getId() == R.id.buttonUpgrade) {
			EasyTracker.getInstance(this).send(MapBuilder.createEvent("About", "unlock_all", null, null).build());
			try {
				// Any exception from the purchase call, including a null helper, is caught and
				// shown as the preferences error toast.
				util.buy(this, SKU_UNLOCK_ALL);
			} catch (Exception e) {
			    Toast.makeText(BaseAbout.this, R.string.preferences_error, Toast.LENGTH_LONG).show();
			}			
		} else if (v.getId() == R.id.buttonDonate) {
			EasyTracker.getInstance(this).send(MapBuilder.createEvent("About", "donate", null, null).build());
			Intent i = new Intent(this, Donate.class);
			startActivity(i);
		} else if (v.getId() == R.id.buttonWWW) {
			EasyTracker.getInstance(this).send(MapBuilder.createEvent("About", "helpmehelpyou", null, null).build());
			Intent i = new Intent(this, BaseUnlock.class);
			startActivity(i);
		} else if (v.getId() == R.id.buttonShare) {
			EasyTracker.getInstance(this).send(MapBuilder.createEvent("About", "share", null, null).build());
			BaseShareActivity.startChooser(this);
		} else if (v.getId() == R.id.footer2 || v.getId() == R.id.footer3) {
			EasyTracker.getInstance(this).send(MapBuilder.createEvent("About", "footer", null, null).build());
			visitUri(this,R.string.homepage,R.string.browser_error);
		} else if (v.getId() == R.id.text_promo || v.getId() == R.id.image_promo) {
			// The analytics label is the string behind promo_id, chosen in initPromoBanner.
			EasyTracker.getInstance(this).send(MapBuilder.createEvent("About", "promo", getResources().getString(promo_id), null).build());
			visitUri(this,R.string.market_elmevik,R.string.market_error);
		}
   	}
	
	/**
	 * Parses the string resource as a URI and opens it with ACTION_VIEW; any exception from
	 * parsing or starting the activity shows errorText as a toast.
	 */
	public static void visitUri(Activity act, int uri, int errorText) {
		try {
			Uri elmevik = Uri.parse(act.getResources().getString(uri));
			Intent gotoStorePage = new Intent(Intent.ACTION_VIEW, elmevik);
			act.startActivity(gotoStorePage);
		} catch (Exception e) {
			Toast.makeText(act, errorText, Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onDestroy() {
        // Static state is released here so it does not hold this activity after destruction; the
        // shared prefs only by the last live instance.
        if (refCount <= 1) mPrefs = null; 
        refCount--;

        // The billing helper outlives individual instances and is shut down only when no live
        // instance remains.
        if ( refCount <=0  && util!=null) {
           util.onDestroy();
           util = null;
        }        

        // Clears the static reference so it does not keep the destroyed activity.
        mActivity=null;

		super.onDestroy();
	}
	
	@Override
	public void onWindowFocusChanged (boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		
		// Gaining focus means the layout is on screen, so the wait screen is removed.
		if (hasFocus){
			setWaitScreen(false);
		}
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("LWP", "BaseAbout - onActivityResult, reqCode: " + requestCode  +
                ", resultCode: " + resultCode );        

		if (util!=null) {
            // Let in-app billing handle the result first
	        if (!util.onActivityResult(requestCode, resultCode, data))	{
	        	return; 
	        }
		}

		// Returning from the upgrade flow rereads the upgrade flags from scratch via
		// checkUpgradePrefsForce.
		if (requestCode == REQUEST_CODE_UPGRADE) {
			checkUpgradePrefsForce();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
}
