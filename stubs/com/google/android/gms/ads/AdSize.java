// Stand-in for the ad service's SDK (not rebuilt here): only the members this app calls.
package com.google.android.gms.ads;

/**
 * An ad's width and height in dp.
 */
public class AdSize {
    public AdSize(int width, int height) {
    }
}
