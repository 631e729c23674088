// Stand-in for AdColony's ad options (com.adcolony.sdk.AdColonyAdOptions), with the member names its callers write.
package com.adcolony.sdk;

/** The stand-in shows no dialogs, so these options change nothing. */
public class AdColonyAdOptions {

    /** Enables the confirmation dialog before a rewarded ad. */
    public AdColonyAdOptions a(boolean enabled) {
        return this;
    }

    /** Enables the results dialog after a rewarded ad. */
    public AdColonyAdOptions b(boolean enabled) {
        return this;
    }
}
