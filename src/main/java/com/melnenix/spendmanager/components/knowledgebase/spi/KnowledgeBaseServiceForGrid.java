/*
 * Declares the grid-facing knowledge base operations: resolving published table names for a
 * knowledge base and dimension, and streaming concepts row by row from a given DataSource into an
 * iBATIS RowHandler.
 */
package com.melnenix.spendmanager.components.knowledgebase.spi;

import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;
import com.ibatis.sqlmap.client.event.RowHandler;

import javax.sql.DataSource;

/**
 * Service interface for UI.
 */
public interface KnowledgeBaseServiceForGrid {
    public String[] getPublishedKBTableName(String kBName, String dimensionName);
    
    public void getConcepts(RowHandler rowHandler, String kBName, String dimensionName ,DataSource dataSource) throws DaoFailedException;
}
