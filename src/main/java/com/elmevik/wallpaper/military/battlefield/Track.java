/*
 * Draws an untextured black rectangle whose height comes from the ground-height preference for the
 * current orientation, times bgScale. It stores that height in trackHeight for other code to read.
 * init must build the unit-quad buffer before draw runs.
 */
package com.elmevik.wallpaper.military.battlefield;

import android.content.Context;

import com.elmevik.lwplib.util.GLUtil;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Track {
	private static FloatBuffer vertexBuffer;
	private static float[] vertices = {
		 0.0f, 0.0f, 0,  
        1.0f, 0.0f,	0,
        0.0f, 1.0f, 0,
        1.0f, 1.0f, 0
    };
	public static float trackHeight = 0;

	private Track() {
	}
	
	public static void init(GL10 gl, Context context) {
		vertexBuffer = GLUtil.allocateBuffer(vertices);
	}

    public static void draw(GL10 gl) {
    	gl.glPushMatrix();
    	gl.glLoadIdentity();

    	// The quad is drawn in black, with no texture bound by this method.
    	gl.glColor4f(0, 0, 0, 1.0f);
    	final float height = (LWPRenderer.isPortrait) ? 
    			Preferences.mPrefGroundHeightPortrait : Preferences.mPrefGroundHeightHorizontal; 
    	trackHeight = height * LWPRenderer.bgScale;
    	
    	gl.glTranslatef(-LWPRenderer.mOffset * LWPRenderer.maxOffset, 0, -5f);
		gl.glScalef(LWPRenderer.bgSize, trackHeight, 1);
    	
    	
    	gl.glFrontFace(GL10.GL_CW);
    	gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
    	gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
    	gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertices.length / 3);
    	gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    	
    	// The colour is reset to opaque white so that later draws are not tinted black.
    	gl.glColor4f(1, 1, 1, 1);
    	
    	gl.glPopMatrix();
    }
}
