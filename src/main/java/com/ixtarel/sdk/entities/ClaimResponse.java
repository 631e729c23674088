/*
 * Holds the server's text message in reply to a sent claim.
 */
package com.ixtarel.sdk.entities;

public class ClaimResponse {
  private String message;

  public String getMessage() {
    return message;
  }
}
