/*
 * After a 1.5-second delay and a network check, asks for storage permission through Dexter;
 * granted or denied, control continues to checkForUpdate. That reads the Firebase "Version" node
 * once and either shows a non-cancelable update dialog or calls proceedToNextScreen.
 * proceedToNextScreen loads the stored user id and invite code into AppConstants; a non-zero id
 * fetches the score through PointsManager, whose callbacks fill AppConstants and open
 * MainActivity, while zero opens LoginActivity. With no network only a toast shows and the screen
 * stays.
 */
package com.belrirel.quizcashreward.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.belrirel.quizcashreward.R;
import com.belrirel.quizcashreward.app.AppConstants;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import app.auth.PointsManager;
import app.model.Score;
import app.model.VersionInfo;
import app.util.NetworkHelper;
import app.util.UserIdHelper;

public class SplashScreenActivity extends AppCompatActivity implements PointsManager.PointsListener {
Context context;
String packageName;
    int currentVersionCode=0;
    private ProgressDialog progressDialog;

    /**
     * Clearing the field after dismissing makes repeat calls, such as from onDestroy, do nothing.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    private PointsManager presenter;

    /**
     * Every outcome, granted, denied or permanently denied, calls checkForUpdate, so the
     * permission never blocks startup; the rationale case just continues the request.
     */
    private void requestStoragePermission() {
        Dexter.withContext(this)
                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        checkForUpdate();
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        if (response.isPermanentlyDenied()) {
                            checkForUpdate();
                        } else {
                            Toast.makeText(context, "Permission denied", Toast.LENGTH_SHORT).show();
                            checkForUpdate();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    FirebaseDatabase database;
    DatabaseReference versionReference;
    public void checkForUpdate() {
        // check against the version stored in Firebase
        database = FirebaseDatabase.getInstance();
        versionReference = database.getReference("Version");

        // The "Version" node is read once, so a later change of it runs nothing on this screen.
        versionReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Example: a stored code of 16 against the current 15 shows the update dialog; 15
                // or lower proceeds.
                VersionInfo versionInfo = snapshot.getValue(VersionInfo.class);
                long firebaseVersionCode = versionInfo.getCode();

                // Compare versionCode values
                if (firebaseVersionCode > currentVersionCode) {
                    // show popup
                    showUpdateDialog();
                } else {
                   proceedToNextScreen();
                }
            }

            // A failed read is treated like no update, so startup continues.
            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // Handle onCancelled event
                proceedToNextScreen();
            }
        });
    }
/**
 * A user id of 0 is taken to mean no saved login.
 */
public void proceedToNextScreen(){
    AppConstants.userId= UserIdHelper.getUserId(context);
    AppConstants.inviteCode= UserIdHelper.getInviteCode(context);
    if (AppConstants.userId !=0){
        presenter=new PointsManager(context,true,this);
        // The score result is expected back through onScoreFound or onScoreNotFound on this
        // activity, which was passed as the listener.
        presenter.fetchScore(AppConstants.userId);
    }else{
        startActivity(new Intent(this,LoginActivity.class));
        finish();
    }
}

    public void openMainActivity(){
        startActivity(new Intent(this,MainActivity.class));
        finish();
    }
    /**
     * With no other button and cancel disabled, the only way out is the update button, which opens
     * the store page for this package and finishes the splash screen.
     */
    public void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Update App");
        builder.setMessage("New appdate avilable. Please update to latest version.");
        builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Handle Update button click
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + packageName));
                startActivity(intent);
              finish();

            }
        });

        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public void onScoreNotFound() {
        Log.d("TAG-","No socre found");
        // Resetting the shared score fields makes MainActivity start from zero points for this
        // user.
        AppConstants.currentScore=null;
        AppConstants.totalPoints=0;
        openMainActivity();
    }

    @Override
    public void onScoreFound(Score score) {
        Log.d("TAG-","No socre found");
        AppConstants.currentScore=score;
        AppConstants.totalPoints=score.getPoints();
        openMainActivity();
    }

    /**
     * Left empty; this screen only reads scores.
     */
    @Override
    public void onScoreUpdated() {

    }

    @Override
    public void onAddPointFailed() {

    }

    @Override
    public void onPointsAdded() {

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        context = this;
        packageName = getApplicationContext().getPackageName();
        // This is the value checkForUpdate compares the Firebase code against.
        currentVersionCode = 15;


        // The network is checked once after the delay; when offline there is no retry and the
        // splash screen stays open.
        final android.os.Handler handler = new android.os.Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (NetworkHelper.isNetworkAvailable(SplashScreenActivity.this)) {
                    requestStoragePermission();
                } else {
                    Toast.makeText(SplashScreenActivity.this, "Network error.", Toast.LENGTH_SHORT).show();
                }
            }
        }, 1500);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Check dialog visibility & dismiss to prevent leaks
        dismissProgress();
    }
}
