package com.dorsavik.expensemap.web;

import com.dorsavik.web.WebParameters;

/**
 *  -  represents incoming and outgoing parameters for SystemAdminUI action
 * 
 */
public class ParamsSystemAdminUI extends WebParameters {
    
  /**
  * Returns active Help class name
  */
  public String getHelpUtilClass() {
        // Shares the "HelpUtilClass" key with the setter; a non-String value there throws on this
        // cast.
        return (String) get("HelpUtilClass");
  }
  
  /**
  * Sets active Help class name
  */
  public void setHelpUtilClass(String val) {
          add("HelpUtilClass",val);
  }
    
    
}
