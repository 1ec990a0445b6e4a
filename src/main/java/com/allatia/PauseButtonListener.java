/*
 * Toggle for the pause button. A click while paused asks the service to continue, otherwise to
 * pause.
 */
package com.allatia;

import android.view.View;

final class PauseButtonListener implements View.OnClickListener
{
    final GooglePlayDownloader downloader;

    PauseButtonListener(GooglePlayDownloader downloader)
    {
        this.downloader = downloader;
    }

    public final void onClick(View view)
    {
        if (downloader.paused)
        {
            if (downloader.downloaderService != null)
                downloader.downloaderService.requestContinueDownload();
        }
        else if (downloader.downloaderService != null)
            downloader.downloaderService.requestPauseDownload();
        // The flag flips even when no service is bound and no request was sent.
        downloader.setPaused(!downloader.paused);
    }
}
