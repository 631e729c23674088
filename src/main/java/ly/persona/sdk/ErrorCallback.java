package ly.persona.sdk;

import ly.persona.sdk.reward.RewardInfo;

/**
 * Listener an ad reports to; set it with the ad's setCallback. Only onError has to be written.
 */
public interface ErrorCallback {

    void onError(Throwable error);

    default void onLoadStarted() {}

    default void onLoaded() {}

    default void onShow() {}

    default void onClick() {}

    default void onRewarded(RewardInfo reward) {}

    default void onPageLoaded() {}

    default void onContentVisible() {}

    default void onDisplayed() {}

    /**
     * Called once the ad's screen is closed.
     */
    default void onClosed() {}
}
