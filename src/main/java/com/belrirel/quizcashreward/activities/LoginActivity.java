/*
 * Signs a user in with a mobile number and password, then loads their score before moving on. A
 * login tap checks the network and both fields, then asks UserRepository to log in; onUserFound
 * copies the user's id and invite code into AppConstants, hands them to UserIdHelper, and starts a
 * PointsManager score fetch. Each score callback sets AppConstants.currentScore and totalPoints
 * and calls openNextScreen, which picks MainActivity or SignupTaskActivity from a saved preference
 * flag. onCreate clears the current user and score first, so nothing from an earlier session is
 * carried into a new login.
 */
package com.belrirel.quizcashreward.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belrirel.quizcashreward.R;
import com.belrirel.quizcashreward.app.AppConstants;

import app.auth.PointsManager;
import app.auth.UserRepository;
import app.model.Score;
import app.model.User;
import app.util.NetworkHelper;
import app.util.UserIdHelper;

public class LoginActivity extends AppCompatActivity
        implements View.OnClickListener,
        UserRepository.UserListener,
        PointsManager.PointsListener {

    Context context;
    LinearLayout progressLayout;
    UserRepository loginPresenter;
    private Button loginButton;
    private EditText mobileField, passwordField;
    private TextView signupLink;
    private PointsManager pointsManager;

    SharedPreferences prefs;

    /**
     * Called from both score callbacks. prefMoreTaskKey defaults to false, so with no stored value
     * the user goes to SignupTaskActivity; only a stored true leads to MainActivity. Either way
     * this screen is finished.
     */
    public void openNextScreen(){
        progressLayout.setVisibility(View.GONE);
        boolean isMoreTaskShown = prefs.getBoolean(AppConstants.prefMoreTaskKey, false);
        Log.d("PREF","isMoreTaskShown - "+isMoreTaskShown);
        if(isMoreTaskShown){
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }else{
            Intent intent = new Intent(this, SignupTaskActivity.class);
            startActivity(intent);
            finish();
        }
    }
    /**
     * Back opens this dialog instead of leaving; YES finishes only this activity and NO just
     * dismisses the dialog.
     */
    public void showExitDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setMessage("You want to exit the app?");
        dialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });
        dialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        dialogBuilder.show();

    }

    /**
     * Left empty because this screen acts only on the lookup and score results.
     */
    @Override
    public void onUserUpdated() {

    }

    @Override
    public void onScoreNotFound() {
        Log.d("TAG-","No socre found");
        // With no score record the user starts at zero points and currentScore stays null, so code
        // that reads AppConstants.currentScore later must handle null.
        AppConstants.currentScore = null;
        AppConstants.totalPoints = 0;
        openNextScreen();
    }

    @Override
    public void onScoreFound(Score score) {
        Log.d("TAG-","No socre found");
        AppConstants.currentScore = score;
        // totalPoints is cached here so other screens can show it without reading the Score again.
        AppConstants.totalPoints = score.getPoints();
        openNextScreen();
    }


    @Override
    public void onPointsAdded() {

    }


    /**
     * Left empty; this screen reacts to the score read only through onScoreFound and
     * onScoreNotFound.
     */
    @Override
    public void onReadFailed() {

    }

    @Override
    public void onAddPointFailed() {

    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * The login button and the signup link both use this activity as their listener, so one switch
     * on the view id handles both.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_btn_login:
                if (NetworkHelper.isNetworkAvailable(context)) {
                    // TextUtils.isEmpty counts only zero-length text as empty, so a field of
                    // spaces passes and is sent as typed.
                    if (TextUtils.isEmpty(mobileField.getText()) || TextUtils.isEmpty(passwordField.getText())) {
                        Toast.makeText(context, "Please provide valid detail.", Toast.LENGTH_SHORT).show();
                    } else {
                        // The result arrives later through onUserFound or onUserNotFound; the
                        // progress layout is not shown until onUserFound runs.
                        loginPresenter.loginUser(mobileField.getText().toString(), passwordField.getText().toString());
                    }
                } else {
                    Toast.makeText(context, "No Internet Connection available", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.id_tv_signup:
                // Signup replaces this screen instead of stacking on it, because login is
                // finished.
                Intent intent = new Intent(this, SignupActivity.class);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        context = LoginActivity.this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.id_toolbar);
        setSupportActionBar(toolbar);

        // Static session state is reset each time this screen is created, so a previous user's
        // data cannot leak into the next login.
        AppConstants.currentUser = null;
        AppConstants.currentScore = null;

        progressLayout = (LinearLayout) findViewById(R.id.id_lyt_progressbar);
        progressLayout.setVisibility(View.GONE);

        signupLink = (TextView) findViewById(R.id.id_tv_signup);
        signupLink.setOnClickListener(this);
        mobileField = (EditText) findViewById(R.id.id_et_mobile);
        passwordField = (EditText) findViewById(R.id.id_et_password);
        loginButton = (Button) findViewById(R.id.id_btn_login);
        loginButton.setOnClickListener(this);

        //init user presenter
        loginPresenter = new UserRepository(context, this);

        // prefs must be set before any score callback runs, because openNextScreen reads it.
        prefs = getApplicationContext().getSharedPreferences(AppConstants.prefAppKey, Context.MODE_PRIVATE);
    }

    @Override
    public void onUserNotFound() {
        // The typed fields are kept so the user can correct them and retry.
        Toast.makeText(context, "Login failed. Invalid Credential.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onUserFound(User user) {
        progressLayout.setVisibility(View.VISIBLE);
        Toast.makeText(context, "Login Scuccess. Redirecting to Main screen.", Toast.LENGTH_LONG).show();
        // A null user still gets the toast and the progress view but no score fetch, so
        // openNextScreen is not called on that path.
        if (user != null) {
            AppConstants.currentUser = user;
            AppConstants.userId = user.getUserID();
            AppConstants.inviteCode = user.getInviteCode();

            //Save UserId
            UserIdHelper.saveUserId(context,user.getUserID());
            UserIdHelper.saveInviteCode(context,user.getInviteCode());

            // Points load only after userId is set, because fetchScore is given AppConstants.userId.
            pointsManager = new PointsManager(context, true, this);
            pointsManager.fetchScore(AppConstants.userId);
        }
    }
}
