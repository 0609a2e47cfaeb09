/*
 * Provides typed string access to the admin UI parameters: PermissionEditorModelClass,
 * HelpUtilClass and five UserManagement permission entries. Each is written with add and read back
 * with get and a String cast from the inherited parameter map.
 */
package com.dorsavik.acl.web;

import com.dorsavik.web.WebParameters;

public class ParamsAdminUI extends WebParameters {
   public String getPermissionEditorModelClass() {
      // These keys start with an upper-case letter, unlike the lower-camel keys of other parameter
      // classes, so callers must match the spelling exactly.
      return (String)this.get("PermissionEditorModelClass");
   }

   public void setPermissionEditorModelClass(String val) {
      this.add("PermissionEditorModelClass", val);
   }

   public String getHelpUtilClass() {
      return (String)this.get("HelpUtilClass");
   }

   public void setHelpUtilClass(String val) {
      this.add("HelpUtilClass", val);
   }

   /**
    * Four of these permission keys are spelled the same way in ParamsUserList, ParamsRoleList,
    * ParamsUserRoleAssignment and ParamsPermissionEditor. The Companies key appears only here.
    */
   public String getUserManagement_Companies_Permission() {
      return (String)this.get("UserManagement_Companies_Permission");
   }

   public void setUserManagement_Companies_Permission(String val) {
      this.add("UserManagement_Companies_Permission", val);
   }

   public String getUserManagement_Users_Permission() {
      return (String)this.get("UserManagement_Users_Permission");
   }

   public void setUserManagement_Users_Permission(String val) {
      this.add("UserManagement_Users_Permission", val);
   }

   public String getUserManagement_Roles_Permission() {
      return (String)this.get("UserManagement_Roles_Permission");
   }

   public void setUserManagement_Roles_Permission(String val) {
      this.add("UserManagement_Roles_Permission", val);
   }

   public String getUserManagement_UserRoleAssignment_Permission() {
      return (String)this.get("UserManagement_UserRoleAssignment_Permission");
   }

   public void setUserManagement_UserRoleAssignment_Permission(String val) {
      this.add("UserManagement_UserRoleAssignment_Permission", val);
   }

   public String getUserManagement_Permissions_Permission() {
      return (String)this.get("UserManagement_Permissions_Permission");
   }

   public void setUserManagement_Permissions_Permission(String val) {
      this.add("UserManagement_Permissions_Permission", val);
   }
}
