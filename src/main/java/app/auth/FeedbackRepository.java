/*
 * Writes CommentRecord objects under the Firebase Realtime Database path Feedback, each under a
 * new push key, and reports the outcome through a FeedbackListener. An optional blocking spinner
 * dialog, chosen at construction, is shown before the write. It is dismissed when the completion
 * callback arrives, on success or on failure.
 */
package app.auth;

import android.app.ProgressDialog;
import android.content.Context;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import app.model.CommentRecord;

public class FeedbackRepository {
    FirebaseDatabase database;
    DatabaseReference feedbackRef;
    private FeedbackListener listener;
    ProgressDialog progressDialog;

    /**
     * Set once in the constructor. When false, saveFeedback writes without showing the dialog.
     */
    private boolean showProgress = false;


    /**
     * Dismisses only if the dialog is showing, so it can be called even when showProgress was
     * skipped.
     */
    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public FeedbackRepository(Context context, boolean showProgress, FeedbackListener listener) {
        this.showProgress = showProgress;
        this.listener = listener;
        this.database = FirebaseDatabase.getInstance();
        this.feedbackRef = database.getReference("Feedback");
        this.progressDialog = new ProgressDialog(context);
    }

    public void saveFeedback(CommentRecord record) {
        if (showProgress)
            showProgress();

        // push() creates a child with a new generated key, so each call adds a record instead of
        // replacing one. The completion listener runs once the database accepts or rejects the
        // write.
        feedbackRef.push()
                .setValue(record,
                        new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                if (databaseError != null) {
                                    hideProgress();
                                    listener.onFeedbackFailed();
                                    return;
                                }

                                hideProgress();
                                listener.onFeedbackSaved();
                            }
                        });
    }

    public void showProgress() {
        progressDialog.setMessage("Please wait...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The dialog cannot be cancelled with the back button, so only hideProgress closes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public interface FeedbackListener {
        void onFeedbackSaved();

        void onFeedbackFailed();
    }
}
