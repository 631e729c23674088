package com.ixtarel.sdk.entities;

public class ClaimResponse {
  private boolean success;
  private String message;

  public boolean isSuccess() {
    return success;
  }

  public String getMessage() {
    return message;
  }
}
