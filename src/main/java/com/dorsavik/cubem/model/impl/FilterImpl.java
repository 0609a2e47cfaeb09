package com.dorsavik.cubem.model.impl;

import com.dorsavik.cubem.model.Filter;
import com.dorsavik.cubem.model.FilterMember;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.GenericGenerator;

/**
 * A named set of filter members (session filters, bookmark filters, security filters). The
 * members are stored only through their filter: saving or deleting the filter cascades to them,
 * and a member dropped from the list is deleted as an orphan.
 */
@Entity
@Table(name = "obj_filter")
@NamedQueries({
		// No ordering is given, so filters come back in whatever order the database returns.
		@NamedQuery(name = "Filter.selectAll", query = "from FilterImpl f "),
		// Filters built from a bookmark carry the bookmark id as their name.
		@NamedQuery(name = "Filter.findByName", query = "from FilterImpl f where f.name = ? ") })
public class FilterImpl implements Filter {

	private static final long serialVersionUID = -2470151938406137283L;

	// The id column is not updatable, so a saved filter keeps its id even if setId is called
	// later.
	private String id;

	private String name;

	// Starts empty so members can be added before the first save. After a load, Hibernate puts its
	// own tracked list here. With delete-orphan, that list must be changed in place, never
	// replaced by a new one.
	private List<FilterMember> filterMembers = new ArrayList<FilterMember>(0);

	@Id
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	@Column(name = "FILTER_ID", unique = true, nullable = false, insertable = true, updatable = false, length = 50)
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Column(name = "NAME", unique = false, nullable = true, insertable = true, updatable = true)
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	// This side is mappedBy, so it writes no column itself. Removing a member from this list
	// deletes its row on flush.
	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, mappedBy = "parentFilter", targetEntity = FilterMemberImpl.class)
	@Cascade(org.hibernate.annotations.CascadeType.DELETE_ORPHAN)
	public List<FilterMember> getFilterMembers() {
		return filterMembers;
	}

	// Used by Hibernate only; callers change the list through addFilterMember or the loaded list.
	private void setFilterMembers(List<FilterMember> filterMembers) {
		this.filterMembers = filterMembers;
	}

	// Links both sides; the member's parentFilter owns the PARENT_FILTER_ID column.
	public void addFilterMember(FilterMember filterMember) {
		// Adding to the list alone would save the member with no PARENT_FILTER_ID, so the parent
		// is set first. A null member throws here.
		filterMember.setParentFilter(this);
		this.filterMembers.add(filterMember);
	}

	// Hash and equality on the id only, like FilterMemberImpl: an unsaved filter equals only
	// itself.
	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		// An unsaved filter hashes to 31. Its hash changes once the generated id is assigned.
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// The check is against the interface, so proxies and other Filter implementations with the
		// same id are equal.
		if (!(obj instanceof Filter)) {
			return false;
		}
		final Filter other = (Filter) obj;
		if ((getId() != null) && (other.getId() != null)) {
			return getId().equals(other.getId());
		}
		return false;
	}

}
