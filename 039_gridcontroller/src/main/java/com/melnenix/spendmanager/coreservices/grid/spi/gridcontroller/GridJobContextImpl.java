package com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

class GridJobContextImpl implements GridJobContext
{
  private Map<String, Serializable> properties = new HashMap<String, Serializable>();

  public GridJobContextImpl()
  {
  }

  public Serializable getProperty(String name)
  {
    // Values are returned as stored through setProperty; missing names return null.
    return properties.get(name);
  }

  public void setProperty(String name, Serializable value)
  {
    properties.put(name, value);
  }
}
