/*
 * Stand-in for the Casee ad network, a service that is not rebuilt here: it shows nothing, and
 * only keeps the state of one fullscreen ad. A requested ad is ready at once.
 */
package com.allatia;

public class CaseeAdManager implements AdManager {
    private int requests;
    private boolean ready;
    private boolean showing;

    public boolean isDisplayingFullscreen() {
        return showing;
    }

    public int requestAd() {
        ready = true;
        return ++requests;
    }

    public boolean isAdFullscreen() {
        return showing;
    }

    public boolean isAdViewAnimating() {
        return false;
    }

    public boolean isAdReady() {
        return ready;
    }

    public boolean showAd() {
        if (!ready)
            return false;
        ready = false;
        showing = true;
        return true;
    }

    public boolean dismissAd() {
        if (!showing)
            return false;
        showing = false;
        return true;
    }
}
