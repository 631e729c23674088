// Stand-in for StartApp's triggered links manager (com.startapp.sdk.triggeredlinks.TriggeredLinksManager): only the constructor TriggeredLinkCreator calls.
package com.startapp.sdk.triggeredlinks;

import android.content.Context;
import android.content.SharedPreferences;

import com.startapp.sdk.adsbase.concurrent.PriorityExecutor;
import com.startapp.sdk.components.TriggeredLinkCallback;

/** The stand-in shows no ads, so there are no triggered links to manage. */
public class TriggeredLinksManager {

    public TriggeredLinksManager(Context context, SharedPreferences preferences, PriorityExecutor executor,
                                 Context infoProvider, TriggeredLinkCallback callback) {
    }
}
