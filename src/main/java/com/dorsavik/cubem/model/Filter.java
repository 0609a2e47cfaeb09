/*
 * Declares a serializable, named filter identified by a string id that holds an ordered list of
 * FilterMember entries. The PERM_ and PROP_ constants give fixed string names for its permissions
 * and properties.
 */
package com.dorsavik.cubem.model;

import java.io.Serializable;
import java.util.List;

public interface Filter extends Serializable {

    public static final String PERM_CREATE = "Create";
    public static final String PERM_EDIT = "Edit";
    public static final String PERM_DELETE = "Delete";
    public static final String PERM_VIEWPROPERTIES = "ViewProperties";
    public static final String PERM_VIEW = "View";
    public static final String PERM_MODIFYPERMISSIONS = "ModifyPermissions";

    public static final String PROP_Id = "Id";
    public static final String PROP_Name = "Name";

    public String getId();

    public void setId(String id);

    public String getName();

    public void setName(String name);

    public List<FilterMember> getFilterMembers();

    /**
     * Appends to the list that getFilterMembers returns; the interface does not set the member's
     * parent filter, so callers may also need setParentFilter on the member.
     */
    public void addFilterMember(FilterMember filterMember);

}
