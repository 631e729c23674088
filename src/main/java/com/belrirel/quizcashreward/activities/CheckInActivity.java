/*
 * Runs a seven-day check-in streak in which tapping a day card claims that day's bonus and then
 * may play a rewarded video from one of five ad networks. onCreate must run first: it starts
 * loading ads, reads the last check-in date from the "PREFCHECKIN" preferences, builds today's
 * date string, and then either clears the week or restores the claimed cards. A valid tap goes
 * through onClick to claimDay, which saves the day flag and today's date, disables the card and
 * submits a Score through PointsManager. When PointsManager calls back onPointsAdded, the total is
 * updated and showNextRewardAd picks the next ready network in rotation. The rotation state in
 * adNetwork, adStep and the readiness flags is kept per instance, while the totals and per-network
 * play counters live in static AppConstants fields.
 */
package com.belrirel.quizcashreward.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import app.auth.PointsManager;
import app.model.Score;
import app.util.DateHelper;
import app.util.IdUtil;
import app.util.UserIdHelper;

/**
 * Acts as its own click listener for the seven cards, as the PointsManager callback target and as
 * the Unity Ads listener; the Unity readiness flag and Unity completion handling come through
 * those interface methods.
 */
public class CheckInActivity extends AppCompatActivity
        implements View.OnClickListener, PointsManager.PointsListener, IUnityAdsListener {

    /**
     * Holds this activity; it is used for toasts, SDK calls and PointsManager, so it is only valid
     * from onCreate onward.
     */
    Context context;
    private PointsManager pointsManager;
    /**
     * Preferences file holding the DAY1..DAY7 booleans and the last check-in date under prefKey.
     */
    SharedPreferences prefs;
    /**
     * adShownCount is increased only by recordAdShown; claimedPoints keeps the bonus of the latest
     * submitPoints call so that onPointsAdded can add the same amount to the on-screen total.
     */
    int adShownCount, claimedPoints;

    /**
     * Created and preloaded in onCreate and preloaded again each time an ad is hidden;
     * isAnyAdReady polls it directly instead of using a callback flag.
     */
    AppLovinIncentivizedInterstitial applovinAd;

    StartAppAd startAppAd;

    /**
     * Set by onRequestFilled and used by the "AC" branches of showNextRewardAd; onResume requests
     * a new one when this is null or expired.
     */
    private AdColonyInterstitial adColonyAd;
    private AdColonyInterstitialListener adColonyListener;
    private AdColonyAdOptions adColonyOptions;
    /**
     * Key under which claimDay stores today's date string; onCreate reads it back into
     * lastCheckInDate.
     */
    String prefKey = "LASTCHECKIN";

    TextView totalPointsView;

    /**
     * Today's date as day-month-year, built in onCreate without zero padding, so a single-digit
     * day or month gives a single digit.
     */
    String checkInDate;
    /**
     * Stays null until a first claim has ever been saved; it is read only in onCreate, so a claim
     * made in this session does not change it until the activity is recreated.
     */
    String lastCheckInDate;
    // card view for each day to check in
    CardView dayCard1, dayCard2, dayCard3, dayCard4, dayCard5, dayCard6, dayCard7;
    // boolean to check and mark each day's check in status
    boolean day1Claimed = false, day2Claimed = false, day3Claimed = false, day4Claimed = false, day5Claimed = false, day6Claimed = false;
    /**
     * Evaluates to "TAG-" and is used as the tag for every debug log in the ad rotation.
     */
    String logTag = "TAG" + "-";

    /**
     * Appends the code of the network last chosen to the shared AppConstants string, starting it
     * when it is still null. For example, with null, then "AC", then "UN", the string becomes "AC"
     * and then "ACUN".
     */
    public void recordAdShown() {
        adShownCount++;
        if (AppConstants.adNetworksShown != null) {
            AppConstants.adNetworksShown += adNetwork;
        } else {
            AppConstants.adNetworksShown = adNetwork;
        }
    }

    /**
     * Returns the number of whole days between lastCheckInDate and checkInDate, which onCreate and
     * onClick use to decide resets and whether a card may be claimed. 0 means the last check-in
     * was today. A parse failure, which includes a null lastCheckInDate, shows a toast and also
     * returns 0.
     */
    public int getDaysSinceLastCheckIn() {
        try {
            // The "dd-MM-yyyy" pattern also accepts the unpadded single-digit fields written into
            // checkInDate, because numeric fields are parsed by value.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");

            Date currentDate = simpleDateFormat.parse(checkInDate);
            Date dateBefore = simpleDateFormat.parse(lastCheckInDate);

            // Example: two dates one calendar day apart give 86,400,000 ms, and 86,400,000 /
            // 86,400,000 = 1.0, so 1. A 23-hour day gives 82,800,000 ms, which is about 0.958 and
            // rounds to 1.
            long mSec = currentDate.getTime() - dateBefore.getTime(); // Result in Millisecond
            long days = Math.round(mSec / (1000.0 * 60 * 60 * 24)); // a day of 23 or 25 hours still counts as one

            return (int) days;
        } catch (Exception e) {
            // A date that cannot be parsed, or a null date, ends up here; the caller then gets 0,
            // which blocks the day 2 to day 7 claims because they need exactly 1.
            Toast.makeText(context, "Error - " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return 0;
    }

    /**
     * Copies each saved DAYn flag onto the screen by coloring its card and making it unclickable.
     * For days 1 to 6 it also sets the in-memory flag that onClick checks before allowing the next
     * day. These flags are set only here, so a day claimed in the current session does not unlock
     * the next card until onCreate runs again.
     */
    public void restoreClaimedDays() {
        if (prefs.contains("DAY1")) {
            if (prefs.getBoolean("DAY1", false)) {
                dayCard1.setBackgroundColor(getResources().getColor(R.color.LightSeaGreen));
                dayCard1.setClickable(false);
                day1Claimed = true;
            }
        }
        if (prefs.contains("DAY2")) {
            if (prefs.getBoolean("DAY2", false)) {
                dayCard2.setBackgroundColor(getResources().getColor(R.color.LightSeaGreen));
                dayCard2.setClickable(false);
                day2Claimed = true;
            }
        }
        if (prefs.contains("DAY3")) {
            if (prefs.getBoolean("DAY3", false)) {
                dayCard3.setBackgroundColor(getResources().getColor(R.color.LightSeaGreen));
                dayCard3.setClickable(false);
                day3Claimed = true;
            }
        }
        if (prefs.contains("DAY4")) {
            if (prefs.getBoolean("DAY4", false)) {
                dayCard4.setBackgroundColor(getResources().getColor(R.color.LightSeaGreen));
                dayCard4.setClickable(false);
                day4Claimed = true;
            }
        }
        if (prefs.contains("DAY5")) {
            if (prefs.getBoolean("DAY5", false)) {
                dayCard5.setBackgroundColor(getResources().getColor(R.color.LightSeaGreen));
                dayCard5.setClickable(false);
                day5Claimed = true;
            }
        }
        if (prefs.contains("DAY6")) {
            if (prefs.getBoolean("DAY6", false)) {
                dayCard6.setBackgroundColor(getResources().getColor(R.color.LightSeaGreen));
                dayCard6.setClickable(false);
                day6Claimed = true;
            }
        }
        // Day 7 only updates the card; there is no in-memory flag for it, and onCreate reads DAY7
        // directly from prefs.
        if (prefs.contains("DAY7")) {
            if (prefs.getBoolean("DAY7", false)) {
                dayCard7.setBackgroundColor(getResources().getColor(R.color.LightSeaGreen));
                dayCard7.setClickable(false);
            }
        }
    }

    /**
     * The AdColony, Unity and StartApp flags are set by SDK callbacks. The AppLovin and Vungle
     * flags are set only inside isAnyAdReady, which means that method must run before
     * showNextRewardAd can pick those two networks.
     */
    boolean applovinReady = false, adColonyReady = false, unityReady = false, vungleReady = false, startAppReady = false;
    /**
     * Records the position passed to showNextRewardAd; onRewardAdFinished counts an ad only while
     * this is still 0.
     */
    int adStep = 0;

    /**
     * Returns true when at least one network can play. Besides reading the flags, it polls
     * AppLovin and Vungle and sets their flags to true. Nothing in this method sets any flag back
     * to false.
     */
    public boolean isAnyAdReady() {
        boolean rewardAdReady = false;
        // AppLovin has no load callback here, so readiness is queried on each call.
        if (applovinAd.isAdReadyToDisplay()) {
            rewardAdReady = true;
            applovinReady = true;
        }
        // The AdColony, Unity and StartApp flags come from their listeners and are only read here.
        if (adColonyReady) {
            rewardAdReady = true;
        }
        if (unityReady) {
            rewardAdReady = true;
        }
        // Vungle readiness is queried from the SDK for the configured placement, because the load
        // callback in onCreate records nothing.
        if (Vungle.canPlayAd(getString(R.string.VUNGLE_PLACEMENT_ID))) {
            rewardAdReady = true;
            vungleReady = true;
        }
        if (startAppReady) {
            rewardAdReady = true;
        }
        return rewardAdReady;
    }

    /**
     * The order matters: views and prefs must exist before the streak decision at the end, because
     * resetCheckIn and restoreClaimedDays use prefs and the day cards.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkin);

        adShownCount = 0;

        context = this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.id_toolbar);
        toolbar.setTitle(getString(R.string.title_activity_checkin));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Loading starts as soon as the screen opens, so that an ad may be ready by the time
        // points are confirmed in onPointsAdded.
        applovinAd = AppLovinIncentivizedInterstitial.create(context);
        // load video
        applovinAd.preload(null);

        // init unity
        UnityAds.initialize(this, getString(R.string.UNITY_GAME_ID), this);

        // init adcolony
        // Optional user metadata
        AdColonyAppOptions adcoloyMetaData = new AdColonyAppOptions();
        adcoloyMetaData.setUserID( "unique_user_id" );
        adcoloyMetaData.setKeepScreenOn( true );
        // Configure AdColony
        AdColony.configure( this, adcoloyMetaData, getString(R.string.ADCOLONY_APP_ID), getString(R.string.ADCOLONY_ZONE_ID) );
        // Declare application specific Ad Options
        adColonyOptions = new AdColonyAdOptions();
        adColonyOptions.enableConfirmationDialog( false );
        adColonyOptions.enableResultsDialog(false);
        // Declare a listener to handle the reward of a video.
        AdColony.setRewardListener(new AdColonyRewardListener()
        {
            // AdColony reports the reward through this global listener, not through the
            // interstitial listener, so this is where an AdColony view finishes.
            @Override
            public void onReward(AdColonyReward reward) {
                onRewardAdFinished();
            }
        });

        // Declare a listener to handle events associated with the ad object
        adColonyListener = new AdColonyInterstitialListener()
        {
            // Asks for a new ad with this same listener when the cached one expires, so
            // onRequestFilled will replace adColonyAd.
            @Override
            public void onExpiring(AdColonyInterstitial ad) {
                AdColony.requestInterstitial(getString(R.string.ADCOLONY_ZONE_ID), this, adColonyOptions);
            }

            // This is the only place that stores an AdColony ad and marks AdColony ready.
            @Override
            public void onRequestFilled(AdColonyInterstitial ad) {
                // The ad has been received and is now ready to play
                adColonyAd = ad;
                adColonyReady = true;
            }

            /**
             * Called when an ad request fails to find an ad.
             */
            @Override
            public void onRequestNotFilled(AdColonyZone adRequestError) {
                // A failed request marks AdColony as unavailable, so showNextRewardAd skips it.
                adColonyReady = false;
            }

            @Override
            public void onOpened(AdColonyInterstitial ad) {
            }
        };

        // load a Vungle ad if the SDK is initialized
        if (Vungle.isInitialized()) {
            // The placement id is read once here and is also the key that isAnyAdReady later
            // passes to canPlayAd.
            final String placementId = getString(R.string.VUNGLE_PLACEMENT_ID);

            // load an ad for the placement ID
            Vungle.loadAd(placementId, new LoadAdCallback() {
                @Override
                public void onAdLoad(String placementId) {
                    // Ad has been cached
                }

                @Override
                public void onError(String placementId, VungleException exception) {
                    // Ad load error
                }
            });
        }

        // init startapp
        startAppAd = new StartAppAd(this);

        // StartApp reports a finished rewarded video here, in addition to the load listener below.
        startAppAd.setVideoListener(new VideoListener() {
            /**
             * Called when video of rewarded ad has completed.
             */
            @Override
            public void onVideoCompleted() {
                onRewardAdFinished();
            }
        });
        // load the rewarded video
        startAppAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO, new AdEventListener() {
            // StartApp readiness is set only on a successful load and is not cleared on failure in
            // this method.
            @Override
            public void onReceiveAd(Ad ad) {
                startAppReady = true;
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
                Log.e("MainActivity", "Failed to load rewarded video with reason: " + ad.getErrorMessage());
            }
        });

        //calling the cache class
        pointsManager = new PointsManager(context, true, this);
        // Must be opened before the prefs reads below and before restoreClaimedDays or
        // resetCheckIn can run.
        prefs = context.getSharedPreferences("PREFCHECKIN", Context.MODE_PRIVATE);

        // When no date has ever been saved, lastCheckInDate stays null and the day 1 card can be
        // claimed without any date check.
        if (prefs.contains(prefKey)) {
            // read date
            lastCheckInDate = prefs.getString(prefKey, null);
        }

        //Retrieving points balance
        totalPointsView = (TextView) findViewById(R.id.id_title_totalpoint);
        // get from AppConstants
        totalPointsView.setText(String.valueOf(AppConstants.totalPoints));
        //init and assign actions on cardviews
        dayCard1 = (CardView) findViewById(R.id.id_cv_day1);
        dayCard1.setOnClickListener(this);
        dayCard2 = (CardView) findViewById(R.id.id_cv_day2);
        dayCard2.setOnClickListener(this);
        dayCard3 = (CardView) findViewById(R.id.id_cv_day3);
        dayCard3.setOnClickListener(this);
        dayCard4 = (CardView) findViewById(R.id.id_cv_day4);
        dayCard4.setOnClickListener(this);
        dayCard5 = (CardView) findViewById(R.id.id_cv_day5);
        dayCard5.setOnClickListener(this);
        dayCard6 = (CardView) findViewById(R.id.id_cv_day6);
        dayCard6.setOnClickListener(this);
        dayCard7 = (CardView) findViewById(R.id.id_cv_day7);
        dayCard7.setOnClickListener(this);

        // get the current date (Calendar months are zero-based)

        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1. The result must match the "dd-MM-yyyy"
        // layout that getDaysSinceLastCheckIn parses.
        checkInDate = calendar.get(Calendar.DATE) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.YEAR);

        // restart the week the day after the last day was claimed or after a skipped day, else restore previously claimed days
        if (lastCheckInDate != null) {
            // Since && binds tighter than ||, the week resets when more than one day has passed,
            // or when day 7 was claimed and exactly one day has passed. For example, a gap of 2
            // days resets the week, and so does a gap of 1 day after day 7. A gap of 0 or 1 day
            // otherwise keeps the claimed cards.
            if (getDaysSinceLastCheckIn() > 1 || prefs.getBoolean("DAY7", false) && getDaysSinceLastCheckIn() == 1) {
                resetCheckIn();
            } else {
                restoreClaimedDays();
            }
        } else {
            restoreClaimedDays();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Leaves through MainActivity instead of calling super, after StartApp has handled the back
     * press.
     */
    @Override
    public void onBackPressed() {
        // show startapp ad
        startAppAd.onBackPressed();
        startActivity(new Intent(this, MainActivity.class));
        this.finish();
    }

    /**
     * The toolbar Up button behaves like back but without the StartApp call, and it still returns
     * the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            startActivity(new Intent(this, MainActivity.class));
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * PointsManager calls this after the score submitted by submitPoints is accepted; the
     * in-memory total is increased by the same claimedPoints that was added to the submitted
     * score.
     */
    @Override
    public void onPointsAdded() {
        AppConstants.retryCount = 1;
        AppConstants.totalPoints += claimedPoints;
        // update points in screen
        totalPointsView.setText(String.valueOf(AppConstants.totalPoints));
        // A reward ad is shown only after a successful points update. isAnyAdReady is called first
        // so that the AppLovin and Vungle flags are current. Passing 2 sets adStep, so ads in this
        // chain are not counted by onRewardAdFinished.
        if (isAnyAdReady()) {
            // show next rewarded ad
            showNextRewardAd(2);
        }
    }

//-------------------------------   PointsManager listener -------------------------------

    @Override
    public void onScoreNotFound() {
    }

    /**
     * claimDay has already saved the day and disabled its card before the submission; this path
     * only shows a toast.
     */
    @Override
    public void onAddPointFailed() {
        Toast.makeText(context, getString(R.string.toast_failToAddPoint), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onScoreFound(Score score) {
    }

    /**
     * Each tap is checked against the streak rules; a tap that does not meet them does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_cv_day1: {
                // Day 1 needs at least one day since the last saved check-in, so a second claim on
                // the same day is ignored. With no saved date, day 1 is claimed at once.
                if (lastCheckInDate != null) {
                    // check difference between current and last date
                    // to determine streak day
                    int daysDifference = getDaysSinceLastCheckIn();
                    // A gap of 0 from a failed parse also blocks this claim.
                    if (daysDifference >= 1) {
                        claimDay("DAY1", 100);
                    }
                } else {
                    claimDay("DAY1", 100);
                }
                break;
            }
            case R.id.id_cv_day2: {
                // Days 2 to 7 need the previous day's in-memory flag and a gap of exactly 1 day,
                // so they can only follow a claim made on the day before. Each day n is worth n ×
                // 100 points.
                if (day1Claimed) {
                    // check difference between current and last date
                    // to determine streak day
                    int daysDifference = getDaysSinceLastCheckIn();
                    // A gap of 2 or more never reaches here, because onCreate has already reset
                    // the week and cleared the flag.
                    if (daysDifference == 1) {
                        claimDay("DAY2", 200);
                    }
                }
                break;
            }
            case R.id.id_cv_day3: {
                if (day2Claimed) {
                    // check difference between current and last date
                    // to determine streak day
                    int daysDifference = getDaysSinceLastCheckIn();
                    if (daysDifference == 1) {
                        claimDay("DAY3", 300);
                    }
                }
                break;
            }
            case R.id.id_cv_day4: {
                if (day3Claimed) {
                    // check difference between current and last date
                    // to determine streak day
                    int daysDifference = getDaysSinceLastCheckIn();
                    if (daysDifference == 1) {
                        claimDay("DAY4", 400);
                    }
                }
                break;
            }
            case R.id.id_cv_day5: {
                if (day4Claimed) {
                    // check different between current and last date
                    // to determine streak day
                    int daysDifference = getDaysSinceLastCheckIn();
                    if (daysDifference == 1) {
                        claimDay("DAY5", 500);
                    }
                }
                break;
            }
            case R.id.id_cv_day6: {
                if (day5Claimed) {
                    // check different between current and last date
                    // to determine streak day
                    int daysDifference = getDaysSinceLastCheckIn();
                    if (daysDifference == 1) {
                        claimDay("DAY6", 600);
                    }
                }
                break;
            }
            case R.id.id_cv_day7: {
                if (day6Claimed) {
                    // check difference between current and last date
                    // to determine streak day
                    int daysDifference = getDaysSinceLastCheckIn();
                    if (daysDifference == 1) {
                        claimDay("DAY7", 700);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Saves the claim first, then updates the card, then submits the points, so the day stays
     * marked even if the points request fails. The bonusPoints value is passed on unchanged to
     * submitPoints.
     */
    public void claimDay(String checkInDay, int bonusPoints) {
        // update Preferences to save current day selection - days claimed
        SharedPreferences.Editor editor = prefs.edit();
        // mark the day as claimed
        editor.putBoolean(checkInDay, true);
        // save the date of this check in
        editor.putString(prefKey, checkInDate);
        // apply writes in the background; the in-memory prefs see the new values at once, but
        // lastCheckInDate and the dayN flags are not refreshed here.
        editor.apply();

        // Disabling the card makes a second tap in the same session impossible, because
        // setClickable(false) stops further clicks.
        if (checkInDay.equalsIgnoreCase("DAY1")) {
            dayCard1.setClickable(false);
            dayCard1.setBackgroundColor(getResources().getColor(R.color.LightSeaGreen));
        } else if (checkInDay.equalsIgnoreCase("DAY2")) {
            dayCard2.setClickable(false);
            dayCard2.setBackgroundColor(getResources().getColor(R.color.LightSeaGreen));
        } else if (checkInDay.equalsIgnoreCase("DAY3")) {
            dayCard3.setClickable(false);
            dayCard3.setBackgroundColor(getResources().getColor(R.color.LightSeaGreen));
        } else if (checkInDay.equalsIgnoreCase("DAY4")) {
            dayCard4.setClickable(false);
            dayCard4.setBackgroundColor(getResources().getColor(R.color.LightSeaGreen));
        } else if (checkInDay.equalsIgnoreCase("DAY5")) {
            dayCard5.setClickable(false);
            dayCard5.setBackgroundColor(getResources().getColor(R.color.LightSeaGreen));
        } else if (checkInDay.equalsIgnoreCase("DAY6")) {
            dayCard6.setClickable(false);
            dayCard6.setBackgroundColor(getResources().getColor(R.color.LightSeaGreen));
        } else if (checkInDay.equalsIgnoreCase("DAY7")) {
            dayCard7.setClickable(false);
            dayCard7.setBackgroundColor(getResources().getColor(R.color.LightSeaGreen));
        }

        // submit points
        submitPoints(bonusPoints);
    }

    /**
     * Submits an absolute total, not a delta. For example, with a total of 1500 and a day 3 bonus
     * of 300, the score carries 1800 and claimedPoints becomes 300.
     */
    public void submitPoints(int points) {
        Score score = new Score();
        score.setCurrentDate(DateHelper.getCurrentDate());
        score.setScoreID(IdUtil.generateId());
        score.setWonFrom(1);
        score.setUserID(UserIdHelper.getUserId(context));
        // This is based on the in-memory total; onPointsAdded adds claimedPoints to that total
        // only once the server confirms.
        score.setPoints(AppConstants.totalPoints + points);
        claimedPoints = points;
        // add score using PointsManager
        pointsManager.submitScore(score);
    }

    /**
     * Code of the last network chosen; starting at "ST" makes the first rotation try AppLovin
     * first.
     */
    String adNetwork = "ST";

    /**
     * Shows the preloaded AppLovin ad. None of the reward callbacks act, so completion is handled
     * only when the ad is hidden.
     */
    public void showApplovinRewardAd() {
        applovinAd.show(context, new AppLovinAdRewardListener() {
            @Override
            public void userRewardVerified(AppLovinAd appLovinAd, Map map) {
            }

            @Override
            public void userOverQuota(AppLovinAd appLovinAd, Map map) {
            }

            @Override
            public void userRewardRejected(AppLovinAd appLovinAd, Map map) {
            }

            @Override
            public void validationRequestFailed(AppLovinAd appLovinAd, int i) {
            }

            @Override
            public void userDeclinedToViewAd(AppLovinAd appLovinAd) {
            }
        }, null, new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd ad) {
            }

            // Runs whenever the ad closes, whatever the reward outcome. Preloading here lets the
            // next rotation find AppLovin ready again.
            @Override
            public void adHidden(AppLovinAd ad) {
                // Refresh preload ads and notify user
                applovinAd.preload( null );
                onRewardAdFinished();
            }
        });
    }

    //  chain next ad
    public void showNextRewardAd(int position) {
        // Chooses one ad by rotating through AP, AC, UN, VU, ST and back to AP. It starts at the
        // network after the one in adNetwork and ends with that same network. A network is used
        // only if its flag is set and its AppConstants counter is below 10; that counter is then
        // increased. If none qualifies, nothing is shown and adNetwork stays as it is.
        Log.d(logTag, "in showRewardAd - ad shown - " + adNetwork);
        adStep = position;
        // Example: last "AP", AdColony not ready, Unity ready with its counter at 3. The counter
        // becomes 4, adNetwork becomes "UN" and Unity plays.
        if (adNetwork.equalsIgnoreCase("AP")) {
            Log.d(logTag, "last ad - AP");
            // successive ad order - adcolony/unity/vungle/startapp/applvin
            if (adColonyReady && AppConstants.loginAttempts < 10) {
                Log.d(logTag, "last ad - AP - adcolony");
                AppConstants.loginAttempts++;
                // adcolony reward ad
                adNetwork = "AC";
                adColonyAd.show();
            } else if (unityReady && AppConstants.bonusPoints < 10) {
                Log.d(logTag, "last ad - AP Unity");
                AppConstants.bonusPoints++;
                // next show unity reward ad
                adNetwork = "UN";
                UnityAds.show(this, getString(R.string.UNITY_PLACEMENT_ID));
            } else if (vungleReady && AppConstants.streakDays < 10) {
                Log.d(logTag, "last ad - Ap - vungle");
                AppConstants.streakDays++;
                // show vungle reward ad
                adNetwork = "VU";
                Vungle.playAd(getString(R.string.VUNGLE_PLACEMENT_ID), null, new PlayAdCallback() {
                    @Override
                    public void onAdStart(String placementId) {
                    }

                    @Override
                    public void onAdEnd(String placementId, boolean wasSuccessfulView, boolean isCompletedView) {
                        // Called when ad playback completes and control is returned back to your app
                        onRewardAdFinished();
                    }

                    @Override
                    public void onError(String placementId, VungleException exception) {
                    }
                });
            } else if (startAppReady && AppConstants.maxRetries < 10) {
                Log.d(logTag, "last ad - AP - startapp");
                AppConstants.maxRetries++;
                // show startapp reward ad
                adNetwork = "ST";
                startAppAd.showAd();
            } else if (applovinReady && AppConstants.rewardPoints < 10) {
                Log.d(logTag, "last ad - AP - applovin");
                AppConstants.rewardPoints++;
                // show applovin reward ad
                adNetwork = "AP";
                showApplovinRewardAd();
            }
        } else if (adNetwork.equalsIgnoreCase("AC")) {
            // After AdColony the order is Unity, Vungle, StartApp, AppLovin, then AdColony again.
            Log.d(logTag, "last ad - AC");
            if (unityReady && AppConstants.bonusPoints < 10) {
                Log.d(logTag, "last ad - AC - unity");
                AppConstants.bonusPoints++;
                // next show unity reward ad
                adNetwork = "UN";
                UnityAds.show(this, getString(R.string.UNITY_PLACEMENT_ID));
            } else if (vungleReady && AppConstants.streakDays < 10) {
                Log.d(logTag, "last ad - AC - vungle");
                AppConstants.streakDays++;
                // show vungle reward ad
                adNetwork = "VU";
                Vungle.playAd(getString(R.string.VUNGLE_PLACEMENT_ID), null, new PlayAdCallback() {
                    @Override
                    public void onAdStart(String placementId) {
                    }

                    @Override
                    public void onAdEnd(String placementId, boolean wasSuccessfulView, boolean isCompletedView) {
                        // Called when ad playback completes and control is returned back to your app
                        onRewardAdFinished();
                    }

                    @Override
                    public void onError(String placementId, VungleException exception) {
                    }
                });
            } else if (startAppReady && AppConstants.maxRetries < 10) {
                Log.d(logTag, "last ad - AC - startapp");
                AppConstants.maxRetries++;
                // show startapp reward ad
                adNetwork = "ST";
                startAppAd.showAd();
            } else if (applovinReady && AppConstants.rewardPoints < 10) {
                Log.d(logTag, "last ad - AC - applvoin");
                AppConstants.rewardPoints++;
                // show applovin reward ad
                adNetwork = "AP";
                showApplovinRewardAd();
            } else if (adColonyReady && AppConstants.loginAttempts < 10) {
                Log.d(logTag, "last ad - AC - adcolony");
                AppConstants.loginAttempts++;
                // adcolony reward ad
                adNetwork = "AC";
                adColonyAd.show();
            }
        } else if (adNetwork.equalsIgnoreCase("UN")) {
            // After Unity the order is Vungle, StartApp, AppLovin, AdColony, then Unity again.
            Log.d(logTag, "last ad - UN");
            if (vungleReady && AppConstants.streakDays < 10) {
                Log.d(logTag, "last ad - UN - vungle");
                AppConstants.streakDays++;
                // show vungle reward ad
                adNetwork = "VU";
                Vungle.playAd(getString(R.string.VUNGLE_PLACEMENT_ID), null, new PlayAdCallback() {
                    @Override
                    public void onAdStart(String placementId) {
                    }

                    @Override
                    public void onAdEnd(String placementId, boolean wasSuccessfulView, boolean isCompletedView) {
                        // Called when ad playback completes and control is returned back to your app
                        onRewardAdFinished();
                    }

                    @Override
                    public void onError(String placementId, VungleException exception) {
                    }
                });
            } else if (startAppReady && AppConstants.maxRetries < 10) {
                Log.d(logTag, "last ad - UN - startapp");
                AppConstants.maxRetries++;
                // show startapp reward ad
                adNetwork = "ST";
                startAppAd.showAd();
            } else if (applovinReady && AppConstants.rewardPoints < 10) {
                Log.d(logTag, "last ad - UN - apploving");
                AppConstants.rewardPoints++;
                // show applovin reward ad
                adNetwork = "AP";
                showApplovinRewardAd();
            } else if (adColonyReady && AppConstants.loginAttempts < 10) {
                Log.d(logTag, "last ad - UN - adcolony");
                AppConstants.loginAttempts++;
                // adcolony reward ad
                adNetwork = "AC";
                adColonyAd.show();
            } else if (unityReady && AppConstants.bonusPoints < 10) {
                Log.d(logTag, "last ad - UN - unity");
                AppConstants.bonusPoints++;
                // next show unity reward ad
                adNetwork = "UN";
                UnityAds.show(this, getString(R.string.UNITY_PLACEMENT_ID));
            }
        } else if (adNetwork.equalsIgnoreCase("VU")) {
            // After Vungle the order is StartApp, AppLovin, AdColony, Unity, then Vungle again.
            Log.d(logTag, "last ad - VU");
            if (startAppReady && AppConstants.maxRetries < 10) {
                Log.d(logTag, "last ad - VU - startapp");
                AppConstants.maxRetries++;
                // show startapp reward ad
                adNetwork = "ST";
                startAppAd.showAd();
            } else if (applovinReady && AppConstants.rewardPoints < 10) {
                Log.d(logTag, "last ad - VU - apploving");
                AppConstants.rewardPoints++;
                // show applovin reward ad
                adNetwork = "AP";
                showApplovinRewardAd();
            } else if (adColonyReady && AppConstants.loginAttempts < 10) {
                Log.d(logTag, "last ad - VU - adcolony");
                AppConstants.loginAttempts++;
                // adcolony reward ad
                adNetwork = "AC";
                adColonyAd.show();
            } else if (unityReady && AppConstants.bonusPoints < 10) {
                Log.d(logTag, "last ad - VU - unity");
                AppConstants.bonusPoints++;
                // next show unity reward ad
                adNetwork = "UN";
                UnityAds.show(this, getString(R.string.UNITY_PLACEMENT_ID));
            } else if (vungleReady && AppConstants.streakDays < 10) {
                Log.d(logTag, "last ad - VU - vungle");
                AppConstants.streakDays++;
                // show vungle reward ad
                adNetwork = "VU";
                Vungle.playAd(getString(R.string.VUNGLE_PLACEMENT_ID), null, new PlayAdCallback() {
                    @Override
                    public void onAdStart(String placementId) {
                    }

                    @Override
                    public void onAdEnd(String placementId, boolean wasSuccessfulView, boolean isCompletedView) {
                        // Called when ad playback completes and control is returned back to your app
                        onRewardAdFinished();
                    }

                    @Override
                    public void onError(String placementId, VungleException exception) {
                    }
                });
            }
        } else if (adNetwork.equalsIgnoreCase("ST")) {
            Log.d(logTag, "last ad - ST");
            // After StartApp the order is AppLovin, AdColony, Unity, Vungle, then StartApp again;
            // this is also the first choice order, because adNetwork starts as "ST".
            if (applovinReady && AppConstants.rewardPoints < 10) {
                Log.d(logTag, "last ad - ST - apploving");
                AppConstants.rewardPoints++;
                // show applovin reward ad
                adNetwork = "AP";
                showApplovinRewardAd();
            } else if (adColonyReady && AppConstants.loginAttempts < 10) {
                Log.d(logTag, "last ad - ST - adcolony");
                AppConstants.loginAttempts++;
                // adcolony reward ad
                adNetwork = "AC";
                adColonyAd.show();
            } else if (unityReady && AppConstants.bonusPoints < 10) {
                Log.d(logTag, "last ad - ST - unity");
                AppConstants.bonusPoints++;
                // next show unity reward ad
                adNetwork = "UN";
                UnityAds.show(this, getString(R.string.UNITY_PLACEMENT_ID));
            } else if (vungleReady && AppConstants.streakDays < 10) {
                Log.d(logTag, "last ad - ST - vungle");
                AppConstants.streakDays++;
                // show vungle reward ad
                adNetwork = "VU";
                Vungle.playAd(getString(R.string.VUNGLE_PLACEMENT_ID), null, new PlayAdCallback() {
                    @Override
                    public void onAdStart(String placementId) {
                    }

                    @Override
                    public void onAdEnd(String placementId, boolean wasSuccessfulView, boolean isCompletedView) {
                        // Called when ad playback completes and control is returned back to your app
                        onRewardAdFinished();
                    }

                    @Override
                    public void onError(String placementId, VungleException exception) {
                    }
                });
            } else if (startAppReady && AppConstants.maxRetries < 10) {
                Log.d(logTag, "last ad - ST - startapp");
                AppConstants.maxRetries++;
                // show startapp reward ad
                adNetwork = "ST";
                startAppAd.showAd();
            }
        }
    }

    /**
     * Every network's finish callback ends here. The ad is recorded only while adStep is 0, and
     * showNextRewardAd sets adStep to its argument; no further ad is started from here.
     */
    public void onRewardAdFinished() {
        if (adStep == 0) {
            recordAdShown();
        }
    }

    /**
     * Runs after onCreate and on every return to the screen, so the AdColony request made here
     * also covers the first load.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // check adcolony ad availability
        if (adColonyAd == null || adColonyAd.isExpired()) {
            // Results come back through adColonyListener, which sets adColonyAd and adColonyReady.
            AdColony.requestInterstitial(getString(R.string.ADCOLONY_ZONE_ID), adColonyListener, adColonyOptions);
        }
        startAppAd.onResume();
    }

    /**
     * Pauses StartApp along with the activity; onResume resumes it.
     */
    @Override
    public void onPause() {
        super.onPause();
        startAppAd.onPause();
    }

    //helper method - to clear SharedPreferences for checkIn and reset points claimed
    public void resetCheckIn() {
        // update Preferences to clear the days claimed
        SharedPreferences.Editor editor = prefs.edit();
        // Writes false instead of removing the keys, so restoreClaimedDays then finds the keys but
        // skips them. The LASTCHECKIN date is kept, so day 1 stays claimable only once a day has
        // passed.
        editor.putBoolean("DAY1", false);
        editor.putBoolean("DAY2", false);
        editor.putBoolean("DAY3", false);
        editor.putBoolean("DAY4", false);
        editor.putBoolean("DAY5", false);
        editor.putBoolean("DAY6", false);
        editor.putBoolean("DAY7", false);
        editor.apply();

        // Clears the in-memory chain so that days 2 to 7 stay locked until day 1 is claimed again;
        // the card colors are not changed here.
        day1Claimed = false;
        day2Claimed = false;
        day3Claimed = false;
        day4Claimed = false;
        day5Claimed = false;
        day6Claimed = false;
    }

    /**
     * Unity calls this when a placement can play; the flag is not set back to false in this class.
     */
    @Override
    public void onUnityAdsReady(String s) {
        unityReady = true;
    }

    @Override
    public void onUnityAdsStart(String s) {
    }

    /**
     * Only a completed view counts as finished. A skip shows a toast, and an error does nothing.
     */
    @Override
    public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
        if (finishState == UnityAds.FinishState.COMPLETED) {
            // video finished successfully
            onRewardAdFinished();
        } else if (finishState == UnityAds.FinishState.SKIPPED) {
            // video was skipped
            Toast.makeText(context, "User skipped ad", Toast.LENGTH_LONG).show();
        } else if (finishState == UnityAds.FinishState.ERROR) {
            // video playback errored
        }
    }

    /**
     * Unity errors are not handled here, so unityReady keeps whatever value it had.
     */
    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
        // handle error
    }
}
