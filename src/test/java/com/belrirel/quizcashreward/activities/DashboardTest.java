/*
 * Robolectric tests for the dashboard and the screens reached from it. Each test seeds a user into
 * the Firebase database, signs it in, opens screens with the shared helpers and checks the text
 * shown, toasts, dialogs, started intents and stored records. Taps that lead elsewhere are checked
 * by reading the next started intent, either by polling the application's shadow in select or
 * through nextScreen, so the target screen itself never runs. Several tests set AppConstants
 * counters directly to choose which ad path runs; one watch-video test sets them back to zero at
 * its end because they are static and outlive the test.
 */
package com.belrirel.quizcashreward.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.belrirel.quizcashreward.R;
import com.belrirel.quizcashreward.app.AppConstants;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import app.model.Score;
import app.util.UserIdHelper;

/** J7-J10, J19, J20: the dashboard, its drawer, watch-video, profile, about, invite, referrals. */
public class DashboardTest extends ScreenTest {

    /**
     * Seeds a user with the given points and no referrer, signs it in with the same balance using
     * the id seedUser returns, and opens the dashboard.
     */
    private MainActivity main(long points) {
        signIn(seedUser("9100", "MAIN01", "", points), "MAIN01", points);
        return open(MainActivity.class);
    }

    @Test
    public void dashboardShowsPointsAndEachCardOpensItsScreen() throws Exception {
        signIn(seedUser("9101", "CARD01", "", 300), "CARD01", 300);
        // cards and screens are parallel arrays: the card at index i must lead to the screen name
        // at the same index, so both must change together.
        int[] cards = {R.id.id_cv_checkin, R.id.id_cv_quiz, R.id.id_cv_spin, R.id.id_cv_luckySpin, R.id.id_cv_scratch, R.id.id_cv_survey, R.id.id_cv_moreTask};
        String[] screens = {"CheckInActivity", "QuizActivity", "SpinActivity", "LuckySpinActivity", "ScratchActivity", "SurveyActivity", "MoreTaskActivity"};
        for (int i = 0; i < cards.length; i++) {
            // A fresh dashboard is opened for every card, since the tap on the previous card has
            // already started a screen and each check reads the newly started intent.
            MainActivity main = open(MainActivity.class);
            // The header must show 300, the balance passed to both seedUser and signIn.
            assertEquals("300", text(main, R.id.id_title_totalpoint));
            click(main, cards[i]);
            assertEquals(screens[i], nextScreen(main));
        }
    }

    /**
     * Selects the drawer item through the screen's own listener, then polls for a started intent
     * up to 30 times, 100 ms of looper time each, so starts delayed by up to 3 s are caught. It
     * returns the short class name for a screen intent or the data string for an intent that opens
     * a link; a null intent after the wait throws NullPointerException and fails the test.
     */
    private String select(MainActivity main, int item) throws Exception {
        MenuItem menuItem = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(item);
        main.onNavigationItemSelected(menuItem);
        Intent next = null;
        for (int i = 0; i < 30 && next == null; i++) {
            idle(100);
            next = shadowOf(app).getNextStartedActivity();
        }
        return next.getComponent() == null ? next.getDataString() : next.getComponent().getShortClassName();
    }

    @Test
    public void drawerOpensItsScreensLogsOutAndBackClosesItFirst() throws Exception {
        // Starts with 10 points; the drawer items below are all selected one after another on this
        // same dashboard.
        MainActivity main = main(10);
        assertEquals(".activities.WithdrawActivity", select(main, R.id.id_nav_withdraw));
        assertEquals(1, records("Feedback", Map.class).size()); // the Pollfish survey shown first
        assertEquals(".activities.InviteFriendActivity", select(main, R.id.id_nav_invite));
        assertEquals(".activities.ProfileActivity", select(main, R.id.id_nav_profile));
        assertEquals(".activities.AboutActivity", select(main, R.id.id_nav_about));
        assertEquals("https://www.facebook.com/examplepage", select(main, R.id.id_nav_likeus));
        assertEquals(".activities.BrowseWebActivity", select(main, R.id.id_nav_privacy));
        assertEquals(".activities.BrowseWebActivity", select(main, R.id.id_nav_terms));
        assertEquals("http://www.telegram.me/examplechannel", select(main, R.id.id_nav_telegram));
        // Logout leads to the login screen and, as the next line checks, clears the saved user id
        // back to 0.
        assertEquals(".activities.LoginActivity", select(main, R.id.id_nav_Logout));
        assertEquals(0, UserIdHelper.getUserId(app));

        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Opened without animation so the drawer is open at once; the first back press must then
        // close it rather than ask to quit.
        drawer.openDrawer(GravityCompat.START, false);
        main.onBackPressed();
        // Lets the closing animation run in looper time before the slide is settled below.
        idle(1000);
        drawer.computeScroll(); // what drawing would call: the closing slide settles
        idle(10);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // With the drawer shut, the second back press shows the quit question instead.
        main.onBackPressed();
        assertEquals("You want to quit the play?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** The rating dialog, which asks on the dashboard's seventh start. */
    private View ratingDialog() {
        // This is the first start of the dashboard and the loop adds starts two to six; the empty
        // check confirms no dialog appeared in those six starts before the seventh open shows it.
        main(0);
        for (int start = 2; start <= 6; start++) {
            open(MainActivity.class);
        }
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        open(MainActivity.class);
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void ratingDialogHighOpensStoreAndIsNotShownAgain() {
        // A five-star rating alone opens the store page and marks the app as rated, with no button
        // press.
        find(ratingDialog(), RatingBar.class).setRating(5);
        assertEquals("market://details?id=com.belrirel.quizcashreward", shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(UserIdHelper.isRated(app));

        // Only the saved flag is cleared; seven more starts still add no second dialog, so the
        // shown-dialog count stays at the one from the seventh start.
        UserIdHelper.setRated(app, false);
        for (int start = 1; start <= 7; start++) {
            open(MainActivity.class);
        }
        assertEquals(1, ShadowDialog.getShownDialogs().size()); // rated once, never asked again
    }

    @Test
    public void ratingDialogLowStoresFeedback() {
        View dialog = ratingDialog();
        // Two stars take the feedback path instead of the store: the comment typed into the
        // dialog's text box is sent with the rating library's own submit button.
        find(dialog, RatingBar.class).setRating(2);
        find(dialog, EditText.class).setText("More quizzes please");
        dialog.findViewById(com.codemybrainsout.ratingdialog.R.id.dialog_rating_button_feedback_submit).performClick();
        idle(10);
        // The first Feedback record holds the typed comment, and the app counts itself as rated
        // after feedback as well.
        assertEquals("More quizzes please", records("Feedback", Map.class).get(0).get("comment"));
        assertTrue(UserIdHelper.isRated(app));
    }

    @Test
    public void watchVideoSavesFiftyMoreOrSaysNoAd() {
        // One tap on a balance of 100 adds 50: the header reads 150, and the newest stored score
        // holds 150 with wonFrom 7.
        MainActivity main = main(100);
        click(main, R.id.id_cv_watchVideo);
        assertEquals("150", text(main, R.id.id_title_totalpoint));
        assertEquals("Congrats!!! 50 Points added to your account.", ShadowToast.getTextOfLatestToast());
        Score score = latestScore(main, UserIdHelper.getUserId(app));
        assertEquals(150, score.getPoints());
        assertEquals(7, score.getWonFrom());
        // With watchVideoCount set straight to 5 the next tap is refused with the no-ad toast;
        // ScreenTest.setUp puts this count back to 0 before each test.
        AppConstants.watchVideoCount = 5;
        click(main, R.id.id_cv_watchVideo);
        assertEquals("No ad available. Try again later. ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void watchVideoShowsAppLovinAndStartAppAgainUntilEveryNetworkIsAtItsCap() {
        MainActivity main = main(100);
        // Points trace: 100 at the start, 150 after this tap, then 200 and 250 from the two taps
        // served while maxRetries is 0; the fourth tap, with every counter at 10, adds nothing.
        AppConstants.loginAttempts = AppConstants.bonusPoints = AppConstants.maxRetries = 10; // only AppLovin left
        click(main, R.id.id_cv_watchVideo);
        assertEquals("150", text(main, R.id.id_title_totalpoint));
        AppConstants.rewardPoints = 10; // now only StartApp, twice
        AppConstants.maxRetries = 0;
        click(main, R.id.id_cv_watchVideo);
        click(main, R.id.id_cv_watchVideo);
        AppConstants.maxRetries = 10; // every network at its cap
        click(main, R.id.id_cv_watchVideo);
        assertEquals("No ad available. Try again later. ", ShadowToast.getTextOfLatestToast());
        // The counters are static and shared with later tests, so they go back to 0 before the
        // last check, which reads only the header text and is not affected by them.
        AppConstants.loginAttempts = AppConstants.bonusPoints = AppConstants.maxRetries = AppConstants.rewardPoints = 0;
        assertEquals("250", text(main, R.id.id_title_totalpoint));
    }

    @Test
    public void profileShowsUserAndSavesEdits() throws Exception {
        // Points of -1 store no score for this user; the fields below come from the seeded User
        // record: the name is "User " plus the mobile, the email is built from the mobile, and the
        // password is the secret1 given at seeding.
        signIn(seedUser("9102", "PRF001", "", -1), "PRF001", 0);
        ProfileActivity profile = open(ProfileActivity.class);
        idle(10);
        assertEquals("User 9102", text(profile, R.id.id_et_name));
        assertEquals("9102", text(profile, R.id.id_et_mobile));
        assertEquals("9102@mail.test", text(profile, R.id.id_et_email));
        assertEquals("secret1", text(profile, R.id.id_et_password));
        type(profile, R.id.id_et_name, "Ann Lee");
        type(profile, R.id.id_et_password, "secret2");
        // After saving, a new profile screen must read back both the new name and the new
        // password, so the edit is stored and not just shown.
        click(profile, R.id.id_btn_save);
        assertEquals("Profile updated.", ShadowToast.getTextOfLatestToast());
        ProfileActivity again = open(ProfileActivity.class);
        idle(10);
        assertEquals("Ann Lee", text(again, R.id.id_et_name));
        assertEquals("secret2", text(again, R.id.id_et_password));
        // Back from the profile leads to the dashboard, found as the next started screen.
        again.onBackPressed();
        assertEquals("MainActivity", nextScreen(again));
    }

    @Test
    public void aboutShowsNameAndVersionAndBackReturnsToMain() throws Exception {
        // The about screen is opened without seeding or signing in a user; it shows fixed name and
        // version text, and back leads to the dashboard.
        AboutActivity about = open(AboutActivity.class);
        assertEquals("Quiz Cash Reward", text(about, R.id.id_tv_appName));
        assertEquals("Version 1.0", text(about, R.id.id_tv_version));
        about.onBackPressed();
        assertEquals("MainActivity", nextScreen(about));
    }

    @Test
    public void inviteSharesCodeAndStoreLink() {
        // The invite screen shows the signed-in user's invite code and balance.
        signIn(seedUser("9103", "SHR001", "", 250), "SHR001", 250);
        InviteFriendActivity invite = open(InviteFriendActivity.class);
        assertEquals("SHR001", text(invite, R.id.id_tv_inviteCode));
        assertEquals("250", text(invite, R.id.id_title_totalpoint));
        click(invite, R.id.id_btn_invite);
        // The invite button starts a chooser with the share intent carried inside it as
        // EXTRA_INTENT; that intent's text must hold both the invite code and the app's store
        // link.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("SHR001") && text.contains("play.google.com/store/apps/details?id=com.belrirel.quizcashreward"));
    }

    @Test
    public void referralListShowsUsersWhoUsedMyCode() throws Exception {
        // One seeded user names REF001 as its referrer and another names a different code, so the
        // list must count exactly one.
        signIn(seedUser("9104", "REF001", "", -1), "REF001", 0);
        seedUser("9105", "OTH001", "REF001", -1);
        seedUser("9106", "OTH002", "ZZZ999", -1);
        InviteFriendActivity invite = open(InviteFriendActivity.class);
        click(invite, R.id.id_btn_referralList);
        // The button only starts the list screen, so the list is then opened directly to inspect
        // it.
        assertEquals("ReferralListActivity", nextScreen(invite));
        ReferralListActivity list = open(ReferralListActivity.class);
        idle(10);
        assertEquals("Total Referral - 1", text(list, R.id.id_tv_totalReferral));
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.id_rcv_referralList)).getAdapter().getItemCount());

        // A second user whose code nobody used: opening the list gives the no-user toast instead
        // of rows.
        signIn(seedUser("9107", "NON001", "", -1), "NON001", 0);
        open(ReferralListActivity.class);
        idle(10);
        assertEquals("No User Found", ShadowToast.getTextOfLatestToast());
    }
}
