package com.garrinix.noxiukou.nativead;

import com.garrinix.noxiukou.nativead.data.NativeAdWrapper;

import java.util.ArrayList;
import java.util.List;

public class AdListUtil {
    public static final int MAX_CACHED = 5;

    /**
     * The ads not shown yet, in their order.
     */
    public static List<NativeAdWrapper> filterAds(List<NativeAdWrapper> ads) {
        List<NativeAdWrapper> unused = new ArrayList<>();
        for (NativeAdWrapper ad : ads) {
            if (!ad.isUsed()) {
                unused.add(ad);
            }
        }
        return unused;
    }

    /**
     * The first (newest) five ads at most.
     */
    public static List<NativeAdWrapper> trimAds(List<NativeAdWrapper> ads) {
        return new ArrayList<>(ads.subList(0, Math.min(MAX_CACHED, ads.size())));
    }
}
