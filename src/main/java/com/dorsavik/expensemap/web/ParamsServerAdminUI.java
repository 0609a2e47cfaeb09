package com.dorsavik.expensemap.web;

import com.dorsavik.web.WebParameters;

/**
 *  -  represents incoming and outgoing parameters for ServerAdmin UI action
 * 
 */
public class ParamsServerAdminUI extends WebParameters {
    
   /**
    * Returns the HelpUtilClassName
    */
    public String getHelpUtilClass() {
        // Reads the key the setter writes; any non-String value stored under it fails this cast.
        return (String) get("HelpUtilClass");
    }
    /**
    * Sets the HelpUtilClassName
    */
    public void setHelpUtilClass(String val) {
          add("HelpUtilClass",val);
    }

    
    
}
