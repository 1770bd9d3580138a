package com.garrinix.noxiukou.nativead.data;

/**
 * Native ad unit ids. Both are the ad service's published sample unit; not final, so they can be
 * set at run time.
 */
public class AdUnitIds {
    public static String primaryNativeId = "ca-app-pub-3940256099942544/2247696110";
    public static String secondaryNativeId = "ca-app-pub-3940256099942544/2247696110";
}
