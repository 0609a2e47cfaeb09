/*
 * Checks that training a classifier fails with KnowledgeBaseIndexCreationFailedException when its
 * data source cannot give a connection, using a dynamic proxy whose every DataSource method throws
 * SQLException.
 */
package com.melnenix.spendmanager.components.knowledgebase.classification.vectorspacemodel;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.junit.Test;

import com.melnenix.spendmanager.components.knowledgebase.spi.classification.config.ClassifierConfiguration;
import com.melnenix.spendmanager.components.knowledgebase.spi.exceptions.KnowledgeBaseIndexCreationFailedException;

public class SdmClassificationTest {

   @Test(expected = KnowledgeBaseIndexCreationFailedException.class)
   public void trainingWithoutDatabaseConnectionFails() throws Exception {
      // Every call on the proxy throws, including getConnection and any Object method, so no
      // database is ever reached.
      DataSource unreachable = (DataSource) Proxy.newProxyInstance(DataSource.class.getClassLoader(),
            new Class<?>[] { DataSource.class }, new InvocationHandler() {
               public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                  throw new SQLException("no connection");
               }
            });
      // The test passes only if the expected exception comes out of this call or learnModel; a
      // SQLException or any other type escaping fails it.
      ClassifierConfiguration config = SdmClassification.buildClassifierConfigurationForTraining(
            unreachable, "SELECT 1", "target/sdm-classification-test", "target/");
      config.setUsingAccumulatedIndexBoosting(false);
      config.setUsingLexiconBasedBoosting(false);
      // JUnit fails the test if this call returns normally.
      SdmClassification.learnModel(config);
   }
}
