/*
 * Holds one popup offer per ad unit ID. load passes a fresh Campaign to loadPlacement, and
 * onPlacementLoaded stores the result. The impression ID, click tracking URL and page URL are read
 * from that result, and all three are null until a load has delivered data.
 */
package ly.persona.sdk;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Class that keeps the data and produce showing and building of advertise objects
 */
public class Placement extends AdPresenter<Placement, ErrorCallback> {

    /**
     * Null ad unit IDs share the empty key, and the double lookup in getInstance keeps one
     * instance per key.
     */
    private static final Map<String, Placement> instances = new ConcurrentHashMap<>();
    protected Campaign data;

    protected Placement() {
        // empty constructor
    }

    public static Placement getInstance(final String adUnitId) {
        final String key = adUnitId != null ? adUnitId : "";

        Placement result = instances.containsKey(key) ? instances.get(key) : null;

        if (result == null) {
            synchronized (Placement.class) {

                result = instances.containsKey(key) ? instances.get(key) : null;

                if (result == null) {
                    result = new Placement();
                    result.setPlacementName(key);
                    instances.put(key, result);
                }

            }
        }

        return result;
    }

    /**
     * Loads this offer from the ad server; PopupOfferActivity shows it once loaded.
     */
    public void load() {
        loadPlacement(new Campaign());
    }

    @Override
    void onPlacementLoaded(final ErrorInfo result) {
        data = (Campaign) result;
    }

    @Override
    public boolean isReady() {
        return super.isReady() && !TextUtils.isEmpty(getPlacementName());
    }

    String getImpressionId() {
        return data == null ? null : data.impressionId;
    }

    String getClickUrl() {
        return data == null ? null : data.trackingUrl;
    }

    @Override
    final String getPayload() {
        // The base URL is the page that the popup activity displays.
        return data == null ? null : data.baseUrl;
    }

}
