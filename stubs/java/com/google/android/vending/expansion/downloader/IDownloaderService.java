/*
 * Stand-in for the APK expansion downloader library (com.google.android.vending.expansion.downloader),
 * which no registry serves here: a small working replacement written from this project's callers.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/** The requests an activity sends to the download service. */
public interface IDownloaderService {
    // Set with setDownloadFlags: the download may go on over the mobile network.
    int FLAGS_DOWNLOAD_OVER_CELLULAR = 1;

    void requestPauseDownload();

    void requestContinueDownload();

    void setDownloadFlags(int flags);

    // Registers the messenger that the service reports states and progress to.
    void onClientUpdated(Messenger clientMessenger);
}
