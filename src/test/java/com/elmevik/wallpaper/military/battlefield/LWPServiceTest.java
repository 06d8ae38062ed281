/*
 * Drives the LWPService engine under Robolectric and checks the GL calls of the last frame drawn,
 * along with the static scene state in LWPRenderer, Background, Scene, Preferences and Light.
 * bindWallpaper creates About so settings defaults exist, zeroes the static LWPRenderer.mOffset,
 * and walks the engine through create, surface created, a 480 by 800 surface and visible. frames()
 * advances the main looper in 16 ms steps, and lastFrame() picks one call's argument lists out of
 * StandInGL.lastFrame. Several tests set Preferences arrays directly and call the update methods,
 * bypassing prefs.
 */
package com.elmevik.wallpaper.military.battlefield;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.elmevik.lwplib.preferences.Prefs;
import com.elmevik.vending.util.AppState;

import net.rbgrn.android.glwallpaperservice.StandInGL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class LWPServiceTest {
    /**
     * Engine of a fresh service, bound in bindWallpaper.
     */
    private WallpaperService.Engine engine;
    private SurfaceHolder holder;

    /** Settings defaults as About writes them, then the wallpaper bound as the picker does. */
    @Before
    public void bindWallpaper() {
        AppState.reset();
        Robolectric.buildActivity(About.class).create();
        // mOffset is static and outlives a test, so the scroll test needs it at 0 here.
        LWPRenderer.mOffset = 0;
        engine = Robolectric.buildService(LWPService.class).create().get().onCreateEngine();
        holder = engine.getSurfaceHolder();
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        // A 480 by 800 portrait surface; the scroll and resize tests rely on these numbers.
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 480, 800);
        engine.onVisibilityChanged(true);
    }

    /**
     * Each step moves the main looper clock on by 16 ms, so drawing posted on it runs.
     */
    private static void frames(int count) {
        for (int i = 0; i < count; i++)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    /**
     * Entries are "<call> <args>"; matching the name plus a space keeps one call from matching a
     * longer name, and only the argument text is kept.
     */
    private static List<String> lastFrame(String call) {
        List<String> found = new ArrayList<String>();
        for (String c : StandInGL.lastFrame)
            if (c.startsWith(call + " "))
                found.add(c.substring(call.length() + 1));
        return found;
    }

    /**
     * glBindTexture argument list with target 3553 and the texture name stored for that type and
     * index.
     */
    private static String texture(int type, int index) {
        return "[3553, " + DrawableObject.mDrawable.textures[type].mTextureName[index] + "]";
    }

    @Test
    public void drawsTheSceneFrameAfterFrame() {
        frames(5);
        // At least five frames drawn; the last one binds the default plane and tank, and the heli
        // from either of its two texture sets.
        assertTrue(StandInGL.frames >= 5);
        List<String> bound = lastFrame("glBindTexture");
        assertTrue(bound.contains(texture(Scene.TEX_PLANE, Scene.PLANE_F18)));
        assertTrue(bound.contains(texture(Scene.TEX_TANK, Scene.TANK_ABRAMS)));
        assertTrue(bound.contains(texture(Scene.TEX_HELI, Scene.HELI_AH64))
                || bound.contains(texture(Scene.TEX_HELI, Scene.HELI_AH64 + Scene.texHeliCount)));
        assertTrue(lastFrame("glDrawArrays").size() >= 6);

        // Once hidden, the frame counter stops: five more frame steps draw nothing.
        engine.onVisibilityChanged(false);
        int drawn = StandInGL.frames;
        frames(5);
        assertEquals(drawn, StandInGL.frames);
    }

    @Test
    public void followsHomeScreenScrolling() {
        frames(1);
        assertEquals("[-0.0, 0.0, -10.0]", lastFrame("glTranslatef").get(0));
        // mOffset is the mean of the last seven offsets: after 0.7 the window holds six zeros and
        // 0.7, mean 0.1; after six 1s it holds 0.7 and six 1s, mean 6.7/7; one more 1 fills it,
        // and the scene shifts the full maxOffset, -320.
        engine.onOffsetsChanged(0.7f, 0, 0.25f, 0, 0, 0);
        assertEquals(0.1f, LWPRenderer.mOffset, 1e-6);
        for (int i = 0; i < 6; i++)
            engine.onOffsetsChanged(1f, 0, 0.25f, 0, 0, 0);
        assertEquals((0.7f + 6) / 7, LWPRenderer.mOffset, 1e-6);
        engine.onOffsetsChanged(1f, 0, 0.25f, 0, 0, 0);
        frames(1);
        assertEquals("[-320.0, 0.0, -10.0]", lastFrame("glTranslatef").get(0));
    }

    @Test
    public void appliesASettingsChangeAtOnce() {
        frames(1);
        // The commit updates the static settings at once, with no frame drawn: tanks off, traffic
        // 8, and with bg0 off one background left.
        Prefs.get().edit().putBoolean("tank_enabled", false).putBoolean("bg0", false)
                .putString("traffic", "8").commit();
        assertFalse(Preferences.mPrefTankEnabled);
        assertEquals(8f, Preferences.mPrefTraffic, 0);
        assertEquals(1, Background.availBgCount);
        // After two frames no tank texture is bound.
        frames(2);
        List<String> bound = lastFrame("glBindTexture");
        for (int tank = 0; tank < Scene.texTankCount; tank++)
            assertFalse(bound.contains(texture(Scene.TEX_TANK, tank)));
    }

    @Test
    public void fitsANewSurfaceSize() {
        frames(1);
        // In 480 by 800 portrait there are 320 pixels to scroll; in 800 by 480 landscape the
        // background spans 800 and scrolling drops to 0.
        assertEquals(320f, LWPRenderer.maxOffset, 0);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 800, 480);
        frames(1);
        assertFalse(LWPRenderer.isPortrait);
        assertEquals(800f, LWPRenderer.bgSize, 0);
        assertEquals(0f, LWPRenderer.maxOffset, 0);
        // ground strip: the landscape height of 20 of the 512 background pixels
        assertTrue(lastFrame("glScalef").contains("[800.0, 31.25, 1.0]"));
        // the horizon band and the objects stand on the ground
        assertTrue(lastFrame("glTranslatef").contains("[-0.0, 30.25, -10.0]"));
    }

    @Test
    public void backgroundListFallsBackToTheSecondWhenNoneIsEnabled() {
        // Indices of true entries become availBg in order; with none enabled, background 1 is used
        // alone.
        Preferences.mPrefBg = new boolean[] {true, false, true, false, false, true};
        Background.updateBg();
        assertEquals(3, Background.availBgCount);
        assertArrayEquals(new int[] {0, 2, 5}, Arrays.copyOf(Background.availBg, 3));

        Preferences.mPrefBg = new boolean[6];
        Background.updateBg();
        assertEquals(1, Background.availBgCount);
        assertEquals(1, Background.availBg[0]);
    }

    @Test
    public void backgroundCrossFadesToTheNextEnabledOneAndCycles() {
        // Background is driven directly on the GL from StandInGL.create(), outside the engine.
        GL10 gl = StandInGL.create();
        Background.init(gl, Prefs.ctx());
        // With only backgrounds 1 and 3 enabled, curTex indexes the two-entry list; at half a fade
        // it still holds the old one (0, 1, 0) and after the second 2500 ms the new one (1, 0, 1),
        // so it cycles.
        Preferences.mPrefBg = new boolean[] {false, true, false, true, false, false};
        Background.updateBg();
        int[] current = new int[3];
        for (int i = 0; i < 3; i++) {
            Background.change();
            Background.draw(gl, 2500); // half way
            assertEquals(i % 2, Background.curTex);
            Background.draw(gl, 2500);
            current[i] = Background.curTex;
        }
        assertArrayEquals(new int[] {1, 0, 1}, current);
    }

    @Test
    public void availableTypeListsHoldTheEnabledModels() {
        // Enabled flags become index lists: tanks 0 and 2, plane 5 alone, no helis, and then no
        // heli texture of either set is bound.
        Preferences.mPrefTank = new boolean[] {true, false, true, false};
        Preferences.mPrefPlane = new boolean[8];
        Preferences.mPrefPlane[5] = true;
        Preferences.mPrefHeli = new boolean[3];
        Scene.updateObjs();
        assertEquals(2, Scene.availTanksCount);
        assertArrayEquals(new int[] {0, 2}, Arrays.copyOf(Scene.availTanks, 2));
        assertEquals(1, Scene.availPlanesCount);
        assertEquals(5, Scene.availPlanes[0]);
        assertEquals(0, Scene.availHelisCount);

        frames(2);
        List<String> bound = lastFrame("glBindTexture");
        for (int heli = 0; heli < 2 * Scene.texHeliCount; heli++)
            assertFalse(bound.contains(texture(Scene.TEX_HELI, heli)));
    }

    @Test
    public void blinkingLightPulsesThenRestsAtItsMinimum() {
        // compute takes elapsed milliseconds: 1100 ms passes the 1000 ms interval, so the light is
        // on at full brightness; 200 more ends the 200 ms pulse, dropping to minBr 0.2 while still
        // ON with time reset to 0; with minBr 0, 1300 ms later the pulse is over and the light is
        // off.
        Light light = new Light();
        light.type = Light.Type.BLINK;
        light.interval = 1000;
        light.duration = 200;
        light.minBr = 0.2f;
        light.compute(1100);
        assertTrue(light.ON);
        assertEquals(1f, light.br, 1e-6);
        light.compute(200);
        assertEquals(0.2f, light.br, 1e-6);
        assertTrue(light.ON);
        assertEquals(0, light.time);

        light.minBr = 0;
        light.compute(1300);
        assertFalse(light.ON);

        // A STILL light keeps its ON state however much time passes.
        Light still = new Light();
        still.type = Light.Type.STILL;
        still.ON = true;
        still.compute(5000);
        assertTrue(still.ON);
    }
}
