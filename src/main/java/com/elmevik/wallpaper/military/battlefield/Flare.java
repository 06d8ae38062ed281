/*
 * A light whose ON flag switches by one of three patterns. initBlink sets a fixed timetable for
 * types 0 and 1. computeBlink, called each frame, updates ON from an accumulated clock or, for
 * type 2, from random flicker. For types 0 and 1, initBlink must run before computeBlink, because
 * only initBlink builds blinkT.
 */
package com.elmevik.wallpaper.military.battlefield;

import com.elmevik.lwplib.util.Util;

public class Flare {

    int type;

    float x;

    float y;

    float r;

    float s;

    public boolean ON;

    boolean initial = true;

    int blinkCur = 0;

    int blinkCount;

    long startTime = 0;

    int[] blinkT;

    boolean rotate, always;

    int blinkType;

    long lastTime;

    Flare(boolean rotate, boolean always) {
        this.rotate = rotate;
        this.always = always;
        ON = true;
        r = 0;
        s = 1;
    }

    public void initBlink(int type, long starttime) {
        startTime = starttime;
        this.blinkType = type;
        // Each timetable lists segment starts within a cycle whose length is the last entry;
        // segment i covers blinkT[i] up to blinkT[i+1].
        switch (type) {
            // Lights the odd segments, 150-250 and 350-450 ms, giving two 100 ms flashes per
            // second.
            case 0:
                blinkCount = 6;
                blinkT = new int[blinkCount];
                initial = false;
                blinkT[0] = 0;
                blinkT[1] = 150;
                blinkT[2] = 250;
                blinkT[3] = 350;
                blinkT[4] = 450;
                // end of the blink cycle
                blinkT[5] = 1000;
                break;
            // Lights the even segments: 0-50, 100-150 and 200-300 ms.
            case 1:
                blinkCount = 7;
                blinkT = new int[blinkCount];
                initial = true;
                blinkT[0] = 0;
                blinkT[1] = 50;
                blinkT[2] = 100;
                blinkT[3] = 150;
                blinkT[4] = 200;
                blinkT[5] = 300;
                // end of the blink cycle
                blinkT[6] = 1000;
                break;
        }
    }

    public void computeBlink(long mDt) {
        long curTime;
        switch (blinkType) {
            case 0:
            case 1:
                startTime += mDt;
                curTime = startTime % blinkT[blinkT.length - 1];
                // Advances blinkCur to the segment that contains curTime. The last segment wraps
                // to blinkT[0], which is 0, so it never matches; the loop still ends because the
                // earlier segments cover every time below the cycle length.
                while (!((blinkT[blinkCur] <= curTime) && (blinkT[(blinkCur + 1) % blinkCount] > curTime))) {
                    blinkCur = (blinkCur + 1) % blinkCount;
                }
                if (initial) {
                    ON = blinkCur % 2 == 0;
                } else {
                    ON = blinkCur % 2 == 1;
                }
                break;
            // Random flicker: being off for more than 2000 ms forces a flash, a flash holds for
            // under 30 ms, and otherwise each call turns the light on with a 1% chance.
            case 2:
                if (!ON && (LWPRenderer.mLastFrame - lastTime > 2000)) {
                    ON = true;
                    lastTime = LWPRenderer.mLastFrame;
                } else if (ON && LWPRenderer.mLastFrame - lastTime < 30) {
                    ON = true;
                } else {
                    ON = Util.rnd.nextFloat() < 0.01f;
                    if (ON) {
                        lastTime = LWPRenderer.mLastFrame;
                    }
                }
                break;
        }
    }
}
