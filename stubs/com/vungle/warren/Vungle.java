// Stand-in for the Vungle SDK (com.vungle.warren.Vungle): no network, ads are served locally.
package com.vungle.warren;

import android.os.Handler;
import android.os.Looper;

import com.vungle.warren.error.VungleException;

import java.util.HashSet;
import java.util.Set;

public class Vungle {

    private static final Set<String> loaded = new HashSet<>();

    /** The stand-in has no init (the app never calls one), so it is never initialised. */
    public static boolean isInitialized() {
        return false;
    }

    /** Loads an ad for the placement and tells the callback on the main thread. */
    public static void loadAd(String placementId, LoadAdCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded.add(placementId);
            callback.onAdLoad(placementId);
        });
    }

    public static boolean canPlayAd(String placementId) {
        return loaded.contains(placementId);
    }

    /** Plays the placement's loaded ad to its end on the main thread; callers pass no ad config. */
    public static void playAd(String placementId, Object adConfig, PlayAdCallback callback) {
        boolean playable = loaded.remove(placementId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (playable) {
                callback.onAdStart(placementId);
                callback.onAdEnd(placementId, true, false);
            } else {
                callback.onError(placementId, new VungleException("No ad loaded for " + placementId));
            }
        });
    }
}
