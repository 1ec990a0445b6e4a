package com.allatia;

/**
 * An ad network plug-in that JNexusInterface creates by name and answers the ADS_ commands with.
 */
public interface AdManager {
    boolean isDisplayingFullscreen();

    /**
     * Until this is called, the tests see readiness and showing report failure.
     */
    int requestAd();

    boolean isAdFullscreen();

    boolean isAdViewAnimating();

    boolean isAdReady();

    boolean showAd();

    boolean dismissAd();
}
