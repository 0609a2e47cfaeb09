/*
 * Declares a serializable mapping record keyed by a Long id. It ties a dataset id and a dimension
 * meta id to an imported file and description, and tracks import, synch and execution dates. Its
 * progress is kept as a VSMStatus.
 */
package com.dorsavik.cubem.model;

import com.dorsavik.cubem.util.VSMStatus;

import java.io.Serializable;
import java.util.Date;

public interface VSMMapping extends Serializable {

	public Long getId();

	public void setId(Long id);

	public String getDatasetId();

	public void setDatasetId(String datasetId);

	public String getDimensionMetaId();

	public void setDimensionMetaId(String dimensionMetaId);

	public String getFileName();

	public void setFileName(String fileName);

	public String getDescription();

	public void setDescription(String description);

	/**
	 * The three dates are independent fields, and the interface enforces no order between import,
	 * synch and execution.
	 */
	public Date getImportDate();

	public void setImportDate(Date date);

	public Date getSynchDate();

	public void setSynchDate(Date date);

	public Date getExecutionDate();

	public void setExecutionDate(Date date);

	public VSMStatus getStatus();

	public void setStatus(VSMStatus status);
}
