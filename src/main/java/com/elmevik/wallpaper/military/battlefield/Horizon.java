/*
 * Draws a textured horizon strip behind the ground track, using static state shared by all
 * callers. init builds the vertex and texture-coordinate buffers and loads one image, so it must
 * run before setBg or draw. The quad is 1 wide and 0.25 tall, scaled by the background size. setBg
 * picks one quarter-height band of the image by rewriting the v coordinates, and drawBG draws the
 * quad shifted by the wallpaper scroll offset.
 */
package com.elmevik.wallpaper.military.battlefield;

import android.content.Context;

import com.elmevik.lwplib.util.GLUtil;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Horizon {
	public static final int texCount = 5;

	private static float vertices[] = { 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.25f, 0.0f, 1.0f, 0.25f, 0.0f };
	private static float tex[] = { 0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f };

	private static FloatBuffer vertexBuffer;
	private static FloatBuffer texBuffer;

	public static int imgSize;
	/**
	 * Five texture names are generated, but only slot 0 receives an image.
	 */
	private static int[] textures = new int[texCount];

	public static boolean initialized = false;

	public static void init(GL10 gl, Context mContext) {
		initialized = true;

		vertexBuffer = GLUtil.allocateBuffer(vertices);
		texBuffer = GLUtil.allocateBuffer(tex);

		int t = 0;
		gl.glGenTextures(texCount, textures, 0);

		GLUtil.loadTexture(mContext, gl, textures, t++, R.drawable.horizon);

		imgSize = 512;
	}

	public static void draw(GL10 gl, long dT) {
		drawBG(gl);
	}

	public static void setBg(int bgNum) {
		float p = 0.001f;
		// tex[5] and tex[7] belong to the top vertices, and tex[1] and tex[3] to the bottom ones.
		// Each band is inset by 0.001 so that neighbouring bands do not bleed in. For example,
		// bgNum 2 maps the strip to v from 0.501 to 0.749.
		tex[7] = tex[5] = (float) (bgNum) * 0.25f + p;
		tex[3] = tex[1] = (float) (bgNum + 1) * 0.25f - p;
		texBuffer.put(tex);
		// put advances the buffer position, so it is reset to 0 so that GL reads the coordinates
		// from the start.
		texBuffer.position(0);
	}

	private static void drawBG(GL10 gl) {
		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glEnable(GL10.GL_TEXTURE_2D);

		gl.glEnable(GL10.GL_BLEND);

		// The strip scrolls with the wallpaper offset and sits one unit below the track height, at
		// depth −10, inside the 0..100 depth range set by the orthographic projection.
		gl.glTranslatef(-LWPRenderer.mOffset * LWPRenderer.maxOffset, Track.trackHeight - 1, -10);
		gl.glScalef(LWPRenderer.bgSize, LWPRenderer.bgSize, 1.0f);

		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);

		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texBuffer);

		gl.glFrontFace(GL10.GL_CCW);

		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertices.length / 3);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisable(GL10.GL_BLEND);

		gl.glPopMatrix();
	}
}
