package com.garrinix.noxiukou.ads;

import android.content.Context;
import android.widget.RelativeLayout;

import com.garrinix.noxiukou.nativead.NativeAdLoader;

public class AdManager {
    private static AdManager instance;

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * Shows a native ad in the container, then fills the caches so the next show is instant.
     */
    public void showNative(Context context, RelativeLayout container, int networkIndex) {
        NativeAdLoader.getInstance().show(context, container, networkIndex, false);
        NativeAdLoader.getInstance().preloadPrimary(context);
        NativeAdLoader.getInstance().preloadSecondary(context);
    }

    /**
     * Shows a native ad in the container without preloading.
     */
    public void showNativeDirect(Context context, RelativeLayout container, int networkIndex) {
        NativeAdLoader.getInstance().show(context, container, networkIndex, true);
    }
}
