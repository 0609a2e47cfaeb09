/*
 * Data-access bean for filter members. The create method builds a member under a parent filter,
 * and each finder names a query and passes its arguments to the base class's executeQuery. The
 * finders pass those values in the order of their own arguments.
 */
package com.dorsavik.cubem.model.impl;

import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.Filter;
import com.dorsavik.cubem.model.FilterMember;
import com.dorsavik.cubem.model.FilterMemberHome;
import com.dorsavik.dao.impl.AbstractGenericHomeImpl;

import java.util.List;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Repository("filterMemberHome")
@Transactional(propagation = Propagation.SUPPORTS)
public class FilterMemberHomeImpl 
	extends AbstractGenericHomeImpl<FilterMember>
	implements FilterMemberHome {
	
	public FilterMemberHomeImpl() {
		super(FilterMemberImpl.class);
	}
	
	/**
	 * Unlike FilterHomeImpl.create, this does not call save; the member is only added to
	 * parentFilter, which must not be null. It is handed to the parent before its type, node,
	 * name, level and legacy id are set, so any code run by addFilterMember sees those fields at
	 * their defaults.
	 */
	public FilterMember create(DimensionMeta dimensionMeta, Filter parentFilter,
			int filterType, int node, String memberName, int nodeLevel, String legacyId)
	{
		FilterMember filterMember = new FilterMemberImpl();
		filterMember.setDimensionMeta(dimensionMeta);
		parentFilter.addFilterMember(filterMember);
		filterMember.setFilterType(filterType);
		filterMember.setNode(node);
		filterMember.setMemberName(memberName);
		filterMember.setNodeLevel(nodeLevel);
		filterMember.setLegacyID(legacyId);
		return filterMember;
	}
	
	public List<FilterMember> findByDimensionMetaID(String dimensionMetaId) {
		return executeQuery("FilterMember.byDimensionMetaID", 
			new Object[] { dimensionMetaId });
	}
	
	public List<FilterMember> findByParentFilterAndDimension(String parentFilterId,
			String dimensionMetaId) {
		return executeQuery("FilterMember.byParentFilterAndDimension",
			new Object[] { parentFilterId, dimensionMetaId });
	}
	
	/**
	 * The int filterType is boxed into an Integer inside the Object array and travels second,
	 * after the parent filter id.
	 */
	public List<FilterMember> findByParentFilterAndType(String parentFilterId,
			int filterType) {
		return executeQuery("FilterMember.byParentFilterAndType", 
			new Object[] { parentFilterId, filterType });
	}
	
	public List<FilterMember> findByParentFilterDimensionAndType(String parentFilterId,
			String dimensionMetaId, int filterType) {
		return executeQuery("FilterMember.byParentFilterDimensionAndType", 
			new Object[] { parentFilterId, dimensionMetaId, filterType });
	}
	
	public List<FilterMember> findByParentFilterID(String parentFilterId) {
		return executeQuery("FilterMember.byParentFilterID", 
			new Object[] { parentFilterId });
	}
	
	@Override
	public void preRemove(FilterMember fm) {}
}
