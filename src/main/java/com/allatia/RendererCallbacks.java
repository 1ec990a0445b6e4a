package com.allatia;

import javax.microedition.khronos.opengles.GL10;

/**
 * What JNexusSurfaceView's render thread calls on the activity.
 */
public interface RendererCallbacks {
    /**
     * Called on the render thread again each time EGL is recreated.
     */
    void onSurfaceCreated(GL10 gl);

    void onSurfaceChanged(GL10 gl, int width, int height);

    void onDrawFrame(GL10 gl);
}
