/*
 * Configures a 16-frame, 4-by-4 explosion drawn from explosion texture 0.
 */
package com.elmevik.wallpaper.military.battlefield;

public class ExplosionLarge extends Explosion {

    ExplosionLarge() {
        texture = 0;
        frameCount = 16;
        framePerRow = 4;
        frameSize = 1f / framePerRow;
    }
}
