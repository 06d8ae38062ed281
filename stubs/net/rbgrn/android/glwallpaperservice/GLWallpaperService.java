/*
 * Replacement for the outside GL wallpaper library (not served by any registry), written for this
 * project from its callers. GLEngine drives its Renderer on the main looper instead of a GL thread:
 * onSurfaceCreated for each new surface, onSurfaceChanged for each new size, then onDrawFrame
 * while the engine has a surface and is visible, continuously or once per change. It draws on
 * StandInGL, the GPU stand-in, since there is no EGL surface here.
 */
package net.rbgrn.android.glwallpaperservice;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import javax.microedition.khronos.opengles.GL10;

public abstract class GLWallpaperService extends WallpaperService {

    /** Milliseconds between two frames in continuous mode. */
    static final long FRAME_MILLIS = 16;

    public interface Renderer extends GLSurfaceView.Renderer {
    }

    public class GLEngine extends Engine {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final GL10 gl = StandInGL.create();
        private Renderer renderer;
        private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
        private boolean hasSurface, newSurface, sizeChanged, visible;
        private int width, height;
        private final Runnable frame = new Runnable() {
            public void run() {
                drawFrame();
            }
        };

        public GLEngine() {
            super();
        }

        public void setRenderer(Renderer renderer) {
            this.renderer = renderer;
        }

        public void setRenderMode(int renderMode) {
            this.renderMode = renderMode;
            schedule();
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            hasSurface = true;
            newSurface = true;
            schedule();
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            this.width = width;
            this.height = height;
            sizeChanged = true;
            schedule();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            hasSurface = false;
            schedule();
            super.onSurfaceDestroyed(holder);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            this.visible = visible;
            schedule();
        }

        @Override
        public void onDestroy() {
            hasSurface = false;
            schedule();
            super.onDestroy();
        }

        /** Draws the next frame soon, or stops drawing while there is nothing to draw on. */
        private void schedule() {
            handler.removeCallbacks(frame);
            if (renderer != null && hasSurface && visible)
                handler.post(frame);
        }

        private void drawFrame() {
            if (newSurface) {
                newSurface = false;
                renderer.onSurfaceCreated(gl, null);
            }
            if (sizeChanged) {
                sizeChanged = false;
                renderer.onSurfaceChanged(gl, width, height);
            }
            renderer.onDrawFrame(gl);
            StandInGL.swapBuffers();
            if (renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY)
                handler.postDelayed(frame, FRAME_MILLIS);
        }
    }
}
