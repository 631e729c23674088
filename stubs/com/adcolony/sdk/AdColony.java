// Stand-in for the AdColony ads SDK entry point (com.adcolony.sdk.AdColony): no network, ads are served locally.
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class AdColony {

    static AdColonyRewardListener rewardListener;
    private static String configuredZoneId;

    public static void configure(Activity activity, AdColonyAppOptions options, String appId, String zoneId) {
        configuredZoneId = zoneId;
    }

    public static void setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
    }

    /** Fills the request with a new interstitial when the zone was configured, as on the main thread. */
    public static void requestInterstitial(String zoneId, AdColonyInterstitialListener listener, AdColonyAdOptions options) {
        boolean filled = zoneId != null && zoneId.equals(configuredZoneId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (filled) {
                listener.onRequestFilled(new AdColonyInterstitial(listener));
            } else {
                listener.onRequestNotFilled(new AdColonyZone());
            }
        });
    }
}
