/*
 * Persists one column-axis dimension entry of a saved cross-tab chart in
 * CROSSTAB_COLUMN_DIM_DETAIL. Each entry records the dimension, the chart state it belongs to, its
 * position in the sequence and two display limits. Because @Id sits on a getter, the persistence
 * provider reads and writes state through the getters and setters rather than the fields, so
 * mapping annotations must stay on the getters.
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
@Table(name = "CROSSTAB_COLUMN_DIM_DETAIL")
public class EMCrossTabColumnDimensionDetailsImpl implements EMCrossTabDimensionDetails {

	private EMChartState emChartState;
	private int id;
	private DimensionMeta dimensionMeta;
	private int sequenceNumber;
	private int maxLevelNodeToDisplay;
	private int maxNoOfRowToDisplay;

	/**
	 * The key is generated by the provider on insert; until then the int holds its default of 0.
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
	 * Many-to-one, so many detail rows can point at one chart state; targetEntity names the
	 * concrete class the provider maps in place of the interface type.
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
	 * The sequence number is stored exactly as given; nothing here checks that it is unique or
	 * gap-free within a chart state.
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

	/**
	 * Both display limits are plain ints with no range check, so 0 or negative values are
	 * persisted as they are.
	 */
	@Column(name = "DIMENSION_LEVEL")
	@Override
	public int getMaxLevelNodeToDisplay() {
		return maxLevelNodeToDisplay;
	}

	@Override
	public void setMaxLevelNodeToDisplay(int maxLevelNodeToDisplay) {
		this.maxLevelNodeToDisplay = maxLevelNodeToDisplay;
	}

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
