// Stand-in for AdColony's interstitial (com.adcolony.sdk.AdColonyInterstitial).
package com.adcolony.sdk;

import android.os.Handler;
import android.os.Looper;

public class AdColonyInterstitial {

    private final AdColonyInterstitialListener listener;
    private boolean expired;

    AdColonyInterstitial(AdColonyInterstitialListener listener) {
        this.listener = listener;
    }

    /** Shows the ad once: opened, rewarded, then expiring, on the main thread. */
    public boolean show() {
        if (expired) {
            return false;
        }
        expired = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onOpened(this);
            AdColony.rewardListener.onReward(new AdColonyReward());
            listener.onExpiring(this);
        });
        return true;
    }

    /** Whether the ad has expired (an ad expires once shown). */
    public boolean isExpired() {
        return expired;
    }
}
