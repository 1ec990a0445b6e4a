package com.allatia;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Picks the EGL config that JNexusSurfaceView's render thread creates its context with.
 */
interface EGLConfigChooser {
    /**
     * ComponentSizeConfigChooser throws IllegalArgumentException when no config qualifies.
     */
    EGLConfig chooseConfig(EGL10 egl, EGLDisplay display);
}
