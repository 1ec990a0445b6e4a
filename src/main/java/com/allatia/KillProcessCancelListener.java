/*
 * Dialog cancel handler that exits the app at once by killing the current process, whatever dialog
 * was cancelled.
 */
package com.allatia;

import android.content.DialogInterface;
import android.os.Process;

final class KillProcessCancelListener implements DialogInterface.OnCancelListener
{
    final JNexusInterface nexus;

    KillProcessCancelListener(JNexusInterface nexus)
    {
        this.nexus = nexus;
    }

    public final void onCancel(DialogInterface dialog)
    {
        Process.killProcess(Process.myPid());
    }
}
