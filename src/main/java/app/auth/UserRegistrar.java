/*
 * Registers a new user under the database's "Users" node and can credit the owner of an invite
 * code with referral points. registerUser builds a User from the form fields, then saveIfNew reads
 * every stored user once and either reports onUserExists or pushes the new user, ending in
 * onRegistrationSuccess or onRegistrationFailed. checkReferral separately scans for the user who
 * owns an invite code, loads that user's Score through PointsManager, adds 100 points and writes
 * it back, then reports onReferralSuccess or onInviteInvalid. Both scans share the matchedUser
 * field and reset it when they start, so a scan started while another is pending clears the
 * earlier match.
 */
package app.auth;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.UUID;

import app.model.Score;
import app.model.User;
import app.util.DateHelper;
import app.util.IdUtil;

public class UserRegistrar {

    FirebaseDatabase database;
    DatabaseReference usersReference;
    Context context;
    User matchedUser = null;
    ProgressDialog progressDialog;
    private RegistrationListener listener;

    /**
     * The "Users" reference and the dialog are created once and shared by registration and
     * referral checks; the Context is kept for building PointsManager instances.
     */
    public UserRegistrar(Context c, RegistrationListener _listener) {
        context = c;
        listener = _listener;
        database = FirebaseDatabase.getInstance();
        usersReference = database.getReference("Users");
        progressDialog = new ProgressDialog(c);
    }

    // Saves the user only if no stored user has the same mobile number or e-mail
    private void saveIfNew(final User user) {
        // Reset here so that a match left over from an earlier scan does not make the new user
        // look like a duplicate.
        matchedUser = null;
        usersReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // A failed read is reported as onRegistrationFailed, and nothing is saved.
                Log.d("TAG", "checkMobile() error - " + databaseError.getMessage());
                listener.onRegistrationFailed();
                hideProgress();
            }

            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    User dbUser = snapshot.getValue(User.class);
                    if (dbUser.getMobile().equalsIgnoreCase(user.getMobile()) || dbUser.getEmail().equalsIgnoreCase(user.getEmail())) {
                        matchedUser = snapshot.getValue(User.class);
                        hideProgress();
                        // The loop stops at the first match, so later duplicates are not
                        // inspected.
                        break;
                    }
                }
                if (matchedUser != null) {
                    listener.onUserExists();
                    hideProgress();
                } else {
                    saveUser(user);
                }
                // On the save path the write is still pending here, so the dialog closes before
                // saveUser's completion callback runs.
                hideProgress();
            }
        });
    }

    /**
     * push() stores the user under a newly generated child key, which is separate from the userID
     * field; the completion listener turns the write's outcome into exactly one listener call.
     */
    private void saveUser(User user) {
        usersReference.push().setValue(user,
                new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {

                        if (databaseError != null) {
                            hideProgress();
                            listener.onRegistrationFailed();
                        } else {
                            hideProgress();
                            listener.onRegistrationSuccess();
                        }
                    }
                });
    }

    /**
     * Looks up the owner of inviteCode and, if found, adds 100 points to that owner's score; it
     * runs apart from registerUser, so the caller decides when to call it.
     */
    public void checkReferral(final String inviteCode) {
        matchedUser = null;
        showProgress();
        usersReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // A cancelled read only closes the dialog and calls no listener method, so the
                // caller gets no result in this case.
                hideProgress();
            }

            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    User dbUser = snapshot.getValue(User.class);
                    // Case is ignored, so the code "ab12" finds a user whose inviteCode is "AB12".
                    if (dbUser.getInviteCode().equalsIgnoreCase(inviteCode)) {
                        matchedUser = snapshot.getValue(User.class);
                        Log.d("TAG-INVITE", "checkreferral()-> invite found");
                        hideProgress();
                        break;
                    }
                }
                if (matchedUser != null) {
                    Log.d("TAG-INVITE", "invite found -> dbUser != null");
                    // Load the inviter's score and reward it with 100 points
                    PointsManager manager = new PointsManager(context, false, new PointsManager.PointsListener() {
                        @Override
                        public void onScoreFound(Score score) {
                            Log.d("TAG-INVITE", "invite found -> updating score");
                            // Adds to the loaded points, so 250 becomes 350; totalPoints keeps its
                            // loaded value.
                            score.setPoints(score.getPoints() + 100);
                            score.setWonFrom(6);
                            PointsManager manager = new PointsManager(context, false, new PointsManager.PointsListener() {
                                @Override
                                public void onUpdateFailed() {
                                    Log.d("TAG-INVITE", "invite found -> ref score fail");
                                    // A failed write is reported as an invalid invite, the same
                                    // signal as a missing inviter or a missing score.
                                    listener.onInviteInvalid();
                                }

                                @Override
                                public void onScoreUpdated() {
                                    Log.d("TAG-INVITE", "invite found -> ref score added");
                                    listener.onReferralSuccess();
                                }

                                // This instance only runs updateScore, so its fetch callbacks are
                                // left empty.
                                @Override
                                public void onScoreLoaded(Score score) {

                                }

                                @Override
                                public void onScoreNotFound() {

                                }

                                @Override
                                public void onScoreFound(Score score) {

                                }

                                @Override
                                public void onLoadFailed() {

                                }
                            });
                            manager.updateScore(score);
                        }

                        // This instance only runs fetchScore, so its update callbacks are left
                        // empty.
                        @Override
                        public void onUpdateFailed() {

                        }

                        @Override
                        public void onScoreNotFound() {
                            // An inviter with no stored score makes the invite invalid even though
                            // the code matched a user.
                            listener.onInviteInvalid();
                        }

                        @Override
                        public void onLoadFailed() {
                            listener.onInviteInvalid();
                        }

                        @Override
                        public void onScoreUpdated() {

                        }
                    });
                    manager.fetchScore(matchedUser.getUserID());
                    // The dialog closes as soon as the fetch starts, before the score is read or
                    // updated.
                    hideProgress();
                } else {
                    // No user owns that code, so no database write happens.
                    listener.onInviteInvalid();
                }
            }
        });
    }

    /**
     * Dismisses only while the dialog is showing, so calling it repeatedly does nothing more.
     */
    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * The dialog is set up again before each show and cannot be closed with the back key.
     */
    public void showProgress() {
        progressDialog.setMessage("Please wait...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void registerUser(String name, String phone, String email, String password, String confirmPassword, String referredBy, String inviteCode) {
        showProgress();
        final User user = new User();
        // This generated ID is what checkReferral later passes to fetchScore when this user's
        // invite code is used.
        user.setUserID(IdUtil.generateId());
        user.setIsActive(1);
        user.setName(name);
        user.setMobile(phone);
        user.setEmail(email);
        user.setInviteCode(inviteCode);
        user.setDOJ(DateHelper.getCurrentDate());
        // An exception while encrypting or setting the remaining fields stops registration before
        // the database is read and reports onRegistrationFailed.
        try {
            user.setPassword(IdUtil.encryptPassword(confirmPassword));
            user.setReferredBy(referredBy);
            // A random UUID string is stored here, so each registration gets a new value.
            user.setIMEI(UUID.randomUUID().toString());
            saveIfNew(user);

        } catch (Exception e) {
            listener.onRegistrationFailed();
        }
    }

    /**
     * Registration ends in onRegistrationSuccess, onUserExists or onRegistrationFailed; a referral
     * check ends in onReferralSuccess or onInviteInvalid, and reports nothing if its read is
     * cancelled.
     */
    public interface RegistrationListener {
        void onRegistrationSuccess();

        void onReferralSuccess();

        void onUserExists();

        void onInviteInvalid();

        void onRegistrationFailed();
    }
}
