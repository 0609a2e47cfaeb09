package com.fendano.Framework.Grid.dataenrichment.dataaccess;

import com.melnenix.spendmanager.components.knowledgebase.spi.KnowledgeBaseRegistry;
import com.melnenix.spendmanager.components.knowledgebase.spi.KnowledgeBaseRegistryProvider;
import com.melnenix.spendmanager.components.knowledgebase.spi.KnowledgeBaseServiceForGrid;
import com.melnenix.spendmanager.components.knowledgebase.spi.KnowledgeBaseServiceForGridProvider;
import com.melnenix.spendmanager.components.knowledgebase.spi.valueobjects.PublishedKnowledgeBaseInfoVo;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;
import com.ibatis.sqlmap.client.event.RowHandler;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

public class DataEnrichmentDBHelper {

  private static final Logger log = Logger.getLogger(DataEnrichmentDBHelper.class);

  /**
   * Retrieves the Published KB table names.
   *
   * @param kbType      Knowledge Base Type
   * @param kbVersionInfo Knowledge Base Version Information
   * @return String []
   */
  public String[] getPublishedKBTableName(String kbType, String kbVersionInfo) {
    // An instance method, yet it uses the same static grid service lookup as the other methods.
    return getKbService().getPublishedKBTableName(kbType, kbVersionInfo);
  }

  /**
   * This method returns the knowledge base versions for the type <code>kbType</code>, limiting
   * the returned data to <code>versionsCount</code>.
   * It uses the provided datasource.
   *
   * @param kbType The knowledge base type to get associated versions for.
   * @param kbDataSource A <code>DataSource</code> instance for the knowledge base data source.
   * @param versionsCount The number of most recent versions info to return.
   * @return a <code>PublishedKnowledgeBaseInfoVo</code> array with the published KB versions info.
   * @throws com.melnenix.spendmanager.coreservices.dao.DaoFailedException when a DAO related error occurs fetching
   * the data.
   */
  public static PublishedKnowledgeBaseInfoVo[] getPublishKnowledgeBaseVersionsInfo(
                                                                    String kbType, 
                                                                    DataSource kbDataSource,
                                                                    int versionsCount) throws DaoFailedException {
    KnowledgeBaseRegistry kbRegistry = KnowledgeBaseRegistryProvider.getKnowledgeBaseRegistry();
    // The count limits how many of the most recent versions come back, and the caller's data
    // source is used as passed.
    return kbRegistry.getPublishedKnowledgeBaseInfo(kbType, versionsCount, kbDataSource);
  }

  private static KnowledgeBaseServiceForGrid getKbService() {
    return KnowledgeBaseServiceForGridProvider.getKnowledgeBaseServiceForGrid();
  }

  public void getConcepts(RowHandler rowHandler, String kbVersion, String kbType, DataSource kbDataSource) throws DaoFailedException
  {
    // Rows are streamed to the caller's handler, so nothing is returned and all collection is the
    // caller's job.
    getKbService().getConcepts(rowHandler, kbVersion, kbType, kbDataSource);
  }
}
