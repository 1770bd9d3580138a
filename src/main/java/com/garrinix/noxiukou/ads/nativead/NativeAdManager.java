/*
 * Gives screens a single call for native ads: showAd passes the container to AdManager with
 * network index 0, which shows an ad and then preloads both caches.
 */
package com.garrinix.noxiukou.ads.nativead;

import android.content.Context;
import android.widget.RelativeLayout;

import com.garrinix.noxiukou.ads.AdManager;

/**
 * The screens' entry point for native ads.
 */
public class NativeAdManager {
    private static NativeAdManager instance;

    public static NativeAdManager getInstance() {
        if (instance == null) {
            instance = new NativeAdManager();
        }
        return instance;
    }

    public void showAd(Context context, RelativeLayout container) {
        AdManager.getInstance().showNative(context, container, 0);
    }
}
