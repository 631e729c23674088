/*
 * Offers a join-channel step: the first tap on join opens the Telegram channel and reveals the
 * done button 1.5 seconds later, while a second tap on join, the later button or the done button
 * all open MainActivity and finish. onCreate also writes true under prefMoreTaskKey in the app
 * preferences each time the screen is created. Back and the toolbar up arrow return to
 * LoginActivity instead.
 */
package com.belrirel.quizcashreward.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belrirel.quizcashreward.R;
import com.belrirel.quizcashreward.app.AppConstants;

public class SignupTaskActivity extends AppCompatActivity {
    Context context;
/**
 * Counts join taps; only zero versus above zero matters.
 */
int tapCount=0;
    /**
     * Kept as a field because the delayed runnable in onCreate makes it visible later.
     */
    Button doneButton;

    /**
     * getPackageInfo throws when the Telegram app package is absent, which sends control to the
     * outer catch and a web link instead of the tg: link. The inner catch repeats the same two
     * steps, so a second failure also ends in the outer catch.
     */
    public void openTelegramChannel() {
        Intent intent;
        try {
            try {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tg://resolve?domain=" + "examplechannel"));
                context.getPackageManager().getPackageInfo("org.telegram.messenger", 0);
            } catch (Exception e) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tg://resolve?domain=" + "examplechannel"));
                context.getPackageManager().getPackageInfo("org.telegram.messenger", 0);
            }
        } catch (Exception e) {
            // Telegram app not installed: open the channel in the browser
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.telegram.me/" + "examplechannel"));
        }
        context.startActivity(intent);
    }
    @Override
    public void onBackPressed() {
        Intent intent=new Intent(this,LoginActivity.class);
        startActivity(intent);
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signuptask);
        context=this;
        Toolbar toolbar =  findViewById(R.id.id_toolbar);
        toolbar.setTitle(getString(R.string.title_activity_signup));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        Button joinButton=findViewById(R.id.id_btn_join);
        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap opens the channel; any later tap leaves for MainActivity.
                if (tapCount > 0) {
                    startActivity(new Intent(SignupTaskActivity.this, MainActivity.class));
                    finish();
                }else {
                    tapCount++;
                    openTelegramChannel();
                    // The done button appears 1.5 seconds after the channel is opened, not at
                    // once.
                    android.os.Handler handler = new android.os.Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // makeVisible
                            doneButton.setVisibility(View.VISIBLE);
                        }
                    }, 1500);
                }
            }
        });
        Button  laterButton=findViewById(R.id.id_btn_later);
        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SignupTaskActivity.this, MainActivity.class));
                finish();
            }
        });

        doneButton=findViewById(R.id.id_btn_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SignupTaskActivity.this, MainActivity.class));
                finish();
            }
        });
        // Hidden at start so done is only reachable after the first join tap.
        doneButton.setVisibility(View.GONE);
        SharedPreferences prefs=getApplicationContext().getSharedPreferences(AppConstants.prefAppKey,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=prefs.edit();
        editor.putBoolean(AppConstants.prefMoreTaskKey,true);
        Log.d("PREF","isMoreTaskShown - making true");
        // commit writes synchronously, so the log line after it reads the value just stored.
        editor.commit();
        Log.d("PREF","isMoreTaskShown - after making true - "+prefs.getBoolean(AppConstants.prefMoreTaskKey,false));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == android.R.id.home) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
