package com.melnenix.spendmanager.components.dataenrichment.services.clustering;

/**
 * This class represents the indexed property of the entry
 */
public class IndexEntry extends Entry
{
	/**
	 * Parent of the indexed entry, matching the instance_pid field used in queries.
	 */
	int parentId;
	
	public int getParentId()
	{
		return parentId;
	}
	
	public void setParentId( int parentId )
	{
		this.parentId = parentId;
	}
}
