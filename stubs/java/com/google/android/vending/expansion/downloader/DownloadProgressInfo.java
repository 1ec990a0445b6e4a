/*
 * Stand-in for the APK expansion downloader library (com.google.android.vending.expansion.downloader),
 * which no registry serves here: a small working replacement written from this project's callers.
 */
package com.google.android.vending.expansion.downloader;

/** One progress report: bytes in all and so far, milliseconds left, speed in kB/s. */
public class DownloadProgressInfo {
    public long mOverallTotal;
    public long mOverallProgress;
    public long mTimeRemaining;
    public float mCurrentSpeed;

    public DownloadProgressInfo(long overallTotal, long overallProgress, long timeRemaining, float currentSpeed) {
        mOverallTotal = overallTotal;
        mOverallProgress = overallProgress;
        mTimeRemaining = timeRemaining;
        mCurrentSpeed = currentSpeed;
    }
}
