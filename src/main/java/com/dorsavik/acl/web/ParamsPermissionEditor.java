/*
 * Provides string access to three permission editor parameters: an object id, the model class name
 * and the permissions permission. All three are kept in the inherited parameter map.
 */
package com.dorsavik.acl.web;

import com.dorsavik.web.WebParameters;

public class ParamsPermissionEditor extends WebParameters {
   public String getACObjectID() {
      // The key is "aCObjectID", with a lower-case first letter, not the ACObjectID spelling of
      // the accessor names.
      return (String)this.get("aCObjectID");
   }

   public void setACObjectID(String val) {
      this.add("aCObjectID", val);
   }

   public String getPermissionEditorModelClass() {
      return (String)this.get("PermissionEditorModelClass");
   }

   public void setPermissionEditorModelClass(String val) {
      this.add("PermissionEditorModelClass", val);
   }

   public String getUserManagement_Permissions_Permission() {
      return (String)this.get("UserManagement_Permissions_Permission");
   }

   public void setUserManagement_Permissions_Permission(String val) {
      this.add("UserManagement_Permissions_Permission", val);
   }
}
