/*
 * Loads, caches and serves downloadable ad campaigns (rewarded videos and playable HTML), with one
 * placement per ad unit ID. loadAds validates state, then on a serial background task asks the
 * server for campaigns, downloads their files through cacheCampaign with retries, and posts start
 * and result callbacks to the main thread. The campaign cache keeps a local set per instance and a
 * global set shared across placements, so files already fetched by another placement are reused.
 * Once cached, the current campaign supplies the payload, tracking URL, video URI and reward info
 * used while showing.
 */
package ly.persona.sdk;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ly.persona.sdk.reward.RewardInfo;

/**
 * Class that keeps the data and produce showing and building of advertise objects
 */
public class CampaignAd extends AdPresenter<CampaignAd, ErrorCallback> {

    /**
     * One instance per ad unit ID; a null ID is stored under the empty key, which makes isReady
     * false for that instance.
     */
    private static final Map<String, CampaignAd> instances = new ConcurrentHashMap<>();

    protected final CampaignCache campaigns = new CampaignCache();

    protected CampaignAd() {
        // empty constructor
    }

    public static CampaignAd getInstance(final String adUnitId) {
        final String key = adUnitId != null ? adUnitId : "";

        CampaignAd result = instances.containsKey(key) ? instances.get(key) : null;

        if (result == null) {
            synchronized (CampaignAd.class) {

                // Re-read under the class lock so that two threads which both missed above cannot
                // each create and register an instance for the same key.
                result = instances.containsKey(key) ? instances.get(key) : null;

                if (result == null) {
                    result = new CampaignAd();
                    result.setPlacementName(key);
                    instances.put(key, result);
                }

            }
        }

        return result;
    }

    @Override
    void onImpressionStarted() {
        // When caching is enabled, starting an impression loads one more campaign so the next ad
        // is ready in advance.
        if (CampaignCache.isEnabled()) {
            loadAds(1);
        }
    }

    /**
     * Returns true when the campaign is usable locally. If it is already in this placement's
     * cache, the result is true. If it is only in the global cache, it is linked locally and the
     * result is true. Otherwise its files are downloaded by type and, on success, it is added to
     * both caches. Invalid campaigns and types other than "rewardedVideo" and "playable" yield
     * false.
     */
    protected boolean cacheCampaign(final CampaignResponse.Campaign campaign) {
        boolean result = false;

        if (CampaignResponse.isValidCampaign(campaign)) {

            result = campaigns.isInLocalCache(campaign);

            if (!result) {
                result = campaigns.isInGlobalCache(campaign);

                if (!result) {
                    final String type = campaign.type;
                    switch (type) {
                        case "rewardedVideo":
                            result = cacheVideo(campaign);
                            break;
                        case "playable":
                            result = cachePlayable(campaign);
                            break;
                    }

                    if (result) {
                        campaigns.addToGlobalCache(campaign);
                        campaigns.addToLocalCache(campaign);
                    }

                    return result;
                }

                // already downloaded by another placement
                campaigns.addToLocalCache(campaign);
            }
        }

        return result;
    }

    protected boolean cachePlayable(final CampaignResponse.Campaign campaign) {
        return Downloader.downloadCampaign(campaign);
    }


    protected boolean cacheVideo(final CampaignResponse.Campaign campaign) {
        return Downloader.downloadVideoAndEndCards(campaign);
    }
    @Override
    public boolean isReady() {
        return Sdk.isInitialized() && campaigns.getCurrent() != null && !TextUtils.isEmpty(getPlacementName());
    }

    protected void resetCampaigns() {
        campaigns.removeCurrent();
    }

    protected void loadAds(final int numOfCampaigns) {

        // Only 1 to 3 campaigns per request are accepted; for example, 0 or 4 fails with code 1
        // before any other check runs.
        if (numOfCampaigns < 1 || numOfCampaigns > 3) {
            handleError(ErrorEvents.createError(1, "numOfCampaigns should be: 0 < numOfCampaigns <= 3"));
            return;
        }

        if (!Sdk.isInitialized()) {
            handleError(ErrorEvents.createError(1, "You should initialize sdk first."));
            return;
        }

        if (TextUtils.isEmpty(getPlacementName())) {
            handleError(ErrorEvents.createError(1, "placementId should not be empty."));
            return;
        }

        if (isLoading()) {
            handleError(ErrorEvents.createError(5, "This ad is loading now, please wait some while"));
            return;
        }

        // A cached campaign must be shown before more are loaded; otherwise error 121 is reported.
        if (!campaigns.canShowCurrent()) {
            handleError(ErrorEvents.createError(121, "Please show an cached ad in order to load more"));
            return;
        }

        // The network check, token check, downloads and callbacks all run on the serial runner, so
        // loads do not overlap in the background; only the callbacks move to the main thread.
        TaskRunner.runSerial(new Runnable() {

            @Override
            public void run() {
                try {
                    if (RestClient.isNetworkAvailable(Sdk.getContext())) {

                        AdManager adManager = AdManager.getInstance();
                        if (!adManager.hasToken()) {
                            handleError(ErrorEvents.createError(1, "You should initialize sdk first."));
                            return;
                        }

                        final Handler handler = new Handler(Looper.getMainLooper());

                        // Posted before caching starts, so onLoadStarted reaches the host app on
                        // the main thread while downloading continues here.
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                final ErrorCallback callback = getCallback();
                                if (callback != null) {
                                    callback.onLoadStarted();
                                }

                            }
                        });

                        // Runs synchronously on this worker thread and sets the loading and loaded
                        // flags that the next post reads.
                        cacheCampaigns(numOfCampaigns);

                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                final ErrorCallback callback = getCallback();

                                if (callback != null) {

                                    // isLoaded is read when the posted runnable runs on the main
                                    // thread, so it reflects the outcome of cacheCampaigns.
                                    if (isLoaded()) {
                                        callback.onLoaded();
                                    } else {
                                        callback.onError(new RuntimeException("No ads available now"));
                                    }

                                }
                            }
                        });

                    } else {
                        // The flags are reset on both failure paths so that isLoading does not
                        // block a later loadAds call.
                        setLoading(false);
                        setLoaded(false);

                        handleError(ErrorEvents.createError(3, "No network"));
                    }
                } catch (Throwable t) {
                    setLoading(false);
                    setLoaded(false);

                    handleError(ErrorEvents.createError(2, "loadAd", t));
                }
            }
        });
    }

    /**
     * Uses the counted loop's hooks: onStart marks loading and clears succeeded, step fetches and
     * caches, shouldContinue stops retrying once a pass has succeeded, and onFinish publishes the
     * result. repeat(3) bounds the attempts.
     */
    private void cacheCampaigns(final int numOfCampaigns) {

        new CountedLoop<CampaignResponse>() {

            @Override
            void onStart() {
                setLoading(true);
                succeeded = false;
            }

            @Override
            boolean shouldContinue() {
                return !succeeded;
            }

            @Override
            void step() {
                // The server response is kept in the loop's value, so a retry only re-downloads
                // files. A new request is made only while no response has arrived yet, and a null
                // response ends the pass with nothing changed.
                CampaignResponse response = getValue();

                if (response == null) {
                    response = AdManager.getInstance().restClient.getCampaign(getPlacementName(), numOfCampaigns, campaigns.getCampaignIds());
                    if (response != null) {
                        setValue(response);
                    } else {
                        return;
                    }
                }

                // An empty campaign list leaves succeeded false, so the pass counts as a failure.
                if (CollectionUtil.isNotEmpty(response.campaigns)) {

                    logMessage("Got Campaign entity");

                    final int count = response.campaigns.size();
                    for (int i = 0; i < count; i++) {
                        final CampaignResponse.Campaign campaign = response.campaigns.valueAt(i);

                        final String message = campaign.isRewardedVideoType() ?
                                "Try to cache campaign video" :
                                "Try to cache campaign playable html";

                        logMessage(message);

                        // Stops at the first campaign that fails to cache, so succeeded is true
                        // only if every campaign cached. For example, with three campaigns, a
                        // failure on the second leaves it false and the third is never tried.
                        succeeded = cacheCampaign(campaign);

                        if (!succeeded) {
                            break;
                        }
                    }
                }
            }

            @Override
            void onFinish() {
                setLoading(false);
                setLoaded(succeeded);

                final String message = isLoaded() ?
                        "Campaign caching is finished" :
                        "Campaign caching failed";

                logMessage(message);

                // Tells the alarm receiver whether caching failed so it can reschedule.
                CampaignAlarmReceiver.reschedule(!succeeded);
            }

        }.repeat(3);
    }

    String getAndroidPackageId() {
        return isReady() ? campaigns.getCurrent().getAndroidPackageId() : null;
    }

    String getImpressionId() {
        return campaigns.getCurrent() != null ? campaigns.getCurrent().impressionId : null;
    }

    String getPreparedTrackingUrl() {
        return isReady() ? campaigns.getCurrent().getPreparedTrackingUrl() : null;
    }

    Uri getVideoUri() {
        final String hash = campaigns.getCurrent() != null ? campaigns.getCurrent().getHash() : null;
        // Needs both a ready state and a non-empty file hash; otherwise the result is null.
        return isReady() && !TextUtils.isEmpty(hash) ? PersonaFiles.getVideoUri(hash) : null;
    }

    boolean isNotRewarded() {
        return !isRewarded();
    }

    boolean isRewarded() {
        return campaigns.getCurrent() != null && campaigns.getCurrent().isRewardedVideo();
    }

    boolean isVideo() {
        return campaigns.getCurrent() != null && campaigns.getCurrent().isRewardedVideoType();
    }

    @Override
    String getPayload() {
        String result = null;

        if (isReady()) {
            final CampaignResponse.Campaign campaign = campaigns.getCurrent();

            // Rewarded-video-type campaigns provide their stored HTML, while other types provide
            // the path of their cached files.
            result = campaign.isRewardedVideoType() ? campaign.readHtml() : campaign.getCachedPath();
        }

        return result;
    }

    @SuppressWarnings("SameParameterValue")
    @Override
    void setShowing(final boolean showing) {
        super.setShowing(showing);

        final CampaignResponse.Campaign campaign = campaigns.getCurrent();

        // The campaign is marked finished as soon as showing starts, not when playback ends.
        if (showing && campaign != null) {
            campaign.setFinished(true);
        }
    }

    public void loadAd() {
        loadAds(1);
    }

    @Override
    protected void onRewardAllowed() {
        // A reward is delivered client-side only for rewarded video campaigns flagged for client
        // reward; other campaigns never produce an onRewarded call.
        if (campaigns.getCurrent() != null && campaigns.getCurrent().isRewardedVideo() && campaigns.getCurrent().isClientReward()) {
            final RewardInfo rewardInfo = campaigns.getCurrent().toRewardInfo();
            logMessage("User rewarded: " + rewardInfo.toString());

            final ErrorCallback callback = getCallback();

            if (callback != null) {
                callback.onRewarded(rewardInfo);
            }
        }
    }
}
