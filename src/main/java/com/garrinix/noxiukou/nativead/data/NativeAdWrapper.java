package com.garrinix.noxiukou.nativead.data;

import com.google.android.gms.ads.NativeExpressAdView;

/**
 * A loaded ad view in a cache, and whether it has been shown.
 */
public class NativeAdWrapper {
    private final NativeExpressAdView adView;
    private boolean used;

    public NativeAdWrapper(NativeExpressAdView adView) {
        this.adView = adView;
    }

    public NativeExpressAdView getAdView() {
        return adView;
    }

    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }
}
