// Stand-in for the app-rating dialog, under the minified name its caller writes (y0.b.a.g): stars, then store or feedback.
package y0.b.a;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;

public class g extends Dialog {
    private final c builder;
    private final RatingBar ratingBar;
    private final EditText feedbackText;
    private final Button submitButton;

    g(c builder) {
        super(builder.context);
        this.builder = builder;
        Context context = builder.context;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1f);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                onRated(rating);
            }
        });
        layout.addView(ratingBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        feedbackText = new EditText(context);
        feedbackText.setHint("What could be better?");
        feedbackText.setVisibility(View.GONE);
        layout.addView(feedbackText);

        submitButton = new Button(context);
        submitButton.setText("Submit");
        submitButton.setVisibility(View.GONE);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFeedback();
            }
        });
        layout.addView(submitButton);

        Button laterButton = new Button(context);
        laterButton.setText(builder.negativeText);
        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        layout.addView(laterButton);
        setContentView(layout);
    }

    /** At or above the threshold the rating listener takes over; below it the feedback form opens. */
    private void onRated(float rating) {
        if (rating <= 0) {
            return;
        }
        if (rating >= builder.threshold) {
            if (builder.ratingListener != null) {
                builder.ratingListener.a(this, rating, true);
            } else {
                dismiss();
            }
        } else {
            ratingBar.setVisibility(View.GONE);
            feedbackText.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.VISIBLE);
        }
    }

    private void submitFeedback() {
        String text = feedbackText.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            feedbackText.setError("Please write your feedback");
            return;
        }
        if (builder.feedbackListener != null) {
            builder.feedbackListener.a(text);
        }
        dismiss();
    }

    /** Builder. */
    public static class c {
        /** Told of a rating at or above the threshold. */
        public interface c_2 {
            void a(g dialog, float rating, boolean thresholdCleared);
        }

        /** Handed the feedback written after a low rating. */
        public interface a {
            void a(String feedback);
        }

        final Context context;
        float threshold = 1f;
        String negativeText = "Later";
        c_2 ratingListener;
        a feedbackListener;

        public c(Context context) {
            this.context = context;
        }

        /** Session on which to show; the caller decides itself when to show it, so every show() shows. */
        public c E(int session) {
            return this;
        }

        /** Lowest rating that counts as high. */
        public c F(float threshold) {
            this.threshold = threshold;
            return this;
        }

        /** Text of the button that closes the dialog. */
        public c D(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public c C(c_2 listener) {
            ratingListener = listener;
            return this;
        }

        public c B(a listener) {
            feedbackListener = listener;
            return this;
        }

        public g z() {
            return new g(this);
        }
    }
}
