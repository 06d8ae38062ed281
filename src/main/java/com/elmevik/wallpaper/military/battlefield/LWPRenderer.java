/*
 * Acts as the GL wallpaper renderer and holds static screen state, such as offset, size, bgSize
 * and bgScale, that the scene objects read. The constructor creates the Scene and then copies the
 * stored preferences into Preferences through the private setters. onSurfaceCreated loads all
 * textures once per GL context. onSurfaceChanged sets up a projection in pixel units and sizes the
 * background to the longer screen side. onDrawFrame measures the frame time, cycles backgrounds,
 * advances the scene and draws the layers back to front in a fixed order.
 */
package com.elmevik.wallpaper.military.battlefield;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLU;
import android.opengl.GLUtils;
import android.os.SystemClock;
import android.util.Log;

import com.elmevik.lwplib.preferences.Prefs;
import com.elmevik.lwplib.util.GLUtil;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

public class LWPRenderer implements GLWallpaperService.Renderer {
	private static Context				mContext;

	private static Scene				scene;

	public static float						mOffset = 0.0f;
	public static int						mWidth;
	public static int						mHeight = -1;
	/**
	 * Reset to −1 on every surface creation, so the next onSurfaceChanged always runs
	 * scene.adjustHeight, even if the height is unchanged.
	 */
	private static int						lastHeightUsed = -1;
	public static long					mLastFrame = 0;
	public static float						bgSize = 1.0f;
	public static float						bgScale = 1.0f;
	public static boolean				isPortrait;
	public static float					maxOffset;

	public static boolean				justConnected = false;
	public static boolean				connected = false;

	private GL10						mGL = null;

	private long						dT = 0;

	String msg = new String();

	private long lastBGchange = 0;
	/**
	 * Time between background changes, in milliseconds. setBGCycle replaces it with the stored
	 * value in seconds times 1000.
	 */
	private long durationBG = 15000;

	static float xshakeshift = 0, yshakeshift = 0;
	

		
	public LWPRenderer(Context ctx) {
		mContext = ctx;
		// The scene must exist before init runs, because setTraffic may call scene.initData.
		scene = new Scene(ctx);
		init();
		lastBGchange = System.currentTimeMillis();
	}

	public void init() {
		// BG
		setBGCycle(Prefs.getInt(R.string.PREF_BG_CYCLE));
		setBGDynamic(Prefs.getBoolean(R.string.PREF_BG_DYNAMIC));
		setBgI(Prefs.getBoolean(R.string.PREF_BG0), 0);
		setBgI(Prefs.getBoolean(R.string.PREF_BG1), 1);
		setBgI(Prefs.getBoolean(R.string.PREF_BG2), 2);
		setBgI(Prefs.getBoolean(R.string.PREF_BG3), 3);
		setBgI(Prefs.getBoolean(R.string.PREF_BG4), 4);
		setBgI(Prefs.getBoolean(R.string.PREF_BG5), 5);

		// Runs only after all six per-background flags have been stored.
		Background.updateBg();

		setGroundHeightPortrait( Prefs.getInt(R.string.PREF_GROUND_HEIGHT_PORTRAIT));
		setGroundHeightHorizontal(Prefs.getInt(R.string.PREF_GROUND_HEIGHT_HORIZONTAL));
		setHorizonNo(Prefs.getInt(R.string.PREF_HORIZON));
		setTank( Prefs.getBoolean(R.string.PREF_TANK_ENABLED));
		setFlying( Prefs.getBoolean(R.string.PREF_FLYING_ENABLED));
		setHeli( Prefs.getBoolean(R.string.PREF_HELI_ENABLED));
		setNavLights( Prefs.getBoolean(R.string.PREF_NAV_LIGHTS));
		setShooting( Prefs.getBoolean(R.string.PREF_SHOOTING));
		setDistantGunfire( Prefs.getBoolean(R.string.PREF_DISTANT_GUNFIRE));
		setDistantGunfireFreq( Prefs.getInt(R.string.PREF_DISTANT_GUNFIRE_FREQ));
		setDust( Prefs.getBoolean(R.string.PREF_DUST));
		setSize( Prefs.getInt(R.string.PREF_SIZE));
		setSpeed( Prefs.getInt(R.string.PREF_SPEED));
		setTraffic( Prefs.getInt(R.string.PREF_TRAFFIC));

		// tanks
		setTankI( Prefs.getBoolean(R.string.PREF_TANK_ABRAMS), Scene.TANK_ABRAMS);
		setTankI( Prefs.getBoolean(R.string.PREF_TANK_M1117), Scene.TANK_M1117);
		setTankI( Prefs.getBoolean(R.string.PREF_TANK_M1114), Scene.TANK_M1114);
		setTankI( Prefs.getBoolean(R.string.PREF_TANK_DPV), Scene.TANK_DPV);

		// planes
		setPlaneI( Prefs.getBoolean(R.string.PREF_PLANE_F18), Scene.PLANE_F18);
		setPlaneI( Prefs.getBoolean(R.string.PREF_PLANE_F117), Scene.PLANE_F117);
		setPlaneI( Prefs.getBoolean(R.string.PREF_PLANE_F16), Scene.PLANE_F16);
		setPlaneI( Prefs.getBoolean(R.string.PREF_PLANE_F22), Scene.PLANE_F22);
		setPlaneI( Prefs.getBoolean(R.string.PREF_PLANE_JAS39), Scene.PLANE_JAS39);
		setPlaneI( Prefs.getBoolean(R.string.PREF_PLANE_MIG29), Scene.PLANE_MIG29);
		setPlaneI( Prefs.getBoolean(R.string.PREF_PLANE_SU27), Scene.PLANE_SU27);
		setPlaneI( Prefs.getBoolean(R.string.PREF_PLANE_EUROFIGHTER), Scene.PLANE_EUROFIGHTER);

		// helis
		setHeliI(Prefs.getBoolean(R.string.PREF_HELI_AH64), Scene.HELI_AH64);
		setHeliI( Prefs.getBoolean(R.string.PREF_HELI_UH60), Scene.HELI_UH60);
		setHeliI( Prefs.getBoolean(R.string.PREF_HELI_MI24), Scene.HELI_MI24);

		// Called only after every tank, plane and helicopter type flag has been written to
		// Preferences.
		Scene.updateObjs();
		
		setDebug( Prefs.getBoolean(R.string.PREF_DEBUG));
		
	}

	private void setDust(boolean b) {
		Preferences.mPrefDust = b;
	}

	private void setDistantGunfireFreq(int freq) {
		// A stored value of 0 means the default interval of 4000.
		Preferences.mPrefDistantGunfireFreq = (freq == 0 ? 4000 : freq);
	}

	private void setDistantGunfire(boolean b) {
		Preferences.mPrefDistantGunfireEnabled = b;

	}

	private void setTank(boolean b) {
		Preferences.mPrefTankEnabled = b;
	}

	private void setFlying(boolean b) {
		Preferences.mPrefFlyingEnabled = b;
	}

	private void setHeli(boolean b) {
		Preferences.mPrefHeliEnabled = b;
	}

	private void setNavLights(boolean b) {
		Preferences.mPrefNavLights = b;
	}

	private void setShooting(boolean b) {
		Preferences.mPrefShooting = b;
	}

	private void setSize(int size) {
		// Percent becomes a factor, for example 150 becomes 1.5.
		Preferences.mPrefSize = (float) size / 100.0f;
	}

	private void setSpeed(int speed) {
		Preferences.mPrefSpeed = (float) speed / 100.0f;
	}

	private void setTraffic(int traffic) {
		// The scene is re-initialised only when the traffic value actually differs. Reloading
		// unchanged preferences therefore keeps the objects in place.
		boolean changed = Preferences.mPrefTraffic != traffic;
		Preferences.mPrefTraffic = traffic;
		if (changed && scene != null) {
			scene.initData();
		}
	}

	private void setGroundHeightPortrait(int value) {
		Preferences.mPrefGroundHeightPortrait = value;
	}

	private void setGroundHeightHorizontal(int value) {
		Preferences.mPrefGroundHeightHorizontal = value;
	}

	private void setHorizonNo(int value) {
		Preferences.mPrefHorizonNo = value;
	}

	private void setDebug(boolean no) {
		Preferences.mPrefDebug = no;
	}

	private void setTankI(boolean enabled, int type) {
		Preferences.mPrefTank[type] = enabled;
	}

	private void setPlaneI(boolean enabled, int type) {
		Preferences.mPrefPlane[type] = enabled;
	}

	private void setHeliI(boolean enabled, int type) {
		Preferences.mPrefHeli[type] = enabled;
	}

	private void setBgI(boolean enabled, int no) {
		Preferences.mPrefBg[no] = enabled;
	}

	private void setBGCycle(int duration) {
		durationBG = duration * 1000;
	}

	private void setBGDynamic(boolean b) {
		Preferences.mPrefBGDynamic = b;
	}

	public void release() {
	}

	public static void loadTexture(GL10 gl, Context mContext, Textures[] mTextures, int texType, int idx, int resource) {
		// Looks up the texture-name array and the crop rectangle for texture group texType, then
		// loads the resource into slot idx.
		loadTexture(gl, mContext, mTextures[texType].mTextureName, mTextures[texType].mCrop[idx], idx, resource);
	}
	
	/**
	 * Load a texture into OpenGL.
	 * 
	 * @param gl
	 *            GL instance
	 * @param mContext
	 *            activity context
	 * @param mTextureName
	 *            texture name array
	 * @param mCrop
	 *            crop array
	 * @param t
	 *            position to put the new texture in the texture name array
	 * @param resource
	 *            resource of the image to load
	 */
	public static void loadTexture(GL10 gl, Context mContext, int[] mTextureName, int[] mCrop, int t, int resource) {

		gl.glGenTextures(1, mTextureName, t);
		// The assert, including its glGetError call, runs only when Java assertions are enabled.
		assert gl.glGetError() == GL10.GL_NO_ERROR;
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureName[t]);

		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

		Bitmap mBitmap = GLUtil.loadBitmap(mContext, resource);

		if (mBitmap == null) {
			Log.e("LWP", "Loading bitmap failed");
			// Outside debug mode this returns quietly, leaving the texture name bound with no
			// image.
			throwException("loadBitmap");

		} else {
			// The crop rectangle starts at the bitmap's bottom row and has a negative height, so
			// it runs from bottom to top.
			mCrop[0] = 0;
			mCrop[1] = mBitmap.getHeight();
			mCrop[2] = mBitmap.getWidth();
			mCrop[3] = -mBitmap.getHeight();

			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, mBitmap, 0);
			checkGLErr(gl, "loadTexture");
			// The pixels have already been uploaded to GL, so the bitmap memory can be released.
			mBitmap.recycle();
		}
	}

	public void setOffset(float xOffset) {
		mOffset = xOffset;
	}

	/**
	 * In debug mode, checks for GL errors and if found, throws a RuntimeException
	 * 
	 * @param gl
	 *            GL instance
	 * @param message
	 *            a message that is added to the logcat if error occured (to help find where the error happens)
	 */
	public static void checkGLErr(GL10 gl, String message) {
		// Without debug mode, errors are neither read nor cleared here.
		if (Preferences.mPrefDebug) {
			int error = gl.glGetError();
			if (error != GL10.GL_NO_ERROR) {
				String errString = GLU.gluErrorString(error);
				Log.e("GL", "GL ERR: " + message + " - " + errString);
				throw new RuntimeException("Open GL Error (" + message + ") " + errString);
			}
		}
	}

	public static void throwException(String message) {
		if (Preferences.mPrefDebug) {
			throw new RuntimeException("Error (" + message + ")");
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		lastHeightUsed = -1;

		// Textures are reloaded only for a new GL context or before Background is initialised. A
		// repeated callback with the same context keeps what was loaded.
		if (mGL != gl || !Background.initialized) {
			mGL = gl;
			// clear
			gl.glClearColor(0f, 0f, 0f, 1f);
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

			Background.init(gl, mContext);
			Smoke.init(gl, mContext);
			Horizon.init(gl, mContext);
			Track.init(gl, mContext);
			scene.init(gl);

			// Source colour is added unscaled and the destination is weighted by 1 − source alpha,
			// which suits textures with premultiplied alpha.
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
			checkGLErr(gl, "onSurfaceCreated");

		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		mLastFrame = System.currentTimeMillis();
		// Keeps the height/width ratio below finite and the viewport non-empty.
		if (height == 0) {
			height = 1;
		}

		gl.glViewport(0, 0, width, height);

		mWidth = width;
		mHeight = height;

		// The background spans the longer side. For example, 1080×1920 portrait gives bgSize 1920
		// and maxOffset 840 pixels of horizontal scroll.
		isPortrait = ((float) mHeight / (float) mWidth) > 1.0f;
		if (isPortrait) {
			bgSize = mHeight;
		} else {
			bgSize = mWidth;
		}
		maxOffset = Math.max(0, bgSize - mWidth);
		bgScale = bgSize / (float) Background.imgSize;

		gl.glShadeModel(GL10.GL_SMOOTH);

		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// One unit equals one pixel with the origin at the bottom left. Objects drawn at z from 0
		// down to −100 are visible.
		gl.glOrthof(0, mWidth, 0, mHeight, 0, 100);

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

		checkGLErr(gl, "onSurfaceChanged");

		if (lastHeightUsed != mHeight) {
			scene.adjustHeight();
			lastHeightUsed = mHeight;
		}

		if (Preferences.mPrefHorizonNo != -1) {
			Horizon.setBg(Preferences.mPrefHorizonNo);
		}
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		long nf = System.currentTimeMillis();
		// mLastFrame is also reset in onSurfaceChanged, so the first frame after a resize measures
		// from that moment.
		dT = nf - mLastFrame;
		mLastFrame = nf;

		// Backgrounds cycle only when more than one is available and durationBG has passed since
		// the last change.
		if (Background.availBgCount > 1 && nf - lastBGchange > durationBG) {
			lastBGchange = nf;
			Background.change();
		}

		scene.compute(dT);
		if (Preferences.mPrefBGDynamic) {
			Smoke.compute(dT);
		}

		// The draw order sets the layering: background, planes, smoke, horizon, distant
		// explosions, helicopters, tanks, then the track on top.
		Background.draw(gl, dT);

		if (Preferences.mPrefFlyingEnabled) {
			scene.drawPlanes(gl, mOffset);
		}

		if (Preferences.mPrefBGDynamic) {
			Smoke.draw(gl, dT);
		}

		if (Preferences.mPrefHorizonNo != -1) {
			Horizon.draw(gl, dT);
		}

		if (Preferences.mPrefDistantGunfireEnabled) {
			scene.drawExplosions(gl, mOffset);
		}

		if (Preferences.mPrefHeliEnabled) {
			scene.drawHelicopters(gl, mOffset);
		}

		if (Preferences.mPrefTankEnabled) {
			scene.drawTanks(gl, mOffset);
		}

		Track.draw(gl);
		checkGLErr(gl, "onDrawFrame");

		// Cleared after every frame, so a true value lasts through at most one drawn frame.
		justConnected = false;
	}

	public void setTouchPoint(float x, float y) {
	}

	/* DEBUG FPS */
	class FPS {
		/**
		 * −1 means timing has not started yet. The first inc records the start time, and after
		 * that every 50 calls log the frame rate.
		 */
		private int counter;
		private long mTime;
		private static final int interval = 50;

		FPS() {
			counter = -1;
		}

		public void inc() {

			if (counter >= 0) {
				counter++;
				if (counter == interval) {
					long nt = SystemClock.elapsedRealtime();
					long delay = nt - mTime;
					// For example, 50 frames in 2000 ms logs 25 FPS.
					long fps = (counter * 1000) / delay;
					Log.d("Timer", "FPS: " + fps);
					counter = 0;
					mTime = SystemClock.elapsedRealtime();
				}
			} else {
				if (counter == -1) {
					counter++;
					mTime = SystemClock.elapsedRealtime();
				}
			}
		}
	}

}
