/*
 * Runs a wheel-spinning screen where each spin adds points to a session total, which the user
 * later claims into their account through PointsManager. The spin button starts the wheel, and
 * onStopRotation passes the landed label to onSpinResult, which picks a dialog. That dialog either
 * credits the points at once or calls showRewardAd with a reward type. showRewardAd picks the next
 * ad network in round-robin order, and that network's callback later returns to grantSpinReward or
 * onRewardAdFailed. pendingRewardType carries the chosen type from the ad request to its callback.
 * Per-network show counts, the claim count and the account total live in static AppConstants
 * fields, so they outlast this activity instance.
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
 * The activity is its own click listener for the three buttons, its own PointsManager listener for
 * claim results, and its own Unity Ads listener for Unity readiness and finish events.
 */
public class SpinActivity extends AppCompatActivity implements View.OnClickListener, PointsManager.PointsListener, IUnityAdsListener {
    private Button spinButton;
    private Button watchAdButton;
    private Button claimButton;
    LinearLayout watchAdLayout;
    private TextView pointsTodayText;
    private TextView totalPointText;
    private TextView spinsLeftText;
    private TextView watchAdText;
    private Context context;
    private SpinningWheelView wheel;
    /**
     * Starts at 10 in onCreate. Each credited spin lowers it by one, and each rewarded watch-ad
     * view raises it by two. Its parity decides whether a normal spin must be paid for with an ad.
     */
    int spinsLeft;
    AppLovinIncentivizedInterstitial appLovinAd;
    String logTag = "TAG-";

    /**
     * Set in onSpinResult from the won amount, then reused as the message of whichever result
     * dialog follows.
     */
    String resultMessage="";

    private PointsManager presenter;
    /**
     * Points won since the last claim or since the activity opened. onPointsAdded moves it into
     * AppConstants.totalPoints and resets it to zero.
     */
    private int sessionPoints = 0;
    /**
     * Amount of the most recent spin. It stays set until the next spin, so an ad callback that
     * arrives later can still credit it.
     */
    int wonPoints=0;

    /**
     * Readiness flags for each network. Some are set from SDK callbacks and some from polling in
     * isAdAvailable. showRewardAd checks each one together with that network's show counter.
     */
    boolean appLovinReady = false;
    boolean adColonyReady = false;
    boolean unityReady = false;
    boolean vungleReady = false;
    boolean startAppReady = false;

    /**
     * Two-letter code of the network that last showed an ad: AP, AC, UN, VU or ST. It starts as
     * ST, so the first rotation tries AppLovin first.
     */
    String lastAdNetwork = "ST";
    /**
     * Number of times the watch-ad button may still grant extra spins in this activity instance.
     * It is lowered only when an ad is actually available.
     */
    int watchAdRemaining = 2;
    /**
     * Count of ads credited through incrementAdCount. claimPoints sends it to the server as the
     * leading digits of the adcount string.
     */
    int adWatchCount = 0;
    /**
     * Set by showRewardAd before an ad plays. 0 credits a spin after a required ad, 1 doubles a
     * spin, 2 follows a successful claim, and 3 adds two spins. grantSpinReward and
     * onRewardAdFailed branch on it.
     */
    int pendingRewardType = 0;

    /**
     * Returns a value from MIN to MAX, both included. For (4000,5000), nextInt(1001) yields 0 to
     * 1000, and adding 4000 gives 4000 to 5000.
     */
    private int randomInt(int MIN, int MAX) {

        return new Random().nextInt((MAX - MIN) + 1) + MIN;
    }

    /**
     * Called from grantSpinReward only for types 0 and 3. By then showRewardAd has already set
     * lastAdNetwork to the network that just played, so that network's code is the one recorded.
     */
    public void incrementAdCount() {
        this.adWatchCount++;
        // Appends to a shared string of network codes. For example, null becomes "AP", and then
        // "AP" becomes "APUN" after a Unity ad. onPointsAdded clears it back to null after a
        // claim.
        if(AppConstants.adNetworksShown != null){
            AppConstants.adNetworksShown = AppConstants.adNetworksShown + this.lastAdNetwork;
        }else {
            AppConstants.adNetworksShown = this.lastAdNetwork;
        }
    }

    /**
     * Swaps between the spin button and the watch-ad panel. It also re-enables the spin button
     * that startSpin disabled, so every path that finishes a spin must call it.
     */
    public void updateSpinButton(){
        if(spinsLeft <= 0){
            //show watch ad-------------------------------
            spinButton.setVisibility(View.GONE);
            watchAdLayout.setVisibility(View.VISIBLE);
            // The 2 passed here matches the two spins that a type-3 reward adds in
            // grantSpinReward.
            watchAdText.setText(getString(R.string.tv_watchad_for_spin,2));
        }else{
            spinButton.setVisibility(View.VISIBLE);
            watchAdLayout.setVisibility(View.GONE);
            // Restores clickability and colour, undoing the gray, unclickable state that startSpin
            // sets for the duration of a rotation.
            spinButton.setClickable(true);
            spinButton.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Returns true when at least one network is ready and has been shown fewer than 10 times. Each
     * network's count lives in its own AppConstants field: rewardPoints for AppLovin,
     * loginAttempts for AdColony, bonusPoints for Unity, streakDays for Vungle and maxRetries for
     * StartApp. As a side effect it polls AppLovin and Vungle directly and marks them ready, which
     * showRewardAd relies on.
     */
    public boolean isAdAvailable(){
        //check all the ad providers to see if any ad is available and not yet shown its 10 times---------
        boolean adAvailable = false;
        // This is the first check and adAvailable starts false, so assigning the cap result here
        // acts the same as OR-ing it in.
        if(appLovinAd.isAdReadyToDisplay()){
            appLovinReady = true;
            adAvailable = AppConstants.rewardPoints < 10;
        }
        if(adColonyReady && AppConstants.loginAttempts < 10){
            adAvailable = true;
        }
        if(unityReady && AppConstants.bonusPoints < 10){
            adAvailable = true;
        }
        //vungle
        if (Vungle.canPlayAd(getString(R.string.VUNGLE_PLACEMENT_ID))) {
            // Vungle is only polled here. Calling isAdAvailable before showRewardAd is what lets
            // the rotation consider Vungle at all.
            vungleReady=true;
            adAvailable = adAvailable || AppConstants.streakDays < 10;
        }
        if(startAppReady && AppConstants.maxRetries < 10){
            adAvailable = true;
        }

        return adAvailable;
    }

    public void grantSpinReward(){
        // Branches on the type saved by showRewardAd. Type 0 credits wonPoints, type 1 credits
        // twice wonPoints, and both use up a spin. Type 3 adds two spins and credits no points.
        // Type 2 only confirms the claim and may close the screen.
        if(pendingRewardType == 0){
            //spin reward
            incrementAdCount();
            // Only types 0 and 1 move the spin counter. For example, winning 40 with 6 spins left
            // raises sessionPoints by 40 and leaves 5 spins.
            sessionPoints += wonPoints;
            spinsLeft--;
            pointsTodayText.setText(getString(R.string.tv_point_earned,sessionPoints));
            spinsLeftText.setText(getString(R.string.tv_spin_left,spinsLeft));
            updateSpinButton();
        }else if(pendingRewardType == 1){
            //double reward
            int pointgotdouble = wonPoints + wonPoints;
            // With wonPoints 90, pointgotdouble is 180. That amount is added in place of the
            // single 90, not on top of it.
            Toast.makeText(context, getString(R.string.toast_pointGotDouble,pointgotdouble), Toast.LENGTH_SHORT).show();
            sessionPoints += pointgotdouble;
            spinsLeft--;
            pointsTodayText.setText(getString(R.string.tv_point_earned,sessionPoints));
            spinsLeftText.setText(getString(R.string.tv_spin_left,spinsLeft));
            updateSpinButton();
        }else if(pendingRewardType == 3){
            //2 more spins
            incrementAdCount();
            // Going from 0 spins to 2 makes the count positive again, so updateSpinButton brings
            // back the spin button.
            spinsLeft += 2;
            spinsLeftText.setText(getString(R.string.tv_spin_left,spinsLeft));
            updateSpinButton();
        }else if(pendingRewardType == 2){
            //reward after pointclaimed
            Toast.makeText(context, getString(R.string.toast_pointAddedToAccount), Toast.LENGTH_SHORT).show();
            //check if rejected for the maxmum time
            if(AppConstants.spinClaimCount >= 1){
                //no more adding
                showComeTomorrowDialog();
            }
        }
    }

    //ad skipped or failed: the spin counts with its default amount, as when no ad is ready
    public void onRewardAdFailed(){
        // For types 2 and 3 a failed ad changes no counters. The user keeps the claim already
        // made, or receives no extra spins.
        if(pendingRewardType == 0 || pendingRewardType == 1){
            sessionPoints += wonPoints;
            spinsLeft--;
            pointsTodayText.setText(getString(R.string.tv_point_earned,sessionPoints));
            spinsLeftText.setText(getString(R.string.tv_spin_left,spinsLeft));
        }
        // Called on every failure path, so the spin button is re-enabled even when no points were
        // credited.
        updateSpinButton();
    }

    public void claimPoints(){
        //create score object
        Score score = new Score();
        // The Score sent carries the new absolute account total, not just this session's gain,
        // together with source code 3 for the spin screen.
        score.setCurrentDate(DateHelper.getCurrentDate());
        score.setScoreID(IdUtil.generateId());
        score.setWonFrom(3);// from spin
        score.setUserID(UserIdHelper.getUserId(context));
        // Example: with 500 already in the account and 120 won this session, the submitted points
        // are 620.
        score.setPoints(AppConstants.totalPoints + sessionPoints);
        // Joins the ad count and the network-code string. For example, 3 and "APUNST" become
        // "3APUNST". A null string adds nothing.
        score.setAdcount(adWatchCount+(AppConstants.adNetworksShown != null ? AppConstants.adNetworksShown : ""));
        //submit the score
        presenter.submitScore(score);
    }

    public void showAppLovinAd(){
        // The reward-listener methods do nothing, and the null argument is the video playback
        // listener. The reward is driven only by the display listener's adHidden.
        appLovinAd.show(context,new AppLovinAdRewardListener() {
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
        },null,
                new AppLovinAdDisplayListener(){
                    @Override
                    public void adDisplayed(AppLovinAd appLovinAd) {

                    }
                    @Override
                    public void adHidden(AppLovinAd appLovinAd) {
                        // Preloads the next AppLovin ad before crediting, so isAdAvailable can
                        // find one ready on the next check. Every time the ad closes, the pending
                        // reward is granted.
                        SpinActivity.this.appLovinAd.preload(null);
                        //Give Points
                        grantSpinReward();
                    }
                });
    }

    /**
     * Non-cancelable, so the only way out is OK, and OK is what credits the spin and re-enables
     * the button.
     */
    public void showResultDialog(){
        String message = resultMessage;
        String title="";
        // A zero-point wheel segment gets the Try Again title, but it still goes through the same
        // crediting path, which adds 0 and uses a spin.
        if(wonPoints == 0){
            title = "Try Again";
        }else{
            title = "Congrats";
        }
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Parity is checked before the decrement. Starting from 10, the spins
                        // taken at 10, 8, 6, 4 and 2 left require an ad, and the ones at 9, 7, 5,
                        // 3 and 1 do not.
                        if(spinsLeft % 2 == 0){
                            //show reward video ad
                            if(isAdAvailable()){
                                Toast.makeText(context, "Watch ad to continue...", Toast.LENGTH_SHORT).show();
                                // Type 0 means that grantSpinReward or onRewardAdFailed, reached
                                // from the ad network's callback, will later credit the points and
                                // lower spinsLeft.
                                showRewardAd(0);
                            }else{
                                //no ad available
                                //give right away
                                sessionPoints += wonPoints;
                                // Same crediting steps as the odd-spin branch below, used when no
                                // network has an ad under its cap.
                                spinsLeft--;
                                pointsTodayText.setText(getString(R.string.tv_point_earned,sessionPoints));
                                spinsLeftText.setText(getString(R.string.tv_spin_left,spinsLeft));
                                updateSpinButton();
                            }
                        }else{
                            //no ad this time
                            //give right away
                            sessionPoints += wonPoints;
                            spinsLeft--;
                            pointsTodayText.setText(getString(R.string.tv_point_earned,sessionPoints));
                            spinsLeftText.setText(getString(R.string.tv_spin_left,spinsLeft));
                            updateSpinButton();
                        }
                    }
                });
        android.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Non-cancelable and leads only to MainActivity. It is shown when AppConstants.spinClaimCount
     * shows a claim has already been made.
     */
    public void showComeTomorrowDialog(){

        String message = getString(R.string.dia_msg_showComeTomorrowDialog);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle("Wait!!!");
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder
                .setMessage(message)
                .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // Go to Main activity
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        // finish() after startActivity removes this screen from the back stack, so
                        // back from MainActivity does not return here.
                        startActivity(intent);
                        // Close the activity
                        finish();
                    }
                });

        alertDialogBuilder.show();
    }

    /**
     * Only asks for confirmation when unclaimed session points exist. Leaving drops sessionPoints
     * because they are held only in this activity.
     */
    public void confirmExit() {
        Intent intent;
        if(sessionPoints > 0){
            String message = getString(R.string.dia_msg_showExitAlertBox_if);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setTitle("Wait!!!");
            alertDialogBuilder
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("YES",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            // Go to Main activity
                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                            startActivity(intent);
                            // Close the activity
                            finish();
                        }
                    })

                    .setNegativeButton("NO",new DialogInterface.OnClickListener() {
                        // NO only dismisses the dialog, and the user stays on the spin screen with
                        // the points unchanged.
                        public void onClick(DialogInterface dialog,int id) {
                            // cancel the dialog
                            dialog.cancel();
                        }
                    });

            alertDialogBuilder.show();
        }else{
            //Go to main activity
            intent = new Intent(getApplicationContext(), MainActivity.class);
            // With nothing unclaimed, the activity leaves right away without a dialog.
            startActivity(intent);
            finish();
        }
    }
    //--- adcolony setup
    private AdColonyInterstitial adColonyAd;
    /**
     * Built in onCreate and used in onResume to request AdColony ads. It must exist before the
     * first onResume, which the lifecycle order guarantees.
     */
    private AdColonyInterstitialListener adColonyListener;
    private AdColonyAdOptions adColonyOptions;
    /**
     * StartApp rewarded-video holder. Loaded once in onCreate and reloaded after each completed
     * video.
     */
    StartAppAd startAppAd;
    /**
     * Kept in a field so onVideoCompleted can reuse the same listener when it requests the next
     * video.
     */
    AdEventListener startAppLoadListener;

    /**
     * Round-robin over five networks in the fixed cycle AP, AC, UN, VU, ST. It starts from the one
     * after lastAdNetwork and tries the last-used network only as a last resort. Example: after UN
     * it tries VU, ST, AP, AC and then UN.
     */
    public void showRewardAd(int type){
        Log.d(logTag, "in showRewardAd - ad shown - "+this.lastAdNetwork);

        // Stored before any ad starts because every network reports completion asynchronously, and
        // each callback reads this field to decide what to credit.
        pendingRewardType = type;
        // The code is compared ignoring case, but every value assigned in this class is upper
        // case.
        if(this.lastAdNetwork.equalsIgnoreCase("AP")){
            Log.d(logTag, "last ad - AP");
            //last ad was applovin
            //try adcolony
            if(adColonyReady && AppConstants.loginAttempts < 10){
                Log.d(logTag, "last ad - AP - adcolony");
                // Raises the shared AdColony cap counter before showing. After 10 shows,
                // isAdAvailable and this rotation skip AdColony for as long as the static value is
                // kept.
                AppConstants.loginAttempts++;
                // Updated before the ad plays so incrementAdCount, which runs in the reward
                // callback, appends AC.
                this.lastAdNetwork = "AC";
                adColonyAd.show();
            }
            //unity
            else if(unityReady && AppConstants.bonusPoints < 10){
                Log.d(logTag, "last ad - AP Unity");
                AppConstants.bonusPoints++;
                this.lastAdNetwork = "UN";
                UnityAds.show(this,getString(R.string.UNITY_PLACEMENT_ID));
            }

            //vungle
            else if(vungleReady && AppConstants.streakDays < 10){
                Log.d(logTag, "last ad - Ap - vungle");
                AppConstants.streakDays++;
                this.lastAdNetwork = "VU";
                Vungle.playAd(getString(R.string.VUNGLE_PLACEMENT_ID), null, new PlayAdCallback() {
                    @Override
                    public void onAdStart(String s) {}

                    @Override
                    public void onAdEnd(String s, boolean completed, boolean clicked) {
                        // onAdEnd grants the pending reward without checking the completed flag.
                        // onError falls back to the default-crediting path.
                        grantSpinReward();
                    }

                    @Override
                    public void onError(String s, VungleException e) {
                        onRewardAdFailed();
                    }
                });
            }
            //startapp
            else if(startAppReady && AppConstants.maxRetries < 10){
                Log.d(logTag, "last ad - AP - startapp");
                AppConstants.maxRetries++;
                this.lastAdNetwork = "ST";
                // Cleared because a StartApp video is single-use. onReceiveAd sets it again once
                // the reload started in onVideoCompleted succeeds.
                startAppReady = false;
                startAppAd.showAd();
            }
            //finally applovin
            else if (appLovinReady && AppConstants.rewardPoints < 10){
                Log.d(logTag, "last ad - AP - applovin");
                AppConstants.rewardPoints++;
                this.lastAdNetwork = "AP";
                showAppLovinAd();
            }
        }else if(this.lastAdNetwork.equalsIgnoreCase("AC")){
            Log.d(logTag, "last ad - AC");
            //adcolony ad was last shown
            //try unity
            if(unityReady && AppConstants.bonusPoints < 10){
                Log.d(logTag, "last ad - AC - unity");
                AppConstants.bonusPoints++;
                this.lastAdNetwork = "UN";
                UnityAds.show(this,getString(R.string.UNITY_PLACEMENT_ID));
            }
            //vungle
            else if(vungleReady && AppConstants.streakDays < 10){
                Log.d(logTag, "last ad - AC - vungle");
                AppConstants.streakDays++;
                this.lastAdNetwork = "VU";
                //playvungle ad----
                Vungle.playAd(getString(R.string.VUNGLE_PLACEMENT_ID), null, new PlayAdCallback() {
                    @Override
                    public void onAdStart(String s) {}

                    @Override
                    public void onAdEnd(String s, boolean completed, boolean clicked) {
                        grantSpinReward();
                    }
                    @Override
                    public void onError(String s, VungleException e) {
                        onRewardAdFailed();
                    }
                });
            }
            //startapp
            else if(startAppReady && AppConstants.maxRetries < 10){
                Log.d(logTag, "last ad - AC - startapp");
                AppConstants.maxRetries++;
                this.lastAdNetwork = "ST";
                startAppReady = false;
                startAppAd.showAd();
            }
            //applovin ad
            else if(appLovinReady && AppConstants.rewardPoints < 10){
                Log.d(logTag, "last ad - AC - applvoin");
                AppConstants.rewardPoints++;

                this.lastAdNetwork = "AP";
                showAppLovinAd();
            }
            // last is adcolony
            //try it if none available-------
            else if(adColonyReady && AppConstants.loginAttempts < 10){
                // AdColony is reached here only when the four other networks are unavailable or
                // capped, which gives the rotation its round-robin order.
                Log.d(logTag, "last ad - AC - adcolony");
                AppConstants.loginAttempts++;
                this.lastAdNetwork = "AC";
                adColonyAd.show();
            }

        }else if(this.lastAdNetwork.equalsIgnoreCase("UN")){
            Log.d(logTag, "last ad - UN");
            //unity video was last shown
            //try vungle ad
            if(vungleReady && AppConstants.streakDays < 10){
                Log.d(logTag, "last ad - UN - vungle");
                AppConstants.streakDays++;
                this.lastAdNetwork = "VU";
                Vungle.playAd(getString(R.string.VUNGLE_PLACEMENT_ID), null, new PlayAdCallback() {
                    @Override
                    public void onAdStart(String s) {}
                    @Override
                    public void onAdEnd(String s, boolean completed, boolean clicked) {

                        grantSpinReward();
                    }
                    @Override
                    public void onError(String s, VungleException e) {
                        onRewardAdFailed();
                    }
                });
            }
            //try startapp ad
            else if(startAppReady && AppConstants.maxRetries < 10){
                Log.d(logTag, "last ad - UN - startapp");
                AppConstants.maxRetries++;
                this.lastAdNetwork = "ST";
                //startapp ad --------
                startAppReady = false;
                startAppAd.showAd();
            }
            //try apploving ad
            else if(appLovinReady && AppConstants.rewardPoints < 10){
                Log.d(logTag, "last ad - UN - apploving");
                AppConstants.rewardPoints++;
                this.lastAdNetwork = "AP";
                showAppLovinAd();
            }
            //try adcolony ad
            else if(adColonyReady && AppConstants.loginAttempts < 10){
                Log.d(logTag, "last ad - UN - adcolony");
                AppConstants.loginAttempts++;
                this.lastAdNetwork = "AC";
                adColonyAd.show();
            }
            //last is unity ad
            //show it if none available -----
            else if(unityReady && AppConstants.bonusPoints < 10){
                Log.d(logTag, "last ad - UN - unity");
                AppConstants.bonusPoints++;

                this.lastAdNetwork = "UN";
                UnityAds.show(this,getString(R.string.UNITY_PLACEMENT_ID));
            }
        }else if(this.lastAdNetwork.equalsIgnoreCase("VU")){
            Log.d(logTag, "last ad - VU");
            //vungle ad was last shown--------
            //try startapp ad
            if(startAppReady && AppConstants.maxRetries < 10){
                Log.d(logTag, "last ad - VU - startapp");
                AppConstants.maxRetries++;
                this.lastAdNetwork = "ST";
                startAppReady = false;
                startAppAd.showAd();
            }
            //try apploving ad
            else if(appLovinReady && AppConstants.rewardPoints < 10){
                Log.d(logTag, "last ad - VU - apploving");
                AppConstants.rewardPoints++;

                this.lastAdNetwork = "AP";
                showAppLovinAd();
            }
            //try adcolony
            else if(adColonyReady && AppConstants.loginAttempts < 10){
                Log.d(logTag, "last ad - VU - adcolony");
                AppConstants.loginAttempts++;
                this.lastAdNetwork = "AC";
                adColonyAd.show();
            }
            //try unity ad
            else if(unityReady && AppConstants.bonusPoints < 10){
                Log.d(logTag, "last ad - VU - unity");
                AppConstants.bonusPoints++;
                this.lastAdNetwork = "UN";
                UnityAds.show(this,getString(R.string.UNITY_PLACEMENT_ID));
            }
            //last is vungle-----
            //check if ready
            else if (vungleReady && AppConstants.streakDays < 10){
                Log.d(logTag, "last ad - VU - vungle");
                AppConstants.streakDays++;
                this.lastAdNetwork = "VU";
                Vungle.playAd(getString(R.string.VUNGLE_PLACEMENT_ID), null, new PlayAdCallback() {

                    @Override
                    public void onAdStart(String s) {}
                    @Override
                    public void onAdEnd(String s, boolean completed, boolean clicked) {

                        grantSpinReward();
                    }
                    @Override
                    public void onError(String s, VungleException e) {
                        onRewardAdFailed();
                    }
                });
            }
        }else if(this.lastAdNetwork.equalsIgnoreCase("ST")){
            Log.d(logTag, "last ad - ST");
            //startapp ad was last shown--------
            //try apploving ad
            if(appLovinReady && AppConstants.rewardPoints < 10){
                Log.d(logTag, "last ad - ST - apploving");
                AppConstants.rewardPoints++;

                this.lastAdNetwork = "AP";
                showAppLovinAd();
            }
            //try adcolony ad
            else if(adColonyReady && AppConstants.loginAttempts < 10){
                Log.d(logTag, "last ad - ST - adcolony");
                AppConstants.loginAttempts++;
                this.lastAdNetwork = "AC";
                adColonyAd.show();
            }
            //try unity ad
            else if(unityReady && AppConstants.bonusPoints < 10){
                Log.d(logTag, "last ad - ST - unity");
                AppConstants.bonusPoints++;
                this.lastAdNetwork = "UN";
                UnityAds.show(this,getString(R.string.UNITY_PLACEMENT_ID));
            }
            //try vungle ad
            else if (vungleReady && AppConstants.streakDays < 10){
                Log.d(logTag, "last ad - ST - vungle");
                AppConstants.streakDays++;
                this.lastAdNetwork = "VU";
                Vungle.playAd(getString(R.string.VUNGLE_PLACEMENT_ID), null, new PlayAdCallback() {
                    @Override
                    public void onAdStart(String s) {}
                    @Override
                    public void onAdEnd(String s, boolean completed, boolean clicked) {
                        grantSpinReward();
                    }
                    @Override
                    public void onError(String s, VungleException e) {
                        onRewardAdFailed();
                    }
                });
            }
            //finally startapp
            else if(startAppReady && AppConstants.maxRetries < 10){
                Log.d(logTag, "last ad - ST - startapp");
                AppConstants.maxRetries++;
                this.lastAdNetwork = "ST";
                startAppReady = false;
                startAppAd.showAd();
            }
        }
    }

    /**
     * Offered only for wins from 80 to 100 when an ad is available. Both buttons use up the spin,
     * either through the ad callbacks or directly.
     */
    public void offerRewardAd(){
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("Congrats");
        builder.setMessage(resultMessage+"\n\n"+getString(R.string.dia_msg_showRewardDialog));
        builder.setCancelable(false);
        // Type 1 leads grantSpinReward to credit twice wonPoints. If the ad fails,
        // onRewardAdFailed credits the single amount.
        builder.setPositiveButton("Watch Ad",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //show the ad
                        showRewardAd(1);//for double
                    }
                });
        // Declining keeps the single win. For example, 85 points adds 85 to sessionPoints and
        // lowers spinsLeft by one.
        builder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //dont show ad
                        //get only the default amount-
                        sessionPoints += wonPoints;
                        spinsLeft--;
                        pointsTodayText.setText(getString(R.string.tv_point_earned,sessionPoints));
                        spinsLeftText.setText(getString(R.string.tv_spin_left,spinsLeft));
                        updateSpinButton();
                    }
                });
        android.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Disables the button for the length of the rotation. The button is re-enabled only through
     * updateSpinButton once the result has been handled.
     */
    public void startSpin(){
            spinButton.setClickable(false);
            spinButton.setTextColor(getResources().getColor(R.color.gray));
            // The second and third arguments are drawn from 4000 to 5000 and from 30 to 60, so
            // repeated spins behave differently.
            wheel.rotate(50, randomInt(4000,5000), randomInt(30,60));
    }

    /**
     * Receives the integer label of the segment where the wheel stopped. That label becomes both
     * the points won and the text of the result message.
     */
    public void onSpinResult(int result){
        wonPoints = result;
        resultMessage = getString(R.string.tv_you_won,result);
        // Both bounds are included, so 80 and 100 qualify for the double offer. Any other value,
        // or no available ad, goes to the plain result dialog.
        if(wonPoints >= 80 && wonPoints <= 100){
            //ask to view ad
            if(isAdAvailable()){
                offerRewardAd();
            }else{
                showResultDialog();
            }
        }else{
            //just show the dialog
            showResultDialog();
        }
    }

    /**
     * Only a toast is shown. sessionPoints is left as it was, so the user can press claim again.
     */
    @Override
    public void onAddPointFailed(){
        Toast.makeText(context, getString(R.string.toast_failToAddPoint), Toast.LENGTH_SHORT).show();
    }



    /**
     * The PointsManager lookup callbacks are required by the listener interface but are not acted
     * on here.
     */
    @Override
    public void onScoreNotFound() {

    }

    @Override
    public void onScoreFound(Score score) {

    }


    /**
     * Does not call the superclass, so the hardware back button leaves only through confirmExit.
     */
    @Override
    public void onBackPressed() {
        // StartApp gets the back event first, before the exit check runs.
        this.startAppAd.onBackPressed();
        confirmExit();
    }

    /**
     * Single handler for the spin, watch-ad and claim buttons, dispatched by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_btn_spin:
                startSpin();
                break;
            case R.id.id_btn_watchad:
                // watchAdRemaining starts at 2, so this screen can grant at most two watch-ad
                // rewards, or four extra spins, per activity instance.
                if(watchAdRemaining > 0){
                    //watch ad
                    if(isAdAvailable()){
                        // Decremented only when an ad is actually available, so a press that finds
                        // no ad does not use up an allowance.
                        watchAdRemaining--;
                        showRewardAd(3);//for 2 more spins
                    }else{
                        //no ad
                        Toast.makeText(context, getString(R.string.toast_noVideoAdAvailable), Toast.LENGTH_SHORT).show();
                    }

                }else{
                    Toast.makeText(context, getString(R.string.toast_noVideoAdAvailable), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.id_btn_claimPoint:
                //claim points if played
                if(sessionPoints > 0){
                    // The result arrives through the PointsManager listener as onPointsAdded or
                    // onAddPointFailed.
                    claimPoints();
                }else{
                    Toast.makeText(context, getString(R.string.toast_noMorePoint), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
    /**
     * Sets up the toolbar, all ad SDKs, the PointsManager and the wheel. Spins are usable only
     * after this runs, since the wheel listener and the button handlers are attached here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spin);
        // Stored for the toasts and dialogs created inside anonymous listeners, where this would
        // not refer to the activity.
        context = this;
        //setup toobar---------------start
        Toolbar toolbar = findViewById(R.id.id_toolbar);
        toolbar.setTitle(getString(R.string.title_activity_spin));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        //setup toolbar--------------------------end

        //for unable to collect points for the specified days------------
        if(AppConstants.spinClaimCount >= 1){
            //no points collection
            showComeTomorrowDialog();
        }
        //appLovin ad-----
        appLovinAd = AppLovinIncentivizedInterstitial.create(context);
        // Starts loading the first AppLovin ad early so isAdReadyToDisplay can be true by the
        // first ad-gated spin.
        appLovinAd.preload(null);

        //initialize unity
        UnityAds.initialize(this,getString(R.string.UNITY_GAME_ID), this);
        //initialize adcolony
        /* Construct optional app options object to be sent with configure */
        AdColonyAppOptions appOptions = new AdColonyAppOptions();
        // A fixed user id string is passed to AdColony for every user.
        appOptions.setUserID( "unique_user_id" );
        appOptions.setKeepScreenOn( true );
        // Configures AdColony but does not request an ad. The request is made in onResume.
        AdColony.configure(this, appOptions, getString(R.string.ADCOLONY_APP_ID), getString(R.string.ADCOLONY_ZONE_ID));
        adColonyOptions = new AdColonyAdOptions();
        // Turns off AdColony's own pre- and post-ad dialogs, so the flow is driven only by the
        // dialogs here.
        adColonyOptions.enableConfirmationDialog(false);
        adColonyOptions.enableResultsDialog(false);
        //setup listener for v4vc------------
        AdColony.setRewardListener(new AdColonyRewardListener() {
            @Override
            public void onReward(AdColonyReward reward) {
                // AdColony reports its reward through this global listener, not the interstitial
                // listener, and the reward goes straight to grantSpinReward.
                grantSpinReward();
            }
        });
        // Tracks whether an AdColony ad is loaded. A filled request stores the ad and sets
        // adColonyReady, and an unfilled one clears it.
        adColonyListener = new AdColonyInterstitialListener() {
            @Override
            public void onOpened(AdColonyInterstitial adcAd) {

            }
            @Override
            public void onRequestFilled(AdColonyInterstitial adcAd) {
                //on ad availability
                adColonyAd = adcAd;
                // The stored ad is the one that adColonyAd.show() plays in showRewardAd.
                adColonyReady = true;
            }

            @Override
            public void onRequestNotFilled(AdColonyZone adcZone) {
                //on ad not available
                adColonyReady = false;
            }

            // Requests a replacement when the loaded ad is about to expire, passing this listener
            // again so the new ad also sets adColonyReady.
            @Override
            public void onExpiring(AdColonyInterstitial adcAd) {
                //request a new ad
                AdColony.requestInterstitial(getString(R.string.ADCOLONY_ZONE_ID),this,adColonyOptions);
            }
        };
        //vungle---------setup----------start
        if (Vungle.isInitialized()) {
            // Loads only when Vungle is already initialized. Readiness is then polled in
            // isAdAvailable through canPlayAd rather than set from these callbacks.
            Vungle.loadAd(getString(R.string.VUNGLE_PLACEMENT_ID), new LoadAdCallback() {
                @Override
                public void onAdLoad(String s) {
                }

                @Override
                public void onError(String s, VungleException e) {
                }
            });
        }



        //startapp----
        startAppAd = new StartAppAd(this);
        // Reloads a new video before crediting, so a fresh StartApp ad can become ready for the
        // next rotation.
        startAppAd.setVideoListener(new VideoListener() {
            @Override
            public void onVideoCompleted() {
                //video completed grant points here---------
                // the shown video is spent: load the next one
                startAppAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO, startAppLoadListener);
                // Runs only on completion. A StartApp video that is not completed credits nothing
                // through this path.
                grantSpinReward();
            }
        });
        // The listener is assigned to the field inside the call so onVideoCompleted can reuse it
        // for every later load.
        startAppAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO, startAppLoadListener = new AdEventListener() {
            @Override
            public void onReceiveAd(Ad ad) {
                // Ready is set only after a successful load. A failure leaves the flag as it was
                // and only logs.
                startAppReady = true;
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
                // Failures are only logged, and no retry is scheduled here.
                Log.e("MainActivity", "Failed to load rewarded video with reason: " + ad.getErrorMessage());
            }
        });

        // Registers this activity as the listener that receives the submitScore result.
        presenter = new PointsManager(context,true,this);

        totalPointText = findViewById(R.id.id_title_totalpoint);
        totalPointText.setText(String.valueOf(AppConstants.totalPoints));

        watchAdLayout = findViewById(R.id.id_lyt_watchad);
        watchAdLayout.setVisibility(View.GONE);

        // Spins are not restored from saved state, so each new instance of this activity starts
        // with 10.
        spinsLeft = 10;
        spinsLeftText = findViewById(R.id.id_tv_spinLeft);
        spinsLeftText.setText(getString(R.string.tv_spin_left,spinsLeft));
        pointsTodayText = findViewById(R.id.id_tv_totalpointtoday);
        pointsTodayText.setText(getString(R.string.tv_point_earned,sessionPoints));
        watchAdText = findViewById(R.id.id_tv_watchad);

        spinButton = findViewById(R.id.id_btn_spin);
        spinButton.setOnClickListener(this);
        watchAdButton = findViewById(R.id.id_btn_watchad);
        watchAdButton.setOnClickListener(this);
        claimButton = findViewById(R.id.id_btn_claimPoint);
        claimButton.setOnClickListener(this);

        wheel = findViewById(R.id.id_spinwheel);
        wheel.setItems(R.array.array_spin);
        // Disabled so the user cannot turn the wheel by touch. Rotation starts only through
        // startSpin.
        wheel.setEnabled(false);
        // onStopRotation parses the segment label as an integer, so each entry in array_spin must
        // be numeric or parseInt will throw.
        wheel.setOnRotationListener(new SpinningWheelView.OnRotationListener<String>() {
            @Override
            public void onRotation() {
                //spin starts rotating
                Log.d("XXXX","On Rotation");
            }

            // This is the only entry into the result flow, and each spin reaches it once, after
            // the wheel stops.
            @Override
            public void onStopRotation(String s) {
                //calculate points from result here
                onSpinResult(Integer.parseInt(s));
            }
        });
    }

    /**
     * Only delegates to the superclass. No ad SDK is released here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The toolbar Up arrow routes through the same exit check as the back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //for back button
        int id = item.getItemId();
        // When confirmExit finishes the activity, super.onOptionsItemSelected is still called and
        // its result returned.
        if (id == android.R.id.home) {
            confirmExit();
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Forwards the pause to StartApp so it can manage its ad state with the activity lifecycle.
     */
    @Override
    public void onPause() {
        super.onPause();
        startAppAd.onPause();
    }

    /**
     * Runs after onCreate, so adColonyListener already exists. It also runs after every return to
     * the screen, which refreshes a missing or expired AdColony ad.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Ask for new video ad if we don't have one
        if ( adColonyAd == null || adColonyAd.isExpired() )
        {
            // Request again using existing ad options
            AdColony.requestInterstitial(getString(R.string.ADCOLONY_ZONE_ID),adColonyListener,adColonyOptions);
        }
        // StartApp is resumed after the AdColony check, which keeps StartApp in step with the
        // activity lifecycle.
        startAppAd.onResume();
    }

    /**
     * Called by Unity Ads once a placement can play. Only this callback sets unityReady.
     */
    @Override
    public void onUnityAdsReady(String s) {
        unityReady = true;
    }

    @Override
    public void onUnityAdsStart(String s) {

    }

    /**
     * COMPLETED credits the pending reward. SKIPPED and ERROR both go to onRewardAdFailed, with
     * only a skip also showing a toast.
     */
    @Override
    public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
        // Any other finish state matches none of the branches and changes nothing.
        if(finishState == UnityAds.FinishState.COMPLETED){
            // Reward the user for watching the ad to completion.
            grantSpinReward();
        }else if( finishState == UnityAds.FinishState.SKIPPED){
            // Do not reward the user for skipping the ad.
            Toast.makeText(context, "User skipped ad", Toast.LENGTH_LONG).show();
            // A skipped type-0 or type-1 ad still credits the single wonPoints and uses the spin.
            // Only the bonus is withheld.
            onRewardAdFailed();
        }else if( finishState == UnityAds.FinishState.ERROR){
            onRewardAdFailed();
        }
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {

    }

    /**
     * Called after submitScore succeeds. It folds sessionPoints into the shared total, resets the
     * session, marks the claim, and clears the network-code string for the next session.
     */
    @Override
    public void onPointsAdded() {
        //points added to user account------------
        AppConstants.totalPoints += this.sessionPoints;
        // Reset after adding, so a second claim cannot send the same points again.
        sessionPoints = 0;
        pointsTodayText.setText(getString(R.string.tv_point_earned,0));

        totalPointText.setText(String.valueOf(AppConstants.totalPoints));

        // After this increment the count is at least 1. Every later path here, and any later
        // onCreate, ends in the come-tomorrow dialog.
        AppConstants.spinClaimCount = AppConstants.spinClaimCount + 1;
        AppConstants.isSpinDone = true;
        // Cleared so the next claimPoints starts a fresh network-code string.
        AppConstants.adNetworksShown = null;
        //if more try possible-------------
        if(isAdAvailable()){
            // Type 2 makes grantSpinReward show the confirmation toast and the come-tomorrow
            // dialog once the ad's reward callback arrives.
            showRewardAd(2);//for reward after point claimed
        }
        else{
            //no more chance
            //tell user that points added and come tomorror------
            Toast.makeText(context, getString(R.string.toast_pointAddedToAccount), Toast.LENGTH_SHORT).show();
            //check if rejected for the maxmum time
            if(AppConstants.spinClaimCount >= 1){
                //no more adding
                showComeTomorrowDialog();
            }
        }

    }
}
