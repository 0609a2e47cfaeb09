package com.melnenix.framework.persistence;

/**
 * 
 * A generic interface to support a specific Id Generator.
 * For example,
 * 
 * IdGenerator gen = new MySqlAutoIncrementIdGenerator();
 * 
 * OR
 * 
 * IdGenerator gen = new OracleSequenceIdGenerator();
 * 
 * can be supported without adding a new Bean.
 * 
 */
public interface IdGenerator {
	/**
	 * Returns the id to use for a new row, or null when the database assigns it itself.
	 */
	public Object generateId();
}
