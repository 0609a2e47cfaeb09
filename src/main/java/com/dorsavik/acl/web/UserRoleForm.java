/*
 * Wraps the inherited DefaultForm property map with typed accessors for a user-role screen. It
 * holds a FormCollection of rows, the current and previous selections as CollectionPropertyValue,
 * two search strings and two flags kept as text. Each property's getter, setter, error adder and
 * metadata lookup share one PROP_ key, and each getter casts the stored value to the type its
 * setter accepts. Four action getters fetch Action objects from the form metadata by the ACTION_
 * names, so those strings must match the names the metadata registers.
 */
package com.dorsavik.acl.web;

import com.dorsavik.web.Action;
import com.dorsavik.web.CollectionPropertyValue;
import com.dorsavik.web.DefaultForm;
import com.dorsavik.web.FormCollection;
import com.dorsavik.web.FormPropertyMetadata;
import com.dorsavik.web.TypeConvertException;

public class UserRoleForm extends DefaultForm
{
    public static final String FORM_NAME = "com.dorsavik.acl.web.UserRoleForm";
    /**
     * The objects key and the two selection keys hold collection types, while the rest hold
     * strings, so storing a mismatched type under a key makes the matching getter's cast fail.
     */
    public static final String PROP_objects = "objects";
    public static final String PROP_objectSelection = "objectSelection";
    /**
     * Kept under its own key, apart from objectSelection, so the form can carry both the current
     * and the previous set of chosen entries at once.
     */
    public static final String PROP_previousSelection = "previousSelection";
    public static final String PROP_displaySelfRoles = "displaySelfRoles";
    public static final String PROP_searchByUser = "searchByUser";
    public static final String PROP_searchByRole = "searchByRole";
    public static final String PROP_isSearch = "isSearch";
    /**
     * These names are passed to getMetadata().getAction by the four action getters at the end of
     * the class.
     */
    public static final String ACTION_refresh = "refresh";
    public static final String ACTION_filter = "filter";
    public static final String ACTION_selfRolesDisplay = "selfRolesDisplay";
    public static final String ACTION_preferences = "preferences";

    public void addObjectsError(String message)
    {
        addPropertyError(PROP_objects, message);
    }

    public FormCollection getObjects()
    {
        // Casts to FormCollection, the only property here of that type, so anything stored under
        // "objects" must be one.
        return (FormCollection)getPropertyValue(PROP_objects);
    }

    public void setObjects(FormCollection val)
    {
        setPropertyValue(PROP_objects, val);
    }

    public FormPropertyMetadata getObjectsMeta()
    {
        return(getMetadata().getPropertyMeta(PROP_objects));
    }

    public void addObjectSelectionError(String message)
    {
        addPropertyError(PROP_objectSelection, message);
    }

    public CollectionPropertyValue getObjectSelection()
    {
        return (CollectionPropertyValue)getPropertyValue(PROP_objectSelection);
    }

    public void setObjectSelection(CollectionPropertyValue val)
    {
        setPropertyValue(PROP_objectSelection, val);
    }

    public FormPropertyMetadata getObjectSelectionMeta()
    {
        return(getMetadata().getPropertyMeta(PROP_objectSelection));
    }

    public void addPreviousSelectionError(String message)
    {
        addPropertyError(PROP_previousSelection, message);
    }

    public CollectionPropertyValue getPreviousSelection()
    {
        return (CollectionPropertyValue)getPropertyValue(PROP_previousSelection);
    }

    public void setPreviousSelection(CollectionPropertyValue val)
    {
        setPropertyValue(PROP_previousSelection, val);
    }

    public FormPropertyMetadata getPreviousSelectionMeta()
    {
        return(getMetadata().getPropertyMeta(PROP_previousSelection));
    }

    public void addDisplaySelfRolesError(String message)
    {
        addPropertyError(PROP_displaySelfRoles, message);
    }

    public String getDisplaySelfRoles()
    {
        return (String)getPropertyValue(PROP_displaySelfRoles);
    }

    public void setDisplaySelfRoles(String val)
    {
        setPropertyValue(PROP_displaySelfRoles, val);
    }

    public FormPropertyMetadata getDisplaySelfRolesMeta()
    {
        return(getMetadata().getPropertyMeta(PROP_displaySelfRoles));
    }
    /**
     * Writes "true" or "false" by concatenation under the same key as the String overload, so
     * setDisplaySelfRoles(true) followed by getDisplaySelfRoles() returns "true".
     */
    public void setDisplaySelfRoles(boolean valIn) throws TypeConvertException
    {
        String val = ""+valIn;

        setPropertyValue(PROP_displaySelfRoles, val);
    }
    public boolean getDisplaySelfRolesVal() throws TypeConvertException
    {
        String strVal = (String)getPropertyValue(PROP_displaySelfRoles);

        // Only the exact text "true" gives true. "TRUE", "1", null or an unset value all give
        // false.
        return("true".equals(strVal));
    }

    public void addSearchByUserError(String message)
    {
        addPropertyError(PROP_searchByUser, message);
    }

    public String getSearchByUser()
    {
        // Search terms are returned as the raw stored strings, and nothing in these accessors
        // trims or checks them.
        return (String)getPropertyValue(PROP_searchByUser);
    }

    public void setSearchByUser(String val)
    {
        setPropertyValue(PROP_searchByUser, val);
    }

    public FormPropertyMetadata getSearchByUserMeta()
    {
        return(getMetadata().getPropertyMeta(PROP_searchByUser));
    }

    public void addSearchByRoleError(String message)
    {
        addPropertyError(PROP_searchByRole, message);
    }

    public String getSearchByRole()
    {
        return (String)getPropertyValue(PROP_searchByRole);
    }

    public void setSearchByRole(String val)
    {
        setPropertyValue(PROP_searchByRole, val);
    }

    public FormPropertyMetadata getSearchByRoleMeta()
    {
        return(getMetadata().getPropertyMeta(PROP_searchByRole));
    }

    public void addIsSearchError(String message)
    {
        addPropertyError(PROP_isSearch, message);
    }

    public String getIsSearch()
    {
        return (String)getPropertyValue(PROP_isSearch);
    }

    public void setIsSearch(String val)
    {
        setPropertyValue(PROP_isSearch, val);
    }

    public FormPropertyMetadata getIsSearchMeta()
    {
        return(getMetadata().getPropertyMeta(PROP_isSearch));
    }
    public void setIsSearch(boolean valIn) throws TypeConvertException
    {
        String val = ""+valIn;

        setPropertyValue(PROP_isSearch, val);
    }
    public boolean getIsSearchVal() throws TypeConvertException
    {
        String strVal = (String)getPropertyValue(PROP_isSearch);

        // Same case-sensitive test as getDisplaySelfRolesVal, so after setIsSearch("yes") this
        // returns false.
        return("true".equals(strVal));
    }

    /**
     * Each action getter returns whatever getAction gives for its name. The result for a name the
     * metadata lacks depends on getAction, not on this class.
     */
    public Action getRefreshAction()
    {
        return getMetadata().getAction(ACTION_refresh);
    }
    public Action getFilterAction()
    {
        return getMetadata().getAction(ACTION_filter);
    }
    public Action getSelfRolesDisplayAction()
    {
        return getMetadata().getAction(ACTION_selfRolesDisplay);
    }
    public Action getPreferencesAction()
    {
        return getMetadata().getAction(ACTION_preferences);
    }
}
