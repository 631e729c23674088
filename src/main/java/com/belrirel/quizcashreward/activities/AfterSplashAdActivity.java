/*
 * Gates entry into the app after the splash. One second after creation, if the network is up, it
 * asks for storage permission, and whatever the answer it reads the remote version once from
 * Firebase. A newer remote version blocks the user with an update dialog. Otherwise the stored
 * user id chooses between the login screen and fetching that user's score through PointsManager,
 * whose callbacks put the score into AppConstants and open MainActivity. Each path that leaves
 * this screen finishes it, so back does not return here.
 */
package com.belrirel.quizcashreward.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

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

public class AfterSplashAdActivity extends AppCompatActivity implements PointsManager.PointsListener {
    /**
     * Created only when a stored user id exists; it reports back through this activity's
     * PointsListener methods.
     */
    private PointsManager presenter;
    Context context;
    private ProgressDialog progressDialog;
    FirebaseDatabase database;
    DatabaseReference versionReference;
    int currentVersion = 0;
    String packageName;

    private void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Every outcome (granted, denied or permanently denied) goes on to checkAppVersion, so the
     * permission never blocks startup; only a denial that is not permanent shows a toast first.
     */
    private void requestStoragePermission() {

        Dexter.withContext(this).withPermission("android.permission.WRITE_EXTERNAL_STORAGE").withListener(
                new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        checkAppVersion();
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        if (response.isPermanentlyDenied()) {
                            checkAppVersion();
                        } else {
                            Toast.makeText(context, "Permission denied", Toast.LENGTH_SHORT).show();
                            checkAppVersion();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest
                                                                           permission, PermissionToken token) {
                        // Continuing lets the system permission dialog appear without a custom
                        // rationale being shown first.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    public void checkAppVersion() {

        database = FirebaseDatabase.getInstance();
        versionReference = database.getReference("Version");
        // "Version" is read once, so later changes under it run nothing on this screen.
        versionReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                VersionInfo versionInfo = dataSnapshot.getValue(VersionInfo.class);

                // Update only when the remote code is strictly greater: with currentVersion 15, a
                // stored code of 16 shows the dialog, while 15 or 14 goes on to the login check.
                if (versionInfo.getCode() > currentVersion) {
                    showUpdateDialog();
                } else {
                    checkLoginAndProceed();
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A failed or refused read is treated like an up-to-date version, so startup still
                // goes on.
                checkLoginAndProceed();
            }
        });
    }


    public void checkLoginAndProceed() {
        // userId and inviteCode are kept in static AppConstants fields for the other screens; a
        // userId of 0 means no user is stored, which sends the user to LoginActivity.
        AppConstants.userId = UserIdHelper.getUserId(context);
        AppConstants.inviteCode = UserIdHelper.getInviteCode(context);
        if (AppConstants.userId == 0) {
            Intent intent = new Intent(AfterSplashAdActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            // Results come back through the PointsListener methods below. onScoreNotFound and
            // onScoreFound both lead to MainActivity.
            presenter = new PointsManager(context, true, this);
            presenter.fetchScore(AppConstants.userId);
        }
    }

    public void openMainActivity() {
        Intent intent = new Intent(AfterSplashAdActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    public void showUpdateDialog() {

        // The dialog is not cancelable, so the only way out is the Update button, which opens the
        // store page for this package name and finishes the activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Update App");
        builder.setMessage("New appdate avilable. Please update to latest version.");
        builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id="
                        + packageName));
                startActivity(intent);
                finish();
            }
        });

        builder.setCancelable(false);
        builder.show();

    }





    @Override
    public void onScoreNotFound() {
        Log.d("TAG-", "No socre found");
        // With no score, currentScore stays null and totalPoints is 0, so later screens start from
        // zero points.
        AppConstants.currentScore = null;
        AppConstants.totalPoints = 0;
        openMainActivity();
    }


    @Override
    public void onScoreFound(Score score) {
        Log.d("TAG-", "No socre found");
        AppConstants.currentScore = score;
        // totalPoints is copied from the fetched score, for example a score holding 120 points
        // sets it to 120.
        AppConstants.totalPoints = score.getPoints();
        openMainActivity();
    }


    /**
     * Required by PointsListener; this screen only fetches the score, so the point-adding
     * callbacks do nothing.
     */
    @Override
    public void onPointsAdded() {

    }

    @Override
    public void onAddPointFailed() {

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
         context = AfterSplashAdActivity.this;
        packageName=getApplicationContext().getPackageName();
        // installed version code, compared against the one stored remotely
        currentVersion=15;

        // A Handler made here posts to the main thread's looper, so the check runs on the UI
        // thread about one second after creation; without network only a toast appears and nothing
        // further runs.
        new android.os.Handler().postDelayed(new Runnable() {
            public void run() {
                if (NetworkHelper.isNetworkAvailable(AfterSplashAdActivity.this)) {
                    requestStoragePermission();
                 } else {
                    Toast.makeText(AfterSplashAdActivity.this, "Network error.", Toast.LENGTH_SHORT).show();
                }
            }
        }, 1000);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses any progress dialog still attached and clears the field so it is not dismissed
        // twice.
        hideProgressDialog();
    }


}
