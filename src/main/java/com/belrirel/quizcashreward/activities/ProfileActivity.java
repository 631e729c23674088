/*
 * Loads the user whose id is in AppConstants.userId through UserRepository, fills four fields when
 * onUserFound arrives, and on save copies the fields back into the same User and writes it with
 * updateUser. The activity is its own UserListener, so every repository result lands in one of its
 * four callbacks, each but onUserFound only showing a toast. Saving needs the load to have
 * finished first, because the User object comes only from that callback.
 */
package com.belrirel.quizcashreward.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belrirel.quizcashreward.R;
import com.belrirel.quizcashreward.app.AppConstants;

import app.auth.UserRepository;
import app.model.User;
import app.util.IdUtil;

/**
 * Shows the logged-in user's name, mobile, e-mail and password, and saves edits through
 * UserRepository.updateUser.
 */
public class ProfileActivity extends AppCompatActivity implements UserRepository.UserListener {
    Context context;
    private EditText nameField, mobileField, emailField, passwordField;
    private UserRepository userRepository;
    /**
     * Null until onUserFound runs; saveProfile does nothing while it is null.
     */
    private User user;

    public void saveProfile() {
        // Tapping save before the load answers, or after onUserNotFound, does nothing.
        if (user == null) {
            return;
        }
        // Fields are written into the loaded User, so values the screen does not edit go back
        // unchanged.
        user.setName(nameField.getText().toString());
        user.setMobile(mobileField.getText().toString());
        user.setEmail(emailField.getText().toString());
        // Stored the way sign-up stores it, so login still matches
        user.setPassword(IdUtil.encryptPassword(passwordField.getText().toString()));
        userRepository.updateUser(user);
    }

    /**
     * Starts MainActivity and finishes this screen; back and the toolbar's up button both use it.
     */
    public void goToMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        goToMain();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        context = this;

        Toolbar toolbar = findViewById(R.id.id_toolbar);
        toolbar.setTitle(getString(R.string.title_activity_profile));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        nameField = findViewById(R.id.id_et_name);
        mobileField = findViewById(R.id.id_et_mobile);
        emailField = findViewById(R.id.id_et_email);
        passwordField = findViewById(R.id.id_et_password);
        Button saveButton = findViewById(R.id.id_btn_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProfile();
            }
        });

        // Created after the views are bound, since onUserFound writes into them.
        userRepository = new UserRepository(context, this);
        userRepository.loadUserById(AppConstants.userId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            goToMain();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onUserFound(User u) {
        user = u;
        nameField.setText(u.getName());
        mobileField.setText(u.getMobile());
        emailField.setText(u.getEmail());
        // The stored password is decoded with IdUtil.decryptPassword so the field shows what the
        // user typed; saveProfile encodes it again.
        passwordField.setText(IdUtil.decryptPassword(u.getPassword()));
    }

    @Override
    public void onUserNotFound() {
        Toast.makeText(context, "No User Found", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onUserUpdated() {
        Toast.makeText(context, getString(R.string.toast_profileUpdated), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onReadFailed() {
        Toast.makeText(context, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
    }
}
