/*
 * Gives typed access to a DefaultForm's generic property store for one display name and one
 * selectable name list. Each accessor reads or writes a property by its key constant, casting the
 * stored object to String or CollectionPropertyValue. Action getters look up metadata actions by
 * name, so these keys must match the form metadata exactly, including the lowercase "load".
 */
package com.dorsavik.cubem.web;

import com.dorsavik.web.Action;
import com.dorsavik.web.CollectionPropertyValue;
import com.dorsavik.web.DefaultForm;
import com.dorsavik.web.FormPropertyMetadata;

public class AttributesForm extends DefaultForm {

    public static final String FORM_NAME = "com.dorsavik.cubem.web.AttributesForm";


    public static final String PROP_DisplayName = "DisplayName";

    public static final String PROP_Name = "Name";


    public static final String ACTION_load = "load";

    public static final String ACTION_Save = "Save";

    public static final String ACTION_Refresh = "Refresh";


    public void addDisplayNameError( String message ) {
        addPropertyError( PROP_DisplayName, message );
    }

    public String getDisplayName() {
        return (String) getPropertyValue( PROP_DisplayName );
    }

    public void setDisplayName(String val) {
        setPropertyValue( PROP_DisplayName, val );
    }

    public FormPropertyMetadata getDisplayNameMeta() {
        return getMetadata().getPropertyMeta( PROP_DisplayName );
    }


    public void addNameError( String message ) {
        addPropertyError( PROP_Name, message );
    }

    /**
     * The stored value must be a CollectionPropertyValue or the cast fails;
     * AttributesFormProcessor reads each item's name as a column id.
     */
    public CollectionPropertyValue getName() {
        return (CollectionPropertyValue) getPropertyValue( PROP_Name );
    }

    public void setName(CollectionPropertyValue val) {
        setPropertyValue( PROP_Name, val );
    }

    public FormPropertyMetadata getNameMeta() {
        return getMetadata().getPropertyMeta( PROP_Name );
    }


    public Action getLoadAction() {
        return getMetadata().getAction( ACTION_load );
    }

    public Action getSaveAction() {
        return getMetadata().getAction( ACTION_Save );
    }

    public Action getRefreshAction() {
        return getMetadata().getAction( ACTION_Refresh );
    }

}
