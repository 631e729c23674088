/*
 * Shows the user's point total and invite code, lets them share an invitation made from that code
 * and a Play Store link, and opens the referral list. The values from AppConstants are read only
 * once in onCreate, so later changes do not show until the screen is created again. Back and the
 * toolbar Up arrow both go through goToMain, which starts MainActivity and finishes this screen.
 */
package com.belrirel.quizcashreward.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belrirel.quizcashreward.R;
import com.belrirel.quizcashreward.app.AppConstants;

public class InviteFriendActivity extends AppCompatActivity {
    private Context context;
    private String packageName;
    TextView inviteText, inviteCodeText, totalPointText;
    private Button inviteButton,referralButton ;

    public void shareInvite() {
        // packageName is set in onCreate, so this link relies on shareInvite running only after
        // the screen is created, as the button listener ensures.
        String shareMessage = "https://play.google.com/store/apps/details?id=" + packageName;
        // tv_invite_text is a format string that takes the invite code first and the link second,
        // so this argument order must match its placeholders.
        String shareText = getString(R.string.tv_invite_text, AppConstants.inviteCode, shareMessage);

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Share To Earn");
        // createChooser makes Android show the app picker on every share instead of reusing a
        // default target.
        startActivity(Intent.createChooser(sharingIntent, "Share using"));
    }

    public void goToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing here means Back from MainActivity does not return to this screen.
        finish();
    }

    @Override
    public void onBackPressed() {
        goToMain();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        context = InviteFriendActivity.this;

        packageName = getApplicationContext().getPackageName();

        Toolbar toolbar = (Toolbar) findViewById(R.id.id_toolbar);
        toolbar.setTitle(getString(R.string.title_activity_invite));
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        //widget Initialization
        totalPointText = (TextView) findViewById(R.id.id_title_totalpoint);
        totalPointText.setText(String.valueOf(AppConstants.totalPoints));
        inviteText = (TextView) findViewById(R.id.id_tv_inviteText);
        // The 100 is fixed in code and goes into tv_invite_friend as it is; it is not read from
        // AppConstants.
        inviteText.setText(getString(R.string.tv_invite_friend, 100));

        inviteCodeText = (TextView) findViewById(R.id.id_tv_inviteCode);
        // inviteCode holds the invite code that LoginActivity copies from the logged-in user.
        inviteCodeText.setText(AppConstants.inviteCode);

        inviteButton = (Button) findViewById(R.id.id_btn_invite);
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareInvite();
            }
        });
        referralButton = (Button) findViewById(R.id.id_btn_referralList);
        referralButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen is not finished, so Back from the referral list returns here.
                Intent intent = new Intent(context, ReferralListActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the Up arrow enabled in onCreate; any other item only reaches the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            goToMain();
        }
        return super.onOptionsItemSelected(item);
    }
}
