/*
 * Records one summary of a CubeMeta, filtered by a where clause and stamped with its last update
 * time, holding CubeSummaryItem values that point back to it through getCubeSummary.
 */
package com.dorsavik.cubem.model;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

public interface CubeSummary extends Serializable {

	public abstract String getId();

	public abstract void setId(String id);

	public abstract String getWhereClause();

	public abstract void setWhereClause(String whereClause);

	public abstract CubeMeta getCubeMeta();

	public abstract void setCubeMeta(CubeMeta cubeMeta);

	public abstract Date getLastUpdateTime();

	public abstract void setLastUpdateTime(Date lastUpdateTime);

	public abstract Set<CubeSummaryItem> getCubeSummaryItems();

	public abstract void setCubeSummaryItems(Set<CubeSummaryItem> cubeSummaryItems);

}
