/*
 * Holds one string parameter, UserManagement_UserRoleAssignment_Permission, under the same key
 * spelling ParamsAdminUI uses, written with add and read with get.
 */
package com.dorsavik.acl.web;

import com.dorsavik.web.WebParameters;

public class ParamsUserRoleAssignment extends WebParameters {
   public String getUserManagement_UserRoleAssignment_Permission() {
      return (String)this.get("UserManagement_UserRoleAssignment_Permission");
   }

   public void setUserManagement_UserRoleAssignment_Permission(String val) {
      this.add("UserManagement_UserRoleAssignment_Permission", val);
   }
}
