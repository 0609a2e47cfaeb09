/*
 * Gives grid callers access to published knowledge base table names and streams concept rows into
 * a caller-supplied iBATIS RowHandler. The table-name lookup goes to KnowledgeBaseDBHelper, and
 * the concept query goes to a concept DAO obtained from KnowledgeBaseDaoProvider.
 */
package com.melnenix.spendmanager.components.knowledgebase.services;

import com.melnenix.spendmanager.components.knowledgebase.KnowledgeBaseDBHelper;
import com.melnenix.spendmanager.components.knowledgebase.services.dao.KnowledgeBaseConceptDaoInterface;
import com.melnenix.spendmanager.components.knowledgebase.services.dao.KnowledgeBaseDaoProvider;
import com.melnenix.spendmanager.components.knowledgebase.spi.KnowledgeBaseServiceForGrid;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;
import com.ibatis.sqlmap.client.event.RowHandler;

import javax.sql.DataSource;

public class KnowledgeBaseServiceForGridImpl implements KnowledgeBaseServiceForGrid{

    /**
     * Delegates to a fresh KnowledgeBaseDBHelper for the published table names matching the
     * version and entity dimension.
     */
    public String [] getPublishedKBTableName(String kbVersionNumber, String entityDimensionName){
        KnowledgeBaseDBHelper kbDbHelper = new KnowledgeBaseDBHelper();
        return kbDbHelper.getPublishedKBTableName(kbVersionNumber, entityDimensionName );
    }
    
    /**
     * The DAO must be initialised with the hierarchy key and table name before the query runs.
     * Rows are then pushed one by one to rowHandler rather than collected and returned, so nothing
     * is returned here.
     */
    public void getConcepts(RowHandler rowHandler, String tableName, String conceptHierarchyKey, DataSource kbDataSource) throws DaoFailedException {
        KnowledgeBaseConceptDaoInterface conceptDao = KnowledgeBaseDaoProvider.getConceptDaoImpl();
        conceptDao.init(conceptHierarchyKey, tableName);
        conceptDao.getConceptsWithRowHandler(rowHandler, kbDataSource);        
    }

}
