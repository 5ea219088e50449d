package com.appodeal.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.appodeal.ads.utils.Log;

/**
 * Stand-in for the Appodeal ad SDK, an outside service that no registry here serves. It does the
 * network's part plainly: every requested ad loads at once, and a shown banner or MREC is the
 * app's own view made visible. No ad is fetched.
 */
public class Appodeal {
    public static final int INTERSTITIAL = 1;
    public static final int BANNER = 2;
    public static final int BANNER_BOTTOM = 4;
    public static final int MREC = 8;

    private static int bannerViewId;
    private static int mrecViewId;
    private static Activity bannerLoadedIn;
    private static BannerCallbacks bannerCallbacks;
    private static InterstitialCallbacks interstitialCallbacks;
    private static MrecCallbacks mrecCallbacks;

    public static void disableWriteExternalStoragePermissionCheck() {
    }

    public static void disableLocationPermissionCheck() {
    }

    public static void setBannerViewId(int id) {
        bannerViewId = id;
    }

    public static void setMrecViewId(int id) {
        mrecViewId = id;
    }

    public static void setLogLevel(Log.LogLevel logLevel) {
    }

    /** Loads each ad type in the mask; the loads are reported later on the main looper. */
    public static void initialize(final Activity activity, String appKey, final int adTypes) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if ((adTypes & BANNER) != 0) {
                    bannerLoadedIn = activity;
                    bannerCallbacks.onBannerLoaded(50, false);
                }
                if ((adTypes & INTERSTITIAL) != 0) interstitialCallbacks.onInterstitialLoaded(false);
                if ((adTypes & MREC) != 0) mrecCallbacks.onMrecLoaded(false);
            }
        });
    }

    public static void setBannerCallbacks(BannerCallbacks callbacks) {
        bannerCallbacks = callbacks;
    }

    public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
        interstitialCallbacks = callbacks;
    }

    public static void setMrecCallbacks(MrecCallbacks callbacks) {
        mrecCallbacks = callbacks;
    }

    public static void show(Activity activity, int adTypes) {
        if ((adTypes & BANNER) != 0) {
            activity.findViewById(bannerViewId).setVisibility(View.VISIBLE);
            bannerCallbacks.onBannerShown();
        }
        if ((adTypes & MREC) != 0) {
            activity.findViewById(mrecViewId).setVisibility(View.VISIBLE);
            mrecCallbacks.onMrecShown();
        }
        if ((adTypes & INTERSTITIAL) != 0) interstitialCallbacks.onInterstitialShown();
    }

    /** Shows the banner again once one has loaded for this activity. */
    public static void onResume(Activity activity, int adTypes) {
        if ((adTypes & BANNER_BOTTOM) != 0 && activity == bannerLoadedIn) show(activity, BANNER);
    }
}
