/*
 * A JPA entity for one row of the dataset_change_log table, holding a change string keyed by
 * dataset id. Its mapping annotations sit on the getters, so the persistence provider reads and
 * writes state through the accessors. Equality and hashing depend only on the dataset id.
 */
package com.dorsavik.expensemap.model3.impl;

import com.dorsavik.expensemap.model3.DatasetChangeLog;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "dataset_change_log")
public class DatasetChangeLogImpl implements DatasetChangeLog {

	private String datasetId;
	/**
	 * Mapped to the CHANGE_LOG column through its getter.
	 */
	private String changeMeta;

	/* (non-Javadoc)
	 * @see com.dorsavik.expensemap.model3.DatasetChangeLog#getDatasetId()
	 */
	@Id
	@Column(name = "DATASET_ID")
	@Override
	public String getDatasetId() {
		return datasetId;
	}

	/* (non-Javadoc)
	 * @see com.dorsavik.expensemap.model3.DatasetChangeLog#setDatasetId(java.lang.String)
	 */
	@Override
	public void setDatasetId(String datasetId) {
		this.datasetId = datasetId;
	}

	/* (non-Javadoc)
	 * @see com.dorsavik.expensemap.model3.DatasetChangeLog#getChangeMeta()
	 */
	@Column(name = "CHANGE_LOG")
	@Override
	public String getChangeMeta() {
		return changeMeta;
	}

	/* (non-Javadoc)
	 * @see com.dorsavik.expensemap.model3.DatasetChangeLog#setChangeMeta(java.lang.String)
	 */
	@Override
	public void setChangeMeta(String changeMeta) {
		this.changeMeta = changeMeta;
	}
	
	@Override
	public final int hashCode(){
		final int prime = 31;
		int result = 1;
		// Only the id contributes, so a null id hashes to 31 and id "x" hashes to 31 +
		// "x".hashCode().
		result = prime * result + ((getDatasetId() == null) ? 0 : getDatasetId().hashCode()); 
		return result;
	}
	
	@Override
	public final boolean equals(Object obj){
		if (this == obj)
			return true;
		
		if (obj == null)
			return false;
		
		// Checks the interface, so any DatasetChangeLog implementation with the same id is equal.
		if (!(obj instanceof DatasetChangeLog))
			return false;
		
		DatasetChangeLog other = (DatasetChangeLog)obj;
		// Distinct instances without ids are never equal, even if both ids are null.
		if (getDatasetId() == null || other.getDatasetId() == null) {
			return false;
		}

		return getDatasetId().equals(other.getDatasetId());
	}

}
