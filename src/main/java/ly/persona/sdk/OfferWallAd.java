/*
 * Opens an offer wall for a placement in its own activity. show checks the network, placement
 * name, showing state and readiness in that order and reports the first failure; if all pass, it
 * starts OfferWallActivity with the placement name as an extra. getPayload builds the wall URL
 * from the app, user, advertising ID, locale and an optional publisher click ID.
 */
package ly.persona.sdk;

import android.content.Intent;
import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Class that keeps the data and produce showing and building of advertise objects
 */
public final class OfferWallAd extends BaseAdPresenter<OfferWallAd, ErrorCallback> {

    /**
     * One instance per ad unit ID, with a null ID mapped to the empty key; getInstance re-checks
     * the map under the class lock.
     */
    private static final Map<String, OfferWallAd> instances = new ConcurrentHashMap<>();

    protected OfferWallAd() {
        // empty constructor
    }

    public static OfferWallAd getInstance(final String adUnitId) {
        final String key = adUnitId != null ? adUnitId : "";

        OfferWallAd result = instances.containsKey(key) ? instances.get(key) : null;

        if (result == null) {
            synchronized (OfferWallAd.class) {

                result = instances.containsKey(key) ? instances.get(key) : null;

                if (result == null) {
                    result = new OfferWallAd();
                    result.setPlacementName(key);
                    instances.put(key, result);
                }

            }
        }

        return result;
    }

    @Override
    public boolean isReady() {
        return super.isReady() && !TextUtils.isEmpty(getPlacementName());
    }

    @Override
    final String getPayload() {
        final EnvironmentRequest builder = new EnvironmentRequest(Environment.PERSONA, "/androidwidget/");
        builder.setUrlParams(buildParams());

        final String result = builder.buildUrl();

        DebugLog.debugTagged("OfferWallAd", result);

        return result;
    }

    /**
     * Any exception while filling the map is printed, and the entries added so far are returned.
     */
    protected ParamMap<String, Object> buildParams() {

        final ParamMap<String, Object> result = new ParamMap<>();

        try {

            final AppInfo builder = Sdk.appInfo;

            result.put("appid", getPlacementName());
            result.put("userid", builder.getUserId());
            result.put("google_aid", builder.getAdvertisingId());
            result.put("locale", SdkInfo.getCountryCode(Sdk.getContext()));

            final Map<String, String> params = getParams();

            if (CollectionUtil.isNotEmpty(params) && params.containsKey("pub_click_id")) {
                final String clickId = params.get("pub_click_id");
                // Only a non-empty click ID of at most 32 characters is forwarded. For example, a
                // 40-character ID is dropped silently and the URL is built without it.
                if (!TextUtils.isEmpty(clickId) && clickId.length() <= 32) {
                    result.put("pub_click_id", clickId);
                }

            }

        } catch (Throwable e) {
            e.printStackTrace();
        }

        return result;
    }

    public void show() {

        if (!RestClient.isNetworkAvailable(Sdk.getContext())) {
            handleError(ErrorEvents.createError(3, "No network"));
            return;
        }

        if (TextUtils.isEmpty(getPlacementName())) {
            handleError(ErrorEvents.createError(1, "appId should not be empty."));
            return;
        }

        if (isShowing()) {
            handleError(ErrorEvents.createError(5, "Advertise already has been showed"));
            return;
        }

        if (!isReady()) {
            handleError(ErrorEvents.createError(4, "No ads available now"));
            return;
        }

        final Intent intent = new Intent(Sdk.getContext(), OfferWallActivity.class);
        // Needed because the context may not be an activity, and starting an activity from a
        // non-activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The activity uses this placement name to look up the same instance.
        intent.putExtra("OfferWallAd", getPlacementName());

        logMessage("Starting offers activity");

        Sdk.getContext().startActivity(intent);
    }
}
