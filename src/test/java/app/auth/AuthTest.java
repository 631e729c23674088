package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.model.Score;
import app.model.User;
import app.model.WithdrawRecord;

@RunWith(RobolectricTestRunner.class)
public class AuthTest {
    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private Score found;
    private User user;

    private final UserRegistrar.RegistrationListener registration = new UserRegistrar.RegistrationListener() {
        public void onRegistrationSuccess() { events.add("registered"); }
        public void onReferralSuccess() { events.add("referral"); }
        public void onUserExists() { events.add("exists"); }
        public void onInviteInvalid() { events.add("invalid"); }
        public void onRegistrationFailed() { events.add("failed"); }
    };
    private final UserRepository.UserListener users = new UserRepository.UserListener() {
        public void onUserFound(User u) { user = u; }
        public void onUserNotFound() { events.add("notFound"); }
        public void onUserUpdated() { }
        public void onReadFailed() { }
    };
    private final PointsManager.PointsListener points = new PointsManager.PointsListener() {
        public void onPointsAdded() { events.add("added"); }
        public void onScoreFound(Score score) { found = score; }
        public void onScoreNotFound() { events.add("noScore"); }
    };

    @Before
    public void setUp() {
        FirebaseDatabase.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private long signUpAndLogIn(String mobile, String inviteCode) {
        new UserRegistrar(activity, registration).registerUser("Ann", mobile, mobile + "@mail.test", "pw1", "pw1", "", inviteCode);
        idle();
        new UserRepository(activity, users).loginUser(mobile, "pw1");
        idle();
        return user.getUserID();
    }

    private void saveScore(long userId, long balance) {
        Score score = new Score();
        score.setUserID(userId);
        score.setScoreID(app.util.IdUtil.generateId());
        score.setPoints(balance);
        new PointsManager(activity, true, points).submitScore(score);
        idle();
    }

    @Test
    public void signUpThenLogIn() {
        assertTrue(signUpAndLogIn("9000000001", "ANN1") > 0);
        assertEquals("ANN1", user.getInviteCode());
        new UserRepository(activity, users).loginUser("9000000001", "wrong");
        idle();
        new UserRegistrar(activity, registration).registerUser("Bob", "9000000001", "bob@mail.test", "x", "x", "", "BOB1");
        idle();
        assertEquals(List.of("registered", "notFound", "exists"), events);
    }

    @Test
    public void latestRecordIsTheBalanceAndReferralAddsHundred() {
        long inviter = signUpAndLogIn("9000000002", "INV2");
        new PointsManager(activity, true, points).fetchScore(inviter);
        idle();
        saveScore(inviter, 10);
        saveScore(inviter, 40);
        new UserRegistrar(activity, registration).checkReferral("INV2");
        idle();
        new PointsManager(activity, true, points).fetchScore(inviter);
        idle();
        assertEquals(140, found.getPoints());
        assertEquals(6, found.getWonFrom());
        assertEquals(List.of("registered", "noScore", "added", "added", "referral", "referral"), events);
    }

    @Test
    public void withdrawRequestIsListedAsPending() {
        final List<WithdrawRecord> pending = new ArrayList<>();
        WithdrawApi.WithdrawListener listener = new WithdrawApi.WithdrawListener() {
            public void onWithdrawAccepted() { events.add("accepted"); }
            public void onWithdrawRequestsLoaded(List<WithdrawRecord> records) { pending.addAll(records); }
        };
        WithdrawRecord record = new WithdrawRecord();
        record.setWithdrawID(7);
        record.setWithdrawPoints("5000");
        new WithdrawApi(activity, true, listener).saveWithdraw(record);
        idle();
        new WithdrawApi(activity, true, listener).loadWithdrawRequests();
        idle();
        assertEquals(List.of("accepted"), events);
        assertEquals("5000", pending.get(0).getWithdrawPoints());
    }
}
