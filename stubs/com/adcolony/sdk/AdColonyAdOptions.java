// Stand-in for AdColony's ad options (com.adcolony.sdk.AdColonyAdOptions).
package com.adcolony.sdk;

/** The stand-in shows no dialogs, so these options change nothing. */
public class AdColonyAdOptions {

    /** Enables the confirmation dialog before a rewarded ad. */
    public AdColonyAdOptions enableConfirmationDialog(boolean enabled) {
        return this;
    }

    /** Enables the results dialog after a rewarded ad. */
    public AdColonyAdOptions enableResultsDialog(boolean enabled) {
        return this;
    }
}
