package com.ixtarel.sdk.entities;

/**
 * A completed offer whose reward is still waiting to be credited.
 */
public class IxtarelPendingClaim {
  private String offer_name;
  private int reward;

  public String getOffer_name() {
    return offer_name;
  }

  public int getReward() {
    return reward;
  }
}
