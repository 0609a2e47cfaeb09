/*
 * Declares a serializable sync record for a dataset and dimension: it holds a spend node id, a vsm
 * master id, and the time the sync happened. It is keyed by a Long id.
 */
package com.dorsavik.cubem.model;

import com.dorsavik.expensemap.model3.DataSet;

import java.io.Serializable;
import java.util.Date;

public interface VSMSyncData extends Serializable {

	public Long getId();

	public void setId(Long id);

	public DataSet getDataset();

	public void setDataset(DataSet dataset);

	public DimensionMeta getDimension();

	public void setDimension(DimensionMeta dimension);

	public Integer getSpendNodeId();

	public void setSpendNodeId(Integer node);

	public String getVsmMasterId();

	public void setVsmMasterId(String vsmMasterId);

	public Date getSyncDate();

	public void setSyncDate(Date syncDate);
}
