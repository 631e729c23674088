/*
 * Reads and writes score records under the Firebase "Scores" node and reports each outcome through
 * the one PointsListener given at construction. Every operation is asynchronous: the method starts
 * a request and returns, and the answer arrives later in a Firebase callback that calls a listener
 * method. submitScore, fetchScore and loadAllScores show the shared ProgressDialog before the
 * request and hide it in their callbacks; updateScore shows none. The dialog and the listener are
 * shared by all calls on one instance.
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

import app.model.Score;
import com.belrirel.quizcashreward.app.AppConstants;

/**
 * The score ledger. Each record holds the user's new running balance (points), where it was won
 * (wonFrom), the date and the ad count; a user's balance is their latest record.
 */
public class PointsManager {
    FirebaseDatabase database;
    DatabaseReference scoresRef;
    ProgressDialog progressDialog;
    /**
     * Every callback calls this without a null check, so it must not be null.
     */
    private PointsListener listener;
    /**
     * When false, showProgress returns at once and the dialog never appears; hideProgress then
     * finds it not showing and does nothing.
     */
    private boolean showProgress;

    public PointsManager(Context context, boolean showProgress, PointsListener listener) {
        this.showProgress = showProgress;
        this.listener = listener;
        this.database = FirebaseDatabase.getInstance();
        this.scoresRef = database.getReference("Scores");
        this.progressDialog = new ProgressDialog(context);
    }

    // Saves a new record
    public void submitScore(Score score) {
        showProgress();
        // push() creates a new child whose unique key sorts after earlier pushed keys, so a submit
        // never overwrites a record and records stay in creation order.
        scoresRef.push().setValue(score, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                hideProgress();
                if (databaseError != null) {
                    listener.onAddPointFailed();
                } else {
                    listener.onPointsAdded();
                }
            }
        });
    }

    // Loads the user's latest record
    public void fetchScore(final long userId) {
        showProgress();
        // Matches come ordered by userID and, for equal values, by key; pushed keys sort by
        // creation time, so one user's records arrive oldest first.
        scoresRef.orderByChild("userID").equalTo(userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                hideProgress();
                Score latest = null;
                // Only the last child survives the loop, and that is the newest record: for
                // records A then B of user 7, latest ends as B. With no children latest stays
                // null.
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    latest = snapshot.getValue(Score.class);
                }
                if (latest != null) {
                    listener.onScoreFound(latest);
                } else {
                    listener.onScoreNotFound();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                hideProgress();
                listener.onLoadFailed();
            }
        });
    }

    // Writes the record with the same scoreID in place
    public void updateScore(final Score score) {
        // Every record whose scoreID equals the given one is overwritten with the whole Score
        // object, not merged field by field.
        scoresRef.orderByChild("scoreID").equalTo(score.getScoreID()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                boolean updated = false;
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    // setValue is started without a completion listener, so onScoreUpdated reports
                    // that matches were found, not that the writes finished.
                    snapshot.getRef().setValue(score);
                    updated = true;
                }
                if (updated) {
                    listener.onScoreUpdated();
                } else {
                    listener.onUpdateFailed();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                listener.onUpdateFailed();
            }
        });
    }

    // Loads every record, oldest first, into AppConstants.scoreList
    public void loadAllScores() {
        showProgress();
        scoresRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                hideProgress();
                // A new list replaces AppConstants.scoreList, so records from an earlier load are
                // dropped rather than appended to.
                AppConstants.scoreList = new ArrayList<>();
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    AppConstants.scoreList.add(snapshot.getValue(Score.class));
                }
                if (AppConstants.scoreList.isEmpty()) {
                    listener.onScoreNotFound();
                } else {
                    // An unordered read returns children in key order, so the last element is the
                    // most recently pushed record; with three records the one at index 2 is
                    // passed.
                    listener.onScoreLoaded(AppConstants.scoreList.get(AppConstants.scoreList.size() - 1));
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                hideProgress();
                listener.onLoadFailed();
            }
        });
    }

    public void hideProgress() {
        // The isShowing check lets every callback call this even when showProgress skipped the
        // dialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showProgress() {
        if (!showProgress) return;
        progressDialog.setMessage("Please wait...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so only hideProgress in a callback closes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /** One method per event; a screen overrides the events it acts on. */
    public interface PointsListener {
        // submitScore saved the record
        default void onPointsAdded() {
        }

        // submitScore failed
        default void onAddPointFailed() {
        }

        // fetchScore found the user's latest record
        default void onScoreFound(Score score) {
        }

        // fetchScore or loadAllScores found no record
        default void onScoreNotFound() {
        }

        // updateScore wrote the record
        default void onScoreUpdated() {
        }

        // updateScore found no record to write
        default void onUpdateFailed() {
        }

        // loadAllScores filled AppConstants.scoreList; the newest record is passed
        default void onScoreLoaded(Score score) {
        }

        // a read was refused
        default void onLoadFailed() {
        }
    }
}
