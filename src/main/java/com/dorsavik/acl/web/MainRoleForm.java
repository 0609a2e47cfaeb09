/*
 * Gives typed access to a generic form for a role list. The collection of role items and the
 * IdSelected and formSelected values are read and written by name in the base form's property
 * store. Each ...Meta method fetches that property's metadata, and each action getter looks up an
 * action by name in the form's metadata. The PROP_ and ACTION_ constants hold the same names the
 * accessors pass as literals, so renaming one without the other splits them.
 */
package com.dorsavik.acl.web;

import com.dorsavik.web.Action;
import com.dorsavik.web.DefaultForm;
import com.dorsavik.web.FormCollection;
import com.dorsavik.web.FormPropertyMetadata;

public class MainRoleForm extends DefaultForm {
   /**
    * FORM_NAME equals the fully qualified class name.
    */
   public static final String FORM_NAME = "com.dorsavik.acl.web.MainRoleForm";
   public static final String PROP_roleItems = "roleItems";
   public static final String PROP_IdSelected = "IdSelected";
   public static final String PROP_formSelected = "formSelected";
   public static final String ACTION_delete = "delete";
   public static final String ACTION_create = "create";
   public static final String ACTION_selectAll = "selectAll";
   public static final String ACTION_edit = "edit";
   public static final String ACTION_save = "save";
   public static final String ACTION_cancel = "cancel";
   public static final String ACTION_reloadAll = "reloadAll";

   /**
    * The error is attached to the roleItems property, not to the form as a whole.
    */
   public void addRoleItemsError(String message) {
      this.addPropertyError("roleItems", message);
   }

   /**
    * The cast needs a FormCollection under this key; a value of another type throws
    * ClassCastException here.
    */
   public FormCollection getRoleItems() {
      return (FormCollection)this.getPropertyValue("roleItems");
   }

   public void setRoleItems(FormCollection val) {
      this.setPropertyValue("roleItems", val);
   }

   /**
    * The metadata comes from the form's metadata object, not from the stored value.
    */
   public FormPropertyMetadata getRoleItemsMeta() {
      return this.getMetadata().getPropertyMeta("roleItems");
   }

   public void addIdSelectedError(String message) {
      this.addPropertyError("IdSelected", message);
   }

   public String getIdSelected() {
      return (String)this.getPropertyValue("IdSelected");
   }

   public void setIdSelected(String val) {
      this.setPropertyValue("IdSelected", val);
   }

   public FormPropertyMetadata getIdSelectedMeta() {
      return this.getMetadata().getPropertyMeta("IdSelected");
   }

   public void addFormSelectedError(String message) {
      this.addPropertyError("formSelected", message);
   }

   public String getFormSelected() {
      return (String)this.getPropertyValue("formSelected");
   }

   public void setFormSelected(String val) {
      this.setPropertyValue("formSelected", val);
   }

   public FormPropertyMetadata getFormSelectedMeta() {
      return this.getMetadata().getPropertyMeta("formSelected");
   }

   /**
    * The seven action getters use the names in the ACTION_ constants. A name the metadata lacks is
    * not handled by this class.
    */
   public Action getDeleteAction() {
      return this.getMetadata().getAction("delete");
   }

   public Action getCreateAction() {
      return this.getMetadata().getAction("create");
   }

   public Action getSelectAllAction() {
      return this.getMetadata().getAction("selectAll");
   }

   public Action getEditAction() {
      return this.getMetadata().getAction("edit");
   }

   public Action getSaveAction() {
      return this.getMetadata().getAction("save");
   }

   public Action getCancelAction() {
      return this.getMetadata().getAction("cancel");
   }

   public Action getReloadAllAction() {
      return this.getMetadata().getAction("reloadAll");
   }
}
