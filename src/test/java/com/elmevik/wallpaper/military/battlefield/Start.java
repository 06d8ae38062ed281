/*
 * Opens the app's launch activity, prints the text of its visible views and any dialog that is
 * showing, then runs LWPService's wallpaper engine and prints what StandInGL recorded. The engine
 * calls must keep this order: create, surface created, surface size, then visible. GLEngine posts
 * frames only while it has a surface and is visible. The draw helper advances both real time and
 * the main looper, so posted frames actually run.
 */
package com.elmevik.wallpaper.military.battlefield;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.rbgrn.android.glwallpaperservice.StandInGL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Set;
import java.util.TreeSet;

/**
 * The README's start command, not a test: starts the app in Robolectric as Android does. It opens
 * About as the launcher would and prints what the screen shows, then binds LWPService as the
 * wallpaper picker would, lets it draw and prints what it drew.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws InterruptedException {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() takes the activity through creation and resume, so its view tree is built before
        // it is printed.
        About about = Robolectric.buildActivity(About.class, launch).setup().get();
        System.out.println("== About (" + launch.getComponent().getClassName() + ")");
        print(about.getWindow().getDecorView());
        // The latest dialog may be null if none was created, and a dismissed dialog can still be
        // the latest, hence both checks.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing())
            System.out.println("  dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());

        System.out.println("== LWPService");
        ServiceController<LWPService> service = Robolectric.buildService(LWPService.class).create();
        WallpaperService.Engine engine = service.get().onCreateEngine();
        SurfaceHolder holder = engine.getSurfaceHolder();
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        // Setting the size marks it changed, so the renderer's onSurfaceChanged runs before the
        // next frame it draws.
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 480, 800);
        engine.onVisibilityChanged(true);
        draw("480x800, visible");
        // An x offset of 0.5 with a step of 0.25 is the middle of five pages (0, 0.25, 0.5, 0.75,
        // 1).
        for (int i = 0; i < 10; i++)
            engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, -160, 0);
        draw("home screen scrolled to the middle");
        engine.onVisibilityChanged(false);
        engine.onSurfaceDestroyed(holder);
        engine.onDestroy();
        service.destroy();
    }

    /** Lets the wallpaper draw for a second, in step with the clock the renderer reads. */
    private static void draw(String what) throws InterruptedException {
        // Clearing the counters makes the printed totals cover only this call.
        StandInGL.reset();
        // Each pass is 16 ms, the same as FRAME_MILLIS, so each pass runs about one delayed frame,
        // about 60 frames in 960 ms.
        for (int i = 0; i < 60; i++) {
            Thread.sleep(16);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        Set<String> textures = new TreeSet<String>();
        // A call recorded as "glBindTexture [3553, 2]" yields "2", the text after ", " minus the
        // closing bracket; the TreeSet removes duplicates and sorts the names as strings.
        for (String call : StandInGL.lastFrame)
            if (call.startsWith("glBindTexture"))
                textures.add(call.substring(call.indexOf(',') + 2, call.length() - 1));
        System.out.println("  " + what + ": " + StandInGL.frames + " frames, " + StandInGL.drawCalls
                + " draw calls; the last frame made " + StandInGL.lastFrame.size()
                + " GL calls and bound textures " + textures);
    }

    private static void print(View view) {
        // Views that are invisible or gone are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
