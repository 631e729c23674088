/*
 * Reads every child of the database's "Users" node once and passes the decoded User objects to a
 * UserListListener, showing a spinner dialog the user cannot cancel while the read runs. Both load
 * methods follow the same path: show the dialog, register a single-value listener, collect
 * children into a fresh list, then call onUsersLoaded or onNoUsers and dismiss the dialog.
 * loadAllUsers keeps every child, while loadReferredUsers keeps only users whose referredBy equals
 * AppConstants.inviteCode, ignoring case. The dialog, the database reference and the listener are
 * created in the constructor and shared by every call.
 */
package app.auth;

import android.app.ProgressDialog;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

import app.model.User;
import com.belrirel.quizcashreward.app.AppConstants;

public class UserListLoader {

    FirebaseDatabase db;
    DatabaseReference usersReference;
    ProgressDialog progressDialog;
    private UserListListener listener;

    /**
     * The dialog is created once here and reused, so each load reconfigures and reshows the same
     * dialog.
     */
    public UserListLoader(Context _context, UserListListener _listener) {
        listener = _listener;
        db = FirebaseDatabase.getInstance();
        usersReference = db.getReference("Users");
        progressDialog = new ProgressDialog(_context);
    }

    public void loadAllUsers() {
        // A new list per call keeps one load's results out of the next; the callback fills it
        // after this method has returned.
        final List<User> users = new ArrayList<>();
        showProgress();
        usersReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A missing node, a node that yields no users and a cancelled read all end in
                // onNoUsers, so the listener cannot tell an empty node from a failed read.
                if (dataSnapshot.exists()) {
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        users.add(snapshot.getValue(User.class));
                    }
                    if (users.size() > 0) {
                        listener.onUsersLoaded(users);
                        hideProgress();
                    } else {
                        listener.onNoUsers();
                        hideProgress();
                    }
                } else {
                    listener.onNoUsers();
                    hideProgress();
                }
            }

            // Read errors, such as denied permission, are reported like an empty result, and the
            // dialog is still dismissed.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                listener.onNoUsers();
                hideProgress();
            }
        });
    }

    public void loadReferredUsers() {
        final List<User> users = new ArrayList<>();
        showProgress();
        usersReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        // Matching ignores case: with an invite code of "AB12", a user whose
                        // referredBy is "ab12" is kept.
                        if (snapshot.getValue(User.class).getReferredBy().equalsIgnoreCase(AppConstants.inviteCode))
                            users.add(snapshot.getValue(User.class));
                    }
                    if (users.size() > 0) {
                        listener.onUsersLoaded(users);
                        hideProgress();
                    } else {
                        listener.onNoUsers();
                        hideProgress();
                    }
                } else {
                    listener.onNoUsers();
                    hideProgress();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                listener.onNoUsers();
                hideProgress();
            }
        });
    }

    /**
     * Dismisses only while the dialog is showing, so calling it again after it has closed does
     * nothing.
     */
    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * The message, spinner style and non-cancelable flag are set again before each show, so the
     * back key cannot close the dialog while a read is pending.
     */
    public void showProgress() {
        progressDialog.setMessage("Please wait...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Each load ends with exactly one of these two calls.
     */
    public interface UserListListener {
        void onUsersLoaded(List<User> users);

        void onNoUsers();
    }
}
