/*
 * A survey as the server lists it. Only score and count have setters, so callers can change those
 * two after parsing; name, reward and url stay read-only.
 */
package com.ixtarel.sdk.entities;

public class IxtarelSurvey {
  private String name;
  private int reward;
  private String url;
  private int score;
  private int count;

  public String getName() {
    return name;
  }

  public int getReward() {
    return reward;
  }

  public String getUrl() {
    return url;
  }

  public int getScore() {
    return score;
  }

  public void setScore(int score) {
    this.score = score;
  }

  public int getCount() {
    return count;
  }

  public void setCount(int count) {
    this.count = count;
  }
}
