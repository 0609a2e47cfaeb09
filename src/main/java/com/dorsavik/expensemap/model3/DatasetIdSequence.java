package com.dorsavik.expensemap.model3;

import java.util.Date;

/**
 * One row per table holding the next id and block size used to hand out ids in blocks.
 */
public interface DatasetIdSequence {
	public abstract String getTableName();

	public abstract void setTableName(String paramString);

	public abstract int getNextId();

	public abstract void setNextId(int paramInt);

	public abstract int getIdBlockSize();

	public abstract void setIdBlockSize(int paramInt);

	public abstract Date getCreateDate();

	public abstract void setCreateDate(Date paramDate);

	public abstract Date getLastUpdatedTime();

	public abstract void setLastUpdatedTime(Date paramDate);

	/**
	 * Read-only here, with no matching setter.
	 */
	public abstract Integer getId();
}
