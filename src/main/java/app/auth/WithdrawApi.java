/*
 * Stores withdraw requests under the Firebase "Withdraw" node, lists the unpaid ones and marks one
 * paid, reporting each outcome through the WithdrawListener given at construction. Each method
 * starts an asynchronous Firebase request and returns; the listener hears the result later in a
 * callback. saveWithdraw and loadWithdrawRequests show the shared ProgressDialog and hide it in
 * their callbacks, while markPaid shows none.
 */
package app.auth;

import android.app.ProgressDialog;
import android.content.Context;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

import app.model.WithdrawRecord;

public class WithdrawApi {
    FirebaseDatabase database;
    DatabaseReference withdrawRef;
    ProgressDialog progressDialog;
    private WithdrawListener listener;
    private boolean showProgress;

    public WithdrawApi(Context context, boolean showProgress, WithdrawListener listener) {
        this.showProgress = showProgress;
        this.listener = listener;
        this.database = FirebaseDatabase.getInstance();
        this.withdrawRef = database.getReference("Withdraw");
        this.progressDialog = new ProgressDialog(context);
    }

    // Stores a withdraw request
    public void saveWithdraw(WithdrawRecord record) {
        showProgress();
        // push() gives each request its own new key, so saving never replaces an earlier request.
        withdrawRef.push().setValue(record, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                hideProgress();
                if (databaseError != null) {
                    listener.onWithdrawFailed();
                } else {
                    listener.onWithdrawAccepted();
                }
            }
        });
    }

    // Loads the requests not paid yet
    public void loadWithdrawRequests() {
        showProgress();
        withdrawRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                hideProgress();
                // Filled fresh on each load; paid requests are skipped, so only unpaid ones reach
                // the listener, in key order.
                List<WithdrawRecord> records = new ArrayList<>();
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    WithdrawRecord record = snapshot.getValue(WithdrawRecord.class);
                    if (!record.isPaid()) records.add(record);
                }
                // An empty list covers both no stored requests at all and every stored request
                // already paid.
                if (records.isEmpty()) {
                    listener.onNoWithdrawRequest();
                } else {
                    listener.onWithdrawRequestsLoaded(records);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                hideProgress();
                listener.onWithdrawReadFailed();
            }
        });
    }

    // Marks the request paid
    public void markPaid(final WithdrawRecord record) {
        // Finds every stored request with this withdrawID; the record passed in only supplies the
        // id.
        withdrawRef.orderByChild("withdrawID").equalTo(record.getWithdrawID()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                boolean updated = false;
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    // Writes only the paid child, leaving points, date, user and payment type as
                    // stored; the passed record object itself is not changed.
                    snapshot.getRef().child("paid").setValue(true);
                    updated = true;
                }
                // updated stays false when no stored request has the id, and that case is reported
                // as a failure.
                if (updated) {
                    listener.onWithdrawStatusUpdated();
                } else {
                    listener.onWithdrawUpdateFailed();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                listener.onWithdrawUpdateFailed();
            }
        });
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showProgress() {
        // Returns at once when the instance was built with showProgress false; the dialog is not
        // cancelable, so only a callback's hideProgress closes it.
        if (!showProgress) return;
        progressDialog.setMessage("Please wait...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /** One method per event; a screen overrides the events it acts on. */
    public interface WithdrawListener {
        // saveWithdraw stored the request
        default void onWithdrawAccepted() {
        }

        // saveWithdraw failed
        default void onWithdrawFailed() {
        }

        /**
         * loadWithdrawRequests found unpaid requests; the list passed is never empty
         */
        default void onWithdrawRequestsLoaded(List<WithdrawRecord> records) {
        }

        /**
         * loadWithdrawRequests found no unpaid request
         */
        default void onNoWithdrawRequest() {
        }

        /**
         * loadWithdrawRequests was refused by the database
         */
        default void onWithdrawReadFailed() {
        }

        // markPaid wrote the request
        default void onWithdrawStatusUpdated() {
        }

        /**
         * markPaid found no request with the id, or its read was refused
         */
        default void onWithdrawUpdateFailed() {
        }
    }
}
