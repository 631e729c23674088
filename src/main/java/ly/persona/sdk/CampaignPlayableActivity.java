/*
 * Shared groundwork for the activities that play a campaign. getCampaign resolves the ad lazily
 * from the intent and keeps it in adData. setUpAd reports error code 4 and finishes the screen
 * when that ad is not ready. prepareWindow must run before addControls, because the close button
 * is sized from buttonWidth and buttonHeight, which stay 0 until then. addControls stores the
 * views in fields that showCloseButton and the subclasses drive. The close button calls the
 * subclass's skipPlayback.
 */
package ly.persona.sdk;

import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Base of the campaign screens: shows the CampaignAd named by the "CampaignAd" extra, loads its
 * cached page and holds the skip controls (close button, countdown text and progress).
 */
abstract class CampaignPlayableActivity extends BaseAdActivity<CampaignAd> {

    protected View closeButton;
    protected TextView timerText;
    protected ProgressBar progressView;
    protected int buttonWidth;
    protected int buttonHeight;

    /**
     * adData is filled on first use from the CampaignAd extra and reused afterwards, so every
     * later call returns the same instance without reading the intent again.
     */
    protected CampaignAd getCampaign() {
        if (adData == null) {
            adData = CampaignAd.getInstance(getIntent().getStringExtra("CampaignAd"));
        }
        return adData;
    }

    @Override
    protected CampaignAd getAd() {
        return getCampaign();
    }

    @Override
    protected void setUpAd() {
        // When the ad is not ready, the ad's listener gets an ErrorEvents with code 4 before the
        // activity finishes.
        if (!getCampaign().isReady()) {
            getCampaign().handleError(ErrorEvents.createError(4, "No ads available now"));
            finish();
        }
    }

    protected void prepareWindow() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Converts 48 dp to pixels for both sides: at density 2.0 this is 96 px, and at 1.5 it is
        // 72 px. The cast truncates any fraction.
        buttonWidth = buttonHeight = (int) (48 * getResources().getDisplayMetrics().density);
    }

    /**
     * The campaign's payload is cached HTML for a video with end cards, else a file URL.
     */
    protected void loadPage() {
        if (getCampaign().isVideo()) {
            loadAdDataWithBaseUrl();
        } else {
            loadAdUrl();
        }
    }

    /**
     * Close button and countdown at the top right, progress along the top.
     */
    protected void addControls(RelativeLayout container) {
        ImageView close = new ImageView(this);
        close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                skipPlayback();
            }
        });
        // Kept in a field so showCloseButton can toggle it later; that method needs addControls to
        // have run first.
        closeButton = close;
        RelativeLayout.LayoutParams corner = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
        corner.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        corner.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        container.addView(closeButton, corner);

        timerText = new TextView(this);
        timerText.setTextColor(Color.WHITE);
        timerText.setGravity(android.view.Gravity.CENTER);
        // Copying corner gives the countdown the same size and the same top-right rules. The text
        // therefore sits on the close button's spot, drawn above it because it was added later.
        container.addView(timerText, new RelativeLayout.LayoutParams(corner));

        // The horizontal style attribute gives a bar instead of the default spinner; it spans the
        // full width along the top edge.
        progressView = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        RelativeLayout.LayoutParams top = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        top.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        container.addView(progressView, top);
    }

    protected void showCloseButton(boolean show) {
        // GONE takes the button out of layout and touch handling; the countdown in the same corner
        // stays as it is.
        closeButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    protected void reportVideoStarted() {
        // Writes the start of playback to the campaign's log.
        getCampaign().logMessage("Video started");
    }

    protected abstract void skipPlayback();
}
