/*
 * Shows the page at AppConstants.webPageUrl in a WebView under a toolbar whose title is picked by
 * comparing that URL with the privacy policy URL. The back key and the toolbar's up arrow both
 * finish the screen.
 */
package com.belrirel.quizcashreward.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belrirel.quizcashreward.R;
import com.belrirel.quizcashreward.app.AppConstants;

/**
 * Shows the URL held in AppConstants.webPageUrl in a WebView.
 */
public class BrowseWebActivity extends AppCompatActivity {

    public void closeActivity() {
        finish();

    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_browseweb);

        Toolbar toolbar = (Toolbar) findViewById(R.id.id_toolbar);
        // webPageUrl must be set before this screen starts; the match ignores case, and any URL
        // other than the privacy policy gets the Terms of Service title.
        if (AppConstants.webPageUrl.equalsIgnoreCase(AppConstants.privacyPolicyUrl)) {
            toolbar.setTitle("Privacy Policy");
        } else {
            toolbar.setTitle("Terms of Service");
        }
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }


        WebView webView = (WebView) this.findViewById(R.id.id_webView);
        webView.loadUrl(AppConstants.webPageUrl);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        switch (menuItem.getItemId()) {
            case android.R.id.home:
                closeActivity();
                break;
        }
        // Only the home item is handled here; every item, home included, still passes to the
        // superclass.
        return super.onOptionsItemSelected(menuItem);
    }

}
