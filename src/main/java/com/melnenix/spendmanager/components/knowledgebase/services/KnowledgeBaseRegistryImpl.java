/*
 * Looks up published knowledge base versions and works out the next version number to publish. The
 * public lookups without a data source first resolve a default one through getDefaultDataSource,
 * then delegate to the overloads that take a data source. Each DAO lookup creates a new
 * KnowledgeBaseDBHelper, and a DaoFailedException is logged and rethrown as an unchecked
 * RuntimeException. getNextAvailableKbVersionNo reads only the newest published version and adds a
 * fixed increment to it.
 */
package com.melnenix.spendmanager.components.knowledgebase.services;

import com.melnenix.spendmanager.components.knowledgebase.KnowledgeBaseDBHelper;
import com.melnenix.spendmanager.components.knowledgebase.services.dao.KnowledgeBaseDaoHelper;
import com.melnenix.spendmanager.components.knowledgebase.spi.KnowledgeBaseRegistry;
import com.melnenix.spendmanager.components.knowledgebase.spi.valueobjects.PublishedKnowledgeBaseInfo;
import com.melnenix.spendmanager.components.knowledgebase.spi.valueobjects.PublishedKnowledgeBaseInfoVo;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

public class KnowledgeBaseRegistryImpl implements KnowledgeBaseRegistry {

    private static Logger logger = Logger
            .getLogger(KnowledgeBaseRegistryImpl.class);

    /**
     * Amount added to the newest published version to get the next one; for example, a newest
     * version of 2.3 gives 2.4.
     */
    private double kbVersionIncrementValue = .1; // default value

    /**
     * Version returned when no published version exists yet for the requested type.
     */
    private int initialKbVersionValue = 1; // default value

    /**
     * Resolves the default data source before delegating, so a failure there surfaces as a
     * RuntimeException before any version query runs.
     */
    public PublishedKnowledgeBaseInfoVo[] getPublishedKnowledgeBaseInfo(
            String kbType, int versionCount) {        
        DataSource kbDataSource = getDefaultDataSource();
        return getPublishedKnowledgeBaseInfo(kbType, versionCount, kbDataSource);
    }

    public double getNextAvailableKbVersionNo(String kbType) {
        DataSource kbDataSource = getDefaultDataSource();        
        return getNextAvailableKbVersionNo(kbType, kbDataSource);
    }

    /**
     * Asks for a single version (versionCount 1) and uses it only when exactly one element comes
     * back. For a null or differently sized array it falls back to initialKbVersionValue. For
     * example, newest 1.5 gives 1.6, and no published version gives 1.0.
     */
    public double getNextAvailableKbVersionNo(String kbType, DataSource kbDataSource) {
        PublishedKnowledgeBaseInfoVo[] versions = null;
        PublishedKnowledgeBaseInfoVo lastVersionVo = null;
        versions = getPublishedKnowledgeBaseInfo(kbType, 1, kbDataSource);
        if (versions != null && versions.length == 1) {
            lastVersionVo = versions[0];
        }
        double nextAvailableVersion = 0.0;
        // increment the last version no. by default value (0.1)
        if (lastVersionVo != null) {
            nextAvailableVersion = lastVersionVo.getVersion()
                    + kbVersionIncrementValue;
        } else {
            // or else set the initial kb version value.
            nextAvailableVersion = initialKbVersionValue;
        }
        return nextAvailableVersion;
    }

    /**
     * The helper's result is returned as is, so callers may receive null. A DAO failure is logged
     * and turned into an unchecked exception, which keeps the interface free of checked
     * exceptions.
     */
    public PublishedKnowledgeBaseInfoVo[] getPublishedKnowledgeBaseInfo(
            String kbType, int versionCount, DataSource kbDataSource) {
        PublishedKnowledgeBaseInfoVo[] selectedKbs = null;
        try {
            KnowledgeBaseDBHelper kbDbHelper = new KnowledgeBaseDBHelper();
            selectedKbs = kbDbHelper.getPublishKnowledgeBaseVersionsInfo(
                    kbType, kbDataSource, versionCount);
        } catch (DaoFailedException e) {
            logger.error("Knowledge base DAO error", e); //$NON-NLS-1$
            throw new RuntimeException("Failed to retrieve knowledge base versions: ", e); //$NON-NLS-1$
        }
        return selectedKbs;
    }

    /**
     * Obtains the knowledge base data source from the DAO helper. Failure is logged and rethrown
     * unchecked, with the same message the version lookups use.
     */
    private DataSource getDefaultDataSource() {
        DataSource kbDataSource = null; 
        try {
            kbDataSource = KnowledgeBaseDaoHelper.getKnowledgeBaseDataSource();
        } catch (DaoFailedException e) {
            logger.error("Knowledge base DAO error", e); //$NON-NLS-1$
            throw new RuntimeException("Failed to retrieve knowledge base versions: ", e); //$NON-NLS-1$
        }   
        return kbDataSource;
    }
    
    /**
     * Returns published knowledge base info for every type, read from the default data source,
     * with the same error conversion as the typed lookup.
     */
    public PublishedKnowledgeBaseInfo[] getPublishedKnowledgeBaseInfo() {
        PublishedKnowledgeBaseInfo[] selectedKbs = null;
        DataSource kbDataSource = getDefaultDataSource();
        try {                 
            KnowledgeBaseDBHelper kbDbHelper = new KnowledgeBaseDBHelper();
            selectedKbs = kbDbHelper.getPublishKnowledgeBaseInfo(kbDataSource);           
        } catch (DaoFailedException e) {
            logger.error("Knowledge base DAO error", e); //$NON-NLS-1$
            throw new RuntimeException(
                    "Failed to retrieve knowledge base versions: ", e); //$NON-NLS-1$
        }
        return selectedKbs;
    }

}
