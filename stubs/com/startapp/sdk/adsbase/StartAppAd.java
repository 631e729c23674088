// Stand-in for StartApp's ad (com.startapp.sdk.adsbase.StartAppAd): no network, the rewarded video is served locally.
package com.startapp.sdk.adsbase;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

public class StartAppAd extends Ad {

    public enum AdMode { REWARDED_VIDEO }

    private final Handler main = new Handler(Looper.getMainLooper());
    private VideoListener videoListener;
    private boolean loaded;

    public StartAppAd(Context context) {
    }

    public void setVideoListener(VideoListener videoListener) {
        this.videoListener = videoListener;
    }

    /** Loads an ad and tells the listener it was received, on the main thread. */
    public void loadAd(AdMode mode, AdEventListener listener) {
        main.post(() -> {
            loaded = true;
            listener.onReceiveAd(this);
        });
    }

    /** Shows the loaded video once; the video listener hears it completed. */
    public boolean showAd() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        main.post(() -> videoListener.onVideoCompleted());
        return true;
    }

    // The stand-in shows no exit or return ads, so the activity's lifecycle calls have nothing to do.
    public void onPause() {
    }

    public void onResume() {
    }

    public void onBackPressed() {
    }
}
