// Stand-in for the AdGem offer-wall SDK: the wall, shown, pays its registered callbacks for one offer and closes.
package com.adgem.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AdGem {
    /** What the stand-in wall's one offer pays. */
    static final int OFFER_REWARD = 100;
    private static final AdGem instance = new AdGem();

    private final List<OfferWallCallback> callbacks = new ArrayList<>();
    private PlayerMetadata playerMetadata;

    public static AdGem get() {
        return instance;
    }

    public void registerOfferWallCallback(OfferWallCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregisterOfferWallCallback(OfferWallCallback callback) {
        callbacks.remove(callback);
    }

    public void setPlayerMetaData(PlayerMetadata playerMetadata) {
        this.playerMetadata = playerMetadata;
    }

    /**
     * Nothing appears on screen here, unlike the real SDK, whose call opens its offer wall for the
     * user to pick offers.
     */
    public void showOfferWall(Context context) {
        if (playerMetadata == null || playerMetadata.id == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (OfferWallCallback callback : new ArrayList<>(callbacks)) {
                    callback.onOfferWallReward(OFFER_REWARD);
                    callback.onOfferWallClosed();
                }
            }
        });
    }
}
