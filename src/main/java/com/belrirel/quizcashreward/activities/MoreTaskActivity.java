/*
 * Lists four offer-wall providers as cards and opens the chosen one on a tap. Of the four, only
 * AdGem has a callback in this class: its reward posts a feedback record tagged with
 * AppConstants.userId through FeedbackRepository, and onFeedbackSaved then sets
 * AppConstants.isMoreTaskDone and tells the user the reward awaits verification. onCreate gives
 * AdGem the same user id as player metadata and registers the callback, which onDestroy removes
 * again. Back and every toolbar item lead to MainActivity.
 */
package com.belrirel.quizcashreward.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.adgem.android.AdGem;
import com.adgem.android.OfferWallCallback;
import com.adgem.android.PlayerMetadata;
import com.belrirel.quizcashreward.R;
import com.belrirel.quizcashreward.app.AppConstants;
import com.ayetstudios.publishersdk.AyetSdk;

import app.auth.FeedbackRepository;
import app.model.CommentRecord;

public class MoreTaskActivity extends AppCompatActivity implements View.OnClickListener, FeedbackRepository.FeedbackListener {
    AdGem adGem;
    Context context;
    CardView personalyCard,
            ayetstudioCard,
            ixtarelCard,
            adgemCard;
    FeedbackRepository commentSubmitter;

    /**
     * Kept in a field so onDestroy can unregister the same instance that onCreate registered.
     */
    OfferWallCallback offerWallCallback = new OfferWallCallback() {
        @Override
        public void onOfferWallReward(int amount) {
            // The amount is recorded only in the comment text; no points are added on the device
            // here.
            postOfferComment("adgem offer completed - amount won -"+amount);
        }
        @Override
        public void onOfferWallClosed() { }
        @Override
        public void onOfferWallStateChanged(int state) { }
    };

    @Override
    public void onFeedbackSaved() {
        // The flag is set only once the record is saved, so a failed save leaves it unchanged.
        AppConstants.isMoreTaskDone = true;
        Toast.makeText(context, "Congrats!!! You successfully completed offer. We will verify and reward your point to your account.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFeedbackFailed() {
        Toast.makeText(context, "Could not record your offer. Please try again later.", Toast.LENGTH_SHORT).show();
    }

    public void goToMain() {
        Intent intent = new Intent(context, MainActivity.class);
        startActivity(intent);
        finish();
    }
    public void postOfferComment(String feedback){
        CommentRecord comment = new CommentRecord();
        // String.valueOf turns whatever user id LoginActivity left in AppConstants into text; for
        // example, 42 is stored as "42".
        comment.setUserId(String.valueOf(AppConstants.userId));
        comment.setComment(feedback);
        commentSubmitter.saveFeedback(comment);
    }

    @Override
    public void onBackPressed() {
        goToMain();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_cv_adgem:
                adGem.showOfferWall(context);
                break;
            case R.id.id_cv_ayetstudio:
                // AyetSdk needs the Application object and the ad slot string from resources.
                AyetSdk.showOfferwall(getApplication(), getString(R.string.AYETSTUDIO_AD_SLOT));
                break;
            case R.id.id_cv_personaly:
                ly.persona.sdk.OfferWallAd.getInstance(getString(R.string.PERSONALY_OFFERWALL_ID)).show();
                break;
            case R.id.id_cv_ixtarel:
                // The toast below appears on every tap of this card, whatever the Ixtarel wall
                // does.
                com.ixtarel.sdk.IxtarelSdk.getInstance().openOfferWall();
                Toast.makeText(context, "No offer available. Try again later.", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_task);
        context = this;
        // This is created before the AdGem callback is registered, because postOfferComment uses
        // it when a reward arrives.
        commentSubmitter = new FeedbackRepository(context, true, this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.id_toolbar);
        toolbar.setTitle(getString(R.string.title_activity_moreTask));
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        //INIT ADGEM OFFER WALL
        adGem = AdGem.get();
        adGem.registerOfferWallCallback(offerWallCallback);
        // The player id is the same AppConstants.userId that postOfferComment puts into feedback
        // records.
        PlayerMetadata playerMetadata = new PlayerMetadata.Builder()
                .id(String.valueOf(AppConstants.userId))
                .build();

        //Player metadata
        adGem.setPlayerMetaData(playerMetadata);

        TextView totalPointText = (TextView) findViewById(R.id.id_title_totalpoint);
        totalPointText.setText(String.valueOf(AppConstants.totalPoints));

        //PERSONALY
        personalyCard = (CardView) findViewById(R.id.id_cv_personaly);
        personalyCard.setOnClickListener(this);
        ayetstudioCard = (CardView) findViewById(R.id.id_cv_ayetstudio);
        ayetstudioCard.setOnClickListener(this);
        ixtarelCard = (CardView) findViewById(R.id.id_cv_ixtarel);
        ixtarelCard.setOnClickListener(this);
        adgemCard = (CardView) findViewById(R.id.id_cv_adgem);
        adgemCard.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the callback from the AdGem.get() object stops it from calling into this
        // activity after it is destroyed.
        adGem.unregisterOfferWallCallback(offerWallCallback);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, not just Up, leads to MainActivity.
        goToMain();
        return super.onOptionsItemSelected(item);
    }
}
