/*
 * Configures a 4-frame, 2-by-2 explosion drawn from explosion texture 1.
 */
package com.elmevik.wallpaper.military.battlefield;

public class ExplosionSmall extends Explosion {

    ExplosionSmall() {
        texture = 1;
        frameCount = 4;
        framePerRow = 2;
        frameSize = 1f / framePerRow;
    }
}
