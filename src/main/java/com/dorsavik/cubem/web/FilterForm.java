package com.dorsavik.cubem.web;

import com.dorsavik.web.DefaultForm;
import com.dorsavik.web.FormCollection;
import com.dorsavik.web.FormPropertyMetadata;

/**
 * Holds one named filter and its selected members; each one's filterMembers is a FormCollection,
 * not a String.
 */
public class FilterForm extends DefaultForm
{
	public static final String FORM_NAME = "com.dorsavik.cubem.web.FilterForm";

	/**
	* name is the name property
	*/
	public static final String PROP_name = "name";
	public void addNameError(String message)
	{
		this.addPropertyError(PROP_name,message);
	}
	/**
	* An auto-generated property which name property maps to this property as a
	* String. 
	*/
	public String getName() { return (String)getPropertyValue(PROP_name); };
	public void setName(String val) { setPropertyValue(PROP_name,val); };
	public FormPropertyMetadata getNameMeta() { return getMetadata().getPropertyMeta(PROP_name); }

	/**
	* filterMembers is the filterMembers property
	*/
	public static final String PROP_filterMembers = "filterMembers";
	public void addFilterMembersError(String message)
	{
		this.addPropertyError(PROP_filterMembers,message);
	}
	/**
	* An auto-generated property which filterMembers property maps to this property as a
	* collection. 
	*/
	public FormCollection getFilterMembers() { return (FormCollection)getPropertyValue(PROP_filterMembers); };
	public void setFilterMembers(FormCollection val) { setPropertyValue(PROP_filterMembers,val); };
	public FormPropertyMetadata getFilterMembersMeta() { return getMetadata().getPropertyMeta(PROP_filterMembers); }

}
