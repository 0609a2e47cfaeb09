/*
 * Loads the CustomSqlCheck test cube and runs the custom SQL job with the file name taken from the
 * properties. It then compares the rows returned by the sqlQuery property against the VendorDim
 * table in expectedDataSet.xml using DbUnit. Finally it requires exactly one job event, whose
 * resource link must point to an existing file. setUp must run first because it fills both the
 * data location and the properties, and the cube is removed in the finally block whether the test
 * passes or fails.
 */
package com.melnenix.spendmanager.components.test.cube;

import com.melnenix.spendmanager.components.test.TestUtils;
import com.melnenix.spendmanager.coreservices.jobs.events.JobEvent;
import com.melnenix.spendmanager.coreservices.jobs.events.JobEventService;
import com.melnenix.spendmanager.coreservices.jobs.events.JobEventServiceProvider;
import com.melnenix.spendmanager.framework.unittest.BasicTestUtils;
import com.melnenix.spendmanager.framework.unittest.ServerTestCase;
import com.melnenix.spendmanager.framework.unittest.TestCube;
import com.melnenix.spendmanager.framework.unittest.TestCubeProvider;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Properties;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;
import org.dbunit.Assertion;
import org.dbunit.dataset.IDataSet;
import org.dbunit.dataset.ITable;
import org.dbunit.dataset.xml.XmlDataSet;

  /**
   * Test case for ExecuteCustomSqlJob
   * 
   * 
   */
  public class ExecuteCustomSqlJobTest extends ServerTestCase {

    private static final Logger log = Logger.getLogger(ExecuteCustomSqlJobTest.class);
    /**
     * Set in setUp with a trailing slash, so the scenario name can be appended directly when
     * building paths.
     */
    private String CUBE_DATA_LOCATION = "";

    private static final String CUSTOMSQL_CHECK = "CustomSqlCheck";

    /**
     * Filled in setUp from CustomSqlCheck/customSqlCheck.properties and supplies customSqlFileName
     * and sqlQuery.
     */
    Properties props = new Properties();

    public ExecuteCustomSqlJobTest(String name) {
      super(name);
    }

    public static Test suite() {
      return new TestSuite(ExecuteCustomSqlJobTest.class);
    }

    @Override
    public void setUp() throws Exception {
      CUBE_DATA_LOCATION = getTestLocationPath()+ "/cube/validations/";
      InputStream in = new BufferedInputStream(new FileInputStream(CUBE_DATA_LOCATION
    		    + CUSTOMSQL_CHECK + "/customSqlCheck.properties"));
      props.load(in);
    }

    public void testCustomSqlCheck() throws Exception {

      TestCube testCube = null;

      try {
        testCube = TestCubeProvider.loadCube(sdmRequest, CUBE_DATA_LOCATION, "CustomSqlCheck");

        // run the Custom SQL job
        Integer jobId = TestUtils.doExecuteCustomSqlJob(sdmRequest, props
                .getProperty("customSqlFileName"), testCube);

        // verify the result
        verifyResult("CustomSqlCheck", "VendorDim", props.getProperty("sqlQuery"));
        
          
        // get the related JobEvents
        JobEventService jobEventService = JobEventServiceProvider.getJobEventService();
        // The events are looked up by the id of the job run above.
        List<JobEvent> jobEvents = jobEventService.getEvents(jobId);
        assertEquals(1, jobEvents.size());
        
        for (JobEvent jobEvent : jobEvents) {
          log.info("job event: " + jobEvent.toString());        
          assertNotNull(jobEvent.getResourceLink());
          // The link is parsed as a URL and then as a URI, and new File(URI) throws
          // IllegalArgumentException for a URI that is not a file URI.
          URL url = new URL(jobEvent.getResourceLink());
          File f = new File(url.toURI());
          assertTrue(f.exists());  
        }

      } catch (Exception e) {
        // Any exception, assertion failures included since they subclass Error and are not caught,
        // becomes a fail call only when it is an Exception, so it is reported as a test failure
        // carrying the message.
        log.error("Got an unexpected exception", e);
        fail("error in testCustomSqlCheck  " + e.getMessage());
      } finally {
        if (testCube != null) {
          TestCubeProvider.removeCube(sdmRequest, testCube);
        }
      }
    }

  /**
   * Runs the query against the scenario's database connection and asserts that its result equals
   * the named table from the expected XML data set.
   */
  public void verifyResult(String scenario, String dimName, String query)
    throws Exception {

    IDataSet expectedDataSet = new XmlDataSet(new FileReader(new File(
    				CUBE_DATA_LOCATION+ scenario + "/validation/" + "expectedDataSet.xml")));
    ITable expectedTable = expectedDataSet.getTable(dimName);

    // RESULT_NAME is only the table name given to the query result; Assertion.assertEquals
    // compares the columns and row values of the two tables.
    ITable actualTable = BasicTestUtils.getDbUnitConnection(scenario).createQueryTable("RESULT_NAME", query);
    Assertion.assertEquals(expectedTable, actualTable);

  }

}
