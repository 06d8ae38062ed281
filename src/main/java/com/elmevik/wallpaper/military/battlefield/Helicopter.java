/*
 * Moves one helicopter across the scene along a phase value ix that runs from 0 to π, advanced
 * each frame by compute. initData starts a new pass: it picks a random model, its lights and its
 * explosion setup through setObjType. It also picks an approach mode, a speed and a negative start
 * phase, so the helicopter waits off-screen for a while before it appears. compute turns ix into a
 * horizontal position, a tilt, a rotor texture frame, a size change and a vertical bob. When ix
 * reaches π, compute starts a new pass.
 */
package com.elmevik.wallpaper.military.battlefield;

import com.elmevik.lwplib.util.Util;

public class Helicopter extends DrawableObject {

	/**
	 * Approach mode picked in initData: 0 keeps the size, 1 grows and drifts by +ix, and 2 shrinks
	 * and drifts by −ix.
	 */
	int gettingCloser = 0;
	int frame = 0;
	/**
	 * Length of the rotor animation cycle in frames. The first frameChange/2 = 3 frames use the
	 * base texture and the other 4 use the shifted one.
	 */
	int frameChange = 7;

	public Helicopter(int subObjMaxCount) {
		super(subObjMaxCount);
		defSpeed = 0.0002f;
		defSpeedVar = 0.00005f;
		texType = Scene.TEX_HELI;
		prefScale = 0.3f + Util.rnd.nextFloat() * 0.3f;
		smoke = false;
		tiltScale = 5.0f * -1;
	}

	@Override
	public void initData(boolean start) {
		super.initData(start);
		z = -8.0f;
		setObjType();
		gettingCloser = Util.rnd.nextInt(3);
		goingRight = true;
		// The start phase lies in (−traffic, −traffic/2]. For example, mPrefTraffic 4 gives a
		// value from −4 to −2, so higher traffic means a longer wait before ix reaches 0 and the
		// helicopter is shown.
		ix = -Util.rnd.nextFloat() * Preferences.mPrefTraffic * 0.5f - Preferences.mPrefTraffic * 0.5f;
		if (!start) {
			// When start is false, the phase moves forward by π/2, so the pass begins closer to or
			// inside the visible range.
			ix += (float) Math.PI / 2;
		}
		speed = defSpeed + Util.rnd.nextFloat() * defSpeedVar;
		// stopping is chosen in setObjType just above, so the type must be set before this check.
		// Helicopters that do not stop fly 10% slower.
		if (!stopping) {
			speed *= 0.9f;
		}
		swingShift = Util.rnd.nextFloat() * (float) Math.PI;
	}

	@Override
	public void setObjType() {
		// With no helicopter types available, objType and the lights keep whatever they held before.
		if (Scene.availHelisCount == 0) {
			return;
		}
		objType = Scene.availHelis[Util.rnd.nextInt(Scene.availHelisCount)];
		stopping = Util.rnd.nextFloat() < 0.5f;
		int f;
		// Every sub-object gets the same light layout for the chosen model. Light x and y are
		// given as fractions of 2048. The explosion settings are written again and computeShots is
		// run again on each pass of the loop.
		for (f = 0; f < subObjCount; f++) {
			switch (objType) {
			case Scene.HELI_AH64:
				lightCount = 3;
				lights[f][0].type = Light.Type.STILL;
				lights[f][0].x = 220f / 2048f;
				lights[f][0].y = 440f / 2048f;
				lights[f][0].scaleX = 0.2f;
				lights[f][0].scaleY = 0.2f;
				lights[f][0].setColorToRedGreen();
				lights[f][0].ON = true;
				lights[f][0].br = 0.6f;
				lights[f][1].type = Light.Type.BLINK;
				lights[f][1].x = 240f / 2048f;
				lights[f][1].y = 440f / 2048f;
				lights[f][1].scaleX = 0.5f;
				lights[f][1].scaleY = 0.5f;
				lights[f][1].setColorToWhite();
				lights[f][1].interval = 900;
				lights[f][1].duration = 50;
				lights[f][1].minBr = 0;
				lights[f][1].ON = false;
				lights[f][2].type = Light.Type.STILL;
				lights[f][2].x = -580f / 2048f;
				lights[f][2].y = 668f / 2048f;
				lights[f][2].scaleX = 0.2f;
				lights[f][2].scaleY = 0.2f;
				lights[f][2].setColorToWhite();
				lights[f][2].ON = true;
				lights[f][2].br = 0.8f;
				explosion = true;
				explosionObj = explosionSmall;
				explosionObj.translateX = 0.45f;
				explosionObj.translateY = 0.1f;
				explosionObj.scaleX = 0.03f;
				explosionObj.scaleY = 0.02f;
				explosionObj.minShots = 1;
				explosionObj.maxShots = 6;
				explosionObj.computeShots();
				break;
			case Scene.HELI_UH60:
				lightCount = 3;
				lights[f][0].type = Light.Type.BLINK;
				lights[f][0].x = 732f / 2048f;
				lights[f][0].y = 132f / 2048f;
				lights[f][0].scaleX = 0.3f;
				lights[f][0].scaleY = 0.3f;
				lights[f][0].setColorToRedGreen();
				lights[f][0].interval = 600;
				lights[f][0].duration = 300;
				lights[f][0].ON = false;
				lights[f][0].br = 0.6f;
				lights[f][1].type = Light.Type.BLINK;
				lights[f][1].x = -40f / 2048f;
				lights[f][1].y = 120f / 2048f;
				lights[f][1].scaleX = 0.5f;
				lights[f][1].scaleY = 0.5f;
				lights[f][1].setColorToWhite();
				lights[f][1].interval = 900;
				lights[f][1].duration = 50;
				lights[f][1].minBr = 0;
				lights[f][1].ON = false;
				lights[f][2].type = Light.Type.BLINK;
				lights[f][2].x = -528f / 2048f;
				lights[f][2].y = 496f / 2048f;
				lights[f][2].scaleX = 0.4f;
				lights[f][2].scaleY = 0.4f;
				lights[f][2].setColorToWhite();
				lights[f][2].interval = 800;
				lights[f][2].duration = 50;
				lights[f][2].ON = false;
				lights[f][2].br = 0.8f;
				explosion = false;
				break;
			case Scene.HELI_MI24:
				lightCount = 3;
				lights[f][0].type = Light.Type.STILL;
				lights[f][0].x = 320f / 2048f;
				lights[f][0].y = 200f / 2048f;
				lights[f][0].scaleX = 0.2f;
				lights[f][0].scaleY = 0.2f;
				lights[f][0].setColorToRedGreen();
				lights[f][0].ON = true;
				lights[f][0].br = 0.8f;
				lights[f][1].type = Light.Type.BLINK;
				lights[f][1].x = -116f / 2048f;
				lights[f][1].y = 360f / 2048f;
				lights[f][1].scaleX = 0.5f;
				lights[f][1].scaleY = 0.5f;
				lights[f][1].setColorToRed();
				lights[f][1].interval = 900;
				lights[f][1].duration = 50;
				lights[f][1].minBr = 0;
				lights[f][1].ON = false;
				lights[f][2].type = Light.Type.STILL;
				lights[f][2].x = -476f / 2048f;
				lights[f][2].y = 304f / 2048f;
				lights[f][2].scaleX = 0.2f;
				lights[f][2].scaleY = 0.2f;
				lights[f][2].setColorToWhite();
				lights[f][2].ON = true;
				lights[f][2].br = 0.8f;
				explosion = true;
				explosionObj = explosionSmall;
				explosionObj.translateX = 0.5f;
				explosionObj.translateY = 0.05f;
				explosionObj.scaleX = 0.03f;
				explosionObj.scaleY = 0.02f;
				explosionObj.minShots = 1;
				explosionObj.maxShots = 6;
				explosionObj.computeShots();
				break;
			}
		}
	}

	@Override
	public void adjustHeight() {
		// Picks a random y between 40% of the screen height and 70% minus 30. For example, height
		// 1000 gives y in 400..669. Random.nextInt needs max − min to be positive, which means a
		// height of roughly 100 or more.
		int min = (int) (LWPRenderer.mHeight * 0.4f);
		int max = (int) (LWPRenderer.mHeight * 0.7f - 30);
		y = Util.rnd.nextInt(max - min) + min;
	}

	@Override
	public boolean compute(long dT) {
		boolean start = false;

		if (Preferences.mPrefHeliEnabled) {
			ix += dT * speed * Preferences.mPrefSpeed;
			// Reaching π ends the pass. initData(true) starts the next one, and compute then
			// returns true for this frame only.
			if (ix >= Math.PI) {
				initData(true);
				start = true;
			} else if (ix < 0) {
				// A negative phase means the helicopter is still waiting, so only ix moves.
				// Lights, position and size are not updated.
				return false;
			} else {

				computeLight(dT);

				float newScale = LWPRenderer.bgScale * 0.5f * prefScale;
				size = imgSize * newScale;
				yshift = -yTexShift * newScale;

				// animation
				frame++;
				frame %= frameChange;
				if (frame < frameChange / 2) {
					tShift = 0;
				} else {
					tShift = Scene.texHeliCount;
				}

				float modix = 0;

				// A stopping helicopter follows sin(ix) up to π/2, then sin(ix − π) + 2, and the
				// sum is halved. This gives modix from 0 to 1 with zero speed at ix = π/2, where
				// modix = 0.5, so it hovers near the middle of the background.
				if (stopping) {
					if (ix < Math.PI / 2) {
						modix = (float) Math.sin(ix);
					} else {
						modix = (float) (Math.sin(ix - (float) Math.PI) + 2);
					}

					float tiltLead = 0.2f;
					// Tilt starts at cos² of the phase, 0.2 ahead, times tiltScale, which eases it
					// to zero around the hover. Afterwards it follows cos(ix − π + 0.2), which
					// nears tiltScale·0.98 at ix = π.
					if (ix + tiltLead < Math.PI / 2) {
						angle = (float) Math.cos(ix + tiltLead);
						angle *= angle;
						angle *= tiltScale;
					} else {
						angle = (float) Math.cos(ix - (float) Math.PI + tiltLead);
						angle *= tiltScale;
					}

					modix /= 2;
				} else {
					// A helicopter that does not stop moves linearly, with modix going from 0 to
					// 2. It crosses the screen by ix = π/2 and keeps a fixed tilt.
					modix = ix / (float) (Math.PI / 2);
					angle = tiltScale;
				}

				computeExplosion(dT);

				yshift = 0;

				if (gettingCloser == 1) {
					// přibližující se
					float sizeFactor = 0.9f + modix * 0.1f;
					size *= sizeFactor;
					size *= sizeFactor;
					yshift = ix * 25 * Preferences.mPrefSize;
				} else if (gettingCloser == 2) {
					// vzdalujici se
					float sizeFactor = 1.1f - modix * 0.1f;
					size *= sizeFactor;
					size *= sizeFactor;
					yshift = -ix * 25 * Preferences.mPrefSize;
				}

				// At modix 0 the helicopter sits one size left of the screen edge. At modix 1 it
				// sits at bgSize + size, so it is fully off-screen at both ends.
				xshift = modix * (2.0f * size + LWPRenderer.bgSize) - size;

				// vrtuleni + pohupování
				yshift += 3.0 * Math.sin((ix + swingShift) * 10);

			}
		}
		// Returns false whenever helicopters are disabled; in that case ix does not advance.
		return start;
	}

}
