package com.dorsavik.expensemap.analytic.impl;

import com.dorsavik.expensemap.analytic.AnalyticFilter;
import com.dorsavik.expensemap.analytic.AnalyticFilterMember;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Implementation of {@link AnalyticFilterMember}: one node id of an analytics filter, saved in
 * database table ANALYTICS_FILTER_MEMBERS. Members are saved and removed with their filter.
 */
@Entity
@Table(name = "analytics_filter_members")
public class AnalyticFilterMemberImpl implements AnalyticFilterMember {

	private static final long serialVersionUID = 2203411562771958302L;

	private Integer id;

	/**
	 * A primitive, so an unset member saves node 0 rather than failing the NOT NULL column.
	 */
	private int nodeId;

	/**
	 * The join column is nullable, so a member saved without a filter gets a null FILTER_ID.
	 */
	private AnalyticFilter filter;

	@Id
	@GeneratedValue
	@Column(name = "ID", unique = true, nullable = false)
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	@Column(name = "NODE_ID", nullable = false)
	public int getNodeId() {
		return nodeId;
	}

	public void setNodeId(int nodeId) {
		this.nodeId = nodeId;
	}

	/**
	 * Owning side of AnalyticFilterImpl.filterMembers; set by AnalyticFilterImpl.addFilterMember.
	 */
	@ManyToOne(targetEntity = AnalyticFilterImpl.class)
	@JoinColumn(name = "FILTER_ID")
	public AnalyticFilter getFilter() {
		return filter;
	}

	public void setFilter(AnalyticFilter filter) {
		this.filter = filter;
	}

	/**
	 * Hash uses only the id, so it changes once the member is saved.
	 */
	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		// For example, a null id gives 31 and id 5 gives 31 + 5 = 36.
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Tests against the interface and reads ids through getId(), so a proxy of a saved member
		// still matches.
		if (!(obj instanceof AnalyticFilterMember))
			return false;
		final AnalyticFilterMember other = (AnalyticFilterMember) obj;
		// Unsaved members (null id) equal only themselves.
		return getId() != null && getId().equals(other.getId());
	}

}
