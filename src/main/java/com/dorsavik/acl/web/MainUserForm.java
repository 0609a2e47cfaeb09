/*
 * Gives typed access to a generic form for a user list. It holds the user item collection, a
 * search string, ActionSelected, a search flag, IdSelected and formSelected, each read and written
 * by name in the base form's property store. Each ...Meta method returns that property's metadata,
 * and each action getter looks up its action by name in the form's metadata. The search flag is
 * stored as text with both a string and a boolean view. The boolean setter writes "true" or
 * "false", and the boolean getter returns true only for exactly "true". Besides the list actions
 * of the role form, it adds filter.
 */
package com.dorsavik.acl.web;

import com.dorsavik.web.Action;
import com.dorsavik.web.DefaultForm;
import com.dorsavik.web.FormCollection;
import com.dorsavik.web.FormPropertyMetadata;
import com.dorsavik.web.TypeConvertException;

public class MainUserForm extends DefaultForm {
   /**
    * FORM_NAME equals the fully qualified class name. The PROP_ constants match the literal keys
    * used in the accessors below.
    */
   public static final String FORM_NAME = "com.dorsavik.acl.web.MainUserForm";
   public static final String PROP_userItems = "userItems";
   public static final String PROP_searchString = "searchString";
   public static final String PROP_ActionSelected = "ActionSelected";
   public static final String PROP_isSearch = "isSearch";
   public static final String PROP_IdSelected = "IdSelected";
   public static final String PROP_formSelected = "formSelected";
   public static final String ACTION_filter = "filter";
   public static final String ACTION_delete = "delete";
   public static final String ACTION_create = "create";
   public static final String ACTION_selectAll = "selectAll";
   public static final String ACTION_edit = "edit";
   public static final String ACTION_save = "save";
   public static final String ACTION_cancel = "cancel";
   public static final String ACTION_reloadAll = "reloadAll";

   public void addUserItemsError(String message) {
      this.addPropertyError("userItems", message);
   }

   /**
    * The cast needs a FormCollection under "userItems"; any other type throws ClassCastException.
    */
   public FormCollection getUserItems() {
      return (FormCollection)this.getPropertyValue("userItems");
   }

   public void setUserItems(FormCollection val) {
      this.setPropertyValue("userItems", val);
   }

   public FormPropertyMetadata getUserItemsMeta() {
      return this.getMetadata().getPropertyMeta("userItems");
   }

   public void addSearchStringError(String message) {
      this.addPropertyError("searchString", message);
   }

   /**
    * The search text is kept as a raw string, and this class neither trims nor checks it.
    */
   public String getSearchString() {
      return (String)this.getPropertyValue("searchString");
   }

   public void setSearchString(String val) {
      this.setPropertyValue("searchString", val);
   }

   public FormPropertyMetadata getSearchStringMeta() {
      return this.getMetadata().getPropertyMeta("searchString");
   }

   public void addActionSelectedError(String message) {
      this.addPropertyError("ActionSelected", message);
   }

   public String getActionSelected() {
      return (String)this.getPropertyValue("ActionSelected");
   }

   public void setActionSelected(String val) {
      this.setPropertyValue("ActionSelected", val);
   }

   public FormPropertyMetadata getActionSelectedMeta() {
      return this.getMetadata().getPropertyMeta("ActionSelected");
   }

   public void addIsSearchError(String message) {
      this.addPropertyError("isSearch", message);
   }

   /**
    * This returns the stored text as is, for example "true", "false", or whatever
    * setIsSearch(String) put there.
    */
   public String getIsSearch() {
      return (String)this.getPropertyValue("isSearch");
   }

   public void setIsSearch(String val) {
      this.setPropertyValue("isSearch", val);
   }

   public FormPropertyMetadata getIsSearchMeta() {
      return this.getMetadata().getPropertyMeta("isSearch");
   }

   /**
    * This overload writes the boolean's text, so setIsSearch(true) stores "true" under the same
    * key that getIsSearch() reads.
    */
   public void setIsSearch(boolean valIn) throws TypeConvertException {
      String val = "" + valIn;
      this.setPropertyValue("isSearch", val);
   }

   public boolean getIsSearchVal() throws TypeConvertException {
      String strVal = (String)this.getPropertyValue("isSearch");
      // The comparison is exact and case-sensitive. "TRUE", "1", "" and null all give false.
      return "true".equals(strVal);
   }

   public void addIdSelectedError(String message) {
      this.addPropertyError("IdSelected", message);
   }

   /**
    * IdSelected starts with an upper-case letter, and callers must use that exact key.
    */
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
    * filter is the one action this form has beyond those of MainRoleForm.
    */
   public Action getFilterAction() {
      return this.getMetadata().getAction("filter");
   }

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
