package com.allatia;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Picks an EGL config that meets the minimum depth and stencil sizes by scoring its colour layout.
 */
class ComponentSizeConfigChooser extends AbstractConfigChooser
{
    final JNexusSurfaceView surfaceView2;
    protected int redSize;
    protected int greenSize;
    protected int blueSize;
    protected int alphaSize;
    protected int depthSize;
    protected int stencilSize;
    private int attribValue[];

    public ComponentSizeConfigChooser(JNexusSurfaceView surfaceview, int redSize, int greenSize, int blueSize, int alphaSize, int depthSize, int stencilSize)
    {
        // Attribute id and requested size pairs; the ids are the ones selectBestConfig reads back.
        // Under client version 2 the last entry is dropped.
        super(surfaceview, new int[] {
                12324, redSize, 12323, greenSize, 12322, blueSize, 12321, alphaSize, 12325, depthSize,
                12326, stencilSize, 12327, 12344, 12344
            });
        attribValue = new int[1];
        surfaceView2 = surfaceview;
        this.redSize = redSize;
        this.greenSize = greenSize;
        this.blueSize = blueSize;
        this.alphaSize = alphaSize;
        this.depthSize = depthSize;
        this.stencilSize = stencilSize;
    }

    /**
     * A failed query yields 0, so a config whose depth or stencil cannot be read passes only when
     * the requested size is 0.
     */
    private int getConfigAttrib(EGL10 egl10, EGLDisplay egldisplay, EGLConfig config, int attrib, int defaultValue)
    {
        if(egl10.eglGetConfigAttrib(egldisplay, config, attrib, attribValue))
            return attribValue[0];
        else
            return 0;
    }

    public final EGLConfig selectBestConfig(EGL10 egl10, EGLDisplay egldisplay, EGLConfig aeglconfig[])
    {
        int highestscore = 0;
        EGLConfig selectThis = null;
        EGLConfig conf;
        for(int i = 0; i < aeglconfig.length; i++)
        {
            conf = aeglconfig[i];
            int depth = getConfigAttrib(egl10, egldisplay, conf, 12325, 0);
            int stencil = getConfigAttrib(egl10, egldisplay, conf, 12326, 0);
            // Depth and stencil are minimums; configs below either one are never scored.
            if(depth >= depthSize && stencil >= stencilSize)
            {
                int red = getConfigAttrib(egl10, egldisplay, conf, 12324, 0);
                int green = getConfigAttrib(egl10, egldisplay, conf, 12323, 0);
                int blue = getConfigAttrib(egl10, egldisplay, conf, 12322, 0);
                int alpha = getConfigAttrib(egl10, egldisplay, conf, 12321, 0);
                
                // These attributes feed only the log text and do not affect the choice.
                final int EGL_CONFIG_ID_VALUE = 12328;
                final int EGL_BUFFER_SIZE_VALUE = 12320;
                final int EGL_CONFIG_CAVEAT_VALUE = 12327;
                final int EGL_EGL_LEVEL_VALUE = 12329;
                final int EGL_NATIVE_RENDERABLE_VALUE = 12333;
                final int EGL_SAMPLE_BUFFERS_VALUE = 12338;
                final int EGL_SAMPLES_VALUE = 12337;
                final int EGL_NATIVE_VISUAL_TYPE_VALUE = 12335;
                final int EGL_SURFACE_TYPE_VALUE = 12339;
                final int EGL_TRANSPARENT_TYPE_VALUE = 12340;
                
                int configID = getConfigAttrib(egl10, egldisplay, conf, EGL_CONFIG_ID_VALUE, 0);
                int bufSize = getConfigAttrib(egl10, egldisplay, conf, EGL_BUFFER_SIZE_VALUE, 0);
                int caveat = getConfigAttrib(egl10, egldisplay, conf, EGL_CONFIG_CAVEAT_VALUE, 0);
                int eglLevel = getConfigAttrib(egl10, egldisplay, conf, EGL_EGL_LEVEL_VALUE, 0);
                int nativeRenderable = getConfigAttrib(egl10, egldisplay, conf, EGL_NATIVE_RENDERABLE_VALUE, 0);
                int sampleBuffers = getConfigAttrib(egl10, egldisplay, conf, EGL_SAMPLE_BUFFERS_VALUE, 0);
                int samples = getConfigAttrib(egl10, egldisplay, conf, EGL_SAMPLES_VALUE, 0);
                int nativeVisualType = getConfigAttrib(egl10, egldisplay, conf, EGL_NATIVE_VISUAL_TYPE_VALUE, 0);
                int surfaceType = getConfigAttrib(egl10, egldisplay, conf, EGL_SURFACE_TYPE_VALUE, 0);
                int transparentType = getConfigAttrib(egl10, egldisplay, conf, EGL_TRANSPARENT_TYPE_VALUE, 0);

                StringBuilder sb = new StringBuilder();
                sb.append("\nEGL_CONFIG_ID " + configID);
                sb.append("\nEGL_BUFFER_SIZE " + bufSize);
                sb.append("\nEGL_CONFIG_CAVEAT " + caveat);
                sb.append("\nEGL_LEVEL " + eglLevel);
                sb.append("\nEGL_NATIVE_RENDERABLE " + nativeRenderable);
                sb.append("\nEGL_SAMPLE_BUFFERS " + sampleBuffers);
                sb.append("\nEGL_SAMPLES " + samples);
                sb.append("\nEGL_NATIVE_VISUAL_TYPE " + nativeVisualType);
                sb.append("\nEGL_SURFACE_TYPE " + surfaceType);
                sb.append("\nEGL_TRANSPARENT_TYPE " + transparentType);

                // 32 bpp
                if (red == 8 && green == 8 && blue == 8 && alpha == 8 && highestscore < 10) {
                    highestscore = 10;
                    selectThis = conf;
                    JNexusSurfaceView.logMessage(" "+"RGB="+red+green+blue+" A="+alpha+" D="+depth+" S="+stencil+" ConfigID="+configID);
                    JNexusSurfaceView.logMessage(sb.toString());
                }
                
                // 24-bit color with the requested alpha size
                if (red == 8 && green == 8 && blue == 8 && alpha == alphaSize && highestscore < 9) {		
                    highestscore = 9;
                    selectThis = conf;
                    JNexusSurfaceView.logMessage(" "+"RGB="+red+green+blue+" A="+alpha+" D="+depth+" S="+stencil+" ConfigID="+configID);
                    JNexusSurfaceView.logMessage(sb.toString());
                }
                
                // 16 bpp
                if (red == 5 && green == 6 && blue == 5 && alpha == 0 && highestscore <= 0) {
                    highestscore = 1;
                    selectThis = conf;
                    JNexusSurfaceView.logMessage(" "+"RGB="+red+green+blue+" A="+alpha+" D="+depth+" S="+stencil+" ConfigID="+configID);
                    JNexusSurfaceView.logMessage(sb.toString());
                }
                
                // Exact match of the requested component sizes
                if(red == redSize && green == greenSize && blue == blueSize && alpha == alphaSize && highestscore < 5) {
                    highestscore = 5;
                    selectThis = conf;
                    JNexusSurfaceView.logMessage(" "+"RGB="+red+green+blue+" A="+alpha+" D="+depth+" S="+stencil+" ConfigID="+configID);
                    JNexusSurfaceView.logMessage(sb.toString());
                }
            }
        }
        // Null when no config passes depth and stencil or none matches a scored layout.
        // chooseConfig then throws.
        return selectThis;
    }
}
