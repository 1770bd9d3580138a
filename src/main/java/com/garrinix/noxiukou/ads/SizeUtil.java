package com.garrinix.noxiukou.ads;

import android.content.Context;

public class SizeUtil {
    /**
     * Converts pixels to dp, rounded, and adds addDp.
     */
    public static int pxToDp(Context context, int px, int addDp) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(px / density) + addDp;
    }
}
