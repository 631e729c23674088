// Stand-in for AdColony's interstitial listener (com.adcolony.sdk.AdColonyInterstitialListener).
package com.adcolony.sdk;

public interface AdColonyInterstitialListener {

    /** The request was filled. */
    void onRequestFilled(AdColonyInterstitial ad);

    void onRequestNotFilled(AdColonyZone zone);

    /** The ad was opened. */
    void onOpened(AdColonyInterstitial ad);

    /** The ad expires. */
    void onExpiring(AdColonyInterstitial ad);
}
