/*
 * Maps one row of the cube_summary table to a Hibernate entity that holds a where-clause string
 * (stored in column FKEY), a last-update timestamp, a lazily loaded owning cube meta and an
 * eagerly loaded set of summary items. The named queries find summaries by cube meta id, by where
 * clause, or by both. Items are owned through their cubeSummary property, so saves and deletes
 * cascade to them and items dropped from the set are deleted. Equality and hashing rest only on
 * the generated UUID id.
 */
package com.dorsavik.cubem.model.impl;

import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.CubeSummary;
import com.dorsavik.cubem.model.CubeSummaryItem;

import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.GenericGenerator;

/**
 * Persistent cube summary entity.
 */
@Entity
@Table(name = "cube_summary")
@NamedQueries({
        // These queries take positional parameters; the combined query binds the cube meta id
        // first and the where clause second.
        @NamedQuery(name = "CubeSummary.selectAll", query = "from CubeSummaryImpl c "),
        @NamedQuery(name = "CubeSummary.byCubeMetaID", query = "from CubeSummaryImpl c where c.cubeMeta.id = ? "),
        @NamedQuery(name = "CubeSummary.byWhereClause", query = "from CubeSummaryImpl c where c.whereClause = ? "),
        @NamedQuery(name = "CubeSummary.byCubeMetaIDAndWhereClause", query = "from CubeSummaryImpl c where c.cubeMeta.id = ? and c.whereClause = ? "),
})
public class CubeSummaryImpl implements CubeSummary {

	private static final long serialVersionUID = -6348956799666224436L;
	private String id;
	private String whereClause;
	private Date lastUpdateTime;
	private CubeMeta cubeMeta;
	// LinkedHashSet keeps items in insertion order; it starts empty, so a new summary has no items
	// rather than a null set.
	private Set<CubeSummaryItem> cubeSummaryItems = new LinkedHashSet<CubeSummaryItem>(0);

	// Property accessors
	@Id
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	@Column(name = "CUBE_SUMMARY_ID", unique = true, nullable = false, insertable = true, updatable = true, length = 50)
	@Override
	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Column(name = "FKEY", unique = false, nullable = true, insertable = true, updatable = true, length = 65535)
	public String getWhereClause() {
		return this.whereClause;
	}

	@Override
	public void setWhereClause(String identity) {
		this.whereClause = identity;
	}

	
	// Lazy fetch means the cube meta may be a proxy that only loads when first used inside an open
	// session.
	@ManyToOne(cascade = {}, fetch = FetchType.LAZY, targetEntity = CubeMetaImpl.class)
	@JoinColumn(name = "CUBE_META_ID", unique = false, nullable = true, insertable = true, updatable = true)
	public CubeMeta getCubeMeta() {
		return this.cubeMeta;
	}

	@Override
	public void setCubeMeta(CubeMeta cubeMeta) {
		this.cubeMeta = cubeMeta;
	}

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "LAST_UPDATE", unique = false, nullable = true, insertable = true, updatable = true, length = 0)
	@Override
	public Date getLastUpdateTime() {
		return this.lastUpdateTime;
	}

	@Override
	public void setLastUpdateTime(Date lastUpdate) {
		this.lastUpdateTime = lastUpdate;
	}

	// Because of mappedBy, the link is stored from each item's cubeSummary side, so an item added
	// here must also point back to this summary to be saved with it.
	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER, mappedBy = "cubeSummary", targetEntity = CubeSummaryItemImpl.class)
	@Cascade(org.hibernate.annotations.CascadeType.DELETE_ORPHAN)
	@Override
	public Set<CubeSummaryItem> getCubeSummaryItems() {
		return this.cubeSummaryItems;
	}

	@Override
	public void setCubeSummaryItems(Set<CubeSummaryItem> cubeSummaryItems) {
		this.cubeSummaryItems = cubeSummaryItems;
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		// With a null id the result is 31 * 1 + 0 = 31, and it changes once the id is generated on
		// save.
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
		if (!(obj instanceof CubeSummary)) {
			return false;
		}
		CubeSummary other = (CubeSummary) obj;
		// Two unsaved summaries with null ids are equal only when they are the same instance.
		if ((this.getId() != null) && (other.getId() != null)) {
			return this.getId().equals(other.getId());
		}

		return false;
	}

}
