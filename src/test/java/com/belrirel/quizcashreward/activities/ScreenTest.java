/*
 * Base class for the screen tests, run under Robolectric. Before each test setUp calls
 * AppStart.startStandIns, takes the application, grants the storage-write permission and resets
 * the AppConstants user and ad fields, which are static and would otherwise carry over. Helpers
 * open activities fully, run the paused main looper for given amounts of time, read and set view
 * text, and find the next started screen. Others seed User and Score records into the Firebase
 * database and read them back, and signIn copies a user into both the saved preferences and
 * AppConstants. The looper is idled after clicks and reads so callbacks land before a helper
 * returns.
 */
package com.belrirel.quizcashreward.activities;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrirel.quizcashreward.AppStart;
import com.belrirel.quizcashreward.app.AppConstants;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.auth.PointsManager;
import app.model.Score;
import app.model.User;
import app.util.IdUtil;
import app.util.UserIdHelper;

/** What the screens' tests share: the stand-ins, a fresh database and process state, seeding. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
    /**
     * The application under test, fetched again in each setUp.
     */
    Application app;
    /**
     * Written by the score callback in latestScore; it is a field so the anonymous listener can
     * assign it.
     */
    Score latest;

    @Before
    public void setUp() throws Exception {
        AppStart.startStandIns();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppConstants.userId = 0;
        AppConstants.inviteCode = "";
        AppConstants.totalPoints = 0;
        AppConstants.watchVideoCount = 0;
        AppConstants.adNetworksShown = null;
    }

    static void idle(long millis) {
        // Runs every main-looper task due within the given time while advancing the clock; the
        // other helpers call it so posted work and database callbacks land.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static <T extends Activity> T open(Class<T> type) {
        // setup takes the activity through create, start and resume until it is visible.
        return Robolectric.buildActivity(type).setup().get();
    }

    /** The next screen of the app the activity starts, waiting through its delays. */
    static Intent next(Activity activity) throws InterruptedException {
        return AppStart.waitForNext(activity, 3000);
    }

    static String nextScreen(Activity activity) throws InterruptedException {
        Intent intent = next(activity);
        // Null when nothing started; otherwise, for example, .activities.QuizActivity becomes
        // QuizActivity.
        return intent == null ? null : intent.getComponent().getShortClassName().replace(".activities.", "");
    }

    static String text(Activity activity, int id) {
        // Throws ClassCastException if the view is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // 10 ms of looper time lets the work posted by the click run before the caller asserts.
        idle(10);
    }

    /** The first view of the type under root, depth first. */
    static <T extends View> T find(View root, Class<T> type) {
        // Checks root itself first, then recurses into each child in order; returns null when
        // nothing under root matches.
        if (type.isInstance(root)) return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** Stores a user with password "secret1" as sign-up would, and a score when points >= 0. */
    static long seedUser(String mobile, String inviteCode, String referredBy, long points) {
        User user = new User();
        user.setUserID(IdUtil.generateId());
        user.setName("User " + mobile);
        user.setMobile(mobile);
        user.setEmail(mobile + "@mail.test");
        // The password is stored as IdUtil.encryptPassword gives it, the way sign-up stores it.
        user.setPassword(IdUtil.encryptPassword("secret1"));
        user.setInviteCode(inviteCode);
        user.setReferredBy(referredBy);
        user.setIsActive(1);
        // push files the user under a new generated key, so seeding the same mobile twice makes
        // two records.
        FirebaseDatabase.getInstance().getReference("Users").push().setValue(user);
        // Negative points seed no score, which the profile and referral tests rely on.
        if (points >= 0) {
            Score score = new Score();
            score.setScoreID(IdUtil.generateId());
            score.setUserID(user.getUserID());
            score.setPoints(points);
            FirebaseDatabase.getInstance().getReference("Scores").push().setValue(score);
        }
        return user.getUserID();
    }

    /** Keeps the user as a login does, for screens started directly. */
    void signIn(long userId, String inviteCode, long points) {
        // Saved both in preferences and in AppConstants, since screens opened directly skip login
        // and find the user in these.
        UserIdHelper.saveUserId(app, userId);
        UserIdHelper.saveInviteCode(app, inviteCode);
        AppConstants.userId = userId;
        AppConstants.inviteCode = inviteCode;
        AppConstants.totalPoints = points;
    }

    /** Every record stored under the node, read back as the type. */
    static <T> List<T> records(String node, Class<T> type) {
        final List<T> found = new ArrayList<>();
        // The single-value read delivers through the looper; idle(10) lets it fill found before
        // returning, and a cancelled read leaves the list empty.
        FirebaseDatabase.getInstance().getReference(node).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot child : snapshot.getChildren()) found.add(child.getValue(type));
            }

            public void onCancelled(DatabaseError error) { }
        });
        idle(10);
        return found;
    }

    Score latestScore(Activity activity, long userId) {
        // Cleared first so a score from an earlier call is never returned; it stays null if no
        // score arrives within 10 ms of looper time.
        latest = null;
        new PointsManager(activity, false, new PointsManager.PointsListener() {
            public void onScoreFound(Score score) { latest = score; }
        }).fetchScore(userId);
        idle(10);
        return latest;
    }
}
