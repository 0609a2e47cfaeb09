/*
 * Holds one string parameter, UserManagement_Roles_Permission, written with add and read back with
 * get and a String cast.
 */
package com.dorsavik.acl.web;

import com.dorsavik.web.WebParameters;

public class ParamsRoleList extends WebParameters {
   public String getUserManagement_Roles_Permission() {
      return (String)this.get("UserManagement_Roles_Permission");
   }

   public void setUserManagement_Roles_Permission(String val) {
      this.add("UserManagement_Roles_Permission", val);
   }
}
