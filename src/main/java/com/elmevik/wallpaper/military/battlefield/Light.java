/*
 * Holds a light's position, scale, brightness and two RGB colour sets. compute advances a BLINK
 * light's timer and shapes its brightness into a half-sine pulse; it leaves a STILL light
 * unchanged.
 */
package com.elmevik.wallpaper.military.battlefield;

public class Light
{
    public enum Type
    {
        STILL, BLINK
    }

    public float x, y, br, minBr, scaleX, scaleY;

    public float[] colL = new float[3];
    public float[] colR = new float[3];

    public boolean ON;
    public Type type;

    public long timeLast, time;

    protected long duration;
    protected long interval = 1;

    Light()
    {

    }

    public void setColorToRedGreen()
    {
        colL[0] = 0.9f;
        colL[1] = 0.3f;
        colL[2] = 0.3f;
        colR[0] = 0.4f;
        colR[1] = 0.9f;
        colR[2] = 0.7f;
    }

    public void setColorToWhite()
    {
        colL[0] = 1.0f;
        colL[1] = 1.0f;
        colL[2] = 1.0f;
        colR[0] = 1.0f;
        colR[1] = 1.0f;
        colR[2] = 1.0f;
    }

    public void setColorToRed()
    {
        colL[0] = 0.9f;
        colL[1] = 0.3f;
        colL[2] = 0.3f;
        colR[0] = 0.9f;
        colR[1] = 0.3f;
        colR[2] = 0.3f;
    }

    /**
     * type must be set first, because a null type makes the switch throw.
     */
    public void compute(long dT)
    {
        switch (type)
        {
        case STILL:
            // don't change the light
            break;
        case BLINK:
            time += dT;

            if (time > interval)
            {
                // Example: interval 1000, duration 200, minBr 0.2 and time 1100 give sin(0.5·π) =
                // 1, so br = 0.8 + 0.2 = 1.0. With duration 0 this branch never runs, so there is
                // no division by zero.
                if (time < (interval + duration))
                {
                    ON = true;
                    br = (float) Math.sin((float) (time - interval) / duration * (float) Math.PI) * (1.0f - minBr) + minBr;
                } else
                {
                    // ON stays true when minBr is above zero. time restarts, so the next pulse
                    // waits another full interval.
                    br = minBr;
                    ON = br != 0;

                    time = 0;
                }

            }

            break;
        }
    }
}
