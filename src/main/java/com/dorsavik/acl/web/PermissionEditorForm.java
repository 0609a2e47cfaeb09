/*
 * Gives typed access to a generic form for a permission editor. String properties hold a model
 * class name, nodes XML, a roles string, a search field and a search flag. Four context lists and
 * a filter list are held as CollectionPropertyValue. Each accessor reads or writes the base form's
 * property store by name, and each ...Meta method fetches that property's metadata. The submit and
 * filter actions are looked up by name in the form's metadata. As in MainUserForm, the search flag
 * is stored as text and has a boolean view that is true only for exactly "true".
 */
package com.dorsavik.acl.web;

import com.dorsavik.web.Action;
import com.dorsavik.web.CollectionPropertyValue;
import com.dorsavik.web.DefaultForm;
import com.dorsavik.web.FormPropertyMetadata;
import com.dorsavik.web.TypeConvertException;

public class PermissionEditorForm extends DefaultForm {
   /**
    * FORM_NAME equals the fully qualified class name.
    */
   public static final String FORM_NAME = "com.dorsavik.acl.web.PermissionEditorForm";
   /**
    * Key spellings are mixed: "PermissionEditorModelClass" and "RangeContext" start upper-case,
    * while "mainContext" and "subContext" do not. The literal in each accessor must stay equal to
    * its constant.
    */
   public static final String PROP_PermissionEditorModelClass = "PermissionEditorModelClass";
   public static final String PROP_nodesXML = "nodesXML";
   public static final String PROP_rolesStr = "rolesStr";
   public static final String PROP_superContext = "superContext";
   public static final String PROP_mainContext = "mainContext";
   public static final String PROP_RangeContext = "RangeContext";
   public static final String PROP_subContext = "subContext";
   public static final String PROP_filters = "filters";
   public static final String PROP_searchBy = "searchBy";
   public static final String PROP_isSearch = "isSearch";
   public static final String ACTION_submit = "submit";
   public static final String ACTION_filter = "filter";

   public void addPermissionEditorModelClassError(String message) {
      this.addPropertyError("PermissionEditorModelClass", message);
   }

   /**
    * The key has the same spelling as the PermissionEditorModelClass entry in ParamsAdminUI and
    * ParamsPermissionEditor. No code here copies a value between them.
    */
   public String getPermissionEditorModelClass() {
      return (String)this.getPropertyValue("PermissionEditorModelClass");
   }

   public void setPermissionEditorModelClass(String val) {
      this.setPropertyValue("PermissionEditorModelClass", val);
   }

   public FormPropertyMetadata getPermissionEditorModelClassMeta() {
      return this.getMetadata().getPropertyMeta("PermissionEditorModelClass");
   }

   public void addNodesXMLError(String message) {
      this.addPropertyError("nodesXML", message);
   }

   /**
    * The nodes XML is carried as a plain string, and this class does no XML parsing.
    */
   public String getNodesXML() {
      return (String)this.getPropertyValue("nodesXML");
   }

   public void setNodesXML(String val) {
      this.setPropertyValue("nodesXML", val);
   }

   public FormPropertyMetadata getNodesXMLMeta() {
      return this.getMetadata().getPropertyMeta("nodesXML");
   }

   public void addRolesStrError(String message) {
      this.addPropertyError("rolesStr", message);
   }

   /**
    * The roles are held as one string, and this class does not split it.
    */
   public String getRolesStr() {
      return (String)this.getPropertyValue("rolesStr");
   }

   public void setRolesStr(String val) {
      this.setPropertyValue("rolesStr", val);
   }

   public FormPropertyMetadata getRolesStrMeta() {
      return this.getMetadata().getPropertyMeta("rolesStr");
   }

   public void addSuperContextError(String message) {
      this.addPropertyError("superContext", message);
   }

   /**
    * The four context properties and filters are typed as CollectionPropertyValue. A String stored
    * under one of these keys throws ClassCastException at this cast.
    */
   public CollectionPropertyValue getSuperContext() {
      return (CollectionPropertyValue)this.getPropertyValue("superContext");
   }

   public void setSuperContext(CollectionPropertyValue val) {
      this.setPropertyValue("superContext", val);
   }

   public FormPropertyMetadata getSuperContextMeta() {
      return this.getMetadata().getPropertyMeta("superContext");
   }

   public void addMainContextError(String message) {
      this.addPropertyError("mainContext", message);
   }

   public CollectionPropertyValue getMainContext() {
      return (CollectionPropertyValue)this.getPropertyValue("mainContext");
   }

   public void setMainContext(CollectionPropertyValue val) {
      this.setPropertyValue("mainContext", val);
   }

   public FormPropertyMetadata getMainContextMeta() {
      return this.getMetadata().getPropertyMeta("mainContext");
   }

   public void addRangeContextError(String message) {
      this.addPropertyError("RangeContext", message);
   }

   /**
    * Every method in this group uses the upper-case "RangeContext" key, unlike the other context
    * keys.
    */
   public CollectionPropertyValue getRangeContext() {
      return (CollectionPropertyValue)this.getPropertyValue("RangeContext");
   }

   public void setRangeContext(CollectionPropertyValue val) {
      this.setPropertyValue("RangeContext", val);
   }

   public FormPropertyMetadata getRangeContextMeta() {
      return this.getMetadata().getPropertyMeta("RangeContext");
   }

   public void addSubContextError(String message) {
      this.addPropertyError("subContext", message);
   }

   public CollectionPropertyValue getSubContext() {
      return (CollectionPropertyValue)this.getPropertyValue("subContext");
   }

   public void setSubContext(CollectionPropertyValue val) {
      this.setPropertyValue("subContext", val);
   }

   public FormPropertyMetadata getSubContextMeta() {
      return this.getMetadata().getPropertyMeta("subContext");
   }

   public void addFiltersError(String message) {
      this.addPropertyError("filters", message);
   }

   /**
    * Filters use the same CollectionPropertyValue cast as the context lists, so any other stored
    * type fails here.
    */
   public CollectionPropertyValue getFilters() {
      return (CollectionPropertyValue)this.getPropertyValue("filters");
   }

   public void setFilters(CollectionPropertyValue val) {
      this.setPropertyValue("filters", val);
   }

   public FormPropertyMetadata getFiltersMeta() {
      return this.getMetadata().getPropertyMeta("filters");
   }

   public void addSearchByError(String message) {
      this.addPropertyError("searchBy", message);
   }

   /**
    * searchBy is a plain string, and this class does not check it.
    */
   public String getSearchBy() {
      return (String)this.getPropertyValue("searchBy");
   }

   public void setSearchBy(String val) {
      this.setPropertyValue("searchBy", val);
   }

   public FormPropertyMetadata getSearchByMeta() {
      return this.getMetadata().getPropertyMeta("searchBy");
   }

   public void addIsSearchError(String message) {
      this.addPropertyError("isSearch", message);
   }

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
    * true is stored as "true" and false as "false", and both are readable as text through
    * getIsSearch().
    */
   public void setIsSearch(boolean valIn) throws TypeConvertException {
      String val = "" + valIn;
      this.setPropertyValue("isSearch", val);
   }

   public boolean getIsSearchVal() throws TypeConvertException {
      String strVal = (String)this.getPropertyValue("isSearch");
      // Only the exact text "true" gives true. A value such as "True" or "yes" stored through
      // setIsSearch(String) reads as false.
      return "true".equals(strVal);
   }

   /**
    * Like the filter action, submit is resolved through the form's metadata.
    */
   public Action getSubmitAction() {
      return this.getMetadata().getAction("submit");
   }

   public Action getFilterAction() {
      // The lookup name equals ACTION_filter, just as "submit" equals ACTION_submit.
      return this.getMetadata().getAction("filter");
   }
}
