/*
 * A web form that holds one window's display state as string properties in the property store
 * inherited from DefaultForm: an expanded flag, a visible row count, a row offset and its type, an
 * expand-to level, expanded and collapsed lists, and a dimension name. Each property is addressed
 * by its PROP_ key constant and has four accessors: one adds an error message, two get and set the
 * raw string, and one fetches its FormPropertyMetadata through getMetadata(). The expanded flag
 * also has boolean forms that write and read the text "true" or "false", so callers can use either
 * view of the same stored value.
 */
package com.dorsavik.cubem.web;

import com.dorsavik.web.DefaultForm;
import com.dorsavik.web.FormPropertyMetadata;
import com.dorsavik.web.TypeConvertException;

public class WindowStateForm extends DefaultForm {

	/**
	 * Identifies the form by the fully qualified name of this class, held as a plain string.
	 */
	public static final String FORM_NAME = "com.dorsavik.cubem.web.WindowStateForm";

	/**
	 * Each key is passed as written to the inherited property calls, so its spelling and case must
	 * match wherever the same property is read or written; "expanded" and "RowOffsetType" differ
	 * in case and are distinct keys.
	 */
	public static final String PROP_expanded = "expanded";

	public static final String PROP_numRowsVisible = "numRowsVisible";

	public static final String PROP_RowOffsetType = "RowOffsetType";

	public static final String PROP_RowOffset = "RowOffset";

	public static final String PROP_ExpandToLevel = "ExpandToLevel";

	public static final String PROP_ExpandedList = "ExpandedList";

	public static final String PROP_CollapsedList = "CollapsedList";

	public static final String PROP_dimensionName = "dimensionName";

	/**
		    * Type : java.lang.String
		    */
	public void addDimensionNameError(String message) {
		// The message is recorded under this property's key, so it is attached to the dimension
		// name field rather than to the form as a whole.
		addPropertyError(PROP_dimensionName, message);
	}

	public String getDimensionName() {
		// The cast means that a non-String value stored under this key causes a ClassCastException
		// here instead of being returned.
		return (String) getPropertyValue(PROP_dimensionName);
	}

	public void setDimensionName(String val) {
		setPropertyValue(PROP_dimensionName, val);
	}

	public FormPropertyMetadata getDimensionNameMeta() {
		return getMetadata().getPropertyMeta(PROP_dimensionName);
	}

	/**
		    * Type : java.lang.String
		    */
	public void addExpandedError(String message) {
		addPropertyError(PROP_expanded, message);
	}

	public String getExpanded() {
		return (String) getPropertyValue(PROP_expanded);
	}

	public void setExpanded(String val) {
		setPropertyValue(PROP_expanded, val);
	}

	public FormPropertyMetadata getExpandedMeta() {
		return getMetadata().getPropertyMeta(PROP_expanded);
	}

	public void setExpanded(boolean valIn) throws TypeConvertException {
		// Converting the boolean to a string yields "true" or "false", the same text that
		// getExpandedVal compares against, so a value written here reads back unchanged.
		String val = valIn + "";
		setPropertyValue(PROP_expanded, val);
	}
	
	public boolean getExpandedVal() throws TypeConvertException {
		String val = (String) getPropertyValue(PROP_expanded);
		// The comparison is exact and case-sensitive and tolerates null, so an unset value,
		// "TRUE", "yes" or "1" all give false; only the stored text "true" gives true.
		return "true".equals(val);
	}

	/**
		    * Type : java.lang.String
		    */
	public void addNumRowsVisibleError(String message) {
		addPropertyError(PROP_numRowsVisible, message);
	}

	public String getNumRowsVisible() {
		return (String) getPropertyValue(PROP_numRowsVisible);
	}

	public void setNumRowsVisible(String val) {
		setPropertyValue(PROP_numRowsVisible, val);
	}

	public FormPropertyMetadata getNumRowsVisibleMeta() {
		return getMetadata().getPropertyMeta(PROP_numRowsVisible);
	}

	/**
		    * Type : java.lang.String
		    */
	public void addRowOffsetTypeError(String message) {
		addPropertyError(PROP_RowOffsetType, message);
	}

	public String getRowOffsetType() {
		return (String) getPropertyValue(PROP_RowOffsetType);
	}

	public void setRowOffsetType(String val) {
		setPropertyValue(PROP_RowOffsetType, val);
	}

	public FormPropertyMetadata getRowOffsetTypeMeta() {
		return getMetadata().getPropertyMeta(PROP_RowOffsetType);
	}

	/**
		    * Type : java.lang.String
		    */
	public void addRowOffsetError(String message) {
		addPropertyError(PROP_RowOffset, message);
	}

	public String getRowOffset() {
		return (String) getPropertyValue(PROP_RowOffset);
	}

	public void setRowOffset(String val) {
		setPropertyValue(PROP_RowOffset, val);
	}

	public FormPropertyMetadata getRowOffsetMeta() {
		return getMetadata().getPropertyMeta(PROP_RowOffset);
	}

	/**
		    * Type : java.lang.String
		    */
	public void addExpandToLevelError(String message) {
		addPropertyError(PROP_ExpandToLevel, message);
	}

	public String getExpandToLevel() {
		return (String) getPropertyValue(PROP_ExpandToLevel);
	}

	public void setExpandToLevel(String val) {
		setPropertyValue(PROP_ExpandToLevel, val);
	}

	public FormPropertyMetadata getExpandToLevelMeta() {
		return getMetadata().getPropertyMeta(PROP_ExpandToLevel);
	}

	/**
		    * Type : java.lang.String
		    */
	public void addExpandedListError(String message) {
		addPropertyError(PROP_ExpandedList, message);
	}

	public String getExpandedList() {
		return (String) getPropertyValue(PROP_ExpandedList);
	}

	public void setExpandedList(String val) {
		setPropertyValue(PROP_ExpandedList, val);
	}

	public FormPropertyMetadata getExpandedListMeta() {
		return getMetadata().getPropertyMeta(PROP_ExpandedList);
	}

	/**
		    * Type : java.lang.String
		    */
	public void addCollapsedListError(String message) {
		addPropertyError(PROP_CollapsedList, message);
	}

	public String getCollapsedList() {
		return (String) getPropertyValue(PROP_CollapsedList);
	}

	public void setCollapsedList(String val) {
		setPropertyValue(PROP_CollapsedList, val);
	}

	public FormPropertyMetadata getCollapsedListMeta() {
		return getMetadata().getPropertyMeta(PROP_CollapsedList);
	}

}
