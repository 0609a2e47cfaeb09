/*
 * An action result that carries no data; its type alone is the result.
 */
package com.dorsavik.web;

public class TerminatePageActionResult implements ActionResult {
  public TerminatePageActionResult() { super(); }
}
