/*
 * An action result that carries a location to forward to.
 */
package com.dorsavik.web;

public interface ForwardActionResult extends ActionResult {
  public String getLocation();
}
