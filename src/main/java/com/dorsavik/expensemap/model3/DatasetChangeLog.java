/*
 * A bean contract that pairs a dataset id with a string describing a change to that dataset.
 */
package com.dorsavik.expensemap.model3;

public abstract interface DatasetChangeLog {
	public abstract String getDatasetId();

	public abstract void setDatasetId(String datasetId);

	public abstract String getChangeMeta();

	public abstract void setChangeMeta(String changeMeta);
}
