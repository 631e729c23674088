/*
 * Holds one native ad per ad unit ID and keeps the response from its last placement load. load
 * hands a fresh NativeAdResponse to loadPlacement, and onPlacementLoaded stores the result as
 * config. isReady requires that config, along with an initialized SDK and a non-empty placement
 * name.
 */
package ly.persona.sdk;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Class that keeps the data and produce showing and building of advertise objects
 */
public class NativeAd extends AdPresenter<NativeAd, ErrorCallback> {

    /**
     * Keyed by ad unit ID, with a null ID stored under the empty key. getInstance re-checks the
     * map under the class lock so each key gets exactly one instance.
     */
    private static final Map<String, NativeAd> instances = new ConcurrentHashMap<>();

    protected NativeAdResponse config;

    protected NativeAd() {
        // empty constructor
    }

    public static NativeAd getInstance(final String adUnitId) {
        final String key = adUnitId != null ? adUnitId : "";

        NativeAd result = instances.containsKey(key) ? instances.get(key) : null;

        if (result == null) {
            synchronized (NativeAd.class) {

                result = instances.containsKey(key) ? instances.get(key) : null;

                if (result == null) {
                    result = new NativeAd();
                    result.setPlacementName(key);
                    instances.put(key, result);
                }

            }
        }

        return result;
    }

    /**
     * Loads this placement from the ad server; NativeAdActivity shows it once loaded.
     */
    public void load() {
        loadPlacement(new NativeAdResponse());
    }

    @Override
    void onPlacementLoaded(final ErrorInfo result) {
        // The cast assumes the result is the NativeAdResponse passed in from load.
        config = (NativeAdResponse) result;
    }

    @Override
    public void onLinkClicked(final String impressionId) {
        super.onLinkClicked(impressionId);
    }

    @Override
    public void onAdFinished(final String impressionId) {
        super.onAdFinished(impressionId);
    }

    @Override
    public void onAdShowing(final String impressionId) {
        super.onAdShowing(impressionId);
    }

    @Override
    public boolean isReady() {
        return Sdk.isInitialized() && !TextUtils.isEmpty(getPlacementName()) && config != null;
    }
}
