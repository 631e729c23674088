/*
 * Runs the survey screen, which shows three provider cards and records each completed survey or
 * reward as a comment through FeedbackRepository. Pollfish is set up again on every onResume, and
 * its callbacks switch pollfishSurveyAvailable on or off; the Pollfish card click checks that
 * flag. TheoremReach is set up once in onCreate, follows the activity's pause and resume, and
 * reports rewards through onReward. A successful save sets the shared AppConstants.isSurveyDone
 * flag, which WithdrawActivity reads. The back button and any toolbar item return to MainActivity.
 */
package com.belrirel.quizcashreward.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.belrirel.quizcashreward.R;
import com.belrirel.quizcashreward.app.AppConstants;
import com.pollfish.classes.SurveyInfo;
import com.pollfish.interfaces.PollfishClosedListener;
import com.pollfish.interfaces.PollfishCompletedSurveyListener;
import com.pollfish.interfaces.PollfishOpenedListener;
import com.pollfish.interfaces.PollfishReceivedSurveyListener;
import com.pollfish.interfaces.PollfishSurveyNotAvailableListener;
import com.pollfish.interfaces.PollfishUserNotEligibleListener;
import com.pollfish.interfaces.PollfishUserRejectedSurveyListener;
import com.pollfish.main.PollFish;

import app.auth.FeedbackRepository;
import app.model.CommentRecord;
import theoremreach.com.theoremreach.TheoremReach;
import theoremreach.com.theoremreach.TheoremReachRewardListener;

public class SurveyActivity extends AppCompatActivity implements View.OnClickListener, FeedbackRepository.FeedbackListener, PollfishCompletedSurveyListener, PollfishReceivedSurveyListener, PollfishOpenedListener,
        PollfishClosedListener, PollfishSurveyNotAvailableListener, PollfishUserNotEligibleListener, PollfishUserRejectedSurveyListener, TheoremReachRewardListener {

    /**
     * Each card is wired to this activity's onClick in onCreate, and the view id decides which
     * provider is opened.
     */
    CardView pollfishCard, theoremReachCard, ixtarelCard;
    Context context;


    /**
     * Created in onCreate with this activity as listener, so each save result comes back through
     * onFeedbackSaved or onFeedbackFailed.
     */
    FeedbackRepository commentApi;
    /**
     * Only onPollfishSurveyReceived sets this to true. A completed, unavailable, ineligible or
     * rejected survey sets it back to false, so the card cannot reopen a survey that is already
     * used up.
     */
    boolean pollfishSurveyAvailable = false;
    private ProgressDialog progressDialog;


    @Override
    public void onFeedbackSaved() {
        // The task flag is set only after the server save succeeds. A Pollfish completion whose
        // save fails shows its own toast but leaves the survey task unfinished.
        AppConstants.isSurveyDone = true;
        Toast.makeText(context, "Congrats!!! You successfully completed survey. We will verify and reward your point to your account.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFeedbackFailed() {
        Toast.makeText(context, "Could not record your survey. Please try again later.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Finishing after the start keeps this screen off the back stack, so going back from
     * MainActivity does not return here.
     */
    public void goToMain() {
        startActivity(new Intent(context, MainActivity.class));
        finish();
    }

    /**
     * Tags the text with the global user id and sends it off. The result comes back later through
     * the FeedbackListener methods, not through a return value.
     */
    public void postComment(final String detail) {
        CommentRecord commentRecord = new CommentRecord();
        commentRecord.setUserId(String.valueOf(AppConstants.userId));
        commentRecord.setComment(detail);
        commentApi.saveFeedback(commentRecord);
    }

    @Override
    public void onBackPressed() {
        goToMain();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.id_cv_pollfish:
                // Both checks must pass: the flag kept by the Pollfish callbacks, and the SDK's
                // own presence check.
                if (pollfishSurveyAvailable && PollFish.isPollfishPresent()) {
                    PollFish.show();
                } else {
                    Toast.makeText(context, "Survey not available or expired.", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.id_cv_theoremreach:
                if (TheoremReach.getInstance().isSurveyAvailable()) {
                    TheoremReach.getInstance().showRewardCenter();
                } else {
                    Toast.makeText(context, "No survey available. Please try again later.", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.id_cv_ixtarel:
                // No availability check is made for this provider; its survey wall is opened on
                // every tap.
                com.ixtarel.sdk.IxtarelSdk.getInstance().openSurveyWall();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey);
        context = this;
        // Passing this activity as listener ties the repository's results to the two callbacks
        // above.
        commentApi = new FeedbackRepository(context, true, this);

        Toolbar toolbar = findViewById(R.id.id_toolbar);
        toolbar.setTitle(getString(R.string.title_activity_survey));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }


        //Load Items
        TheoremReach.initWithApiKeyAndUserIdAndActivityContext(getString(R.string.THEOREM_API_KEY), String.valueOf(AppConstants.userId), this);
        // Must come after the init call on the line before, because getInstance is used here and
        // onReward depends on this registration.
        TheoremReach.getInstance().setTheoremReachRewardListener(this);
        TextView totBalanceText;

        totBalanceText = findViewById(R.id.id_title_totalpoint);
        totBalanceText.setText(String.valueOf(AppConstants.totalPoints));

        pollfishCard = findViewById(R.id.id_cv_pollfish);
        pollfishCard.setOnClickListener(this);

        theoremReachCard = findViewById(R.id.id_cv_theoremreach);
        theoremReachCard.setOnClickListener(this);

        ixtarelCard = findViewById(R.id.id_cv_ixtarel);
        ixtarelCard.setOnClickListener(this);


        // Shows a blocking dialog that cannot be cancelled. It closes after a fixed 3000 ms,
        // whether or not any provider has finished loading.
        progressDialog = new ProgressDialog(SurveyActivity.this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressDialog.hide();
                progressDialog.dismiss();
            }
        }, 3000);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item leads to MainActivity here, not just the home arrow.
        goToMain();
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Paired with TheoremReach.getInstance().onResume(this) in onResume.
        TheoremReach.getInstance().onPause();
    }

    @Override
    public void onPollfishOpened() {
        Log.d("Pollfish", "onPollfishOpened");
    }

    @Override
    public void onPollfishSurveyCompleted(final SurveyInfo surveyInfo) {

        // The flag change, the comment post and the Toast all run on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pollfishSurveyAvailable = false;
                // For example, user 42 gives text that starts with "Pollfish :: userid - 42",
                // followed by the CPA, class, LOI, IR, reward name and reward value read from
                // surveyInfo.
                String detail = ("Pollfish :: userid - " + AppConstants.userId + " \n Detail - " + surveyInfo.getSurveyCPA() + " SurveyClass: " + surveyInfo.getSurveyClass() + " LOI: " + surveyInfo.getSurveyLOI() +
                        " IR: " + surveyInfo.getSurveyIR() + " Reward Name: " + surveyInfo.getRewardName() + " Reward Value: " + surveyInfo.getRewardValue());
                postComment(detail);
                // This toast shows right away. If the save succeeds, onFeedbackSaved shows the
                // same message a second time.
                Toast.makeText(context, "Congrats!!! You successfully completed survey. We will verify and reward your point to your account.", Toast.LENGTH_SHORT).show();

            }
        });

    }

    @Override
    public void onPollfishSurveyNotAvailable() {

        Log.d("Pollfish", "onPollfishSurveyNotAvailable");
        pollfishSurveyAvailable = false;
    }

    @Override
    public void onPollfishSurveyReceived(final SurveyInfo surveyInfo) {

        Log.d("Pollfish", "onPollfishSurveyReceived with CPA: " + surveyInfo.getSurveyCPA() + " and SurveyClass: " + surveyInfo.getSurveyClass() + " and LOI: " + surveyInfo.getSurveyLOI() + " and IR: " + surveyInfo.getSurveyIR());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("pollfish", "survey recived");
                pollfishSurveyAvailable = true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        PollFish.ParamsBuilder paramsBuilder = new PollFish.ParamsBuilder(getString(R.string.POLLFISH_API_KEY))
                .rewardMode(true);

        // Because this runs on every resume, Pollfish is started again when the user comes back to
        // the screen, and the availability callbacks can update the flag.
        PollFish.initWith(this, paramsBuilder.build());

        TheoremReach.getInstance().onResume(this);

    }

    @Override
    public void onPollfishClosed() {

    }

    @Override
    public void onReward(int reward) {

        // Only the user id and the reward amount from the callback are recorded for this provider.
        String detail = ("Theorem :: userid - " + AppConstants.userId + " \n Detail -  Reward Value: " + reward);
        postComment(detail);
    }

    @Override
    public void onUserNotEligible() {

        Log.d("Pollfish", "onUserNotEligible");
        pollfishSurveyAvailable = false;
    }

    @Override
    public void onUserRejectedSurvey() {

        Log.d("Pollfish", "onUserRejectedSurvey");
        pollfishSurveyAvailable = false;
    }

}
