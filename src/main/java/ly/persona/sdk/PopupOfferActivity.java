/*
 * Shows a popup offer in a transparent web view over the current screen. It resolves its Placement
 * from the intent extra and finishes if that placement is not ready. It reports the impression
 * when content is added and exposes JavaScript bridge methods so the page can click, close, skip
 * or replay. Clicks report the tracked impression and then load the placement's click URL in the
 * web view.
 */
package ly.persona.sdk;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

public final class PopupOfferActivity extends BaseAdActivity {

    /**
     * Makes onDisplayed fire only for the first finished page, not for later pages such as
     * redirects after a click.
     */
    private boolean displayedNotified;

    @Override
    protected void addContent(RelativeLayout rootLayout, Bundle savedInstanceState) {
        super.addContent(rootLayout, savedInstanceState);
        loadOffer();
    }

    @JavascriptInterface
    public void click(final String componentId) {
        // The component ID from the page is ignored, and every click goes through the same path.
        click();
    }

    @Override
    @JavascriptInterface
    public void closeAd() {
        super.closeAd();
    }

    @Override
    @JavascriptInterface
    @Deprecated
    public void doAction(final String actionJson, final String actionData) {
        super.doAction(actionJson, actionData);
    }

    @Override
    protected void setUpAd() {
        // A null or empty placement ID yields an instance that is not ready, so the activity
        // reports error 1 and closes.
        if (!getOffer().isReady()) {
            if (getListener() != null) {
                getListener().onError(ErrorEvents.createError(1, "placementId should not be empty."));
            }
            DebugLog.warn("placementId should not be empty.");

            finish();
        }
    }

    @Override
    protected void createWebView(RelativeLayout layout) {
        super.createWebView(layout);
        webView.setBackgroundColor(Color.TRANSPARENT);
        layout.setBackgroundColor(Color.TRANSPARENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    @Override
    protected WebViewClient createWebViewClient() {
        return new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (getListener() != null && !displayedNotified) {
                    getListener().onDisplayed();
                    displayedNotified = true;
                }

                // Store links are handed to the Play Store instead of staying in the web view.
                if (SdkInfo.isStoreUrl(url)) {
                    openPlayStoreFromUrl(url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (getListener() != null) {
                    getListener().onError(ErrorEvents.createError(3, "Error while loading"));
                }
            }
        };
    }

    @Override
    protected BaseAdPresenter getAd() {
        return getOffer();
    }

    @Override
    @JavascriptInterface
    public void replay() {
        super.replay();
    }

    @Override
    @JavascriptInterface
    public void reportClick() {
        click();
    }

    @Override
    @JavascriptInterface
    public void reportFinished() {
        super.reportFinished();
    }

    @Override
    @JavascriptInterface
    public void skipAd() {
        super.skipAd();
    }

    @Override
    protected void onAdResult() {
        this.finish();
    }

    protected Placement getOffer() {
        if (adData == null) {
            // The extra carries the placement name; the instance is resolved once and cached in
            // adData.
            final String adId = getIntent().getStringExtra("PopupOfferAd");
            adData = Placement.getInstance(adId);
        }

        return (Placement) adData;
    }

    protected void loadOffer() {

        getOffer().onAdShowing(getOffer().getImpressionId());
    }

    @Override
    @JavascriptInterface
    public void click() {

        final String url = getOffer().getClickUrl();
        getOffer().onLinkClicked(getOffer().getImpressionId());

        // JavaScript bridge methods run off the UI thread, so the URL is loaded through the
        // UI-thread helper.
        loadUrlOnUi(url);
    }
}
