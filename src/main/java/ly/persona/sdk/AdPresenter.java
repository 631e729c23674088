/*
 * Drives the shared lifecycle of a presented ad: when a subclass reports that the ad is showing,
 * was clicked or has finished, it tells the listener from getCallback() and queues a TaskRunner
 * task that sends the matching impression request through AdManager's RestClient. Each tracking
 * task needs a network and a non-empty impression id, and any Throwable it meets goes to
 * handleError with code 2. loadPlacement fetches the placement's answer before onLoaded is
 * delivered on the main thread. The empty methods at the end are hooks that subclasses override to
 * learn when a step has happened.
 */
package ly.persona.sdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import ly.persona.sdk.ErrorCallback;
import ly.persona.sdk.ErrorEvents;
import ly.persona.sdk.ParamMap;

/**
 * Base class for different ad presentation
 */
abstract class AdPresenter<T, L extends ErrorCallback> extends BaseAdPresenter<T, L> {


    /**
     * postImpressionStarted catches its own failures, so onImpressionStarted fires once that call
     * returns, whatever the server answered; it is skipped only when there is no network or the id
     * is empty.
     */
    protected void trackImpressionStarted(final String impressionId) {
        TaskRunner.enqueue(new TaskRunner.ScheduledTask("IMPRESSIONS_STARTED", 0, "") {
            @Override
            public void execute() {
                try {
                    if (RestClient.isNetworkAvailable(Sdk.getContext())) {
                        if (!TextUtils.isEmpty(impressionId)) {
                            AdManager.getInstance().restClient.postImpressionStarted(impressionId);
                            onImpressionStarted();
                        }
                    }
                } catch (Throwable ex) {
                    handleError(ErrorEvents.createError(2, ex));
                }
            }
        });
    }

    /**
     * A null campaign id makes trackClick send the default click request, with no campaignId
     * parameter.
     */
    void onLinkClicked(String impressionId) {
        handleClick(null, impressionId);
    }

    /**
     * Does nothing unless isReady() holds, so an unready presenter makes no listener call and
     * sends no tracking request.
     */
    void handleClick(String campaignId, String impressionId) {
        if (isReady()) {
            logMessage("User has clicked on the link");
            // onClick is posted to the main thread while the click request is queued separately,
            // so neither is ordered before the other.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        final L adCallback = getCallback();
                        if (adCallback != null) {
                            adCallback.onClick();
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
            trackClick(campaignId, impressionId);
        }
    }

    void onAdFinished(String impressionId) {
        if (isReady()) {
            logMessage("Advertise is finished");
            trackReward(impressionId);
        }
    }

    /**
     * Unlike a click, onShow runs at once on the calling thread, before the impression-started
     * request is queued.
     */
    void onAdShowing(String impressionId) {
        if (isReady()) {
            logMessage("Advertise is showing");
            final L adCallback = getCallback();
            if (adCallback != null) {
                adCallback.onShow();
            }
            trackImpressionStarted(impressionId);
        }
    }

    protected void trackClick(final String campaignId, final String impressionId) {
        TaskRunner.enqueue(new TaskRunner.ScheduledTask("IMPRESSIONS_CLICK", 0, "") {
            @Override
            public void execute() {
                try {
                    if (RestClient.isNetworkAvailable(Sdk.getContext())) {
                        if (!TextUtils.isEmpty(impressionId)) {
                            // When a campaign id is given, postImpressionClick adds campaignId to
                            // this same map before sending it.
                            ParamMap<String, Object> params = toParamMap();
                            if (TextUtils.isEmpty(campaignId)) {
                                AdManager.getInstance().restClient.postImpressionClickDefault(impressionId, params);
                            } else {
                                AdManager.getInstance().restClient.postImpressionClick(campaignId, impressionId, params);
                            }
                        }
                    }
                } catch (Throwable ex) {
                    handleError(ErrorEvents.createError(2, ex));
                }
                // This call sits outside the try, so onClickTracked runs after every click task,
                // including failures, no network and an empty impression id.
                onClickTracked();
            }
        });
    }

    protected void trackReward(final String impressionId) {
        TaskRunner.enqueue(new TaskRunner.ScheduledTask("CAN_REWARD", 0, "") {
            @Override
            public void execute() {
                try {
                    if (RestClient.isNetworkAvailable(Sdk.getContext())) {
                        if (!TextUtils.isEmpty(impressionId)) {
                            // The finished request's answer is not checked, and the reward check
                            // below runs after it either way.
                            AdManager.getInstance().restClient.postImpressionFinished(impressionId);
                            // The reward check uses getPlacementName(), not the impression id.
                            // finishAdPresentation runs only when the backend answers true.
                            if (AdManager.getInstance().restClient.canReward(AdPresenter.this.getPlacementName())) {
                                finishAdPresentation();
                            }
                        }
                    }
                } catch (Throwable ex) {
                    handleError(ErrorEvents.createError(2, ex));
                }
            }
        });
    }


    private void finishAdPresentation() {
        // onRewardAllowed is posted to the main thread and runs only if a callback exists by then.
        // onFinished runs at once on this thread, so it can run before onRewardAllowed.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getCallback() != null) {
                        onRewardAllowed();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
        onFinished();
    }



    /**
     * Asks the ad server for this placement in the background. An answer parsed into result goes to
     * onPlacementLoaded, then the callback hears onLoaded; anything else reaches handleError.
     */
    void loadPlacement(final ErrorInfo result) {
        // Both checks report code 1 straight away, before anything is queued.
        if (!Sdk.isInitialized()) {
            handleError(ErrorEvents.createError(1, "You should initialize sdk first."));
            return;
        }

        if (TextUtils.isEmpty(getPlacementName())) {
            handleError(ErrorEvents.createError(1, "placementId should not be empty."));
            return;
        }

        TaskRunner.runSerial(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!RestClient.isNetworkAvailable(Sdk.getContext())) {
                        handleError(ErrorEvents.createError(3, "No network"));
                        return;
                    }
                    final ErrorInfo response = AdManager.getInstance().restClient.getPlacement(getPlacementName(), result);
                    // getPlacement hands back the given result only when it parsed the answer into
                    // it, so any other object (null, or a fresh ErrorInfo for a non-JSON body) or
                    // an error status inside result means no ad; for example, a null response
                    // gives the message "No ad for this placement: null".
                    if (response != result || ErrorInfo.hasError(result)) {
                        handleError(ErrorEvents.createError(4, "No ad for this placement: " + response));
                        return;
                    }
                    // The subclass hook runs before onLoaded is posted, so the listener sees any
                    // state the hook set up.
                    onPlacementLoaded(result);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            final L callback = getCallback();
                            if (callback != null) {
                                callback.onLoaded();
                            }
                        }
                    });
                } catch (Throwable t) {
                    handleError(ErrorEvents.createError(2, "load", t));
                }
            }
        });
    }

    /**
     * These hooks do nothing by default; subclasses override the ones they need.
     */
    void onPlacementLoaded(ErrorInfo result) {

    }

    protected void onRewardAllowed() {

    }

    void onFinished() {

    }

    void onClickTracked() {

    }

    void onImpressionStarted() {

    }

    void onReset() {

    }

}
