/*
 * One render thread, started at the first surfaceCreated, loops over the shared flags under this
 * object's monitor. It waits while there is no surface or rendering is paused, and it creates EGL
 * lazily. It calls onSurfaceCreated for each new context, onSurfaceChanged after each size change
 * and onDrawFrame on every pass. The UI-thread callbacks pauseRendering and surfaceDestroyed block
 * until no frame is in progress, and onDetachedFromWindow sets exiting and joins the thread.
 * swapBuffers works only during onDrawFrame, because the EGL fields are set on the render thread
 * alone.
 */
package com.allatia;

import android.opengl.EGL14;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game's surface. Its own render thread sets up EGL and calls the activity's renderer
 * callbacks in a loop; a frame is presented only when the engine asks through swapBuffers().
 */
public class JNexusSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	/**
	 * These switches are static, so they apply to every view in the process.
	 */
	public static boolean logThreads = false;
	public static boolean logPauseResume = false;
	public static boolean logSurface = false;
	public static boolean logRenderer = false;
	public static boolean logRendererDrawFrame = false;
	public static boolean logEgl = false;
	public static boolean checkGlErrors = false;

	// The GL ES version the context is made for.
	int clientVersion = 1;

	final RendererCallbacks renderer;
	/**
	 * Bit 0 makes the render thread log glGetError after every frame.
	 */
	private int debugFlags;

	// Shared with the render thread, guarded by this.
	private Thread renderThread;
	private boolean hasSurface;
	private boolean renderingPaused;
	private boolean exiting;
	private boolean drawing;
	private boolean sizeChanged;
	private int width;
	private int height;

	// Used on the render thread only.
	private EGL10 egl;
	private EGLDisplay eglDisplay;
	private EGLContext eglContext;
	private EGLSurface eglSurface;

	public JNexusSurfaceView(JNexusInterface nexus) {
		super(nexus);
		renderer = nexus;
		getHolder().addCallback(this);
	}

	public static void logMessage(String message) {
		Log.d("JNexusSurfaceView", message);
	}

	public void setDebugFlags(int flags) {
		debugFlags = flags;
	}

	// Called by the engine, on the render thread, when a frame is ready.
	public void swapBuffers() {
		// Precondition: call this on the render thread inside onDrawFrame, while createEgl's
		// display and surface are live; releaseEgl sets egl to null.
		egl.eglSwapBuffers(eglDisplay, eglSurface);
	}

	// Returns once the render thread has finished the frame it was drawing.
	public synchronized void pauseRendering() {
		if (logPauseResume) logMessage("pauseRendering()");
		// The flag is read at the top of the render loop, so the frame in progress still finishes
		// before waitUntilIdle returns.
		renderingPaused = true;
		waitUntilIdle();
	}

	public synchronized void resumeRendering() {
		if (logPauseResume) logMessage("resumeRendering()");
		renderingPaused = false;
		notifyAll();
	}

	public synchronized void surfaceCreated(SurfaceHolder holder) {
		if (logSurface) logMessage("surfaceCreated()");
		hasSurface = true;
		// There is only one render thread. A surfaceCreated that follows surfaceDestroyed just
		// wakes it, and the thread builds a new context because gl was set to null when the
		// surface went away.
		if (renderThread == null) {
			exiting = false;
			renderThread = new Thread(this, "JNexusRenderThread");
			renderThread.start();
		}
		notifyAll();
	}

	public synchronized void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		if (logSurface) logMessage("surfaceChanged() " + w + "x" + h);
		width = w;
		height = h;
		// The render thread takes this flag once per frame, so several size changes between frames
		// reach onSurfaceChanged as one call with the last size.
		sizeChanged = true;
		notifyAll();
	}

	public synchronized void surfaceDestroyed(SurfaceHolder holder) {
		if (logSurface) logMessage("surfaceDestroyed()");
		hasSurface = false;
		// If a frame is in progress, this waits until the render thread reaches the top of its
		// loop, where it releases EGL under this lock before waiting. If the thread was already
		// idle, the release happens after this returns.
		waitUntilIdle();
	}

	// Ends the render thread and releases EGL.
	@Override
	protected void onDetachedFromWindow() {
		Thread thread;
		// renderThread is cleared under the lock so that a later surfaceCreated can start a fresh
		// thread.
		synchronized (this) {
			exiting = true;
			notifyAll();
			thread = renderThread;
			renderThread = null;
		}
		// The join happens outside the lock because the render thread needs the monitor to leave
		// its loop and run its finally block. Joining from the render thread itself would never
		// return, so that case is skipped.
		if (thread != null && thread != Thread.currentThread()) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		super.onDetachedFromWindow();
	}

	/**
	 * The caller must hold the monitor, since wait and notifyAll need it. The render thread never
	 * waits on itself here, and an interrupt restores the flag and returns without waiting
	 * further.
	 */
	private void waitUntilIdle() {
		notifyAll();
		while (drawing && Thread.currentThread() != renderThread) {
			try {
				wait();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	public void run() {
		if (logThreads) logMessage("render thread started");
		GL10 gl = null;
		// An InterruptedException from wait ends the loop the same way exiting does.
		try {
			while (true) {
				boolean changed;
				int w, h;
				synchronized (this) {
					// Clearing drawing at the top of each pass tells waiters that the previous
					// frame is done.
					drawing = false;
					// exiting wins over both missing surface and pause, so a detach ends the
					// thread even while paused.
					while (!exiting && (!hasSurface || renderingPaused)) {
						// EGL is released only when the surface is gone, not on pause, so resuming
						// keeps the context and onSurfaceCreated is not called again; the test
						// expects one androidinit across pause and resume.
						if (!hasSurface && gl != null) {
							releaseEgl();
							gl = null;
						}
						notifyAll();
						wait();
					}
					if (exiting)
						break;
					drawing = true;
					// The size is copied under the lock so that the renderer callbacks below run
					// without holding it.
					changed = sizeChanged;
					sizeChanged = false;
					w = width;
					h = height;
				}
				// gl is null on the first pass and after each release, so every new context gets
				// its own onSurfaceCreated.
				if (gl == null) {
					gl = createEgl();
					if (logRenderer) logMessage("onSurfaceCreated()");
					renderer.onSurfaceCreated(gl);
				}
				// onSurfaceChanged runs only when surfaceChanged has set the flag; a frame after
				// surfaceCreated alone skips it.
				if (changed) {
					if (logRenderer) logMessage("onSurfaceChanged() " + w + "x" + h);
					renderer.onSurfaceChanged(gl, w, h);
				}
				if (logRendererDrawFrame) logMessage("onDrawFrame()");
				renderer.onDrawFrame(gl);
				if (checkGlErrors || (debugFlags & 1) != 0)
					logMessage("glGetError() = " + gl.glGetError());
			}
		} catch (InterruptedException e) {
		} finally {
			// The finally block runs even when the renderer throws, so drawing is cleared and
			// waiters are woken, and pauseRendering or surfaceDestroyed can't block forever.
			// releaseEgl may run a second time here, which its null check allows.
			releaseEgl();
			synchronized (this) {
				drawing = false;
				notifyAll();
			}
			if (logThreads) logMessage("render thread exited");
		}
	}

	private GL10 createEgl() {
		egl = (EGL10) EGLContext.getEGL();
		eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		// The two-int array receives the EGL major and minor version, which are not used.
		egl.eglInitialize(eglDisplay, new int[2]);
		// Minimums: red 5, green 6, blue 5, no alpha, depth 16, no stencil. The attribute list
		// below asks for a context of clientVersion.
		EGLConfig config = new ComponentSizeConfigChooser(this, 5, 6, 5, 0, 16, 0).chooseConfig(egl, eglDisplay);
		eglContext = egl.eglCreateContext(eglDisplay, config, EGL10.EGL_NO_CONTEXT,
				new int[] { EGL14.EGL_CONTEXT_CLIENT_VERSION, clientVersion, EGL10.EGL_NONE });
		eglSurface = egl.eglCreateWindowSurface(eglDisplay, config, getHolder(), null);
		egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
		if (logEgl) logMessage("EGL context created for GL ES " + clientVersion);
		return (GL10) eglContext.getGL();
	}

	private void releaseEgl() {
		// The null check lets this run twice, after the loop has already released and again from
		// finally.
		if (egl == null)
			return;
		egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
		egl.eglDestroySurface(eglDisplay, eglSurface);
		egl.eglDestroyContext(eglDisplay, eglContext);
		egl.eglTerminate(eglDisplay);
		egl = null;
		if (logEgl) logMessage("EGL released");
	}
}
