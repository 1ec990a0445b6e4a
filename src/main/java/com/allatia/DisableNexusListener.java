/*
 * Dialog button handler that hides the soft input through setSoftInputVisible(false), whichever
 * button was pressed.
 */
package com.allatia;

import android.content.DialogInterface;

final class DisableNexusListener implements DialogInterface.OnClickListener
{
    final JNexusInterface nexus;

    DisableNexusListener(JNexusInterface nexus)
    {
        this.nexus = nexus;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        nexus.setSoftInputVisible(false);
    }
}
