// Stand-in for the Pollfish survey SDK: initWith offers one survey to the activity's listeners; show runs it.
package com.pollfish.main;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.pollfish.classes.SurveyInfo;
import com.pollfish.interfaces.PollfishClosedListener;
import com.pollfish.interfaces.PollfishCompletedSurveyListener;
import com.pollfish.interfaces.PollfishOpenedListener;
import com.pollfish.interfaces.PollfishReceivedSurveyListener;

public class PollFish {
    private static Activity activity;
    private static SurveyInfo survey;

    public static class Params {
        final String apiKey;
        final boolean rewardMode;

        Params(String apiKey, boolean rewardMode) {
            this.apiKey = apiKey;
            this.rewardMode = rewardMode;
        }
    }

    public static class ParamsBuilder {
        private final String apiKey;
        private boolean rewardMode;

        public ParamsBuilder(String apiKey) {
            this.apiKey = apiKey;
        }

        public ParamsBuilder rewardMode(boolean rewardMode) {
            this.rewardMode = rewardMode;
            return this;
        }

        public Params build() {
            return new Params(apiKey, rewardMode);
        }
    }

    /** Receives one survey for the activity and tells it, if it listens, on the main thread. */
    public static void initWith(final Activity host, Params params) {
        activity = host;
        // The values are fixed and the api key is ignored; the real SDK asks its servers and may
        // report no survey or an ineligible user instead.
        final SurveyInfo received = new SurveyInfo(100, params.rewardMode ? "Pollfish/Rewarded" : "Pollfish/Basic",
                5, 50, "Points", 100);
        survey = received;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (host instanceof PollfishReceivedSurveyListener) {
                    ((PollfishReceivedSurveyListener) host).onPollfishSurveyReceived(received);
                }
            }
        });
    }

    public static boolean isPollfishPresent() {
        return activity != null && survey != null;
    }

    /** Opens the received survey: the activity hears it opened, completed and closed. */
    public static void show() {
        final Activity host = activity;
        final SurveyInfo shown = survey;
        if (host == null || shown == null) {
            return;
        }
        survey = null;
        // Opening, completing and closing come together with no user input, so no survey is
        // rejected or left unfinished.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (host instanceof PollfishOpenedListener) {
                    ((PollfishOpenedListener) host).onPollfishOpened();
                }
                if (host instanceof PollfishCompletedSurveyListener) {
                    ((PollfishCompletedSurveyListener) host).onPollfishSurveyCompleted(shown);
                }
                if (host instanceof PollfishClosedListener) {
                    ((PollfishClosedListener) host).onPollfishClosed();
                }
            }
        });
    }
}
