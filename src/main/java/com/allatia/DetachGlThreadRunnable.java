/*
 * Runnable that logs, detaches the GL surface view from its window, and only afterwards kills the
 * app's own process.
 */
package com.allatia;

import android.os.Process;

final class DetachGlThreadRunnable implements Runnable
{
    final JNexusInterface nexus;

    DetachGlThreadRunnable(JNexusInterface nexus)
    {
        this.nexus = nexus;
    }

    public final void run()
    {
        JNexusInterface.logMessage("Detaching GLThread from Window at onDrawFrame");
        nexus.surfaceView.onDetachedFromWindow();
        Process.killProcess(Process.myPid());
    }
}
