/*
 * Runs the live wallpaper as a GL wallpaper service whose engine owns one LWPRenderer, drawn
 * continuously. The engine passes launcher scroll offsets, smoothed by a seven-sample moving
 * average, to setOffset. It passes taps, told apart from drags by a small movement tolerance, to
 * setTouchPoint. On any settings change it reloads preferences and calls init on the renderer. It
 * listens to shared preferences from construction until onDestroy.
 */
package com.elmevik.wallpaper.military.battlefield;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.elmevik.lwplib.preferences.Prefs;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

public class LWPService extends GLWallpaperService
{
    public static boolean rnd = false;

    // Main LWP context
    public Context mContext = this;

    @Override
    public Engine onCreateEngine()
    {
        return new MyEngine(this);
    }

    class MyEngine extends GLWallpaperService.GLEngine implements SharedPreferences.OnSharedPreferenceChangeListener
    {
        private SharedPreferences mPrefs;
        private Context mContext;

        /**
         * Largest movement in pixels, on each axis, between down and up for the gesture to count
         * as a tap.
         */
        private static final float touchTolerance = 10.0f;
        LWPRenderer renderer;
        /**
         * Ring buffer of recent x offsets; every slot starts at zero, so the average ramps up over
         * the first seven scroll events.
         */
        private float[] mOffsetTab = new float[7];
        private int mOffsetI = 0;
        private float mOffset = 0;
        private float mOffsetNew = 0;
        private float mLastX = -100.0f;
        private float mLastY = -100.0f;
        private int mOrientation = Configuration.ORIENTATION_PORTRAIT;

        public MyEngine(Context context)
        {
            super();
            mContext = context;
            // Must run before Prefs.get(), since Preferences.init is what calls Prefs.init with
            // this context.
            Preferences.init(context);
            mPrefs = Prefs.get();
            mPrefs.registerOnSharedPreferenceChangeListener(this);
            renderer = new LWPRenderer(mContext);
            setRenderer(renderer);
            setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder)
        {
            super.onCreate(surfaceHolder);
            setTouchEventsEnabled(true);
        }

        @Override
        public void onDestroy()
        {
            // Cleared first so that a preference change arriving during teardown meets the null
            // check in onSharedPreferenceChanged and only logs.
            renderer = null;

            if (mPrefs != null)
                mPrefs.unregisterOnSharedPreferenceChangeListener(this);

            super.onDestroy();
        }

        @Override
        public void onVisibilityChanged(boolean visible)
        {
            super.onVisibilityChanged(visible);
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xStep, float yStep, int xPixels, int yPixels)
        {
            mOffsetNew = xOffset;
            computeOffset();
        }

        /**
         * The index advances before the write, so the first sample lands in slot 1, and the
         * average always covers all seven slots. Example: from all zeros, a first offset of 0.5
         * gives mOffset = 0.5 / 7 ≈ 0.071, and seven equal samples are needed to reach 0.5.
         */
        private void computeOffset()
        {
            // fill buffer with current offset
            mOffsetI = ++mOffsetI % mOffsetTab.length;
            mOffsetTab[mOffsetI] = mOffsetNew;

            // The average is recomputed only when the newest sample differs from the smoothed
            // offset by more than 0.001, so setOffset stops being called once they converge.
            if (Math.abs(mOffsetTab[mOffsetI] - mOffset) > 0.001f)
            {
                float sum = 0;

                // avg for smoothing
                for (int i = 0; i < mOffsetTab.length; i++)
                {
                    sum += mOffsetTab[i];
                }

                mOffset = sum / mOffsetTab.length;

                // scroll background
                renderer.setOffset(mOffset);
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height)
        {
            super.onSurfaceChanged(holder, format, width, height);

            int orientation;
            // Square surfaces count as portrait, and mOrientation is written only when the result
            // changes.
            if (width <= height)
            {
                orientation = Configuration.ORIENTATION_PORTRAIT;
            } else
            {
                orientation = Configuration.ORIENTATION_LANDSCAPE;
            }

            if (orientation != mOrientation)
            {
                mOrientation = orientation;
            }
        }

        public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
        {
            // Reset on every change, whatever the key. Preferences are reloaded before
            // renderer.init runs.
            Preferences.mPrefMoveSensitive = false;

            if (renderer != null)
            {
                Preferences.init(mContext);

                renderer.init();
            } else
            {
                Log.e("LWP", "LWPService: onSharedPreferenceChanged: null renderer");
            }
        }

        @Override
        public void onTouchEvent(MotionEvent event)
        {
            float x = event.getX();
            float y = event.getY();

            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                mLastX = x;
                mLastY = y;
            }

            if (event.getAction() == MotionEvent.ACTION_UP)
            {

                float dx = Math.abs(mLastX - x);
                float dy = Math.abs(mLastY - y);

                // Example: down at (100, 200) and up at (105, 208) gives dx 5 and dy 8, both under
                // 10, so it is a tap; a 12-pixel drag on either axis is not.
                if (dx < touchTolerance && dy < touchTolerance)
                {
                    renderer.setTouchPoint(x, y);
                }

            }

            super.onTouchEvent(event);
        }
    }

}
