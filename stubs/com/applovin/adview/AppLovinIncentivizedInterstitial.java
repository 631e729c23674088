// Stand-in for AppLovin's rewarded ad (com.applovin.adview.AppLovinIncentivizedInterstitial): no network, the ad is served locally.
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdRewardListener;

import java.util.HashMap;

public class AppLovinIncentivizedInterstitial {

    private final Handler main = new Handler(Looper.getMainLooper());
    private AppLovinAd ad;

    public static AppLovinIncentivizedInterstitial create(Context context) {
        return new AppLovinIncentivizedInterstitial();
    }

    /** Loads an ad, ready once the main thread runs; callers pass no load listener. */
    public void preload(Object loadListener) {
        main.post(() -> ad = new AppLovinAd());
    }

    public boolean isAdReadyToDisplay() {
        return ad != null;
    }

    /** Shows the loaded ad once: displayed, reward verified, hidden; callers pass no playback listener. */
    public void show(Context context, AppLovinAdRewardListener rewardListener, Object playbackListener,
                     AppLovinAdDisplayListener displayListener) {
        AppLovinAd shown = ad;
        if (shown == null) {
            return;
        }
        ad = null;
        main.post(() -> {
            displayListener.adDisplayed(shown);
            rewardListener.userRewardVerified(shown, new HashMap<>());
            displayListener.adHidden(shown);
        });
    }
}
