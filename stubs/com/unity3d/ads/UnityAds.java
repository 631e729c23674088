// Stand-in for the Unity Ads 3.x SDK (com.unity3d.ads.UnityAds): no network, every placement is served locally.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class UnityAds {

    public enum FinishState { COMPLETED, SKIPPED, ERROR }

    public enum UnityAdsError { }

    private static IUnityAdsListener listener;

    /** Initialises and, on the main thread, tells the listener ads are ready (every placement is, so none is named). */
    public static void initialize(Activity activity, String gameId, IUnityAdsListener unityAdsListener) {
        listener = unityAdsListener;
        new Handler(Looper.getMainLooper()).post(() -> unityAdsListener.onUnityAdsReady(null));
    }

    /** Plays an ad to its end, told to the listener of the latest initialisation on the main thread. */
    public static void show(Activity activity, String placementId) {
        IUnityAdsListener current = listener;
        if (current == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            current.onUnityAdsStart(placementId);
            current.onUnityAdsFinish(placementId, FinishState.COMPLETED);
        });
    }
}
