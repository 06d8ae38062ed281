/*
 * Draws the full-screen background quad and cross-fades between the backgrounds the user has
 * enabled, using only static state. init must run first on the GL thread to build the buffers and
 * load six textures, and updateBg must run before drawing to fill availBg from
 * Preferences.mPrefBg. Each frame draw either renders the current background or, after change()
 * was called, blends it into the next one. When the fade finishes, the pair moves on cyclically.
 * curTex and newTex index availBg, not textures.
 */
package com.elmevik.wallpaper.military.battlefield;

import android.content.Context;

import com.elmevik.lwplib.util.GLUtil;
import com.elmevik.lwplib.util.Util;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class Background {

    /**
     * Unit square in triangle-strip order (0,0),(1,0),(0,1),(1,1); the draw methods scale it by
     * LWPRenderer.bgSize.
     */
    private static float[] vertices = new float[] {
        0f, 0f, 0f,
        1f, 0f, 0f,
        0f, 1f, 0f,
        1f, 1f, 0f 
    };

    /**
     * One (s,t) pair per vertex with t flipped, so vertex (0,0) samples (0,1) and the bottom of
     * the quad shows the bottom of the image.
     */
    private static float[] tex = new float[] {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f };

    private static FloatBuffer vertexBuffer;
    private static FloatBuffer texBuffer;

    /**
     * Must equal both the number of loadTexture calls in init and the number of
     * Preferences.mPrefBg entries that updateBg reads.
     */
    public static final int texCount = 6;
    private static int textures[] = new int[texCount];
    public static boolean initialized = false;

    
    /**
     * The fade state: change starts a fade, alpha is its progress from 0 to 1, and alphaV is
     * progress per dT unit, so a fade lasts 1 / 0.0002 = 5000 units (5 s if dT is milliseconds).
     */
    private static boolean change = false;
    private static float alpha = 0f;
    private static float alphaV = 0.0002f;
    public static int curTex = 0;
    private static int newTex = 1;
    /**
     * Only the first availBgCount entries of availBg are valid.
     */
    public static int availBgCount, imgSize;
    public static int[] availBg = new int[texCount];

    public static void init(GL10 gl10, Context context) {
        initialized = true;
        vertexBuffer = GLUtil.allocateBuffer(vertices);
        texBuffer = GLUtil.allocateBuffer(tex);
        
        // This local counter shadows the static tex array and steps the texture slot from 0 to 5.
        int tex = 0;
        gl10.glGenTextures(texCount, textures, 0);
        GLUtil.loadTexture(context, gl10, textures, tex++, R.drawable.background_small);
        GLUtil.loadTexture(context, gl10, textures, tex++, R.drawable.background2_small);
        GLUtil.loadTexture(context, gl10, textures, tex++, R.drawable.background5_small);
        GLUtil.loadTexture(context, gl10, textures, tex++, R.drawable.background6_small);
        GLUtil.loadTexture(context, gl10, textures, tex++, R.drawable.background_blue);
        GLUtil.loadTexture(context, gl10, textures, tex++, R.drawable.background7_small);
        imgSize = 512;
    }

    public static void updateBg() {
        // Collects the indices of enabled backgrounds; for example, mPrefBg =
        // {false,true,false,true,false,false} gives availBg = {1,3} and availBgCount = 2.
        availBgCount = 0;
        for (int i = 0; i < texCount; i++) {
            if (Preferences.mPrefBg[i]) availBg[availBgCount++] = i;
        }
        // If nothing is enabled, texture slot 1 is used on its own.
        if (availBgCount == 0) {
            availBgCount = 1;
            availBg[0] = 1;
        }
        curTex = 0;
        // The modulo makes newTex 0 when only one background is available, so a fade blends that
        // texture into itself.
        newTex = 1 % availBgCount;
    }

    public static void draw(GL10 gl, long dT) {
        if (change) {
            alpha += alphaV * dT;
            if (alpha > 1) alpha = 1;
            drawChange(gl);
            // The final fade frame is drawn at alpha 1, showing newTex in full before the swap.
            // With three backgrounds the pair goes (0,1) → (1,2) → (2,0).
            if (alpha >= 1) {
                alpha = 0;
                change = false;
                curTex = newTex;
                newTex = (newTex + 1) % availBgCount;
            }
        } else {
            drawBG(gl);
        }
    }

    public static void change() {
        change = true;
    }
    
    /**
     * Uses two texture units. Unit 0 passes through the current background. Unit 1 uses
     * INTERPOLATE with the new texture, the previous stage and the constant color's alpha, giving
     * new·alpha + current·(1−alpha).
     */
    private static void drawChange(GL10 gl) {
        gl.glPushMatrix();
        gl.glLoadIdentity();
        // Shifts the background opposite to the home-screen offset for scrolling and places it at
        // z = −10, the same transform drawBG uses.
        gl.glTranslatef(-LWPRenderer.mOffset * LWPRenderer.maxOffset, 0, -10f);
        gl.glScalef(LWPRenderer.bgSize, LWPRenderer.bgSize, 1f); 

        gl.glActiveTexture(GL10.GL_TEXTURE0);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_BLEND);
        gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL11.GL_COMBINE);

        gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_COMBINE_RGB, GL10.GL_REPLACE);
        gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_SRC0_RGB, GL11.GL_TEXTURE);
        gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_OPERAND0_RGB, GL11.GL_SRC_COLOR);

        gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_COMBINE_ALPHA, GL10.GL_REPLACE);
        gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_SRC0_ALPHA, GL11.GL_TEXTURE);
        gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_OPERAND0_ALPHA, GL11.GL_SRC_ALPHA);

        gl.glClientActiveTexture(GL10.GL_TEXTURE0);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texBuffer);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
        // Both units are given the same vertex and tex-coord buffers because each unit needs its
        // own tex-coord array enabled.
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[availBg[curTex]]);

        gl.glActiveTexture(GL10.GL_TEXTURE1);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_BLEND);
        gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL11.GL_COMBINE);

        gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_COMBINE_RGB, GL11.GL_INTERPOLATE );
        gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_SRC0_RGB, GL11.GL_TEXTURE);
        gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_SRC1_RGB, GL11.GL_PREVIOUS);
        gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_SRC2_RGB, GL11.GL_CONSTANT);
        gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_OPERAND0_RGB, GL11.GL_SRC_COLOR);
        gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_OPERAND1_RGB, GL11.GL_SRC_COLOR);
        gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_OPERAND2_RGB, GL11.GL_SRC_ALPHA);

        gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_COMBINE_ALPHA, GL11.GL_INTERPOLATE );
        gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_SRC0_ALPHA, GL11.GL_TEXTURE );
        gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_SRC1_ALPHA, GL11.GL_PREVIOUS);
        gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_SRC2_ALPHA, GL11.GL_CONSTANT);
        gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_OPERAND0_ALPHA, GL11.GL_SRC_ALPHA );
        gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_OPERAND1_ALPHA, GL11.GL_SRC_ALPHA );
        gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_OPERAND2_ALPHA, GL11.GL_SRC_ALPHA );

        gl.glClientActiveTexture(GL10.GL_TEXTURE1);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texBuffer);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[availBg[newTex]]);

        // The fade progress becomes the interpolation weight read by GL_SRC_ALPHA on the
        // GL_CONSTANT source.
        envColor[3] = alpha;
        gl.glTexEnvfv(GL10.GL_TEXTURE_ENV, GL11.GL_TEXTURE_ENV_COLOR, envColor, 0);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertices.length / 3);
        
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisable(GL10.GL_BLEND);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        // Switches back to unit 0 and disables its state as well, so later single-texture draws do
        // not inherit unit 1's settings.
        gl.glActiveTexture(GL10.GL_TEXTURE0);
        gl.glClientActiveTexture(GL10.GL_TEXTURE0);
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisable(GL10.GL_BLEND);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        Util.setDefaultGLValues(gl);

        gl.glPopMatrix();
    }

    /**
     * Shared scratch color; only its alpha component is ever written.
     */
    static float[] envColor = {0.0f, 0.0f, 0.0f, 0.0f};
    /**
     * Plain single-texture draw of the current background, used whenever no fade is running.
     */
    private static void drawBG(GL10 gl10) {
        gl10.glPushMatrix();
        gl10.glLoadIdentity();
        gl10.glEnable(GL10.GL_TEXTURE_2D);
        gl10.glTranslatef(-LWPRenderer.mOffset * LWPRenderer.maxOffset, 0, -10f); //move whole bg
        gl10.glScalef(LWPRenderer.bgSize, LWPRenderer.bgSize, 1f); //resize bg
        gl10.glBindTexture(GL10.GL_TEXTURE_2D, textures[availBg[curTex]]);
        gl10.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl10.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texBuffer);
        gl10.glFrontFace(GL10.GL_CW);
        gl10.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
        gl10.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl10.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertices.length / 3);
        gl10.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl10.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl10.glDisable(GL10.GL_TEXTURE_2D);
        gl10.glPopMatrix();
    }

}
