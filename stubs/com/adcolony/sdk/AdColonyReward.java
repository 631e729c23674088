// Stand-in for AdColony's reward (com.adcolony.sdk.AdColonyReward), handed to the reward listener after a shown ad.
package com.adcolony.sdk;

public class AdColonyReward {
}
