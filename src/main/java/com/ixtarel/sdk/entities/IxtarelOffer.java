/*
 * One entry of the offers list: its name, its integer reward and its url.
 */
package com.ixtarel.sdk.entities;

public class IxtarelOffer {
  private String name;
  private int reward;
  private String url;

  public String getName() {
    return name;
  }

  public int getReward() {
    return reward;
  }

  public String getUrl() {
    return url;
  }
}
