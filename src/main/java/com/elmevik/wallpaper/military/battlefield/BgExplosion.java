/*
 * Simulates distant gunfire as a flashing additive quad at track height. compute acts as a small
 * state machine. When inactive it counts down a delay. When active it ramps alpha up to maxAlpha
 * over lengthMilis, then back down, and repeats this curShots times. After that it goes inactive
 * with a new random delay and new size, position and duration. draw only renders while active.
 */
package com.elmevik.wallpaper.military.battlefield;

import com.elmevik.lwplib.util.GLUtil;
import com.elmevik.lwplib.util.Util;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class BgExplosion {

    private final FloatBuffer vertexBuffer;
    /**
     * Static, so each new instance overwrites the buffer shared by all instances.
     */
    private static FloatBuffer texBuffer;
    /**
     * A 2×2 quad centred on the origin, so scaleX and scaleY act as half-widths.
     */
    private final float[] vertices = new float[] {
            -1f, -1f, 0f,
            1f, -1f, 0f,
            -1f, 1f, 0f,
            1f, 1f, 0f
    };
    
    final int texture = 0;

    protected static float[] tex = new float[] { 0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f };

    public BgExplosion() {
        vertexBuffer = GLUtil.allocateBuffer(vertices);
        texBuffer = GLUtil.allocateBuffer(tex);
    }

    boolean isActive = true;
    private float lengthMilis = 150;
    private float alpha = 0;
    private boolean isFadingOut = false;

    private float translateX = 0;
    private int shot = 0;
    private float scaleX = 1000, scaleY = 1000;
    private final int minShots = 1;
    private final int maxShots = 4;
    private int curShots = 1; //max shots in one sequence
    private long delay = Util.rnd.nextInt(2000);

    void draw(GL10 gl) {
        if (isActive) {
            gl.glPushMatrix();
            gl.glLoadIdentity();
            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl.glEnable(GL10.GL_BLEND);
            gl.glTranslatef(-LWPRenderer.mOffset * LWPRenderer.maxOffset + translateX, Track.trackHeight, -10f);
            gl.glScalef(scaleX, scaleY, 1f);
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texBuffer);
            gl.glFrontFace(GL10.GL_CW);
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
            // Additive blending brightens the scene by color·alpha; the blend function is set back
            // to (ONE, ONE_MINUS_SRC_ALPHA) after the draw.
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
            gl.glColor4f(1.0f, 1.0f, 1.0f, alpha);
            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertices.length / 3);
            gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glDisable(GL10.GL_TEXTURE_2D);
            gl.glDisable(GL10.GL_BLEND);
            gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
            gl.glPopMatrix();
        }
    }

    private final float maxAlpha = 0.3f;

    void compute(long dT) {
        if (!isActive) {
            delay -= dT;
            if (delay < 0) isActive = true;
            return;
        }
        if (!isFadingOut) {
            // Each half of a flash takes lengthMilis; for example, dT = 16 and lengthMilis = 150
            // add 16/150·0.3 = 0.032 per frame.
            alpha += (dT / lengthMilis) * maxAlpha;
            if (alpha > maxAlpha) {
                alpha = maxAlpha;
                isFadingOut = true;
            }
        } else {
            alpha -= (dT / lengthMilis) * maxAlpha;
            if (alpha < 0) {
                alpha = 0;
                isFadingOut = false;
                shot++;
                // shot counts finished flashes modulo curShots, and wrapping to 0 ends the
                // sequence.
                shot %= curShots;
                if (shot == 0) {
                    isActive = false;
                    // Waits a random time in [0, mPrefDistantGunfireFreq); nextInt throws if that
                    // preference is not positive.
                    delay = Util.rnd.nextInt(Preferences.mPrefDistantGunfireFreq);
                    computeShots();
                }
            }
        }
    }

    public void computeShots() {
        // nextInt(3) + 1 gives 1 to 3 shots, because maxShots is exclusive.
        curShots = Util.rnd.nextInt(maxShots - minShots) + minShots;
        // The casts apply to bgSize before multiplying; for example, bgSize = 100 gives a scale
        // from 200 to 699.
        scaleX = Util.rnd.nextInt((int) LWPRenderer.bgSize * 5) + (int) LWPRenderer.bgSize * 2;
        scaleY = scaleX;
        // Places the flash between −0.2 and 1.2 background widths, so it can sit slightly beyond
        // either edge.
        translateX = Util.rnd.nextFloat() * LWPRenderer.bgSize * 1.4f - LWPRenderer.bgSize * 0.2f;
        // Each half-flash lasts 100 to 149.
        lengthMilis = Util.rnd.nextInt(50) + 100;
    }
}
