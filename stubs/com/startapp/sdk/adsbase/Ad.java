// Stand-in for StartApp's ad base class (com.startapp.sdk.adsbase.Ad).
package com.startapp.sdk.adsbase;

public class Ad {

    /** The stand-in's loads never fail, so there is no error to tell. */
    public String getErrorMessage() {
        return null;
    }
}
