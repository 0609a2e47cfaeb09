/*
 * Runs the DAO against a database prepared by DbTestUtils and checks that both lookups return a
 * result.
 */
package com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller;

import com.melnenix.spendmanager.framework.DbTestUtils;

import javax.sql.DataSource;

import junit.framework.TestCase;

public class GridJobDaoTest extends TestCase {

  public GridJobDaoTest() {
      DbTestUtils.initEnvironmentForUnitTests();
  }

  public void test_insert() throws Exception {
    DataSource dataSource = GridControllerDataSourceProvider.getDataSource();
    GridJobDao dao = new GridJobDao(dataSource);
    assertNotNull(dao.findIncompleteGridJobs());
    // Passes only if a grid_job row with id 4001 exists.
    assertNotNull(dao.getGridJobInfo("4001"));
  }
}
