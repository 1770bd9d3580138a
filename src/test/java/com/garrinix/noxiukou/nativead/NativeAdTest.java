/*
 * Checks the native ad path from NativeAdManager.showAd to the loader under Robolectric, where the
 * ad view's loadAd answers on the main looper. A show is judged by the container's visibility, the
 * ad view inside its first child, and the show_count kept by AdShowRecorder. Tests change the
 * static unit ids and get them back afterwards.
 */
package com.garrinix.noxiukou.nativead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.garrinix.noxiukou.ads.AdConfig;
import com.garrinix.noxiukou.ads.nativead.NativeAdManager;
import com.garrinix.noxiukou.nativead.data.AdUnitIds;
import com.garrinix.noxiukou.nianl.util.AdShowRecorder;
import com.google.android.gms.ads.NativeExpressAdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class NativeAdTest {
    /**
     * Read when the test object is built, before any test changes the static ids, so
     * restoreUnitIds can put them back.
     */
    private final String primaryId = AdUnitIds.primaryNativeId;
    private final String secondaryId = AdUnitIds.secondaryNativeId;
    private Activity activity;

    @Before
    public void emptyCaches() throws Exception {
        // Nulling the loader singleton by reflection drops ads cached by earlier tests.
        Field instance = NativeAdLoader.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void restoreUnitIds() {
        AdUnitIds.primaryNativeId = primaryId;
        AdUnitIds.secondaryNativeId = secondaryId;
    }

    @Test
    public void liveShowLoadsThePrimaryUnitAndRecordsIt() {
        RelativeLayout container = show();
        // The load answers only when the main looper runs, so the container is still hidden here.
        assertEquals(View.GONE, container.getVisibility());
        idle();
        assertEquals(View.VISIBLE, container.getVisibility());
        assertTrue(ad(container) instanceof NativeExpressAdView);
        assertEquals(1, shows());
    }

    @Test
    public void failedPrimaryFallsBackToTheSecondaryUnit() {
        // With the primary id cleared, its load reports failure once the looper runs;
        // assertNotSame shows that a different view took its place, and only one show is recorded.
        AdUnitIds.primaryNativeId = "";
        RelativeLayout container = show();
        View primary = ad(container);
        idle();
        assertEquals(View.VISIBLE, container.getVisibility());
        assertNotSame(primary, ad(container));
        assertEquals(1, shows());
    }

    @Test
    public void bothUnitsFailingLeaveTheContainerHidden() {
        AdUnitIds.primaryNativeId = "";
        AdUnitIds.secondaryNativeId = "";
        RelativeLayout container = show();
        idle();
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(0, shows());
    }

    @Test
    public void showRateZeroShowsNothing() {
        // Position 0 is the one showAd uses, so a rate of "0" there must leave the container empty
        // and record nothing.
        activity.getSharedPreferences(AdConfig.PREFS, Context.MODE_PRIVATE).edit().putString("show_rate_0", "0").apply();
        RelativeLayout container = show();
        idle();
        assertEquals(0, container.getChildCount());
        assertEquals(0, shows());
    }

    @Test
    public void cachedAdsShowAtOnceAndAtMostFiveAreKept() {
        // Seven preloads are loaded by one idle; the test expects only five to be kept, the
        // MAX_CACHED of AdListUtil.
        for (int i = 0; i < 7; i++) {
            NativeAdLoader.getInstance().preloadPrimary(activity);
        }
        idle();
        for (int i = 0; i < 5; i++) {
            assertEquals(View.VISIBLE, show().getVisibility());
        }
        // The sixth show finds nothing cached, and since the looper is not run, no new load
        // answers.
        assertEquals(View.GONE, show().getVisibility());
        assertEquals(5, shows());
    }

    private RelativeLayout show() {
        RelativeLayout container = new RelativeLayout(activity);
        NativeAdManager.getInstance().showAd(activity, container);
        return container;
    }

    /**
     * Expects the ad view as the first child of the container's first child.
     */
    private static View ad(RelativeLayout container) {
        return ((ViewGroup) container.getChildAt(0)).getChildAt(0);
    }

    private int shows() {
        return activity.getSharedPreferences(AdConfig.PREFS, Context.MODE_PRIVATE).getInt(AdShowRecorder.KEY_SHOW_COUNT, 0);
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, where the ad view's callbacks arrive.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
