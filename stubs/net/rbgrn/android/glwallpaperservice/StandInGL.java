/*
 * GPU stand-in: there is no GPU here. One object is a GL10, GL11 and GL11Ext, as Android's GL
 * object is. glGenTextures hands out fresh texture names, glGetError answers GL_NO_ERROR, every
 * call is recorded and draw calls are counted so that a host can report what was drawn; every
 * other call is accepted and ignored. The calls of the last finished frame are kept.
 */
package net.rbgrn.android.glwallpaperservice;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public final class StandInGL implements InvocationHandler {

    /** The calls of the last finished frame, as "name [arguments]". */
    public static List<String> lastFrame = new ArrayList<String>();
    private static List<String> calls = new ArrayList<String>();
    public static int frames, drawCalls;

    private int nextTextureName = 1;

    public static GL10 create() {
        return (GL10) Proxy.newProxyInstance(StandInGL.class.getClassLoader(),
                new Class<?>[] {GL10.class, GL11.class, GL11Ext.class}, new StandInGL());
    }

    /** Ends a frame, as swapping the buffers of the surface does. */
    static void swapBuffers() {
        frames++;
        lastFrame = calls;
        calls = new ArrayList<String>();
    }

    public static void reset() {
        calls.clear();
        lastFrame.clear();
        frames = 0;
        drawCalls = 0;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        if (method.getDeclaringClass() == Object.class)
            return name.equals("equals") ? proxy == args[0] : name.equals("hashCode") ? 0 : "StandInGL";
        if (name.equals("glGenTextures")) {
            int[] textures = (int[]) args[1];
            for (int i = 0; i < (Integer) args[0]; i++)
                textures[(Integer) args[2] + i] = nextTextureName++;
        }
        if (name.startsWith("glDraw"))
            drawCalls++;
        calls.add(name + " " + Arrays.deepToString(args));
        Class<?> type = method.getReturnType();
        if (type == int.class)
            return GL10.GL_NO_ERROR;
        if (type == boolean.class)
            return false;
        return null;
    }
}
