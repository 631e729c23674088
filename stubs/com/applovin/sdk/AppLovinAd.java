// Stand-in for AppLovin's loaded ad (com.applovin.sdk.AppLovinAd).
package com.applovin.sdk;

public class AppLovinAd {
}
