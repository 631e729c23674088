package com.ixtarel.sdk.entities;

/**
 * A claim the user has sent, with its state on the server.
 */
public class IxtarelClaim {
  private String offer_name;
  private String status;

  public String getOffer_name() {
    return offer_name;
  }

  public String getStatus() {
    return status;
  }
}
