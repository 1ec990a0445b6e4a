/*
 * Passes the pending intent carried by the broadcast to the downloader library, which starts
 * GoogleDownloaderService when the expansion download still needs it.
 */
package com.allatia;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

/**
 * Woken by the downloader's alarms; restarts the download service when a download is due.
 */
public class GoogleBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // The tests send an intent without this extra, so pi can be null here, and the service
            // is still started.
            PendingIntent pi = intent.getParcelableExtra(DownloaderClientMarshaller.EXTRA_PENDING_INTENT);
            DownloaderClientMarshaller.startDownloadServiceIfRequired(context, pi, GoogleDownloaderService.class);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("Downloader", "Cannot find own package! MAYDAY!");
            e.printStackTrace();
        }
    }
}
