package com.melnenix.spendmanager.components.knowledgebase.services.dao;

import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Index Writer DAO interface.
 */
public interface KnowledgeBaseIndexWriterDaoInterface {
	
	/**
	 * Initialize Knowledge base Index Writer Dao.
	 * 
	 * @param kbVersion knowledge base version
	 * @param kbType
	 */
	public void init(String kbVersion, String kbType);
	
	/**
	 * Returns instance density info.
	 * 
	 * @return instance density info
	 * @throws DaoFailedException
	 */
	public List getInstanceDensityInfo() throws DaoFailedException;
	
	/**
	 * Returns instance count.
	 * 
	 * @param rangeStart
	 * @param rangeEnd
	 * @return instance count
	 * @throws DaoFailedException
	 */
	public long getInstanceCountForGivenRange(long rangeStart, long rangeEnd) throws DaoFailedException;
	
	/**
	 * Returns published knowledgebase data.
	 * 
	 * @param rangeStart lower bound for retrieving data
	 * @param rangeEnd upper bound for retrieving data
	 * @return knowledge base data
	 * @throws DaoFailedException
	 */
	public HashMap getPublishedKnowledgeBaseData(long rangeStart, long rangeEnd) throws DaoFailedException;
	
	/**
	 * Returns attribute values for the given range.
	 * 
	 * @param lowerBound
	 * @param upperBound
	 * @throws DaoFailedException
	 */
	public Map populateAttributeValues(long lowerBound, long upperBound) throws DaoFailedException;
}
