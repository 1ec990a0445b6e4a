/*
 * Checks on a worker thread that the downloader's expansion files are present, then updates the
 * downloader screen on the UI thread. onPreExecute shows a verifying status with a cancel button,
 * and doInBackground returns a Boolean. onPostExecute then either launches the game, offers a Play
 * button, or shows a failure status with a retry handler. The task reads and writes fields of the
 * downloader it was given, which the click listeners it installs also use.
 */
package com.allatia;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

final class FileValidationTask extends AsyncTask
{
    final GooglePlayDownloader downloader;
    final Context context;

    FileValidationTask(GooglePlayDownloader downloader, Context context)
    {
        this.downloader = downloader;
        this.context = context;
    }


    // Do validation in async thread
    @Override protected final Object doInBackground(Object[] params)
    {
        // Starts true, so an empty expansion file list counts as valid.
        Boolean result = true;
        for (ExpansionFileInfo expansionFile : downloader.expansionFiles)
        {
            // The expected name depends on whether the entry is the main file and on its version;
            // doesFileExist checks it against the recorded size.
            String fileName = Helpers.getExpansionAPKFileName(context, expansionFile.isMain, expansionFile.version);
            // A missing file fails validation only when its version is above 0; missing
            // entries with version 0 or less are skipped. The first failure ends the loop.
            if(!Helpers.doesFileExist(context, fileName, expansionFile.size, false))
                if(expansionFile.version > 0)
                {
                    result = false;
                    break;
                }
            // Runs for every entry reached, including a missing one whose version is 0 or less.
            Helpers.generateSaveFileName(context, fileName);
        }
        return result;
    }


    // Interpret validation results
    @Override protected final void onPostExecute(Object result)
    {
        // doInBackground always returns a non-null Boolean, so this unboxing does not throw.
        Boolean valid = (Boolean) result;
        if (valid)
        {
            Log.d("Downloader", "onPostExecute("+valid+")");
            // Marked completed before the branch, so the state is set whether the game launches or
            // the Play button is shown.
            downloader.downloadState = IDownloaderClient.STATE_COMPLETED;
            // While validating is still set, the game starts instead of the play screen showing.
            if (downloader.validating)
            {
                downloader.launchTheGame();
                return;
            }
            Log.d("Downloader", "downloader_text_validation_complete");
            downloader.dashboardView.setVisibility(View.VISIBLE);
            downloader.cellularApprovalView.setVisibility(View.GONE);
            downloader.statusText.setText(downloader.getResourceId("downloader_text_validation_complete", "string"));
            // The pause button is reused as the Play button, with the progress bar hidden.
            downloader.pauseButton.setOnClickListener(new PlayButtonListener(this));
            downloader.findViewById(downloader.getResourceId("downloader_DashboardProgress", "id")).setVisibility(View.GONE);
            downloader.pauseButton.setText(downloader.getResourceId("downloader_text_play", "string"));
        }
        else
        {
            Log.d("Downloader", "downloader_text_validation_failed");
            downloader.dashboardView.setVisibility(View.VISIBLE);
            downloader.cellularApprovalView.setVisibility(View.GONE);
            downloader.statusText.setText(downloader.getResourceId("downloader_text_validation_failed", "string"));
            // On failure the same button gets the retry handler but carries the platform's Cancel
            // label.
            downloader.pauseButton.setOnClickListener(new RetryValidationListener(this));
            downloader.pauseButton.setText(android.R.string.cancel);
        }
        super.onPostExecute(valid);
    }


    // Called to prepare UI for validation in progress
    @Override protected final void onPreExecute()
    {
        downloader.dashboardView.setVisibility(View.VISIBLE);
        downloader.cellularApprovalView.setVisibility(View.GONE);
        downloader.statusText.setText(downloader.getResourceId("downloader_text_verifying_download", "string"));
        downloader.pauseButton.setOnClickListener(new CancelVerifyListener(this));
        downloader.pauseButton.setText(downloader.getResourceId("downloader_text_button_cancel_verify", "string"));
        super.onPreExecute();
    }


    // Called on calling publishProgress() in doInBackground()
    @Override protected final void onProgressUpdate(Object[] values)
    {
        // Expects the published values to be a DownloadProgressInfo array and forwards only its
        // first element to the downloader.
        downloader.onDownloadProgress(((DownloadProgressInfo[])values)[0]);
        super.onProgressUpdate(values);
    }
}
