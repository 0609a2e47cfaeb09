/*
 * Pairs a named cube Filter with the dataset it restricts, and is itself a secured object whose
 * six permission names all appear once in ALL_PERMS; Edit, Delete, View and ModifyPermissions
 * share their values with DataSet. The filter members can only be read here, and filter and
 * dataset are set independently.
 */
package com.dorsavik.expensemap.model3;

import com.dorsavik.acl.model.SecuredObject;
import com.dorsavik.cubem.model.Filter;
import com.dorsavik.cubem.model.FilterMember;

import java.util.List;

/**
 * This interface provides for a named {@link Filter}. This is used for security restrictions on subjects.
 */
public interface SecurityFilter extends SecuredObject {

    String PERM_VIEW_PROPERTIES = "ViewProperties";

    String PERM_CREATE = "Create";

    String PERM_EDIT = "Edit";

    String PERM_DELETE = "Delete";

    String PERM_VIEW = "View";

    String PERM_MODIFYPERMISSIONS = "ModifyPermissions";

    String[] ALL_PERMS = new String[] {PERM_CREATE, PERM_EDIT, PERM_DELETE, PERM_VIEW, PERM_MODIFYPERMISSIONS,
            PERM_VIEW_PROPERTIES};

    String getId();

    void setId(String id);

    String getName();

    void setName(String name);

    DataSet getDataSet();

    void setDataSet(DataSet dataSet);

    Filter getFilter();

    void setFilter(Filter securityFilter);

    List<FilterMember> getFilterMembers();
}
