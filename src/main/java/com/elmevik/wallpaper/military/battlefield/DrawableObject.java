/*
 * Base for moving battlefield sprites. A subclass's compute advances its state each frame, and
 * draw renders the sprite quad at a scroll-adjusted position, then optional navigation lights and
 * an explosion overlay on top, with dust puffs on the ground. The quads, the texture-coordinate
 * buffers and the SceneUtils reference are static and shared by every instance, so init must
 * supply SceneUtils before any draw. Lights live in a subObjMaxCount by maxLightCount grid, but
 * only the first subObjCount rows and lightCount columns are computed and drawn. Timing reads
 * LWPRenderer.mLastFrame, and compareTo orders objects by prefScale.
 */
package com.elmevik.wallpaper.military.battlefield;

import android.content.Context;

import com.elmevik.lwplib.util.GLUtil;
import com.elmevik.lwplib.util.Util;

import java.nio.Buffer;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public abstract class DrawableObject implements Comparable<DrawableObject> {

    protected static final int maxLightCount = 3;

    static protected SceneUtils mDrawable;

    protected static float smokeShift;

    /**
     * Sprite quad as a four-vertex triangle strip. x spans -0.36 to 0.64, so the local origin sits
     * 0.36 units in from the left edge, on the bottom edge; y spans 0 to 0.5.
     */
    static protected float[] vertices = { -0.36f, 0f, 0.0f, // V1 - bottom left
            0.64f, 0f, 0.0f, // V2 - bottom right
            -0.36f, 0.5f, 0.0f, // V3 - top left
            0.64f, 0.5f, 0.0f, // V4 - top right
    };

    /**
     * Quad centred on the origin and used for each navigation light, so a light's translate places
     * its centre.
     */
    static protected float[] vertices_flare = { -0.5f, -0.5f, 0.0f, // V1 - bottom left
            0.5f, -0.5f, 0.0f, // V2 - bottom right
            -0.5f, 0.5f, 0.0f, // V3 - top left
            0.5f, 0.5f, 0.0f, // V4 - top right
    };

    /**
     * Built during static initialisation, while smokeShift still holds its default 0. It therefore
     * starts equal to vertices, and later assignments to smokeShift do not move it.
     */
    static protected float[] vertices_smoke = { -0.36f + smokeShift, 0f, 0.0f, // V1 - bottom left
            0.64f + smokeShift, 0f, 0.0f, // V2 - bottom right
            -0.36f + smokeShift, 0.5f, 0.0f, // V3 - top left
            0.64f + smokeShift, 0.5f, 0.0f, // V4 - top right
    };

    /**
     * v runs from 1 on the two bottom vertices to 0 on the two top ones, in the vertex order
     * bottom-left, bottom-right, top-left, top-right.
     */
    protected static float[] tex = { 0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f, };

    protected static float[] texFlare = { 0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f, };

    static protected FloatBuffer vertexBuffer = GLUtil.allocateBuffer(vertices);

    static protected FloatBuffer vertexSmokeBuffer = GLUtil.allocateBuffer(vertices_smoke);

    static protected FloatBuffer vertexLightBuffer = GLUtil.allocateBuffer(vertices_flare);

    static protected FloatBuffer texBuffer = GLUtil.allocateBuffer(tex);

    static protected FloatBuffer texLightBuffer = GLUtil.allocateBuffer(texFlare);

    /**
     * Kept separate because drawSmoke rewrites its contents on every call to scroll the smoke; all
     * instances share it.
     */
    static protected FloatBuffer texSmokeBuffer = GLUtil.allocateBuffer(tex);

    protected static int imgSize = 512;

    protected static float yTexShift = 5.0f;

    /**
     * Selects this object's texture set in mDrawable.textures; objType plus tShift then picks the
     * name inside that set.
     */
    protected int texType;

    protected float xshift;

    protected float yshift;

    protected float y;

    protected float z;

    /**
     * Sort key used by compareTo.
     */
    float prefScale;

    protected float size;

    protected float defSpeed;

    protected float speed;

    protected float swingShift;

    protected float defSpeedVar;

    /**
     * Number of light rows that initDataLights and computeLight walk. It must not exceed
     * subObjMaxCount, which sizes the lights array.
     */
    protected int subObjCount = 1;

    protected int subObjMaxCount = 1;

    /**
     * initLights and initDusts are called from this constructor, so an override of either runs
     * before the subclass's own field initialisers. Both explosion kinds are created once here;
     * explosionObj chooses which one is used.
     */
    public DrawableObject(int maxCount) {
        subObjMaxCount = maxCount;
        initLights();
        initDusts();
        explosionLarge = new ExplosionLarge();
        explosionSmall = new ExplosionSmall();
    }

    /**
     * Every slot gets a Light, so the draw and compute loops can index any row below
     * subObjMaxCount and any column below maxLightCount without null checks.
     */
    protected void initLights() {
        lights = new Light[subObjMaxCount][];
        for (int j = 0; j < subObjMaxCount; j++) {
            lights[j] = new Light[maxLightCount];
            for (int i = 0; i < maxLightCount; i++) {
                lights[j][i] = new Light();
            }
        }
    }

    protected Dust[] dusts;

    /**
     * The base pool has length zero, so computeDust and drawDust iterate nothing unless a subclass
     * allocates dusts.
     */
    protected void initDusts() {
        dusts = new Dust[0];
        for (int i = 0; i < dusts.length; i++) {
            dusts[i] = new Dust();
        }
    }

    /**
     * Only stores the shared SceneUtils; gl and context are not read here. It must run before
     * drawing, because drawObj, drawDust and drawSmoke all read textures through mDrawable.
     */
    public static void init(GL10 gl, Context context, SceneUtils d) {
        mDrawable = d;
    }

    protected Light[][] lights;

    /**
     * Lights per row that are actually computed and drawn; must stay at or below maxLightCount.
     */
    protected int lightCount;

    protected boolean smoke = true;

    /**
     * draw skips the object while this is negative.
     */
    protected float ix;

    protected float smokeShiftX;

    protected float smokeShiftY;

    protected float smokeShiftS;

    protected boolean afterburns = false;

    protected boolean explosion = false;

    protected boolean explosionWhileMoving = true;

    /**
     * Refers to explosionLarge, explosionSmall or null; null disables explosions in both
     * computeExplosion and drawObj.
     */
    protected Explosion explosionObj = null;

    protected Explosion explosionLarge;

    protected Explosion explosionSmall;

    protected int objType = 0;

    protected int tShift = 0;

    protected float angle;

    /**
     * When false, drawObj mirrors the x position across bgSize and flips the sprite about the y
     * axis.
     */
    protected boolean goingRight = true;

    protected boolean stopping = false;

    protected float tiltRange = .2f;

    protected float tiltScale = .2f;

    protected float smokeSpeed;

    /**
     * Per-instance scratch array for the scrolled smoke coordinates, copied into the shared
     * texSmokeBuffer on each drawSmoke call.
     */
    private final float[] texCoords = new float[8];

    /**
     * Current smoke scroll offset, wrapped with % 1 in drawSmoke.
     */
    float x = 0;

    /**
     * World x of the last dust spawn. nextDust is the gap, as a fraction of bgSize, that must be
     * covered before the next spawn.
     */
    float lastDust = 0;

    float nextDust = .1f;

    /**
     * Frame time after which computeExplosion may start the next explosion.
     */
    long nextExplosion;

    /**
     * stopping is a coin flip. The first explosion becomes eligible 100 to 599 ms after the
     * current frame time, and light phases are randomised. outOfScreen is not read here.
     */
    public void initData(boolean outOfScreen) {
        stopping = Util.rnd.nextInt(2) == 1;
        nextExplosion = LWPRenderer.mLastFrame + Util.rnd.nextInt(500) + 100;
        initDataLights();
        lastDust = 0;
    }

    /**
     * Starts each light at a random point in its interval so the lights do not blink in step.
     * Random.nextInt throws unless the interval, cast to int, is at least 1.
     */
    private void initDataLights() {
        for (int j = 0; j < subObjCount; j++) {
            for (int i = 0; i < lightCount; i++) {
                lights[j][i].time = Util.rnd.nextInt((int) lights[j][i].interval);
                lights[j][i].timeLast = LWPRenderer.mLastFrame;
            }
        }
    }

    public abstract void setObjType();

    public abstract boolean compute(long mDt);

    protected void computeLight(long mDt) {
        for (int j = 0; j < subObjCount; j++) {
            for (int i = 0; i < lightCount; i++) {
                lights[j][i].compute(mDt);
            }
        }
    }

    protected void computeDust(long mDt) {
        for (Dust d : dusts) {
            d.compute(mDt);
        }
    }

    /**
     * Arms an explosion only when shooting is enabled, an explosion object is chosen, the
     * scheduled time has passed and no explosion is playing. The next one is then scheduled 700 to
     * 8699 ms later; Explosion.draw clears isActive when its shots finish.
     */
    protected void computeExplosion(long mDt) {
        if (Preferences.mPrefShooting && explosionWhileMoving) {
            if (explosionObj != null && explosion && nextExplosion < LWPRenderer.mLastFrame && !explosionObj.isActive) {
                explosionObj.isActive = true;
                nextExplosion = LWPRenderer.mLastFrame + Util.rnd.nextInt(8000) + 700;
            }
        }
    }

    public void adjustHeight() {

    }

    public void draw(GL10 gl) {
        if (ix < 0) {
            return;
        }
        drawObj(gl, 0, 0, 0);
    }

    /**
     * j selects the light row, and blurX and blurY offset the position. glLoadIdentity makes the
     * position absolute rather than relative to the caller's matrix, and the push and pop keep the
     * caller's matrix intact.
     */
    protected void drawObj(GL10 gl, float blurX, float blurY, int j) {
        float newx, newy;
        gl.glPushMatrix();
        gl.glLoadIdentity();

        if (goingRight) {
            // Screen x is world x minus the camera scroll, mOffset times maxOffset; for example,
            // xshift 300 with a scroll of 100 draws at 200.
            newx = ((xshift + blurX) - LWPRenderer.mOffset * LWPRenderer.maxOffset);
            newy = y + blurY + yshift + Track.trackHeight;
            gl.glTranslatef(newx, newy, z);
        } else {
            // Moving left mirrors the track, so xshift 0 starts at bgSize on the right.
            newx = LWPRenderer.bgSize - ((xshift + blurX)) - LWPRenderer.mOffset * LWPRenderer.maxOffset;
            newy = y + blurY + yshift + Track.trackHeight;
            gl.glTranslatef(newx, newy, z);
            gl.glRotatef(180, 0, 1, 0);
        }
        if (angle != 0) {
            gl.glRotatef(angle, 0, 0, 1);
        }

        gl.glScalef(size * Preferences.mPrefSize, size * Preferences.mPrefSize, 1);

        if (Preferences.mPrefDust) {
            // Adds the scroll back so the dust gets a world x; Dust.draw subtracts it again, which
            // keeps puffs fixed on the ground as the view scrolls. Dust.draw loads the identity,
            // so the object's transform set here does not apply to the puffs.
            drawDust(gl, (LWPRenderer.mOffset * LWPRenderer.maxOffset + newx), size);
        }

        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_BLEND);
        gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);

        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glColor4f(1, 1, 1, 1);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texBuffer);
        // objType + tShift must be a valid index into this texture set's names.
        gl.glBindTexture(GL10.GL_TEXTURE_2D, mDrawable.textures[texType].mTextureName[objType + tShift]);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertices.length / 3);

        if (Preferences.mPrefNavLights) {
            // lights
            gl.glBindTexture(GL10.GL_TEXTURE_2D, mDrawable.textures[Scene.TEX_FLARE].mTextureName[0]);
            // f stops lights from shrinking with small objects. For an effective size of 50, f is
            // 2, so after the object's scale of 50 a light ends up 100 times its scaleX.
            float s = size * Preferences.mPrefSize;
            float f = 1;
            if (s < 100) {
                f = 100 / s;
            }
            int i;
            // Pushes lightCount + 1 copies of the object's matrix. Each light pops one copy, so it
            // starts from the object's transform rather than the previous light's, and the final
            // pop after the loop balances the last copy.
            for (i = 0; i <= lightCount; i++) {
                gl.glPushMatrix();
            }
            for (i = 0; i < lightCount; i++) {
                gl.glPopMatrix();
                if (lights[j][i].ON) {
                    gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexLightBuffer);
                    gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texLightBuffer);
                    gl.glTranslatef(lights[j][i].x, lights[j][i].y, 0);
                    gl.glScalef(lights[j][i].scaleX * f, lights[j][i].scaleY * f, 1);
                    // Tilts the flare with screen position: -90 degrees at x 0 and -180 at mWidth.
                    gl.glRotatef(-(newx / LWPRenderer.mWidth) * 90 - 90, 0, 0, 1);
                    if (goingRight) {
                        gl.glColor4f(lights[j][i].colR[0] * lights[j][i].br, lights[j][i].colR[1] * lights[j][i].br, lights[j][i].colR[2]
                                * lights[j][i].br, 1);
                    } else {
                        gl.glColor4f(lights[j][i].colL[0] * lights[j][i].br, lights[j][i].colL[1] * lights[j][i].br, lights[j][i].colL[2]
                                * lights[j][i].br, 1);
                    }
                    gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertices.length / 3);
                }
            }
            gl.glPopMatrix();
        }
        // Drawn last because Explosion.draw translates and scales the current matrix without
        // restoring it, and the pop at the end discards that. It also relies on the
        // texture-coordinate array enabled above.
        if (Preferences.mPrefShooting && explosionObj != null && explosion && explosionObj.isActive) {
            gl.glBindTexture(GL10.GL_TEXTURE_2D, mDrawable.textures[Scene.TEX_EXPLOSION].mTextureName[explosionObj.texture]);
            explosionObj.draw(gl);
        }

        gl.glColor4f(1, 1, 1, 1);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisable(GL10.GL_BLEND);

        gl.glPopMatrix();
    }

    /**
     * Reuses the first free puff once x has moved more than nextDust times bgSize beyond lastDust,
     * then draws every puff in use, binding the dust texture only once. nextDust is redrawn in
     * [0.05, 0.2), so with bgSize 1000 the next spawn needs 50 to 200 units; only an x greater
     * than lastDust plus that gap triggers a spawn.
     */
    protected void drawDust(GL10 gl, float newx, float size) {
        boolean binded = false;
        for (int i = 0; i < dusts.length; i++) {
            Dust d = dusts[i];
            if (d.justDeActivated && newx - lastDust > LWPRenderer.bgSize * nextDust) {
                nextDust = Util.rnd.nextFloat() * .15f + .05f;
                d.translateX = newx;
                d.scale = size;
                d.justDeActivated = false;
                lastDust = newx;
            }
            if (!d.justDeActivated) {
                if (!binded) {
                    gl.glBindTexture(GL10.GL_TEXTURE_2D, mDrawable.textures[Scene.TEX_DUST].mTextureName[0]);
                    binded = true;
                }
                d.draw(gl);
            }
        }
    }

    /**
     * Unit 0 samples smoke texture 0 through scrolling coordinates. Unit 1 multiplies that result
     * by the alpha of smoke texture tex, and its output alpha is that texture's alpha times the
     * constant alpha of 0.5. Afterwards both units are disabled and unit 0 is made active again,
     * so later draws see a single texture unit.
     */
    protected void drawSmoke(GL10 gl, int tex) {
        gl.glPushMatrix();
        gl.glActiveTexture(GL10.GL_TEXTURE0);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL11.GL_BLEND);
        gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
        gl.glTranslatef(smokeShiftX, smokeShiftY, 0);
        gl.glScalef(1, smokeShiftS, 1);
        // scroll the smoke texture horizontally
        x += smokeSpeed;
        // Wraps the offset, so 0.95 plus a speed of 0.1 becomes 0.05. The coordinates span x to x
        // + 1, one full texture width.
        x %= 1;
        texCoords[0] = x;
        texCoords[1] = 1;
        texCoords[2] = x + 1.0f;
        texCoords[3] = 1;
        texCoords[4] = x;
        texCoords[5] = 0;
        texCoords[6] = x + 1.0f;
        texCoords[7] = 0;
        ((Buffer) texSmokeBuffer).position(0);
        texSmokeBuffer.put(texCoords);
        ((Buffer) texSmokeBuffer).position(0);
        gl.glClientActiveTexture(GL10.GL_TEXTURE0);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texSmokeBuffer);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexSmokeBuffer);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, mDrawable.textures[Scene.TEX_SMOKE].mTextureName[0]);

        gl.glActiveTexture(GL10.GL_TEXTURE1);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL11.GL_BLEND);
        // Sets the primary colour that modulates unit 0: grey for tex 1, a warm tint for tex 2,
        // and the current colour is left unchanged for any other value.
        if (tex == 1) {
            float b = .5f;
            gl.glColor4f(b, b, b, 1);
        } else if (tex == 2) {
            gl.glColor4f(1, 0.9f, 0.8f, 1);
        }
        gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL11.GL_COMBINE);
        gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_COMBINE_RGB, GL10.GL_MODULATE);
        gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_SRC0_RGB, GL11.GL_TEXTURE);
        gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_SRC1_RGB, GL11.GL_PREVIOUS);
        gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_OPERAND0_RGB, GL11.GL_SRC_ALPHA);
        gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_OPERAND1_RGB, GL11.GL_SRC_COLOR);

        gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_COMBINE_ALPHA, GL10.GL_MODULATE);
        gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_SRC0_ALPHA, GL11.GL_TEXTURE);
        gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_SRC1_ALPHA, GL11.GL_CONSTANT);
        gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_OPERAND0_ALPHA, GL11.GL_SRC_ALPHA);
        gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_OPERAND1_ALPHA, GL11.GL_SRC_ALPHA);

        // Only the alpha of lightColor reaches the result, as the constant source of the alpha
        // combine; the RGB combine does not use the constant.
        gl.glTexEnvfv(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_COLOR, lightColor, 0);

        gl.glClientActiveTexture(GL10.GL_TEXTURE1);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texBuffer);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexSmokeBuffer);

        gl.glBindTexture(GL10.GL_TEXTURE_2D, mDrawable.textures[Scene.TEX_SMOKE].mTextureName[tex]);

        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertices_smoke.length / 3);

        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisable(GL10.GL_BLEND);

        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        gl.glActiveTexture(GL10.GL_TEXTURE0);
        gl.glClientActiveTexture(GL10.GL_TEXTURE0);
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisable(GL11.GL_BLEND);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        Util.setDefaultGLValues(gl);
        gl.glPopMatrix();
    }

    private static final float[] lightColor = { 1, 0, 0, .5f };

    /**
     * Sorts ascending by prefScale. signum keeps differences below 1 from truncating to 0, so 0.3
     * against 0.5 gives -1 rather than 0.
     */
    @Override
    public int compareTo(DrawableObject another) {
        return (int) Math.signum(prefScale - another.prefScale);
    }
}
