// Stand-in for the Ayet Studios offer-wall SDK's wall screen: an empty wall titled with the slot it is opened for.
package com.ayetstudios.publishersdk;

import android.app.Activity;
import android.os.Bundle;

public class OfferwallActivity extends Activity {
    static final String EXTRA_AD_SLOT = "adSlot";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra(EXTRA_AD_SLOT));
    }
}
