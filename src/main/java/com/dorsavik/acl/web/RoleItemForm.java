/*
 * Typed access to a role row held in `DefaultForm`'s string property store: id, name, description
 * and a selected flag. Each property has a getter, a setter, an error adder and a metadata lookup,
 * all keyed by the matching `PROP_` constant.
 */
package com.dorsavik.acl.web;

import com.dorsavik.web.DefaultForm;
import com.dorsavik.web.FormPropertyMetadata;
import com.dorsavik.web.TypeConvertException;

public class RoleItemForm extends DefaultForm {
	public static final String FORM_NAME	= "com.dorsavik.acl.web.RoleItemForm";
	public static final String TAG_load	= "load";
	public static final String PROP_Id	= "Id";
	public static final String TAG_list	= "list";
	public static final String TAG_single	= "single";
	public static final String TAG_edit	= "edit";
	public static final String TAG_save	= "save";
	public static final String PROP_name	= "name";
	public static final String PROP_description	= "description";
	public static final String TAG_selectAll	= "selectAll";
	public static final String PROP_selected	= "selected";

	
	/**
	 * Attaches the message to the `Id` property through `addPropertyError`, so it is reported
	 * against that field.
	 */
	public void addIdError(String message) {
		addPropertyError(PROP_Id, message);
	}
	
	public String getId() {
		return (String)getPropertyValue(PROP_Id);
	}
	
	public void setId(String val) {
		setPropertyValue(PROP_Id, val);
	}
	
	/**
	 * Looks up the field's metadata in the form's metadata by the same key the getter and setter
	 * use.
	 */
	public FormPropertyMetadata getIdMeta() {
		return getMetadata().getPropertyMeta(PROP_Id);
	}
	
	public void addNameError(String message) {
		addPropertyError(PROP_name, message);
	}
	
	public String getName() {
		return (String)getPropertyValue(PROP_name);
	}
	
	public void setName(String val) {
		setPropertyValue(PROP_name, val);
	}
	
	public FormPropertyMetadata getNameMeta() {
		return getMetadata().getPropertyMeta(PROP_name);
	}
	
	public void addDescriptionError(String message) {
		addPropertyError(PROP_description, message);
	}
	
	public String getDescription() {
		return (String)getPropertyValue(PROP_description);
	}
	
	public void setDescription(String val) {
		setPropertyValue(PROP_description, val);
	}
	
	public FormPropertyMetadata getDescriptionMeta() {
		return getMetadata().getPropertyMeta(PROP_description);
	}
	
	public void addSelectedError(String message) {
		addPropertyError(PROP_selected, message);
	}
	
	/**
	 * Returns the raw stored string; `getSelectedVal` gives the boolean reading of the same
	 * property.
	 */
	public String getSelected() {
		return (String)getPropertyValue(PROP_selected);
	}
	
	public void setSelected(String val) {
		setPropertyValue(PROP_selected, val);
	}
	
	public FormPropertyMetadata getSelectedMeta() {
		return getMetadata().getPropertyMeta(PROP_selected);
	}

	/**
	 * Stores the boolean as the text "true" or "false", so the property stays a String and
	 * `getSelected` can still return it unchanged.
	 */
	public void setSelected(boolean valIn) throws TypeConvertException {
		String val;
		val = ""+valIn;
		setPropertyValue(PROP_selected, val);
	}

	/**
	 * True only when the stored text is exactly "true": null, "TRUE" or "false" all give false.
	 * Calling `equals` on the literal avoids a `NullPointerException` when the property is unset.
	 */
	public boolean getSelectedVal() throws TypeConvertException {
		String strVal;
		strVal = (String)getPropertyValue(PROP_selected);
		return "true".equals(strVal);
	}
}
