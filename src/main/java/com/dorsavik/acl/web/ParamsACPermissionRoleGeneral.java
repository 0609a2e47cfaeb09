/*
 * Provides typed string access to four parameters: acObjectTreeIDXML, rolesIDs, subcontext and
 * datasetId. Each is written with add and read with get and a String cast, under its own key in
 * the inherited parameter map.
 */
package com.dorsavik.acl.web;

import com.dorsavik.web.WebParameters;

public class ParamsACPermissionRoleGeneral extends WebParameters {
   public String getAcObjectTreeIDXML() {
      // A non-String stored under this key throws ClassCastException at the cast.
      return (String)this.get("acObjectTreeIDXML");
   }

   public void setAcObjectTreeIDXML(String val) {
      this.add("acObjectTreeIDXML", val);
   }

   public String getRolesIDs() {
      return (String)this.get("rolesIDs");
   }

   public void setRolesIDs(String val) {
      this.add("rolesIDs", val);
   }

   public String getSubcontext() {
      return (String)this.get("subcontext");
   }

   public void setSubcontext(String val) {
      this.add("subcontext", val);
   }

   public String getDatasetId() {
      return (String)this.get("datasetId");
   }

   public void setDatasetId(String val) {
      this.add("datasetId", val);
   }
}
