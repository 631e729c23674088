/*
 * Base for full-screen activities that show an ad presenter's payload in a WebView. onCreate marks
 * the ad as showing and builds the view tree: the subclass hook setUpAd runs first, then the
 * WebView is created and loaded, then a test-mode label is laid over it. Page scripts call the
 * JavascriptInterface methods: skip and close finish the activity, while the report and replay
 * hooks are empty here. App store links are caught and opened outside the WebView. onDestroy tears
 * down the WebView, clears the showing flag and tells the ad's callback that it closed.
 */
package ly.persona.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ly.persona.sdk.ErrorCallback;

abstract class BaseAdActivity<AD extends BaseAdPresenter> extends Activity {

    protected RelativeLayout layout;
    protected ProgressBar progressBar;
    protected TextView testModeLabel;
    protected AD adData;
    protected WebView webView;

    protected boolean loaded;

    /**
     * setUpAd runs before anything else, so subclass state is set before addContent and getAd use
     * it; the theme is applied before setContentView.
     */
    protected void setUpLayout(Bundle bundle) {
        setUpAd();
        setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        layout = new RelativeLayout(this);
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(params);
        addContent(layout, bundle);
        addTestModeLabel();
        setContentView(layout);
    }

    /**
     * Adds a hidden spinner centred in the layout. showProgress and hideProgress have an effect
     * only once this call has set progressBar.
     */
    protected void addProgressBar(RelativeLayout layout) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar = new ProgressBar(getApplicationContext());
        progressBar.setLayoutParams(params);
        progressBar.setVisibility(View.GONE);
        layout.addView(progressBar);
    }

    protected void addContent(RelativeLayout layout, Bundle bundle) {
        createWebView(layout);
        // progressBar exists only if a subclass added it earlier; bringing it to the front keeps
        // it above the full-size WebView that was just added.
        if (progressBar != null) {
            progressBar.bringToFront();
        }
    }


    @JavascriptInterface
    public void skipAd() {
        finish();
    }

    @JavascriptInterface
    public void closeAd() {
        finish();
    }

    @JavascriptInterface
    public void reportFinished() {}

    @JavascriptInterface
    public void reportClick() {}

    /**
     * Forwards to reportClick, which is empty here.
     */
    @JavascriptInterface
    @Deprecated
    public void click() {
        reportClick();
    }

    /**
     * Both arguments are ignored; the call only triggers replay.
     */
    @JavascriptInterface
    @Deprecated
    public void doAction(String action, String campaignId) {
        replay();
    }

    @JavascriptInterface
    public void replay() {}


    /**
     * The lookbehind pattern takes the value of the id query parameter up to the next & or line
     * break; for example, ?id=abc.def&x=1 gives abc.def. With no match, group(0) throws and the
     * URL goes to SdkInfo.openUrl instead, and if that also fails the error goes to the
     * RestClient.
     */
    protected void openPlayStoreFromUrl(String url) {
        try {
            Matcher matcher = Pattern.compile("(?<=[?&]id=)[^&\\n]+").matcher(url);
            matcher.find();
            String productId = matcher.group(0);
            openPlayStoreById(productId);
        } catch (Throwable throwable) {
            try {
                SdkInfo.openUrl(this, url);
            } catch (Throwable error) {
                AdManager.getInstance().restClient.reportError(error, "Google Play opening failed with url: " + url);
            }
        }
    }

    protected void createWebView(RelativeLayout layout) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // -1 is RelativeLayout.TRUE, so the WebView is centred in its parent.
        params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        webView = new WebView(this);
        SdkInfo.setupWebView(this, webView);
        webView.setWebViewClient(createWebViewClient());
        webView.setWebChromeClient(createChromeClient());
        // Loading starts before the WebView is attached to the layout; an overriding loadContent
        // runs here, with webView already set.
        loadContent();
        layout.addView(webView, params);
    }

    protected void openPlayStoreById(String androidAppId) {
        try {
            SdkInfo.openPlayStore(this, androidAppId);
        } catch (Throwable throwable) {
            AdManager.getInstance().restClient.reportError(throwable, "Google Play opening failed with androidAppId: " + androidAppId);
        }
    }

    protected void loadContent() {
        loadAdUrl();
    }

    /**
     * Posting to the WebView runs the load on its UI thread, so callers on other threads can use
     * this method. Empty URLs are dropped.
     */
    protected void loadUrlOnUi(final String url) {
        if(TextUtils.isEmpty(url)) return;
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.setBackgroundColor(Color.WHITE);
                webView.loadUrl(url);
            }
        });
    }

    protected WebViewClient createWebViewClient() {
        return new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                DebugLog.debug("shouldOverrideUrlLoading: " + url);
                // Returning true stops the WebView from loading store URLs itself; all other URLs
                // get the default handling.
                if (SdkInfo.isStoreUrl(url)) {
                    openPlayStoreFromUrl(url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        };
    }

    protected WebChromeClient createChromeClient() {
        return new WebProgressClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                DebugLog.debugTagged("chromium", consoleMessage.message() + " at " + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber());
                return true;
            }
        };
    }

    protected abstract void setUpAd();

    protected abstract AD getAd();

    /**
     * The three loaders read getPayload() as a URL, as HTML with a base URL, or as raw HTML. An
     * empty payload closes the activity, and nothing happens once webView is null.
     */
    protected void loadAdUrl() {
        if (webView != null) {
            String url = getAd().getPayload();
            if(TextUtils.isEmpty(url)) {
                finish();
            } else {
                webView.loadUrl(url);
            }
        }
    }

    protected void loadAdDataWithBaseUrl() {
        if (webView != null) {
            String data = getAd().getPayload();
            if(TextUtils.isEmpty(data)) {
                finish();
            } else {
                webView.loadDataWithBaseURL("fake://not/needed", data, "text/html", "UTF-8", "");
            }
        }
    }

    protected void loadAdData() {
        if (webView != null) {
            String data = getAd().getPayload();
            if(TextUtils.isEmpty(data)) {
                finish();
            } else {
                webView.loadData(data, "text/html", "UTF-8");
            }
        }
    }

    protected void onAdResult() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 138 reaches the onAdResult hook, which is empty here.
        if (requestCode == 138)
            onAdResult();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getAd().setShowing(true);
        setUpLayout(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the ad is marked as not showing. The callback hears
        // onClosed only after super.onDestroy has run.
        destroyWebView();
        AD data = getAd();
        if (data != null) {
            data.setShowing(false);
        }
        super.onDestroy();
        ErrorCallback listener = getListener();
        if (listener != null) {
            listener.onClosed();
        }
    }

    protected ErrorCallback getListener() {
        return getAd().getCallback();
    }

    protected void showProgress() {
        if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
    }

    protected void hideProgress() {
        if (progressBar != null) progressBar.setVisibility(View.GONE);
    }

    /**
     * The label is created once and reused. It is attached only when a layout exists and the last
     * successful session reported test mode.
     */
    protected void addTestModeLabel() {
        if (testModeLabel == null) {
            testModeLabel = new TextView(this);
            testModeLabel.setText("TEST MODE");
            testModeLabel.setTextColor(Color.WHITE);
            testModeLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
            testModeLabel.setShadowLayer(1.5f, 5.0f, 5.0f, Color.BLACK);
            testModeLabel.setBackgroundColor(Color.parseColor("#59c0c0c0"));
        }
        if (layout != null && AdManager.getInstance().isTestMode()) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            layout.addView(testModeLabel, params);
        }
    }

    /**
     * Clearing the field turns later calls, and the payload loaders, into no-ops.
     */
    protected void destroyWebView() {
        if (webView != null) {
            webView.clearHistory();
            webView.clearCache(true);
            webView.freeMemory();
            webView.destroy();
            webView = null;
        }
    }

}
