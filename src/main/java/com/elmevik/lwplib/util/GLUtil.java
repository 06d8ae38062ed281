/*
 * Helpers for OpenGL ES 1.x rendering. They decode a raw resource into a bitmap and upload it into
 * an existing texture name with linear filtering. They also copy float arrays into native-order
 * direct buffers for vertex data.
 */
package com.elmevik.lwplib.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class GLUtil {

    public static Bitmap loadBitmap(Context context, int resource) {
        Resources res = context.getResources();
        Bitmap b;

        InputStream is = null;
        try {
            is = res.openRawResource(resource);
            b = BitmapFactory.decodeStream(is);
        } finally {
            try {
                if (is != null)
                    is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return b;
    }

    public static void loadTexture(Context context, GL10 gl, int[] textures, int texID, int src) {
        loadTexture(context, gl, textures, texID, src, false);
    }

    public static void loadTexture(Context context, GL10 gl, int[] textures, int texID, int src, boolean repeat) {
        Bitmap b = loadBitmap(context, src);

        // textures[texID] must already hold a generated texture name, and a GL context must be
        // current on the calling thread.
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[texID]);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, b, 0);

        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

        // Without repeat the wrap mode is left untouched.
        if (repeat) {
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
        }

        // The pixels now live in GL memory, so the bitmap is freed at once and must not be used
        // again.
        b.recycle();
    }

    public static FloatBuffer allocateBuffer(float[] f) {
        return allocateBuffer(f, 4);
    }

    public static FloatBuffer allocateBuffer(float[] f, int s) {
        // s is bytes per element, 4 for a float; for example, 6 floats give a 24-byte buffer.
        ByteBuffer byteBuf = ByteBuffer.allocateDirect(f.length * s);
        // GL reads the buffer in native byte order.
        byteBuf.order(ByteOrder.nativeOrder());
        FloatBuffer tr = byteBuf.asFloatBuffer();
        tr.put(f);
        // Rewinds so GL reads from the first element rather than the end left by put.
        tr.position(0);

        return tr;
    }
}
