/*
 * Holds a single collection-valued property, UserRoles, in the inherited DefaultForm property map,
 * with an error adder, typed getter, setter and metadata lookup all keyed by PROP_UserRoles.
 */
package com.dorsavik.acl.web;

import com.dorsavik.web.CollectionPropertyValue;
import com.dorsavik.web.DefaultForm;
import com.dorsavik.web.FormPropertyMetadata;

public class UserRoleObjectForm extends DefaultForm
{
    public static final String FORM_NAME = "com.dorsavik.acl.web.UserRoleObjectForm";
    public static final String PROP_UserRoles = "UserRoles";

    public void addUserRolesError(String message)
    {
        addPropertyError(PROP_UserRoles, message);
    }

    public CollectionPropertyValue getUserRoles()
    {
        // The cast expects a CollectionPropertyValue under this key.
        return (CollectionPropertyValue)getPropertyValue(PROP_UserRoles);
    }

    public void setUserRoles(CollectionPropertyValue val)
    {
        setPropertyValue(PROP_UserRoles, val);
    }

    public FormPropertyMetadata getUserRolesMeta()
    {
        return(getMetadata().getPropertyMeta(PROP_UserRoles));
    }
}
