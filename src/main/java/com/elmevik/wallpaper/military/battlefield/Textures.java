/*
 * Parallel GL texture names and four-int crop rectangles, sharing one index.
 */
package com.elmevik.wallpaper.military.battlefield;

public class Textures {
	public int[][] mCrop; 
	public int[] mTextureName;
	Textures(int texCount) {
		mCrop = new int[texCount][4]; 
		mTextureName = new int[texCount];
	}
}
