/*
 * Ground vehicle with the TEX_TANK texture type and two dust emitters. initData sets the base
 * speed values before calling the superclass, then picks a random scale and scales the speed with
 * it. setObjType chooses a random enabled tank type and sets its lights, smoke, stopping and
 * explosion effect.
 */
package com.elmevik.wallpaper.military.battlefield;

import com.elmevik.lwplib.util.Util;

public class Tank extends Vehicle {

	public Tank(int subObjMaxCount) {
		super(subObjMaxCount, true);
		texType = Scene.TEX_TANK;

		dusts = new Dust[2];
		for (int i=0; i<dusts.length; i++)
			dusts[i] = new Dust();

	}
	
	@Override
	public void initData(boolean speedLimit) {
		// Assigned before super.initData runs, so the superclass sees these base values.
		defSpeed = 0.0002f;
		defSpeedVar = 0.00004f;
		super.initData(speedLimit);
		// A single random value drives both size and speed. At 0 the tank gets prefScale 0.3 and
		// 0.7 of its speed; at 1 it gets prefScale 1.0 and full speed.
		float scale = Util.rnd.nextFloat();
		prefScale = 0.3f + scale * 0.7f;
		speed *= 0.7f + scale * 0.3f;
	}

	@Override
	public void setObjType() {
		// Returns with no change when availTanksCount is 0.
		if (Scene.availTanksCount == 0) return;
		// Picks uniformly from the first availTanksCount entries of availTanks.
		objType = Scene.availTanks[Util.rnd.nextInt(Scene.availTanksCount)];
		
		// Every pass of this loop writes the same fields, so only the last pass's random stopping
		// draw remains.
		for(int i=0; i<subObjCount; i++) {
		switch (objType) {
			case Scene.TANK_ABRAMS:
				lightCount = 0;
				smoke = false;
				stopping = Util.rnd.nextFloat() < 0.5f;
				explosion = true;
				explosionWhileMoving = false;
				explosionObj = explosionLarge;
				explosionObj.translateX = 0.68f;
				explosionObj.translateY = 0.21f;
				explosionObj.scaleX = 0.2f;
				explosionObj.scaleY = 0.17f;
				break;
			case Scene.TANK_M1117:
				lightCount = 0;
				smoke = false;
				stopping = Util.rnd.nextFloat() < 0.5f;
				explosion = true;
				explosionObj = explosionSmall;
				explosionObj.translateX = 0.325f; explosionObj.translateY = 0.228f;
				explosionObj.scaleX = 0.02f; explosionObj.scaleY = 0.01f;
				explosionObj.minShots = 1; explosionObj.maxShots = 8;
				explosionObj.computeShots();
				break;

			case Scene.TANK_M1114:
				lightCount = 0;
				smoke = false;
				stopping = Util.rnd.nextFloat() < 0.5f;
				explosion = false;
				explosionObj = null;
				break;
			case Scene.TANK_DPV:
				lightCount = 0;
				smoke = false;
				explosion = true;
				explosionObj = explosionSmall;
				stopping = false;
				// initData sets defSpeed back to 0.0002 before calling the superclass, so the
				// DPV's values last only until the next initData.
				defSpeed = 0.0003f;
				defSpeedVar = 0.00006f;
				explosionObj.translateX = 0.265f; explosionObj.translateY = 0.167f;
				explosionObj.scaleX = 0.02f; explosionObj.scaleY = 0.01f;
				explosionObj.minShots = 1; explosionObj.maxShots = 8;
				explosionObj.computeShots();
				break;
				
			default:
				// Fires only when assertions are enabled. Otherwise an unknown type keeps its
				// previous settings.
				assert false : "Define details for your object";
				break;
		}
		}
	}

}
