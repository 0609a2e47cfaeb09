/*
 * A bean contract for a per-table id counter: the next id, a block size, and creation and
 * last-update times. Only getId lacks a setter, so the id is read-only through this interface.
 */
package com.dorsavik.expensemap.model3;

import java.util.Date;

public interface DatasetIdSequence {
	public abstract String getTableName();

	public abstract void setTableName(String tableName);

	public abstract int getNextId();

	public abstract void setNextId(int nextId);

	public abstract int getIdBlockSize();

	public abstract void setIdBlockSize(int idBlockSize);

	public abstract Date getCreateDate();

	public abstract void setCreateDate(Date createDate);

	public abstract Date getLastUpdatedTime();

	public abstract void setLastUpdatedTime(Date lastUpdatedTime);

	public abstract Integer getId();
}
