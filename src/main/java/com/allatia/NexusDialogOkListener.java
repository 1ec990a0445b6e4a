/*
 * Button listener for a dialog that holds the Nexus interface; on a click, it reads the
 * interface's social manager only if one is set.
 */
package com.allatia;

import android.content.DialogInterface;

final class NexusDialogOkListener implements DialogInterface.OnClickListener
{
    final JNexusInterface nexus;

    NexusDialogOkListener(JNexusInterface nexus)
    {
        this.nexus = nexus;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        if (nexus.socialManager != null)
        {
            SocialManager manager = nexus.socialManager;
        }
    }
}
