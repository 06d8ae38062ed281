/*
 * Shared constants and helpers for rendering: float forms of pi, a time-seeded random source, the
 * current local time of day in seconds, and a fixed texture environment setup for the GL pipeline.
 */
package com.elmevik.lwplib.util;

import android.text.format.Time;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class Util {
    public static final float PI = (float) Math.PI;
    /**
     * Half of pi.
     */
    public static final float PI2 = PI / 2;

    /**
     * Seeded from the clock, so each process gets a different sequence.
     */
    public static final Random rnd = new Random(System.currentTimeMillis());
    /**
     * One instance is reused by every call rather than allocated each time.
     */
    private static final Time time = new Time(Time.getCurrentTimezone());

    public static int getNowInSec() {
        time.setToNow();
        // Seconds since local midnight; for example, 13:05:30 gives 46800 + 300 + 30 = 47130.
        return time.hour * 3600 + time.minute * 60 + time.second;
    }

    /**
     * All-zero constant colour, read by the GL_CONSTANT combiner sources.
     */
    private static final float[] envColor = new float[] {0, 0, 0, 0};

    public static void setDefaultGLValues(GL10 gl) {
        // The mode stays GL_MODULATE, so texture colour and alpha are multiplied by the incoming
        // fragment. The combine settings below take effect only if a caller later switches the
        // mode to GL_COMBINE. The GL11 constants need a GL 1.1 context.
        gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_TEXTURE_ENV_MODE, GL11.GL_MODULATE);
        gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_COMBINE_RGB, GL11.GL_MODULATE);
        gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_SRC0_RGB, GL11.GL_TEXTURE);
        gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_SRC1_RGB, GL11.GL_PREVIOUS);
        gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_SRC2_RGB, GL11.GL_CONSTANT);
        gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_OPERAND0_RGB, GL11.GL_SRC_COLOR);
        gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_OPERAND1_RGB, GL11.GL_SRC_COLOR);
        gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_OPERAND2_RGB, GL11.GL_SRC_ALPHA);
        gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_COMBINE_ALPHA, GL11.GL_MODULATE);
        gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_SRC0_ALPHA, GL11.GL_TEXTURE);
        gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_SRC1_ALPHA, GL11.GL_PREVIOUS);
        gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_SRC2_ALPHA, GL11.GL_CONSTANT);
        gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_OPERAND0_ALPHA, GL11.GL_SRC_ALPHA);
        gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_OPERAND1_ALPHA, GL11.GL_SRC_ALPHA);
        gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL11.GL_OPERAND2_ALPHA, GL11.GL_SRC_ALPHA);
        gl.glTexEnvfv(GL10.GL_TEXTURE_ENV, GL11.GL_TEXTURE_ENV_COLOR, envColor, 0);
    }
}
