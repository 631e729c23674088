package com.ixtarel.sdk.entities;

/**
 * A survey network; its id is the category its surveys are asked for by.
 */
public class IxtarelSurveysProvider {
  private String id;
  private String name;

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }
}
