// Stand-in for the TheoremReach survey SDK: a reward centre that, shown, pays its reward listener for one survey.
package theoremreach.com.theoremreach;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class TheoremReach {
    /** What the stand-in's one survey pays. */
    static final int SURVEY_REWARD = 100;
    private static final TheoremReach instance = new TheoremReach();

    private String apiKey;
    private String userId;
    private Activity activity;
    private TheoremReachRewardListener rewardListener;

    public static TheoremReach getInstance() {
        return instance;
    }

    public static void initWithApiKeyAndUserIdAndActivityContext(String apiKey, String userId, Activity activity) {
        instance.apiKey = apiKey;
        instance.userId = userId;
        instance.activity = activity;
    }

    public void setTheoremReachRewardListener(TheoremReachRewardListener listener) {
        rewardListener = listener;
    }

    /** A survey is on offer while an initialised app's activity is in front. */
    public boolean isSurveyAvailable() {
        return apiKey != null && userId != null && activity != null;
    }

    public void showRewardCenter() {
        if (!isSurveyAvailable()) {
            return;
        }
        final TheoremReachRewardListener listener = rewardListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onReward(SURVEY_REWARD);
                }
            }
        });
    }

    public void onPause() {
        activity = null;
    }

    public void onResume(Activity activity) {
        this.activity = activity;
    }
}
