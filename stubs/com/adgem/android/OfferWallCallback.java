// Stand-in for the AdGem offer-wall SDK's callback (told by AdGem's wall).
package com.adgem.android;

public interface OfferWallCallback {
    void onOfferWallStateChanged(int state);

    void onOfferWallReward(int amount);

    void onOfferWallClosed();
}
