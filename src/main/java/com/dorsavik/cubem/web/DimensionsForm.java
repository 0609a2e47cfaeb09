package com.dorsavik.cubem.web;

import com.dorsavik.web.Action;
import com.dorsavik.web.CollectionPropertyValue;
import com.dorsavik.web.DefaultForm;
import com.dorsavik.web.FormPropertyMetadata;
import com.dorsavik.web.TypeConvertException;

/**
 * Typed view over the property map held by DefaultForm. Every value is stored as a String under a
 * PROP_ key, except the two collection properties, so the PROP_ constants must match the names in
 * the form metadata exactly.
 */
public class DimensionsForm extends DefaultForm
{
	/**
	 * Fully qualified class name, used as the form's lookup key; renaming the class without
	 * changing this splits the two apart.
	 */
	public static final String FORM_NAME = "com.dorsavik.cubem.web.DimensionsForm";

	/**
	 * Tag names are plain strings, so a typo here fails silently rather than at compile time.
	 */
	public static final String TAG_load = "load";
	/**
	* Id is the id property
	*/
	public static final String PROP_Id = "Id";
	/**
	 * Records a validation message against the Id property; the same pattern repeats for every
	 * property below.
	 */
	public void addIdError(String message)
	{
		this.addPropertyError(PROP_Id,message);
	}
	/**
	* An auto-generated property which ID property maps to this property as a
	* String. 
	*/
	public String getId() { return (String)getPropertyValue(PROP_Id); };
	/**
	 * Stores the raw string as given; no parsing or trimming happens here.
	 */
	public void setId(String val) { setPropertyValue(PROP_Id,val); };
	/**
	 * Looks up metadata by the same key as the value, so both depend on PROP_Id staying in step
	 * with the metadata.
	 */
	public FormPropertyMetadata getIdMeta() { return getMetadata().getPropertyMeta(PROP_Id); }

	public static final String TAG_save = "save";
	public static final String TAG_list = "list";
	public static final String TAG_single = "single";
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
	* displayName is the displayName property
	*/
	public static final String PROP_displayName = "displayName";
	public void addDisplayNameError(String message)
	{
		this.addPropertyError(PROP_displayName,message);
	}
	/**
	* An auto-generated property which displayName property maps to this property as a
	* String. 
	*/
	public String getDisplayName() { return (String)getPropertyValue(PROP_displayName); };
	public void setDisplayName(String val) { setPropertyValue(PROP_displayName,val); };
	public FormPropertyMetadata getDisplayNameMeta() { return getMetadata().getPropertyMeta(PROP_displayName); }

	/**
	* sPName is the sPName property
	*/
	public static final String PROP_sPName = "sPName";
	public void addSPNameError(String message)
	{
		this.addPropertyError(PROP_sPName,message);
	}
	/**
	* An auto-generated property which sPName property maps to this property as a
	* String. 
	*/
	public String getSPName() { return (String)getPropertyValue(PROP_sPName); };
	public void setSPName(String val) { setPropertyValue(PROP_sPName,val); };
	public FormPropertyMetadata getSPNameMeta() { return getMetadata().getPropertyMeta(PROP_sPName); }

	/**
	* memberCount is the memberCount property
	*/
	public static final String PROP_memberCount = "memberCount";
	public void addMemberCountError(String message)
	{
		this.addPropertyError(PROP_memberCount,message);
	}
	/**
	* An auto-generated property which memberCount property maps to this property as a
	* String. 
	*/
	public String getMemberCount() { return (String)getPropertyValue(PROP_memberCount); };
	/**
	 * memberCount is kept as text, so numeric checks are left to whoever reads it.
	 */
	public void setMemberCount(String val) { setPropertyValue(PROP_memberCount,val); };
	public FormPropertyMetadata getMemberCountMeta() { return getMetadata().getPropertyMeta(PROP_memberCount); }

	/**
	* levels is the levels property
	*/
	public static final String PROP_levels = "levels";
	public void addLevelsError(String message)
	{
		this.addPropertyError(PROP_levels,message);
	}
	/**
	* An auto-generated property which levels property maps to this property as a
	* String. 
	*/
	public String getLevels() { return (String)getPropertyValue(PROP_levels); };
	public void setLevels(String val) { setPropertyValue(PROP_levels,val); };
	public FormPropertyMetadata getLevelsMeta() { return getMetadata().getPropertyMeta(PROP_levels); }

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
	* timeDimension is the timeDimension property
	*/
	public static final String PROP_timeDimension = "timeDimension";
	public void addTimeDimensionError(String message)
	{
		this.addPropertyError(PROP_timeDimension,message);
	}
	/**
	* An auto-generated property which timeDimension property maps to this property as a
	* String. 
	*/
	public String getTimeDimension() { return (String)getPropertyValue(PROP_timeDimension); };
	public void setTimeDimension(String val) { setPropertyValue(PROP_timeDimension,val); };
	public FormPropertyMetadata getTimeDimensionMeta() { return getMetadata().getPropertyMeta(PROP_timeDimension); }
	/**
	 * Writes "true" or "false", the only two strings the matching Val getter recognises.
	 */
	public void setTimeDimension(boolean valIn) throws TypeConvertException
	{
		// Concatenation turns the boolean into "true" or "false"; nothing is thrown despite the
		// declared exception.
		String val = "" + valIn;
		setPropertyValue(PROP_timeDimension,val);
	}
	/**
	* This is a wrapper method for the actual property method.
	*/
	public boolean getTimeDimensionVal() throws TypeConvertException
	{
		String strVal = (String)getPropertyValue(PROP_timeDimension);
		// Only the exact lower-case string "true" counts as true; null, "TRUE", "on" or "1" all
		// read as false, and a null value never throws.
		boolean val = "true".equals(strVal);;
		return val;
	}
	/**
	* searchOnly is the searchOnly property
	*/
	public static final String PROP_searchOnly = "searchOnly";
	public void addSearchOnlyError(String message)
	{
		this.addPropertyError(PROP_searchOnly,message);
	}
	/**
	* An auto-generated property which searchOnly property maps to this property as a
	* String. 
	*/
	public String getSearchOnly() { return (String)getPropertyValue(PROP_searchOnly); };
	public void setSearchOnly(String val) { setPropertyValue(PROP_searchOnly,val); };
	public FormPropertyMetadata getSearchOnlyMeta() { return getMetadata().getPropertyMeta(PROP_searchOnly); }
	/**
	 * Same boolean encoding as timeDimension: written as "true"/"false", read back as true only
	 * for "true".
	 */
	public void setSearchOnly(boolean valIn) throws TypeConvertException
	{
		String val = "" + valIn;
		setPropertyValue(PROP_searchOnly,val);
	}
	/**
	* This is a wrapper method for the actual property method.
	*/
	public boolean getSearchOnlyVal() throws TypeConvertException
	{
		String strVal = (String)getPropertyValue(PROP_searchOnly);
		// A missing or empty value reads as false.
		boolean val = "true".equals(strVal);;
		return val;
	}
	/**
	* selected is the selected property
	*/
	public static final String PROP_selected = "selected";
	public void addSelectedError(String message)
	{
		this.addPropertyError(PROP_selected,message);
	}
	/**
	* An auto-generated property which selected property maps to this property as a
	* String. 
	*/
	public String getSelected() { return (String)getPropertyValue(PROP_selected); };
	public void setSelected(String val) { setPropertyValue(PROP_selected,val); };
	public FormPropertyMetadata getSelectedMeta() { return getMetadata().getPropertyMeta(PROP_selected); }
	/**
	 * Checkbox-style flag; the string setter can store any text, and the Val getter then treats
	 * anything other than "true" as false.
	 */
	public void setSelected(boolean valIn) throws TypeConvertException
	{
		String val = "" + valIn;
		setPropertyValue(PROP_selected,val);
	}
	/**
	* This is a wrapper method for the actual property method.
	*/
	public boolean getSelectedVal() throws TypeConvertException
	{
		String strVal = (String)getPropertyValue(PROP_selected);
		boolean val = "true".equals(strVal);;
		return val;
	}
	/**
	* MeasureMetas is the MeasureMetas property
	*/
	public static final String PROP_MeasureMetas = "MeasureMetas";
	public void addMeasureMetasError(String message)
	{
		this.addPropertyError(PROP_MeasureMetas,message);
	}
	/**
	* An auto-generated property which MeasureMetas property maps to this property as a
	* collection. 
	*/
	public CollectionPropertyValue getMeasureMetas() { return (CollectionPropertyValue)getPropertyValue(PROP_MeasureMetas); };
	public void setMeasureMetas(CollectionPropertyValue val) { setPropertyValue(PROP_MeasureMetas,val); };
	public FormPropertyMetadata getMeasureMetasMeta() { return getMetadata().getPropertyMeta(PROP_MeasureMetas); }

	/**
	* AllowHierarchyEditingFeedback is the AllowHierarchyEditingFeedback property
	*/
	public static final String PROP_AllowHierarchyEditingFeedback = "AllowHierarchyEditingFeedback";
	public void addAllowHierarchyEditingFeedbackError(String message)
	{
		this.addPropertyError(PROP_AllowHierarchyEditingFeedback,message);
	}
	/**
	* An auto-generated property which AllowHierarchyEditingFeedback property maps to this property as a
	* String. 
	*/
	public String getAllowHierarchyEditingFeedback() { return (String)getPropertyValue(PROP_AllowHierarchyEditingFeedback); };
	public void setAllowHierarchyEditingFeedback(String val) { setPropertyValue(PROP_AllowHierarchyEditingFeedback,val); };
	public FormPropertyMetadata getAllowHierarchyEditingFeedbackMeta() { return getMetadata().getPropertyMeta(PROP_AllowHierarchyEditingFeedback); }
	/**
	 * Same "true"/"false" encoding as the other flags; keep the writer and the reader in step if
	 * it changes.
	 */
	public void setAllowHierarchyEditingFeedback(boolean valIn) throws TypeConvertException
	{
		String val = "" + valIn;
		setPropertyValue(PROP_AllowHierarchyEditingFeedback,val);
	}
	/**
	* This is a wrapper method for the actual property method.
	*/
	public boolean getAllowHierarchyEditingFeedbackVal() throws TypeConvertException
	{
		String strVal = (String)getPropertyValue(PROP_AllowHierarchyEditingFeedback);
		// Case-sensitive: "True" from a hand-edited source reads as false.
		boolean val = "true".equals(strVal);;
		return val;
	}
	/**
	* AllowLeafNodeRenaming is the AllowLeafNodeRenaming property
	*/
	public static final String PROP_AllowLeafNodeRenaming = "AllowLeafNodeRenaming";
	public void addAllowLeafNodeRenamingError(String message)
	{
		this.addPropertyError(PROP_AllowLeafNodeRenaming,message);
	}
	/**
	* An auto-generated property which AllowLeafNodeRenaming property maps to this property as a
	* String. 
	*/
	public String getAllowLeafNodeRenaming() { return (String)getPropertyValue(PROP_AllowLeafNodeRenaming); };
	public void setAllowLeafNodeRenaming(String val) { setPropertyValue(PROP_AllowLeafNodeRenaming,val); };
	public FormPropertyMetadata getAllowLeafNodeRenamingMeta() { return getMetadata().getPropertyMeta(PROP_AllowLeafNodeRenaming); }
	public void setAllowLeafNodeRenaming(boolean valIn) throws TypeConvertException
	{
		String val = "" + valIn;
		setPropertyValue(PROP_AllowLeafNodeRenaming,val);
	}
	/**
	* This is a wrapper method for the actual property method.
	*/
	public boolean getAllowLeafNodeRenamingVal() throws TypeConvertException
	{
		String strVal = (String)getPropertyValue(PROP_AllowLeafNodeRenaming);
		boolean val = "true".equals(strVal);;
		return val;
	}
	/**
	* AllowLeafNodeAsParent is the AllowLeafNodeAsParent property
	*/
	public static final String PROP_AllowLeafNodeAsParent = "AllowLeafNodeAsParent";
	public void addAllowLeafNodeAsParentError(String message)
	{
		this.addPropertyError(PROP_AllowLeafNodeAsParent,message);
	}
	/**
	* An auto-generated property which AllowLeafNodeAsParent property maps to this property as a
	* String. 
	*/
	public String getAllowLeafNodeAsParent() { return (String)getPropertyValue(PROP_AllowLeafNodeAsParent); };
	public void setAllowLeafNodeAsParent(String val) { setPropertyValue(PROP_AllowLeafNodeAsParent,val); };
	public FormPropertyMetadata getAllowLeafNodeAsParentMeta() { return getMetadata().getPropertyMeta(PROP_AllowLeafNodeAsParent); }
	public void setAllowLeafNodeAsParent(boolean valIn) throws TypeConvertException
	{
		String val = "" + valIn;
		setPropertyValue(PROP_AllowLeafNodeAsParent,val);
	}
	/**
	* This is a wrapper method for the actual property method.
	*/
	public boolean getAllowLeafNodeAsParentVal() throws TypeConvertException
	{
		String strVal = (String)getPropertyValue(PROP_AllowLeafNodeAsParent);
		boolean val = "true".equals(strVal);;
		return val;
	}
	/**
	* MeasureToIdentifyLeaf is the MeasureToIdentifyLeaf property
	*/
	public static final String PROP_MeasureToIdentifyLeaf = "MeasureToIdentifyLeaf";
	public void addMeasureToIdentifyLeafError(String message)
	{
		this.addPropertyError(PROP_MeasureToIdentifyLeaf,message);
	}
	/**
	* An auto-generated property which MeasureToIdentifyLeaf property maps to this property as a
	* collection. 
	*/
	public CollectionPropertyValue getMeasureToIdentifyLeaf() { return (CollectionPropertyValue)getPropertyValue(PROP_MeasureToIdentifyLeaf); };
	public void setMeasureToIdentifyLeaf(CollectionPropertyValue val) { setPropertyValue(PROP_MeasureToIdentifyLeaf,val); };
	public FormPropertyMetadata getMeasureToIdentifyLeafMeta() { return getMetadata().getPropertyMeta(PROP_MeasureToIdentifyLeaf); }

	/**
	* AllowMappingFeedback is the AllowMappingFeedback property
	*/
	public static final String PROP_AllowMappingFeedback = "AllowMappingFeedback";
	public void addAllowMappingFeedbackError(String message)
	{
		this.addPropertyError(PROP_AllowMappingFeedback,message);
	}
	/**
	* An auto-generated property which AllowMappingFeedback property maps to this property as a
	* String. 
	*/
	public String getAllowMappingFeedback() { return (String)getPropertyValue(PROP_AllowMappingFeedback); };
	public void setAllowMappingFeedback(String val) { setPropertyValue(PROP_AllowMappingFeedback,val); };
	public FormPropertyMetadata getAllowMappingFeedbackMeta() { return getMetadata().getPropertyMeta(PROP_AllowMappingFeedback); }
	public void setAllowMappingFeedback(boolean valIn) throws TypeConvertException
	{
		String val = "" + valIn;
		setPropertyValue(PROP_AllowMappingFeedback,val);
	}
	/**
	* This is a wrapper method for the actual property method.
	*/
	public boolean getAllowMappingFeedbackVal() throws TypeConvertException
	{
		String strVal = (String)getPropertyValue(PROP_AllowMappingFeedback);
		boolean val = "true".equals(strVal);;
		return val;
	}
	/**
	* AllowAdditionalFeedback is the AllowAdditionalFeedback property
	*/
	public static final String PROP_AllowAdditionalFeedback = "AllowAdditionalFeedback";
	public void addAllowAdditionalFeedbackError(String message)
	{
		this.addPropertyError(PROP_AllowAdditionalFeedback,message);
	}
	/**
	* An auto-generated property which AllowAdditionalFeedback property maps to this property as a
	* String. 
	*/
	public String getAllowAdditionalFeedback() { return (String)getPropertyValue(PROP_AllowAdditionalFeedback); };
	public void setAllowAdditionalFeedback(String val) { setPropertyValue(PROP_AllowAdditionalFeedback,val); };
	public FormPropertyMetadata getAllowAdditionalFeedbackMeta() { return getMetadata().getPropertyMeta(PROP_AllowAdditionalFeedback); }
	public void setAllowAdditionalFeedback(boolean valIn) throws TypeConvertException
	{
		String val = "" + valIn;
		setPropertyValue(PROP_AllowAdditionalFeedback,val);
	}
	/**
	* This is a wrapper method for the actual property method.
	*/
	public boolean getAllowAdditionalFeedbackVal() throws TypeConvertException
	{
		String strVal = (String)getPropertyValue(PROP_AllowAdditionalFeedback);
		boolean val = "true".equals(strVal);;
		return val;
	}
	/**
	* AllowNewOnFeedback is the AllowNewOnFeedback property
	*/
	public static final String PROP_AllowNewOnFeedback = "AllowNewOnFeedback";
	public void addAllowNewOnFeedbackError(String message)
	{
		this.addPropertyError(PROP_AllowNewOnFeedback,message);
	}
	/**
	* An auto-generated property which AllowNewOnFeedback property maps to this property as a
	* String. 
	*/
	public String getAllowNewOnFeedback() { return (String)getPropertyValue(PROP_AllowNewOnFeedback); };
	public void setAllowNewOnFeedback(String val) { setPropertyValue(PROP_AllowNewOnFeedback,val); };
	public FormPropertyMetadata getAllowNewOnFeedbackMeta() { return getMetadata().getPropertyMeta(PROP_AllowNewOnFeedback); }
	public void setAllowNewOnFeedback(boolean valIn) throws TypeConvertException
	{
		String val = "" + valIn;
		setPropertyValue(PROP_AllowNewOnFeedback,val);
	}
	/**
	* This is a wrapper method for the actual property method.
	*/
	public boolean getAllowNewOnFeedbackVal() throws TypeConvertException
	{
		String strVal = (String)getPropertyValue(PROP_AllowNewOnFeedback);
		boolean val = "true".equals(strVal);;
		return val;
	}
	/**
	* AllowNewShortcut is the AllowNewShortcut property
	*/
	public static final String PROP_AllowNewShortcut = "AllowNewShortcut";
	public void addAllowNewShortcutError(String message)
	{
		this.addPropertyError(PROP_AllowNewShortcut,message);
	}
	/**
	* An auto-generated property which AllowNewShortcut property maps to this property as a
	* String. 
	*/
	public String getAllowNewShortcut() { return (String)getPropertyValue(PROP_AllowNewShortcut); };
	public void setAllowNewShortcut(String val) { setPropertyValue(PROP_AllowNewShortcut,val); };
	public FormPropertyMetadata getAllowNewShortcutMeta() { return getMetadata().getPropertyMeta(PROP_AllowNewShortcut); }
	public void setAllowNewShortcut(boolean valIn) throws TypeConvertException
	{
		String val = "" + valIn;
		setPropertyValue(PROP_AllowNewShortcut,val);
	}
	/**
	* This is a wrapper method for the actual property method.
	*/
	public boolean getAllowNewShortcutVal() throws TypeConvertException
	{
		String strVal = (String)getPropertyValue(PROP_AllowNewShortcut);
		boolean val = "true".equals(strVal);;
		return val;
	}
	/**
	* update returns action update
	*/
	public static final String ACTION_update = "update";
	/**
	 * Returns whatever the metadata holds for "update"; the result is unchecked, so an action
	 * missing from the metadata is not caught here.
	 */
	public Action getUpdateAction()
	{
		return getMetadata().getAction(ACTION_update);
	}
	/**
	* delete returns action delete
	*/
	public static final String ACTION_delete = "delete";
	public Action getDeleteAction()
	{
		return getMetadata().getAction(ACTION_delete);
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
