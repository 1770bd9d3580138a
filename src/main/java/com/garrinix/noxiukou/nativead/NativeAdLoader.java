/*
 * Shows a native express ad inside a caller-supplied RelativeLayout, and moves on to the next ad
 * network through AdManager when this one cannot fill. show() first reads the configured show
 * rate; a rate of exactly "0" skips straight to the next network index. Otherwise it prefers a
 * cached primary ad, then a cached secondary ad, and only then makes a live request for the
 * primary unit. If the live request fails, it retries once with the secondary unit, and if that
 * also fails it hands the next network index back to AdManager. The preload methods fill the two
 * cache lists kept on the shared instance, and every ad that is placed or loaded for display is
 * recorded through AdShowRecorder.
 */
package com.garrinix.noxiukou.nativead;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.garrinix.noxiukou.AppResources;
import com.garrinix.noxiukou.ads.AdConfig;
import com.garrinix.noxiukou.ads.AdManager;
import com.garrinix.noxiukou.ads.SizeUtil;
import com.garrinix.noxiukou.nativead.AdListUtil;
import com.garrinix.noxiukou.nativead.NativeAdProvider;
import com.garrinix.noxiukou.nativead.data.AdUnitIds;
import com.garrinix.noxiukou.nativead.data.NativeAdWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Reached through getInstance, so that ads cached by preloadPrimary and preloadSecondary are still
 * there for later show calls.
 */
public class NativeAdLoader {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static NativeAdLoader instance;
    /**
     * The view being loaded or shown by the display paths; each display path and the failure
     * fallback replace it, so listeners that read this field always see the latest view.
     */
    private NativeExpressAdView adView;
    /**
     * Overwritten by every view that gets configured, including preloaded ones, so it holds the
     * controller of whichever view was set up last.
     */
    private VideoController videoController;
    /**
     * Loaded secondary-unit ads, newest at index 0; the display path takes index 0 and removes it.
     */
    private List<NativeAdWrapper> secondaryAds = new ArrayList<>();
    /**
     * Loaded primary-unit ads, kept in the same newest-first order as secondaryAds.
     */
    private List<NativeAdWrapper> primaryAds = new ArrayList<>();

    /**
     * Creates the instance lazily on first use.
     */
    public static NativeAdLoader getInstance() {
        if (instance == null) {
            instance = new NativeAdLoader();
        }
        return instance;
    }

    /**
     * networkIndex is this provider's position in the comma-separated network order; useDirectShow
     * chooses which AdManager entry point continues the chain on a skip or a failure.
     */
    public void show(final Context context, final RelativeLayout view, final int networkIndex, final boolean useDirectShow) {

        if (null == view) {
            return;
        }
        String showPercent = AdConfig.getShowRate(context, 0);
        // Only the exact string "0" suppresses display; any other value, including a partial rate,
        // goes on to show an ad.
        if (!TextUtils.equals("0", showPercent)) {// 要显示
            // Kept hidden until an ad is in place: the cached paths make it visible at once, the
            // live paths only in onAdLoaded.
            view.setVisibility(View.GONE);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with attachToRoot false, so the frame joins the container only through the
            // explicit addView calls further down.
            final FrameLayout frameLayout = (FrameLayout) inflater.inflate(AppResources.layout.adx_native_view, view, false);
            // Both the list and its first element are null-checked, so an empty list or a null
            // head falls through to the next source.
            if (null != primaryAds && primaryAds.size() > 0 && null != primaryAds.get(0)) {
                showPrimaryCached(view, context, frameLayout);
            } else if (null != secondaryAds && secondaryAds.size() > 0 && null != secondaryAds.get(0)) {
                showSecondaryCached(view, context, frameLayout);
            } else {
                // Neither cache has an ad, so a live request is built for the primary unit.
                adView = new NativeExpressAdView(context);
                Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                DisplayMetrics outMetrics = new DisplayMetrics();
                display.getMetrics(outMetrics);
                int measuredWidth = outMetrics.widthPixels;
                int designDpWidth = 320;
                int designDpHeigh = 159;

                // Margin of 20 is taken off the dp width, then the result is clamped to 280..1200;
                // for example a 360 dp screen gives 340.
                int width = SizeUtil.pxToDp(context, measuredWidth, 0) - 20;
                if (width < 280) {
                    width = 280;
                } else if (width > 1200) {
                    width = 1200;
                }
                // Multiplying before dividing keeps integer precision: for width 340, 340*159 =
                // 54060, 54060/320 = 168, minus 20 gives 148, which the check below raises to 250.
                int heigh = width * designDpHeigh / designDpWidth - 20;//默认高度
                if (heigh < 250) {
                    heigh = 250;
                } else if (heigh > 1200) {
                    heigh = 1200;
                }

                loadAndShow(heigh, width, context, frameLayout, view, networkIndex, useDirectShow);
            }
        } else if (TextUtils.equals("0", showPercent)) {
            // Moves on only when a later provider exists: for an order "a,b,c" the split has
            // length 3, so indices 0 and 1 advance and index 2 stops here.
            if (networkIndex < AdConfig.getNetworkOrder().split(",").length - 1) {
                loadNextProvider(context, view, networkIndex, useDirectShow);
            }
        }
    }

    /**
     * Sets up the adView field for the primary unit and attaches the fallback listener before
     * loadAd, so this request's callbacks reach it. The view is put into the layout while the
     * request is still pending.
     */
    private void loadAndShow(int heigh, int width, Context context, FrameLayout frameLayout, RelativeLayout view, int networkIndex, boolean useDirectShow) {
        // The Mobile Ads AdSize constructor takes its width and height in dp, matching the dp
        // values computed by the caller.
        AdSize adSize = new AdSize(width, heigh);

        AdRequest request = new AdRequest.Builder().build();

        adView.setAdUnitId(AdUnitIds.primaryNativeId);
        adView.setAdSize(adSize);
        // Video creatives start muted.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();
        adView.setVideoOptions(videoOptions);
        videoController = adView.getVideoController();
        videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        // Must run before loadAd below; otherwise a failure or load callback could arrive with no
        // listener set.
        loadWithFallback(context, frameLayout, view, networkIndex, useDirectShow);

        adView.loadAd(request);
        frameLayout.removeAllViews();
        // A View can have only one parent, and addView would throw if one were still attached. The
        // old parent is cleared entirely, which also removes any siblings it holds.
        ViewParent viewParent = adView.getParent();
        if (null != viewParent) {
            ((ViewGroup) adView.getParent()).removeAllViews();
        }
        frameLayout.addView(adView);
        // Empties the caller's container so the new frame is its only child.
        view.removeAllViews();
        view.addView(frameLayout);
    }


    /**
     * On primary failure, builds a replacement view for the secondary unit with the same size
     * calculation. It stores that view in the adView field and loads it into the same frame and
     * container.
     */
    private void loadWithFallback(final Context context, final FrameLayout frameLayout, final RelativeLayout view, final int networkIndex, final boolean useDirectShow) {
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // The failed view stays in frameLayout until removeAllViews further down replaces
                // it with this one.
                adView = new NativeExpressAdView(context);
                Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                DisplayMetrics outMetrics = new DisplayMetrics();
                display.getMetrics(outMetrics);
                int measuredWidth = outMetrics.widthPixels;
                int designDpWidth = 320;
                int designDpHeigh = 159;

                int width = SizeUtil.pxToDp(context, measuredWidth, 0) - 20;
                if (width < 280) {
                    width = 280;
                } else if (width > 1200) {
                    width = 1200;
                }
                int heigh = width * designDpHeigh / designDpWidth - 20;//默认高度
                if (heigh < 250) {
                    heigh = 250;
                } else if (heigh > 1200) {
                    heigh = 1200;
                }

                AdSize adSize = new AdSize(width, heigh);

                AdRequest request = new AdRequest.Builder().build();
                // Retries with the secondary unit; this is the single retry before moving to
                // another network.
                adView.setAdUnitId(AdUnitIds.secondaryNativeId);
                adView.setAdSize(adSize);
                VideoOptions videoOptions = new VideoOptions.Builder()
                        .setStartMuted(true)
                        .build();
                adView.setVideoOptions(videoOptions);
                videoController = adView.getVideoController();
                videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                    @Override
                    public void onVideoEnd() {
                        super.onVideoEnd();
                    }
                });
                // This inner listener is the end of the fallback: a second failure continues the
                // network chain instead of retrying again.
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                        // Same bounds rule as in show: the next index is tried only when one
                        // remains in the network order.
                        if (networkIndex < AdConfig.getNetworkOrder().split(",").length - 1) {//加载下一个
                            if (useDirectShow) {
                                AdManager.getInstance().showNativeDirect(context, view, networkIndex + 1);
                            } else {
                                AdManager.getInstance().showNative(context, view, networkIndex + 1);
                            }
                        }
                    }

                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // The container becomes visible only after the secondary ad has actually
                        // loaded.
                        view.setVisibility(View.VISIBLE);
                        onAdShown(context);
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                    }
                });
                adView.loadAd(request);
                frameLayout.removeAllViews();
                ViewParent viewParent = adView.getParent();
                if (null != viewParent) {
                    ((ViewGroup) adView.getParent()).removeAllViews();
                }
                frameLayout.addView(adView);
                view.removeAllViews();
                view.addView(frameLayout);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The primary ad loaded, so the hidden container is shown and the display is
                // recorded.
                view.setVisibility(View.VISIBLE);
                onAdShown(context);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
    }


    /**
     * Uses secondaryAds.get(0), which addSecondaryAd keeps as the newest entry. The precondition
     * is a non-empty list with a non-null head, checked in show.
     */
    private void showSecondaryCached(final RelativeLayout view, final Context context, final FrameLayout frameLayout) {
        view.setVisibility(View.VISIBLE);
        frameLayout.removeAllViews();
        adView = secondaryAds.get(0).getAdView();
        // A cached view may still be attached from an earlier placement, so it is detached before
        // being added.
        ViewParent viewParent = adView.getParent();
        if (null != viewParent) {
            ((ViewGroup) adView.getParent()).removeAllViews();
        }
        frameLayout.addView(adView);
        // Replaces the preload listener, so a later onAdLoaded on this view no longer adds it back
        // to the cache.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
        view.removeAllViews();
        view.addView(frameLayout);
        // The ad is flagged as used and then removed from the cache, so the next show takes a
        // different ad.
        secondaryAds.get(0).setUsed(true);
        secondaryAds.remove(0);
        onAdShown(context);
    }


    /**
     * Same steps as showSecondaryCached but for the primary cache; show calls it first because
     * primary ads take priority.
     */
    private void showPrimaryCached(final RelativeLayout view, final Context context, final FrameLayout frameLayout) {
        view.setVisibility(View.VISIBLE);
        frameLayout.removeAllViews();
        adView = primaryAds.get(0).getAdView();
        ViewParent viewParent = adView.getParent();
        if (null != viewParent) {
            ((ViewGroup) adView.getParent()).removeAllViews();
        }
        frameLayout.addView(adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
        view.removeAllViews();
        view.addView(frameLayout);
        consumePrimaryAd();
        onAdShown(context);
    }

    /**
     * Marks the head of primaryAds as used and removes it; the list must not be empty, which show
     * checks before the call.
     */
    private void consumePrimaryAd() {
        primaryAds.get(0).setUsed(true);
        primaryAds.remove(0);
    }


    /**
     * Records one ad display; cached paths call it at once, live paths only from onAdLoaded.
     */
    private void onAdShown(Context context) {
        com.garrinix.noxiukou.nianl.util.AdShowRecorder.record(context);
    }

    /**
     * Passes networkIndex + 1 to AdManager; callers check beforehand that such an index exists in
     * the network order.
     */
    private void loadNextProvider(Context context, RelativeLayout view, int networkIndex, boolean useDirectShow) {
        if (useDirectShow) {
            AdManager.getInstance().showNativeDirect(context, view, networkIndex + 1);
        } else {
            AdManager.getInstance().showNative(context, view, networkIndex + 1);
        }
    }

    /**
     * Does nothing when no secondary unit id is set. A request is started while the list holds up
     * to MAX_CACHED entries, and the list is trimmed when a result is added.
     */
    public void preloadSecondary(final Context context) {
        if (TextUtils.isEmpty(AdUnitIds.secondaryNativeId)) {
            return;
        }
        if (secondaryAds.size() <= AdListUtil.MAX_CACHED) {
            // This local view shadows the adView field, so preloading does not replace the view on
            // screen, though videoController below is still overwritten.
            final NativeExpressAdView adView = new NativeExpressAdView(context);
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            int measuredWidth = outMetrics.widthPixels;
            int designDpWidth = 320;
            int designDpHeigh = 159;

            int width = SizeUtil.pxToDp(context, measuredWidth, 0) - 20;
            if (width < 280) {
                width = 280;
            } else if (width > 1200) {
                width = 1200;
            }
            int heigh = width * designDpHeigh / designDpWidth - 20;//默认高度
            if (heigh < 250) {
                heigh = 250;
            } else if (heigh > 1200) {
                heigh = 1200;
            }

            final AdSize adSize = new AdSize(width, heigh);
            AdRequest request = new AdRequest.Builder().build();
            adView.setAdUnitId(AdUnitIds.secondaryNativeId);
            adView.setAdSize(adSize);
            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(true)
                    .build();
            adView.setVideoOptions(videoOptions);
            videoController = adView.getVideoController();
            videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });
            // Only onAdLoaded acts; a failed preload leaves the cache unchanged and is not retried
            // here.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The loaded view is wrapped and cached, not shown; it stays unattached until
                    // a show call takes it.
                    NativeAdWrapper wrapper = NativeAdProvider.getInstance().wrap(adView);
                    addSecondaryAd(wrapper);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }
            });
            adView.loadAd(request);
        }
    }

    /**
     * Inserts at index 0 so the newest ad is shown first, then replaces the list with the results
     * of filterAds and trimAds, in that order.
     */
    private void addSecondaryAd(NativeAdWrapper wrapper) {
        secondaryAds.add(0, wrapper);
        secondaryAds = AdListUtil.filterAds(secondaryAds);
        secondaryAds = AdListUtil.trimAds(secondaryAds);
    }


    /**
     * Mirrors preloadSecondary for the primary unit id and the primaryAds cache.
     */
    public void preloadPrimary(final Context context) {
        if (TextUtils.isEmpty(AdUnitIds.primaryNativeId)) {
            return;
        }
        if (primaryAds.size() <= AdListUtil.MAX_CACHED) {
            final NativeExpressAdView adView = new NativeExpressAdView(context);
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            int measuredWidth = outMetrics.widthPixels;
            int designDpWidth = 320;
            int designDpHeigh = 159;

            int width = SizeUtil.pxToDp(context, measuredWidth, 0) - 20;
            if (width < 280) {
                width = 280;
            } else if (width > 1200) {
                width = 1200;
            }
            int heigh = width * designDpHeigh / designDpWidth - 20;//默认高度
            if (heigh < 250) {
                heigh = 250;
            } else if (heigh > 1200) {
                heigh = 1200;
            }

            final AdSize adSize = new AdSize(width, heigh);
            AdRequest request = new AdRequest.Builder().build();
            adView.setAdUnitId(AdUnitIds.primaryNativeId);
            adView.setAdSize(adSize);
            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(true)
                    .build();
            adView.setVideoOptions(videoOptions);
            videoController = adView.getVideoController();
            videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    NativeAdWrapper wrapper = NativeAdProvider.getInstance().wrap(adView);
                    addPrimaryAd(wrapper);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }
            });
            adView.loadAd(request);
        }
    }

    /**
     * Same newest-first insert, filter and trim as addSecondaryAd, applied to primaryAds.
     */
    private void addPrimaryAd(NativeAdWrapper wrapper) {
        primaryAds.add(0, wrapper);
        primaryAds = AdListUtil.filterAds(primaryAds);
        primaryAds = AdListUtil.trimAds(primaryAds);
    }
}
