/*
 * Stand-in for the device's EGL context, for Robolectric runs only (see EGLImpl): its GL draws
 * nowhere, and every GL call answers the zero of its type (glGetError: GL_NO_ERROR).
 */
package com.google.android.gles_jni;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

public class EGLContextImpl extends EGLContext {
    /**
     * Proxies GL10 only, so a cast to GL11 fails, unlike on a device.
     */
    private final GL gl = (GL) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
            new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) {
                    Class<?> type = method.getReturnType();
                    return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
                }
            });

    // EGL10's own EGL_NO_CONTEXT is made with this constructor.
    public EGLContextImpl(long handle) {
    }

    public GL getGL() {
        return gl;
    }
}
