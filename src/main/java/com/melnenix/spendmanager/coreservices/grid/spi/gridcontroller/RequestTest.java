package com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller;

import com.melnenix.spendmanager.framework.DbTestUtils;

import junit.framework.TestCase;

public class RequestTest extends TestCase {
  
  /**
   * Constructor.
   */
  public RequestTest() {
    super();
    // This test needs the unit test database environment with a registered node that has this id,
    // an ACTIVE status and this URL.
    DbTestUtils.initEnvironmentForUnitTests();
  }

  /**
   * Tests loading of a registered grid node by its id.
   * @throws Exception - Any exception or any assertion errors.
   */
 public void test_getNodeInfo() throws Exception {
    GridNodeInfoDao dao = new GridNodeInfoDao();
    // The node must already be registered in the test database, otherwise the lookup returns no
    // node and the assertions below fail.
    GridNodeInfo node = dao.getNode("GRIDTEST-ZPORT-NODE1");
    assertEquals("GRIDTEST-ZPORT-NODE1", node.getNodeId());
    assertEquals("ACTIVE", node.getStatus());
    assertEquals("http://localhost:9080/zport/services/SDMRequestGateway", node.getUrl());
  }
  
}
