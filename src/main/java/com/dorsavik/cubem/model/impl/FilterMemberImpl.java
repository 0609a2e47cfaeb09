/*
 * Maps one row of obj_filter_member as a JPA entity, reading mapping annotations from the getters
 * so that each getter/setter pair is a persisted property. Each member links lazily to a parent
 * filter and to dimension metadata through nullable foreign keys. The named queries find members
 * by parent filter id, dimension id and filter type. Drill point type lives only in memory, and
 * identity comes solely from the generated id.
 */
package com.dorsavik.cubem.model.impl;

import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.DrillPointType;
import com.dorsavik.cubem.model.Filter;
import com.dorsavik.cubem.model.FilterMember;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.GenericGenerator;

@Entity
@Table(name = "obj_filter_member")
@NamedQueries({
		// Parameters are positional and bound in the order they appear; for example,
		// byParentFilterDimensionAndType takes the parent filter id, then the dimension id, then
		// the filter type.
		@NamedQuery(name = "FilterMember.selectAll", query = "from FilterMemberImpl c "),
		@NamedQuery(name = "FilterMember.byDimensionMetaID", query = "from FilterMemberImpl c where c.dimensionMeta.id = ? "),
		@NamedQuery(name = "FilterMember.byParentFilterAndDimension", query = "from FilterMemberImpl c where c.parentFilter.id = ? and c.dimensionMeta.id = ? "),
		@NamedQuery(name = "FilterMember.byParentFilterAndType", query = "from FilterMemberImpl c where c.parentFilter.id = ? and c.filterType = ? "),
		@NamedQuery(name = "FilterMember.byParentFilterDimensionAndType", query = "from FilterMemberImpl c where c.parentFilter.id = ? and c.dimensionMeta.id = ? and c.filterType = ?  "),
		@NamedQuery(name = "FilterMember.byParentFilterID", query = "from FilterMemberImpl c where c.parentFilter.id = ? ") })
public class FilterMemberImpl implements FilterMember {

	private static final long serialVersionUID = 6381377967979384695L;

	// Hibernate's uuid strategy fills this in on insert, and the column is not updatable, so the
	// id stays null until the entity is persisted.
	private String id;

	// The association has an empty cascade, so persisting a member neither saves nor deletes its
	// parent filter; the filter must already be managed.
	private Filter parentFilter;

	private int node;
	private int nodeLevel;
	private Date lastUpdateTime;
	private String memberName;
	private String legacyID;

	// The byParentFilterAndType and byParentFilterDimensionAndType queries compare this raw int
	// directly.
	private int filterType;

	private DimensionMeta dimensionMeta;

	// This value is marked transient, so it is never stored and is null again whenever the member
	// is loaded from the database.
	private DrillPointType drillPointType;

	@Override
	@Id
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	@Column(name = "FILTER_MEMBER_ID", unique = true, nullable = false, insertable = true, updatable = false, length = 50)
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@ManyToOne(cascade = {}, fetch = FetchType.LAZY, targetEntity = FilterImpl.class)
	@JoinColumn(name = "PARENT_FILTER_ID", unique = false, nullable = true, insertable = true, updatable = true)
	public Filter getParentFilter() {
		return parentFilter;
	}

	@Override
	public void setParentFilter(Filter parentFilter) {
		this.parentFilter = parentFilter;
	}

	@Override
	@Column(name = "LEGACY_ID")
	public String getLegacyID() {
		return legacyID;
	}

	@Override
	public void setLegacyID(String legacyID) {
		this.legacyID = legacyID;
	}

	// There is no @Column here, yet under property access the value is still persisted using the
	// default column mapping.
	@Override
	public String getMemberName() {
		return memberName;
	}

	@Override
	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	@Override
	@Column(name = "FNODE")
	public int getNode() {
		return node;
	}

	@Override
	public void setNode(int node) {
		this.node = node;
	}

	@Override
	@Column(name = "FNODE_LEVEL")
	public int getNodeLevel() {
		return nodeLevel;
	}

	@Override
	public void setNodeLevel(int nodeLevel) {
		this.nodeLevel = nodeLevel;
	}

	@Override
	@Column(name = "FILTER_TYPE")
	public int getFilterType() {
		return filterType;
	}

	@Override
	public void setFilterType(int filterType) {
		this.filterType = filterType;
	}

	@Column(name = "FLAST_UPDATE")
	public Date getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(Date lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	@Override
	@ManyToOne(cascade = {}, fetch = FetchType.LAZY, targetEntity = DimensionMetaImpl.class)
	@JoinColumn(name = "DIM_ID", unique = false, nullable = true, insertable = true, updatable = true)
	public DimensionMeta getDimensionMeta() {
		return dimensionMeta;
	}

	@Override
	public void setDimensionMeta(DimensionMeta dimensionMeta) {
		this.dimensionMeta = dimensionMeta;
	}

	@Override
	@Transient
	public DrillPointType getDrillPointType() {
		return drillPointType;
	}

	@Override
	public void setDrillPointType(DrillPointType drillPointType) {
		this.drillPointType = drillPointType;
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		// The hash uses only the id, so an unsaved member with a null id hashes to 31*1+0 = 31.
		// The hash changes once persisting assigns an id, so a member should not sit in a
		// hash-based set across its first save.
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	@Override
	public final boolean equals(Object obj) {

		// compare only by id; an object without id is equal only to itself

		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// The check accepts any FilterMember implementation, and the id is read through getId()
		// rather than the field, which lets a lazy proxy be compared with a loaded instance.
		if (!(obj instanceof FilterMember)) {
			return false;
		}
		final FilterMember other = (FilterMember) obj;
		if ((getId() != null) && (other.getId() != null)) {
			return getId().equals(other.getId());
		}

		return false;
	}

}
