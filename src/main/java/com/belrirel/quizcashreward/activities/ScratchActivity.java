/*
 * Runs a session of up to ten scratch cards whose hidden prizes are drawn at random by weight,
 * keeps their points pending until the user claims them, and places rewarded video ads from five
 * networks between cards. Each card goes from refreshScratchCard (draw a prize, reset the cover)
 * through onScratchComplete to a result or watch-ad dialog. From there it moves straight to the
 * next card, or goes through showRewardAd, whose network callbacks end in grantPoints or
 * onRewardAdFailed; both of these add the prize and advance. rewardType, set by showRewardAd,
 * tells grantPoints which of four situations the finished ad belonged to. Claiming sends the new
 * total through PointsManager, and onPointsAdded then commits it to AppConstants, whose static
 * counters also cap each network at ten shows.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import in.codeshuffle.scratchcardlayout.listener.ScratchListener;
import in.codeshuffle.scratchcardlayout.ui.ScratchCardLayout;
import in.codeshuffle.scratchcardlayout.util.ScratchCardUtils;

import java.util.Map;

import app.auth.PointsManager;
import app.model.Score;
import app.util.DateHelper;
import app.util.IdUtil;
import app.util.UserIdHelper;

/**
 * Acts as listener for its own buttons, the scratch card, PointsManager results and Unity ad
 * events, so all of these callbacks land on this one instance and share its fields.
 */
public class ScratchActivity extends AppCompatActivity implements View.OnClickListener, ScratchListener, PointsManager.PointsListener, IUnityAdsListener {

    //Video ad applovin variables
    AppLovinIncentivizedInterstitial applovinAd;

    //Video ad variables for adcolony
    private AdColonyAdOptions adColonyOptions;
    /**
     * Kept so onExpiring can re-request with it, and so onResume can pass it when the cached ad is
     * missing or expired.
     */
    private AdColonyInterstitialListener adColonyListener;
    /**
     * Last filled AdColony ad, null until the first request fills; showRewardAd calls show on it
     * directly.
     */
    private AdColonyInterstitial adColonyAd;

    //Video ad variables for startapp
    StartAppAd startAppAd;
    /**
     * Stored so onVideoCompleted can reload with the same listener that sets startAppReady.
     */
    AdEventListener startAppLoadListener;

    //Some important global variables

    int scratchCardsLeft;

    //Varibles used in UI
    TextView totalPointText, youWonText, pointsEarnedText, scratchCardsLeftText, watchAdText;
    ImageView trophyImage;
    ScratchCardLayout scratchCardLayout;
    Button watchAdButton, claimButton;
    LinearLayout watchAdLayout;

    //Important variables
    Context activityContext;
    /**
     * Submits claimed scores; its results come back through onPointsAdded or onAddPointFailed.
     */
    private PointsManager presenter;
    /**
     * Parallel to prizeWeights: entry i is drawn with weight prizeWeights[i] out of a total of 18,
     * so 0 comes up with chance 3/18 and 50 with 1/18.
     */
    int[] prizeValues = {0,5,10,15,20,25,30,50};
    int[] prizeWeights = {3,3,3,3,2,2,1,1};
    /**
     * Passed to pickPrize as n, so it must match the length of both arrays.
     */
    int prizeCount = prizeValues.length;
    /**
     * Text of the current card's result, built in refreshScratchCard and reused by the result and
     * watch-ad dialogs.
     */
    String message = "";
    /**
     * Prize under the card now showing; it is drawn before scratching and doubled in place for
     * rewardType 1.
     */
    int currentPrize = 0;
    /**
     * Points won this session but not yet claimed; they live only in this field until
     * onPointsAdded moves them to the total.
     */
    int pendingPoints = 0;
    /**
     * Guards onScratchComplete so one card raises one dialog; refreshScratchCard clears it for the
     * next card.
     */
    boolean resultShown = false;
    String logTag = "TAG-";
    /**
     * Readiness per network: AppLovin and Vungle are set by polling in isAnyAdReady, the other
     * three by their load callbacks.
     */
    boolean applovinReady = false, adColonyReady = false, unityReady = false, vungleReady = false, startAppReady = false;
    /**
     * Code of the last network used; showRewardAd starts its search right after it, so with "ST"
     * at the start the first ad tries "AP" first.
     */
    String currentAdNetwork = "ST";
    /**
     * Extra-card ads still allowed from the watch-ad button for this activity instance; each one
     * adds two cards.
     */
    int watchAdsLeft = 2;
    /**
     * Raised by recordAdShown, that is, for ads paid out with rewardType 0 or 3; it is sent with
     * the claim.
     */
    int adCount = 0;
    /**
     * 0 = ad between cards, 1 = doubled prize, 2 = after a claim, 3 = extra cards; grantPoints and
     * onRewardAdFailed read it after the ad ends.
     */
    int rewardType = 0;

    /**
     * Counts an ad toward the claim record and appends the network code to the static
     * AppConstants.adNetworksShown, so two ads give for example "APAC"; onPointsAdded resets it to
     * null after a claim.
     */
    public void recordAdShown(){
        adCount++;
        if (AppConstants.adNetworksShown != null){
            AppConstants.adNetworksShown += currentAdNetwork;
        }
        else {
            AppConstants.adNetworksShown = currentAdNetwork;
        }
    }

    /**
     * Tells whether showRewardAd has at least one network it may use. AppLovin and Vungle are
     * asked directly and their flags set along the way, while the other three rely on flags from
     * their callbacks. Each network's cap is its own AppConstants counter (rewardPoints,
     * loginAttempts, bonusPoints, streakDays, maxRetries), the same counters showRewardAd raises.
     */
    public boolean isAnyAdReady(){
        boolean result = false;
        // a network counts while it is ready and has not been shown its 10 times
        if (applovinAd.isAdReadyToDisplay()){
            applovinReady = true;
            // Plain assignment works only because this is the first check and result is still
            // false.
            result = AppConstants.rewardPoints < 10;
        }
        if (adColonyReady && AppConstants.loginAttempts < 10) result = true;
        if (unityReady && AppConstants.bonusPoints < 10) result = true;
        if (Vungle.canPlayAd(getString(R.string.VUNGLE_PLACEMENT_ID))) {
            vungleReady = true;
            result = result || AppConstants.streakDays < 10;
        }
        if (startAppReady && AppConstants.maxRetries < 10) result = true;
        return result;
    }

    /**
     * Called by each network's reward or completion callback once an ad ends, with rewardType
     * choosing what the ad paid for. Types 0 and 1 add the prize and move to the next card. Type 3
     * adds two cards and hides the watch-ad panel. Type 2 only confirms the claim already made.
     */
    public void grantPoints(){
        if (rewardType == 0){
            recordAdShown();
            pendingPoints = pendingPoints + currentPrize;
            scratchCardsLeft--;
            refreshScratchCard();
        }
        else if (rewardType == 1){
            // Example: a 20-point card becomes 40, and those 40 go to pendingPoints.
            currentPrize = currentPrize * 2;
            Toast.makeText(activityContext, getString(R.string.toast_pointGotDouble,currentPrize), Toast.LENGTH_SHORT).show();
            pendingPoints = pendingPoints + currentPrize;
            scratchCardsLeft--;
            refreshScratchCard();
        }
        else if (rewardType == 3){
            recordAdShown();
            // refreshScratchCard then sees cards left again and draws a new prize; for example, 0
            // cards left becomes 2.
            scratchCardsLeft += 2;
            watchAdLayout.setVisibility(View.INVISIBLE);
            refreshScratchCard();
        }
        else if (rewardType == 2){
            Toast.makeText(activityContext, getString(R.string.toast_pointAddedToAccount), Toast.LENGTH_SHORT).show();
            // scratchClaimCount was raised in onPointsAdded before this ad played, so this dialog,
            // which leaves for MainActivity, follows each claim.
            if (AppConstants.scratchClaimCount >= 1) showComeTomorrowDialog();
        }
    }

    // the ad was skipped or failed: the card counts with its prize, as when no ad is ready
    public void onRewardAdFailed(){
        // Types 2 and 3 do nothing here: the claim is already recorded and no extra cards are
        // given.
        if (rewardType == 0 || rewardType == 1){
            pendingPoints = pendingPoints + currentPrize;
            scratchCardsLeft--;
            refreshScratchCard();
        }
    }

    /**
     * Binary search for the first index in [start, end] whose running weight sum is at least
     * target; prefix must be non-decreasing. Example with prefix 3,6,9,12,14,16,17,18 and target
     * 7: mid 3 (12 ≥ 7) sets end 3, mid 1 (6 < 7) sets start 2, mid 2 (9 ≥ 7) sets end 2, so it
     * returns 2.
     */
    public int findPrizeIndex(int[] prefix, int target, int start, int end){
        while (start < end) {
            // Computing the midpoint from the difference keeps start + end from overflowing.
            int mid = start + ((end - start) >> 1);
            if (target > prefix[mid]) {
                start = mid + 1;
            } else {
                end = mid;
            }
        }
        // -1 comes only when target is above prefix[end]; pickPrize keeps target within 1..total,
        // so it never receives -1.
        if (prefix[start] >= target) return start;
        return -1;
    }

    /**
     * Prepares the next card or, when none are left, the out-of-cards state. The prize is drawn
     * first and written into the hidden text, so the result is fixed before scratching begins.
     */
    public void refreshScratchCard(){
        // Runs even when no cards are left; that draw is replaced when two more cards arrive and
        // this runs again.
        pickPrize(prizeValues,prizeWeights,prizeCount);
        Log.d(logTag,"Scratch - "+scratchCardsLeft);
        if (scratchCardsLeft > 0){
            if (currentPrize == 0){
                message = getString(R.string.tv_you_won, currentPrize);
                trophyImage.setImageResource(R.drawable.ic_try_again);
            }
            else {
                message = getString(R.string.tv_you_won, currentPrize);
                trophyImage.setImageResource(R.drawable.ic_trophy);
            }
            youWonText.setText(message);
            pointsEarnedText.setText(getString(R.string.tv_point_earned, pendingPoints));
            scratchCardsLeftText.setText(getString(R.string.tv_scratchcard_left, scratchCardsLeft));
            // Reapplies the cover, brush width and 80% auto-reveal threshold, and resetScratch
            // covers the new prize; resultShown is cleared last so the next completion is handled.
            scratchCardLayout.setScratchDrawable(getResources().getDrawable(R.drawable.ic_scratchcard));
            scratchCardLayout.setScratchListener(this);
            scratchCardLayout.setScratchWidthDip(ScratchCardUtils.dipToPx(this, 20));
            scratchCardLayout.setRevealFullAtPercent(80);
            scratchCardLayout.setScratchEnabled(true);
            scratchCardLayout.resetScratch();
            resultShown = false;
        }
        else {
            // Shows the panel whose button buys two more cards through an ad.
            watchAdLayout.setVisibility(View.VISIBLE);
            scratchCardsLeftText.setText(getString(R.string.tv_scratchcard_left, scratchCardsLeft));
            pointsEarnedText.setText(getString(R.string.tv_point_earned, pendingPoints));
        }
    }

    @Override
    public void onScratchProgress(ScratchCardLayout scratchCardLayout, int i) {

    }

    /**
     * Draws an index with probability weights[i]/sum and stores vals[index] in currentPrize.
     * Example: the weights sum to 18, so target falls in 1..18. A raw draw of 100 gives 100 % 18 +
     * 1 = 11, which the prefix 3,6,9,12,… places at index 3, a prize of 15.
     */
    public void pickPrize(int[] vals, int[] weights, int n){
        int i;
        //calculate prefix sum
        int[] prefix = new int[n];
        prefix[0] = weights[0];
        for (i = 1; i < n;i++){
            prefix[i] = prefix[i-1] + weights[i];
        }
        // Math.random is in [0,1), so the raw draw is 0..323566; the modulo folds it onto
        // 0..total-1, and +1 gives the 1..total range findPrizeIndex expects.
        int randomTarget = (int) (Math.random()*323567);
        randomTarget = (randomTarget % prefix[n-1]) + 1;
        // end is n-1, the last valid index, because findPrizeIndex searches an inclusive range.
        int index = findPrizeIndex(prefix,randomTarget,0,n-1);
        currentPrize = vals[index];
    }

    @Override
    public void onScratchComplete() {
        // A prize from 80 to 100 goes to showWatchAdDialog when an ad is ready; any other prize,
        // or no ready ad, goes to showResultDialog.
        if (!resultShown){
            if (currentPrize >= 80 && currentPrize <= 100) {
                if (isAnyAdReady()){
                    showWatchAdDialog();
                }
                else {
                    showResultDialog();
                }
            }
            else {
                showResultDialog();
            }
        }
        // Set after either branch, so later completions for the same card are ignored.
        resultShown = true;
    }

    /**
     * Sends one score record holding the would-be new total, the current total plus pending
     * points; a total of 100 with 35 pending sends 135. AppConstants.totalPoints itself is raised
     * only in onPointsAdded once the presenter confirms.
     */
    public void claimPoints(){
        Score record = new Score();
        record.setCurrentDate(DateHelper.getCurrentDate());
        record.setScoreID(IdUtil.generateId());
        record.setWonFrom(5);
        record.setUserID(UserIdHelper.getUserId(activityContext));
        record.setPoints(AppConstants.totalPoints + pendingPoints);
        // Ad count followed by the network codes, so 2 and "APST" give "2APST"; with no codes only
        // the count is sent.
        record.setAdcount(adCount+(AppConstants.adNetworksShown != null ? AppConstants.adNetworksShown : ""));
        presenter.submitScore(record);
    }

    @Override
    public void onScoreFound(Score score) {
    }

    /**
     * pendingPoints is left unchanged, so the user can try the claim again.
     */
    @Override
    public void onAddPointFailed() {
        Toast.makeText(activityContext, getString(R.string.toast_failToAddPoint), Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onScoreNotFound() {

    }

    /**
     * StartApp gets the press first; navigation then goes through showExitDialog instead of super,
     * so the screen does not just close.
     */
    @Override
    public void onBackPressed() {
        startAppAd.onBackPressed();
        showExitDialog();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.id_btn_claimPoint:
                // With nothing pending only a toast is shown, so no score is sent.
                if (pendingPoints > 0){
                    claimPoints();
                }
                else{
                    Toast.makeText(activityContext, getString(R.string.toast_noMorePoint), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.id_btn_watchad:
                // Needs both the allowance and a ready ad; watchAdsLeft drops only when an ad is
                // started, and the two cards are added later by grantPoints with rewardType 3.
                if (watchAdsLeft > 0){
                    if (isAnyAdReady()){
                        watchAdsLeft--;
                        showRewardAd(3);
                    }
                    else {
                        Toast.makeText(activityContext, getString(R.string.toast_noVideoAdAvailable), Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    Toast.makeText(activityContext, getString(R.string.toast_noVideoAdAvailable), Toast.LENGTH_SHORT).show();
                }
                break;
        }

    }

    /**
     * Runs after PointsManager confirms the submitted score. It commits the pending points to the
     * static total, raises scratchClaimCount, sets isScratchDone and clears the network codes so
     * the next claim starts fresh. A type 2 ad follows if one is ready. Without one, the toast and
     * dialog from grantPoints' type 2 branch are shown here instead.
     */
    @Override
    public void onPointsAdded() {
        AppConstants.totalPoints += pendingPoints;
        pendingPoints = 0;
        pointsEarnedText.setText(getString(R.string.tv_point_earned, pendingPoints));
        totalPointText.setText(String.valueOf(AppConstants.totalPoints));
        AppConstants.scratchClaimCount++;
        AppConstants.isScratchDone = true;
        AppConstants.adNetworksShown = null;
        if (isAnyAdReady()){
            showRewardAd(2);
        }
        else {
            Toast.makeText(activityContext, getString(R.string.toast_pointAddedToAccount), Toast.LENGTH_SHORT).show();
            if (AppConstants.scratchClaimCount >= 1) showComeTomorrowDialog();
        }
    }

    @Override
    public void onScratchStarted() {

    }

    /**
     * Order matters: the layout is set before any findViewById, the ad SDKs start loading before
     * the first card, and refreshScratchCard runs last because it uses every view bound above.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scratch);

        activityContext = this;

        //Set the Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.id_toolbar);
        toolbar.setTitle(getString(R.string.title_activity_scratch));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // A user who has already claimed is sent back to MainActivity by this dialog; the setup
        // below still runs behind it.
        if (AppConstants.scratchClaimCount >= 1) showComeTomorrowDialog();

        //Setup the video ad for applovin
        applovinAd = AppLovinIncentivizedInterstitial.create(activityContext);
        // Preloads so isAnyAdReady can find an AppLovin ad; adHidden preloads again after each
        // show.
        applovinAd.preload(null);

        //Setup the video ad for unity
        UnityAds.initialize(this, getString(R.string.UNITY_GAME_ID), this);

        //Setup the video ad for Adcolony
        AdColonyAppOptions appOptions = new AdColonyAppOptions();
        appOptions.setUserID("unique_user_id");
        appOptions.setKeepScreenOn(true);
        AdColony.configure(this, appOptions, getString(R.string.ADCOLONY_APP_ID), getString(R.string.ADCOLONY_ZONE_ID));
        adColonyOptions = new AdColonyAdOptions();
        // Turning off AdColony's confirmation and result dialogs lets the reward callback follow
        // the video directly.
        adColonyOptions.enableConfirmationDialog(false);
        adColonyOptions.enableResultsDialog(false);
        // Registered globally with AdColony; onReward feeds grantPoints like the other networks'
        // completion callbacks.
        AdColony.setRewardListener(new AdColonyRewardListener() {
            @Override
            public void onReward(AdColonyReward adColonyReward) {
                grantPoints();
            }
        });
        adColonyListener = new AdColonyInterstitialListener() {
            @Override
            public void onExpiring(AdColonyInterstitial ad) {
                // Requests a replacement as soon as the cached ad expires, passing this same
                // listener.
                AdColony.requestInterstitial(getString(R.string.ADCOLONY_ZONE_ID), this, adColonyOptions);
            }
            @Override
            public void onOpened(AdColonyInterstitial ad) {
            }
            @Override
            public void onRequestFilled(AdColonyInterstitial ad) {
                adColonyAd = ad;
                adColonyReady = true;
            }
            @Override
            public void onRequestNotFilled(AdColonyZone zone) {
                // Clears only the flag; adColonyAd still holds any earlier ad object.
                adColonyReady = false;
            }
        };

        // Loads only if the SDK is already initialized; isAnyAdReady then polls Vungle.canPlayAd,
        // so these load callbacks stay empty.
        if (Vungle.isInitialized()){
            Vungle.loadAd(getString(R.string.VUNGLE_PLACEMENT_ID), new LoadAdCallback() {
                @Override
                public void onAdLoad(String s) {

                }

                @Override
                public void onError(String s, VungleException throwable) {

                }
            });
        }

        //Setup video ad for startapp
        startAppAd = new StartAppAd(this);
        startAppAd.setVideoListener(new VideoListener() {
            @Override
            public void onVideoCompleted() {
                // the shown video is spent: load the next one
                startAppAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO, startAppLoadListener);
                grantPoints();
            }
        });
        // The listener is stored in the field within this same call, so onVideoCompleted reuses it
        // for every reload.
        startAppAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO, startAppLoadListener = new AdEventListener() {
            @Override
            public void onReceiveAd(Ad ad) {
                startAppReady = true;
            }
            @Override
            public void onFailedToReceiveAd(Ad ad) {
                Log.e("MainActivity", "Failed to load rewarded video with reason: " + ad.getErrorMessage());
            }
        });

        //setup presenter
        presenter = new PointsManager(activityContext,true, this);

        //Setup some basic interface
        totalPointText = (TextView) findViewById(R.id.id_title_totalpoint);
        totalPointText.setText(String.valueOf(AppConstants.totalPoints));
        watchAdLayout = (LinearLayout) findViewById(R.id.id_lyt_watchad);
        watchAdLayout.setVisibility(View.INVISIBLE);
        // Ten cards per visit; because 10 is even, the first OK in showResultDialog leads to an
        // ad.
        scratchCardsLeft = 10;

        youWonText = (TextView) findViewById(R.id.id_tvYouWon);
        pointsEarnedText = (TextView) findViewById(R.id.id_tv_totalpointtoday);
        scratchCardsLeftText = (TextView) findViewById(R.id.id_tv_scratchcardLeft);
        watchAdText = (TextView) findViewById(R.id.id_tv_watchad);
        watchAdText.setVisibility(View.GONE);
        trophyImage = (ImageView) findViewById(R.id.id_imgvTrophy);
        scratchCardLayout =  (ScratchCardLayout) findViewById(R.id.id_scratchCard);

        watchAdButton = (Button) findViewById(R.id.id_btn_watchad);
        watchAdButton.setOnClickListener(this);
        claimButton = (Button) findViewById(R.id.id_btn_claimPoint);
        claimButton.setOnClickListener(this);

        // Draws the first prize and shows the first card once every view is bound.
        refreshScratchCard();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        //When Up button pressed
        if (id == android.R.id.home)
        {
            // The Up arrow takes the same exit path as back, so pending points raise a warning
            // first.
            showExitDialog();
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
        // Requests an AdColony ad when none is cached or the cached one has expired, so returning
        // to the screen refreshes it.
        AdColonyInterstitial zone = adColonyAd;
        if (zone == null || zone.isExpired()){
            AdColony.requestInterstitial(getString(R.string.ADCOLONY_ZONE_ID), adColonyListener, adColonyOptions);
        }
        startAppAd.onResume();
    }

    @Override
    public void onUnityAdsReady(String placementId) {
        unityReady = true;
    }

    @Override
    public void onUnityAdsStart(String placementId) {

    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {

    }

    /**
     * Unity reports outcomes here rather than through a per-show callback: completed pays out,
     * while skipped and error fall back to onRewardAdFailed.
     */
    @Override
    public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
        if (finishState == UnityAds.FinishState.COMPLETED) {
            grantPoints();
        } else if (finishState == UnityAds.FinishState.SKIPPED) {
            Toast.makeText(activityContext,"User skipped ad",Toast.LENGTH_LONG).show();
            onRewardAdFailed();
        } else if (finishState == UnityAds.FinishState.ERROR) {
            onRewardAdFailed();
        }
    }

    /**
     * Picks the next network in the fixed circular order AP, AC, UN, VU, ST, starting right after
     * currentAdNetwork and trying that one last; after "UN" it tries VU, ST, AP, AC, then UN. A
     * network is chosen only when its flag is set and its AppConstants counter is below 10. Its
     * counter is raised and currentAdNetwork updated before the show call. If no branch matches,
     * nothing is shown.
     */
    public void showRewardAd(int type){
        Log.d(logTag,"in showRewardAd - ad shown - "+currentAdNetwork);
        // Set before any show call so the callback that ends the ad reads the right type.
        rewardType = type;
        // Prioritise through the list of ads and display accordingly
        if (currentAdNetwork.equalsIgnoreCase("AP")){
            Log.d(logTag,"last ad - AP");
            if (adColonyReady && AppConstants.loginAttempts < 10){
                Log.d(logTag,"last ad - AP - adcolony");
                AppConstants.loginAttempts++;
                // adColonyAd is the ad object kept by onRequestFilled.
                currentAdNetwork = "AC";adColonyAd.show();
            }
            else if (unityReady && AppConstants.bonusPoints < 10){
                Log.d(logTag,"last ad - AP Unity");
                AppConstants.bonusPoints++;
                currentAdNetwork = "UN";
                UnityAds.show(this, getString(R.string.UNITY_PLACEMENT_ID));
            }
            else if (vungleReady && AppConstants.streakDays < 10){
                Log.d(logTag,"last ad - Ap - vungle");
                AppConstants.streakDays++;
                currentAdNetwork = "VU";
                // The Vungle callback is per show, so each branch passes its own: onAdEnd pays out
                // and onError falls back to onRewardAdFailed.
                Vungle.playAd(getString(R.string.VUNGLE_PLACEMENT_ID), null, new PlayAdCallback() {
                    @Override
                    public void onAdStart(String s) {

                    }

                    @Override
                    public void onAdEnd(String s, boolean completed, boolean clicked) {
                        grantPoints();
                    }

                    @Override
                    public void onError(String s, VungleException throwable) {
                        onRewardAdFailed();
                    }
                });
            }
            else if (startAppReady && AppConstants.maxRetries < 10){
                Log.d(logTag,"last ad - AP - startapp");
                AppConstants.maxRetries++;
                currentAdNetwork = "ST";
                // Cleared before showing so the same StartApp ad is not picked again until
                // onReceiveAd reports the reload started in onVideoCompleted.
                startAppReady = false;
                startAppAd.showAd();
            }
            else if (applovinReady && AppConstants.rewardPoints < 10){
                Log.d(logTag,"last ad - AP - applovin");
                AppConstants.rewardPoints++;
                currentAdNetwork = "AP";
                showApplovinAd();
            }
        }
        else if (currentAdNetwork.equalsIgnoreCase("AC")){
            Log.d(logTag,"last ad - AC");
            if (unityReady && AppConstants.bonusPoints < 10){
                Log.d(logTag,"last ad - AC - unity");
                AppConstants.bonusPoints++;
                currentAdNetwork = "UN";
                UnityAds.show(this, getString(R.string.UNITY_PLACEMENT_ID));
            }
            else if (vungleReady && AppConstants.streakDays < 10){
                Log.d(logTag,"last ad - AC - vungle");
                AppConstants.streakDays++;
                currentAdNetwork = "VU";
                Vungle.playAd(getString(R.string.VUNGLE_PLACEMENT_ID), null, new PlayAdCallback() {
                    @Override
                    public void onAdStart(String s) {

                    }

                    @Override
                    public void onAdEnd(String s, boolean completed, boolean clicked) {
                        grantPoints();
                    }

                    @Override
                    public void onError(String s, VungleException throwable) {
                        onRewardAdFailed();
                    }
                });
            }
            else if (startAppReady && AppConstants.maxRetries < 10){
                Log.d(logTag,"last ad - AC - startapp");
                AppConstants.maxRetries++;
                currentAdNetwork = "ST";
                startAppReady = false;
                startAppAd.showAd();
            }
            else if (applovinReady && AppConstants.rewardPoints < 10){
                Log.d(logTag,"last ad - AC - applvoin");
                AppConstants.rewardPoints++;
                currentAdNetwork = "AP";
                showApplovinAd();
            }
            else if (adColonyReady && AppConstants.loginAttempts < 10){
                Log.d(logTag,"last ad - AC - adcolony");
                AppConstants.loginAttempts++;
                currentAdNetwork = "AC";adColonyAd.show();
            }
        }
        else if (currentAdNetwork.equalsIgnoreCase("UN")){
            Log.d(logTag,"last ad - UN");
            if (vungleReady && AppConstants.streakDays < 10){
                Log.d(logTag,"last ad - UN - vungle");
                AppConstants.streakDays++;
                currentAdNetwork = "VU";
                Vungle.playAd(getString(R.string.VUNGLE_PLACEMENT_ID), null, new PlayAdCallback() {
                    @Override
                    public void onAdStart(String s) {

                    }

                    @Override
                    public void onAdEnd(String s, boolean completed, boolean clicked) {
                        grantPoints();
                    }

                    @Override
                    public void onError(String s, VungleException throwable) {
                        onRewardAdFailed();
                    }
                });
            }
            else if (startAppReady && AppConstants.maxRetries < 10){
                Log.d(logTag,"last ad - UN - startapp");
                AppConstants.maxRetries++;
                currentAdNetwork = "ST";
                startAppReady = false;
                startAppAd.showAd();
            }
            else if (applovinReady && AppConstants.rewardPoints < 10){
                Log.d(logTag,"last ad - UN - apploving");
                AppConstants.rewardPoints++;
                currentAdNetwork = "AP";
                showApplovinAd();
            }
            else if (adColonyReady && AppConstants.loginAttempts < 10){
                Log.d(logTag,"last ad - UN - adcolony");
                AppConstants.loginAttempts++;
                currentAdNetwork = "AC";adColonyAd.show();
            }
            else if (unityReady && AppConstants.bonusPoints < 10){
                Log.d(logTag,"last ad - UN - unity");
                AppConstants.bonusPoints++;
                currentAdNetwork = "UN";
                UnityAds.show(this, getString(R.string.UNITY_PLACEMENT_ID));
            }
        }
        else if (currentAdNetwork.equalsIgnoreCase("VU")){
            Log.d(logTag,"last ad - VU");
            if (startAppReady && AppConstants.maxRetries < 10){
                Log.d(logTag,"last ad - VU - startapp");
                AppConstants.maxRetries++;
                currentAdNetwork = "ST";
                startAppReady = false;
                startAppAd.showAd();
            }
            else if (applovinReady && AppConstants.rewardPoints < 10){
                Log.d(logTag,"last ad - VU - apploving");
                AppConstants.rewardPoints++;
                currentAdNetwork = "AP";
                showApplovinAd();
            }
            else if (adColonyReady && AppConstants.loginAttempts < 10){
                Log.d(logTag,"last ad - VU - adcolony");
                AppConstants.loginAttempts++;
                currentAdNetwork = "AC";adColonyAd.show();
            }
            else if (unityReady && AppConstants.bonusPoints < 10){
                Log.d(logTag,"last ad - VU - unity");
                AppConstants.bonusPoints++;
                currentAdNetwork = "UN";
                UnityAds.show(this, getString(R.string.UNITY_PLACEMENT_ID));
            }
            else if (vungleReady && AppConstants.streakDays < 10){
                Log.d(logTag,"last ad - VU - vungle");
                AppConstants.streakDays++;
                currentAdNetwork = "VU";
                Vungle.playAd(getString(R.string.VUNGLE_PLACEMENT_ID), null, new PlayAdCallback() {
                    @Override
                    public void onAdStart(String s) {

                    }

                    @Override
                    public void onAdEnd(String s, boolean completed, boolean clicked) {
                        grantPoints();
                    }

                    @Override
                    public void onError(String s, VungleException throwable) {
                        onRewardAdFailed();
                    }
                });
            }
        }
        else if (currentAdNetwork.equalsIgnoreCase("ST")){
            Log.d(logTag,"last ad - ST");
            if (applovinReady && AppConstants.rewardPoints < 10){
                Log.d(logTag,"last ad - ST - apploving");
                AppConstants.rewardPoints++;
                currentAdNetwork = "AP";
                showApplovinAd();
            }
            else if (adColonyReady && AppConstants.loginAttempts < 10){
                Log.d(logTag,"last ad - ST - adcolony");
                AppConstants.loginAttempts++;
                currentAdNetwork = "AC";adColonyAd.show();
            }
            else if (unityReady && AppConstants.bonusPoints < 10){
                Log.d(logTag,"last ad - ST - unity");
                AppConstants.bonusPoints++;
                currentAdNetwork = "UN";
                UnityAds.show(this, getString(R.string.UNITY_PLACEMENT_ID));
            }
            else if (vungleReady && AppConstants.streakDays < 10){
                Log.d(logTag,"last ad - ST - vungle");
                AppConstants.streakDays++;
                currentAdNetwork = "VU";
                Vungle.playAd(getString(R.string.VUNGLE_PLACEMENT_ID), null, new PlayAdCallback() {
                    @Override
                    public void onAdStart(String s) {

                    }

                    @Override
                    public void onAdEnd(String s, boolean completed, boolean clicked) {
                        grantPoints();
                    }

                    @Override
                    public void onError(String s, VungleException throwable) {
                        onRewardAdFailed();
                    }
                });
            }
            else if (startAppReady && AppConstants.maxRetries < 10){
                Log.d(logTag,"last ad - ST - startapp");
                AppConstants.maxRetries++;
                currentAdNetwork = "ST";
                startAppReady = false;
                startAppAd.showAd();
            }
        }
    }

    /**
     * Shows the preloaded AppLovin ad; its reward callbacks are empty, and the payout happens in
     * adHidden when the ad is closed.
     */
    public void showApplovinAd(){
        applovinAd.show(activityContext, new AppLovinAdRewardListener() {
            @Override
            public void userRewardVerified(AppLovinAd appLovinAd, Map<String, String> map) { }
            @Override
            public void userOverQuota(AppLovinAd appLovinAd, Map<String, String> map) { }
            @Override
            public void userRewardRejected(AppLovinAd appLovinAd, Map<String, String> map){ }
            @Override
            public void validationRequestFailed(AppLovinAd appLovinAd, int i){ }
            @Override
            public void userDeclinedToViewAd(AppLovinAd appLovinAd) { }

        }, null, new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd appLovinAd) {

            }
            @Override
            public void adHidden(AppLovinAd appLovinAd) {
                // Preloads the next ad before paying out, so isAnyAdReady can find one again.
                applovinAd.preload(null);
                grantPoints();
            }
        });
    }

    /**
     * Shows the card's result, titled by whether the prize is zero. Its OK button either settles
     * the card and moves on, or, when the number of cards left is even and an ad is ready, first
     * plays a type 0 ad whose callback settles it.
     */
    public void showResultDialog(){
        String message,title;
        if (currentPrize == 0 ){
            message = this.message;
            title = "Try Again";
        }
        else {
            message = this.message;
            title = "Congrats";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Example: with 10 cards left OK plays an ad, and with 9 it does not, so
                        // every second card is followed by an ad.
                        if (scratchCardsLeft%2 == 0){
                            if (isAnyAdReady()){
                                Toast.makeText(activityContext, "Watch ad to continue...", Toast.LENGTH_SHORT).show();
                                showRewardAd(0);
                            }
                            else {
                                // With no ad ready, the card is settled here just as grantPoints
                                // would do for type 0.
                                pendingPoints = pendingPoints + currentPrize;
                                scratchCardsLeft--;
                                refreshScratchCard();
                            }
                        }
                        else {
                            pendingPoints = pendingPoints + currentPrize;
                            scratchCardsLeft--;
                            refreshScratchCard();
                        }
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Cannot be cancelled, so OK is the only way out, and it replaces this screen with
     * MainActivity.
     */
    public void showComeTomorrowDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
        builder.setTitle("Wait!!!");
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.dia_msg_showComeTomorrowDialog));
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent main = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(main);
                finish();
            }
        });
        builder.show();
    }

    public void showExitDialog(){
        // Unclaimed points exist only in pendingPoints, so leaving with some asks first; with none
        // it leaves at once.
        if (pendingPoints > 0){
            String message = getString(R.string.dia_msg_showExitAlertBox_if);
            AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
            builder.setTitle("Wait!!!");
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton(
                    "YES",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent main = new Intent(getApplicationContext(), MainActivity.class);
                            startActivity(main);
                            finish();
                        }
                    });
            builder.setNegativeButton(
                    "NO",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Keeps the user on the screen with pending points intact.
                            dialog.cancel();
                        }
                    });
            builder.show();
        }
        else {
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
            finish();
        }
    }

    /**
     * Offers to double currentPrize through an ad (rewardType 1); declining settles the card with
     * the plain prize, as showResultDialog does.
     */
    public void showWatchAdDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Congrats");
        builder.setMessage(message+"\n\n"+getString(R.string.dia_msg_showRewardDialog));
        builder.setCancelable(false);
        builder.setPositiveButton(
                "Watch Ad",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // No card is settled here; grantPoints or onRewardAdFailed does that when
                        // the ad ends.
                        showRewardAd(1);
                    }
                });
        builder.setNegativeButton(
                "No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        pendingPoints = pendingPoints + currentPrize;
                        scratchCardsLeft--;
                        refreshScratchCard();
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

}
