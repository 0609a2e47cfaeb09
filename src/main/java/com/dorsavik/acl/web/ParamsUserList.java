/*
 * Holds one string parameter, UserManagement_Users_Permission, written with add and read back with
 * get and a String cast.
 */
package com.dorsavik.acl.web;

import com.dorsavik.web.WebParameters;

public class ParamsUserList extends WebParameters {
   public String getUserManagement_Users_Permission() {
      return (String)this.get("UserManagement_Users_Permission");
   }

   public void setUserManagement_Users_Permission(String val) {
      this.add("UserManagement_Users_Permission", val);
   }
}
