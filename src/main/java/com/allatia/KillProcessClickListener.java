/*
 * Dialog button handler that exits the app at once by killing the current process, whichever
 * button was pressed.
 */
package com.allatia;

import android.content.DialogInterface;
import android.os.Process;

final class KillProcessClickListener implements DialogInterface.OnClickListener
{
    final JNexusInterface nexus;

    KillProcessClickListener(JNexusInterface nexus)
    {
        this.nexus = nexus;
    }

    public final void onClick(DialogInterface dialog, int id)
    {
        Process.killProcess(Process.myPid());
    }
}
