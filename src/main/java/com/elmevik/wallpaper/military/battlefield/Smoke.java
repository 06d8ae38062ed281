/*
 * Draws a drifting cloud overlay as one textured strip. init needs a GL context and must run
 * before compute or draw. It builds the vertex and texture-coordinate buffers and loads the cloud
 * texture into the first of five generated names. compute moves a shared shift forward by the
 * elapsed time and rewrites the texture coordinates. drawBG blends the strip over the frame as
 * src*dst + dst. All state is static.
 */
package com.elmevik.wallpaper.military.battlefield;

import android.content.Context;

import com.elmevik.lwplib.util.GLUtil;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Smoke {
	public final static int texCount = 5;
	
	private static FloatBuffer vertexBuffer;
	private static FloatBuffer texBuffer;
	/**
	 * The bottom edge spans 0..1 and the top edge spans -2..w-2, so the top is w units wide.
	 */
	static float w = 5;
	private static float[] vertices = {
		 0.0f, 0.0f, 0,  
        1.0f, 0.0f,	0,
        -2, 1, 0,
        w -2, 1, 0
    };
	/**
	 * Four-component (s, t, r, q) coordinates. GL divides s and t by q, so the top row with q = w
	 * samples the texture at the same scale as the bottom row with q = 1.
	 */
	private static float[] tex = {
		 0, 1, 0, 1,
		 1, 1, 0, 1,
		 0, 0, 0, w,
		 3, 0, 0, w
    };
	public static int imgSize;
	
	private static int[] textures = new int[texCount];
	public static boolean initialized = false;

	public Smoke() {
	}
	
	public static void init(GL10 gl, Context context) {
		initialized = true;
		vertexBuffer = GLUtil.allocateBuffer(vertices);
		texBuffer = GLUtil.allocateBuffer(tex);
		gl.glGenTextures(texCount, textures, 0);
		GLUtil.loadTexture(context, gl, textures, 0, R.drawable.cloud512);
        imgSize = 512;
        
	}
	/**
	 * Shift grows by v times t and is kept within [0, 2). For example, t = 100000 adds 1.0.
	 */
	private static float v = 0.00001f, shift = 0;
	public static void compute(long t) {
		shift += v * t;
		if (shift >= 2f)
			shift %= 2f;
		// Trace at shift 0.5: bottom s = 0.5 and 1.5. Top s = 2.5 and 7.5, which divide by 5 to
		// 0.5 and 1.5. Both edges therefore scroll together.
		tex[0] = shift;
		tex[1] = shift/2 + 1;
		tex[4] = shift + 1;
		tex[5] = shift/2 + 1;

		tex[8] = shift * w;
		tex[9] = shift * w / 2;
		
		tex[12] = w + shift * w;
		tex[13] = shift * w / 2;
		// put moves the buffer position forward, so it is rewound for glTexCoordPointer to read
		// from the start.
		texBuffer.put(tex);
		texBuffer.position(0);
	}
	

    
    public static void draw(GL10 gl, long t) {
    	drawBG(gl);
    }
    
    private static void drawBG(GL10 gl) {
    	gl.glPushMatrix();
    	gl.glLoadIdentity();
    
    	gl.glEnable(GL10.GL_TEXTURE_2D);
    	gl.glEnable(GL10.GL_BLEND);
    	gl.glBlendFunc(GL10.GL_DST_COLOR, GL10.GL_ONE);
    	
    	// Moves with the renderer's scroll offset for parallax, at depth -10.
    	gl.glTranslatef(-LWPRenderer.mOffset * LWPRenderer.maxOffset, 0, -10f);
		gl.glScalef(LWPRenderer.bgSize, LWPRenderer.mHeight, 1);
    	
    	gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);

    	
    	gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    	gl.glTexCoordPointer(4, GL10.GL_FLOAT, 0, texBuffer);

    	gl.glFrontFace(GL10.GL_CW);
    	gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
    	gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
    	gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertices.length / 3);
    	gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    	gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    	
    	// Restores the blend function to ONE, ONE_MINUS_SRC_ALPHA for later drawing.
    	gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
    	
    	gl.glDisable(GL10.GL_TEXTURE_2D);
    	gl.glDisable(GL10.GL_BLEND);
    	gl.glPopMatrix();
    }
}
