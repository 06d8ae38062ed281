/*
 * Moves a sprite across the background along a phase value ix: initData randomises the start
 * phase, speed, swing phase and pause length, and compute advances ix every frame and turns it
 * into a horizontal offset, a vertical bob and a tilt angle. setObjType picks a random entry from
 * Scene.availPlanes and sets the light layout and smoke offsets for that type. compute returns
 * true only when the object has passed the end of its path and was reset through initData(true).
 * In stopping mode the object approaches, holds still, activates its explosion object once, then
 * leaves.
 */
package com.elmevik.wallpaper.military.battlefield;

import com.elmevik.lwplib.util.Util;

/**
 * Animation for moving vehicles
 */

public class Vehicle extends DrawableObject
{	
	/**
	 * Extra phase length inserted at the hold point during which the object stands still; initData
	 * sets it to 0.2–0.4 when stopping, otherwise 0.
	 */
	protected float		stoppingRange	= 0.3f;
	/**
	 * Makes sure the explosion is triggered only once per hold; initData re-arms it.
	 */
	private boolean		justStopped = true;
	
	/**
	 * goingRight picks a larger scale and a faster speed, e.g. a speed from 9e-05 up to 1.2e-04
	 * per unit of deltaT, against 6e-05 to 8e-05 otherwise.
	 */
	public Vehicle(int subObjMaxCount, boolean goingRight)
	{
		super(subObjMaxCount);
		texType = Scene.TEX_PLANE;
		smokeSpeed = 0.008f;
		smokeShift = -0.94f;	
		
		this.goingRight = goingRight;
		if (goingRight)
		{
			prefScale = 2f;
			defSpeed = 9e-05f;
			defSpeedVar = 3e-05f;
		}
		else
		{
			prefScale = 1f;
			defSpeed = 6e-05f;
			defSpeedVar = 2e-05f;
		}
		// Stays 0 until setObjType picks a type from the available list.
		objType = 0;
	}	
	@Override
	public void initData(boolean notOnScreen)
	{
		super.initData(notOnScreen);
		setObjType();
		z = -8f;	
		y = 0f;
		if (stopping)
			stoppingRange = Util.rnd.nextFloat()*0.2f+0.2f;
		else
			stoppingRange = 0f;

		// The start phase is negative so the object waits before appearing; with mPrefTraffic = 1
		// it starts between -1.2 and -0.2, and more traffic means longer gaps.
		ix = -Util.rnd.nextFloat()*Preferences.mPrefTraffic-Preferences.mPrefTraffic*0.2f;
		// On the first placement (notOnScreen false) the start is shifted forward by Util.PI2, so
		// objects can already be on screen.
		if (!notOnScreen) ix += Util.PI2;
		speed = defSpeed+ Util.rnd.nextFloat()*defSpeedVar;
		// A random swing phase keeps several objects from bobbing in step.
		swingShift = Util.rnd.nextFloat()*Util.PI;
				
		justStopped = true;
	}
	
	@Override
	public void setObjType()
	{
		// With no available types, objType and the lights keep their previous values.
		if (Scene.availPlanesCount != 0)
		{
			objType = Scene.availPlanes[Util.rnd.nextInt(Scene.availPlanesCount)];
			// Each sub-object gets the same light layout, while lightCount and the smoke offsets
			// are shared fields that are simply reassigned on every pass.
			for(int j = 0; j < subObjCount; j++)
			switch (objType)
			{
			case Scene.PLANE_F18:
				lightCount = 2;
				lights[j][0].type		= Light.Type.STILL;
				lights[j][0].x			= -0.16601562f;
				lights[j][0].y			= 0.22460938f;
				lights[j][0].scaleX		= 0.4f;
				lights[j][0].scaleY		= 0.3f;
				lights[j][0].setColorToRed();
				lights[j][0].ON			= true;
				lights[j][0].br			= 1f;
				lights[j][1].type		= Light.Type.BLINK;
				lights[j][1].x			= 0.15429688f;
				lights[j][1].y			= 0.12695312f;
				lights[j][1].scaleX		= 0.25f;
				lights[j][1].scaleY		= 0.15f;
				lights[j][1].setColorToRedGreen();
				lights[j][1].interval	= 550;
				lights[j][1].duration	= 200;
				lights[j][1].minBr		= 0f;
				lights[j][1].ON			= false;
				smokeShiftX	= 0;
				smokeShiftY	= 0;
				smokeShiftS	= 1f;
				break;
			case Scene.PLANE_F117:
				lightCount = 2;
				lights[j][0].type		= Light.Type.BLINK;
				lights[j][0].x			= 0.36132812f;
				lights[j][0].y			= 0.087890625f;
				lights[j][0].scaleX		= 0.2f;
				lights[j][0].scaleY		= 0.12f;
				lights[j][0].setColorToWhite();
				lights[j][0].interval	= 500;
				lights[j][0].duration	= 200;
				lights[j][0].minBr		= 0.5f;
				lights[j][0].setColorToRed();
				lights[j][0].colL[0] = 0f;
				lights[j][0].colL[1] = 0f;
				lights[j][0].colL[2] = 0f;
				lights[j][0].ON = false;
				lights[j][1].type		= Light.Type.STILL;
				lights[j][1].x			= 0.42578125f;
				lights[j][1].y			= 0.12695312f;
				lights[j][1].scaleX		= 0.1f;
				lights[j][1].scaleY		= 0.1f;
				lights[j][1].setColorToWhite();
				lights[j][1].ON			= true;
				lights[j][1].br			= 0.7f;
				smokeShiftX	= 0.1171875f;
				smokeShiftY	= 0.02734375f;
				smokeShiftS	= 0.7f;
				break;			
			case Scene.PLANE_F16:
				lightCount = 2;
				lights[j][0].type		= Light.Type.BLINK;
				lights[j][0].x			= -0.29296875f;
				lights[j][0].y			= 0.32226562f;
				lights[j][0].scaleX		= 0.5f;
				lights[j][0].scaleY		= 0.5f;
				lights[j][0].setColorToWhite();
				lights[j][0].interval	= 900;
				lights[j][0].duration	= 70;
				lights[j][0].minBr		= 0f;
				lights[j][0].ON = false;
				lights[j][1].type		= Light.Type.BLINK;
				lights[j][1].x			= 0.26367188f;
				lights[j][1].y			= 0.09765625f;
				lights[j][1].scaleX		= 0.25f;
				lights[j][1].scaleY		= 0.15f;
				lights[j][1].setColorToRedGreen();
				lights[j][1].interval	= 200;
				lights[j][1].duration	= 400;
				lights[j][1].minBr		= 0.5f;
				lights[j][1].ON = false;
				smokeShiftX	= 0.01953125f;
				smokeShiftY	= -0.0234375f;
				smokeShiftS	= 1.3f;
				break;
			case Scene.PLANE_F22:
				lightCount = 1;
				lights[j][0].type		= Light.Type.BLINK;
				lights[j][0].x			= -0.00390625f;
				lights[j][0].y			= 0.12109375f;
				lights[j][0].scaleX		= 0.3f;
				lights[j][0].scaleY		= 0.2f;
				lights[j][0].setColorToWhite();
				lights[j][0].interval	= 800;
				lights[j][0].duration	= 200;
				lights[j][0].minBr		= 0.5f;
				lights[j][0].setColorToRedGreen();
				lights[j][0].ON = false;
				smokeShiftX	= 0.09765625f;
				smokeShiftY	= 0.01953125f;
				smokeShiftS	= 0.9f;
				break;
			case Scene.PLANE_JAS39:
				lightCount = 2;
				lights[j][0].type		= Light.Type.BLINK;
				lights[j][0].x			= -0.28125f;
				lights[j][0].y			= 0.26953125f;
				lights[j][0].scaleX		= 0.3f;
				lights[j][0].scaleY		= 0.3f;
				lights[j][0].setColorToWhite();
				lights[j][0].interval	= 900;
				lights[j][0].duration	= 70;
				lights[j][0].minBr		= 0f;
				lights[j][0].ON = false;
				lights[j][1].type		= Light.Type.STILL;
				lights[j][1].x			= 0.24804688f;
				lights[j][1].y			= 0.1015625f;
				lights[j][1].scaleX		= 0.25f;
				lights[j][1].scaleY		= 0.1f;
				lights[j][1].setColorToRedGreen();
				lights[j][1].br = 1f;
				lights[j][1].ON         = true;
				smokeShiftX	= -0.0390625f;
				smokeShiftY	= 0.01953125f;
				smokeShiftS	= 1f;
				break;
			case Scene.PLANE_MIG29:
				lightCount = 1;
				lights[j][0].type		= Light.Type.BLINK;
				lights[j][0].x			= -0.09765625f;
				lights[j][0].y			= 0.107421875f;
				lights[j][0].scaleX		= 0.3f;
				lights[j][0].scaleY		= 0.2f;
				lights[j][0].setColorToWhite();
				lights[j][0].interval	= 900;
				lights[j][0].duration	= 300;
				lights[j][0].minBr		= 0f;
				lights[j][0].setColorToRedGreen();
				lights[j][0].ON = false;
				smokeShiftX	= 0.044921875f;
				smokeShiftY	= -0.029296875f;
				smokeShiftS	= 1f;
				break;
			case Scene.PLANE_SU27:
				lightCount = 2;
				lights[j][0].type		= Light.Type.BLINK;
				lights[j][0].x			= -0.15234375f;
				lights[j][0].y			= 0.14453125f;
				lights[j][0].scaleX		= 0.2f;
				lights[j][0].scaleY		= 0.1f;
				lights[j][0].interval	= 800;
				lights[j][0].duration	= 300;
				lights[j][0].minBr		= 0.1f;
				lights[j][0].setColorToRedGreen();
				lights[j][0].ON = false;
				lights[j][1].type		= Light.Type.STILL;
				lights[j][1].x			= -0.21484375f;
				lights[j][1].y			= 0.26367188f;
				lights[j][1].scaleX		= 0.15f;
				lights[j][1].scaleY		= 0.15f;
				lights[j][1].setColorToWhite();
				lights[j][1].br = 0.9f;
				lights[j][1].ON         = true;
				smokeShiftX	= 0.044921875f;
				smokeShiftY	= -0.029296875f;
				smokeShiftS	= 1f;
				break;
			case Scene.PLANE_EUROFIGHTER:
				lightCount = 2;
				lights[j][0].type		= Light.Type.BLINK;
				lights[j][0].x			= 0.06640625f;
				lights[j][0].y			= 0.17382812f;
				lights[j][0].scaleX		= 0.2f;
				lights[j][0].scaleY		= 0.1f;
				lights[j][0].setColorToWhite();
				lights[j][0].interval	= 900;
				lights[j][0].duration	= 100;
				lights[j][0].minBr		= 0f;
				lights[j][0].ON = false;
				lights[j][1].type		= Light.Type.STILL;
				lights[j][1].x			= -0.115234375f;
				lights[j][1].y			= 0.091796875f;
				lights[j][1].scaleX		= 0.15f;
				lights[j][1].scaleY		= 0.15f;
				lights[j][1].setColorToRedGreen();
				lights[j][1].br = 1f;
				lights[j][1].ON	= true;
				smokeShiftX	= 0.0703125f;
				smokeShiftY	= -0.009765625f;
				smokeShiftS	= 1f;
				break;
			
			default:
				assert(false);
				break;	
			}
		}
		
	}

	@Override
	public boolean compute(long deltaT)
	{
		// The phase advances in proportion to elapsed time, scaled by the user speed preference.
		ix += (deltaT*speed)*Preferences.mPrefSpeed;
		
		// The end of the path is lengthened by stoppingRange so the drive-out after a hold still
		// reaches the far edge.
		if (ix >= Math.PI+stoppingRange ) //past the end of the path, start again
		{
			initData(true);
			return true;
		}
		// A negative phase is the waiting gap, so lights, dust and position are not updated yet.
		if (ix < 0) //not yet visible, just return false
		{
			return false;
		}
		computeLight(deltaT);
		computeDust(deltaT);
		
		// With bgScale 1 and prefScale 2, vScale is 1 and the sprite is drawn at its image size.
		float vScale = LWPRenderer.bgScale*0.5f*prefScale;
		size = imgSize*vScale;
		yshift = -yTexShift*vScale;
		
		float rx, rSwing;
		
		// vertical shaking while driving
		rSwing = (float)(Math.sin((ix+swingShift)*180f/prefScale)*0.15f*prefScale);
		
		angle = 0;
		if (stopping) //drive in, stand still for a while, drive out
		{
			// During the approach rx = sin(ix), which the later halving maps to a value from 0
			// upward.
			if (ix < Util.PI2)
			{
				rx = (float)Math.sin(ix);
				// Over the last tiltRange of the approach the angle dips and returns, drawn from a
				// full sine cycle offset so that it starts and ends at zero.
				if (ix > Util.PI2-tiltRange)
				{
					angle += -(float)(Math.sin((ix-(Util.PI2-tiltRange))/tiltRange*Util.PI*2f-Util.PI2)+1)*tiltScale;
				}
			}
			else if (ix < Util.PI2+stoppingRange)
			{
				// Halfway through the hold the explosion object is activated once.
				if (ix > Util.PI2+stoppingRange*0.5f && justStopped)
				{
					if (explosionObj != null)
						explosionObj.isActive = true;
					justStopped = false;
				}
				// The position is frozen at the hold point and the bob and tilt are cancelled.
				rx = (float)Math.sin(Util.PI2);				
				rSwing = 0f;
				angle = 0;
			}
			else
			{
				// At the end of the path, ix = Math.PI + stoppingRange gives (sin 0 + 2) / 2 = 1
				// after halving, so the drive-out finishes exactly where compute restarts.
				rx = (float)(Math.sin(ix-Util.PI-stoppingRange)+2);
				if (ix < Util.PI2+tiltRange+stoppingRange)
				{
					angle += (float)(Math.sin((ix-Util.PI2-stoppingRange)/tiltRange*Util.PI*2f-Util.PI2)+1)*tiltScale;
				}
			}
			// This halving scales the sine-based positions into the same 0 to 1 range as the
			// non-stopping ix / Util.PI.
			rx /= 2;
		}
		else
			rx = ix/Util.PI;

		// Runs after a possible activation, so the explosion starts on the same frame.
		computeExplosion(deltaT);
		
		// Adds a small wobble of at most 0.07 on top of any tilt.
		angle += (float)(Math.sin((swingShift+rx)*380f/prefScale)*0.07f);
		
		yshift += rSwing;		
		// Maps rx from 0 to 1 onto the screen from fully off the left edge to fully off the right;
		// with bgSize 100 and size 20, rx 0 gives -20, rx 0.5 gives 50 and rx 1 gives 120.
		xshift = (2f*size+LWPRenderer.bgSize)*rx-size;

		// False means the object is still on its current path.
		return false;
	}	
}
