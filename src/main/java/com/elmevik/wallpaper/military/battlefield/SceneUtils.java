/*
 * Base class for scenes. It keeps one Textures holder per type, loads bitmaps through
 * LWPRenderer.loadTexture, and draws textured rectangles with the OES draw-texture extension,
 * moving each by a per-layer parallax offset. setScale(w, h) reads the crop rectangle of texture
 * type 0, slot 0, so that texture must be loaded first. The layer arrays, mShift and mRnd are
 * static and shared by every scene.
 */
package com.elmevik.wallpaper.military.battlefield;

import android.content.Context;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

abstract public class SceneUtils {
	protected int stateCount;
	public Textures[] textures;
	protected Context mContext;
	
	static protected float mShift = 0;
	/**
	 * Pixels trimmed from each side of the background width before fitting it to the screen.
	 */
	static final int gravityMargin = 40;
	static final int layerCount = 7;
	static final float layerOffset[] = new float[layerCount];
	static final float layerAdj[] = new float[layerCount];
	static protected final Random mRnd = new Random();

	protected float mScale = 1;

	SceneUtils(Context ctx, int states) {
		mContext = ctx;
		stateCount = states;
		// Every slot stays null until initTex fills it.
		textures = new Textures[states];
	}
	
	public void initTex(int tex, int texCount) {
		textures[tex] = new Textures(texCount);
	}
	
	public void loadTex(GL10 gl, int texType, int idx, int resID) {
		LWPRenderer.loadTexture(gl, mContext, textures,
				texType, idx, resID);
	}
	
	public abstract void init(GL10 gl);

	public void drawLandscape(GL10 gl, int idx, int layer, float offset) {
		drawBitmap(gl, idx, layer, offset, 0f, 0f);
	}
	
	public void drawBitmap(GL10 gl, int idx, int layer, float offset, float x, float y) {
		drawBitmap(gl, idx, layer, offset, x, y, mScale, 0);
	}
	
	public void drawBitmap(GL10 gl, int idx, int layer, float offset, float x, float y, float scale) {
		drawBitmap(gl, idx, layer, offset, x, y, scale, 0);
	}
	
	public void drawBitmap(GL10 gl, int idx, int layer, float offset, float x, float y, int tex) {
		drawBitmap(gl, idx, layer, offset, x, y, mScale, tex);
	}
	
	/**
	 * Crop entry 2 is used as the width and entry 1 as the height, both multiplied by scale. The x
	 * position moves left by layerAdj[layer], plus layerOffset[layer] times offset, so an offset
	 * going from 0 to 1 sweeps a layer across its full travel. The casts to GL11 and GL11Ext throw
	 * if the context lacks them.
	 */
	public void drawBitmap(GL10 gl, int idx, int layer, float offset, float x, float y, float scale, int tex) {
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[tex].mTextureName[idx]);
		((GL11)gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, textures[tex].mCrop[idx], 0);
		((GL11Ext)gl).glDrawTexfOES(
				x - layerOffset[layer]*offset - layerAdj[layer],
				y - mShift,
				0f,
				textures[tex].mCrop[idx][2]*scale, textures[tex].mCrop[idx][1]*scale);

		gl.glDisable(GL10.GL_TEXTURE_2D);
	}
	
	public void setScale(float scale) {
		mScale = scale;
	}
	
	public int getW() {
		return textures[0].mCrop[0][2];
	}
	
	public int getH() {
		return textures[0].mCrop[0][1];
	}
	
	/**
	 * Worked example: a 1080x800 background gives bgw 1000. A 480x800 screen gives rb 1.25 and rs
	 * 0.6, so mScale = 800/800 = 1 and mShift = 0. Then layerOffset[0] = 520, layerOffset[1] =
	 * 312, layerAdj[0] = 40 and layerAdj[1] = (520-312)*0.5+40 = 144.
	 */
	public float setScale(int w, int h) {
		int i=0;
		int bgw = textures[0].mCrop[i][2] - 2 * gravityMargin, bgh = textures[0].mCrop[i][1];
		float rb = (float) bgw / bgh, rs = (float) w / h;
		// If the background is proportionally wider than the screen, the heights are matched.
		// Otherwise the trimmed widths are matched.
		if (rb >= rs) {
			mScale = (float) h / bgh;
		}
		else {
			mScale = (float) w / bgw;
		}
		
		// The background is never drawn smaller than its native size.
		if (mScale < 1)
			mScale = 1.0f;
		
		if (h < bgh) {
			// Screens shorter than the background move every bitmap by 125 times the scale,
			// because drawBitmap subtracts mShift from y.
			mShift = 250f/2 * mScale;
		}
		else {
			mShift = 0;
		}
		
		layerOffset[0] = bgw*mScale - w;
		layerOffset[1] = layerOffset[0]*0.6f;
		layerOffset[2] = layerOffset[0]*0.4f;
		layerOffset[3] = layerOffset[0]*0.3f;
		layerOffset[4] = layerOffset[0]*0.2f;
		layerOffset[5] = layerOffset[0]*0.1f;
		layerOffset[6] = layerOffset[0]*0.05f;
		
		// Slower layers travel less, so they are centred by half their shortfall against layer 0,
		// plus the margin.
		for (i=0; i<layerCount; i++)
			layerAdj[i] = (layerOffset[0] - layerOffset[i])*0.5f + gravityMargin;
		
		
		return mShift;
	}
}
