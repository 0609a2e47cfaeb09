/*
 * Persists one row-axis dimension entry of a saved cross-tab chart in CROSSTAB_ROW_DIM_DETAIL. It
 * uses the same column names as the column-axis class and differs only in its table, so row and
 * column entries are kept apart by table rather than by a flag. Mapping annotations sit on the
 * getters, which gives the provider property access through the getters and setters.
 */
package com.dorsavik.cubem.model.impl;

import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.EMChartState;
import com.dorsavik.cubem.model.EMCrossTabDimensionDetails;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "CROSSTAB_ROW_DIM_DETAIL")
public class EMCrossTabRowDimensionDetailsImpl implements EMCrossTabDimensionDetails {

	private EMChartState emChartState;
	private int id;
	private DimensionMeta dimensionMeta;
	private int sequenceNumber;
	private int maxLevelNodeToDisplay;
	private int maxNoOfRowToDisplay;

	/**
	 * The generated key is 0 until the provider assigns one on insert.
	 */
	@Id
	@GeneratedValue
	@Column(name = "ID")
	@Override
	public int getId() {
		return id;
	}

	@Override
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Many-to-one to the chart state; the foreign key column EM_CHART_STATE_ID lives in this row's
	 * table.
	 */
	@ManyToOne(targetEntity = EMChartStateImpl.class)
	@JoinColumn(name = "EM_CHART_STATE_ID")
	@Override
	public EMChartState getEmChartState() {
		return emChartState;
	}

	@Override
	public void setEmChartState(EMChartState emChartState) {
		this.emChartState = emChartState;
	}

	/**
	 * The dimension link is many-to-one, so several row entries, and column entries too, may name
	 * the same dimension.
	 */
	@ManyToOne(targetEntity = DimensionMetaImpl.class)
	@JoinColumn(name = "DIMENSION_META_ID")
	@Override
	public DimensionMeta getDimensionMeta() {
		return dimensionMeta;
	}

	@Override
	public void setDimensionMeta(DimensionMeta dimensionMeta) {
		this.dimensionMeta = dimensionMeta;
	}

	/**
	 * Stored as given; no uniqueness or ordering is enforced on the sequence number here.
	 */
	@Column(name = "DIMENSION_SEQ_NO")
	@Override
	public int getSequenceNumber() {
		return sequenceNumber;
	}

	@Override
	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	@Column(name = "DIMENSION_LEVEL")
	@Override
	public int getMaxLevelNodeToDisplay() {
		return maxLevelNodeToDisplay;
	}

	@Override
	public void setMaxLevelNodeToDisplay(int maxLevelNodeToDisplay) {
		this.maxLevelNodeToDisplay = maxLevelNodeToDisplay;
	}

	/**
	 * Like the level limit, the row limit is not range-checked before it is persisted.
	 */
	@Column(name = "DIMENSION_NUM_ROWS")
	@Override
	public int getMaxNoOfRowToDisplay() {
		return maxNoOfRowToDisplay;
	}

	@Override
	public void setMaxNoOfRowToDisplay(int maxNoOfRowToDisplay) {
		this.maxNoOfRowToDisplay = maxNoOfRowToDisplay;
	}

}
