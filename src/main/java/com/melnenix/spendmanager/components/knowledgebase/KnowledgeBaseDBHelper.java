/*
 * Maps a knowledge base type and version label to the names of its concept and instance tables,
 * and reads published knowledge base records through the publishing-info DAO. Each DAO-backed
 * method gets a DAO from the provider, initializes it with the caller's data source, and then
 * queries it. No DAO or connection state is kept in this class between calls.
 */
package com.melnenix.spendmanager.components.knowledgebase;

import com.melnenix.spendmanager.components.knowledgebase.services.dao.KnowledgeBaseDaoHelper;
import com.melnenix.spendmanager.components.knowledgebase.services.dao.KnowledgeBaseDaoProvider;
import com.melnenix.spendmanager.components.knowledgebase.services.dao.KnowledgeBasePublishingInfoDao;
import com.melnenix.spendmanager.components.knowledgebase.spi.valueobjects.PublishedKnowledgeBaseInfo;
import com.melnenix.spendmanager.components.knowledgebase.spi.valueobjects.PublishedKnowledgeBaseInfoVo;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

public class KnowledgeBaseDBHelper {

	private static final Logger log = Logger.getLogger(KnowledgeBaseDBHelper.class);

	
	/**
	 * Returns the Concept and Instance table names for a prediction model
	 * (using its KB name and version info)
	 * 
	 * @param kbType The knowledge base type
	 * @param kbVersionInfo The knowledge base version info
	 * @return The concept table at index 0; instance table at index 1
	 */
	public String[] getPublishedKBTableName(String kbType, String kbVersionInfo){
	    String version = null;
		// Takes the text between the first "(" and the first ")", so "Release (3)" yields "3". The
		// label must contain "(" before ")", or substring throws StringIndexOutOfBoundsException.
		version = kbVersionInfo.substring(kbVersionInfo.indexOf("(")+1, kbVersionInfo.indexOf(")"));
		
		Map metadataParameterMap = new HashMap();
		// The helper fills the map in place. Both "concept-table" and "instance-table" must be
		// present afterwards, or the toString calls below throw NullPointerException.
		KnowledgeBaseDaoHelper.populateMetaDataParameters(kbType, version, metadataParameterMap);
		log.debug("In getPublishedKBTableName method of DataEnrichmentDBHelper ... start");
		String[] conceptInstanceTableNames = new String [2];
		conceptInstanceTableNames[0] = metadataParameterMap.get("concept-table").toString();
		conceptInstanceTableNames[1] = metadataParameterMap.get("instance-table").toString();
		log.debug("In getPublishedKBTableName method ... end.");
		return conceptInstanceTableNames;
	}
	
	public PublishedKnowledgeBaseInfoVo[] getPublishKnowledgeBaseVersionsInfo(String kbType,
			DataSource kbDataSource, int versionsCount) throws DaoFailedException{
		KnowledgeBasePublishingInfoDao publishedKbInfoDao = KnowledgeBaseDaoProvider.getKnowledgeBasePublishingInfoDaoImpl();
		// The DAO must be initialized with the data source before any query, because the DAO
		// instance does not arrive bound to one.
		publishedKbInfoDao.init(kbDataSource);
		List<PublishedKnowledgeBaseInfoVo> results = null;
		
		results = publishedKbInfoDao.getMostRecentPublishedKnowledgeBaseVersions(versionsCount,kbType);
		
		// The array is sized to the list, so an empty result gives an empty array rather than
		// null.
		return results.toArray(new PublishedKnowledgeBaseInfoVo[results.size()]);
	}
	
	public PublishedKnowledgeBaseInfo[] getPublishKnowledgeBaseInfo(DataSource kbDataSource) throws DaoFailedException{
		KnowledgeBasePublishingInfoDao publishedKbInfoDao = KnowledgeBaseDaoProvider.getKnowledgeBasePublishingInfoDaoImpl();
		publishedKbInfoDao.init(kbDataSource);
		List<PublishedKnowledgeBaseInfo> results = null;
		
		results = publishedKbInfoDao.getAllPublishedKnowledgeBase();
		
		return results.toArray(new PublishedKnowledgeBaseInfo[results.size()]);
	}
}
