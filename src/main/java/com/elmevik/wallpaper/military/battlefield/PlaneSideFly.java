/*
 * Moves a group of planes across the background. ix climbs from a negative waiting value up to π
 * and sets the horizontal and vertical shifts; reaching π restarts the group with new random
 * parameters. The lead plane is drawn at the group origin, and each follower trails by a fixed
 * step plus a damped sine wobble.
 */
package com.elmevik.wallpaper.military.battlefield;

import com.elmevik.lwplib.util.Util;

import javax.microedition.khronos.opengles.GL10;

public class PlaneSideFly extends Vehicle
{

    private float yraise;
    public float iy;
    /**
     * These are static, so all instances share them, and each constructor replaces them with
     * arrays of its own subObjMaxCount.
     */
    private static float swing_shift_x[], swing_shift_y[], shake_x[], shake_y[], shift_x_inc[], shift_y_inc[];

    public PlaneSideFly(int subObjMaxCount)
    {
        super(subObjMaxCount, false);

        defSpeed = 0.0006f;
        defSpeedVar = 0.00001f;
        smokeSpeed = 0.1f;
        swing_shift_x = new float[subObjMaxCount];
        swing_shift_y = new float[subObjMaxCount];
        shake_x = new float[subObjMaxCount];
        shake_y = new float[subObjMaxCount];

        shift_x_inc = new float[subObjMaxCount];
        shift_y_inc = new float[subObjMaxCount];
    }

    @Override
    public void initData(boolean notOnScreen)
    {
        super.initData(notOnScreen);

        subObjCount = Util.rnd.nextInt(subObjMaxCount) + 1;

        setObjType();
        z = -8;

        float rndScale = 0.4f + 0.9f * Util.rnd.nextFloat();

        prefScale = 0.1f * rndScale;

        adjustHeight();
        goingRight = Util.rnd.nextInt(2) == 1;
        iy = 0.f;

        // A negative start delays the group's appearance: with mPrefTraffic 4, ix lies in (-12,
        // -4], plus π when notOnScreen is false.
        ix = -Util.rnd.nextFloat() * Preferences.mPrefTraffic * 2.f - Preferences.mPrefTraffic;

        if (!notOnScreen)
            ix += (float) Math.PI;

        speed = defSpeed + Util.rnd.nextFloat() * defSpeedVar;

        speed *= rndScale;

        angle = Util.rnd.nextFloat() * 6.f;
        // yraise is the slope of yshift per unit of ix and ranges from 0 up to 48.
        yraise = 8.f * angle;

        for (int i = 0; i < subObjCount; i++)
        {
            swing_shift_x[i] = Util.rnd.nextFloat() * (float) Math.PI;
            swing_shift_x[i] *= Preferences.mPrefSize * rndScale;
            swing_shift_y[i] = Util.rnd.nextFloat() * (float) Math.PI;
            swing_shift_y[i] *= Preferences.mPrefSize * rndScale;
            shift_x_inc[i] = Util.rnd.nextInt(20) + 20;
            shift_x_inc[i] *= Preferences.mPrefSize * rndScale;
            shift_y_inc[i] = Util.rnd.nextInt(20) + 20;
            shift_y_inc[i] *= Preferences.mPrefSize * rndScale;
        }
    }

    @Override
    public void adjustHeight()
    {
        if (LWPRenderer.mHeight != -1)
        {

            // A height of -1 means the height is not known yet, and y is left unchanged. Example:
            // mHeight 1000 gives y in [400, 770). nextInt throws when max - min is not positive,
            // as with a height of 75.
            int min = (int) (LWPRenderer.mHeight * 0.4f);
            int max = (int) (LWPRenderer.mHeight * 0.8f - 30.f);

            y = Util.rnd.nextInt(max - min) + min;
        }
    }

    @Override
    public boolean compute(long dT)
    {
        boolean newPlane = false;
        ix += dT * speed * Preferences.mPrefSpeed;

        if (ix >= Math.PI)
        {
            initData(true);
            newPlane = true;
        } else if (ix < 0)
        {
            // The group is still waiting: nothing is updated, and draw skips it.
            newPlane = false;
        } else
        {

            computeLight(dT);
            float maxSize = LWPRenderer.bgScale * 0.5f * prefScale;

            size = imgSize * maxSize;
            shake_x[0] = 0.0f;
            shake_y[0] = 0.0f;

            for (int i = 1; i < subObjCount; i++)
            {
                // Each follower's wobble adds half of the wobble of the plane ahead, so motion
                // ripples back along the chain; the leader stays fixed at zero.
                shake_x[i] = shake_x[i - 1] * 0.5f + (float) (Math.sin((ix * 0.3f) / prefScale + swing_shift_x[i]) * 30 * prefScale);
                shake_y[i] = shake_y[i - 1] * 0.5f + (float) (Math.sin((ix * 0.3f) / prefScale + swing_shift_y[i]) * 30 * prefScale);
            }

            yshift = (-1.0f * maxSize) + iy + ix * yraise;
            float speedFactor = ix / ((float) Math.PI / 2.0f);
            // speedFactor is 0 at ix 0 and 1 at π/2. For example, ix = π/4 gives a factor of 0.5
            // and xshift = bgSize/2. The factor keeps growing to 2 at π.
            xshift = -(prefScale * imgSize) + ((2.0f * prefScale * imgSize) + LWPRenderer.bgSize) * speedFactor;
        }
        return newPlane;
    }

    public void draw(GL10 gl)
    {
        float sx = 0.f, sy = 0.f;
        if (ix < 0)
            return;

        drawObj(gl, 0, 0, 0);

        for (int i = 1; i < subObjCount; i++)
        {
            // Offsets accumulate, so follower i sits behind follower i-1 by its own step plus
            // wobble.
            sx -= shift_x_inc[i] + shake_x[i];
            sy -= shift_y_inc[i] + shake_y[i];
            drawObj(gl, sx, sy, i);
        }
    }

}
