/*
 * Calls onHalfLoaded once, the first time page load progress passes 50, and otherwise behaves like
 * the default WebChromeClient.
 */
package ly.persona.sdk;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class WebProgressClient extends WebChromeClient {

    public boolean progressReported;

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if(newProgress > 50 && !progressReported)
        {
            progressReported = true;
            onHalfLoaded();
        }
        super.onProgressChanged(view, newProgress);
    }

    public void onHalfLoaded() {}
}
