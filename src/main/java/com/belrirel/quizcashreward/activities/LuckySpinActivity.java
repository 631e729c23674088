/*
 * Runs a lucky-number game: the user picks a number, spins a wheel, and earns that many points
 * when the wheel stops on it. Rewarded video ads from five networks gate the game. An ad may be
 * required before a spin is credited, watching one adds spins once they run out, and one may
 * follow a claim. showRewardAd moves through the networks in a fixed cycle, starting after the one
 * shown last. Every network callback ends in grantReward or onRewardAdFailed, which branch on the
 * shared rewardMode field. Points build up in pointsEarned until PointsManager confirms a claim
 * through onPointsAdded, which moves them into AppConstants.totalPoints.
 */
package com.belrirel.quizcashreward.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.adefruandta.spinningwheel.SpinningWheelView;
import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.belrirel.quizcashreward.R;
import com.belrirel.quizcashreward.app.AppConstants;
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

import java.util.Map;
import java.util.Random;

import app.auth.PointsManager;
import app.model.Score;
import app.util.DateHelper;
import app.util.IdUtil;
import app.util.UserIdHelper;

/**
 * The activity is its own listener for spinner selection, button clicks, PointsManager results and
 * Unity Ads events, so all those callbacks land on the methods below and share its fields.
 */
public class LuckySpinActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener, PointsManager.PointsListener, IUnityAdsListener {

    /**
     * Set only by the request-filled callback, so it stays null until the first AdColony fill;
     * onResume relies on that null to make the first request.
     */
    private AdColonyInterstitial adColonyInterstitial;
    /**
     * Kept in a field so onResume and the expiring callback can reuse the same listener for repeat
     * requests.
     */
    private AdColonyInterstitialListener adColonyListener;
    private AdColonyAdOptions adColonyOptions;
    private TextView totalPointText, spinsLeftText, pointsTodayText, watchAdText;
    private PointsManager pointsManager;
    private Button spinButton, watchAdButton, claimPointButton;
    StartAppAd startAppAd;
    /**
     * Kept so the video-completed callback reloads with the same listener that sets startAppReady.
     */
    AdEventListener startAppLoadListener;
    private Context context;

    private SpinningWheelView spinWheel;
    /**
     * resultMessage is written only on a win and is read by showResultDialog.
     */
    String logTag = "TAG-", resultMessage = "";
    LinearLayout watchAdLayout;
    /**
     * The spinner shows these strings, and a position indexes this same array. The leading "0"
     * works as "no choice", because the spin button refuses to spin while selectedNumber is 0.
     */
    String[] luckyNumbers = {"0", "20", "30", "40", "50"};
    int selectedNumber = 0;
    /**
     * Set to the wheel result only on a match. updateSpinState resets it to 0 after every spin, so
     * a missed spin credits 0.
     */
    int wonPoints = 0;
    /**
     * Unclaimed points of this session; onPointsAdded moves them into the stored total and zeroes
     * them.
     */
    private int pointsEarned;
    /**
     * appLovinReady and vungleReady become true only inside isAdReady; the other three are set by
     * their networks' load callbacks.
     */
    boolean appLovinReady = false, adColonyReady = false, unityAdsReady = false, vungleReady = false, startAppReady = false;
    /**
     * Two-letter code of the network picked last. Starting at "ST" means the first pick tries
     * AppLovin first.
     */
    String lastAdNetwork = "ST";
    /**
     * Spent only when an ad is actually ready, so at most two extra-spin ads can be shown per
     * activity instance.
     */
    int watchAdsLeft = 2;

    /**
     * Set to 10 in onCreate, lowered by one for each credited spin and raised by two for each
     * extra-spin ad.
     */
    int spinsLeft;
    /**
     * Counts recordAdShown calls, which happen only for completed ads in modes 0 and 3. It is
     * never reset here, so it accumulates over the activity's life.
     */
    int adCount = 0;
    /**
     * Chosen by the caller of showRewardAd and read when the ad ends: 0 credits the pending spin,
     * 1 credits double, 2 follows a claim, and 3 adds two spins.
     */
    int rewardMode = 0;
    AppLovinIncentivizedInterstitial appLovinAd;

    /**
     * Both ends are inclusive, because nextInt(max - min + 1) returns 0 to max - min. For example,
     * randomInt(30, 60) yields 30 to 60. A new Random is made on each call.
     */
    private int randomInt(int min, int max) {
        Random rand = new Random();
        return rand.nextInt((max - min) + 1) + min;
    }

    /**
     * lastAdNetwork is set before the ad plays, so the shared string records picks in order:
     * AdColony then Unity gives "ACUN". claimPoints sends adCount followed by this string, for
     * example "2ACUN", and onPointsAdded clears the string.
     */
    public void recordAdShown() {
        adCount++;
        if (AppConstants.adNetworksShown != null)
            AppConstants.adNetworksShown = AppConstants.adNetworksShown + lastAdNetwork;
        else
            AppConstants.adNetworksShown = lastAdNetwork;
    }


    /**
     * Both branches zero wonPoints, so call this only after the spin's points have been credited.
     * With no spins left, it swaps the spin button for the watch-ad panel; otherwise it re-enables
     * the button that startSpin disabled.
     */
    public void updateSpinState() {
        if (spinsLeft <= 0) {
            wonPoints = 0;
            spinButton.setVisibility(View.GONE);
            watchAdLayout.setVisibility(View.VISIBLE);
            watchAdText.setText(getString(R.string.tv_watchad_for_spin, 2));
        } else {
            wonPoints = 0;
            spinButton.setVisibility(View.VISIBLE);
            watchAdLayout.setVisibility(View.GONE);
            spinButton.setClickable(true);
            spinButton.setTextColor(getResources().getColor(R.color.white));

        }
    }

    /**
     * Besides answering, this sets appLovinReady and vungleReady, which showRewardAd reads. Every
     * caller of showRewardAd therefore calls this first. The AppConstants counters hold each
     * network's show count: appLovinShowCount, bonusPoints, rewardPoints, streakDays and
     * maxRetries for AppLovin, AdColony, Unity, Vungle and StartApp.
     */
    public boolean isAdReady() {
        // a network counts while it is ready and has not been shown its 10 times
        boolean adReady = false;
        // AppLovin is asked live and assigned outright. Each later check can only turn the result
        // true, never back to false.
        adReady = appLovinAd.isAdReadyToDisplay();
        if (adReady) appLovinReady = true;
        adReady = adReady && AppConstants.appLovinShowCount < 10;

        if (adColonyReady && AppConstants.bonusPoints < 10) adReady = true;
        if (unityAdsReady && AppConstants.rewardPoints < 10) adReady = true;
        // Vungle readiness comes straight from the SDK rather than from a load callback.
        if (Vungle.canPlayAd(getString(R.string.VUNGLE_PLACEMENT_ID))) {
            adReady = adReady || AppConstants.streakDays < 10;
            vungleReady = true;
        }
        if (startAppReady && AppConstants.maxRetries < 10) adReady = true;

        return adReady;
    }

    /**
     * Reached from every network's completion path: AppLovin hidden, AdColony reward, Unity
     * completed, Vungle ended and StartApp video completed. In mode 0 it credits the spin that
     * waited on the ad; for example, 30 won with 15 earned and 9 spins left becomes 45 earned and
     * 8 left.
     */
    public void grantReward() {

        int pointAdded = 0;

        if (rewardMode == 0) {
            recordAdShown();
            pointsEarned += wonPoints;
            spinsLeft--;
            pointsTodayText.setText(getString(R.string.tv_point_earned, pointsEarned));
            spinsLeftText.setText(getString(R.string.tv_spin_left, spinsLeft));
            updateSpinState();
        } else if (rewardMode == 1) {
            // Double credit: winning 20 adds 40. Unlike mode 0, this branch does not call
            // recordAdShown.
            pointAdded = wonPoints + wonPoints;
            Toast.makeText(context, getString(R.string.toast_pointGotDouble, pointAdded), Toast.LENGTH_SHORT).show();
            pointsEarned += pointAdded;
            spinsLeft--;
            pointsTodayText.setText(getString(R.string.tv_point_earned, pointsEarned));
            spinsLeftText.setText(getString(R.string.tv_spin_left, spinsLeft));
            updateSpinState();
        } else if (rewardMode == 3) {
            recordAdShown();
            // Two extra spins, for example 0 to 2; updateSpinState then brings the spin button
            // back.
            spinsLeft += 2;
            spinsLeftText.setText(getString(R.string.tv_spin_left, spinsLeft));
            updateSpinState();
        } else if (rewardMode == 2) {
            Toast.makeText(context, getString(R.string.toast_pointAddedToAccount), Toast.LENGTH_SHORT).show();
            if (AppConstants.luckySpinClaimCount >= 1) {
                showComeTomorrowDialog();
            }
        }

    }

    // the ad was skipped or failed: the spin counts as when no ad is ready, and the screen goes on
    public void onRewardAdFailed() {
        // Only mode 0 credits points here; for the other modes, just the spin-state refresh below
        // runs.
        if (rewardMode == 0) {
            pointsEarned += wonPoints;
            spinsLeft--;
            pointsTodayText.setText(getString(R.string.tv_point_earned, pointsEarned));
            spinsLeftText.setText(getString(R.string.tv_spin_left, spinsLeft));
        }
        updateSpinState();
    }

    /**
     * Points carries the total after this claim, the stored total plus unclaimed points: 500 plus
     * 60 sends 560. The source code is 4. PointsManager answers through onPointsAdded or
     * onAddPointFailed, and the local total changes only on success.
     */
    public void claimPoints() {
        Score score = new Score();

        score.setCurrentDate(DateHelper.getCurrentDate());
        score.setScoreID(IdUtil.generateId());
        score.setWonFrom(4);
        score.setUserID(UserIdHelper.getUserId(context));
        score.setPoints(AppConstants.totalPoints + pointsEarned);
        // Adding an int to a String gives text, and a null network string is sent as empty.
        score.setAdcount(adCount + (AppConstants.adNetworksShown != null ? AppConstants.adNetworksShown : ""));
        pointsManager.submitScore(score);


    }

    /**
     * None of the reward-listener callbacks acts; crediting hangs on the display listener's
     * adHidden alone.
     */
    public void showAppLovinAd() {
        appLovinAd.show(context, new AppLovinAdRewardListener() {
            @Override
            public void userRewardVerified(AppLovinAd appLovinAd, Map<String, String> map) {

            }

            @Override
            public void userOverQuota(AppLovinAd appLovinAd, Map<String, String> map) {

            }

            @Override
            public void userRewardRejected(AppLovinAd appLovinAd, Map<String, String> map) {

            }

            @Override
            public void validationRequestFailed(AppLovinAd appLovinAd, int i) {

            }

            @Override
            public void userDeclinedToViewAd(AppLovinAd appLovinAd) {

            }
        }, null, new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd appLovinAd) {

            }

            @Override
            public void adHidden(AppLovinAd appLovinAd) {
                // Preloads the next ad before granting, so a later isAdReady can find a fresh one.
                LuckySpinActivity.this.appLovinAd.preload(null);
                grantReward();
            }
        });

    }

    /**
     * A spin only starts with a nonzero selectedNumber, and wonPoints stays 0 unless the wheel
     * matched, so equality means a win. The dialog cannot be cancelled, so OK is the only way on,
     * and it is the step that credits the spin.
     */
    public void showResultDialog() {
        String dialogTitle;
        String dialogMessage;

        if (selectedNumber == wonPoints) {
            dialogTitle = "Congrats";
            dialogMessage = resultMessage;
        } else {
            dialogTitle = "Try Again!!!";
            dialogMessage = "You Lose. Please Try Again.";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(LuckySpinActivity.this);
        builder.setTitle(dialogTitle);
        builder.setMessage(dialogMessage);
        builder.setCancelable(false);


        builder.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // With spinsLeft starting at 10, the first credit goes straight through,
                        // but at 9, 6 and 3 an ad comes first. That ad's grantReward then does the
                        // crediting and the decrement. If no ad is ready, the spin is credited
                        // directly.
                        if (spinsLeft % 3 == 0) {
                            if (isAdReady()) {
                                Toast.makeText(context, "Watch ad to continue...", Toast.LENGTH_SHORT).show();
                                showRewardAd(0);
                            } else {
                                pointsEarned += wonPoints;
                                spinsLeft--;
                                pointsTodayText.setText(getString(R.string.tv_point_earned, pointsEarned));
                                spinsLeftText.setText(getString(R.string.tv_spin_left, spinsLeft));
                                updateSpinState();
                            }
                        } else {
                            pointsEarned += wonPoints;
                            spinsLeft--;
                            pointsTodayText.setText(getString(R.string.tv_point_earned, pointsEarned));
                            spinsLeftText.setText(getString(R.string.tv_spin_left, spinsLeft));
                            updateSpinState();
                        }

                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    /**
     * The dialog cannot be cancelled; OK opens MainActivity and finishes this activity, ending the
     * session.
     */
    public void showComeTomorrowDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Wait!!!");
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.dia_msg_showComeTomorrowDialog));
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        builder.show();
    }

    /**
     * With unclaimed points, YES leaves without claiming them, so they go with the activity, and
     * NO only closes the dialog. With no points, it leaves at once.
     */
    public void handleExit() {
        if (pointsEarned > 0) {
            String message = getString(R.string.dia_msg_showExitAlertBox_if);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Wait!!!");
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            });

            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        } else {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    // Picks the next ready ad network after the one shown last; each network is shown at most 10 times.
    public void showRewardAd(int mode) {
        Log.d(logTag, "in showRewardAd - ad shown - " + lastAdNetwork);
        // rewardMode is stored first so whichever callback fires reads it. Each branch walks the
        // cycle AP, AC, UN, VU, ST, starting after the last network and trying it again last; for
        // example, after "UN" it tries VU, ST, AP, AC, then UN. If none qualifies, nothing is
        // shown and no callback runs.
        rewardMode = mode;
        if (lastAdNetwork.equalsIgnoreCase("AP")) {
            Log.d(logTag, "last ad - AP");
            if (adColonyReady && AppConstants.bonusPoints < 10) {
                Log.d(logTag, "last ad - AP - adcolony");
                // Each branch bumps the network's counter and sets lastAdNetwork before showing,
                // so the pick counts toward the cap of 10 as soon as it is chosen.
                AppConstants.bonusPoints++;
                lastAdNetwork = "AC";
                adColonyInterstitial.show();
            } else if (unityAdsReady && AppConstants.rewardPoints < 10) {
                Log.d(logTag, "last ad - AP Unity");
                AppConstants.rewardPoints++;
                lastAdNetwork = "UN";
                UnityAds.show(LuckySpinActivity.this, getString(R.string.UNITY_PLACEMENT_ID));
            } else if (vungleReady && AppConstants.streakDays < 10) {
                Log.d(logTag, "last ad - Ap - vungle");
                AppConstants.streakDays++;
                lastAdNetwork = "VU";
                // onAdEnd grants the reward and onError takes the failure path; the start callback
                // does nothing.
                Vungle.playAd(getString(R.string.VUNGLE_PLACEMENT_ID), null, new PlayAdCallback() {
                    @Override
                    public void onAdStart(String s) {
                    }

                    @Override
                    public void onAdEnd(String s, boolean completed, boolean clicked) {
                        grantReward();
                    }

                    @Override
                    public void onError(String s, VungleException e) {
                        onRewardAdFailed();
                    }
                });
            } else if (startAppReady && AppConstants.maxRetries < 10) {
                Log.d(logTag, "last ad - AP - startapp");
                AppConstants.maxRetries++;
                lastAdNetwork = "ST";
                // Cleared on show; only the next onReceiveAd sets it again, after the reload in
                // the video-completed callback.
                startAppReady = false;
                startAppAd.showAd();
            } else if (appLovinReady && AppConstants.appLovinShowCount < 10) {
                Log.d(logTag, "last ad - AP - applovin");
                AppConstants.appLovinShowCount++;
                lastAdNetwork = "AP";
                showAppLovinAd();
            }
        } else if (lastAdNetwork.equalsIgnoreCase("AC")) {
            // After AdColony, the order is Unity, Vungle, StartApp, AppLovin, then AdColony again.
            Log.d(logTag, "last ad - AC");
            if (unityAdsReady && AppConstants.rewardPoints < 10) {
                Log.d(logTag, "last ad - AC - unity");
                AppConstants.rewardPoints++;
                lastAdNetwork = "UN";
                UnityAds.show(LuckySpinActivity.this, getString(R.string.UNITY_PLACEMENT_ID));
            } else if (vungleReady && AppConstants.streakDays < 10) {
                Log.d(logTag, "last ad - AC - vungle");
                AppConstants.streakDays++;
                lastAdNetwork = "VU";
                Vungle.playAd(getString(R.string.VUNGLE_PLACEMENT_ID), null, new PlayAdCallback() {
                    @Override
                    public void onAdStart(String s) {
                    }

                    @Override
                    public void onAdEnd(String s, boolean completed, boolean clicked) {
                        grantReward();
                    }

                    @Override
                    public void onError(String s, VungleException e) {
                        onRewardAdFailed();
                    }
                });
            } else if (startAppReady && AppConstants.maxRetries < 10) {
                Log.d(logTag, "last ad - AC - startapp");
                AppConstants.maxRetries++;
                lastAdNetwork = "ST";
                startAppReady = false;
                startAppAd.showAd();
            } else if (appLovinReady && AppConstants.appLovinShowCount < 10) {
                Log.d(logTag, "last ad - AC - applvoin");
                AppConstants.appLovinShowCount++;
                lastAdNetwork = "AP";
                showAppLovinAd();
            } else if (adColonyReady && AppConstants.bonusPoints < 10) {
                Log.d(logTag, "last ad - AC - adcolony");
                AppConstants.bonusPoints++;
                lastAdNetwork = "AC";
                adColonyInterstitial.show();
            }
        } else if (lastAdNetwork.equalsIgnoreCase("UN")) {
            // After Unity, the order is Vungle, StartApp, AppLovin, AdColony, then Unity again.
            Log.d(logTag, "last ad - UN");
            if (vungleReady && AppConstants.streakDays < 10) {
                Log.d(logTag, "last ad - UN - vungle");
                AppConstants.streakDays++;
                lastAdNetwork = "VU";
                Vungle.playAd(getString(R.string.VUNGLE_PLACEMENT_ID), null, new PlayAdCallback() {
                    @Override
                    public void onAdStart(String s) {
                    }

                    @Override
                    public void onAdEnd(String s, boolean completed, boolean clicked) {
                        grantReward();
                    }

                    @Override
                    public void onError(String s, VungleException e) {
                        onRewardAdFailed();
                    }
                });
            } else if (startAppReady && AppConstants.maxRetries < 10) {
                Log.d(logTag, "last ad - UN - startapp");
                AppConstants.maxRetries++;
                lastAdNetwork = "ST";
                startAppReady = false;
                startAppAd.showAd();
            } else if (appLovinReady && AppConstants.appLovinShowCount < 10) {
                Log.d(logTag, "last ad - UN - apploving");
                AppConstants.appLovinShowCount++;
                lastAdNetwork = "AP";
                showAppLovinAd();
            } else if (adColonyReady && AppConstants.bonusPoints < 10) {
                Log.d(logTag, "last ad - UN - adcolony");
                AppConstants.bonusPoints++;
                lastAdNetwork = "AC";
                adColonyInterstitial.show();
            } else if (unityAdsReady && AppConstants.rewardPoints < 10) {
                Log.d(logTag, "last ad - UN - unity");
                AppConstants.rewardPoints++;
                lastAdNetwork = "UN";
                UnityAds.show(LuckySpinActivity.this, getString(R.string.UNITY_PLACEMENT_ID));
            }
        } else if (lastAdNetwork.equalsIgnoreCase("VU")) {
            // After Vungle, the order is StartApp, AppLovin, AdColony, Unity, then Vungle again.
            Log.d(logTag, "last ad - VU");
            if (startAppReady && AppConstants.maxRetries < 10) {
                Log.d(logTag, "last ad - VU - startapp");
                AppConstants.maxRetries++;
                lastAdNetwork = "ST";
                startAppReady = false;
                startAppAd.showAd();
            } else if (appLovinReady && AppConstants.appLovinShowCount < 10) {
                Log.d(logTag, "last ad - VU - apploving");
                AppConstants.appLovinShowCount++;
                lastAdNetwork = "AP";
                showAppLovinAd();
            } else if (adColonyReady && AppConstants.bonusPoints < 10) {
                Log.d(logTag, "last ad - VU - adcolony");
                AppConstants.bonusPoints++;
                lastAdNetwork = "AC";
                adColonyInterstitial.show();
            } else if (unityAdsReady && AppConstants.rewardPoints < 10) {
                Log.d(logTag, "last ad - VU - unity");
                AppConstants.rewardPoints++;
                lastAdNetwork = "UN";
                UnityAds.show(LuckySpinActivity.this, getString(R.string.UNITY_PLACEMENT_ID));
            } else if (vungleReady && AppConstants.streakDays < 10) {
                Log.d(logTag, "last ad - VU - vungle");
                AppConstants.streakDays++;
                lastAdNetwork = "VU";
                Vungle.playAd(getString(R.string.VUNGLE_PLACEMENT_ID), null, new PlayAdCallback() {
                    @Override
                    public void onAdStart(String s) {
                    }

                    @Override
                    public void onAdEnd(String s, boolean completed, boolean clicked) {
                        grantReward();
                    }

                    @Override
                    public void onError(String s, VungleException e) {
                        onRewardAdFailed();
                    }
                });
            }
        } else if (lastAdNetwork.equalsIgnoreCase("ST")) {
            // After StartApp, the order is AppLovin, AdColony, Unity, Vungle, then StartApp again;
            // this is also the path of the first ad.
            Log.d(logTag, "last ad - ST");
            if (appLovinReady && AppConstants.appLovinShowCount < 10) {
                Log.d(logTag, "last ad - ST - apploving");
                AppConstants.appLovinShowCount++;
                lastAdNetwork = "AP";
                showAppLovinAd();
            } else if (adColonyReady && AppConstants.bonusPoints < 10) {
                Log.d(logTag, "last ad - ST - adcolony");
                AppConstants.bonusPoints++;
                lastAdNetwork = "AC";
                adColonyInterstitial.show();
            } else if (unityAdsReady && AppConstants.rewardPoints < 10) {
                Log.d(logTag, "last ad - ST - unity");
                AppConstants.rewardPoints++;
                lastAdNetwork = "UN";
                UnityAds.show(LuckySpinActivity.this, getString(R.string.UNITY_PLACEMENT_ID));
            } else if (vungleReady && AppConstants.streakDays < 10) {
                Log.d(logTag, "last ad - ST - vungle");
                AppConstants.streakDays++;
                lastAdNetwork = "VU";
                Vungle.playAd(getString(R.string.VUNGLE_PLACEMENT_ID), null, new PlayAdCallback() {
                    @Override
                    public void onAdStart(String s) {
                    }

                    @Override
                    public void onAdEnd(String s, boolean completed, boolean clicked) {
                        grantReward();
                    }

                    @Override
                    public void onError(String s, VungleException e) {
                        onRewardAdFailed();
                    }
                });
            } else if (startAppReady && AppConstants.maxRetries < 10) {
                Log.d(logTag, "last ad - ST - startapp");
                AppConstants.maxRetries++;
                lastAdNetwork = "ST";
                startAppReady = false;
                startAppAd.showAd();
            }
        }
    }

    /**
     * Disabling and greying the button keeps a second tap from spinning again mid-turn;
     * updateSpinState re-enables it. The two random arguments fall in 4000 to 5000 and 30 to 60.
     */
    public void startSpin() {
        spinButton.setClickable(false);
        spinButton.setTextColor(getResources().getColor(R.color.gray));
        spinWheel.rotate(50f, randomInt(4000, 5000), randomInt(30, 60));
    }

    /**
     * On a match, it stores the points and the win message. Both isAdReady branches show the same
     * dialog, but the call still refreshes the AppLovin and Vungle flags.
     */
    public void onSpinResult(int result) {
        if (selectedNumber == result) {
            wonPoints = result;
            resultMessage = getString(R.string.tv_you_won, result);
            if (isAdReady()) {
                showResultDialog();
            } else {
                showResultDialog();
            }
        } else {
            showResultDialog();
        }
    }


    @Override
    public void onAddPointFailed() {
        // pointsEarned is left untouched, so the claim button can retry.
        Toast.makeText(context, getString(R.string.toast_failToAddPoint), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the come-tomorrow check runs first, then the ad SDKs are set up, then
        // views are bound. The dialog does not block, so the rest of the setup still runs.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lucky_spin);

        context = LuckySpinActivity.this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.id_toolbar);
        toolbar.setTitle(LuckySpinActivity.this.getString(R.string.title_activity_luckySpin));
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        if (AppConstants.luckySpinClaimCount >= 1) {
            showComeTomorrowDialog();
        }

        appLovinAd = AppLovinIncentivizedInterstitial.create(context);
        appLovinAd.preload(null);

        // Passing the activity as listener routes readiness and finish events to its onUnityAds
        // methods.
        UnityAds.initialize(this, getString(R.string.UNITY_GAME_ID), this);

        AdColonyAppOptions appOptions = new AdColonyAppOptions();
        appOptions.setUserID("unique_user_id");
        appOptions.setKeepScreenOn(true);
        AdColony.configure(this, appOptions, getString(R.string.ADCOLONY_APP_ID), getString(R.string.ADCOLONY_ZONE_ID));
        adColonyOptions = new AdColonyAdOptions();
        // Turning off both dialogs lets the reward callback follow the video directly.
        adColonyOptions.enableConfirmationDialog(false);
        adColonyOptions.enableResultsDialog(false);
        // AdColony rewards go straight to grantReward, and rewardMode decides their effect.
        AdColony.setRewardListener(new AdColonyRewardListener() {
            @Override
            public void onReward(AdColonyReward reward) {
                grantReward();
            }
        });
        adColonyListener = new AdColonyInterstitialListener() {
            @Override
            public void onOpened(AdColonyInterstitial adColonyInterstitial) {

            }

            @Override
            public void onExpiring(AdColonyInterstitial adColonyInterstitial) {
                // Inside the anonymous listener, this is the listener itself, so the re-request
                // reports back to these same callbacks.
                AdColony.requestInterstitial(getString(R.string.ADCOLONY_ZONE_ID), this, adColonyOptions);
            }

            @Override
            public void onRequestFilled(AdColonyInterstitial adColonyInterstitial) {
                LuckySpinActivity.this.adColonyInterstitial = adColonyInterstitial;
                adColonyReady = true;
            }

            @Override
            public void onRequestNotFilled(AdColonyZone adColonyZone) {
                adColonyReady = false;
            }

        };

        // Loading is attempted only if the SDK is already initialized. The load callbacks do
        // nothing, because readiness is read through canPlayAd in isAdReady.
        if (Vungle.isInitialized()) {
            Vungle.loadAd(getString(R.string.VUNGLE_PLACEMENT_ID), new LoadAdCallback() {
                @Override
                public void onAdLoad(String s) {

                }

                @Override
                public void onError(String s, VungleException e) {

                }
            });
        }

        startAppAd = new StartAppAd(this);
        startAppAd.setVideoListener(new VideoListener() {
            @Override
            public void onVideoCompleted() {
                // the shown video is spent: load the next one
                startAppAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO, startAppLoadListener);
                grantReward();
            }
        });
        // The listener field is assigned inside this call. It is set before any video can complete
        // and read it in the reload.
        startAppAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO, startAppLoadListener = new AdEventListener() {
            @Override
            public void onReceiveAd(Ad ad) {
                startAppReady = true;
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
                // A failed load leaves startAppReady unchanged.
                android.util.Log.e("MainActivity", "Failed to load rewarded video with reason: " + ad.getErrorMessage());
            }
        });

        // Results of submitScore return to this activity's onPointsAdded, onAddPointFailed and
        // onScoreLoaded.
        pointsManager = new PointsManager(context, true, LuckySpinActivity.this);

        totalPointText = (TextView) findViewById(R.id.id_title_totalpoint);
        totalPointText.setText(String.valueOf(AppConstants.totalPoints));

        watchAdLayout = findViewById(R.id.id_lyt_watchad);
        watchAdLayout.setVisibility(View.GONE);
        // Must be set before the label below formats it.
        spinsLeft = 10;
        spinsLeftText = (TextView) findViewById(R.id.id_tv_spinLeft);
        spinsLeftText.setText(getString(R.string.tv_spin_left, spinsLeft));

        pointsTodayText = (TextView) findViewById(R.id.id_tv_totalpointtoday);
        pointsTodayText.setText(getString(R.string.tv_point_earned, pointsEarned));

        watchAdText = (TextView) findViewById(R.id.id_tv_watchad);

        spinButton = (Button) findViewById(R.id.id_btn_spin);
        spinButton.setOnClickListener(this);
        watchAdButton = (Button) findViewById(R.id.id_btn_watchad);
        watchAdButton.setOnClickListener(this);
        claimPointButton = (Button) findViewById(R.id.id_btn_claimPoint);
        claimPointButton.setOnClickListener(this);

        spinWheel = (SpinningWheelView) findViewById(R.id.id_spinwheel);

        spinWheel.setItems(R.array.array_spin_lucky);
        spinWheel.setEnabled(false);
        spinWheel.setOnRotationListener(new SpinningWheelView.OnRotationListener<String>() {
            @Override
            public void onStopRotation(String result) {
                // Wheel items must be base-10 integer strings, or parseInt throws
                // NumberFormatException here.
                onSpinResult(Integer.parseInt(result));

            }

            @Override
            public void onRotation() {
            }
        });

        Spinner luckyNoSpinner = (Spinner) findViewById(R.id.id_spnr_selectNumber);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, luckyNumbers);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        luckyNoSpinner.setAdapter(dataAdapter);
        luckyNoSpinner.setOnItemSelectedListener(this);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Reads from the same array the adapter shows, so the number matches the visible text.
        selectedNumber = Integer.parseInt(luckyNumbers[position]);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        Toast.makeText(context, "No point selected.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // Without a call to super, the back key never closes the activity directly; leaving always
        // goes through handleExit.
        startAppAd.onBackPressed();
        handleExit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Home is routed through handleExit, yet the super result is still returned.
                handleExit();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        startAppAd.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // At first resume the interstitial is null, so this makes the initial AdColony request as
        // well as replacing expired ones.
        if (adColonyInterstitial == null || adColonyInterstitial.isExpired()) {
            AdColony.requestInterstitial(getString(R.string.ADCOLONY_ZONE_ID), adColonyListener, adColonyOptions);
        }
        startAppAd.onResume();
    }

    /**
     * Runs once the score is stored. It moves points into the total, resets the session's count
     * and network string, and increments luckySpinClaimCount. A ready ad then plays in mode 2,
     * whose grantReward shows the toast and dialog; otherwise this method shows them itself.
     */
    @Override
    public void onPointsAdded() {
        AppConstants.totalPoints += pointsEarned;
        pointsEarned = 0;
        pointsTodayText.setText(getString(R.string.tv_point_earned, 0));
        totalPointText.setText(String.valueOf(AppConstants.totalPoints));
        AppConstants.luckySpinClaimCount++;
        AppConstants.adNetworksShown = null;
        if (isAdReady()) {
            showRewardAd(2);
        } else {
            Toast.makeText(context, getString(R.string.toast_pointAddedToAccount), Toast.LENGTH_SHORT).show();
            if (AppConstants.luckySpinClaimCount >= 1) {
                showComeTomorrowDialog();
            }
        }


    }

    @Override
    public void onScoreLoaded(Score score) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_btn_spin:
                // Zero means the "0" entry or no selection yet.
                if (selectedNumber == 0) {
                    Toast.makeText(context, "Please choose your lucky number.", Toast.LENGTH_SHORT).show();
                } else {
                    startSpin();
                }
                break;
            case R.id.id_btn_watchad:
                if (watchAdsLeft > 0) {
                    // The allowance is spent only when an ad is ready, so an unavailable ad leaves
                    // it intact.
                    if (isAdReady()) {
                        watchAdsLeft--;
                        showRewardAd(3);
                    } else {
                        Toast.makeText(context, getString(R.string.toast_noVideoAdAvailable), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, getString(R.string.toast_noVideoAdAvailable), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.id_btn_claimPoint:
                // Claiming nothing is refused, so a score with unchanged points is never
                // submitted.
                if (pointsEarned > 0) {
                    claimPoints();
                } else {
                    Toast.makeText(context, getString(R.string.toast_noMorePoint), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onUnityAdsReady(String s) {
        unityAdsReady = true;
    }

    @Override
    public void onUnityAdsStart(String s) {

    }

    @Override
    public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
        // Completed grants the reward; skipped and error take the failure path, and skipped also
        // shows a toast.
        if (finishState == UnityAds.FinishState.COMPLETED) {
            grantReward();
        } else if (finishState == UnityAds.FinishState.SKIPPED) {
            Toast.makeText(context, "User skipped ad", Toast.LENGTH_LONG).show();
            onRewardAdFailed();
        } else if (finishState == UnityAds.FinishState.ERROR) {
            onRewardAdFailed();
        }
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {

    }
}
