/*
 * About screen variant whose showPicker override always returns false.
 */
package com.elmevik.wallpaper.military.battlefield;

public class AboutSettings extends About {
    @Override
    protected boolean showPicker() {
        return false;
    }
}
