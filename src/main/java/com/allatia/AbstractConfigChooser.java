package com.allatia;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Runs eglChooseConfig to get the matching configs and lets a subclass pick one. Every failure
 * throws.
 */
abstract class AbstractConfigChooser implements EGLConfigChooser
{
    final JNexusSurfaceView surfaceView;
    protected int configSpec[];

    public AbstractConfigChooser(JNexusSurfaceView surfaceview, int configSpec[])
    {
        surfaceView = surfaceview;
        // For client version 2 the spec is rebuilt: all but its last entry are copied and three
        // values are appended, so 15 entries become 17. The array passed in is left unchanged and
        // must hold at least one entry.
        if(surfaceView.clientVersion == 2)
        {
            int len = configSpec.length;
            int aconfigSpec[] = new int[len + 2];
            System.arraycopy(configSpec, 0, aconfigSpec, 0, len - 1);
            aconfigSpec[len - 1] = 12352;
            aconfigSpec[len] = 4;
            aconfigSpec[len + 1] = 12344;
            configSpec = aconfigSpec;
        }
        this.configSpec = configSpec;
    }

    public final EGLConfig chooseConfig(EGL10 egl10, EGLDisplay egldisplay)
    {
        int aint[] = new int[1];
        // The first call only counts matches. The second fills an array of that size.
        if(!egl10.eglChooseConfig(egldisplay, configSpec, null, 0, aint))
            throw new IllegalArgumentException("eglChooseConfig failed");
        int i = aint[0];
        if(i <= 0)
            throw new IllegalArgumentException("No configs match configSpec");
        EGLConfig aeglconfig[] = new EGLConfig[i];
        if(!egl10.eglChooseConfig(egldisplay, configSpec, aeglconfig, i, aint))
            throw new IllegalArgumentException("eglChooseConfig#2 failed");
        EGLConfig eglconfig = selectBestConfig(egl10, egldisplay, aeglconfig);
        if(eglconfig == null)
            throw new IllegalArgumentException("No config chosen");
        else
            return eglconfig;
    }

    abstract EGLConfig selectBestConfig(EGL10 egl10, EGLDisplay egldisplay, EGLConfig aeglconfig[]);
}
