/*
 * Stand-in for the device's EGL (com.google.android.gles_jni.EGLImpl), for Robolectric runs only.
 * It is on the test classpath ahead of android-all, so EGLContext.getEGL() creates this one. It
 * offers two configs, a 16-bit one and a 32-bit one with depth and stencil, creates contexts and
 * surfaces that draw nowhere, and paces eglSwapBuffers like a 60 Hz display.
 */
package com.google.android.gles_jni;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EGLImpl implements EGL10 {
    static final class Config extends EGLConfig {
        // attribute id, value pairs
        final int[] attribs;

        Config(int... attribs) {
            this.attribs = attribs;
        }
    }

    static final Config[] CONFIGS = {
        new Config(EGL_RED_SIZE, 5, EGL_GREEN_SIZE, 6, EGL_BLUE_SIZE, 5, EGL_ALPHA_SIZE, 0,
                EGL_DEPTH_SIZE, 16, EGL_STENCIL_SIZE, 0, EGL_CONFIG_ID, 1),
        new Config(EGL_RED_SIZE, 8, EGL_GREEN_SIZE, 8, EGL_BLUE_SIZE, 8, EGL_ALPHA_SIZE, 8,
                EGL_DEPTH_SIZE, 24, EGL_STENCIL_SIZE, 8, EGL_CONFIG_ID, 2),
    };

    private final EGLDisplay display = new EGLDisplay() {};
    private EGLContext currentContext = EGL_NO_CONTEXT;
    private EGLSurface currentSurface = EGL_NO_SURFACE;

    // Only the colour, depth and stencil sizes are matched, each as a minimum.
    public boolean eglChooseConfig(EGLDisplay d, int[] attribList, EGLConfig[] configs, int configSize, int[] numConfig) {
        List<Config> matches = new ArrayList<Config>();
        for (Config config : CONFIGS) {
            boolean match = true;
            // Real EGL sorts matching configs by its own rules. Here matches stay in CONFIGS
            // order, so a request with no size minimums gets the 16-bit config first.
            for (int i = 0; attribList[i] != EGL_NONE; i += 2) {
                int[] value = new int[1];
                if (attribList[i] >= EGL_BUFFER_SIZE && attribList[i] <= EGL_STENCIL_SIZE
                        && eglGetConfigAttrib(d, config, attribList[i], value) && value[0] < attribList[i + 1])
                    match = false;
            }
            if (match)
                matches.add(config);
        }
        int n = configs == null ? matches.size() : Math.min(configSize, matches.size());
        for (int i = 0; configs != null && i < n; i++)
            configs[i] = matches.get(i);
        numConfig[0] = n;
        return true;
    }

    public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig config, int attribute, int[] value) {
        int[] attribs = ((Config) config).attribs;
        for (int i = 0; i < attribs.length; i += 2) {
            if (attribs[i] == attribute) {
                value[0] = attribs[i + 1];
                return true;
            }
        }
        return false;
    }

    public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] configs, int configSize, int[] numConfig) {
        return eglChooseConfig(d, new int[] { EGL_NONE }, configs, configSize, numConfig);
    }

    public EGLContext eglCreateContext(EGLDisplay d, EGLConfig config, EGLContext share, int[] attribList) {
        return new EGLContextImpl(1);
    }

    public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig config, Object nativeWindow, int[] attribList) {
        return new EGLSurface() {};
    }

    public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig config, int[] attribList) {
        return new EGLSurface() {};
    }

    public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig config, Object nativePixmap, int[] attribList) {
        return new EGLSurface() {};
    }

    /**
     * Always succeeds and never uses the read surface. Real EGL checks the display, surfaces and
     * context and can fail.
     */
    public boolean eglMakeCurrent(EGLDisplay d, EGLSurface draw, EGLSurface read, EGLContext context) {
        currentSurface = draw;
        currentContext = context;
        return true;
    }

    public boolean eglSwapBuffers(EGLDisplay d, EGLSurface surface) {
        try {
            Thread.sleep(16);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return true;
    }

    public EGLDisplay eglGetDisplay(Object nativeDisplay) { return display; }
    public boolean eglInitialize(EGLDisplay d, int[] majorMinor) { return true; }
    public boolean eglTerminate(EGLDisplay d) { return true; }
    public boolean eglDestroyContext(EGLDisplay d, EGLContext context) { return true; }
    public boolean eglDestroySurface(EGLDisplay d, EGLSurface surface) { return true; }
    public boolean eglCopyBuffers(EGLDisplay d, EGLSurface surface, Object nativePixmap) { return true; }
    public EGLContext eglGetCurrentContext() { return currentContext; }
    public EGLDisplay eglGetCurrentDisplay() { return display; }
    public EGLSurface eglGetCurrentSurface(int readDraw) { return currentSurface; }
    /**
     * Always EGL_SUCCESS, even after a call that real EGL would have rejected with an error code.
     */
    public int eglGetError() { return EGL_SUCCESS; }
    public boolean eglQueryContext(EGLDisplay d, EGLContext context, int attribute, int[] value) { return false; }
    public String eglQueryString(EGLDisplay d, int name) { return ""; }
    public boolean eglQuerySurface(EGLDisplay d, EGLSurface surface, int attribute, int[] value) { return false; }
    public boolean eglReleaseThread() { return true; }
    public boolean eglWaitGL() { return true; }
    public boolean eglWaitNative(int engine, Object bindTarget) { return true; }
}
