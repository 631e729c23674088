// Stand-in for AdColony's zone (com.adcolony.sdk.AdColonyZone), handed over when a request is not filled.
package com.adcolony.sdk;

public class AdColonyZone {
}
