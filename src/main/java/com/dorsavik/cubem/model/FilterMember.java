/*
 * Declares one serializable entry of a Filter. It records its parent filter, a member name, a node
 * and node level, a filter type code, the last update time, and links to a dimension and a drill
 * point type. Parent and child are linked through getParentFilter here and Filter.getFilterMembers
 * there.
 */
package com.dorsavik.cubem.model;

import java.io.Serializable;
import java.util.Date;

public interface FilterMember extends Serializable {

    /**
     * Codes for getFilterType; because the type is a plain int, setFilterType accepts any number,
     * not only 1, 2 or 3.
     */
    public static final int TYPE_CONSTRAINT = 1;
    public static final int TYPE_DIMENSIONSTATE = 2;
    public static final int TYPE_MULTIKEEP = 3;

    public String getId();

    public void setId(String id);

    public Filter getParentFilter();

    public void setParentFilter(Filter filter);

    public String getLegacyID();

    public void setLegacyID(String legacyID);

    public String getMemberName();

    public void setMemberName(String memberName);

    public int getNode();

    public void setNode(int node);

    public int getNodeLevel();

    public void setNodeLevel(int nodeLevel);

    public int getFilterType();

    public void setFilterType(int filterType);

    public Date getLastUpdateTime();

    public void setLastUpdateTime(Date lastUpdateTime);

    public DimensionMeta getDimensionMeta();

    public void setDimensionMeta(DimensionMeta dimensionMeta);

    public DrillPointType getDrillPointType();

    public void setDrillPointType(DrillPointType drillPointType);
}
