/*
 * Runs one quiz round on screen and turns its result into account points. Rewarded video ads from
 * five networks gate replays, point doubling and the step after a claim. onCreate prepares the ad
 * SDKs, views, sounds and the list of unused question indexes, then setupQuestion draws a random
 * unused question. onClick scores a tapped option, and animateOptionsOutThenNext and
 * checkNextQuestion chain timed steps back to setupQuestion or, after the last question, to the
 * result screen. Round counters, asked questions, point totals and per-network show counts live in
 * static AppConstants fields; result-screen buttons call isAdReady then showRewardAd, whose
 * network callbacks end in giveReward, while claims go through PointsManager and return in
 * onPointsAdded.
 */
package com.belrirel.quizcashreward.activities;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import app.auth.PointsManager;
import app.model.Question;
import app.model.Score;
import app.util.DateHelper;
import app.util.IdUtil;
import app.util.UserIdHelper;

/**
 * The activity is the click handler for all eight buttons, the PointsManager listener and the
 * Unity Ads listener, so all those callbacks land in methods of this class.
 */
public class QuizActivity extends AppCompatActivity implements View.OnClickListener,
        PointsManager.PointsListener,IUnityAdsListener {

    LinearLayout quizLayout, addPointLayout, playAgainLayout, quizResultLayout, watchAdLayout;
    TextView questionText, questionCountText, scoreCountText, timerText, endScoreText, totalPointText;
    Button optionOneButton, optionTwoButton, optionThreeButton, optionFourButton, skipButton, playAgainButton, claimPointButton, watchAdButton;
    /**
     * Index into AppConstants.questions of the question on screen; scoring in onClick and
     * highlightCorrectAnswer read the correct answer through it.
     */
    int currentQuestion;
    /**
     * Copy of the displayed question with its options in shuffled screen order; setupQuestion
     * appends it to AppConstants.askedQuestions, and onClick records the chosen option on that
     * last entry.
     */
    public Question currentQuizQuestion;
    /**
     * Indexes of questions not yet used this round; setupQuestion takes the first entry and
     * removes it, so no question repeats until restartQuiz or onCreate refills the list.
     */
    List<Integer> questionIndexes;
    StartAppAd startAppAd;
    /**
     * Kept in a field so the StartApp video-completed callback can reuse the same load listener
     * when it loads the next video.
     */
    AdEventListener startAppLoadListener;
    PointsManager pointsManager;
    private AdColonyInterstitialListener adColonyListener;
    /**
     * Last filled AdColony interstitial; null until the first request is filled, and onResume
     * requests a new one while it is null or expired.
     */
    private AdColonyInterstitial adColonyAd;
    public Context activityContext;
    /**
     * Options with AdColony's confirmation and result dialogs turned off, reused for every
     * interstitial request.
     */
    private AdColonyAdOptions adColonyOptions;
    String logTag = "TAG-";
    /**
     * Set only when onPause stops a playing timer sound, so onResume restarts the loop only in
     * that case.
     */
    boolean timerPausedByPause = false;
    /**
     * Points scored this round and not yet claimed; onPointsAdded moves them into
     * AppConstants.totalPoints and resets this to zero, and confirmExit warns only while it is
     * above zero.
     */
    int pointsEarned = 0;
    AppLovinIncentivizedInterstitial applovinAd;
    /**
     * Readiness flags read by showRewardAd; applovinReady and vungleReady are set to true only
     * inside isAdReady, the other three follow their SDK callbacks, and startAppReady drops to
     * false as soon as a StartApp video is shown.
     */
    boolean applovinReady = false;
    boolean adColonyReady = false;
    boolean unityReady = false;
    boolean vungleReady = false;
    boolean startAppReady = false;
    /**
     * showRewardAd starts its search with the network after this one, so the starting value of ST
     * makes AppLovin the first choice.
     */
    String lastAdNetwork = "ST"; //can be AC, AP, ST, UN, VU
    /**
     * videoAdsLeft caps point-doubling ads on this screen at two; adsShownCount counts the replay
     * ads that recordAdShown logs, and it goes into the saved score.
     */
    int videoAdsLeft = 2, adsShownCount = 0, rewardAction = 0; // 0 - play again; 1 - double score; 2 - claim score

    /**
     * rightSound and wrongSound are created once; timerSound is released and recreated after each
     * answer and each pause, because MediaPlayer.create returns a prepared player that can start
     * again.
     */
    MediaPlayer rightSound, wrongSound, timerSound;

    /**
     * Turns green the option whose text equals the stored answer, ignoring case. The checks run
     * from option one to four and stop at the first match, so at most one button changes; it is
     * called after a wrong tap so the right answer shows beside the red one.
     */
    public void highlightCorrectAnswer()
    {
        if (optionOneButton.getText().toString().equalsIgnoreCase(AppConstants.questions.get(currentQuestion).getAnswer()))
        {
            optionOneButton.setBackgroundResource(R.drawable.bckgrnd_gradient_btnoptiongreen);
        }
        else if (optionTwoButton.getText().toString().equalsIgnoreCase(AppConstants.questions.get(currentQuestion).getAnswer()))
        {
            optionTwoButton.setBackgroundResource(R.drawable.bckgrnd_gradient_btnoptiongreen);
        }
        else if (optionThreeButton.getText().toString().equalsIgnoreCase(AppConstants.questions.get(currentQuestion).getAnswer()))
        {
            optionThreeButton.setBackgroundResource(R.drawable.bckgrnd_gradient_btnoptiongreen);
        }
        else if (optionFourButton.getText().toString().equalsIgnoreCase(AppConstants.questions.get(currentQuestion).getAnswer()))
        {
            optionFourButton.setBackgroundResource(R.drawable.bckgrnd_gradient_btnoptiongreen);
        }
    }

    /**
     * Decides between the result screen and the next question after a 1500 ms pause.
     * questionNumber counts from 1, so with questionsPerRound of 10 the tenth answer leads to
     * showResult, and any earlier one raises both counters and loads the next question.
     */
    public void checkNextQuestion()
    {
        Log.d("TAG-TAG", "In checknext question");
        if (AppConstants.questionsPerRound == AppConstants.questionNumber) {
            // java.util.Timer runs its task on a background thread, so view work is posted back
            // with runOnUiThread; cancelling the timer after its single run ends that thread.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showResult();
                            timer.cancel();
                        }
                    });
                }
            }, 1500);
        }
        else
        {
            // questionNumber drives the end-of-round test above, while displayedQuestionNumber
            // fills the count label in setupQuestion, so both move together.
            AppConstants.questionNumber++;
            AppConstants.displayedQuestionNumber++;
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setupQuestion();
                            timer.cancel();
                        }
                    });
                }
            }, 1500);
        }
    }

    /**
     * Stops the looping timer sound before switching to the result layout, since no further
     * question will stop it.
     */
    public void showResult()
    {
        timerSound.stop();
        showResultScreen();
    }

    /**
     * Resets the four option buttons, restarts the timer loop, updates the labels, slides the
     * buttons in, then draws an unused question and fills the buttons from it. Any exception is
     * caught and logged, leaving the buttons blank; an example is get(0) on an empty
     * questionIndexes when the bank holds fewer questions than a round asks for.
     */
    public void setupQuestion()
    {
        try
        {
            Log.d("TAG-TAG", "in setup");
            // A fresh Question each time, so the entry already appended to askedQuestions for the
            // previous question is left unchanged.
            currentQuizQuestion = new Question();
            optionOneButton.setText("");
            optionTwoButton.setText("");
            optionThreeButton.setText("");
            optionFourButton.setText("");

            // Re-enables the buttons that onClick disabled when the previous answer was tapped.
            optionOneButton.setClickable(true);
            optionTwoButton.setClickable(true);
            optionThreeButton.setClickable(true);
            optionFourButton.setClickable(true);

            // timerSound here is the prepared player that onCreate, onClick or onResume created,
            // so start works; looping keeps it going until an answer, a pause or the result screen
            // stops it.
            timerSound.setLooping(true);
            timerSound.start();
            Log.d("TAG-TAG", "in setup - music set");

            optionOneButton.setBackgroundResource(R.drawable.bckgrnd_gradient_btnoptiondefault);
            optionTwoButton.setBackgroundResource(R.drawable.bckgrnd_gradient_btnoptiondefault);
            optionThreeButton.setBackgroundResource(R.drawable.bckgrnd_gradient_btnoptiondefault);
            optionFourButton.setBackgroundResource(R.drawable.bckgrnd_gradient_btnoptiondefault);

            Resources resources = this.getResources();
            // With displayedQuestionNumber 3 and questionsPerRound 10, the format string receives
            // 3 and 10 for the count label.
            final String questionCountString = String.format(resources.getString(R.string.tv_quest_count), AppConstants.displayedQuestionNumber, AppConstants.questionsPerRound);
            questionCountText.setText(questionCountString);

            // Shows the running unclaimed points, which onClick raised for the last correct answer
            // before this call.
            final String scoreCount = String.format(resources.getString(R.string.tv_point_earned), pointsEarned);
            scoreCountText.setText(scoreCount);

            // Each button gets its own slide-in animator resource, loaded fresh because an
            // AnimatorSet is bound to a single target.
            AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.slideinone);
            set.setTarget(optionOneButton);
            set.start();

            set = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.slideintwo);
            set.setTarget(optionTwoButton);
            set.start();

            set = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.slideinthree);
            set.setTarget(optionThreeButton);
            set.start();

            set = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.slideinfour);
            set.setTarget(optionFourButton);
            set.start();

            // Shuffling the whole remaining list before taking entry 0 picks a random unused
            // question; without shuffling, questions come in bank order.
            if (AppConstants.shuffleQuestions) {
                // shuffle the question indexes
                Collections.shuffle(questionIndexes);
            }
            currentQuestion = questionIndexes.get(0);
            Log.d(logTag, "type - " + AppConstants.questions.get(currentQuestion).getQuestiontype());

            // Type 1 uses all four buttons: the three stored wrong options plus the answer,
            // shuffled so the answer can land on any button.
            if (AppConstants.questions.get(currentQuestion).getQuestiontype() == 1)
            {
                optionOneButton.setVisibility(View.VISIBLE);
                optionTwoButton.setVisibility(View.VISIBLE);
                optionThreeButton.setVisibility(View.VISIBLE);
                optionFourButton.setVisibility(View.VISIBLE);

                List<String> oList = new ArrayList<String>();
                oList.add(AppConstants.questions.get(currentQuestion).getOptionOne());
                oList.add(AppConstants.questions.get(currentQuestion).getOptionTwo());
                oList.add(AppConstants.questions.get(currentQuestion).getOptionThree());
                oList.add(AppConstants.questions.get(currentQuestion).getAnswer());
                // After shuffling, the answer text is found only by comparing button text, which
                // is how onClick and highlightCorrectAnswer find it.
                Collections.shuffle(oList);

                questionText.setText(AppConstants.questions.get(currentQuestion).getQuestion());
                optionOneButton.setText(oList.get(0));
                optionTwoButton.setText(oList.get(1));
                optionThreeButton.setText(oList.get(2));
                optionFourButton.setText(oList.get(3));

                currentQuizQuestion.setQuestion(AppConstants.questions.get(currentQuestion).getQuestion());
                currentQuizQuestion.setOptionOne(oList.get(0));
                currentQuizQuestion.setOptionTwo(oList.get(1));
                currentQuizQuestion.setOptionThree(oList.get(2));
                currentQuizQuestion.setAnswer(AppConstants.questions.get(currentQuestion).getAnswer());
                // Appended for types 1 and 4; onClick records the chosen option on the last
                // appended entry.
                AppConstants.askedQuestions.add(currentQuizQuestion);
            }
            else if (AppConstants.questions.get(currentQuestion).getQuestiontype() == 4)
            {
                optionOneButton.setVisibility(View.GONE);
                optionTwoButton.setVisibility(View.GONE);
                optionThreeButton.setVisibility(View.VISIBLE);
                optionFourButton.setVisibility(View.VISIBLE);

                List<String> oList = new ArrayList<String>();
                oList.add(AppConstants.questions.get(currentQuestion).getOptionOne());
                oList.add(AppConstants.questions.get(currentQuestion).getAnswer());
                Collections.shuffle(oList);

                questionText.setText(AppConstants.questions.get(currentQuestion).getQuestion());
                optionThreeButton.setText(oList.get(0));
                optionFourButton.setText(oList.get(1));

                currentQuizQuestion.setQuestion(AppConstants.questions.get(currentQuestion).getQuestion());
                // Only the first shuffled text is stored as option three; the answer field holds
                // the correct text whichever button shows it.
                currentQuizQuestion.setOptionThree(oList.get(0));
                currentQuizQuestion.setAnswer(AppConstants.questions.get(currentQuestion).getAnswer());
                AppConstants.askedQuestions.add(currentQuizQuestion);
            }
            // The used index is removed after either branch, so a question of another type is
            // consumed too; for such a type neither branch runs, the buttons stay blank and
            // nothing is appended to askedQuestions.
            questionIndexes.remove(0);
        }
        catch (Exception e)
        {
           Log.d("TAG-TAG", "in Exception = " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Counts a shown ad and appends its two-letter network code to the static
     * AppConstants.adNetworksShown, starting the string when it is null; after ST then AC it reads
     * STAC. Only the play-again reward calls this, and onPointsAdded clears the string after a
     * claim.
     */
    public void recordAdShown()
    {
        adsShownCount++;

        if(AppConstants.adNetworksShown != null)
        {
            AppConstants.adNetworksShown += lastAdNetwork;
        }
        else
        {
            AppConstants.adNetworksShown = lastAdNetwork;
        }
    }

    /**
     * Reports whether any network can show an ad under its limit, and refreshes applovinReady and
     * vungleReady from their SDKs, which showRewardAd relies on, so call this first. Each
     * network's show count sits in its own AppConstants counter, matching the increments in
     * showRewardAd: rewardPoints for AppLovin, loginAttempts for AdColony, bonusPoints for Unity,
     * streakDays for Vungle and maxRetries for StartApp.
     */
    public boolean isAdReady()
    {
        // a network counts while it is ready and has not been shown its 10 times
        boolean isAdReady = false;
        // AppLovin is checked first, so assigning the result here cannot overwrite an earlier
        // true; the later checks only ever raise it.
        if(applovinAd.isAdReadyToDisplay())
        {
            applovinReady = true;
            isAdReady = AppConstants.rewardPoints < 10;
        }

        if (adColonyReady && AppConstants.loginAttempts < 10)
            isAdReady = true;

        if (unityReady && AppConstants.bonusPoints < 10)
            isAdReady = true;

        if (Vungle.canPlayAd(getString(R.string.VUNGLE_PLACEMENT_ID)))
        {
            vungleReady = true;
            // OR-ed so a Vungle network at its limit does not cancel a readiness already found for
            // AppLovin, AdColony or Unity.
            isAdReady = isAdReady || AppConstants.streakDays < 10;
        }

        if (startAppReady && AppConstants.maxRetries < 10)
            isAdReady = true;
        return isAdReady;
    }

    /**
     * Applies the reward chosen by rewardAction once a network reports a completed or rewarded
     * view, since every ad callback in this class routes here. Action 0 restarts the round, 1
     * doubles the unclaimed points and 2 finishes the claim flow; any other value does nothing.
     */
    public void giveReward()
    {
        // play again case
        if (rewardAction == 0)
        {
            // Only this branch logs the ad through recordAdShown, so adsShownCount and
            // adNetworksShown count replay ads alone.
            recordAdShown();

            addPointLayout.setVisibility(View.VISIBLE);
            watchAdLayout.setVisibility(View.GONE);
            playAgainLayout.setVisibility(View.VISIBLE);
            // restartQuiz switches back to the quiz layout and resets the round; the visibility
            // changes above take effect the next time the result screen appears.
            restartQuiz();
        }
        //watch ad case
        else if (rewardAction == 1)
        {
            watchAdLayout.setVisibility(View.GONE);
            // Doubling from the current value: 30 becomes 60, and a second watched ad gives 120,
            // after which videoAdsLeft is zero and the button only shows the no-ad toast.
            int newPoints = pointsEarned + pointsEarned;
            Toast.makeText(activityContext, getString(R.string.toast_pointGotDouble, newPoints), Toast.LENGTH_SHORT).show();
            pointsEarned = newPoints;
            // The result label is rewritten so it matches the doubled value that a later claim
            // will save.
            endScoreText.setText(getString(R.string.tv_you_won, newPoints));
        }
        else if (rewardAction == 2)
        {
            // onPointsAdded has already moved the points into the total before starting this ad,
            // so this branch only confirms and hides the claim and ad sections.
            Toast.makeText(activityContext, getString(R.string.toast_pointAddedToAccount), Toast.LENGTH_SHORT).show();
            addPointLayout.setVisibility(View.GONE);
            watchAdLayout.setVisibility(View.GONE);
            // quizClaimCount was raised in onPointsAdded before the ad, so once it has reached 1
            // the dialog ends the screen by returning to MainActivity.
            if (AppConstants.quizClaimCount >= 1)
                showComeTomorrowDialog();
        }
    }

    /**
     * Hides the quiz layout and shows the result layout with the unclaimed points, plus the
     * watch-ad section that onCreate keeps hidden during play.
     */
    public void showResultScreen() {
        endScoreText.setText(getString(R.string.tv_you_won, pointsEarned));
        quizLayout.setVisibility(View.GONE);
        quizResultLayout.setVisibility(View.VISIBLE);
        watchAdLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Resets every round counter, refills questionIndexes with every index of the bank, clears
     * askedQuestions and loads the first question. It repeats the round setup from onCreate and
     * also zeroes pointsEarned, so unclaimed points from the last round are dropped; with 25
     * questions in the bank the list becomes 0 through 24.
     */
    public void restartQuiz()
    {
        quizLayout.setVisibility(View.VISIBLE);
        quizResultLayout.setVisibility(View.GONE);

        AppConstants.questionNumber = 1;
        AppConstants.displayedQuestionNumber = 1;
        pointsEarned = 0;
        AppConstants.correctAnswers = 0;
        AppConstants.wrongAnswers = 0;
        AppConstants.totalPages = 0;
        questionIndexes = new ArrayList<Integer>();
        AppConstants.firstQuestionIndex = 0;
        // The bounds cover the whole bank, so each replay draws from every question again, not
        // only the ones left unused.
        AppConstants.lastQuestionIndex = AppConstants.questions.size() - 1;

        for(int i = AppConstants.firstQuestionIndex; i <= AppConstants.lastQuestionIndex; i++){
            questionIndexes.add(i);
        }
        AppConstants.askedQuestions = new ArrayList<Question>();

        setupQuestion();
    }

    /**
     * Builds a Score and hands it to PointsManager; the outcome comes back through onPointsAdded
     * or onAddPointFailed. The points field holds the stored total plus this round, for example
     * 500 and 30 give 530.
     */
    public void saveScore()
    {
        Score s = new Score();
        s.setCurrentDate(DateHelper.getCurrentDate());
        s.setScoreID(IdUtil.generateId());
        s.setWonFrom(2);
        s.setUserID(UserIdHelper.getUserId(activityContext));
        s.setPoints(AppConstants.totalPoints + pointsEarned);
        // The int and the network string join by concatenation, so 2 and STAC give 2STAC, and 2
        // alone when no network was logged.
        s.setAdcount(adsShownCount + (AppConstants.adNetworksShown != null ? AppConstants.adNetworksShown : ""));

        pointsManager.submitScore(s);
    }

    /**
     * Shows the preloaded AppLovin rewarded video; only a verified reward calls giveReward, so a
     * declined view, a view over quota, a rejected reward or a failed validation gives nothing.
     */
    public void showApplovinAd()
    {
        applovinAd.show(activityContext, new AppLovinAdRewardListener() {
            @Override
            public void userDeclinedToViewAd(AppLovinAd appLovinAd) {

            }

            @Override
            public void userOverQuota(AppLovinAd appLovinAd, Map<String, String> map) {

            }

            @Override
            public void userRewardRejected(AppLovinAd appLovinAd, Map<String, String> map) {

            }

            @Override
            public void userRewardVerified(AppLovinAd appLovinAd, Map<String, String> map) {
                giveReward();
            }

            @Override
            public void validationRequestFailed(AppLovinAd appLovinAd, int i) {
            }
        }, null, new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd appLovinAd) {
            }
            @Override
            public void adHidden(AppLovinAd appLovinAd) {
                // Preloads the next AppLovin ad once this one closes, so a later isAdReady can
                // find one ready.
                applovinAd.preload(null);
            }
        });
    }

    /**
     * Non-cancelable dialog whose only button opens MainActivity and finishes this screen, so the
     * player can only leave through it. It appears after a claim and at startup once
     * quizClaimCount is 1 or more.
     */
    public void showComeTomorrowDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
        builder
                .setTitle("Wait!!!")
                .setCancelable(false)
                .setMessage(getString(R.string.dia_msg_showComeTomorrowDialog))
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        });
        builder.show();
    }

    /**
     * Leaves for MainActivity at once when no unclaimed points remain, and otherwise asks first,
     * because finishing drops pointsEarned without saving it. Both the back key and the toolbar
     * home button come here.
     */
    public void confirmExit()
    {
        if (pointsEarned > 0)
        {
            String msg = getString(R.string.dia_msg_showExitAlertBox_if);
            AlertDialog.Builder dialog = new AlertDialog.Builder(activityContext);
            dialog
                    .setTitle("Wait!!!")
                    .setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton("YES",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                    startActivity(intent);
                                    finish();
                                    // if this button is clicked, close
                                    // current activity
                                }
                            })
                    .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // if this button is clicked, just close
                            // the dialog box and do nothing
                            dialog.cancel();
                        }
                    });
            AlertDialog alertDialog = dialog.create();
            alertDialog.show();
        }
        else
        {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Picks the next network in the fixed cycle AP, AC, UN, VU, ST, starting after lastAdNetwork.
     * It shows the first network that is ready and under 10 shows, raising that network's
     * AppConstants counter and lastAdNetwork before starting it. The reward arrives later through
     * that network's callback into giveReward; if no network qualifies, nothing is shown. Example:
     * with lastAdNetwork ST, AppLovin is tried first, and if it is not ready an AdColony network
     * at 3 shows goes to 4 and becomes the last network.
     */
    public void showRewardAd(int action)
    {
        Log.d(logTag, "in showRewardAd - ad shown - " + lastAdNetwork);
        // Stored before any show call because the reward arrives later in a callback that has no
        // other way to know which action the ad was for.
        this.rewardAction = action;
        if (lastAdNetwork.equalsIgnoreCase("AP"))
        {
            Log.d(logTag, "last ad - AP");
            // AC UN VU ST AP
            if (adColonyReady && AppConstants.loginAttempts < 10) {
                Log.d(logTag, "last ad - AP - adcolony");
                //AC
                AppConstants.loginAttempts++;
                lastAdNetwork = "AC";
                // The reward for this view arrives through the AdColony reward listener set in
                // onCreate, not through this call.
                adColonyAd.show();
            }
            else if (unityReady && AppConstants.bonusPoints < 10)
            {
                Log.d(logTag, "last ad - AP Unity");
                //UNITY
                AppConstants.bonusPoints++;
                lastAdNetwork = "UN";
                // Unity reports the end of this view to onUnityAdsFinish on this activity, which
                // rewards only a completed view.
                UnityAds.show(this, getString(R.string.UNITY_PLACEMENT_ID));
            }
            else if (vungleReady && AppConstants.streakDays < 10)
            {
                Log.d(logTag, "last ad - Ap - vungle");
                //VUNGLE
                AppConstants.streakDays++;
                lastAdNetwork = "VU";
                // Vungle reports the end through this callback; only a fully watched ad is
                // rewarded, and errors or partial views give nothing.
                Vungle.playAd(getString(R.string.VUNGLE_PLACEMENT_ID), null, new PlayAdCallback() {
                    @Override
                    public void onAdStart(String placementId) {
                    }

                    @Override
                    public void onError(String placementId, VungleException exception) {
                    }

                    @Override
                    public void onAdEnd(String placementId, boolean completed, boolean clicked) {
                        if (completed)
                            giveReward();
                    }
                });
            }
            else if (startAppReady && AppConstants.maxRetries < 10)
            {
                Log.d(logTag, "last ad - AP - startapp");
                //STARTAPP
                AppConstants.maxRetries++;
                lastAdNetwork = "ST";
                // Cleared before showing so the spent video is not offered again; onReceiveAd sets
                // it back when the next one loads.
                startAppReady = false;
                startAppAd.showAd();
            }
            else if (applovinReady && AppConstants.rewardPoints < 10)
            {
                Log.d(logTag, "last ad - AP - applovin");
                //APPLOVIN
                AppConstants.rewardPoints++;
                lastAdNetwork = "AP";
                // Rewarded through the userRewardVerified callback inside showApplovinAd.
                showApplovinAd();
            }
        }
        else if(lastAdNetwork.equalsIgnoreCase("AC"))
        {
            Log.d(logTag, "last ad - AC");
            // UN VU ST AP AC
            if (unityReady && AppConstants.bonusPoints < 10)
            {
                Log.d(logTag, "last ad - AC - unity");
                //UNITY
                AppConstants.bonusPoints++;
                lastAdNetwork = "UN";
                UnityAds.show(this, getString(R.string.UNITY_PLACEMENT_ID));
            }
            else if (vungleReady && AppConstants.streakDays < 10)
            {
                Log.d(logTag, "last ad - AC - vungle");
                //VUNGLE
                AppConstants.streakDays++;
                lastAdNetwork = "VU";
                Vungle.playAd(getString(R.string.VUNGLE_PLACEMENT_ID), null, new PlayAdCallback() {
                    @Override
                    public void onAdStart(String placementId) {
                    }

                    @Override
                    public void onError(String placementId, VungleException exception) {
                    }

                    @Override
                    public void onAdEnd(String placementId, boolean completed, boolean clicked) {
                        if (completed)
                            giveReward();
                    }
                });
            }
            else if (startAppReady && AppConstants.maxRetries < 10)
            {
                Log.d(logTag, "last ad - AC - startapp");
                //STARTAPP
                AppConstants.maxRetries++;
                lastAdNetwork = "ST";
                startAppReady = false;
                startAppAd.showAd();
            }
            else if (applovinReady && AppConstants.rewardPoints < 10)
            {
                Log.d(logTag, "last ad - AC - applvoin");
                //APPLOVIN
                AppConstants.rewardPoints++;
                lastAdNetwork = "AP";
                showApplovinAd();
            }
            else  if (adColonyReady && AppConstants.loginAttempts < 10) {
                Log.d(logTag, "last ad - AC - adcolony");
                //AC
                AppConstants.loginAttempts++;
                lastAdNetwork = "AC";
                adColonyAd.show();
            }
        }
        else if (lastAdNetwork.equalsIgnoreCase("UN"))
        {
            Log.d(logTag, "last ad - UN");
            // VU ST AP AC UN
            if (vungleReady && AppConstants.streakDays < 10)
            {
                Log.d(logTag, "last ad - UN - vungle");
                //VUNGLE
                AppConstants.streakDays++;
                lastAdNetwork = "VU";
                Vungle.playAd(getString(R.string.VUNGLE_PLACEMENT_ID), null, new PlayAdCallback() {
                    @Override
                    public void onAdStart(String placementId) {
                    }

                    @Override
                    public void onError(String placementId, VungleException exception) {
                    }

                    @Override
                    public void onAdEnd(String placementId, boolean completed, boolean clicked) {
                        if (completed)
                            giveReward();
                    }
                });
            }
            else if (startAppReady && AppConstants.maxRetries < 10)
            {
                Log.d(logTag, "last ad - UN - startapp");
                //STARTAPP
                AppConstants.maxRetries++;
                lastAdNetwork = "ST";
                startAppReady = false;
                startAppAd.showAd();
            }
            else if (applovinReady && AppConstants.rewardPoints < 10)
            {
                Log.d(logTag, "last ad - UN - apploving");
                //APPLOVIN
                AppConstants.rewardPoints++;
                lastAdNetwork = "AP";
                showApplovinAd();
            }
            else  if (adColonyReady && AppConstants.loginAttempts < 10) {
                Log.d(logTag, "last ad - UN - adcolony");
                //AC
                AppConstants.loginAttempts++;
                lastAdNetwork = "AC";
                adColonyAd.show();
            }
            else if (unityReady && AppConstants.bonusPoints < 10)
            {
                Log.d(logTag, "last ad - UN - unity");
                //UNITY
                AppConstants.bonusPoints++;
                lastAdNetwork = "UN";
                UnityAds.show(this, getString(R.string.UNITY_PLACEMENT_ID));
            }
        }
        else if (lastAdNetwork.equalsIgnoreCase("VU"))
        {
            Log.d(logTag, "last ad - VU");
            // ST AP AC UN VU
            if (startAppReady && AppConstants.maxRetries < 10)
            {
                Log.d(logTag, "last ad - VU - startapp");
                //STARTAPP
                AppConstants.maxRetries++;
                lastAdNetwork = "ST";
                startAppReady = false;
                startAppAd.showAd();
            }
            else if (applovinReady && AppConstants.rewardPoints < 10)
            {
                Log.d(logTag, "last ad - VU - apploving");
                //APPLOVIN
                AppConstants.rewardPoints++;
                lastAdNetwork = "AP";
                showApplovinAd();
            }
            else  if (adColonyReady && AppConstants.loginAttempts < 10) {
                Log.d(logTag, "last ad - VU - adcolony");
                //AC
                AppConstants.loginAttempts++;
                lastAdNetwork = "AC";
                adColonyAd.show();
            }
            else if (unityReady && AppConstants.bonusPoints < 10)
            {
                Log.d(logTag, "last ad - VU - unity");
                //UNITY
                AppConstants.bonusPoints++;
                lastAdNetwork = "UN";
                UnityAds.show(this, getString(R.string.UNITY_PLACEMENT_ID));
            }
            else if (vungleReady && AppConstants.streakDays < 10)
            {
                Log.d(logTag, "last ad - VU - vungle");
                //VUNGLE
                AppConstants.streakDays++;
                lastAdNetwork = "VU";
                Vungle.playAd(getString(R.string.VUNGLE_PLACEMENT_ID), null, new PlayAdCallback() {
                    @Override
                    public void onAdStart(String placementId) {
                    }

                    @Override
                    public void onError(String placementId, VungleException exception) {
                    }

                    @Override
                    public void onAdEnd(String placementId, boolean completed, boolean clicked) {
                        if (completed)
                            giveReward();
                    }
                });
            }
        }
        else if (lastAdNetwork.equalsIgnoreCase("ST"))
        {
            Log.d(logTag, "last ad - ST");
            // After ST the cycle tries AP, AC, UN and VU, then ST again as the last choice.
            if (applovinReady && AppConstants.rewardPoints < 10)
            {
                Log.d(logTag, "last ad - ST - apploving");
                //APPLOVIN
                AppConstants.rewardPoints++;
                lastAdNetwork = "AP";
                showApplovinAd();
            }
            else  if (adColonyReady && AppConstants.loginAttempts < 10) {
                Log.d(logTag, "last ad - ST - adcolony");
                //AC
                AppConstants.loginAttempts++;
                lastAdNetwork = "AC";
                adColonyAd.show();
            }
            else if (unityReady && AppConstants.bonusPoints < 10)
            {
                Log.d(logTag, "last ad - ST - unity");
                //UNITY
                AppConstants.bonusPoints++;
                lastAdNetwork = "UN";
                UnityAds.show(this, getString(R.string.UNITY_PLACEMENT_ID));
            }
            else if (vungleReady && AppConstants.streakDays < 10)
            {
                Log.d(logTag, "last ad - ST - vungle");
                //VUNGLE
                AppConstants.streakDays++;
                lastAdNetwork = "VU";
                Vungle.playAd(getString(R.string.VUNGLE_PLACEMENT_ID), null, new PlayAdCallback() {
                    @Override
                    public void onAdStart(String placementId) {
                    }

                    @Override
                    public void onError(String placementId, VungleException exception) {
                    }

                    @Override
                    public void onAdEnd(String placementId, boolean completed, boolean clicked) {
                        if (completed)
                            giveReward();
                    }
                });
            }
            else if (startAppReady && AppConstants.maxRetries < 10)
            {
                Log.d(logTag, "last ad - ST - startapp");
                //STARTAPP
                AppConstants.maxRetries++;
                lastAdNetwork = "ST";
                startAppReady = false;
                startAppAd.showAd();
            }
        }
    }

    /**
     * Waits 1000 ms so the green or red colouring stays visible, then slides all four buttons out
     * and calls checkNextQuestion, which waits another 1500 ms. Counting onClick's 500 ms, the
     * next question appears about 3000 ms after a tap.
     */
    public void animateOptionsOutThenNext()
    {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // activityContext is used because this code sits inside anonymous classes
                        // where this does not refer to the activity.
                        AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(activityContext, R.animator.slideoutfour);
                        set.setTarget(optionFourButton);
                        set.start();
                        set = (AnimatorSet) AnimatorInflater.loadAnimator(activityContext, R.animator.slideoutthree);
                        set.setTarget(optionThreeButton);
                        set.start();
                        set = (AnimatorSet) AnimatorInflater.loadAnimator(activityContext, R.animator.slideouttwo);
                        set.setTarget(optionTwoButton);
                        set.start();
                        set = (AnimatorSet) AnimatorInflater.loadAnimator(activityContext, R.animator.slideoutone);
                        set.setTarget(optionOneButton);
                        set.start();
                        checkNextQuestion();
                        timer.cancel();
                    }
                });
            }
        }, 1000);
    }

    /**
     * Forwards the back key to StartApp and lets confirmExit decide; super is not called, so the
     * activity closes only through confirmExit.
     */
    @Override
    public void onBackPressed() {
        startAppAd.onBackPressed();
        confirmExit();
    }

    /**
     * An option tap locks all options, stops and renews the timer sound, marks the choice orange,
     * and after 500 ms scores it and chains into animateOptionsOutThenNext. The result-screen
     * buttons start ads, the claim or a replay.
     */
    @Override
    public void onClick(View v) {
        // Locked first so a second tap during the hand-off cannot score the same question twice;
        // setupQuestion unlocks them.
        optionOneButton.setClickable(false);
        optionTwoButton.setClickable(false);
        optionThreeButton.setClickable(false);
        optionFourButton.setClickable(false);
        // Stop then release frees the old player; the new one from create is prepared but not
        // started, and setupQuestion starts it for the next question.
        timerSound.stop();
        timerSound.release();
        timerSound = MediaPlayer.create(this,R.raw.timer);
        switch (v.getId()) {
            case R.id.id_btn_optionOne:
                optionOneButton.setBackgroundResource(R.drawable.bckgrnd_gradient_btnoptionorange);
                // The choice is written to the last entry in askedQuestions, which setupQuestion
                // appended for the question now on screen.
                AppConstants.askedQuestions.get(AppConstants.askedQuestions.size() - 1).setSelectedAnswer(optionOneButton.getText().toString());
                //score
                final Timer optionOneTimer = new Timer();
                optionOneTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Correct when the button text equals the stored answer ignoring
                                // case; with pointsPerCorrectAnswer of 10, three right answers
                                // make pointsEarned 30.
                                if (optionOneButton.getText().toString().equalsIgnoreCase(AppConstants.questions.get(currentQuestion).getAnswer()))
                                {
                                    rightSound.start();
                                    pointsEarned += AppConstants.pointsPerCorrectAnswer;
                                    AppConstants.correctAnswers++;
                                    optionOneButton.setBackgroundResource(R.drawable.bckgrnd_gradient_btnoptiongreen);
                                    animateOptionsOutThenNext();
                                }
                                else {
                                    optionOneButton.setBackgroundResource(R.drawable.bckgrnd_gradient_btnoptionred);
                                    AppConstants.wrongAnswers++;
                                    wrongSound.start();
                                    highlightCorrectAnswer();
                                    // scoreStep is a shared AppConstants counter lowered by one
                                    // for each wrong answer.
                                    AppConstants.scoreStep--;
                                    animateOptionsOutThenNext();
                                }
                                optionOneTimer.cancel();
                            }
                        });
                    }
                }, 500);

                break;
            case R.id.id_btn_optionTwo:
                optionTwoButton.setBackgroundResource(R.drawable.bckgrnd_gradient_btnoptionorange);
                AppConstants.askedQuestions.get(AppConstants.askedQuestions.size() - 1).setSelectedAnswer(optionTwoButton.getText().toString());
                //score
                final Timer optionTwoTimer = new Timer();
                optionTwoTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (optionTwoButton.getText().toString().equalsIgnoreCase(AppConstants.questions.get(currentQuestion).getAnswer()))
                                {
                                    rightSound.start();
                                    pointsEarned += AppConstants.pointsPerCorrectAnswer;
                                    AppConstants.correctAnswers++;
                                    optionTwoButton.setBackgroundResource(R.drawable.bckgrnd_gradient_btnoptiongreen);
                                    animateOptionsOutThenNext();
                                }
                                else {
                                    optionTwoButton.setBackgroundResource(R.drawable.bckgrnd_gradient_btnoptionred);
                                    AppConstants.wrongAnswers++;
                                    wrongSound.start();
                                    highlightCorrectAnswer();
                                    AppConstants.scoreStep--;
                                    animateOptionsOutThenNext();
                                }
                                optionTwoTimer.cancel();
                            }
                        });
                    }
                }, 500);
                break;
            case R.id.id_btn_optionThree:
                optionThreeButton.setBackgroundResource(R.drawable.bckgrnd_gradient_btnoptionorange);
                AppConstants.askedQuestions.get(AppConstants.askedQuestions.size() - 1).setSelectedAnswer(optionThreeButton.getText().toString());
                //score
                final Timer optionThreeTimer = new Timer();
                optionThreeTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (optionThreeButton.getText().toString().equalsIgnoreCase(AppConstants.questions.get(currentQuestion).getAnswer()))
                                {
                                    rightSound.start();
                                    pointsEarned += AppConstants.pointsPerCorrectAnswer;
                                    AppConstants.correctAnswers++;
                                    optionThreeButton.setBackgroundResource(R.drawable.bckgrnd_gradient_btnoptiongreen);
                                    animateOptionsOutThenNext();
                                }
                                else {
                                    optionThreeButton.setBackgroundResource(R.drawable.bckgrnd_gradient_btnoptionred);
                                    AppConstants.wrongAnswers++;
                                    wrongSound.start();
                                    highlightCorrectAnswer();
                                    AppConstants.scoreStep--;
                                    animateOptionsOutThenNext();
                                }
                                optionThreeTimer.cancel();
                            }
                        });
                    }
                }, 500);
                break;
            case R.id.id_btn_optionFour:
                optionFourButton.setBackgroundResource(R.drawable.bckgrnd_gradient_btnoptionorange);
                AppConstants.askedQuestions.get(AppConstants.askedQuestions.size() - 1).setSelectedAnswer(optionFourButton.getText().toString());
                //score
                final Timer optionFourTimer = new Timer();
                optionFourTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (optionFourButton.getText().toString().equalsIgnoreCase(AppConstants.questions.get(currentQuestion).getAnswer()))
                                {
                                    rightSound.start();
                                    pointsEarned += AppConstants.pointsPerCorrectAnswer;
                                    AppConstants.correctAnswers++;
                                    optionFourButton.setBackgroundResource(R.drawable.bckgrnd_gradient_btnoptiongreen);
                                    animateOptionsOutThenNext();
                                }
                                else {
                                    optionFourButton.setBackgroundResource(R.drawable.bckgrnd_gradient_btnoptionred);
                                    AppConstants.wrongAnswers++;
                                    wrongSound.start();
                                    highlightCorrectAnswer();
                                    AppConstants.scoreStep--;
                                    animateOptionsOutThenNext();
                                }
                                optionFourTimer.cancel();
                            }
                        });
                    }
                }, 500);
                break;
            // Skipping moves on without touching scores, the answer record or the timer sound,
            // after the same 1500 ms wait in checkNextQuestion.
            case R.id.id_btn_skipQuest:
                checkNextQuestion();
                break;
            case R.id.id_btn_watchad:
                // show a rewarded ad and add 2X points
                if (videoAdsLeft > 0)
                {
                    // videoAdsLeft is spent only when an ad is ready, so a failed readiness check
                    // does not use up one of the two doubling ads.
                    if (isAdReady())
                    {
                        videoAdsLeft--;
                        showRewardAd(1);
                    }
                    else
                    {
                        Toast.makeText(activityContext, getString(R.string.toast_noVideoAdAvailable), Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    Toast.makeText(activityContext, getString(R.string.toast_noVideoAdAvailable), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.id_btn_claimPoint:
                // save the earned points
                if (pointsEarned > 0)
                {
                    saveScore();
                }
                else
                {
                    Toast.makeText(activityContext, getString(R.string.toast_noMorePoint), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.id_btn_playAgain:
                //show ad then play the game again
                if (isAdReady())
                    showRewardAd(0);
                else
                    restartQuiz();
                break;
            default:
                break;
        }
    }

    /**
     * Sets up the toolbar, ad networks, views, sounds and the first question. The ad SDKs only
     * start loading here, and their readiness arrives later through the callbacks registered
     * below.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz);

        activityContext = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.id_toolbar);
        toolbar.setTitle(getString(R.string.title_activity_quiz));
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // A player who has already claimed gets the blocking dialog right away; the setup below
        // still runs behind it.
        if (AppConstants.quizClaimCount >= 1)
        {
            showComeTomorrowDialog();
        }

        // Preloaded now so an AppLovin ad can be ready by the time isAdReady checks it.
        applovinAd = AppLovinIncentivizedInterstitial.create(activityContext);
        applovinAd.preload(null);

        // Passing this registers the activity as the Unity listener, so onUnityAdsReady and
        // onUnityAdsFinish below receive the events.
        UnityAds.initialize(this, getString(R.string.UNITY_GAME_ID), this);

        AdColonyAppOptions appOptions = new AdColonyAppOptions();
        appOptions.setUserID("unique_user_id");
        appOptions.setKeepScreenOn(true);
        AdColony.configure(this, appOptions, getString(R.string.ADCOLONY_APP_ID),getString(R.string.ADCOLONY_ZONE_ID));
        AdColonyAdOptions adOptions = new AdColonyAdOptions();
        adOptions.enableConfirmationDialog(false);
        adOptions.enableResultsDialog(false);
        adColonyOptions = adOptions;
        // AdColony reports rewards through this listener, not the interstitial listener, so each
        // rewarded AdColony view reaches giveReward.
        AdColony.setRewardListener(new AdColonyRewardListener() {
            @Override
            public void onReward(AdColonyReward reward) //callback if credits were awarded
            {
                giveReward();
            }
        });

        // Only built here; onResume makes the first interstitial request with it after onCreate
        // finishes.
        adColonyListener = new AdColonyInterstitialListener() {
            @Override
            public void onRequestFilled(AdColonyInterstitial ad) {
                adColonyAd = ad;
                adColonyReady = true;
            }

            @Override
            public void onRequestNotFilled(AdColonyZone zone) {
                adColonyReady = false;
            }

            @Override
            public void onOpened(AdColonyInterstitial ad) {
            }

            @Override
            public void onExpiring(AdColonyInterstitial ad) {
                // Requests a replacement before the held ad expires, passing this same listener so
                // the new fill updates adColonyAd and adColonyReady.
                AdColony.requestInterstitial(getString(R.string.ADCOLONY_ZONE_ID), this, adColonyOptions);
            }
        };

        // A load is requested only if the SDK is already initialized; isAdReady later asks
        // Vungle.canPlayAd directly instead of relying on this callback.
        if (Vungle.isInitialized())
        {
            Vungle.loadAd(getString(R.string.VUNGLE_PLACEMENT_ID), new LoadAdCallback() {
                @Override
                public void onAdLoad(String s) {

                }

                @Override
                public void onError(String s, VungleException e) {

                }
            });
        }

        // Preparing the StartApp rewarded video
        startAppAd = new StartAppAd(this);
        // On a completed video the next one is loaded with the same load listener and the reward
        // is given; the field is read at completion time, after the assignment below has set it.
        startAppAd.setVideoListener(new VideoListener() {
            @Override
            public void onVideoCompleted() {
                // the shown video is spent: load the next one
                startAppAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO, startAppLoadListener);
                giveReward();
            }
        });
        // The listener is stored into startAppLoadListener within the same expression so the video
        // listener above can reuse it.
        startAppAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO, startAppLoadListener = new AdEventListener() {
            @Override
            public void onReceiveAd(Ad ad) {
                // startAppReady is lowered in showRewardAd and raised again here when the next
                // video loads.
                startAppReady = true;
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
                Log.e("MainActivity", "Failed to load rewarded video with reason: " + ad.getErrorMessage());
            }
        });

        // Passing this makes the activity receive onPointsAdded and the other PointsListener
        // callbacks below.
        pointsManager = new PointsManager(activityContext, true, this);
        quizLayout = (LinearLayout) findViewById(R.id.id_lyt_quiz);
        quizLayout.setVisibility(View.VISIBLE);
        addPointLayout = (LinearLayout) findViewById(R.id.id_lyt_addPoint);
        watchAdLayout = (LinearLayout) findViewById(R.id.id_lyt_watchad);
        // The result and watch-ad sections start hidden; showResultScreen reveals them at the end
        // of a round.
        watchAdLayout.setVisibility(View.GONE);
        playAgainLayout = (LinearLayout) findViewById(R.id.id_lyt_playAgain);
        quizResultLayout = (LinearLayout) findViewById(R.id.id_lyt_quiz_result);
        quizResultLayout.setVisibility(View.GONE);
        playAgainButton = (Button) findViewById(R.id.id_btn_playAgain);
        playAgainButton.setOnClickListener(this);
        claimPointButton = (Button) findViewById(R.id.id_btn_claimPoint);
        claimPointButton.setOnClickListener(this);
        watchAdButton = (Button) findViewById(R.id.id_btn_watchad);
        watchAdButton.setOnClickListener(this);
        endScoreText = (TextView) findViewById(R.id.id_txtvw_endscore);
        totalPointText = (TextView) findViewById(R.id.id_title_totalpoint);
        // Shows the account total before this round; onPointsAdded updates it after a claim.
        totalPointText.setText(String.valueOf(AppConstants.totalPoints));

        questionText = (TextView) findViewById(R.id.id_txtvw_question);
        questionCountText = (TextView)findViewById(R.id.id_tv_questcount);
        scoreCountText = (TextView) findViewById(R.id.id_tv_scorecount);
        timerText = (TextView) findViewById(R.id.id_tv_timer);

        optionOneButton = (Button) findViewById(R.id.id_btn_optionOne);
        optionOneButton.setOnClickListener(this);
        optionTwoButton = (Button) findViewById(R.id.id_btn_optionTwo);
        optionTwoButton.setOnClickListener(this);
        optionThreeButton = (Button) findViewById(R.id.id_btn_optionThree);
        optionThreeButton.setOnClickListener(this);
        optionFourButton = (Button) findViewById(R.id.id_btn_optionFour);
        optionFourButton.setOnClickListener(this);
        skipButton = (Button) findViewById(R.id.id_btn_skipQuest);
        skipButton.setOnClickListener(this);

        rightSound = MediaPlayer.create(this,R.raw.right);
        wrongSound = MediaPlayer.create(this,R.raw.wrong);
        timerSound = MediaPlayer.create(this,R.raw.timer);
        // Makes the hardware volume keys adjust the music stream while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        //Setup for quizActivity
        AppConstants.questionNumber = 1;
        // Same round setup as restartQuiz, except pointsEarned, which the field initializer
        // already sets to 0; the index list covers the whole bank from 0 to size minus one.
        AppConstants.displayedQuestionNumber = 1;
        AppConstants.correctAnswers = 0;
        AppConstants.wrongAnswers = 0;
        AppConstants.totalPages = 0;
        questionIndexes = new ArrayList<Integer>();
        AppConstants.firstQuestionIndex = 0;
        AppConstants.lastQuestionIndex = AppConstants.questions.size() - 1;

        for(int i = AppConstants.firstQuestionIndex; i <= AppConstants.lastQuestionIndex; i++){
            questionIndexes.add(i);
        }
        AppConstants.askedQuestions = new ArrayList<Question>();

        setupQuestion();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * The toolbar up button goes through confirmExit like the back key, and super still runs
     * afterwards.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            confirmExit();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Releases the timer sound only when it is actually playing, and records that, so onResume can
     * restart it. Between an answer and the next question the sound is not playing, so the flag
     * stays false.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (timerSound != null && timerSound.isPlaying())
        {
            timerPausedByPause = true;
            timerSound.stop();
            timerSound.release();
        }
        startAppAd.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The first AdColony request happens here after onCreate; later ones follow whenever the
        // held interstitial is missing or expired.
        if (adColonyAd == null || adColonyAd.isExpired())
            AdColony.requestInterstitial(getString(R.string.ADCOLONY_ZONE_ID), adColonyListener, adColonyOptions);
        startAppAd.onResume();
        if (timerPausedByPause)
        {
            timerPausedByPause = false;
            // A new player is needed because onPause released the old one.
            timerSound = MediaPlayer.create(this,R.raw.timer);
            timerSound.setLooping(true);
        timerSound.start();
        }

    }

    /**
     * Unity calls this once a placement is ready; unityReady then lets isAdReady and showRewardAd
     * choose Unity.
     */
    @Override
    public void onUnityAdsReady(String placementId) {
        unityReady = true;
    }

    @Override
    public void onUnityAdsStart(String placementId) {

    }

    /**
     * Only a completed view is rewarded; a skipped view shows a toast, and an error does nothing.
     */
    @Override
    public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
        if (result == UnityAds.FinishState.COMPLETED) {
            giveReward();
        }
        else if (result == UnityAds.FinishState.SKIPPED)
        {
            Toast.makeText(activityContext, "User skipped ad", Toast.LENGTH_LONG).show();
        }
        else if (result == UnityAds.FinishState.ERROR)
        {

        }
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {

    }

    /**
     * PointsManager calls this after saveScore succeeds. It moves this round's points into the
     * shared total (500 and 30 give 530, and the label shows 530), marks the quiz as claimed and
     * clears the network log. It then offers an ad with action 2, or ends with the toast and the
     * come-tomorrow dialog.
     */
    @Override
    public void onPointsAdded() {
        AppConstants.totalPoints = AppConstants.totalPoints + pointsEarned;
        // Zeroed so a later doubling ad or exit prompt does not count points already in the
        // account.
        pointsEarned = 0;
        totalPointText.setText(String.valueOf(AppConstants.totalPoints));
        AppConstants.quizClaimCount++;
        AppConstants.isQuizDone = true;
        // Cleared so the next saved score logs only the ads shown after this claim.
        AppConstants.adNetworksShown = null;

        if (isAdReady()) {
            showRewardAd(2);
        }
        else
        {
            Toast.makeText(activityContext, getString(R.string.toast_pointAddedToAccount), Toast.LENGTH_SHORT).show();
            // quizClaimCount was raised just above, so once it has reached 1 the dialog sends the
            // player back to MainActivity.
            if (AppConstants.quizClaimCount >= 1)
                showComeTomorrowDialog();
        }
    }

    @Override
    public void onScoreNotFound() {

    }

    @Override
    public void onScoreFound(Score score) {

    }

    @Override
    public void onAddPointFailed() {

    }

}
