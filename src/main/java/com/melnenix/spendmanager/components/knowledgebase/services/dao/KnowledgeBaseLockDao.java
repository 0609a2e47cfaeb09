/*
 * Contract for a knowledge base lock: check whether any lock is held, acquire one for an owner,
 * user and KB type, and release it by user and KB type.
 */
package com.melnenix.spendmanager.components.knowledgebase.services.dao;

import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;

/**
 * Provides methods for locking of knowledge base
 */
public interface KnowledgeBaseLockDao {	
	
	public void aquireKbLock(final String owner, final String userId, final String kbType) 
	throws DaoFailedException ;
	
	public boolean canAquireKbLock() throws DaoFailedException;
	
	public void releaseKbLock(final String userId, final String kbType) 
	throws DaoFailedException ;

}
