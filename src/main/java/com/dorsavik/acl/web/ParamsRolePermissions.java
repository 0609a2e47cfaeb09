/*
 * Exposes a single string parameter, permissionType, kept in the inherited parameter map.
 */
package com.dorsavik.acl.web;

import com.dorsavik.web.WebParameters;

public class ParamsRolePermissions extends WebParameters {
   public String getPermissionType() {
      return (String)this.get("permissionType");
   }

   public void setPermissionType(String val) {
      this.add("permissionType", val);
   }
}
