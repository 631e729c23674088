/*
 * Runs the app's home screen: a navigation drawer and a grid of cards that open the earning
 * activities, load a quiz question set from the server, or play a rewarded video worth 50 points.
 * Rewarded videos rotate across AppLovin, AdColony, Unity Ads, Vungle and StartApp. Each network's
 * ready flag is set by its own SDK callback, and isAdAvailable refreshes two of those flags before
 * a click is allowed through. showRewardAd then picks the network after the one shown last. All
 * five networks' completion callbacks lead to onRewardGranted, which records the network and sends
 * a Score through PointsManager; its onPointsAdded callback updates the displayed total. Pollfish
 * surveys can be shown in front of the withdraw and profile screens, and both survey reports and
 * rating feedback go through FeedbackRepository, with surveyResult telling the two apart in its
 * callbacks.
 */
package com.belrirel.quizcashreward.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.belrirel.quizcashreward.R;
import com.belrirel.quizcashreward.app.AppConstants;
import com.belrirel.quizcashreward.app.AppController;
import com.ayetstudios.publishersdk.AyetSdk;
import com.ayetstudios.publishersdk.interfaces.UserBalanceCallback;
import com.ayetstudios.publishersdk.messages.SdkUserBalance;
import com.codemybrainsout.ratingdialog.RatingDialog;
import com.google.android.material.navigation.NavigationView;
import com.pollfish.classes.SurveyInfo;
import com.pollfish.interfaces.PollfishClosedListener;
import com.pollfish.interfaces.PollfishCompletedSurveyListener;
import com.pollfish.interfaces.PollfishOpenedListener;
import com.pollfish.interfaces.PollfishReceivedSurveyListener;
import com.pollfish.interfaces.PollfishSurveyNotAvailableListener;
import com.pollfish.interfaces.PollfishUserNotEligibleListener;
import com.pollfish.interfaces.PollfishUserRejectedSurveyListener;
import com.pollfish.main.PollFish;
import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.VideoListener;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.auth.FeedbackRepository;
import app.auth.PointsManager;
import app.model.CommentRecord;
import app.model.Question;
import app.model.Score;
import app.util.DateHelper;
import app.util.IdUtil;
import app.util.UserIdHelper;

import ly.persona.sdk.Sdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import theoremreach.com.theoremreach.TheoremReach;

/**
 * The activity is its own listener for card clicks, drawer items, feedback and points results,
 * seven Pollfish events and Unity Ads, so those SDKs and helpers call straight back into the
 * fields and methods below.
 */
public class MainActivity extends AppCompatActivity
        implements
        View.OnClickListener,
        NavigationView.OnNavigationItemSelectedListener,
        FeedbackRepository.FeedbackListener,
        PollfishCompletedSurveyListener,
        PollfishReceivedSurveyListener,
        PollfishOpenedListener,
        PollfishClosedListener,
        PollfishSurveyNotAvailableListener,
        PollfishUserNotEligibleListener,
        PollfishUserRejectedSurveyListener,
        PointsManager.PointsListener, IUnityAdsListener {

    /**
     * Set to this activity in onCreate and used for toasts, dialogs and helper calls; it is null
     * until onCreate has run.
     */
    Context context;
    FeedbackRepository feedbackPresenter;
    private PointsManager scoreSubmitter;
    TextView totalPointText;
    CardView checkInCard, quizCard, spinCard, luckySpinCard, scratchCard,
            surveyCard, moreTaskCard, watchVideoCard;
    /**
     * Shared log tag for the question loading and ad rotation messages.
     */
    String logTag = "TAG-";
    private ProgressDialog progressDialog;
    //PollFish
    boolean pollfishAvailable = false;
    /**
     * Remembers which screen a Pollfish survey was shown in front of: 1 for withdraw, 2 for
     * profile. onPollfishClosed opens that screen, and at 0 it opens nothing.
     */
    int pollfishAction = 0;
    TextView surveyAvailabilityText;
    /**
     * 0 while rating feedback is being sent and 1 while a completed Pollfish survey is being
     * reported, so onFeedbackSaved and onFeedbackFailed can show the matching message.
     */
    int surveyResult = 0;

    Animation blinkAnimation;

    /**
     * Set to 1 only when a question set loads while isLocked returns true, instead of opening the
     * quiz.
     */
    int questionsReady;

    //monetization variables
    AppLovinIncentivizedInterstitial appLovinAd;
    StartAppAd startAppAd;
    /**
     * Ready flags consulted by showRewardAd; AdColony, Unity and StartApp are set from their SDK
     * callbacks, while AppLovin and Vungle are set when isAdAvailable polls them.
     */
    boolean appLovinReady = false, adColonyReady = false,
            unityAdsReady = false, vungleReady = false, startAppReady = false;
    /**
     * Two-letter code of the network chosen last: AP AppLovin, AC AdColony, UN Unity, VU Vungle,
     * ST StartApp. Starting at ST makes the first rotation try AppLovin first.
     */
    String lastAdNetwork = "ST";
    private AdColonyInterstitial adColonyAd;
    private AdColonyInterstitialListener adColonyListener;
    private AdEventListener startAppListener;
    private AdColonyAdOptions adColonyOptions;
    /**
     * Rewards granted in this activity instance; saveScore prefixes it to the trail of network
     * codes.
     */
    int adShownCount = 0;

    /**
     * Posts the question set id to AppConstants.questionUrl and, on a non-empty answer, fills
     * AppConstants.questions and opens QuizActivity. Errors at any step end in a toast.
     */
    private void loadQuestions(final int questionSet) {
        Log.d(logTag, "Getting quest id - " + questionSet);
        // Reset before the request, so the list never mixes two sets; it stays empty if the
        // request fails.
        AppConstants.questions = new ArrayList<Question>();
        String tag_string_req = "req_login";

        // The non-cancelable dialog blocks further taps until the response or error handler
        // dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConstants.questionUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("TPGA Response", response.toString());
                dismissProgress();
                try {
                    // Expected body: an int "success", a string "message" and, when success is 1,
                    // a "questions" array. A missing key throws and falls to the outer catch.
                    JSONObject jObj = new JSONObject(response);
                    int success = jObj.getInt("success");
                    String message = jObj.getString("message");
                    if (success == 1) {
                        JSONArray questionArray = jObj.getJSONArray("questions");
                        for (int i = 0; i < questionArray.length(); i++) {
                            // A malformed question only skips that item and shows a toast, so a
                            // set with one bad entry still opens the quiz with the rest.
                            try {
                                JSONObject child = questionArray.getJSONObject(i);
                                Question question = new Question();
                                question.setQuestion(child.getString("question"));
                                question.setQuestImage(child.getString("resname"));
                                question.setOptionOne(child.getString("optionone"));
                                question.setOptionTwo(child.getString("optiontwo"));
                                question.setOptionThree(child.getString("optionthree"));
                                question.setAnswer(child.getString("answer"));
                                question.setQuestiontype(child.getInt("questiontype"));
                                question.setId(child.getInt("id"));
                                AppConstants.questions.add(question);
                            } catch (JSONException ex) {
                                showLoadError(0);
                            }
                        }
                        // Because isLocked returns false here, any non-empty set starts
                        // QuizActivity and finishes this screen; the questionsReady branch runs
                        // only when isLocked returns true.
                        if (AppConstants.questions.size() > 0) {
                            if (isLocked()) {
                                questionsReady = 1;
                            } else {
                                Intent intent = new Intent(MainActivity.this, QuizActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            // Reached when success is 1 but no question parsed, for example an
                            // empty array.
                            Toast.makeText(context, "Problem loading questions set. Try again later.", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        showLoadError(0);
                    }
                } catch (JSONException ex) {
                    showLoadError(0);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The error path also dismisses the dialog; otherwise the non-cancelable dialog
                // would stay on screen.
                dismissProgress();
                showLoadError(0);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                // Sent as form field qid; the quiz card passes 39, so the body is qid=39.
                Map<String, String> params = new HashMap<String, String>();
                params.put("qid", String.valueOf(questionSet));
                return params;

            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Nulling the field makes a second call a no-op, so both the response and error paths can call
     * it safely.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


    @Override
    public void onFeedbackFailed() {
        // surveyResult was set just before submitComment, so it tells which send failed.
        if (surveyResult == 0) {
            Toast.makeText(context, "Could not send your feedback. Please try again.", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "Could not record your survey. Please try again later.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Counts the reward and appends the code of the network just shown to the static trail.
     * Example: a null trail after an AppLovin reward becomes "AP", and a following AdColony reward
     * makes it "APAC". onPointsAdded resets it to null.
     */
    public void incrementAdCount() {
        adShownCount = adShownCount + 1;
        if (AppConstants.adNetworksShown != null) {
            AppConstants.adNetworksShown = AppConstants.adNetworksShown + lastAdNetwork;
        } else {
            AppConstants.adNetworksShown = lastAdNetwork;
        }
    }

    /**
     * Decides whether the watch-video card may show an ad. As a side effect it sets appLovinReady
     * and vungleReady from live SDK checks, which showRewardAd reads, so it has to run before
     * showRewardAd, as onClick does.
     */
    public boolean isAdAvailable() {
        // a network counts while it is ready and has not been shown its 10 times
        boolean result = false;
        // This check assigns rather than ORs, so it must stay first; later checks can only turn
        // the result true. Example: AppLovin ready with rewardPoints at 10 gives false, then
        // AdColony ready with loginAttempts at 3 turns it true.
        if (appLovinAd.isAdReadyToDisplay()) {
            appLovinReady = true;
            result = AppConstants.rewardPoints < 10;
        }
        if (adColonyReady && AppConstants.loginAttempts < 10) {
            result = true;
        }
        if (unityAdsReady && AppConstants.bonusPoints < 10) {
            result = true;
        }
        // Vungle readiness is polled from the SDK here rather than reported by a load callback.
        if (Vungle.canPlayAd(getString(R.string.VUNGLE_PLACEMENT_ID))) {
            vungleReady = true;
            result = result || AppConstants.streakDays < 10;
        }
        if (startAppReady && AppConstants.maxRetries < 10) {
            result = true;
        }
        return result;
    }

    /**
     * Common end point for every network's completion callback. The trail is updated before
     * saveScore so the submitted score includes this network.
     */
    public void onRewardGranted() {
        incrementAdCount();
        saveScore();
    }

    // Opens the channel in the Telegram app when it is installed, otherwise in the browser
    public void openTelegram() {
        Intent intent;
        try {
            try {
                context.getPackageManager().getPackageInfo("org.telegram.messenger", 0);
            } catch (Exception ex) {
                context.getPackageManager().getPackageInfo("org.telegram.messenger", 0);
            }
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tg://resolve?domain=" + "examplechannel"));
        } catch (Exception ex) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.telegram.me/" + "examplechannel"));
        }
        startActivity(intent);
    }

    /**
     * Builds the score for one video reward and hands it to PointsManager, which answers through
     * onPointsAdded or onAddPointFailed.
     */
    public void saveScore() {
        Score playerScore = new Score();
        playerScore.setCurrentDate(DateHelper.getCurrentDate());
        playerScore.setScoreID(IdUtil.generateId());
        playerScore.setWonFrom(7);
        playerScore.setUserID(UserIdHelper.getUserId(context));
        // Sends the new absolute total, not the increment: with totalPoints at 200 the score
        // carries 250, and onPointsAdded then adds the same 50 locally.
        playerScore.setPoints(50L + AppConstants.totalPoints);
        // int plus String concatenates, so 2 rewards with trail "APAC" give "2APAC".
        playerScore.setAdcount(adShownCount + AppConstants.adNetworksShown);
        scoreSubmitter.submitScore(playerScore);
    }

    public void showAppLovinAd() {
        // Only userRewardVerified grants points; being over quota, rejected, failing validation or
        // declining ends without a reward.
        appLovinAd.show(MainActivity.this, new AppLovinAdRewardListener() {
            @Override
            public void userRewardVerified(AppLovinAd ad, Map response) {
                onRewardGranted();
            }

            @Override
            public void userOverQuota(AppLovinAd ad, Map response) {

            }

            @Override
            public void userRewardRejected(AppLovinAd ad, Map response) {

            }

            @Override
            public void validationRequestFailed(AppLovinAd ad, int responseCode) {

            }

            @Override
            public void userDeclinedToViewAd(AppLovinAd ad) {

            }


        }, null, new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd appLovinAd) {

            }

            @Override
            public void adHidden(AppLovinAd appLovinAd) {
                // Qualified because adHidden's parameter shadows the field. Preloading here makes
                // the next AppLovin ad ready for a later rotation.
                MainActivity.this.appLovinAd.preload(null);
            }
        });
    }

    /**
     * Back-press confirmation; YES finishes this activity and NO only closes the dialog.
     */
    public void showQuitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("You want to quit the play?");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });

        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        builder.show();
    }


    /**
     * Shows one rewarded video by walking the fixed cycle AP, AC, UN, VU, ST starting just after
     * lastAdNetwork. The network shown last is tried only as the final fallback. A network
     * qualifies when its ready flag is set and its AppConstants counter is below 10. Example:
     * after "UN" with Vungle not ready and StartApp ready at maxRetries 4, StartApp plays,
     * maxRetries becomes 5 and lastAdNetwork becomes "ST". If no network qualifies, nothing is
     * shown.
     */
    public void showRewardAd(int adType) {
        Log.d(logTag, "in showRewardAd - ad shown - " + lastAdNetwork);
        if (lastAdNetwork.equalsIgnoreCase("AP")) {
            Log.d(logTag, "last ad - AP");
            // The counter and lastAdNetwork are updated before the ad plays, so a show that fails
            // or is abandoned still uses one of that network's 10 slots and moves the rotation on.
            if (adColonyReady && AppConstants.loginAttempts < 10) {
                Log.d(logTag, "last ad - AP - adcolony");
                AppConstants.loginAttempts++;
                lastAdNetwork = "AC";
                adColonyAd.show();
            } else if (unityAdsReady && AppConstants.bonusPoints < 10) {
                Log.d(logTag, "last ad - AP Unity");
                AppConstants.bonusPoints++;
                lastAdNetwork = "UN";
                UnityAds.show(MainActivity.this, getString(R.string.UNITY_PLACEMENT_ID));
            } else if (vungleReady && AppConstants.streakDays < 10) {
                Log.d(logTag, "last ad - Ap - vungle");
                AppConstants.streakDays++;
                lastAdNetwork = "VU";
                // Vungle grants the reward only when onAdEnd reports the video as completed;
                // errors and early exits give nothing.
                Vungle.playAd(getString(R.string.VUNGLE_PLACEMENT_ID), null, new PlayAdCallback() {
                    @Override
                    public void onAdStart(String id) {

                    }

                    @Override
                    public void onAdEnd(String id, boolean completed, boolean isCTAClicked) {
                        if (completed) onRewardGranted();
                    }

                    @Override
                    public void onError(String id, VungleException exception) {
                    }


                });
            } else if (startAppReady && AppConstants.maxRetries < 10) {
                Log.d(logTag, "last ad - AP - startapp");
                AppConstants.maxRetries++;
                lastAdNetwork = "ST";
                startAppAd.showAd();
            } else if (appLovinReady && AppConstants.rewardPoints < 10) {
                Log.d(logTag, "last ad - AP - applovin");
                AppConstants.rewardPoints++;
                lastAdNetwork = "AP";
                showAppLovinAd();
            }
        } else if (lastAdNetwork.equalsIgnoreCase("AC")) {
            Log.d(logTag, "last ad - AC");
            if (unityAdsReady && AppConstants.bonusPoints < 10) {
                Log.d(logTag, "last ad - AC - unity");
                AppConstants.bonusPoints++;
                lastAdNetwork = "UN";
                UnityAds.show(MainActivity.this, getString(R.string.UNITY_PLACEMENT_ID));
            } else if (vungleReady && AppConstants.streakDays < 10) {
                Log.d(logTag, "last ad - AC - vungle");
                AppConstants.streakDays++;
                lastAdNetwork = "VU";
                Vungle.playAd(getString(R.string.VUNGLE_PLACEMENT_ID), null, new PlayAdCallback() {
                    @Override
                    public void onAdStart(String id) {
                    }

                    @Override
                    public void onAdEnd(String id, boolean completed, boolean isCTAClicked) {
                        if (completed) onRewardGranted();
                    }

                    @Override
                    public void onError(String id, VungleException exception) {
                    }
                });
            } else if (startAppReady && AppConstants.maxRetries < 10) {
                Log.d(logTag, "last ad - AC - startapp");
                AppConstants.maxRetries++;
                lastAdNetwork = "ST";
                startAppAd.showAd();
            } else if (appLovinReady && AppConstants.rewardPoints < 10) {
                Log.d(logTag, "last ad - AC - applvoin");
                AppConstants.rewardPoints++;
                lastAdNetwork = "AP";
                showAppLovinAd();
            } else if (adColonyReady && AppConstants.loginAttempts < 10) {
                Log.d(logTag, "last ad - AC - adcolony");
                AppConstants.loginAttempts++;
                lastAdNetwork = "AC";
                adColonyAd.show();
            }

        } else if (lastAdNetwork.equalsIgnoreCase("UN")) {
            Log.d(logTag, "last ad - UN");
            if (vungleReady && AppConstants.streakDays < 10) {
                Log.d(logTag, "last ad - UN - vungle");
                AppConstants.streakDays++;
                lastAdNetwork = "VU";
                Vungle.playAd(getString(R.string.VUNGLE_PLACEMENT_ID), null, new PlayAdCallback() {
                    @Override
                    public void onAdStart(String id) {

                    }

                    @Override
                    public void onAdEnd(String id, boolean completed, boolean isCTAClicked) {
                        if (completed) onRewardGranted();
                    }

                    @Override
                    public void onError(String id, VungleException exception) {
                    }
                });
            } else if (startAppReady && AppConstants.maxRetries < 10) {
                Log.d(logTag, "last ad - UN - startapp");
                AppConstants.maxRetries++;
                lastAdNetwork = "ST";
                startAppAd.showAd();
            } else if (appLovinReady && AppConstants.rewardPoints < 10) {
                Log.d(logTag, "last ad - UN - apploving");
                AppConstants.rewardPoints++;
                lastAdNetwork = "AP";
                showAppLovinAd();
            } else if (adColonyReady && AppConstants.loginAttempts < 10) {
                Log.d(logTag, "last ad - UN - adcolony");
                AppConstants.loginAttempts++;
                lastAdNetwork = "AC";
                adColonyAd.show();
            } else if (unityAdsReady && AppConstants.bonusPoints < 10) {
                Log.d(logTag, "last ad - UN - unity");
                AppConstants.bonusPoints++;
                lastAdNetwork = "UN";
                UnityAds.show(MainActivity.this, getString(R.string.UNITY_PLACEMENT_ID));
            }

        } else if (lastAdNetwork.equalsIgnoreCase("VU")) {
            Log.d(logTag, "last ad - VU");
            if (startAppReady && AppConstants.maxRetries < 10) {
                Log.d(logTag, "last ad - VU - startapp");
                AppConstants.maxRetries++;
                lastAdNetwork = "ST";
                startAppAd.showAd();
            } else if (appLovinReady && AppConstants.rewardPoints < 10) {
                Log.d(logTag, "last ad - VU - apploving");
                AppConstants.rewardPoints++;
                lastAdNetwork = "AP";
                showAppLovinAd();
            } else if (adColonyReady && AppConstants.loginAttempts < 10) {
                Log.d(logTag, "last ad - VU - adcolony");
                AppConstants.loginAttempts++;
                lastAdNetwork = "AC";
                adColonyAd.show();
            } else if (unityAdsReady && AppConstants.bonusPoints < 10) {
                Log.d(logTag, "last ad - VU - unity");
                AppConstants.bonusPoints++;
                lastAdNetwork = "UN";
                UnityAds.show(MainActivity.this, getString(R.string.UNITY_PLACEMENT_ID));
            } else if (vungleReady && AppConstants.streakDays < 10) {
                Log.d(logTag, "last ad - VU - vungle");
                AppConstants.streakDays++;
                lastAdNetwork = "VU";
                Vungle.playAd(getString(R.string.VUNGLE_PLACEMENT_ID), null, new PlayAdCallback() {
                    @Override
                    public void onAdStart(String id) {

                    }

                    @Override
                    public void onAdEnd(String id, boolean completed, boolean isCTAClicked) {
                        if (completed) onRewardGranted();
                    }

                    @Override
                    public void onError(String id, VungleException exception) {
                    }
                });
            }

        } else if (lastAdNetwork.equalsIgnoreCase("ST")) {
            Log.d(logTag, "last ad - ST");
            if (appLovinReady && AppConstants.rewardPoints < 10) {
                Log.d(logTag, "last ad - ST - apploving");
                AppConstants.rewardPoints++;
                lastAdNetwork = "AP";
                showAppLovinAd();
            } else if (adColonyReady && AppConstants.loginAttempts < 10) {
                Log.d(logTag, "last ad - ST - adcolony");
                AppConstants.loginAttempts++;
                lastAdNetwork = "AC";
                adColonyAd.show();
            } else if (unityAdsReady && AppConstants.bonusPoints < 10) {
                Log.d(logTag, "last ad - ST - unity");
                AppConstants.bonusPoints++;
                lastAdNetwork = "UN";
                UnityAds.show(MainActivity.this, getString(R.string.UNITY_PLACEMENT_ID));
            } else if (vungleReady && AppConstants.streakDays < 10) {
                Log.d(logTag, "last ad - ST - vungle");
                AppConstants.streakDays++;
                lastAdNetwork = "VU";
                Vungle.playAd(getString(R.string.VUNGLE_PLACEMENT_ID), null, new PlayAdCallback() {
                    @Override
                    public void onAdStart(String id) {

                    }

                    @Override
                    public void onAdEnd(String id, boolean completed, boolean isCTAClicked) {
                        if (completed) onRewardGranted();
                    }

                    @Override
                    public void onError(String id, VungleException exception) {
                    }
                });
            } else if (startAppReady && AppConstants.maxRetries < 10) {
                Log.d(logTag, "last ad - ST - startapp");
                AppConstants.maxRetries++;
                lastAdNetwork = "ST";
                startAppAd.showAd();
            }

        }

    }

    /**
     * Code 1 means no connection; any other value gives the generic load message. Every call in
     * this activity passes 0.
     */
    public void showLoadError(int i) {
        String showMessage = "";
        if (i == 1) {
            showMessage = "No internet connection. Check your network connection and try again.";
        } else {
            showMessage = "Problem loading question set. Please try again in sometime.";
        }
        Toast.makeText(context, showMessage, Toast.LENGTH_LONG).show();
    }

    /**
     * Wraps the text with the current user id and sends it through FeedbackRepository; the outcome
     * comes back in onFeedbackSaved or onFeedbackFailed. Callers set surveyResult first.
     */
    public void submitComment(String message) {
        CommentRecord commentRecord = new CommentRecord();
        commentRecord.setUserId(String.valueOf(AppConstants.userId));
        commentRecord.setComment(message);
        feedbackPresenter.saveFeedback(commentRecord);
    }

    @Override
    public void onAddPointFailed() {
        Toast.makeText(context, getString(R.string.toast_failToAddPoint), Toast.LENGTH_SHORT).show();
    }

    /**
     * An open drawer takes the first back press; only a closed drawer leads to the quit dialog.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            showQuitDialog();
        }
    }

    /**
     * Most cards open their activity and finish this one after the isLocked gate. The quiz card
     * loads a question set first, and the video card goes through the ad rotation.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_cv_checkin:
                if (isLocked()) break;
                Intent checkintent = new Intent(this, CheckInActivity.class);
                startActivity(checkintent);
                finish();
                break;
            case R.id.id_cv_quiz:
                loadQuestions(39);
                break;
            case R.id.id_cv_spin:
                if (isLocked()) break;
                Intent spinintent = new Intent(this, SpinActivity.class);
                startActivity(spinintent);
                finish();
                break;
            case R.id.id_cv_luckySpin:
                if (isLocked()) break;
                Intent luckyintent = new Intent(this, LuckySpinActivity.class);
                startActivity(luckyintent);
                finish();
                break;
            case R.id.id_cv_scratch:
                if (isLocked()) break;
                Intent scrintent = new Intent(this, ScratchActivity.class);
                startActivity(scrintent);
                finish();
                break;
            case R.id.id_cv_survey:
                if (isLocked()) break;
                Intent intent = new Intent(this, SurveyActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.id_cv_moreTask:
                if (isLocked()) break;
                Intent moreTaskintent = new Intent(this, MoreTaskActivity.class);
                startActivity(moreTaskintent);
                finish();
                break;
            case R.id.id_cv_watchVideo:
                // At most 5 videos per AppConstants.watchVideoCount. The count is static, so it
                // holds across recreations of this activity for the life of the process.
                if (AppConstants.watchVideoCount < 5) {
                    boolean adAvailable = isAdAvailable();
                    if (adAvailable) {
                        // Counted before the ad plays, so an ad the user abandons still uses one
                        // of the 5.
                        AppConstants.watchVideoCount++;
                        showRewardAd(0);
                    } else {
                        Toast.makeText(context, "No ad available. Try again later. ", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "No ad available. Try again later. ", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Order matters: the SDKs and ad listeners are set up here, and onResume, which always follows
     * onCreate, makes the first AdColony request with the listener built below.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = MainActivity.this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The offerwall SDKs below receive whatever AppConstants.userId holds at this point.
        Sdk.appInfo.setUserId(String.valueOf(AppConstants.userId));
        Sdk.init(context, getString(R.string.PERSONALY_APP_ID));
        com.ixtarel.sdk.IxtarelSdk.getInstance().init(getApplicationContext(), getString(R.string.IXTAREL_API_KEY), getString(R.string.IXTAREL_API_SECRET), String.valueOf(AppConstants.userId));
        // initialize Ayet Studios SDK
        AyetSdk.init(getApplication(), String.valueOf(AppConstants.userId), new UserBalanceCallback() {
            @Override
            public void userBalanceInitialized(SdkUserBalance sdkUserBalance) {
                Log.d("AyetSdk", "SDK initialization successful");
                Log.d("AyetSdk", "userBalanceInitialized - available balance: " + sdkUserBalance.getAvailableBalance());
                Log.d("AyetSdk", "userBalanceInitialized - spent balance: " + sdkUserBalance.getSpentBalance());
                Log.d("AyetSdk", "userBalanceInitialized - pending balance: " + sdkUserBalance.getPendingBalance());
            }

            @Override
            public void userBalanceChanged(SdkUserBalance sdkUserBalance) {
                Log.d("AyetSdk", "userBalanceChanged - available balance: " + sdkUserBalance.getAvailableBalance());
            }

            @Override
            public void initializationFailed() {
                Log.d("AyetSdk", "initializationFailed - please check APP API KEY & internet connectivity");
            }
        });
        //applovin setup
        appLovinAd = AppLovinIncentivizedInterstitial.create(context);
        appLovinAd.preload(null);
        //unity ads setup
        UnityAds.initialize(MainActivity.this, getString(R.string.UNITY_GAME_ID), this);
        //adcolony setup
        AdColonyAppOptions adColonyAppOptions = new AdColonyAppOptions();
        adColonyAppOptions.setUserID("unique_user_id");
        adColonyAppOptions.setKeepScreenOn(true);
        AdColony.configure(this, adColonyAppOptions, getString(R.string.ADCOLONY_APP_ID), getString(R.string.ADCOLONY_ZONE_ID));
        adColonyOptions = new AdColonyAdOptions().enableConfirmationDialog(false).enableResultsDialog(false);
        // A single global reward listener, so every AdColony reward lands in onRewardGranted
        // whichever ad earned it.
        AdColony.setRewardListener(new AdColonyRewardListener() {
            @Override
            public void onReward(AdColonyReward adColonyReward) {
                onRewardGranted();
            }
        });
        adColonyListener = new AdColonyInterstitialListener() {
            @Override
            public void onOpened(AdColonyInterstitial ad) {

            }

            @Override
            public void onRequestFilled(AdColonyInterstitial ad) {
                // Keeps the filled ad for showRewardAd; an unfilled request clears the ready flag.
                adColonyAd = ad;
                adColonyReady = true;
            }

            @Override
            public void onRequestNotFilled(AdColonyZone zone) {
                adColonyReady = false;
            }

            @Override
            public void onExpiring(AdColonyInterstitial ad) {
                // Here this is the listener itself, so the replacement ad comes back through
                // onRequestFilled and overwrites adColonyAd.
                AdColony.requestInterstitial(getString(R.string.ADCOLONY_ZONE_ID), this, adColonyOptions);
            }

        };

        //vungle setup
        if (Vungle.isInitialized()) {
            Vungle.loadAd(getString(R.string.VUNGLE_PLACEMENT_ID), new LoadAdCallback() {
                @Override
                public void onAdLoad(String id) {

                }

                @Override
                public void onError(String id, VungleException exception) {

                }
            });

        }
        //staapp setup
        startAppAd = new StartAppAd(this);
        // On completion the ready flag is cleared and a new rewarded video is requested before the
        // reward, so the next rotation cannot pick a used ad.
        startAppAd.setVideoListener(new VideoListener() {
            @Override
            public void onVideoCompleted() {
                startAppReady = false;
                startAppAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO, startAppListener);
                onRewardGranted();
            }
        });
        // Assigned before the loadAd call below, which would otherwise pass null. The completion
        // callback above reads the field when it fires, not when it was created.
        startAppListener = new AdEventListener() {
            @Override
            public void onReceiveAd(Ad ad) {
                startAppReady = true;
                // called when an ad has been successfully loaded
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
                Log.e("MainActivity", "Failed to load rewarded video with reason: " + ad.getErrorMessage());
                // called when an ad failed to load
            }
        };
        startAppAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO, startAppListener);

        // Points results come back to onPointsAdded and onAddPointFailed, and feedback results to
        // onFeedbackSaved and onFeedbackFailed.
        scoreSubmitter = new PointsManager(context, true, MainActivity.this);
        feedbackPresenter = new FeedbackRepository(context, true, this);
        totalPointText = (TextView) findViewById(R.id.id_title_totalpoint);
        totalPointText.setText(String.valueOf(AppConstants.totalPoints));

        checkInCard = (CardView) findViewById(R.id.id_cv_checkin);
        checkInCard.setOnClickListener(this);
        quizCard = (CardView) findViewById(R.id.id_cv_quiz);
        quizCard.setOnClickListener(this);
        spinCard = (CardView) findViewById(R.id.id_cv_spin);
        spinCard.setOnClickListener(this);
        luckySpinCard = (CardView) findViewById(R.id.id_cv_luckySpin);
        luckySpinCard.setOnClickListener(this);
        scratchCard = (CardView) findViewById(R.id.id_cv_scratch);
        scratchCard.setOnClickListener(this);
        surveyCard = (CardView) findViewById(R.id.id_cv_survey);
        surveyCard.setOnClickListener(this);
        surveyAvailabilityText = (TextView) findViewById(R.id.id_tv_surveyAvailability);
        // Starts as not available in red; onPollfishSurveyReceived switches it to green and starts
        // blinking.
        surveyAvailabilityText.setText(getString(R.string.tv_not_available));
        surveyAvailabilityText.setTextColor(Color.parseColor("#FF0000"));
        moreTaskCard = (CardView) findViewById(R.id.id_cv_moreTask);
        moreTaskCard.setOnClickListener(this);
        watchVideoCard = (CardView) findViewById(R.id.id_cv_watchVideo);
        watchVideoCard.setOnClickListener(this);

        // Fades from invisible to opaque over 500 ms and reverses forever, giving a blink for the
        // survey label.
        blinkAnimation = new AlphaAnimation(0.0f, 1.0f);
        blinkAnimation.setDuration(500);
        blinkAnimation.setStartOffset(20);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        blinkAnimation.setRepeatCount(Animation.INFINITE);

        // Rating prompt: a rating that clears the 3.1 threshold opens the store listing, and text
        // typed in the feedback form goes to submitComment as rating feedback.
        RatingDialog.Builder builder = new RatingDialog.Builder(this);
        builder.session(7);
        builder.threshold(3.1F);
        builder.negativeButtonText("Later");
        builder.onThresholdCleared(new RatingDialog.Builder.RatingThresholdClearedListener() {
            @Override
            public void onThresholdCleared(RatingDialog dialog, float rating, boolean thresholdCleared) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                // Marking the app rated keeps the dialog from being shown again on later launches.
                UserIdHelper.setRated(context, true);
                dialog.dismiss();
            }
        });
        builder.onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
            @Override
            public void onFormSubmitted(String text) {
                surveyResult = 0;
                submitComment(text);
            }
        });
        RatingDialog ratingDialog = builder.build();
        // Also skipped after feedback was saved, because onFeedbackSaved marks the user rated when
        // surveyResult is 0.
        if (!UserIdHelper.isRated(context)) {
            ratingDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The drawer is closed for every item, and returning true marks the item as handled.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.id_nav_withdraw) {
            // When a Pollfish survey is waiting, it is shown first and pollfishAction remembers
            // the destination; onPollfishClosed opens that screen afterwards.
            if (pollfishAvailable && PollFish.isPollfishPresent()) {
                pollfishAction = 1;
                PollFish.show();
            } else {
                if (!isLocked()) {
                    Intent withDrawIntent = new Intent(this, WithdrawActivity.class);
                    startActivity(withDrawIntent);
                    finish();
                }
            }
        } else if (id == R.id.id_nav_invite) {
            if (!isLocked()) {
                Intent inviteIntent = new Intent(this, InviteFriendActivity.class);
                startActivity(inviteIntent);
                finish();
            }
        } else if (id == R.id.id_nav_profile) {
            if (pollfishAvailable && PollFish.isPollfishPresent()) {
                pollfishAction = 2;
                PollFish.show();
            } else {
                if (!isLocked()) {
                    Intent profileIntent = new Intent(this, ProfileActivity.class);
                    startActivity(profileIntent);
                    finish();
                }
            }
        } else if (id == R.id.id_nav_about) {
            // About finishes this screen, while the privacy and terms pages open on top of it.
            Intent aboutIntent = new Intent(context, AboutActivity.class);
            startActivity(aboutIntent);
            finish();

        } else if (id == R.id.id_nav_likeus) {
            Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplepage"));
            startActivity(facebookIntent);

        } else if (id == R.id.id_nav_privacy) {
            // The page to show is passed through AppConstants.webPageUrl rather than in the
            // intent.
            AppConstants.webPageUrl = AppConstants.privacyPolicyUrl;
            Intent privIntent = new Intent(context, BrowseWebActivity.class);
            startActivity(privIntent);

        } else if (id == R.id.id_nav_terms) {
            AppConstants.webPageUrl = AppConstants.termsOfServiceUrl;
            AppConstants.currentPage = 2;
            Intent termIntent = new Intent(context, BrowseWebActivity.class);
            startActivity(termIntent);

        } else if (id == R.id.id_nav_Logout) {
            // Clears the stored user before going to login, so this screen is not reached again
            // with the old user.
            UserIdHelper.clearUser(context);
            Intent loginIntent = new Intent(context, LoginActivity.class);
            startActivity(loginIntent);
            finish();

        } else if (id == R.id.id_nav_telegram) {
            openTelegram();
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Passes the pause on to TheoremReach and StartApp, which are resumed again in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        TheoremReach.getInstance().onPause();
        startAppAd.onPause();
    }


    /**
     * Opens the screen whose drawer item opened the survey; with pollfishAction at 0 nothing
     * happens.
     */
    @Override
    public void onPollfishClosed() {
        if (pollfishAction == 1) {
            Intent exchangeIntent = new Intent(this, WithdrawActivity.class);
            startActivity(exchangeIntent);
            finish();
        } else if (pollfishAction == 2) {
            Intent profileIntent = new Intent(this, ProfileActivity.class);
            startActivity(profileIntent);
            finish();
        }
    }

    @Override
    public void onPollfishOpened() {
        Log.d("Pollfish", "onPollfishOpened");
    }

    @Override
    public void onPollfishSurveyCompleted(final SurveyInfo surveyInfo) {
        // Posted to the UI thread before fields change and before submitComment sends the report.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pollfishAvailable = false;
                // Set before submitComment so the feedback callbacks show the survey messages.
                surveyResult = 1;
                String logDetail = "Pollfish :: userid - " + AppConstants.userId + " \n Detail - " +
                        surveyInfo.getSurveyCPA() + " SurveyClass: "
                        + surveyInfo.getSurveyClass() + " LOI: "
                        + surveyInfo.getSurveyLOI() + " IR: "
                        + surveyInfo.getSurveyIR() + " Reward Name: "
                        + surveyInfo.getRewardName() + " Reward Value: "
                        + surveyInfo.getRewardValue();
                submitComment(logDetail);
            }
        });
    }

    @Override
    public void onPollfishSurveyNotAvailable() {
        Log.d("Pollfish", "onPollfishSurveyNotAvailable");
        // Cleared so the withdraw and profile items go straight to their screens.
        pollfishAvailable = false;

    }

    @Override
    public void onPollfishSurveyReceived(final SurveyInfo surveyInfo) {
        Log.d("Pollfish", "onPollfishSurveyReceived with CPA: " + surveyInfo.getSurveyCPA()
                + " and SurveyClass: "
                + surveyInfo.getSurveyClass() + " and LOI: " + surveyInfo.getSurveyLOI()
                + " and IR: " + surveyInfo.getSurveyIR());

        // The label is a view, so it is updated on the UI thread; the flag lets the drawer items
        // show the survey.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("pollfish", "survey recived");
                pollfishAvailable = true;
                surveyAvailabilityText.setText(getString(R.string.tv_available));
                surveyAvailabilityText.setTextColor(Color.parseColor("#008000"));
                surveyAvailabilityText.startAnimation(blinkAnimation);
            }
        });
    }

    /**
     * Runs after onCreate and after every return to this screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d("Pollfish", "onResume() ");
        final PollFish.ParamsBuilder paramsBuilder
                = new PollFish.ParamsBuilder(getString(R.string.POLLFISH_API_KEY))
                .rewardMode(true);
        // Pollfish is set up again on every resume with reward mode on; its events come back to
        // the listener methods of this class.
        PollFish.initWith(this, paramsBuilder.build());
        TheoremReach.getInstance().onResume(this);
        // Requests an AdColony ad only when none is held or the held one has expired, so a filled,
        // valid ad is kept.
        if (adColonyAd == null || adColonyAd.isExpired()) {
            AdColony.requestInterstitial(getString(R.string.ADCOLONY_ZONE_ID), adColonyListener, adColonyOptions);
        }
        startAppAd.onResume();
    }

    @Override
    public void onUnityAdsReady(String placementId) {
        // Set from the Unity listener; showRewardAd reads it.
        unityAdsReady = true;
    }

    @Override
    public void onUnityAdsStart(String placementId) {

    }

    /**
     * Only a completed video earns points; a skip shows a toast, and an error ends silently.
     */
    @Override
    public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
        // Handle the user leaving the ad completely.
        if (finishState == UnityAds.FinishState.COMPLETED) {
            onRewardGranted();
        } else if (finishState == UnityAds.FinishState.SKIPPED) {
            Toast.makeText(context, "User skipped ad", Toast.LENGTH_LONG).show();
        } else if (finishState == UnityAds.FinishState.ERROR) {
        }
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
    }

    @Override
    public void onUserNotEligible() {
        Log.d("Pollfish", "onUserNotEligible");
        // Cleared so the drawer items skip the survey.
        pollfishAvailable = false;
    }

    @Override
    public void onUserRejectedSurvey() {
        Log.d("Pollfish", "onUserRejectedSurvey");
        // Cleared so the drawer items skip the survey.
        pollfishAvailable = false;
    }

    /**
     * With surveyResult 0 the saved text was rating feedback, so the user is marked rated and the
     * rating dialog is not shown again.
     */
    @Override
    public void onFeedbackSaved() {
        if (surveyResult == 0) {
            UserIdHelper.setRated(context, true);
            Toast.makeText(context, "Thank you for your valuable feedback.", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "Congrats!!! You successfully completed survey. We will verify and reward your point to your account.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Adds the same 50 that saveScore sent on top of the old total, refreshes the label, and
     * resets the network trail so the next score starts a fresh string.
     */
    @Override
    public void onPointsAdded() {
        Toast.makeText(context, "Congrats!!! 50 Points added to your account.", Toast.LENGTH_SHORT).show();
        AppConstants.totalPoints += 50;
        AppConstants.isVideoDone = true;
        totalPointText.setText(String.valueOf(AppConstants.totalPoints));
        AppConstants.adNetworksShown = null;
    }

    /**
     * Returns false here, so every isLocked gate in this activity lets the action through.
     */
    public boolean isLocked() {
        return false;
    }

    @Override
    public void onScoreNotFound() {

    }

    @Override
    public void onScoreFound(Score score) {

    }

}
