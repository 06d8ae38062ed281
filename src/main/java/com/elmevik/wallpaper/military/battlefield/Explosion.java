/*
 * Plays a sprite-sheet explosion. Each draw call shows one frame from a framePerRow-wide grid and
 * then advances, and after curShots complete loops it clears isActive so
 * DrawableObject.computeExplosion can rearm it. Subclasses set the texture, frame count and grid
 * size. The coordinate array and its buffer are static, so all explosions share them.
 */
package com.elmevik.wallpaper.military.battlefield;

import com.elmevik.lwplib.util.GLUtil;
import com.elmevik.lwplib.util.Util;

import java.nio.Buffer;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public abstract class Explosion {

    private static float[] tex;

    static {
        // Four components per vertex, so the s and t of the four vertices sit at indices 0-1, 4-5,
        // 8-9 and 12-13.
        tex = new float[] {
                0.0f, 0.25f, 0.0f, 1.0f,
                0.25f, 0.25f, 0.0f, 1.0f,
                0.0f, 0.0f, 0.0f, 1.0f,
                0.25f, 0.0f, 0.0f, 1.0f,
        };
    }

    private static FloatBuffer texBuffer;

    private float[] vertices = { -1.0f, -1.0f, 0.0f, // V1 - bottom left
            1.0f, -1.0f, 0.0f, // V2 - bottom right
            -1.0f, 1.0f, 0.0f, // V3 - top left
            1.0f, 1.0f, 0.0f, // V4 - top right
    };

    public boolean isActive = false;

    private FloatBuffer vertexBuffer;

    private int frame = 0;

    private int shot = 0;

    protected int texture = 0;

    protected int frameCount = 16;

    protected int framePerRow = 4;

    protected float frameSize = 1f / framePerRow;

    protected float translateX = 0;

    protected float translateY = 0;

    protected float scaleX = 1;

    protected float scaleY = 1;

    protected int minShots = 1;

    protected int maxShots = 1;

    protected int curShots = 1;

    public Explosion() {
        vertexBuffer = GLUtil.allocateBuffer(vertices);
        texBuffer = GLUtil.allocateBuffer(tex);
    }

    /**
     * Frame 5 in a 4-wide grid is column 1, row 1, so s and t each run 0.25 to 0.5. The transforms
     * act on the caller's matrix without a push, so the caller must restore it, and the caller
     * must already have the texture-coordinate array enabled.
     */
    public void draw(GL10 gl) {
        float col = frame % framePerRow;
        // The integer division happens before the conversion to float, which gives whole row
        // indices.
        float row = frame / framePerRow;
        tex[0] = frameSize * col;
        tex[1] = frameSize * row + frameSize;
        tex[4] = tex[0] + frameSize;
        tex[5] = tex[1];
        tex[8] = tex[0];
        tex[9] = frameSize * (row);
        tex[12] = tex[4];
        tex[13] = tex[9];
        texBuffer.put(tex);
        ((Buffer) texBuffer).position(0);

        gl.glFrontFace(GL10.GL_CCW);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glTexCoordPointer(4, GL10.GL_FLOAT, 0, texBuffer);
        gl.glTranslatef(translateX, translateY, 0);
        gl.glScalef(scaleX, scaleY, 1);

        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

        gl.glColor4f(1, 1, 1, 0);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertices.length / 3);

        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        frame++;
        frame %= frameCount;
        if (frame == 0) {
            shot++;
            shot %= curShots;
            if (shot == 0) {
                isActive = false;
                if (minShots != maxShots) {
                    computeShots();
                }
            }
        }
    }

    /**
     * Picks a count from minShots up to maxShots - 1. draw only calls this when the two differ,
     * because nextInt(0) would throw.
     */
    public void computeShots() {
        curShots = Util.rnd.nextInt((maxShots - minShots)) + minShots;
    }

}
