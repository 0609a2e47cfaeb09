/*
 * Creates filter members under a parent filter and finds them by dimension id, by parent filter
 * id, or by parent filter narrowed by dimension name, type or both.
 */
package com.dorsavik.cubem.model;

import com.dorsavik.dao.GenericHome;

import java.util.List;

/**
 * Interface for handling the CRUD operations on the FilterMember objects.
 */
public interface FilterMemberHome extends GenericHome<FilterMember> {

    /**
     * Create takes the dimension and the parent filter as objects, while the finders take the
     * parent by id and the dimension by name.
     */
    public FilterMember create(DimensionMeta dimensionMeta, Filter parentFilter, int cacheMemberKey, int type, String name,
            int displayOrder, String calcExpression);

    public List<FilterMember> findByDimensionMetaID(String dimensionMetaID);

    public List<FilterMember> findByParentFilterID(String parentFilterID);

    public List<FilterMember> findByParentFilterAndType(String parentFilterID, int type);

    public List<FilterMember> findByParentFilterAndDimension(String parentFilterID, String dimensionName);

    public List<FilterMember> findByParentFilterDimensionAndType(String parentFilterID, String dimensionName, int type);
    
}
