package com.melnenix.spendmanager.components.cube.spi.io.data;

/**
 * An assignment policy allows control over the way 2 records
 * are merged. This interface is useful when different use cases require
 * different merge requirements
 * 
 */
public interface AssignmentPolicy {
	
	/**
	 * @param assignee assignee
	 * @param assignment assignor 
	 */
	public void assignValues(Record assignee, Record assignment);
}
