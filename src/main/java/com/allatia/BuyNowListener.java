package com.allatia;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;

final class BuyNowListener implements DialogInterface.OnClickListener
{
    final JNexusInterface nexus;

    BuyNowListener(JNexusInterface nexus)
    {
        this.nexus = nexus;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        // Opens the game's store page, then ends the process as Quit does.
        nexus.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + nexus.getPackageName())));
        // Ends the process right after asking for the store page, whichever button or dialog this
        // listener is attached to.
        Process.killProcess(Process.myPid());
    }
}
