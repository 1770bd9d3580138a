/*
 * record reads show_count from the same preferences file AdConfig uses, starting from 0 when
 * absent, and stores it plus one with apply, so the write lands asynchronously; NativeAdTest reads
 * it back.
 */
package com.garrinix.noxiukou.nianl.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.garrinix.noxiukou.ads.AdConfig;

/**
 * Counts ad displays in the app's SharedPreferences.
 */
public class AdShowRecorder {
    public static final String KEY_SHOW_COUNT = "show_count";

    public static void record(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(AdConfig.PREFS, Context.MODE_PRIVATE);
        prefs.edit().putInt(KEY_SHOW_COUNT, prefs.getInt(KEY_SHOW_COUNT, 0) + 1).apply();
    }
}
