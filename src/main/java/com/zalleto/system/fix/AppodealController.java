/*
 * Sets up the Appodeal ad SDK for banner, interstitial and MREC ads as soon as it is constructed,
 * then shows each ad when its load callback fires. Setup points the SDK at the layout's banner and
 * MREC views, initializes it with the key from resources, and then registers the three callback
 * sets. The first banner load also pushes the activity's main layout up with a bottom margin
 * before the banner is shown. The boolean fields are written by the callbacks and read through
 * package-private getters that the activity can poll.
 */
package com.zalleto.system.fix;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.BannerCallbacks;
import com.appodeal.ads.InterstitialCallbacks;
import com.appodeal.ads.MrecCallbacks;

public class AppodealController {
    /**
     * Serves as the SDK context, and as the source of the banner view, the main layout and the key
     * string.
     */
    private MainActivity activity;

    private boolean isInterstitialLoaded;
    /**
     * Starts true and is cleared on the first interstitial load, so only that first load shows an
     * interstitial automatically.
     */
    private boolean isInterstitialAllowed = true;
    private boolean isMrecLoaded;
    private boolean isMarginSet;

    public AppodealController(MainActivity activity) {
        this.activity = activity;
        setBannerAndInterstitial();
    }

    private void setBannerAndInterstitial() {
        Log.d("AppoDeal", "setBannerAndInterstitial");
        Appodeal.disableWriteExternalStoragePermissionCheck();
        Appodeal.disableLocationPermissionCheck();

        // The view ids are set before initialize; the three ad types are then requested together
        // by OR-ing their flags.
        Appodeal.setBannerViewId(R.id.appodealBannerView);
        Appodeal.setMrecViewId(R.id.appodealMrecView);

        String appoDealKey = activity.getString(R.string.key_appodeal);
        Appodeal.setLogLevel(com.appodeal.ads.utils.Log.LogLevel.debug);
        Appodeal.initialize(activity, appoDealKey, Appodeal.BANNER | Appodeal.INTERSTITIAL | Appodeal.MREC);

        setMrecCallback();
        setBannerCallback();
        setInterstitialCallback();
    }

    private void setBannerCallback() {
        Log.d("AppoDeal", "setBannerCallback");
        Appodeal.setBannerCallbacks(new BannerCallbacks() {
            @Override
            public void onBannerLoaded(int height, boolean isPrecache) {
                Log.d("AppoDeal", "onBannerLoaded");
                // The margin is applied only on the first banner load; later loads go straight to
                // showing.
                if (!isMarginSet)
                    setMargin();
                Appodeal.show(activity, Appodeal.BANNER);
                activity.getBannerView().setVisibility(View.VISIBLE);
            }

            @Override
            public void onBannerFailedToLoad() {
                Log.d("AppoDeal", "onBannerFailedToLoad");
                // On failure a fresh callback set replaces this one; no reload is requested here.
                setBannerCallback();
            }

            @Override
            public void onBannerShown() {
                Log.d("AppoDeal", "onBannerShown");
            }

            @Override
            public void onBannerClicked() {
                Log.d("AppoDeal", "onBannerClicked");
            }
        });
    }

    private void setInterstitialCallback() {
        Log.d("AppoDeal", "setInterstitialCallback");
        Appodeal.setInterstitialCallbacks(new InterstitialCallbacks() {
            @Override
            public void onInterstitialLoaded(boolean isPrecache) {
                Log.d("AppoDeal", "onInterstitialLoaded");
                // Set on every load and never cleared in this class, so the getter stays true
                // after the first load.
                isInterstitialLoaded = true;
                // Example: the first load shows the ad and clears the flag; a second load only
                // records that an ad is loaded.
                if (isInterstitialAllowed) {
                    isInterstitialAllowed = false;
                    Appodeal.show(activity, Appodeal.INTERSTITIAL);
                }
            }

            @Override
            public void onInterstitialFailedToLoad() {
                Log.d("AppoDeal", "onInterstitialFailedToLoad");
            }

            @Override
            public void onInterstitialShown() {
                Log.d("AppoDeal", "onInterstitialShown");
            }

            @Override
            public void onInterstitialClicked() {
                Log.d("AppoDeal", "onInterstitialClicked");
            }

            @Override
            public void onInterstitialClosed() {
                Log.d("AppoDeal", "onInterstitialClosed");
            }
        });
    }

    private void setMrecCallback() {
        Log.d("AppoDeal", "setMrecCallback");
        Appodeal.setMrecCallbacks(new MrecCallbacks() {
            @Override
            public void onMrecLoaded(boolean isPrecache) {
                Log.d("AppoDeal", "onMrecLoaded");
                isMrecLoaded = true;

                Log.d("AppoDeal", "onMrecLoaded, show");
                // Unlike the interstitial, the MREC is shown on every load.
                Appodeal.show(activity, Appodeal.MREC);
            }

            @Override
            public void onMrecFailedToLoad() {
                Log.d("AppoDeal", "onMrecFailedToLoad");
            }

            @Override
            public void onMrecShown() {
                Log.d("AppoDeal", "onMrecShown");
            }

            @Override
            public void onMrecClicked() {
                Log.d("AppoDeal", "onMrecClicked");
            }
        });
    }


    /**
     * Replaces the main layout's params with match-parent params plus a 50 dp bottom margin,
     * leaving a strip for the banner; any other params the layout had are dropped.
     */
    private void setMargin() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.bottomMargin = convertDensityPixelsToPixels(activity, 50);
        activity.getMainLayout().setLayoutParams(layoutParams);
        isMarginSet = true;
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: at density 2.625, 50 dp gives
     * 131.25 + 0.5 = 131.75, which truncates to 131; at density 2.0 it gives exactly 100.
     */
    private int convertDensityPixelsToPixels(Context context, int densityPixels) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (densityPixels * scale + 0.5f);
    }

    boolean isMrecLoaded() {
        return isMrecLoaded;
    }

    boolean isInterstitialLoaded() {
        Log.d("AppoDeal", "isInterstitialLoaded: " + isInterstitialLoaded);
        return isInterstitialLoaded;
    }
}
