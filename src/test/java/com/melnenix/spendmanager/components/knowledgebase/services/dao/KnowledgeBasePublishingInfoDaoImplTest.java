/*
 * Wraps the knowledge-base data source in a DelegatingDataSource that counts its connections and
 * passes it to the DAO's init. The test then checks that getCurrentKnowledgeBaseVersion opened at
 * least one connection through that wrapper.
 */
package com.melnenix.spendmanager.components.knowledgebase.services.dao;

import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.jdbc.datasource.DelegatingDataSource;

public class KnowledgeBasePublishingInfoDaoImplTest {

   @Test
   public void currentVersionIsReadFromTheDataSourceGivenToInit() throws Exception {
      // A one-element array, because the anonymous subclass can only capture a final local and
      // still needs to increment the count.
      final int[] connections = { 0 };
      DataSource kbDataSource = new DelegatingDataSource(KnowledgeBaseDaoHelper.getKnowledgeBaseDataSource()) {
         @Override
         public Connection getConnection() throws SQLException {
            // Only the no-argument getConnection is counted; the overload that takes a user and
            // password is passed on uncounted.
            connections[0]++;
            return super.getConnection();
         }
      };
      KnowledgeBasePublishingInfoDao dao = KnowledgeBaseDaoProvider.getKnowledgeBasePublishingInfoDaoImpl();
      dao.init(kbDataSource);
      dao.getCurrentKnowledgeBaseVersion("UNSPSC");
      // A count of zero means the query ran on some data source other than the one given to init.
      assertTrue("the query went to another data source", connections[0] > 0);
   }
}
