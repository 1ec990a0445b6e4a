/*
 * Builds the EGL attribute list and runs the two-pass eglChooseConfig query. The first call only
 * counts the matches, and the second fills an array of that size. Subclasses then pick one config
 * through selectBestConfig. A failed call, zero matches or a null pick each raise
 * IllegalArgumentException.
 */
package com.allatia;

import android.opengl.EGL14;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

abstract class AbstractConfigChooser implements EGLConfigChooser
{
    final JNexusSurfaceView surfaceView;
    protected int configSpec[];

    public AbstractConfigChooser(JNexusSurfaceView surfaceView, int configSpec[])
    {
        this.surfaceView = surfaceView;
        // For an ES 2 client the trailing terminator is dropped and EGL_RENDERABLE_TYPE,
        // EGL_OPENGL_ES2_BIT and EGL_NONE are appended, so the given array must end with EGL_NONE.
        // For example, a 15-entry list becomes 17 entries, with the new pair at indexes 14 and 15.
        if(surfaceView.clientVersion == 2)
        {
            int len = configSpec.length;
            int es2ConfigSpec[] = new int[len + 2];
            System.arraycopy(configSpec, 0, es2ConfigSpec, 0, len - 1);
            es2ConfigSpec[len - 1] = EGL10.EGL_RENDERABLE_TYPE;
            es2ConfigSpec[len] = EGL14.EGL_OPENGL_ES2_BIT;
            es2ConfigSpec[len + 1] = EGL10.EGL_NONE;
            configSpec = es2ConfigSpec;
        }
        this.configSpec = configSpec;
    }

    public final EGLConfig chooseConfig(EGL10 egl, EGLDisplay display)
    {
        int configCount[] = new int[1];
        if(!egl.eglChooseConfig(display, configSpec, null, 0, configCount))
            throw new IllegalArgumentException("eglChooseConfig failed");
        int count = configCount[0];
        if(count <= 0)
            throw new IllegalArgumentException("No configs match configSpec");
        EGLConfig configs[] = new EGLConfig[count];
        if(!egl.eglChooseConfig(display, configSpec, configs, count, configCount))
            throw new IllegalArgumentException("eglChooseConfig#2 failed");
        EGLConfig config = selectBestConfig(egl, display, configs);
        if(config == null)
            throw new IllegalArgumentException("No config chosen");
        else
            return config;
    }

    abstract EGLConfig selectBestConfig(EGL10 egl, EGLDisplay display, EGLConfig configs[]);
}
