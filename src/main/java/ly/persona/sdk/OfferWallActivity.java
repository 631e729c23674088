/*
 * Shows an offer wall page for the controller named by the "OfferWallAd" intent extra, with a
 * progress bar from load start until the page is half loaded. The listener, when set, hears of
 * load start, visible content, page finished and load errors. Store URLs are passed to
 * openPlayStoreFromUrl instead of being loaded, and the wall stays open.
 */
package ly.persona.sdk;

import android.os.Bundle;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import ly.persona.sdk.ErrorEvents;

public final class OfferWallActivity extends BaseAdActivity {

    protected OfferWallAd getOfferController() {
        // Looked up once by the intent extra and cached in adData.
        if (adData == null) {
            adData = OfferWallAd.getInstance(getIntent().getStringExtra("OfferWallAd"));
        }
        return (OfferWallAd) adData;
    }

    @Override
    protected BaseAdPresenter getAd() {
        return getOfferController();
    }

    @Override
    protected void setUpAd() {
        // Without a ready controller the listener, if set, gets error code 1 and the activity
        // closes.
        if (!getOfferController().isReady()) {
            if (getListener() != null) {
                getListener().onError(ErrorEvents.createError(1, "You need to setAppId() first"));
            }
            DebugLog.error("You need to setAppId() first");
            finish();
        }
    }

    @Override
    protected void addContent(RelativeLayout content, Bundle savedInstanceState) {
        addProgressBar(content);
        super.addContent(content, savedInstanceState);
    }

    @Override
    protected void loadContent() {
        // The bar is shown and onLoadStarted is sent before the base class starts loading.
        showProgress();
        if (getListener() != null) {
            getListener().onLoadStarted();
        }
        super.loadContent();
    }

    @Override
    protected WebViewClient createWebViewClient() {
        return new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (getListener() != null) {
                    getListener().onPageLoaded();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (getListener() != null) {
                    // Every load error, whatever its code, reaches the listener as error 3 with a
                    // fixed message.
                    getListener().onError(ErrorEvents.createError(3, "Error while loading"));
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                DebugLog.debug("shouldOverrideUrlLoading: " + url);

                // Store URLs open the store and the WebView load is cancelled; unlike the native
                // ad activity, the wall stays open.
                if (SdkInfo.isStoreUrl(url)) {
                    openPlayStoreFromUrl(url);
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }
        };
    }

    @Override
    protected WebChromeClient createChromeClient() {
        return new WebProgressClient() {
            @Override
            public void onHalfLoaded() {
                // Hides the bar and reports visible content once the client signals the page is
                // half loaded.
                OfferWallActivity.this.hideProgress();
                if (OfferWallActivity.this.getListener() != null) {
                    OfferWallActivity.this.getListener().onContentVisible();
                }
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                DebugLog.debugTagged("chromium", cm.message() + " at " +
                        cm.sourceId() + ":" + cm.lineNumber());
                // Returning true marks the message handled, so the WebView does not log it itself;
                // this log carries the message, source and line.
                return true;
            }
        };
    }

    @Override
    @JavascriptInterface
    public void replay() {
        super.replay();
    }

    @Override
    @JavascriptInterface
    public void reportFinished() {
        super.reportFinished();
    }

    @Override
    @JavascriptInterface
    @Deprecated
    public void click() { super.click(); }

    @Override
    @JavascriptInterface
    public void skipAd() { super.skipAd(); }

    @Override
    @JavascriptInterface
    public void closeAd() { super.closeAd(); }

    @Override
    @JavascriptInterface
    public void reportClick() { super.reportClick(); }

    @Override
    @JavascriptInterface
    @Deprecated
    public void doAction(String action, String url) { super.doAction(action, url); }
}
