/*
 * Reads and updates user records under the Firebase Realtime Database path Users and reports
 * results through a UserListener. loadUserById and loginUser each run a single-value query and
 * show a blocking spinner while it runs. Each also clears the shared user field first, so a null
 * after the scan means no match. updateUser reads the whole node and overwrites four fields of the
 * matching records without showing the dialog. All results arrive asynchronously on the listener.
 */
package app.auth;

import android.app.ProgressDialog;
import android.content.Context;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import app.model.User;
import app.util.IdUtil;

public class UserRepository {
    private UserListener listener;
    ProgressDialog progressDialog;
    FirebaseDatabase database;
    DatabaseReference usersRef;
    /**
     * Holds the last user matched by a lookup. Each lookup clears it first, and it serves as the
     * found flag after the loop.
     */
    User user = null;

    public UserRepository(Context context, UserListener listener) {
        this.listener = listener;
        this.database = FirebaseDatabase.getInstance();
        this.usersRef = database.getReference("Users");
        this.progressDialog = new ProgressDialog(context);
    }

    public void loadUserById(long id) {
        showProgress();
        user = null;
        // The query filters on the userID child equal to id. The loop checks each child's ID again
        // and stops at the first match.
        usersRef.orderByChild("userID")
                .equalTo(id)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        for (DataSnapshot eventsnapshot : dataSnapshot.getChildren()) {
                            if (eventsnapshot.getValue(User.class).getUserID() == id) {
                                user = eventsnapshot.getValue(User.class);
                                listener.onUserFound(user);
                                hideProgress();
                                break;
                            }
                        }

                        // If no child matched, user is still null from the reset above, so
                        // onUserNotFound fires.
                        if (user == null) {
                            listener.onUserNotFound();
                            hideProgress();
                        }

                        // hideProgress checks isShowing, so the repeated calls after a match only
                        // dismiss the dialog once.
                        hideProgress();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        hideProgress();
                    }
                });
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void loginUser(String phone, String password) {
        showProgress();
        user = null;
        // Only users whose mobile equals phone exactly are returned. The loop then checks the
        // number again, ignoring case.
        usersRef.orderByChild("mobile")
                .equalTo(phone)
                .addListenerForSingleValueEvent(new ValueEventListener() {

                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        for (DataSnapshot eventsnapshot : dataSnapshot.getChildren()) {
                            try {
                                // The stored password is decrypted before it is compared with the given one
                                if (eventsnapshot.getValue(User.class).getMobile().equalsIgnoreCase(phone) &&
                                        IdUtil.decryptPassword(eventsnapshot.getValue(User.class).getPassword()).equals(password)) {
                                    user = eventsnapshot.getValue(User.class);
                                    listener.onUserFound(user);
                                    hideProgress();
                                    break;
                                }

                            } catch (Exception ex) {
                                // A child that fails to map or decrypt closes the dialog, and the
                                // loop goes on to the next child. If no child matches,
                                // onUserNotFound still follows.
                                hideProgress();
                            }
                        }

                        if (user == null) {
                            listener.onUserNotFound();
                            hideProgress();
                        }
                        hideProgress();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        hideProgress();
                    }
                });
    }

    public void showProgress() {
        progressDialog.setMessage("Please wait...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void updateUser(User u) {
        // No equalTo filter is set, so the whole Users node is read and scanned. Every child with
        // the same userID is updated, not just the first one.
        usersRef.orderByChild("userID")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        boolean found = false;
                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                            if (snapshot.getValue(User.class).getUserID() == u.getUserID()) {
                                found = true;
                                // Each field is written with its own setValue call, and the writes
                                // are not awaited. onUserUpdated means a match was found, not that
                                // the writes have finished.
                                snapshot.getRef().child("name").setValue(u.getName());
                                snapshot.getRef().child("mobile").setValue(u.getMobile());
                                snapshot.getRef().child("email").setValue(u.getEmail());
                                snapshot.getRef().child("password").setValue(u.getPassword());
                            }
                        }
                        if (found) {
                            listener.onUserUpdated();
                        } else {
                            // onReadFailed covers both a missing user and a cancelled read.
                            listener.onReadFailed();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        System.out.println("The read failed: " + databaseError.getMessage());
                        listener.onReadFailed();
                    }
                });
    }

    public interface UserListener {
        void onUserFound(User u);

        void onUserNotFound();

        void onUserUpdated();

        void onReadFailed();
    }
}
