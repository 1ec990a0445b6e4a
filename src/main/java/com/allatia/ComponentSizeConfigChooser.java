/*
 * Picks an EGL configuration from requested color, depth and stencil sizes. The constructor turns
 * the sizes into an attribute list for the base chooser, which queries every match and hands them
 * to selectBestConfig. That method filters by minimum depth and stencil and scores each remaining
 * config by its color layout. It keeps the highest scorer and logs each config at the moment it
 * becomes the current pick.
 */
package com.allatia;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

class ComponentSizeConfigChooser extends AbstractConfigChooser
{
    final JNexusSurfaceView surfaceView2;
    /**
     * Requested sizes in bits. Depth and stencil act as minimums, while the color and alpha sizes
     * are compared exactly during scoring.
     */
    protected int redSize;
    protected int greenSize;
    protected int blueSize;
    protected int alphaSize;
    protected int depthSize;
    protected int stencilSize;
    /**
     * One-element output buffer shared by every getConfigAttrib call, so each query overwrites the
     * previous value.
     */
    private int attribValue[];

    public ComponentSizeConfigChooser(JNexusSurfaceView surfaceView, int redSize, int greenSize, int blueSize, int alphaSize, int depthSize, int stencilSize)
    {
        // The list asks for each size and for EGL_CONFIG_CAVEAT equal to EGL_NONE, and ends with
        // EGL_NONE. The base constructor drops that final entry when it appends the ES 2
        // renderable type.
        super(surfaceView, new int[] {
                EGL10.EGL_RED_SIZE, redSize, EGL10.EGL_GREEN_SIZE, greenSize, EGL10.EGL_BLUE_SIZE, blueSize,
                EGL10.EGL_ALPHA_SIZE, alphaSize, EGL10.EGL_DEPTH_SIZE, depthSize, EGL10.EGL_STENCIL_SIZE, stencilSize,
                EGL10.EGL_CONFIG_CAVEAT, EGL10.EGL_NONE, EGL10.EGL_NONE
            });
        attribValue = new int[1];
        surfaceView2 = surfaceView;
        this.redSize = redSize;
        this.greenSize = greenSize;
        this.blueSize = blueSize;
        this.alphaSize = alphaSize;
        this.depthSize = depthSize;
        this.stencilSize = stencilSize;
    }

    /**
     * Returns the queried attribute, or 0 when eglGetConfigAttrib reports failure.
     */
    private int getConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attrib, int defaultValue)
    {
        if(egl.eglGetConfigAttrib(display, config, attrib, attribValue))
            return attribValue[0];
        else
            return 0;
    }

    public final EGLConfig selectBestConfig(EGL10 egl, EGLDisplay display, EGLConfig configs[])
    {
        // Score 0 means no pick yet. Each check needs the current score to be below its own, so
        // among equally scored configs the earliest in the array wins. The 16 bpp check fires only
        // while the score is still 0.
        int highestscore = 0;
        EGLConfig selectThis = null;
        EGLConfig conf;
        for(int i = 0; i < configs.length; i++)
        {
            conf = configs[i];
            int depth = getConfigAttrib(egl, display, conf, EGL10.EGL_DEPTH_SIZE, 0);
            int stencil = getConfigAttrib(egl, display, conf, EGL10.EGL_STENCIL_SIZE, 0);
            // Configs with less depth or stencil than requested are skipped; larger values are
            // accepted.
            if(depth >= depthSize && stencil >= stencilSize)
            {
                int red = getConfigAttrib(egl, display, conf, EGL10.EGL_RED_SIZE, 0);
                int green = getConfigAttrib(egl, display, conf, EGL10.EGL_GREEN_SIZE, 0);
                int blue = getConfigAttrib(egl, display, conf, EGL10.EGL_BLUE_SIZE, 0);
                int alpha = getConfigAttrib(egl, display, conf, EGL10.EGL_ALPHA_SIZE, 0);
                
                // These attributes are read only for the log text built below.
                int configID = getConfigAttrib(egl, display, conf, EGL10.EGL_CONFIG_ID, 0);
                int bufSize = getConfigAttrib(egl, display, conf, EGL10.EGL_BUFFER_SIZE, 0);
                int caveat = getConfigAttrib(egl, display, conf, EGL10.EGL_CONFIG_CAVEAT, 0);
                int eglLevel = getConfigAttrib(egl, display, conf, EGL10.EGL_LEVEL, 0);
                int nativeRenderable = getConfigAttrib(egl, display, conf, EGL10.EGL_NATIVE_RENDERABLE, 0);
                int sampleBuffers = getConfigAttrib(egl, display, conf, EGL10.EGL_SAMPLE_BUFFERS, 0);
                int samples = getConfigAttrib(egl, display, conf, EGL10.EGL_SAMPLES, 0);
                int nativeVisualType = getConfigAttrib(egl, display, conf, EGL10.EGL_NATIVE_VISUAL_TYPE, 0);
                int surfaceType = getConfigAttrib(egl, display, conf, EGL10.EGL_SURFACE_TYPE, 0);
                int transparentType = getConfigAttrib(egl, display, conf, EGL10.EGL_TRANSPARENT_TYPE, 0);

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
                    // Score 10 beats every other check, so an 8/8/8/8 config wins even when
                    // different sizes were requested.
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
                    // The checks run in order on the same config, so a later check can raise a
                    // score set by an earlier one. Example: a request of 5/6/5/0 with depth 16
                    // gives a 565 config with no alpha score 1 at the 16 bpp check, then 5 here. A
                    // later 8/8/8/8 config would still replace it with 10.
                    highestscore = 5;
                    selectThis = conf;
                    JNexusSurfaceView.logMessage(" "+"RGB="+red+green+blue+" A="+alpha+" D="+depth+" S="+stencil+" ConfigID="+configID);
                    JNexusSurfaceView.logMessage(sb.toString());
                }
            }
        }
        // Null when no config passes the depth and stencil filter or matches any color pattern;
        // chooseConfig then throws.
        return selectThis;
    }
}
