/*
 * Builds and runs the battlefield scene. The constructor makes a texture slot set for each type
 * and creates the tanks, helicopters, side-flying planes and background explosions. init(gl) loads
 * every bitmap into those slots once a GL context exists, then resets the objects. updateObjs
 * turns the preference flags into the avail arrays and counts, and those counts gate both compute
 * and the draw methods, so a group with no enabled type is neither moved nor drawn. The object
 * arrays are static, so every Scene instance shares them.
 */
package com.elmevik.wallpaper.military.battlefield;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;

/**
 * Scene definition
 * <li> Inherited methods should be used to (re)initialize, create and draw objects.
 */
public class Scene extends SceneUtils {
	/**
	 * TEX_ constants index the textures array. The per-type constants below them index the slots
	 * inside one type, so PLANE_F16 means slot 2 of TEX_PLANE.
	 */
	public final static int
		// Textures
		TEX_PLANE = 0,
		TEX_SMOKE = 1,
		TEX_FLARE = 2,
		TEX_HELI = 3,
		TEX_TANK = 4,
		TEX_EXPLOSION = 5,
		TEX_DUST = 6,
		
		// Texturing details
		
		texPlaneCount = 8,
		texHeliCount = 3,
		texTankCount = 4,
		flaresTexCount = 1,
		smokeTexCount = 3,
		explosionTexCount = 2,
		dustTexCount = 1,

		// TEX_PLANE Definitions
		PLANE_F18 = 0,
		PLANE_F117 = 1,
		PLANE_F16 = 2,
		PLANE_F22 = 3,
		PLANE_JAS39 = 4,
		PLANE_MIG29 = 5,
		PLANE_SU27 = 6,
		PLANE_EUROFIGHTER = 7,
				
		// TEX_HELI Definitions
		HELI_AH64 = 0,
		HELI_UH60 = 1,
		HELI_MI24 = 2,

		// TEX_TANK Definitions
		TANK_ABRAMS = 0,
		TANK_M1117 = 1,
		TANK_M1114 = 2,
		TANK_DPV = 3,
				
		// TEX_EXPLOSION Definitions
		EXPLOSION_LARGE = 0,
		EXPLOSION_SMALL = 1;
	
	/**
	 * Must be greater than the highest TEX_ value (TEX_DUST = 6). The superclass sizes the
	 * textures array from it, and initTex would otherwise write past the end.
	 */
	private final static int texTypeCount = 7;
		
		// Number of objects
	private static int 
		objectTankCount = 3,
		objectHeliCount = 2,
		objectPlaneCount = 1,
		explosionBgCount = 1;
	
		// Objects definition
	private static Tank[] tanks = new Tank[objectTankCount];
	private static Helicopter[] helicopters = new Helicopter[objectHeliCount];
	private static PlaneSideFly[] planes = new PlaneSideFly[objectPlaneCount];
	private static BgExplosion[] explosionsBg = new BgExplosion[explosionBgCount];
	
	/**
	 * Number of leading valid entries in the matching avail array, written by updateObjs.
	 */
	public static int
		availTanksCount,
		availPlanesCount,
		availHelisCount;
		
	/**
	 * Indices of enabled types, packed from the front. For example, tank prefs {true, false, true,
	 * false} give availTanks starting {0, 2} and availTanksCount 2.
	 */
	public static int[]
			availTanks = new int[texTankCount],
			availPlanes = new int[texPlaneCount],
			availHelis = new int[texHeliCount];
			
	/**
	 * Set by init(gl). Until then initData returns without touching the objects.
	 */
	private boolean initialized;
	
	Scene(Context ctx) {
		// The superclass creates a textures array with texTypeCount empty slots. Each initTex call
		// below fills one slot with a holder of that many names and crop rectangles.
		super(ctx, texTypeCount);
		// Init textures
		initTex(TEX_PLANE, texPlaneCount);
		initTex(TEX_SMOKE, smokeTexCount);
		initTex(TEX_FLARE, flaresTexCount);
		// Helicopter models and their alpha textures
		initTex(TEX_HELI, texHeliCount * 2);
		initTex(TEX_TANK, texTankCount);
		initTex(TEX_EXPLOSION, explosionTexCount);
		initTex(TEX_DUST, dustTexCount);
		
		// Objects are created here, before any GL context exists. Their per-run data is set later
		// by init.
		generate();
	}
	
	public void generate() {
		int i;
		for (i = 0; i<tanks.length; i++) {
			tanks[i] = new Tank(1);
		}
		
		// Arrays.sort uses the elements' natural ordering, so these types must implement
		// Comparable.
		Arrays.sort(tanks);	
		
		for (i = 0; i<helicopters.length; i++) {
			helicopters[i] = new Helicopter(1);
		}
		
		Arrays.sort(helicopters);	

		for (i = 0; i<planes.length; i++) {
			planes[i] = new PlaneSideFly(4);
		}

		for (i = 0; i<explosionsBg.length; i++) {
			explosionsBg[i] = new BgExplosion();
		}
	}
	
	@Override
	public void init(GL10 gl) {
		// Set first so that initData calls after this point are carried out.
		initialized = true;
		// Reload textures
		
		// TEX_PLANE - 8
		loadTex(gl, TEX_PLANE, PLANE_F18, R.drawable.f18_side_fly);
		loadTex(gl, TEX_PLANE, PLANE_F117, R.drawable.f117_side_fly);
		loadTex(gl, TEX_PLANE, PLANE_F16, R.drawable.f16_side_fly);
		loadTex(gl, TEX_PLANE, PLANE_F22, R.drawable.f22_side_fly);
		loadTex(gl, TEX_PLANE, PLANE_JAS39, R.drawable.jas39_side_fly);
		loadTex(gl, TEX_PLANE, PLANE_MIG29, R.drawable.mig29_side_fly);
		loadTex(gl, TEX_PLANE, PLANE_SU27, R.drawable.su27_side_fly);
		loadTex(gl, TEX_PLANE, PLANE_EUROFIGHTER, R.drawable.eurofighter_side_fly);

		
		// TEX_FLARE
		loadTex(gl, TEX_FLARE, 0, R.drawable.flare0);
		
		// TEX_EXPLOSION (BG)
		loadTex(gl, TEX_EXPLOSION, EXPLOSION_LARGE, R.drawable.explosion);
		loadTex(gl, TEX_EXPLOSION, EXPLOSION_SMALL, R.drawable.explosion_small);
				
		loadTex(gl, TEX_SMOKE, 0, R.drawable.smoke);

		// Smoke slots 1 and 2 hold alpha images, which smokeTexCount = 3 covers.
		loadTex(gl, TEX_SMOKE, 1, R.drawable.f18_smoke_alpha);
		loadTex(gl, TEX_SMOKE, 2, R.drawable.f18_afterburn_alpha);
		
		// TEX_HELI - 3  and alpha textures (3)
		loadTex(gl, TEX_HELI, HELI_AH64, R.drawable.ah64);
		loadTex(gl, TEX_HELI, HELI_UH60, R.drawable.uh60);
		loadTex(gl, TEX_HELI, HELI_MI24, R.drawable.mi24);
		
		// AH64's alpha image lands at slot 0 + 3 = 3, directly after the three model textures.
		loadTex(gl, TEX_HELI, HELI_AH64+texHeliCount, R.drawable.ah64_a);
		loadTex(gl, TEX_HELI, HELI_UH60+texHeliCount, R.drawable.uh60_a);
		loadTex(gl, TEX_HELI, HELI_MI24+texHeliCount, R.drawable.mi24_a);

		
		// TEX_TANK
		loadTex(gl, TEX_TANK, TANK_ABRAMS, R.drawable.abrams);
		loadTex(gl, TEX_TANK, TANK_M1117, R.drawable.m1117);
		loadTex(gl, TEX_TANK, TANK_M1114, R.drawable.m1114);
		loadTex(gl, TEX_TANK, TANK_DPV, R.drawable.dpv);
		
		loadTex(gl, TEX_DUST, 0, R.drawable.smoke256noise);
		
		// Runs only after every loadTex call above, so every texture slot has been loaded by the
		// time Vehicle.init receives this scene.
		Vehicle.init(gl, mContext, this);
		
		for(Tank t : tanks) 
			t.initData(false);
		for(Helicopter h : helicopters)
			h.initData(false);
		for(PlaneSideFly p : planes)
			p.initData(false);
		// Background explosions are only switched on, not re-randomised like the vehicles.
		for(BgExplosion e : explosionsBg)
			e.isActive = true;
		
		Log.d("LWP", "SORT - init");
		// Re-sorted because initData has just changed their data. Tanks are not re-sorted here.
		Arrays.sort(helicopters);
		Arrays.sort(planes);
	}
	
	/**
	 * Re-randomises every vehicle without reloading textures.
	 */
	public void initData(){
		if (!initialized) return;
		for(Tank t : tanks) 
			t.initData(false);
		for(Helicopter h : helicopters)
			h.initData(false);
		for(PlaneSideFly p : planes)
			p.initData(false);
		
		Log.d("LWP", "SORT - initData");
		Arrays.sort(helicopters);
		Arrays.sort(planes);
	}
	
	/*
	 * Updates count of available Planes/Helicopters/Tanks and available types for each object (useful for objects with multiple skins)
	 */
	static public void updateObjs() {
		// Each count is assigned only after its updateObj call returns.
		availTanksCount = updateObj(tanks, availTanks, Preferences.mPrefTank, TEX_TANK);
		availPlanesCount = updateObj(planes, availPlanes, Preferences.mPrefPlane, TEX_PLANE);
		availHelisCount = updateObj(helicopters, availHelis, Preferences.mPrefHeli, TEX_HELI);
	}
	
	/**
	 * Copies each index i whose pref[i] is true to the front of availObjs, so pref needs at least
	 * availObjs.length entries. When at least one type is enabled, every non-null object with the
	 * matching texType is then asked to pick a new type. Entries past the returned count keep
	 * stale values.
	 */
	private static int updateObj(DrawableObject[] objects, int[] availObjs, boolean[] pref, int texType) {
		int i, availCount = 0;
		for (i=0; i<availObjs.length; i++)
			if (pref[i])
				availObjs[availCount++] = i;
		// With zero enabled types the objects keep their current type. Callers use the zero count
		// to skip the group altogether.
		if (availCount != 0) {
			for (i=0; i<objects.length; i++)
				if ((objects[i] != null) && (objects[i].texType == texType))
					objects[i].setObjType();
		}
		return availCount;
	}
	
	public void adjustHeight() {
		for(Tank o: tanks)
			o.adjustHeight();
		for(Helicopter o: helicopters)
			o.adjustHeight();
		for(PlaneSideFly o: planes)
			o.adjustHeight();
	}
	
	public void compute(long t) {
		
		if ((availPlanesCount != 0) && (Preferences.mPrefFlyingEnabled)) {
			for (PlaneSideFly o : planes)
				o.compute(t);
		}
		
		boolean anyDeadObjs = false;
		// Helicopters move only when some type is enabled and the helicopter preference is on.
		if ((availHelisCount != 0) && (Preferences.mPrefHeliEnabled)) {
			for (Helicopter o : helicopters)
				anyDeadObjs |= o.compute(t);
		}
		// The array is sorted only when at least one compute call returned true, so an unchanged
		// frame costs no sort.
		if (anyDeadObjs) {
			Arrays.sort(helicopters);
		}
		
		anyDeadObjs = false;
		if ((availTanksCount != 0) && (Preferences.mPrefTankEnabled)) {
			for (Tank o : tanks)
				anyDeadObjs |= o.compute(t);
		}
		if (anyDeadObjs) {
			Arrays.sort(tanks);
		}
		
		// Background explosions advance every frame, without any count or preference check.
		for(BgExplosion o: explosionsBg) 
			o.compute(t);
	
	}
	
	public void drawHelicopters(GL10 gl, float offset) {
		if (availHelisCount != 0) {
			pre(gl);
			for(Helicopter o: helicopters)
				o.draw(gl);
			post(gl);
		}
	}
	
	public void drawPlanes(GL10 gl, float offset) {
		if (availPlanesCount != 0) {
			pre(gl);
			for(PlaneSideFly o: planes)
				o.draw(gl);
			post(gl);
		}
	}
	
	public void drawTanks(GL10 gl, float offset) {
		if (availTanksCount != 0) {
			pre(gl);
			for(Tank o: tanks)
				o.draw(gl);
			post(gl);
		}
	}
	
	/**
	 * Unlike the vehicle groups, explosions are drawn without checking any avail count.
	 */
	public void drawExplosions(GL10 gl, float offset) {
		pre(gl);
		for(BgExplosion o: explosionsBg)
			drawExplosion(gl, o, offset);
		post(gl);
	}
	
	private void drawExplosion(GL10 gl, BgExplosion explosion, float offset) {
		// Binds slot 0 of TEX_FLARE before handing over to the explosion's own draw.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[TEX_FLARE].mTextureName[0]);
		explosion.draw(gl);
	}
	
	/**
	 * Enables colour material, texturing and blending, and sets clockwise winding as front-facing.
	 * post turns off texturing and blending and disables the vertex and colour client arrays. It
	 * does not restore colour material or the front-face setting.
	 */
	protected void pre(GL10 gl) {
		gl.glEnable(GL10.GL_COLOR_MATERIAL);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glFrontFace(GL10.GL_CW);
	}

	protected void post(GL10 gl) {
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisable(GL10.GL_BLEND);
	}
	
}
