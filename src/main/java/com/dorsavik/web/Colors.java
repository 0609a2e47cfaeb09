/*
 * Public, non-final static hex color strings for active and inactive tabs.
 */
package com.dorsavik.web;

public class Colors {
  public static String TAB_ACTIVE = "#66CCFF";
  public static String TAB_INACTIVE = "#0066FF";
}
