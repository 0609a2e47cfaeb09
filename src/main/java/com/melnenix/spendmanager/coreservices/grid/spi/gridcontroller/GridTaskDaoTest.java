/*
 * JUnit test that saves a new task with two properties through GridTaskDao against the unit-test
 * database environment.
 */
package com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller;

import com.melnenix.spendmanager.framework.DbTestUtils;

import junit.framework.TestCase;

public class GridTaskDaoTest extends TestCase {

  /**
   * Prepares the test database environment as each test instance is built, before any DAO exists.
   */
  public GridTaskDaoTest() {
      DbTestUtils.initEnvironmentForUnitTests();
  }

  public void test_insert() throws Exception {

    GridTaskDao dao = new GridTaskDao();
    TaskState vo = new TaskState();
    vo.setGridJobId("1234");
    vo.setNodeId("111111");
    vo.setNodeRequestId(null);
    vo.setStatus(null);
    vo.setProgressMessage("100% complete.");
    TaskProperties tp = new TaskProperties();
    tp.put("p1","v1");
    tp.put("p2","v2");
    vo.setTaskProperties(tp);
    // No id was set, so saveTask takes the insert path. The test passes as long as nothing throws.
    dao.saveTask(vo);
  }
}
