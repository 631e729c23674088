// Stand-in for StartApp's rewarded video listener (com.startapp.sdk.adsbase.VideoListener).
package com.startapp.sdk.adsbase;

public interface VideoListener {
    void onVideoCompleted();
}
