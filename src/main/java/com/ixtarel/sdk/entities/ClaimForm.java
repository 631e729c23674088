package com.ixtarel.sdk.entities;

/**
 * A claim for a clicked offer that was completed but not credited.
 */
public class ClaimForm {
  private final int click_id;
  private final int offer_id;

  public ClaimForm(int click_id, int offer_id) {
    this.click_id = click_id;
    this.offer_id = offer_id;
  }
}
