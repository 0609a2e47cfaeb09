/*
 * Reads published knowledge base rows for the Lucene index writer through named iBatis statements.
 * init stores the type and version; every query method then builds its parameters from
 * getMetaDataAttributes, which turns those two values into metadata parameters, adds an id range
 * where needed and runs a named statement on the knowledge base data source. The index writer
 * first asks for density info, then counts ids in sub-ranges, and finally calls
 * getPublishedKnowledgeBaseData, which loads attribute rows for the range through
 * populateAttributeValues and attaches each one to its instance row by id.
 */
package com.melnenix.spendmanager.components.knowledgebase.services;

import com.melnenix.spendmanager.components.knowledgebase.services.dao.KnowledgeBaseDaoHelper;
import com.melnenix.spendmanager.components.knowledgebase.services.dao.KnowledgeBaseIndexWriterDaoInterface;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;
import com.melnenix.spendmanager.coreservices.dao.SqlMapConfigurer;
import com.ibatis.sqlmap.client.event.RowHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.ibatis.SqlMapClientTemplate;

public class KnowledgeBaseIndexWriterDao implements KnowledgeBaseIndexWriterDaoInterface 
{
    private static final Logger logger = Logger.getLogger( KnowledgeBaseIndexWriterDao.class );
    private static final int ARRAYLIST_INTIAL_CAPACITY = 15;
    /**
     * Key under which each instance map holds its attribute row;
     * KnowledgeBaseIndexWriter.indexInstanceData reads the same "attribute_value" key.
     */
    public static final String ATTRIBUTE_VALUE = "attribute_value";
	String knowledgeBaseVersion;
	String knowledgeBaseType;
	/**
	 * Passed as the first argument to every createSqlMapClientTemplate call in this class.
	 */
	String knowledgeBaseKey = "knowledgeBaseKey";
	@Override
	public void init(String knowledgeBaseType,String knowledgeBaseVersion)
	{
		this.knowledgeBaseVersion = knowledgeBaseVersion;
		this.knowledgeBaseType = knowledgeBaseType;
	}
	
	@Override
	public List getInstanceDensityInfo() throws DaoFailedException
	{
        // Filled by the row handler below; it is final so the anonymous class can capture it, and
        // the caller reads only its first map.
        final List<Map> result = new ArrayList();

    	try {
	    	// The data source is looked up and a new template is built on each call, as in every
	    	// query method here.
	    	DataSource dataSource = KnowledgeBaseDaoHelper.getKnowledgeBaseDataSource();
	    	SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate( knowledgeBaseKey, dataSource );
	    	Map parameterMap = getMetaDataAttributes();
	    	RowHandler rowHandler = new RowHandler() {
	    		public void handleRow(Object valueObject) {
	    			final Map row = Map.class.cast( valueObject );
	    			final Map map = new HashMap();
	    			long lowerboundary = 0;
	    			long higherboundary = 0;
	    			long size = 0;
	                
    	    		// A null bound or size, e.g. for an empty table, leaves the empty range 0..0.
    	    		if ( row.get("lower_boundary") != null && row.get("higher_boundary") != null && row.get("size") != null ) {
    	    		lowerboundary = ( (Long)row.get("lower_boundary"));
    	    		// Adds one to the highest id so that it stays inside the caller's startIndex <
    	    		// higherboundary loop; for example, ids 5..24 with size 20 give the range
    	    		// 5..25, density (25-5)/20 = 1.0, an increment of 10 and the blocks 5..15 and
    	    		// 15..25.
    	    		higherboundary = ( (Long)row.get("higher_boundary")+1);
    	    		size = ((Long)row.get("size"));
    	    		}
    	    		
    	    		// Values are boxed as Long because the index writer casts each entry back to
    	    		// Long before unboxing it.
    	    		map.put("lower_boundary", new Long(lowerboundary));
    	    		map.put("higher_boundary", new Long(higherboundary));
    	    		map.put("size", new Long(size));
    	    		result.add(map);
    	    		
	    		}
	    	};
	    	sqlMapTemplate.queryWithRowHandler("getInstanceDensityInfo", parameterMap, rowHandler);
        	return result;    		
        } catch (DataAccessException sqlException ) {
        	// ---- Log an error and wrap the underlying exception ---
    		String message = "Failed to get density info for instance table.";
        	logger.error( message, sqlException );
        	throw new DaoFailedException( message, sqlException );
        }

	}	
	
	@Override
	public long getInstanceCountForGivenRange ( long startIndex, long endIndex ) throws DaoFailedException {
		
		Long count = null;
		try {
			DataSource dataSource = KnowledgeBaseDaoHelper .getKnowledgeBaseDataSource();
			SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer .createSqlMapClientTemplate(knowledgeBaseKey,dataSource);
			
			Map parameterMap = getMetaDataAttributes();
			// The range bounds are autoboxed to Long and sit beside the metadata parameters in the
			// same map.
			parameterMap.put("startIndex", startIndex);
			parameterMap.put("endIndex", endIndex);

			count = (Long)sqlMapTemplate .queryForObject("getInstanceCountForGivenRange", parameterMap);

		} catch (DataAccessException sqlException) {

			// ---- Log an error and wrap the underlying exception ---
			String message = "Failed to get instance count.";
			logger.error(message, sqlException);
			throw new DaoFailedException(message, sqlException);
		}
		return count;
	}
	@Override
	public HashMap getPublishedKnowledgeBaseData( long startIndex, long endIndex ) throws DaoFailedException {
		
		HashMap supplierDataMap = new HashMap();

		try {	
			DataSource dataSource = KnowledgeBaseDaoHelper.getKnowledgeBaseDataSource();
	    	SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate( knowledgeBaseKey, dataSource );
	    	
	    	Map parameterMap = getMetaDataAttributes();
	    	parameterMap.put("startIndex", startIndex);
	    	parameterMap.put("endIndex", endIndex);
	    	
			final List instanceList = new ArrayList();
			final ArrayList conceptList = new ArrayList(ARRAYLIST_INTIAL_CAPACITY);
			// Attributes are loaded before the main query so the row handler can look up each
			// instance's attribute row by its id string.
			Map attributeMap = this.populateAttributeValues( startIndex, endIndex);
            RowHandler rowHandler = new RowHandler() {
            	public void handleRow(Object valueObject) {
        			final Map row = Map.class.cast( valueObject );
        			final HashMap map = new HashMap();
        			
        			// Each column is turned into a String because indexInstanceData casts every
        			// one of these entries to String.
        			map.put( "instance_id", row.get("instance_id").toString());
        			map.put( "instance_name", row.get("instance_name").toString());
        			map.put( "concept_id", row.get("concept_id").toString());
        			map.put( "concept_name", row.get("concept_name").toString());
        			map.put( "concept_pid", row.get("concept_pid").toString());
        			map.put( "full_tree_path", row.get("full_tree_path").toString());
        			map.put( "full_tree_path_ids", row.get("full_tree_path_ids").toString());
        			// An instance with no attribute row gets null here, which indexInstanceData
        			// indexes as the text "null" for every known attribute.
        			Map instanceAttrMap = (Map)attributeMap.get(row.get("instance_id").toString());
        			map.put(ATTRIBUTE_VALUE,instanceAttrMap);
        			instanceList.add(map);
        		}
        	};
        	sqlMapTemplate.queryWithRowHandler("getPublishedKnowledgeBaseData", parameterMap, rowHandler);
			supplierDataMap.put("instance_list", instanceList );
			supplierDataMap.put("concept_list", conceptList );

		} catch (DataAccessException sqlException) {

			// ---- Log an error and wrap the underlying exception ---
			String message = "Failed to get publish kb data for indexing.";
			logger.error( message, sqlException );
			throw new DaoFailedException( message, sqlException );
		}

		return supplierDataMap;
	}
	

	@Override
	public Map populateAttributeValues(long startIndex,long endIndex) throws DaoFailedException {

		Map attributesMap  = new HashMap();

		try
		{
			DataSource dataSource = KnowledgeBaseDaoHelper .getKnowledgeBaseDataSource();
			SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer .createSqlMapClientTemplate(knowledgeBaseKey, dataSource);
			
			Map parameterMap = getMetaDataAttributes();
			parameterMap.put("startIndex", startIndex );
			parameterMap.put("endIndex", endIndex );
			
			// The whole row map becomes the instance's attribute map, so the index writer looks up
			// any column, by the known attribute name, as an attribute value.
			List results = sqlMapTemplate.queryForList( "getInstancesForGivenRange", parameterMap );
			if ( results.size() > 0 ) {
				Iterator<Map> itr = results.iterator();
				while( itr.hasNext() ) {
					Map instance= itr.next();
					// The Integer id is concatenated with "" so the key has the same text form as
					// row.get("instance_id").toString() in getPublishedKnowledgeBaseData.
					String id= (Integer)instance.get("id")+"";
					attributesMap.put(id,instance);
				}
			}		
				
		} catch (DataAccessException sqlException) {

			// ---- Log an error and wrap the underlying exception ---
			String message = "Failed to get instances for given range.";
			logger.error(message, sqlException);
			throw new DaoFailedException(message, sqlException);
		} 

		return attributesMap;

	}

	

	
	/**
	 * Returns a new map on each call, so the range keys one query adds never leak into another
	 * query's parameters.
	 */
	public Map getMetaDataAttributes(){
		HashMap metaDataParameters = new HashMap();
		KnowledgeBaseDaoHelper.populateMetaDataParameters( knowledgeBaseType, knowledgeBaseVersion, metaDataParameters );
		return metaDataParameters;
	}	

	
	
}
