package com.dorsavik.expensemap.web;

import com.dorsavik.web.Action;
import com.dorsavik.web.CollectionPropertyValue;
import com.dorsavik.web.DefaultForm;
import com.dorsavik.web.FormPropertyMetadata;
import com.dorsavik.web.TypeConvertException;

/** Filter to be applied - either incoming or outgoing (depends on how the
   * filter uses it. */
  public class SecurityFilterForm extends DefaultForm {
    /**
     * The fully qualified class name is used as the form's name string, so moving or renaming the
     * class without updating this value would separate the two.
     */
    public static final String FORM_NAME = "com.dorsavik.expensemap.web.SecurityFilterForm" ;

    /**
     * The TAG_ constants are plain string keys with no behaviour in this class; whatever matches
     * on them compares these exact spellings.
     */
    public static final String TAG_single = "single" ;

    public static final String TAG_list = "list" ;

    public static final String TAG_save = "save" ;

    public static final String TAG_load = "load" ;

    public static final String TAG_edit = "edit" ;

    /** A name */
	public static final String PROP_name = "name" ;

	/** Add the error message for the FilterFormNameValidation ctx */
	public void addNameError( String message ) {
		addPropertyError( PROP_name, message ) ;
	}

	/** Return the value for the property. */
	public String getName( ) {
		// The cast assumes only Strings are ever stored under this key; any other type here throws
		// ClassCastException.
		return (String)getPropertyValue( PROP_name ) ;
	}

	/** Set the value for the property. */
	public void setName( String val ) {
		setPropertyValue( PROP_name, val ) ;
	}

	/** Metadata for PROP_name */
	public FormPropertyMetadata getNameMeta( ) {
		return getMetadata( ).getPropertyMeta( PROP_name ) ;
	}


    /** Unique Id of the filter */
	public static final String PROP_link = "link" ;

	/** Add the error message for the ChooseFilter ctx */
	public void addLinkError( String message ) {
		addPropertyError( PROP_link, message ) ;
	}

	/** Return the value for the property. */
	public String getLink( ) {
		return (String)getPropertyValue( PROP_link ) ;
	}

	/** Set the value for the property. */
	public void setLink( String val ) {
		setPropertyValue( PROP_link, val ) ;
	}

	/** Metadata for PROP_link */
	public FormPropertyMetadata getLinkMeta( ) {
		return getMetadata( ).getPropertyMeta( PROP_link ) ;
	}


    /** Unique Id of the filter */
	public static final String PROP_Id = "Id" ;

	/** Add the error message for the ChooseFilterValidation ctx */
	public void addIdError( String message ) {
		addPropertyError( PROP_Id, message ) ;
	}

	/** Return the value for the property. */
	public String getId( ) {
		return (String)getPropertyValue( PROP_Id ) ;
	}

	/** Set the value for the property. */
	public void setId( String val ) {
		setPropertyValue( PROP_Id, val ) ;
	}

	/** Metadata for PROP_Id */
	public FormPropertyMetadata getIdMeta( ) {
		return getMetadata( ).getPropertyMeta( PROP_Id ) ;
	}


    /** The filter class */
	public static final String PROP_Filter = "Filter" ;

	/** Add the error message for the ChooseFilterValidation ctx */
	public void addFilterError( String message ) {
		addPropertyError( PROP_Filter, message ) ;
	}

	/** Return the value for the property. */
	public String getFilter( ) {
		return (String)getPropertyValue( PROP_Filter ) ;
	}

	/** Set the value for the property. */
	public void setFilter( String val ) {
		setPropertyValue( PROP_Filter, val ) ;
	}

	/** Metadata for PROP_Filter */
	public FormPropertyMetadata getFilterMeta( ) {
		return getMetadata( ).getPropertyMeta( PROP_Filter ) ;
	}


	/**
	 * Unlike the other properties this one holds a CollectionPropertyValue, not a String.
	 */
	public static final String PROP_items = "items" ;

	/** Add the error message for the ctx */
	public void addItemsError( String message ) {
		addPropertyError( PROP_items, message ) ;
	}

	/** Return the value for the property. */
	public CollectionPropertyValue getItems( ) {
		// A String or other object stored under this key would fail this cast.
		return (CollectionPropertyValue)getPropertyValue( PROP_items ) ;
	}

	/** Set the value for the property. */
	public void setItems( CollectionPropertyValue val ) {
		setPropertyValue( PROP_items, val ) ;
	}

	/** Metadata for PROP_items */
	public FormPropertyMetadata getItemsMeta( ) {
		return getMetadata( ).getPropertyMeta( PROP_items ) ;
	}


  	public static final String	  TAG_selectAll = "selectAll" ;

	/**
	 * Stored as a String; the boolean accessors below convert to and from it.
	 */
	public static final String PROP_selected = "selected" ;

	/** Add the error message for the ctx */
	public void addSelectedError( String message ) {
		addPropertyError( PROP_selected, message ) ;
	}

	/** Return the value for the property. */
	public String getSelected( ) {
		return (String)getPropertyValue( PROP_selected ) ;
	}

	/** Set the value for the property. */
	public void setSelected( String val ) {
		setPropertyValue( PROP_selected, val ) ;
	}

	/** Metadata for PROP_selected */
	public FormPropertyMetadata getSelectedMeta( ) {
		return getMetadata( ).getPropertyMeta( PROP_selected ) ;
	}

	/** *DERIVED* return the value for the property. */
      public  boolean getSelectedVal( ) throws TypeConvertException {
        // Reads the same raw String that getSelected returns.
        String strVal = (String)getPropertyValue( PROP_selected ) ;
        // Only the exact, case-sensitive text "true" gives true; null, "TRUE", "yes" or "1" all
        // give false, and no conversion error is raised.
        return "true".equals(strVal);
      }

    /** *DERIVED* set the value for the property. */
      public void setSelected( boolean valIn ) throws TypeConvertException {
          // Concatenation yields "true" or "false", which getSelectedVal reads back unchanged, so
          // a boolean round trip holds.
          String val = valIn + "" ;
	        setPropertyValue( PROP_selected, val ) ;
      }

/** Get the cancel action Action */
	public Action getCancelAction( ) {
		// Looks the action up by name in the metadata; the constant can be declared below because
		// static final fields resolve regardless of order.
		return getMetadata( ).getAction( ACTION_cancel ) ;
	}

	/** The action to cancel without saving */
	public static final String ACTION_cancel = "cancel" ;

  } //Form Type.: SecurityFilterForm
