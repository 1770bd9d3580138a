/*
 * Turns a loaded NativeExpressAdView into a NativeAdWrapper, which starts out unused so cache code
 * can mark it once shown; reached through a lazily created shared instance.
 */
package com.garrinix.noxiukou.nativead;

import com.garrinix.noxiukou.nativead.data.NativeAdWrapper;
import com.google.android.gms.ads.NativeExpressAdView;

public class NativeAdProvider {
    private static NativeAdProvider instance;

    public static NativeAdProvider getInstance() {
        if (instance == null) {
            instance = new NativeAdProvider();
        }
        return instance;
    }

    public NativeAdWrapper wrap(NativeExpressAdView adView) {
        return new NativeAdWrapper(adView);
    }
}
