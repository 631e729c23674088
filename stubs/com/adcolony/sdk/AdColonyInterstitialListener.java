// Stand-in for AdColony's interstitial listener (com.adcolony.sdk.AdColonyInterstitialListener), with the member names its callers write.
package com.adcolony.sdk;

public interface AdColonyInterstitialListener {

    /** The request was filled. */
    void i(AdColonyInterstitial ad);

    void onRequestNotFilled(AdColonyZone zone);

    /** The ad was opened. */
    void h(AdColonyInterstitial ad);

    /** The ad expires. */
    void e(AdColonyInterstitial ad);
}
