/*
 * Maps one VSM_SYNC_DATA row that records a sync for a dataset and a dimension: the spend node id,
 * the VSM master id and the time of the sync. Both associations are lazy, have no cascade, and
 * must be set before insert because their join columns are NOT NULL. The named queries look rows
 * up by dataset, or by dataset and dimension together.
 */
package com.dorsavik.cubem.model.impl;

import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.VSMSyncData;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.model3.impl.DataSetImpl;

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
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * In byDatasetIDandDimensionID the first positional parameter is the dataset id and the second the
 * dimension id.
 */
@Entity
@Table(name = "VSM_SYNC_DATA")
@NamedQueries({ @NamedQuery(name = "VSMSyncData.selectAll", query = "from VSMSyncDataImpl v"),
		@NamedQuery(name = "VSMSyncData.byDatasetID", query = "from VSMSyncDataImpl v where v.dataset.id = ?"),
		@NamedQuery(name = "VSMSyncData.byDatasetIDandDimensionID", query = "from VSMSyncDataImpl v where  v.dataset.id = ? and  v.dimension.id=?") })
public class VSMSyncDataImpl implements VSMSyncData {

	private static final long serialVersionUID = -2276267821940294028L;

	private Long id;

	private DataSet dataset;

	private DimensionMeta dimension;

	private Integer spendNodeId;

	private String vsmMasterId;

	private Date syncDate;

	// JPA needs a no-argument constructor to create instances when loading rows.
	public VSMSyncDataImpl() {
	}

	@Id
	@GeneratedValue
	@Column(name = "ID")
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	// DATASET_ID is NOT NULL, so a row with no dataset cannot be inserted; saving this row never
	// saves the dataset.
	@ManyToOne(cascade = {}, fetch = FetchType.LAZY, targetEntity = DataSetImpl.class)
	@JoinColumn(name = "DATASET_ID", unique = false, nullable = false, insertable = true, updatable = true)
	public DataSet getDataset() {
		return dataset;
	}

	public void setDataset(DataSet dataset) {
		this.dataset = dataset;
	}

	// Stored in DIMENSION_META_ID, which is NOT NULL, so the dimension must be set before insert.
	@ManyToOne(cascade = {}, fetch = FetchType.LAZY, targetEntity = DimensionMetaImpl.class)
	@JoinColumn(name = "DIMENSION_META_ID", unique = false, nullable = false, insertable = true, updatable = true)
	public DimensionMeta getDimension() {
		return dimension;
	}

	public void setDimension(DimensionMeta dimension) {
		this.dimension = dimension;
	}

	@Column(name = "SPEND_NODE_ID")
	public Integer getSpendNodeId() {
		return spendNodeId;
	}

	public void setSpendNodeId(Integer spendNodeId) {
		this.spendNodeId = spendNodeId;
	}

	@Column(name = "VSM_MASTER_ID")
	public String getVsmMasterId() {
		return vsmMasterId;
	}

	public void setVsmMasterId(String vsmMasterId) {
		this.vsmMasterId = vsmMasterId;
	}

	// Stored as a timestamp, so the time of day is kept along with the date.
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "SYNC_DATE")
	public Date getSyncDate() {
		return syncDate;
	}

	public void setSyncDate(Date syncDate) {
		this.syncDate = syncDate;
	}
}
