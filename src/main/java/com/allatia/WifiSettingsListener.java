/*
 * Click handler that opens the system Wi-Fi settings screen by starting an activity for that
 * settings action from the downloader.
 */
package com.allatia;

import android.content.Intent;
import android.view.View;

final class WifiSettingsListener implements View.OnClickListener
{
    final GooglePlayDownloader downloader;

    WifiSettingsListener(GooglePlayDownloader downloader)
    {
        this.downloader = downloader;
    }

    public final void onClick(View view)
    {
        downloader.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
    }
}
