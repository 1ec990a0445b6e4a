/*
 * Click handler that sets the download service's flags to 1, asks it to continue downloading, and
 * then hides the cellular approval view.
 */
package com.allatia;

import android.view.View;

final class CellularResumeListener implements View.OnClickListener
{
    final GooglePlayDownloader downloader;

    CellularResumeListener(GooglePlayDownloader downloader)
    {
        this.downloader = downloader;
    }

    public final void onClick(View view)
    {
        downloader.downloaderService.setDownloadFlags(1);
        downloader.downloaderService.requestContinueDownload();
        downloader.cellularApprovalView.setVisibility(View.GONE);
    }
}
