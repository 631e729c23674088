/*
 * Drives the survey, more-tasks and withdraw screens under Robolectric, using the sign-in, open,
 * click, text and record-reading helpers inherited from ScreenTest. Each test starts with all six
 * static AppConstants task flags cleared, signs a seeded user in and clicks the screen's cards. It
 * then checks one of three outcomes: Feedback comments written by reward handlers, the class of
 * the next started activity, or the Withdraw record and latest Score saved by a confirmed
 * withdrawal. The withdraw tests share withdraw(), which pushes a User and opens the screen, and
 * confirm(), which walks one tier through its dialog.
 */
package com.belrirel.quizcashreward.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.belrirel.quizcashreward.R;
import com.belrirel.quizcashreward.app.AppConstants;
import com.google.firebase.database.FirebaseDatabase;
import com.ixtarel.sdk.IxtarelSdk;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import app.model.Score;
import app.model.User;
import app.model.WithdrawRecord;
import app.util.IdUtil;
import ly.persona.sdk.OfferWallAd;
import ly.persona.sdk.Sdk;

/** J16-J18: surveys, more tasks, withdraw. */
public class TasksTest extends ScreenTest {

    @Before
    public void noTaskDone() {
        // The flags are static and outlive a test, so without this reset a value set by an earlier
        // test in the same JVM would leak in; the two withdraw tests that need every task done set
        // them back to true inside the test, after this has run.
        AppConstants.isQuizDone = AppConstants.isScratchDone = AppConstants.isSpinDone = false;
        AppConstants.isSurveyDone = AppConstants.isMoreTaskDone = AppConstants.isVideoDone = false;
    }

    private String nextStarted() {
        // Robolectric's getNextStartedActivity removes the intent it returns and returns null when
        // nothing was started, so a click that starts nothing ends in a NullPointerException here
        // rather than a failed assertion.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    private static String comment(int index) {
        // Reads the index-th Feedback entry as a map; the tests expect entries in the order their
        // clicks stored them, so index 1 is the second reward.
        return (String) records("Feedback", Map.class).get(index).get("comment");
    }

    /**
     * Starts the SDKs as Main does once the user is known: Persona afresh for this test's
     * application, its wall closed if an earlier test of this JVM left it open.
     */
    private void startSdks() throws Exception {
        // Clearing the static Sdk.instance lets Sdk.init below build a new instance bound to this
        // test's application; the showing flag is declared on OfferWallAd's superclass, so the
        // field is looked up there.
        Field instance = Sdk.class.getDeclaredField("instance"), finished = OfferWallAd.class.getSuperclass().getDeclaredField("showing");
        instance.setAccessible(true);
        instance.set(null, null);
        finished.setAccessible(true);
        // Marks the cached wall for the configured offerwall id as not showing, so a wall opened
        // by an earlier test in this JVM does not carry over.
        finished.set(OfferWallAd.getInstance(app.getString(R.string.PERSONALY_OFFERWALL_ID)), false);
        // Both SDKs receive AppConstants.userId as text, so callers run this only after signIn.
        Sdk.appInfo.setUserId(String.valueOf(AppConstants.userId));
        Sdk.init(app, app.getString(R.string.PERSONALY_APP_ID));
        IxtarelSdk.getInstance().init(app, app.getString(R.string.IXTAREL_API_KEY),
                app.getString(R.string.IXTAREL_API_SECRET), String.valueOf(AppConstants.userId));
    }

    @Test
    public void surveysStorePollfishAndTheoremReachCompletionsAndOpenIxtarelWall() throws Exception {
        signIn(seedUser("9301", "SRV001", "", 0), "SRV001", 0);
        startSdks();
        SurveyActivity survey = open(SurveyActivity.class);
        idle(3000);
        click(survey, R.id.id_cv_pollfish);
        String pollfish = comment(0);
        // Only the prefix is pinned, so text after the survey class may vary; the failing value is
        // used as the message to show what was stored.
        assertTrue(pollfish, pollfish.startsWith("Pollfish :: userid - " + AppConstants.userId + " \n Detail - 100 SurveyClass: Pollfish/Rewarded"));
        assertTrue(AppConstants.isSurveyDone);
        // A second click after a completion gives the not-available toast; comment(1) below then
        // being the TheoremReach entry shows the click stored no second record.
        click(survey, R.id.id_cv_pollfish);
        assertEquals("Survey not available or expired.", ShadowToast.getTextOfLatestToast());

        click(survey, R.id.id_cv_theoremreach);
        // The expected text has two spaces after "Detail -" and must match exactly.
        assertEquals("Theorem :: userid - " + AppConstants.userId + " \n Detail -  Reward Value: 100", comment(1));
        click(survey, R.id.id_cv_ixtarel);
        // The Ixtarel card starts the SDK's welcome screen rather than its survey wall, since this
        // user has not answered the welcome questions.
        assertEquals("com.ixtarel.sdk.SurveysWelcomeActivity", nextStarted());
    }

    @Test
    public void moreTasksStoreAdGemRewardAndOpenEachWall() throws Exception {
        signIn(seedUser("9302", "MTK001", "", 0), "MTK001", 0);
        startSdks();
        MoreTaskActivity more = open(MoreTaskActivity.class);
        click(more, R.id.id_cv_adgem);
        // The AdGem card stores its reward at once, with the amount written as -100, and sets the
        // more-task flag.
        assertEquals("adgem offer completed - amount won -100", comment(0));
        assertTrue(AppConstants.isMoreTaskDone);
        click(more, R.id.id_cv_personaly);
        // Each of the remaining three cards starts a different SDK wall; nextStarted consumes each
        // intent, so every assertion sees only the start caused by the click just before it.
        assertEquals("ly.persona.sdk.OfferWallActivity", nextStarted());
        click(more, R.id.id_cv_ixtarel);
        assertEquals("com.ixtarel.sdk.OfferWallActivity", nextStarted());
        click(more, R.id.id_cv_ayetstudio);
        assertEquals("com.ayetstudios.publishersdk.OfferwallActivity", nextStarted());
    }

    private WithdrawActivity withdraw(String mobile, int active, long points) {
        User user = new User();
        user.setUserID(IdUtil.generateId());
        user.setMobile(mobile);
        user.setEmail(mobile + "@mail.test");
        user.setIsActive(active);
        FirebaseDatabase.getInstance().getReference("Users").push().setValue(user);
        signIn(user.getUserID(), "WDR001", points);
        WithdrawActivity screen = open(WithdrawActivity.class);
        idle(10);
        return screen;
    }

    /** Opens the tier's confirm dialog, checks its message, confirms and returns the next dialog. */
    private AlertDialog confirm(WithdrawActivity screen, int card, String message) {
        click(screen, card);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The displayed message is also the failure text, so a mismatch shows what the dialog
        // said.
        assertTrue(shadowOf(dialog).getMessage().toString(), shadowOf(dialog).getMessage().toString().contains(message));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        // The positive click makes the activity show its result as a new dialog, so the latest
        // dialog is returned rather than the confirm dialog itself.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void tiersRefuseBalanceUnderTheirPointsAndPendingTasksStop() {
        // 9999 points is one short of the 10000 that the Rs 10 tier deducts in
        // requestStoredAndRemainingBalanceSaved, so every card of tiers 2 to 4 must be refused by
        // toast.
        WithdrawActivity screen = withdraw("9401", 1, 9999);
        assertEquals("9999", text(screen, R.id.id_tv_totalBalance));
        for (int card : new int[]{R.id.id_cv_paytm2, R.id.id_cv_paypal2, R.id.id_cv_paytm3, R.id.id_cv_paypal3, R.id.id_cv_paytm4, R.id.id_cv_paypal4}) {
            // Without the reset a toast left by the previous card could satisfy the assertion.
            ShadowToast.reset();
            click(screen, card);
            assertEquals("Insufficient balance.", ShadowToast.getTextOfLatestToast());
        }
        // Tier 1 is affordable, but with every task flag false the flow stops at Task Pending and
        // stores no Withdraw record.
        AlertDialog pending = confirm(screen, R.id.id_cv_paytm1, "Amount: Rs. 1.0 \n\nTo Number: 9401");
        assertEquals("Task Pending", shadowOf(pending).getTitle());
        assertEquals(0, records("Withdraw", WithdrawRecord.class).size());
        click(screen, R.id.id_lyt_taskdone);
        // The task-done layout answers with a popup window, read as the application's latest
        // popup.
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
    }

    @Test
    public void inactiveAccountIsBanned() {
        // All tasks are marked done so the only remaining reason to refuse is the isActive value
        // of 0.
        AppConstants.isQuizDone = AppConstants.isScratchDone = AppConstants.isSpinDone = true;
        AppConstants.isSurveyDone = AppConstants.isMoreTaskDone = AppConstants.isVideoDone = true;
        WithdrawActivity screen = withdraw("9402", 0, 5000);
        // The PayPal tier names the derived email as the destination instead of the mobile number.
        AlertDialog banned = confirm(screen, R.id.id_cv_paypal1, "To Email: 9402@mail.test");
        assertEquals("Warning!!!", shadowOf(banned).getTitle());
        assertEquals(0, records("Withdraw", WithdrawRecord.class).size());
    }

    @Test
    public void requestStoredAndRemainingBalanceSaved() {
        AppConstants.isQuizDone = AppConstants.isScratchDone = AppConstants.isSpinDone = true;
        AppConstants.isSurveyDone = AppConstants.isMoreTaskDone = AppConstants.isVideoDone = true;
        // 12000 points minus the 10000 the Rs 10 Paytm tier costs leaves 2000, which is saved as a
        // new Score and shown as the balance.
        WithdrawActivity screen = withdraw("9403", 1, 12000);
        AlertDialog done = confirm(screen, R.id.id_cv_paytm2, "Amount: Rs. 10.0");
        assertEquals("Congrats!!!", shadowOf(done).getTitle());
        List<WithdrawRecord> requests = records("Withdraw", WithdrawRecord.class);
        assertEquals(1, requests.size());
        // Points, payment type and user id are joined so one assertion checks the whole stored
        // record.
        assertEquals("10000 Paytm-Rs10 " + AppConstants.userId, requests.get(0).getWithdrawPoints() + " "
                + requests.get(0).getPaymentType() + " " + requests.get(0).getUserID());
        Score score = latestScore(screen, AppConstants.userId);
        assertEquals(2000, score.getPoints());
        // wonFrom 8 is the source the admin score list labels Withdraw.
        assertEquals(8, score.getWonFrom());
        assertEquals("2000", text(screen, R.id.id_tv_totalBalance));
    }
}
