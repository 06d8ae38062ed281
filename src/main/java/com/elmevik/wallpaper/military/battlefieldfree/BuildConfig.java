package com.elmevik.wallpaper.military.battlefieldfree;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
