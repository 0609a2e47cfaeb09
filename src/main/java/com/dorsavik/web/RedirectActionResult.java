/*
 * An action result that carries a redirect location and a table of parameters.
 */
package com.dorsavik.web;

import java.util.Hashtable;

public interface RedirectActionResult extends ActionResult {
  public Hashtable getParameters();
  public String getLocation();
}
