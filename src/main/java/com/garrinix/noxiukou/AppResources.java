package com.garrinix.noxiukou;

import com.torvolor.easyclean.R;

/**
 * The app's resources that the ad library uses.
 */
public class AppResources {
    public static class layout {
        public static final int adx_native_view = R.layout.adx_native_view;
    }
}
