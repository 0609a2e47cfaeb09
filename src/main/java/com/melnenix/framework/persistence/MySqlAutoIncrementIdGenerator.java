package com.melnenix.framework.persistence;

public class MySqlAutoIncrementIdGenerator implements IdGenerator {

	/**
	 * Callers must treat a null result as "let the database assign the key".
	 */
	public Object generateId() {	
		// no id is supplied; the database assigns an auto-increment id
		return null;
	}

}
