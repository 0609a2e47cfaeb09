/*
 * Contract for the registry of published knowledge base versions. A version is registered or
 * unregistered together with its instance and concept table names and the user. Queries return the
 * current version of a KB type, the most recent ones, the largest id, or all in the publish phase.
 * init takes a DataSource directly, unlike the concept and instance DAOs, which are initialized
 * with a type and version.
 */
package com.melnenix.spendmanager.components.knowledgebase.services.dao;

import com.melnenix.spendmanager.components.knowledgebase.spi.valueobjects.PublishedKnowledgeBaseInfo;
import com.melnenix.spendmanager.components.knowledgebase.spi.valueobjects.PublishedKnowledgeBaseInfoVo;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;

import java.util.List;

import javax.sql.DataSource;

public interface KnowledgeBasePublishingInfoDao {
    public void init(final DataSource dataSource);

    public List<PublishedKnowledgeBaseInfoVo> getMostRecentPublishedKnowledgeBaseVersions(int size, String kbType) throws DaoFailedException;

    public Integer getMaxIdFieldOfPublishedKnowledgeBases() throws DaoFailedException;

    public void registerKnowledgeBase(String kbVersion, String kbType,String instancetablename, String conceptTableName, String userId) throws DaoFailedException;
    
    public String getCurrentKnowledgeBaseVersion(String kbType) throws DaoFailedException;

    public void unregisterKnowledgeBase(String kbVersion, String kbType, String userId) throws DaoFailedException;
    
    /**
     * Gets all published kb version that are in publish phase
     * @return list of published knowledge bases
     * @throws DaoFailedException
     */
    public List<PublishedKnowledgeBaseInfo> getAllPublishedKnowledgeBase() throws DaoFailedException;
}
