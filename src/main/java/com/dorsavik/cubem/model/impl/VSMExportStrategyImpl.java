/*
 * Persists one export setting as a row of vsm_export_strategy, with a generated ID, and finds
 * settings by dataset and dimension meta IDs through the named queries. The mapping annotations
 * sit on the getters, so Hibernate reads and writes state through these accessors rather than the
 * fields.
 */
package com.dorsavik.cubem.model.impl;

import com.dorsavik.cubem.model.VSMExportStrategy;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

@Entity
@Table(name = "vsm_export_strategy")
@NamedQueries({
		// HQL names here resolve to getter-derived property names. The lookup query binds the
		// dataset ID as the first positional parameter and the dimension meta ID as the second, so
		// callers must set them in that order.
		@NamedQuery(name = "VSMExportStrategyImpl.selectAll", query = "from VSMExportStrategyImpl v "),
		@NamedQuery(name = "VSMExportStrategyImpl.findByDatasetIdAndDimensionMetaId", query = "from VSMExportStrategyImpl v where datasetId = ?  and  dimensionMetaId = ?") })
public class VSMExportStrategyImpl implements VSMExportStrategy {

	private static final long serialVersionUID = -22777777564029L;
	
	// Null until the entity is first persisted, when @GeneratedValue with its default strategy
	// assigns it.
	private Long id;
	private String datasetId;
	private String dimensionMetaId;
	// Primitive, so an unset strategy carries report ID 0 rather than null.
	private int reportId;
	private boolean excludePublisedSupplier;
	private String level;

	
	// IDs
	@Id
	@GeneratedValue
	@Column(name = "ID")
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@Column(name = "DS_ID")
	public String getDatasetId() {
		return datasetId;
	}

	@Override
	public void setDatasetId(String datasetId) {
		this.datasetId = datasetId;
	}

	@Column(name = "DIMENSION_META_ID")
	public String getDimensionMetaId() {
		return dimensionMetaId;
	}

	@Override
	public void setDimensionMetaId(String dimensionMetaId) {
		this.dimensionMetaId = dimensionMetaId;
	}

	@Column(name = "REPORT_ID")
	public int getReportId() {
		return reportId;
	}

	@Override
	public void setReportId(int reportId) {
		this.reportId = reportId;
	}
	
	@Column(name = "EXCLUDE_PUBLISHED_SUPPLIER")
	public boolean isExcludePublisedSupplier() {
		return excludePublisedSupplier;
	}

	@Override
	public void setExcludePublisedSupplier(boolean excludePublisedSupplier) {
		this.excludePublisedSupplier = excludePublisedSupplier;
	}

	@Column(name = "LEVEL")
	public String getLevel() {
		return level;
	}

	@Override
	public void setLevel(String level) {
		this.level = level;
	}
	
}
