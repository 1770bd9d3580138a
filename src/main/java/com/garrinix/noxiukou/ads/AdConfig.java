package com.garrinix.noxiukou.ads;

import android.content.Context;

/**
 * Ad settings, kept in the app's SharedPreferences.
 */
public class AdConfig {
    public static final String PREFS = "ad_config";

    /**
     * The show rate in percent for an ad position, as a string. "0" shows nothing.
     */
    public static String getShowRate(Context context, int position) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("show_rate_" + position, "100");
    }

    /**
     * The ad networks to try, in order, comma-separated.
     */
    public static String getNetworkOrder() {
        return "admob";
    }
}
