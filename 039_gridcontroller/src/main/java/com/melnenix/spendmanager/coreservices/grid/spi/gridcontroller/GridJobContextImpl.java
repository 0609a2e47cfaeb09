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
    // Values are cast to String on read, so any other Serializable stored through setProperty
    // throws ClassCastException when fetched; missing names return null.
    return (String) properties.get(name);
  }

  public void setProperty(String name, Serializable value)
  {
    properties.put(name, value);
  }
}
