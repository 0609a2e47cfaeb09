/*
 * Maps a row of fact_meta: a named fact definition under one cube that owns its measures and its
 * extra columns. Both collections are inverse sides mapped by the children's factMeta property, so
 * a child is linked in the database only by setting its own factMeta. Cascade ALL carries persist
 * and remove from the fact to those children. getColumnByName searches only the extra columns held
 * in memory.
 */
package com.dorsavik.cubem.model.impl;

import com.dorsavik.cubem.model.ColumnMeta;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.FactMeta;
import com.dorsavik.cubem.model.MeasureMeta;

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
import javax.persistence.Transient;

import org.hibernate.annotations.GenericGenerator;

@Entity
@Table(name = "fact_meta")
@NamedQueries({
	@NamedQuery(name = "FactMeta.selectAll", query = "from FactMetaImpl f")
})
public class FactMetaImpl implements FactMeta {
	private static final long serialVersionUID = 2141360516695813577L;
	private String id;
	// A new instance keeps this name until setName replaces it, and the column also allows null.
	private String name = "FACT_SPEND_TRANSACTION";
	private String description;
	// A LinkedHashSet iterates in the order members were added. Both sets start empty rather than
	// null, so callers can iterate or add to them on a fresh instance.
	private Set<MeasureMeta> measureMetas = new LinkedHashSet<MeasureMeta>(0);
	private Set<ColumnMeta> additionalColumns = new LinkedHashSet<ColumnMeta>(0);
	private CubeMeta cubeMeta;
	
	@Id 
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	@Column(name = "FACT_META_ID", unique = true, nullable = false, insertable = true, updatable = true, length = 50)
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

	@Column(name = "DESCRIPTION", unique = false, nullable = true, insertable = true, updatable = true)
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, mappedBy = "factMeta", targetEntity = MeasureMetaImpl.class)
	public Set<MeasureMeta> getMeasureMetas() {
		return measureMetas;
	}
	
	public void setMeasureMetas(Set<MeasureMeta> measureMetas) {
		this.measureMetas = measureMetas;
	}
	
	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, mappedBy = "factMeta", targetEntity = ColumnMetaImpl.class)
	public Set<ColumnMeta> getAdditionalColumns() {
		return additionalColumns;
	}

	public void setAdditionalColumns(Set<ColumnMeta> additionalColumns) {
		this.additionalColumns = additionalColumns;
	}

	@ManyToOne(cascade = {}, fetch = FetchType.LAZY, targetEntity = CubeMetaImpl.class)
	@JoinColumn(name = "CUBE_META_ID")
	public CubeMeta getCubeMeta() {
		return cubeMeta;
	}
	
	public void setCubeMeta(CubeMeta cubeMeta) {
		this.cubeMeta = cubeMeta;
	}

	// Marked transient so the mapping ignores it. Compares names ignoring case and returns the
	// first match in the set's iteration order, so "amount" finds a column named "AMOUNT". With no
	// match or a null argument it returns null, and a column whose own name is null makes the call
	// throw.
	@Transient
	public ColumnMeta getColumnByName(String name) {
		for (ColumnMeta cm : additionalColumns)
			if (cm.getName().equalsIgnoreCase(name))
				return cm;
		return null;
	}
	
}
