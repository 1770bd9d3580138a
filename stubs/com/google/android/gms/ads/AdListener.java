// Stand-in for the ad service's SDK (not rebuilt here): only the members this app calls.
package com.google.android.gms.ads;

/**
 * Receives the events of one ad view. Every event does nothing unless overridden.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
