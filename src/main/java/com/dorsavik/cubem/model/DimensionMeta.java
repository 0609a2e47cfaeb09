/*
 * Describes one dimension of a cube and extends SecuredObject, so dimensions fall under the ACL
 * model and use the permission names declared here. The interface holds several groups of
 * properties: naming and identity, mapping flags with a precedence, flags that allow or forbid
 * kinds of feedback and editing, and per-user view data such as preferences, window states, filter
 * members and summary items. It also holds the measures attached to the dimension and a
 * back-reference to the owning CubeMeta. The PROP_ constants name properties so other code can
 * refer to them by string.
 */
package com.dorsavik.cubem.model;

import com.dorsavik.acl.model.SecuredObject;

import java.util.List;
import java.util.Set;

/**
 * Defines basic dimension values/metadata. Properties of this interface define the dimensions that exists in the a
 * cube
 */
public interface DimensionMeta extends SecuredObject {

    // The following are the possible EMDimension permissions
    public static final String PERM_EDIT = "Edit";
    public static final String PERM_DELETE = "Delete";
    public static final String PERM_VIEW = "View";
    public static final String PERM_VIEWDATA = "ViewData";
    public static final String PERM_DOFEEDBACK = "DoFeedback";
    public static final String PERM_DOMAPPING = "DoMapping";
    public static final String PERM_MODIFYPERMISSIONS = "ModifyPermissions";

    /**
     * Holds the seven permission constants in declaration order; a constant left out of this array
     * is absent from anything that walks ALL_PERMS.
     */
    public static final String[] ALL_PERMS = {
        PERM_EDIT, PERM_DELETE, PERM_VIEW, PERM_VIEWDATA, PERM_DOFEEDBACK, PERM_DOMAPPING, PERM_MODIFYPERMISSIONS
    };

    // Property names
    public static final String PROP_Id = "Id";
    public static final String PROP_DisplayName = "DisplayName";
    public static final String PROP_Name = "Name";

    String getId();

    void setId(String id);

    String getName();

    void setName(String name);

    public String getDisplayName();

    public void setDisplayName(String displayName);

    public String getSPName();

    public void setSPName(String spName);

    public int getLevels();

    public void setLevels(int levels);

    public String getDescription();

    public void setDescription(String description);

    /**
     * The mapping dimension ID and the isMappingDimension flag are separate properties, so setting
     * one does not change the other.
     */
    public String getMappingDimensionID();

    public void setMappingDimensionID(String mappingDimensionID);

    public boolean isMappingDimension();

    public void setMappingDimension(boolean mappingDimension);

    public int getMappingModelPrecedence();

    public void setMappingModelPrecedence(int mappingModelPrecedence);

    public boolean isMappingRuleDimension();

    public void setMappingRuleDimension(boolean mappingRuleDimension);

    public boolean isTargetMappingDimension();

    public void setTargetMappingDimension(boolean targetMappingDimension);

    public boolean isSearchOnly();

    public void setSearchOnly(boolean searchOnly);

    public boolean isVisibleInEM();

    public void setVisibleInEM(boolean visibleInEM);

    public boolean isGenerated();

    public void setGenerated(boolean generated);

    public boolean isSpecialSort();

    public void setSpecialSort(boolean specialSort);

    public boolean isEmDetailName();

    public void setEmDetailName(boolean emDetailName);

    public boolean isEmDetailLegacyID();

    public void setEmDetailLegacyID(boolean emDetailLegacyID);

    public boolean isEditable();

    public void setEditable(boolean editable);

    /**
     * Member count is a boxed Long, so unlike the int and boolean properties it can hold null.
     */
    public Long getMemberCount();

    public void setMemberCount(Long memberCount);

    public boolean isAllowHierarchyEditingFeedback();

    public void setAllowHierarchyEditingFeedback(boolean allowHierarchyEditingFeedback);

    public boolean isAllowMappingFeedback();

    public void setAllowMappingFeedback(boolean allowMappingFeedback);

    public boolean isAllowAdditionalFeedback();

    public void setAllowAdditionalFeedback(boolean allowAdditionalFeedback);

    public boolean isAllowNewOnFeedback();

    public void setAllowNewOnFeedback(boolean allowNewOnFeedback);

    public boolean isAllowLeafNodeRenaming();

    public void setAllowLeafNodeRenaming(boolean allowLeafNodeRenaming);

    public boolean isAllowLeafNodeAsParent();

    public void setAllowLeafNodeAsParent(boolean allowLeafNodeAsParent);

    public String getMeasureToIdentifyLeaf();

    public void setMeasureToIdentifyLeaf(String measureToIdentifyLeaf);

    public boolean isAllowNewShortcut();

    public void setAllowNewShortcut(boolean allowNewShortcut);

    /**
     * Preferences come back as a Set, while window states, filter members and summary items are
     * Lists and so keep their order.
     */
    public Set<EMDimensionPreferences> getEMDimensionPreferences();

    public void setEMDimensionPreferences(Set<EMDimensionPreferences> emDimensionPreferences);

    public List<EMWindowState> getEMWindowStates();

    public void setEMWindowStates(List<EMWindowState> emWindowStates);

    public Set<ColumnMeta> getAdditionalColumns();

    public void setAdditionalColumns(Set<ColumnMeta> additionalColumns);

    public List<FilterMember> getFilterMembers();

    public void setFilterMembers(List<FilterMember> filterMembers);

    public List<CubeSummaryItem> getCubeSummaryItems();

    public void setCubeSummaryItems(List<CubeSummaryItem> cubeSummaryItems);

    /**
     * Measures have no setter, so changes to the set go through addMeasure and removeMeasure.
     */
    public Set<MeasureMeta> getMeasureMetas();

    public void addMeasure(MeasureMeta measure);

    public void removeMeasure(MeasureMeta measure);

    public CubeMeta getCubeMeta();

    public void setCubeMeta(CubeMeta cubeMeta);

    public String getTableToken();

    public ColumnMeta getColumnByName(String name);

    void setTimeDimension(boolean timeDimension);

    boolean isTimeDimension();

    /**
     * Integration type has a setter and a reset, while isCategoryDimension and isSupplierDimension
     * have no setters here.
     */
    IntegrationType getIntegrationType();

    void setIntegrationType(IntegrationType integrationType);

    boolean isCategoryDimension();

    boolean isSupplierDimension();

    void resetIntegrationType();

}
