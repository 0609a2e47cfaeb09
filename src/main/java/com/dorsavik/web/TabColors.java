/*
 * Holds hex color strings, as an active and an inactive shade for each tab group. WebRenderUtil
 * uses only the GROUPS pair, both for its menu and for its row backgrounds.
 */
package com.dorsavik.web;

public class TabColors {
  public static String GROUPS_ACTIVE = "#00CC99";
  public static String GROUPS_INACTIVE = "#009999";
  public static String USERS_ACTIVE  = "#FFCC00";
  public static String USERS_INACTIVE = "#CCCC33";
  public static String COMPANIES_ACTIVE = "#FF0000";
  public static String COMPANIES_INACTIVE = "#990000";
  public static String MAIN_ACTIVE = "#336699";
  public static String MAIN_INACTIVE = "#003366";
  public static String CUBES_ACTIVE = "#9999FF";
  public static String CUBES_INACTIVE = "#6633CC";
  public static String DIMENSIONS_ACTIVE = "#66CCFF";
  public static String DIMENSIONS_INACTIVE = "#0066FF";
  public static String PREFERENCES_ACTIVE = "#A5B5DE";
  public static String PREFERENCES_INACTIVE = "#CED7E7";
}
