/*
 * Click handler installed after failed validation; it only sets the downloader's state to
 * STATE_FAILED and changes no views itself.
 */
package com.allatia;

import android.view.View;

import com.google.android.vending.expansion.downloader.IDownloaderClient;

final class RetryValidationListener implements View.OnClickListener
{
    final FileValidationTask task;

    RetryValidationListener(FileValidationTask task)
    {
        this.task = task;
    }

    public final void onClick(View view)
    {
        task.downloader.downloadState = IDownloaderClient.STATE_FAILED;
    }
}
