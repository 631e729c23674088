/*
 * Tests the admin screens under Robolectric: withdraw requests, the user list, the all-scores list
 * and the report menu. Before each test the FirebaseDatabase is reset, two users are registered
 * and logged in through UserRegistrar and UserRepository, three scores and two withdraw requests
 * are saved, and the main looper is idled after every call so listener results arrive before the
 * next step. The class is itself the listener for all four APIs; of its callbacks only onUserFound
 * keeps anything, storing the user in found for signUp and the deactivate check. Screens are built
 * with Robolectric and their RecyclerView rows are bound by hand to read their text.
 */
package com.belrirel.quizcashreward.mylord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.belrirel.quizcashreward.R;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.auth.PointsManager;
import app.auth.UserRegistrar;
import app.auth.UserRepository;
import app.auth.WithdrawApi;
import app.model.Score;
import app.model.User;
import app.model.WithdrawRecord;
import app.util.IdUtil;

@RunWith(RobolectricTestRunner.class)
public class AdminTest implements UserRegistrar.RegistrationListener, UserRepository.UserListener,
        PointsManager.PointsListener, WithdrawApi.WithdrawListener {
    private Activity host;
    /**
     * Overwritten by each onUserFound, so it is only meaningful right after a lookup followed by
     * idle().
     */
    private User found;
    /**
     * User ids returned by signUp, used to seed scores and withdrawals and to match the detail
     * dialog text.
     */
    private long ann, bob;

    public void onRegistrationSuccess() { }
    public void onReferralSuccess() { }
    public void onUserExists() { }
    public void onInviteInvalid() { }
    public void onRegistrationFailed() { }
    public void onUserFound(User u) { found = u; }
    public void onUserNotFound() { }
    public void onUserUpdated() { }
    public void onReadFailed() { }

    @Before
    public void setUp() {
        // Clears data between tests so counts such as Total User - 2 and the two pending requests
        // hold.
        FirebaseDatabase.reset();
        // A plain Activity gives the API classes a context.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        ann = signUp("Ann", "9000000011");
        bob = signUp("Bob", "9000000012");
        // Saved in this order, so Ann's newest score is 25 and her list reads 25 then 10, and
        // Bob's only score is 30; the tests expect wonFrom 1, 2 and 3 to be labelled Daiy Check
        // In, Quiz and Spin.
        score(ann, 10, 1);
        score(bob, 30, 2);
        score(ann, 25, 3);
        // Withdraw points are strings; Ann's request is saved first and is the first row in the
        // request list.
        withdraw(ann, "20");
        withdraw(bob, "30");
    }

    private void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    private long signUp(String name, String mobile) {
        // Registers with password pw1 and an email derived from the mobile, then logs in with the
        // same pair so onUserFound fills found; the returned id is therefore the one stored for
        // that user.
        new UserRegistrar(host, this).registerUser(name, mobile, mobile + "@mail.test", "", "pw1", "", name);
        idle();
        new UserRepository(host, this).loginUser(mobile, "pw1");
        idle();
        return found.getUserID();
    }

    private void score(long userId, long balance, int wonFrom) {
        Score score = new Score();
        score.setScoreID(IdUtil.generateId());
        score.setUserID(userId);
        score.setPoints(balance);
        score.setWonFrom(wonFrom);
        new PointsManager(host, true, this).submitScore(score);
        idle();
    }

    private void withdraw(long userId, String points) {
        WithdrawRecord record = new WithdrawRecord();
        record.setWithdrawID(IdUtil.generateId());
        record.setUserID(userId);
        record.setWithdrawPoints(points);
        new WithdrawApi(host, true, this).saveWithdraw(record);
        idle();
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // The idle after setup runs work queued on the main looper during creation before the
        // caller reads the views.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    @SuppressWarnings("unchecked")
    private View row(RecyclerView list, int position) {
        // Creates and binds a holder without layout to read one row; the view type is always 0,
        // and the raw Adapter type is the reason unchecked is suppressed.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private List<String> scoreRows(Intent intent) {
        RecyclerView list = open(AllScoreListActivity.class, intent).findViewById(R.id.id_rcv_scoreList);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each row is bound twice, once per field, and the texts are joined as points then
            // source label.
            rows.add(text(row(list, i), R.id.id_tv_point) + " " + text(row(list, i), R.id.id_tv_wonfrom));
        }
        return rows;
    }

    @Test
    public void withdrawRequestsShowUserAndPaidLeavesThePending() {
        WithdrawRequestActivity screen = open(WithdrawRequestActivity.class, null);
        RecyclerView list = screen.findViewById(R.id.id_rcv_withdrawRequestList);
        assertEquals(2, list.getAdapter().getItemCount());
        // The detail button opens an AlertDialog whose message starts with Ann's name and id; its
        // negative button starts the score list for her, read from the intent it started.
        row(list, 0).findViewById(R.id.btnUserDetails).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(text(dialog.getWindow().getDecorView(), android.R.id.message).startsWith("Name: Ann\nUserId: " + ann));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(List.of("25 Spin", "10 Daiy Check In"), scoreRows(shadowOf(screen).getNextStartedActivity()));

        // Paying Ann's request removes it and leaves Bob's 30 shown as pending; paying that last
        // one leaves the list with no adapter rather than an empty one.
        row(list, 0).findViewById(R.id.btnUserPaid).performClick();
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("30 (Pending)", text(row(list, 0), R.id.tvDescription));
        row(list, 0).findViewById(R.id.btnUserPaid).performClick();
        idle();
        assertNull(list.getAdapter());
    }

    @Test
    public void usersShowLatestBalanceAndDeactivateMakesInactive() {
        UserListActivity screen = open(UserListActivity.class, null);
        assertEquals("Total User - 2", text(screen.getWindow().getDecorView(), R.id.id_tv_totalUser));
        RecyclerView list = screen.findViewById(R.id.id_rcv_userList);
        // Rows come Bob first, then Ann, and each shows the points of the user's newest score, so
        // Ann shows 25, not 10 or their sum 35.
        View bobRow = row(list, 0), annRow = row(list, 1);
        assertEquals("Bob 30", text(bobRow, R.id.id_tv_name) + " " + text(bobRow, R.id.id_tv_totalBalance));
        assertEquals("Ann 25", text(annRow, R.id.id_tv_name) + " " + text(annRow, R.id.id_tv_totalBalance));
        // Done twice to check that a second open yields the same two rows.
        for (int i = 0; i < 2; i++) {
            annRow.findViewById(R.id.id_btn_userAllScore).performClick();
            assertEquals(List.of("25 Spin", "10 Daiy Check In"), scoreRows(shadowOf(screen).getNextStartedActivity()));
        }

        // Deactivating Ann is checked by reloading both users: only Ann's isActive becomes 0.
        annRow.findViewById(R.id.id_btn_deactive).performClick();
        idle();
        new UserRepository(host, this).loadUserById(ann);
        idle();
        assertEquals(0, found.getIsActive());
        new UserRepository(host, this).loadUserById(bob);
        idle();
        assertEquals(1, found.getIsActive());
    }

    @Test
    public void allScoresNewestFirstWithTheirSources() {
        // A zero-point score with wonFrom 8 saved last heads the newest-first list, labelled
        // Withdraw.
        score(bob, 0, 8);
        WithdrawRequestActivity screen = open(WithdrawRequestActivity.class, null);
        // The score button opens the list for every user, so all four scores of both users appear.
        screen.findViewById(R.id.id_btn_score).performClick();
        assertEquals(List.of("0 Withdraw", "25 Spin", "30 Quiz", "10 Daiy Check In"),
                scoreRows(shadowOf(screen).getNextStartedActivity()));
    }

    @Test
    public void pendingPaymentsOpensTheWithdrawRequests() {
        AllReportActivity report = open(AllReportActivity.class, null);
        report.findViewById(R.id.id_btn_pendingPayment).performClick();
        Intent intent = shadowOf(report).getNextStartedActivity();
        // Only the intent's target class is checked; the screen is then built from that same
        // intent and still lists both requests.
        assertEquals(WithdrawRequestActivity.class.getName(), intent.getComponent().getClassName());
        WithdrawRequestActivity requests = open(WithdrawRequestActivity.class, intent);
        assertEquals(2, ((RecyclerView) requests.findViewById(R.id.id_rcv_withdrawRequestList)).getAdapter().getItemCount());
    }
}
