package com.dorsavik.cubem.web;

import com.dorsavik.web.Action;
import com.dorsavik.web.DefaultForm;
import com.dorsavik.web.FormCollection;
import com.dorsavik.web.FormPropertyMetadata;
import com.dorsavik.web.FormUtil;
import com.dorsavik.web.TypeConvertException;

import java.sql.Timestamp;

/**
 * Form state for a saved bookmark. Dates are held as formatted strings and converted through
 * FormUtil using each property's own metadata.
 */
public class EMBookmarkForm extends DefaultForm
{
	/**
	 * Key under which this form is resolved; keep it equal to the class's full name.
	 */
	public static final String FORM_NAME = "com.dorsavik.cubem.web.EMBookmarkForm";

	public static final String TAG_single = "single";
	/**
	* UserName is the UserName property
	*/
	public static final String PROP_userName = "userName";
	public void addUserNameError(String message)
	{
		this.addPropertyError(PROP_userName,message);
	}
	/**
	* An auto-generated property which UserName property maps to this property as a
	* String. 
	*/
	public String getUserName() { return (String)getPropertyValue(PROP_userName); };
	public void setUserName(String val) { setPropertyValue(PROP_userName,val); };
	public FormPropertyMetadata getUserNameMeta() { return getMetadata().getPropertyMeta(PROP_userName); }

	public static final String TAG_load = "load";
	/**
	* Id is the id property
	*/
	public static final String PROP_Id = "Id";
	public void addIdError(String message)
	{
		this.addPropertyError(PROP_Id,message);
	}
	/**
	* An auto-generated property which ID property maps to this property as a
	* String. 
	*/
	public String getId() { return (String)getPropertyValue(PROP_Id); };
	public void setId(String val) { setPropertyValue(PROP_Id,val); };
	public FormPropertyMetadata getIdMeta() { return getMetadata().getPropertyMeta(PROP_Id); }

	public static final String TAG_list = "list";
	public static final String TAG_save = "save";
	public static final String TAG_edit = "edit";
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
	* description is the description property
	*/
	public static final String PROP_description = "description";
	public void addDescriptionError(String message)
	{
		this.addPropertyError(PROP_description,message);
	}
	/**
	* An auto-generated property which description property maps to this property as a
	* String. 
	*/
	public String getDescription() { return (String)getPropertyValue(PROP_description); };
	public void setDescription(String val) { setPropertyValue(PROP_description,val); };
	public FormPropertyMetadata getDescriptionMeta() { return getMetadata().getPropertyMeta(PROP_description); }

	/**
	* MainViewMode is the MainViewMode property
	*/
	public static final String PROP_MainViewMode = "MainViewMode";
	public void addMainViewModeError(String message)
	{
		this.addPropertyError(PROP_MainViewMode,message);
	}
	/**
	* An auto-generated property which MainViewMode property maps to this property as a
	* String. 
	*/
	public String getMainViewMode() { return (String)getPropertyValue(PROP_MainViewMode); };
	public void setMainViewMode(String val) { setPropertyValue(PROP_MainViewMode,val); };
	public FormPropertyMetadata getMainViewModeMeta() { return getMetadata().getPropertyMeta(PROP_MainViewMode); }

	/**
	* Filter is the Filter property
	*/
	public static final String PROP_filter = "filter";
	public void addFilterError(String message)
	{
		this.addPropertyError(PROP_filter,message);
	}
	/**
	* An auto-generated property which Filter property maps to this property as a
	* collection. 
	*/
	public FormCollection getFilter() { return (FormCollection)getPropertyValue(PROP_filter); };
	public void setFilter(FormCollection val) { setPropertyValue(PROP_filter,val); };
	public FormPropertyMetadata getFilterMeta() { return getMetadata().getPropertyMeta(PROP_filter); }

	/**
	* searchMembers is the searchMembers property
	*/
	public static final String PROP_searchMembers = "searchMembers";
	public void addSearchMembersError(String message)
	{
		this.addPropertyError(PROP_searchMembers,message);
	}
	/**
	* An auto-generated property which searchMembers property maps to this property as a
	* collection. 
	*/
	public FormCollection getSearchMembers() { return (FormCollection)getPropertyValue(PROP_searchMembers); };
	public void setSearchMembers(FormCollection val) { setPropertyValue(PROP_searchMembers,val); };
	public FormPropertyMetadata getSearchMembersMeta() { return getMetadata().getPropertyMeta(PROP_searchMembers); }

	/**
	* windowStates is the windowStates property
	*/
	public static final String PROP_windowStates = "windowStates";
	public void addWindowStatesError(String message)
	{
		this.addPropertyError(PROP_windowStates,message);
	}
	/**
	* An auto-generated property which windowStates property maps to this property as a
	* collection. 
	*/
	public FormCollection getWindowStates() { return (FormCollection)getPropertyValue(PROP_windowStates); };
	public void setWindowStates(FormCollection val) { setPropertyValue(PROP_windowStates,val); };
	public FormPropertyMetadata getWindowStatesMeta() { return getMetadata().getPropertyMeta(PROP_windowStates); }

	/**
	* ChartState is the ChartState property
	*/
	public static final String PROP_chartState = "chartState";
	public void addChartStateError(String message)
	{
		this.addPropertyError(PROP_chartState,message);
	}
	/**
	* An auto-generated property which ChartState property maps to this property as a
	* collection. 
	*/
	public FormCollection getChartState() { return (FormCollection)getPropertyValue(PROP_chartState); };
	public void setChartState(FormCollection val) { setPropertyValue(PROP_chartState,val); };
	public FormPropertyMetadata getChartStateMeta() { return getMetadata().getPropertyMeta(PROP_chartState); }

	/**
	* Report is the Report property
	*/
	public static final String PROP_report = "report";
	public void addReportError(String message)
	{
		this.addPropertyError(PROP_report,message);
	}
	/**
	* An auto-generated property which Report property maps to this property as a
	* String. 
	*/
	public String getReport() { return (String)getPropertyValue(PROP_report); };
	public void setReport(String val) { setPropertyValue(PROP_report,val); };
	public FormPropertyMetadata getReportMeta() { return getMetadata().getPropertyMeta(PROP_report); }

	/**
	* DateCreated is the DateCreated property
	*/
	public static final String PROP_DateCreated = "DateCreated";
	public void addDateCreatedError(String message)
	{
		this.addPropertyError(PROP_DateCreated,message);
	}
	/**
	* An auto-generated property which DateCreated property maps to this property as a
	* String. 
	*/
	public String getDateCreated() { return (String)getPropertyValue(PROP_DateCreated); };
	public void setDateCreated(String val) { setPropertyValue(PROP_DateCreated,val); };
	public FormPropertyMetadata getDateCreatedMeta() { return getMetadata().getPropertyMeta(PROP_DateCreated); }
	/**
	 * Same effect as setDateCreated(Timestamp); both format with the DateCreated metadata, so they
	 * must produce the same string.
	 */
	public void setDateCreatedObj(Timestamp valIn) throws TypeConvertException
	{
		// Formatting depends on the property metadata, so a change there changes the stored text
		// and what later parses back.
		String val = FormUtil.getUtil().convertToString(valIn,getDateCreatedMeta());
		setPropertyValue(PROP_DateCreated, val);
	}
	/**
	 * Overload of the String setter; passing null as a literal is ambiguous to the compiler
	 * without a cast.
	 */
	public void setDateCreated(Timestamp valIn) throws TypeConvertException
	{
		String val = FormUtil.getUtil().convertToString(valIn,getDateCreatedMeta());
		setPropertyValue(PROP_DateCreated, val);
	}
	/**
	* This is a wrapper method for the actual property method.
	*/
	public Timestamp getDateCreatedObj() throws TypeConvertException
	{
		String strVal = (String)getPropertyValue(PROP_DateCreated);
		// Parses with the same metadata used to format, so a value written by the Timestamp
		// setters reads back as a Timestamp; text in any other layout raises TypeConvertException.
		Timestamp val = (Timestamp)FormUtil.getUtil().convertToObj(strVal,Timestamp.class,getDateCreatedMeta());
		return val;
	}
	/**
	* DateLastUpdated is the DateLastUpdated property
	*/
	public static final String PROP_DateLastUpdated = "DateLastUpdated";
	public void addDateLastUpdatedError(String message)
	{
		this.addPropertyError(PROP_DateLastUpdated,message);
	}
	/**
	* An auto-generated property which DateLastUpdated property maps to this property as a
	* String. 
	*/
	public String getDateLastUpdated() { return (String)getPropertyValue(PROP_DateLastUpdated); };
	public void setDateLastUpdated(String val) { setPropertyValue(PROP_DateLastUpdated,val); };
	public FormPropertyMetadata getDateLastUpdatedMeta() { return getMetadata().getPropertyMeta(PROP_DateLastUpdated); }
	/**
	 * Mirrors setDateCreatedObj for the last-updated date.
	 */
	public void setDateLastUpdatedObj(Timestamp valIn) throws TypeConvertException
	{
		String val = FormUtil.getUtil().convertToString(valIn,getDateLastUpdatedMeta());
		setPropertyValue(PROP_DateLastUpdated, val);
	}
	public void setDateLastUpdated(Timestamp valIn) throws TypeConvertException
	{
		String val = FormUtil.getUtil().convertToString(valIn,getDateLastUpdatedMeta());
		setPropertyValue(PROP_DateLastUpdated, val);
	}
	/**
	* This is a wrapper method for the actual property method.
	*/
	public Timestamp getDateLastUpdatedObj() throws TypeConvertException
	{
		String strVal = (String)getPropertyValue(PROP_DateLastUpdated);
		// Format and parse must share getDateLastUpdatedMeta, or a round trip fails.
		Timestamp val = (Timestamp)FormUtil.getUtil().convertToObj(strVal,Timestamp.class,getDateLastUpdatedMeta());
		return val;
	}
	/**
	* update returns action update
	*/
	public static final String ACTION_update = "update";
	public Action getUpdateAction()
	{
		return getMetadata().getAction(ACTION_update);
	}
	/**
	* cancel returns action cancel
	*/
	public static final String ACTION_cancel = "cancel";
	public Action getCancelAction()
	{
		return getMetadata().getAction(ACTION_cancel);
	}
}
