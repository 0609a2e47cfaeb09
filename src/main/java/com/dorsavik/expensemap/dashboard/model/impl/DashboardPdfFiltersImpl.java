/*
 * JPA entity for one row of dashboard_pdf_filters: one dimension node, kept by its int id, that a
 * saved PDF panel state filters on. No node name is stored here. The mapping sits on the getters,
 * so Hibernate uses property access. The id is a generated UUID string. Both links are lazy
 * many-to-one references with no cascade, so the state and dimension rows must exist before a
 * filter is saved.
 */
package com.dorsavik.expensemap.dashboard.model.impl;

import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.impl.DimensionMetaImpl;
import com.dorsavik.expensemap.dashboard.model.DashboardPdfFilters;
import com.dorsavik.expensemap.dashboard.model.DashboardPdfState;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * DashboardPdfFilters entity: one dimension node filter saved with a PDF panel's state.
 */
@Entity
@Table(name = "dashboard_pdf_filters")
public class DashboardPdfFiltersImpl implements DashboardPdfFilters {

	// Fields

	private String id;
	private DashboardPdfState dashboardPdfState;
	private DimensionMeta dimensionMeta;
	private int filterNodeId;

	/**
	 * This stays null until Hibernate's uuid generator assigns it on first save.
	 */
	@Id
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	@Column(name = "DASHBOARD_PDF_FILTER_ID")
	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Holds the foreign key to the state; no cascade, so saving happens through the state's own
	 * mapping.
	 */
	@ManyToOne(cascade = {}, fetch = FetchType.LAZY, targetEntity = DashboardPdfStateImpl.class)
	@JoinColumn(name = "DASHBOARD_PDF_STATE_ID")
	public DashboardPdfState getDashboardPdfState() {
		return this.dashboardPdfState;
	}

	public void setDashboardPdfState(DashboardPdfState dashboardPdfState) {
		this.dashboardPdfState = dashboardPdfState;
	}

	/**
	 * This link is lazy and has no cascade, so the dimension must already be persisted.
	 */
	@ManyToOne(cascade = {}, fetch = FetchType.LAZY, targetEntity = DimensionMetaImpl.class)
	@JoinColumn(name = "DIMENSION_ID")
	public DimensionMeta getDimensionMeta() {
		return this.dimensionMeta;
	}

	public void setDimensionMeta(DimensionMeta dimensionMeta) {
		this.dimensionMeta = dimensionMeta;
	}

	/**
	 * An unset node id is stored as 0.
	 */
	@Column(name = "FILTER_NODE_ID")
	public int getFilterNodeId() {
		return this.filterNodeId;
	}

	public void setFilterNodeId(int filterNodeId) {
		this.filterNodeId = filterNodeId;
	}

}
