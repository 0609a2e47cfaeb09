/*
 * A JPA entity for one dimension filter of a report, stored in analytics_filter, holding a filter
 * type, a dimension name, its owning AnalyticMaster and an ordered list of member entities. The
 * members map back through their "filter" property with cascade ALL plus Hibernate DELETE_ORPHAN,
 * so saving or deleting a filter carries through to its members. addFilterMember keeps both sides
 * of that link set. Identity depends only on the generated FILTER_ID.
 */
package com.dorsavik.expensemap.analytic.impl;

import com.dorsavik.expensemap.analytic.AnalyticFilter;
import com.dorsavik.expensemap.analytic.AnalyticFilterMember;
import com.dorsavik.expensemap.analytic.AnalyticMaster;
import com.dorsavik.expensemap.analytic.DimensionFilterType;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Cascade;

/**
 * Implementation of {@link AnalyticFilter}. This bean is associated with
 * Analytics Filter saved in database table ANALYTICS_FILTER
 */
@Entity
@Table(name = "analytics_filter")
public class AnalyticFilterImpl implements AnalyticFilter {

	private static final long serialVersionUID = -3066816196117306633L;

	private Integer id;

	private DimensionFilterType type;

	private String dimensionName;

	private AnalyticMaster master;

	/**
	 * Starts as an empty list, so getFilterMemberNodeIds and addFilterMember work before any
	 * members are loaded or set.
	 */
	private List<AnalyticFilterMember> filterMembers = new ArrayList<AnalyticFilterMember>(
			0);

	@Id
	@GeneratedValue
	@Column(name = "FILTER_ID", unique = true, nullable = false)
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	@Column(name = "FILTER_TYPE", length = 50)
	@Enumerated(EnumType.STRING)
	public DimensionFilterType getType() {
		return type;
	}

	public void setType(DimensionFilterType type) {
		this.type = type;
	}

	@Column(name = "DIMENSION", length = 100)
	public String getDimensionName() {
		return dimensionName;
	}

	public void setDimensionName(String dimensionName) {
		this.dimensionName = dimensionName;
	}

	@ManyToOne(targetEntity = AnalyticMasterImpl.class)
	@JoinColumn(name = "REPORT_ID")
	public AnalyticMaster getMaster() {
		return master;
	}

	public void setMaster(AnalyticMaster master) {
		this.master = master;
	}

	/**
	 * With mappedBy, the member's filter reference decides the stored foreign key, and
	 * DELETE_ORPHAN deletes a member that is removed from this list.
	 */
	@OneToMany(cascade = { CascadeType.ALL }, targetEntity = AnalyticFilterMemberImpl.class, mappedBy = "filter")
	@Cascade(value = org.hibernate.annotations.CascadeType.DELETE_ORPHAN)
	public List<AnalyticFilterMember> getFilterMembers() {
		return filterMembers;
	}

	public void setFilterMembers(List<AnalyticFilterMember> filterMembers) {
		this.filterMembers = filterMembers;
	}

	@Transient
	public Set<Integer> getFilterMemberNodeIds() {
		// A LinkedHashSet keeps list order and drops repeats: members with node ids 4, 9, 4 give
		// {4, 9}.
		Set<Integer> nodeIds = new LinkedHashSet<Integer>(filterMembers.size());
		for (AnalyticFilterMember fm : filterMembers) {
			nodeIds.add(fm.getNodeId());
		}
		return nodeIds;
	}

	public void addFilterMember(AnalyticFilterMember filterMember) {
		this.filterMembers.add(filterMember);
		// Setting the back reference is needed because the member side owns the join; adding to
		// the list alone would not link the member's row to this filter.
		filterMember.setFilter(this);
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		// Like the condition entity, an unsaved filter hashes to 31, and its hash changes once an
		// id is generated.
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());

		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof AnalyticFilter))
			return false;
		final AnalyticFilter other = (AnalyticFilter) obj;
		// Distinct unsaved filters, which have null ids, are never equal, while any AnalyticFilter
		// implementation with the same id is equal.
		return getId() != null && getId().equals(other.getId());
	}

}
