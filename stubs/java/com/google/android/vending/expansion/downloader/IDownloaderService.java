/*
 * Stand-in for the APK expansion downloader library (com.google.android.vending.expansion.downloader),
 * which no registry serves here: a small working replacement written from this project's callers.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/** The requests an activity sends to the download service. */
public interface IDownloaderService {
    void requestPauseDownload();

    void requestContinueDownload();

    // Flag 1: the download may go on over the mobile network.
    void setDownloadFlags(int flags);

    // Registers the messenger that the service reports states and progress to.
    void onClientUpdated(Messenger clientMessenger);
}
