// Stand-in for AdColony's app options (com.adcolony.sdk.AdColonyAppOptions).
package com.adcolony.sdk;

/** The stand-in shows no screen and calls no server, so these options change nothing. */
public class AdColonyAppOptions {

    /** Sets the user id. */
    public AdColonyAppOptions setUserID(String userId) {
        return this;
    }

    /** Sets whether the screen is kept on while an ad plays. */
    public AdColonyAppOptions setKeepScreenOn(boolean keepScreenOn) {
        return this;
    }
}
