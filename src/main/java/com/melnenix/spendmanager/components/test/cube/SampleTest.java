package com.melnenix.spendmanager.components.test.cube;

import com.melnenix.spendmanager.framework.unittest.ServerTestCase;
import com.melnenix.spendmanager.framework.unittest.TestCube;
import com.melnenix.spendmanager.framework.unittest.TestCubeProvider;
import com.melnenix.spendmanager.framework.unittest.TestInfrastructureProvider;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.cactus.WebRequest;
import org.apache.cactus.WebResponse;
import org.apache.log4j.Logger;

/**
 * Sample test class for a component
 * 
 */
public class SampleTest extends ServerTestCase {

  private static final Logger log = Logger.getLogger(SampleTest.class);
  public static final String STANDARD_TEST_CUBE_NAME = "StandardTestCube";

  public SampleTest(String testName) {
    super(testName);

  }

  @Override
  protected void setUp() throws Exception {
    super.setUp();

    // make sure a session is associated with the request. Use admin as the default user
    TestInfrastructureProvider.ADMIN_USER_SESSION.associateUserSessionWithRequest(sdmRequest);

  }

  protected void tearDown() {
  }

  public static Test suite() {
    return new TestSuite(SampleTest.class);
  }

  /**
   * These empty begin/end hooks give the Cactus request/response stage for the test of the same
   * name.
   */
  public void beginLoadStandardCube(WebRequest theRequest) throws Exception {
  }

  public void endLoadStandardCube(WebResponse theResponse) throws Exception {
  }

  /**
   * Run the void testLoadStandardCube() method test.
   */
  public void testLoadStandardCube() throws Exception {

    // A cube that loads but fails an assertion is still removed in finally.
    TestCube testCube = null;

    try {
      testCube = TestCubeProvider.loadCube(sdmRequest, STANDARD_TEST_CUBE_NAME);
      
      assertTrue(testCube != null);
      
    } catch (Exception e) {
      log.error("Got an unexpected exception", e);
      fail("error in testLoadStandardCube " + e.getMessage());
    } finally {
      if (testCube != null) {
        TestCubeProvider.removeCube(sdmRequest, testCube);
      }
    }
  }

  /**
   * Run the void testLoadSampleCube() method test.
   */
  public void testLoadSampleCube() throws Exception {

    // Load, remove, then load again.
    
    TestCube testCube = null;

    try {
      // load sample cube from the sample data location
      testCube = TestCubeProvider.loadCube(sdmRequest, "SampleTestCube");
      
      assertTrue(testCube != null);

      // remove the sample cube
      TestCubeProvider.removeCube(sdmRequest, testCube);
      
      // now load sample cube again
      testCube = TestCubeProvider.loadCube(sdmRequest, "SampleTestCube");
      
      assertTrue(testCube != null);
      
    } catch (Exception e) {
      log.error("Got an unexpected exception", e);
      fail("error in testLoadSampleCube " + e.getMessage());
    } finally {
      // The cube from the second load is removed here; if that load failed, the reference still
      // points to the cube already removed.
      if (testCube != null) {
        TestCubeProvider.removeCube(sdmRequest, testCube);
      }
    }
  }
}
