package com.ixtarel.sdk.entities;

/**
 * The server's record of a user; sub_id is positive once the user is registered as a panelist.
 */
public class IxtarelUser {
  private int sub_id;

  public int getSub_id() {
    return sub_id;
  }
}
