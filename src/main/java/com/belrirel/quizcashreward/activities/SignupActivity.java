/*
 * Runs the sign-up form: a submit checks the network first, then the form fields, then the terms
 * checkbox, and only then hands the typed values plus a freshly generated six-character code to
 * the UserRegistrar built in onCreate. Results come back through the RegistrationListener methods
 * this activity implements. On success, a non-empty invite field starts a referral check and the
 * login screen opens 2.3 seconds later; otherwise it opens at once. The terms text gets clickable
 * spans that write the page to show into shared AppConstants fields before starting
 * BrowseWebActivity. Back, toolbar home and the login link all go to LoginActivity and finish this
 * screen.
 */
package com.belrirel.quizcashreward.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belrirel.quizcashreward.R;
import com.belrirel.quizcashreward.app.AppConstants;

import java.security.SecureRandom;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.auth.UserRegistrar;
import app.util.NetworkHelper;

public class SignupActivity extends AppCompatActivity implements View.OnClickListener, UserRegistrar.RegistrationListener {

    /**
     * Set to this in onCreate; every Toast and Intent here uses it, so none of these methods work
     * before onCreate has run.
     */
    Context context;
    private EditText nameField, mobileField, emailField, passwordField, confirmPasswordField, referralField;
    private Button signupButton;
    private TextView loginLink, termsText;
/**
 * Created in onCreate with this activity as both context and listener, so its outcomes arrive in
 * the callback methods below.
 */
private UserRegistrar presenter;
    CheckBox termsCheckBox;
    /**
     * The initial value is replaced by generateReferralCode on every submit that passes all
     * checks, before it is sent.
     */
    String referralCode = "Sample";

    /**
     * Finishing this activity keeps the sign-up screen off the back stack once login opens.
     */
    private void openLogin() {
        Intent intent = new Intent(context, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Each check stops the attempt with its own toast, so validateForm and its field errors only
     * run when a network is available, and the checkbox is read only after the fields pass.
     */
    private void attemptSignup() {
        if (NetworkHelper.isNetworkAvailable(context)) {
            if (validateForm()) {
                if (termsCheckBox.isChecked()) {
                    // gen referral code
                    referralCode = generateReferralCode();
// Values are sent exactly as typed, without trimming, so spaces around a name or email reach the
// registrar unchanged.
String name=nameField.getText().toString();
                    String phoneNumber=mobileField.getText().toString();
                    String email=emailField.getText().toString();
                    String password=passwordField.getText().toString();
                    String confirmPassword=confirmPasswordField.getText().toString();
                    String invitereferralCode=referralField.getText().toString();
                    String userReferralCode=referralCode;
                    // The outcome is reported through onRegistrationSuccess, onUserExists or
                    // onRegistrationFailed on this activity, which the presenter received as its
                    // listener.
                    presenter.registerUser(name, phoneNumber, email, password, confirmPassword, invitereferralCode, userReferralCode);

                } else {
                    Toast.makeText(context, "Please accept Terms and Condition.", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, "Please provide required detail.", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, "No internet Connection available", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRegistrationSuccess() {
        Toast.makeText(context, "Sign up success. Redirecting to login page.", Toast.LENGTH_SHORT).show();
        // check the entered referral code before leaving
        if (!TextUtils.isEmpty(referralField.getText().toString())) {
Log.d("TAG-INVITE","signupsucess()->checkreferral");
presenter.checkReferral(referralField.getText().toString());
            // The 2300 ms delay gives checkReferral time to run before this activity finishes;
            // onReferralSuccess and onInviteInvalid are empty, so the referral result never
            // changes where the user goes next.
            final android.os.Handler handler = new android.os.Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    openLogin();
                }
            }, 2300);
        } else {
            openLogin();
        }
    }

    public boolean isValidEmail(String target) {
        String EMAIL_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

        Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        Matcher matcher = pattern.matcher(target);

        return matcher.matches();
    }

    /**
     * The loop counts from 6 down to 1, so it draws six characters from 36 uppercase letters and
     * digits, giving 36^6 = 2,176,782,336 possible codes; uniqueness against other users is not
     * checked here.
     */
    public String generateReferralCode() {
        char[] chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".toCharArray();
        StringBuilder sb = new StringBuilder();
        Random random = new SecureRandom();
        for (int i = 6; i > 0; i--) {
            char c = chars[random.nextInt(chars.length)];
            sb.append(c);
        }
        String output = sb.toString();
        Toast.makeText(context, "Code - " + output, Toast.LENGTH_LONG).show();
        return output;
    }

    /**
     * The two arrays are parallel: find[i] gets replace[i], so replace needs at least as many
     * entries as find. Each phrase is located with indexOf, so only its first occurrence becomes a
     * link, and every phrase must appear in the text because a start of -1 is not a valid span
     * range.
     */
    public void makeLinksClickable(TextView textView, String[] find, ClickableSpan[] replace) {
        SpannableString ss = new SpannableString(textView.getText());
        for (int i = 0; i < find.length; i++) {
            {
                String phrase = find[i];
                ClickableSpan clickableSpanReplace = replace[i];

                int start = textView.getText().toString().indexOf(phrase);
                int end = start + phrase.length();
                ss.setSpan(clickableSpanReplace, start, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        // Without LinkMovementMethod the spans would draw but never receive clicks; the
        // transparent highlight hides the tap background.
        textView.setHighlightColor(Color.TRANSPARENT);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(ss, TextView.BufferType.SPANNABLE);
    }
    /**
     * The page to show travels through static AppConstants fields rather than intent extras, so
     * both must be written before the activity starts.
     */
    public void openPrivacyPolicy() {
        AppConstants.webPageUrl =AppConstants.privacyPolicyUrl;
        AppConstants.currentPage =1;
        startActivity(new Intent(context, BrowseWebActivity.class));
    }

    public void openTermsOfService() {
        AppConstants.webPageUrl =AppConstants.termsOfServiceUrl;
        AppConstants.currentPage =1;
        startActivity(new Intent(context, BrowseWebActivity.class));
    }

    public boolean validateForm() {
        boolean isValid = false;
        boolean isNameValid = true, isMobileValid = true, isEmailValid, isPasswordValid = true;

        if (TextUtils.isEmpty(nameField.getText().toString())) {
            isNameValid = false;
            nameField.setError(getString(R.string.err_incorrect_username));
        }

        if (TextUtils.isEmpty(mobileField.getText().toString())) {
            isMobileValid = false;
            mobileField.setError(getString(R.string.err_mobile_required));
        }

        if (TextUtils.isEmpty(emailField.getText().toString())) {
            isEmailValid = false;
            emailField.setError(getString(R.string.err_email_required));
        } else {
            isEmailValid = isValidEmail(emailField.getText().toString());
            if (!isEmailValid) {
                emailField.setError(getString(R.string.err_email_invalid));
            }
        }

        if (TextUtils.isEmpty(passwordField.getText().toString()) || passwordField.getText().length() <= 5) {
            isPasswordValid = false;
            passwordField.setError(getString(R.string.err_password_length));
        }

        // isValid is only assigned in the final branch, so an empty or mismatched confirmation
        // returns false whatever the other flags hold.
        if (TextUtils.isEmpty(confirmPasswordField.getText().toString()))
            confirmPasswordField.setError(getString(R.string.err_password_mismatch));
        else if (!confirmPasswordField.getText().toString().
                equals(passwordField.getText().toString()))
            confirmPasswordField.setError(getString(R.string.err_password_mismatch));
        else
            isValid = isNameValid && isMobileValid && isEmailValid && isPasswordValid;

        return isValid;
    }

    @Override
    public void onUserExists() {
        Toast.makeText(context, "Mobile number already in use. Try login.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRegistrationFailed() {
        Toast.makeText(context, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Left empty; after success, navigation is driven by the timer in onRegistrationSuccess, not
     * by referral results.
     */
    @Override
    public void onInviteInvalid() {

    }

    @Override
    public void onReferralSuccess() {

    }

    @Override
    public void onBackPressed() {
        Intent intent=new Intent(this,LoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Only the sign-up button and login link are registered with this listener; any other id
        // falls through and does nothing.
        switch (v.getId()) {
            case R.id.id_btn_signup:
                attemptSignup();
                break;
            case R.id.id_tv_login:
                openLogin();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        // Must be assigned before the presenter and the span callbacks, which all rely on context.
        context = this;
        presenter=new UserRegistrar(this,this);
        Toolbar toolbar =  findViewById(R.id.id_toolbar);
        toolbar.setTitle(getString(R.string.title_activity_signup));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        nameField = findViewById(R.id.id_et_name);
        mobileField = findViewById(R.id.id_et_mobile);
        emailField = findViewById(R.id.id_et_email);
        passwordField = findViewById(R.id.id_et_password);
        confirmPasswordField = findViewById(R.id.id_et_cnfrmPassword);
        referralField = findViewById(R.id.id_et_reffrence);
        signupButton = findViewById(R.id.id_btn_signup);
        signupButton.setOnClickListener(this);
        loginLink = findViewById(R.id.id_tv_login);
        loginLink.setOnClickListener(this);
        termsCheckBox = findViewById(R.id.id_chkbx_terms);
        termsText = findViewById(R.id.id_tv_terms);

        // Clicking either phrase in the terms text opens its page through openTermsOfService or
        // openPrivacyPolicy.
        ClickableSpan termsService = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openTermsOfService();
            }
        };
        ClickableSpan privacyPolicy = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openPrivacyPolicy();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
            }
        };
        ClickableSpan highlightLink = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Toast.makeText(getApplicationContext(), "Highlight Link", Toast.LENGTH_SHORT).show();
                widget.invalidate();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
                if (termsText.isPressed()) {
                    int selectionStart = termsText.getSelectionStart();
                    if (selectionStart != -1) {
                        String clickString = termsText.getText().toString().substring(termsText.getSelectionStart(), termsText.getSelectionEnd());
                        if (clickString.equals("Highlight Link")) {
                            ds.setColor(Color.RED);
                        } else {
                            ds.setColor(Color.GREEN);
                        }
                    } else {
                        ds.setColor(Color.GREEN);
                    }
                } else {
                    ds.setColor(Color.GREEN);
                }
            }
        };

        //Underline term of service and privacy policy
        String find[] = {
                "Terms of Service", "Privacy Policy"
        };

        //Apply OnClickListener to TextView
        ClickableSpan replace[] = {
                termsService, privacyPolicy
        };
        // The terms TextView's layout text must contain both phrases exactly as written in find,
        // with matching case.
        makeLinksClickable(termsText, find, replace);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // The toolbar up arrow behaves like back, returning to LoginActivity and finishing this
        // screen.
        if (i == android.R.id.home) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
