package com.appodeal.ads;

/** Stand-in for the Appodeal SDK's MREC callbacks (see Appodeal). */
public interface MrecCallbacks {
    void onMrecLoaded(boolean isPrecache);

    void onMrecFailedToLoad();

    void onMrecShown();

    void onMrecClicked();
}
