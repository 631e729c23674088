// Stand-in for AdColony's app options (com.adcolony.sdk.AdColonyAppOptions), with the member names its callers write.
package com.adcolony.sdk;

/** The stand-in shows no screen and calls no server, so these options change nothing. */
public class AdColonyAppOptions {

    /** Sets the user id. */
    public AdColonyAppOptions p(String userId) {
        return this;
    }

    /** Sets whether the screen is kept on while an ad plays. */
    public AdColonyAppOptions m(boolean keepScreenOn) {
        return this;
    }
}
