/*
 * Button listener for a dialog that holds the Nexus interface; on a click, it reads the
 * interface's social manager only if one is set.
 */
package com.allatia;

import android.content.DialogInterface;

final class NexusDialogDismissListener implements DialogInterface.OnClickListener
{
    final JNexusInterface nexus;

    NexusDialogDismissListener(JNexusInterface nexus)
    {
        this.nexus = nexus;
    }

    public final void onClick(DialogInterface dialog, int id)
    {
        if (nexus.socialManager != null)
        {
            SocialManager manager = nexus.socialManager;
        }
    }
}
