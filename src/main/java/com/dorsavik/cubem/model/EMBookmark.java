/*
 * Describes a saved EM view and extends SecuredObject, so bookmarks use the permission names
 * below. A bookmark ties a user and a cube to a saved filter, search members, dropped members,
 * chart state and per-dimension window states. It also carries created, updated and last-accessed
 * audit data. The remaining constants name properties, chart edit views and view modes.
 */
package com.dorsavik.cubem.model;

import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.model.SecuredObject;

import java.util.Date;
import java.util.List;

/**
 * All EM saved information is stored in a bookmark. This bookmark is managed by this interface.
 */
public interface EMBookmark extends SecuredObject {

    // The following are the possible EMBookmark permissions.
    public static final String PERM_EDIT = "Edit";
    public static final String PERM_DELETE = "Delete";
    public static final String PERM_VIEW = "View";
    public static final String PERM_VIEWDATA = "ViewData";
    public static final String PERM_MODIFYPERMISSIONS = "ModifyPermissions";

    /**
     * Lists five permissions, without the feedback and mapping permissions that DimensionMeta
     * declares.
     */
    public static final String[] ALL_PERMS = {
        PERM_EDIT, PERM_DELETE, PERM_VIEW, PERM_VIEWDATA, PERM_MODIFYPERMISSIONS
    };

    // Property names
    public static final String PROP_Id = "Id";
    public static final String PROP_Name = "Name";
    public static final String PROP_Description = "Description";

    public static final String VIEW_EDIT_CHART = "EditChart";
    public static final String EDIT_FROM_LIST_CHART = "EditListChart";

    /**
     * mainViewMode is a plain String, so nothing in the type limits it to these three constants.
     */
    public static final String VIEW_MODE_CHART = "Chart";
    public static final String VIEW_MODE_TABLE = "Table";
    public static final String VIEW_MODE_FEEDBACK = "Feedback";

    String getId();

    void setId(String id);

    String getName();

    void setName(String name);

    String getDescription();

    void setDescription(String description);

    Date getDateCreated();

    void setDateCreated(Date dateCreated);

    Date getDateLastUpdated();

    void setDateLastUpdated(Date dateLastUpdated);

    String getMainViewMode();

    void setMainViewMode(String mainViewMode);

    EMBookmarkType getType();

    void setType(EMBookmarkType type);

    EMBookmarkStatus getStatus();

    void setStatus(EMBookmarkStatus status);

    Filter getFilter();

    void setFilter(Filter filter);

    Filter getSearchMembers();

    void setSearchMembers(Filter searchMembers);

    /**
     * The hasDropped flag and the droppedMembers string are set independently; droppedMembers is a
     * single String, not a collection.
     */
    boolean isHasDropped();

    void setHasDropped(boolean hasDropped);

    String getDroppedMembers();

    void setDroppedMembers(String droppedMembers);

    EMChartState getEmChartState();

    void setEmChartState(EMChartState emChartState);

    /**
     * Window states have no setter: they are added one at a time with addWindowStates and found by
     * dimension name with getWindowStateByDimensionName.
     */
    List<EMWindowState> getWindowStates();

    EMWindowState getWindowStateByDimensionName(String dimName);

    void addWindowStates(EMWindowState emWindowState);

    ACUser getAcUser();

    void setAcUser(ACUser ACUser);

    CubeMeta getCubeMeta();

    void setCubeMeta(CubeMeta CubeMeta);

    /**
     * Last-access date and user are kept apart from dateCreated, dateLastUpdated and the owning
     * acUser.
     */
    Date getLastAccessedDate();

    void setLastAccessedDate(Date lastAccessedDate);

    ACUser getLastAccessedBy();

    void setLastAccessedBy(ACUser loguser);


}
