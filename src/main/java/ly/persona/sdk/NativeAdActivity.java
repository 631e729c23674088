/*
 * Opens a tracking URL from the launching intent in a WebView and follows its redirects until one
 * reaches a store URL, then closes. With an appId, the click is reported on creation and the
 * redirect does not open the store. Without one, the redirect URL itself opens the store. The ad
 * controller is looked up by placementId and cached in adData.
 */
package ly.persona.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ly.persona.sdk.ErrorEvents;

public class NativeAdActivity extends BaseAdActivity {

    private String appId;
    private String placementId;
    private String trackingUrl;

    protected NativeAd getAdController() {
        // Resolved once by placementId and cached; later calls return the cached object cast to
        // NativeAd.
        if (adData == null) {
            adData = NativeAd.getInstance(placementId);
        }
        return (NativeAd) adData;
    }

    @Override
    protected WebViewClient createWebViewClient() {
        return new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                DebugLog.debug("RedirectUrl: " + url);

                // Every store URL ends the activity and returns true, so the WebView does not load
                // it; the store is only opened here when there is no appId and the activity is
                // still alive. Other URLs get the default handling.
                if (SdkInfo.isStoreUrl(url)) {
                    if (hasAppId()) {
                        DebugLog.debug("Redirecting finished");
                    } else {
                        if (ActivityUtil.isActivityGone(NativeAdActivity.this)) {
                            DebugLog.debug("Activity is Finishing, Redirecting finished");
                        } else {
                            openPlayStoreFromUrl(url);
                        }
                    }
                    finish();
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        };
    }

    @Override
    protected BaseAdPresenter getAd() {
        return getAdController();
    }

    @Override
    protected void setUpAd() {
        // Showing an unloaded ad sends error code 1 to the listener, if set, and closes the
        // activity.
        if (!getAdController().isReady()) {
            if (getListener() != null) {
                getListener().onError(ErrorEvents.createError(1, "Use load() first before show()"));
            }
            DebugLog.error("Use load() first before show()");
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate, so the fields are set when the base class runs
        // its creation steps; the click is reported after.
        Intent intent = getIntent();
        trackingUrl = intent.getStringExtra("trackingUrl");
        appId = intent.getStringExtra("appId");
        placementId = intent.getStringExtra("placementId");

        super.onCreate(savedInstanceState);
        reportClick();
    }

    @Override
    protected void loadContent() {
        webView.loadUrl(trackingUrl);
    }

    private boolean hasAppId() {
        // Null and empty strings both count as no appId.
        return !TextUtils.isEmpty(appId);
    }

    @Override
    public void reportClick() {
        if (hasAppId()) {
            getAdController().onLinkClicked(appId);
        }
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
    public void doAction(String action, String url) {
        super.doAction(action, url);
    }
}
