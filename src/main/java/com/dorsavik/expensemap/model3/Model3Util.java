/*
 * Static accessors that fetch home beans from the application context by a fixed bean name and
 * type. Each name must match a registered bean; for example, CrossTabHomeImpl and DataSetHomeImpl
 * register as "crossTabHome" and "dataSetHome". Every call does a fresh lookup, and nothing is
 * cached here.
 */
package com.dorsavik.expensemap.model3;

import com.melnenix.util.ApplicationContextLocator;
import com.dorsavik.expensemap.analytic.AnalyticHome;
import com.dorsavik.expensemap.analytic.AnalyticMasterHome;

public class Model3Util
{
  public static DataSetHome getDataSetHome()
  {
    return 
      ApplicationContextLocator.getBean(
      "dataSetHome", DataSetHome.class);
  }

  public static SecurityFilterHome getSecurityFilterHome()
  {
    return 
      ApplicationContextLocator.getBean(
      "securityFilterHome", SecurityFilterHome.class);
  }

  public static CrossTabHome getCrossTabHome()
  {
    return 
      ApplicationContextLocator.getBean(
      "crossTabHome", CrossTabHome.class);
  }

  public static AnalyticHome getAnalyticHome()
  {
    return 
      ApplicationContextLocator.getBean(
      "analyticHome", AnalyticHome.class);
  }

  public static AnalyticMasterHome getAnalyticMasterHome()
  {
    return 
      ApplicationContextLocator.getBean(
      "analyticMasterHome", AnalyticMasterHome.class);
  }
}
