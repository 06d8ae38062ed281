/*
 * A ground dust puff drawn as an additively blended quad that grows while it fades.
 * DrawableObject.drawDust places a puff by setting translateX and scale and clearing
 * justDeActivated. compute then raises alpha each frame until it passes 1, at which point the puff
 * marks itself free for reuse.
 */
package com.elmevik.wallpaper.military.battlefield;

import com.elmevik.lwplib.util.GLUtil;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Dust {

    protected static float[] tex = { 0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f, };

    /**
     * Static, so every constructor replaces the one buffer that all puffs share.
     */
    private static FloatBuffer texBuffer;

    private final float[] vertices = { -1.0f, -1.0f, 0.0f, // V1 - bottom left
            1.0f, -1.0f, 0.0f, // V2 - bottom right
            -1.0f, 1.0f, 0.0f, // V3 - top left
            1.0f, 1.0f, 0.0f, // V4 - top right
    };

    private final float beginAlpha = .05f;

    /**
     * Drives both growth and fading: the drawn scale is multiplied by alpha, while the drawn
     * opacity is 1 - alpha.
     */
    private float alpha = beginAlpha;

    final int texture = 0;

    private final FloatBuffer vertexBuffer;

    private final float lengthMilis = 4000.0f;

    public float translateX = 0f;

    private float scaleX = 1000f;

    private float scaleY = 1000f;

    private final float maxAlpha = 1;

    boolean isActive = true;

    public boolean justDeActivated = true;

    public float scale = 1;

    public Dust() {
        vertexBuffer = GLUtil.allocateBuffer(vertices);
        texBuffer = GLUtil.allocateBuffer(tex);
    }

    void draw(GL10 gl) {
        if (isActive) {
            gl.glPushMatrix();
            gl.glLoadIdentity();
            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl.glEnable(GL10.GL_BLEND);
            float x = -LWPRenderer.mOffset * LWPRenderer.maxOffset + translateX;
            gl.glTranslatef(x, Track.trackHeight, -10);

            // With scale 100, alpha 0.05 gives a factor of 5 times the size preference, growing
            // towards 100 as alpha nears 1.
            gl.glScalef(scale * alpha * Preferences.mPrefSize, scale * alpha * Preferences.mPrefSize, 1);

            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texBuffer);
            gl.glFrontFace(GL10.GL_CW);
            // Point to our vertex buffer
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);

            // Enable vertex buffer
            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

            // Additive blending brightens whatever lies behind; the usual function is restored
            // before returning.
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);

            gl.glColor4f(.8f, .7f, .6f, 1 - alpha);

            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertices.length / 3);

            // Disable the client state before leaving
            gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glDisable(GL10.GL_TEXTURE_2D);
            gl.glDisable(GL10.GL_BLEND);

            gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
            gl.glPopMatrix();
        }
    }

    /**
     * Idle puffs do not age. With lengthMilis 4000, alpha climbs from 0.05 past 1 in about 3800
     * ms; a 16 ms frame adds 0.004. Passing maxAlpha resets alpha and frees the puff.
     */
    void compute(long mDt) {
        if (!justDeActivated) {
            alpha += mDt / lengthMilis;
            if (alpha > maxAlpha) {
                alpha = beginAlpha;
                justDeActivated = true;
            }
        }
    }

    public void computeShots() {
        scaleX = 1;
        scaleY = scaleX;
    }
}
