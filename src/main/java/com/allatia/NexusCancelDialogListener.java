/*
 * Cancel listener for a dialog that holds the Nexus interface; when cancelled, it reads the
 * interface's social manager only if one is set.
 */
package com.allatia;

import android.content.DialogInterface;

final class NexusCancelDialogListener implements DialogInterface.OnCancelListener
{
    final JNexusInterface nexus;

    NexusCancelDialogListener(JNexusInterface nexus)
    {
        this.nexus = nexus;
    }

    public final void onCancel(DialogInterface dialog)
    {
        if (nexus.socialManager != null)
        {
            SocialManager manager = nexus.socialManager;
        }
    }
}
