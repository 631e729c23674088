/*
 * Robolectric tests of the account screens: launch, sign-up, login, the sign-up task and the web
 * pages. Each test seeds the database through ScreenTest's helpers and opens a screen. It then
 * drives the screen's views and checks the result through the next screen's class name, toasts,
 * dialogs, preferences and stored records. In these tests, a null from nextScreen means no screen
 * followed. Point values are traced from the seeded amounts, so changing a seed changes the
 * expected numbers.
 */
package com.belrirel.quizcashreward.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.belrirel.quizcashreward.AppStart;
import com.belrirel.quizcashreward.R;
import com.belrirel.quizcashreward.app.AppConstants;
import com.google.firebase.database.FirebaseDatabase;
import com.karumi.dexter.DexterActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import app.auth.UserRegistrar;
import app.model.Score;
import app.model.User;
import app.util.IdUtil;
import app.util.UserIdHelper;

/** J1-J6: launch, sign-up, login, the sign-up task and the web pages. */
public class AccountTest extends ScreenTest {

    /**
     * Storage permission is denied first, so the splash has to route through Dexter's request
     * screen. Once allowPermission grants it, the splash goes on to login, because no user id has
     * been saved.
     */
    @Test
    public void launchAsksPermissionThenOpensLogin() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashScreenActivity splash = open(SplashScreenActivity.class);
        Intent permission = next(splash);
        assertEquals(DexterActivity.class.getName(), permission.getComponent().getClassName());
        AppStart.allowPermission(permission);
        assertEquals("LoginActivity", nextScreen(splash));
    }

    @Test
    public void launchWithStoredUserOpensMainWithBalance() throws Exception {
        // The user is seeded with 40 points, but a newer Score of 70 is pushed, and the title
        // shows 70. So the balance comes from the latest score record, not the seed value.
        long id = seedUser("9001", "CODE01", "", 40);
        Score newer = new Score();
        newer.setUserID(id);
        newer.setPoints(70);
        FirebaseDatabase.getInstance().getReference("Scores").push().setValue(newer);
        UserIdHelper.saveUserId(app, id);
        UserIdHelper.saveInviteCode(app, "CODE01");
        assertEquals("MainActivity", nextScreen(open(SplashScreenActivity.class)));
        assertEquals(id, AppConstants.userId);
        assertEquals("CODE01", AppConstants.inviteCode);
        assertEquals("70", text(open(MainActivity.class), R.id.id_title_totalpoint));
    }

    @Test
    public void secondStartupScreenKeepsUserCodeAndPoints() throws Exception {
        // With no newer score pushed, the second startup screen reports the seeded 45 as
        // totalPoints.
        long id = seedUser("9002", "CODE02", "", 45);
        UserIdHelper.saveUserId(app, id);
        UserIdHelper.saveInviteCode(app, "CODE02");
        assertEquals("MainActivity", nextScreen(open(AfterSplashAdActivity.class)));
        assertEquals(id, AppConstants.userId);
        assertEquals("CODE02", AppConstants.inviteCode);
        assertEquals(45, AppConstants.totalPoints);
    }

    @Test
    public void higherRemoteVersionShowsUpdateDialogAndOfflineStops() {
        // A remote version code of 16 brings up a dialog that cannot be cancelled and stops
        // navigation.
        FirebaseDatabase.getInstance().getReference("Version").child("code").setValue(16);
        open(SplashScreenActivity.class);
        // Lets the clock move forward so the splash's delayed work runs before the checks.
        idle(1600);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        assertNull(shadowOf(app).getNextStartedActivity());

        // With no active network, the same screen shows a network-error toast instead.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        open(SplashScreenActivity.class);
        idle(1600);
        assertEquals("Network error.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The same is checked for both startup screens. After the first navigation, lowering the
     * version opens no second screen, and raising it shows no dialog. The final write restores 15,
     * so the second pass starts from the same value.
     */
    @Test
    public void versionChangeAfterLaunchOpensNothingMore() throws Exception {
        for (Class<? extends Activity> type : Arrays.asList(SplashScreenActivity.class, AfterSplashAdActivity.class)) {
            Activity screen = open(type);
            assertEquals("LoginActivity", nextScreen(screen));
            FirebaseDatabase.getInstance().getReference("Version").child("code").setValue(14);
            assertNull(nextScreen(screen));
            FirebaseDatabase.getInstance().getReference("Version").child("code").setValue(16);
            idle(10);
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            FirebaseDatabase.getInstance().getReference("Version").child("code").setValue(15);
        }
    }

    /**
     * Fills every sign-up field and ticks the terms box. The password and its confirmation both
     * match as secret1; mobile, email and invite come from the caller.
     */
    private static void fillSignup(SignupActivity signup, String mobile, String email, String invite) {
        type(signup, R.id.id_et_name, "Ann");
        type(signup, R.id.id_et_mobile, mobile);
        type(signup, R.id.id_et_email, email);
        type(signup, R.id.id_et_password, "secret1");
        type(signup, R.id.id_et_cnfrmPassword, "secret1");
        type(signup, R.id.id_et_reffrence, invite);
        ((CheckBox) signup.findViewById(R.id.id_chkbx_terms)).setChecked(true);
    }

    @Test
    public void signUpChecksFieldsStoresUserAndRefusesUsedMobile() throws Exception {
        SignupActivity signup = open(SignupActivity.class);
        // An empty submit puts errors on the five required text fields; the invite field is not
        // checked.
        click(signup, R.id.id_btn_signup);
        for (int id : new int[]{R.id.id_et_name, R.id.id_et_mobile, R.id.id_et_email, R.id.id_et_password, R.id.id_et_cnfrmPassword}) {
            assertNotNull(((EditText) signup.findViewById(id)).getError());
        }
        fillSignup(signup, "9003", "ann@mail", "");
        click(signup, R.id.id_btn_signup);
        assertEquals(signup.getString(R.string.err_email_invalid), ((EditText) signup.findViewById(R.id.id_et_email)).getError());
        type(signup, R.id.id_et_email, "ann@mail.test");
        ((CheckBox) signup.findViewById(R.id.id_chkbx_terms)).setChecked(false);
        click(signup, R.id.id_btn_signup);
        assertEquals("Please accept Terms and Condition.", ShadowToast.getTextOfLatestToast());

        ((CheckBox) signup.findViewById(R.id.id_chkbx_terms)).setChecked(true);
        click(signup, R.id.id_btn_signup);
        assertEquals("LoginActivity", nextScreen(signup));
        // Nothing was seeded, so the only record is the new user. It gets a six-character invite
        // code, a positive id and a join date.
        User user = records("Users", User.class).get(0);
        assertEquals("9003", user.getMobile());
        assertEquals(6, user.getInviteCode().length());
        assertTrue(user.getUserID() > 0 && !user.getDOJ().isEmpty());
        // The stored password differs from the typed one, and IdUtil.decryptPassword restores it.
        assertNotEquals("secret1", user.getPassword());
        assertEquals("secret1", IdUtil.decryptPassword(user.getPassword()));

        // The same mobile with a different email is refused and the user count stays at 1, so
        // sign-up refuses a mobile that is already stored.
        SignupActivity again = open(SignupActivity.class);
        fillSignup(again, "9003", "other@mail.test", "");
        click(again, R.id.id_btn_signup);
        assertEquals("Mobile number already in use. Try login.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, records("Users", User.class).size());
    }

    @Test
    public void signUpWithInviteCodeGivesInviterHundred() throws Exception {
        long inviter = seedUser("9004", "INV004", "", 40);
        SignupActivity signup = open(SignupActivity.class);
        fillSignup(signup, "9005", "bob@mail.test", "INV004");
        click(signup, R.id.id_btn_signup);
        assertEquals("LoginActivity", nextScreen(signup));
        Score score = latestScore(signup, inviter);
        // 40 seeded points plus 100 for the referral gives 140, and the inviter's new score
        // records wonFrom as 6.
        assertEquals(140, score.getPoints());
        assertEquals(6, score.getWonFrom());
    }

    @Test
    public void referralIsReportedOnceWhenTheInviterScoreIsUpdated() {
        seedUser("9007", "INV007", "", 40);
        final int[] successes = {0};
        // Calls checkReferral directly with a valid code. After idling, onReferralSuccess must
        // have fired exactly once, even though writing the inviter's score changes the data again.
        new UserRegistrar(open(SignupActivity.class), new UserRegistrar.RegistrationListener() {
            public void onRegistrationSuccess() { }
            public void onReferralSuccess() { successes[0]++; }
            public void onUserExists() { }
            public void onInviteInvalid() { }
            public void onRegistrationFailed() { }
        }).checkReferral("INV007");
        idle(10);
        assertEquals(1, successes[0]);
    }

    /**
     * Logs in through the form and returns the screen that follows, or null when the login is
     * refused.
     */
    private String logIn(String mobile, String password) throws Exception {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.id_et_mobile, mobile);
        type(login, R.id.id_et_password, password);
        click(login, R.id.id_btn_login);
        return nextScreen(login);
    }

    @Test
    public void loginRefusesWrongPasswordThenOpensSignupTaskOnceThenMain() throws Exception {
        long id = seedUser("9006", "LOG006", "", 20);
        LoginActivity login = open(LoginActivity.class);
        // An empty form only raises a validation toast.
        click(login, R.id.id_btn_login);
        assertEquals("Please provide valid detail.", ShadowToast.getTextOfLatestToast());
        assertNull(logIn("9006", "wrong1"));
        assertEquals("Login failed. Invalid Credential.", ShadowToast.getTextOfLatestToast());
        // Password matching is case sensitive, so SECRET1 is refused.
        assertNull(logIn("9006", "SECRET1"));

        // The first successful login opens the sign-up task. Opening that screen once makes the
        // next login go straight to MainActivity.
        assertEquals("SignupTaskActivity", logIn("9006", "secret1"));
        assertEquals(id, UserIdHelper.getUserId(app));
        assertEquals("LOG006", UserIdHelper.getInviteCode(app));
        assertEquals(20, AppConstants.totalPoints);
        open(SignupTaskActivity.class);
        assertEquals("MainActivity", logIn("9006", "secret1"));

        // Pressing back on the login screen asks to confirm leaving the app.
        login.onBackPressed();
        assertEquals("You want to exit the app?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void signupTaskJoinShowsDoneAndSavesFlag() throws Exception {
        SignupTaskActivity task = open(SignupTaskActivity.class);
        // Opening the task screen is enough to set prefMoreTaskKey in the app preferences.
        assertTrue(app.getSharedPreferences(AppConstants.prefAppKey, 0).getBoolean(AppConstants.prefMoreTaskKey, false));
        View done = task.findViewById(R.id.id_btn_done);
        assertEquals(View.GONE, done.getVisibility());
        // Join starts an activity for the channel URL, and Done becomes visible only after 1500 ms
        // of looper time.
        click(task, R.id.id_btn_join);
        assertEquals("http://www.telegram.me/examplechannel", shadowOf(app).getNextStartedActivity().getDataString());
        idle(1500);
        assertEquals(View.VISIBLE, done.getVisibility());
        click(task, R.id.id_btn_done);
        assertEquals("MainActivity", nextScreen(task));
        SignupTaskActivity later = open(SignupTaskActivity.class);
        // Later skips the task and also leads to MainActivity.
        click(later, R.id.id_btn_later);
        assertEquals("MainActivity", nextScreen(later));
    }

    @Test
    public void termsAndPrivacyLinksOpenTheirPages() throws Exception {
        SignupActivity signup = open(SignupActivity.class);
        TextView terms = signup.findViewById(R.id.id_tv_terms);
        ClickableSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class);
        String[] titles = {"Terms of Service", "Privacy Policy"};
        String[] urls = {AppConstants.termsOfServiceUrl, AppConstants.privacyPolicyUrl};
        // The first two clickable spans in the terms text are the terms link and then the privacy
        // link. Each opens BrowseWebActivity, which is checked for the matching toolbar title and
        // loaded URL.
        for (int i = 0; i < 2; i++) {
            links[i].onClick(terms);
            assertEquals("BrowseWebActivity", nextScreen(signup));
            BrowseWebActivity web = open(BrowseWebActivity.class);
            assertEquals(titles[i], ((Toolbar) web.findViewById(R.id.id_toolbar)).getTitle());
            assertEquals(urls[i], shadowOf((WebView) web.findViewById(R.id.id_webView)).getLastLoadedUrl());
        }
    }
}
