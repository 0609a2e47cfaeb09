/*
 * Holds a location string fixed in the constructor and exposed read-only.
 */
package com.dorsavik.web;

public class DefaultActionResult {
  private String ivLocation;

  
  public DefaultActionResult(String location) {
    super();
    ivLocation = location;
  }
  
  public String getLocation() {
    return ivLocation;
  }  
}
