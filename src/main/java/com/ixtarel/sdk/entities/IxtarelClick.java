/*
 * A clicked offer; its id and offer_id match the two values a ClaimForm is built from.
 */
package com.ixtarel.sdk.entities;

/**
 * An offer the user has clicked.
 */
public class IxtarelClick {
  private int id;
  private int offer_id;
  private String offer_name;

  public int getId() {
    return id;
  }

  public int getOffer_id() {
    return offer_id;
  }

  public String getOffer_name() {
    return offer_name;
  }
}
