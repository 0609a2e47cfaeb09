package com.melnenix.spendmanager.components.test.integration;

import com.melnenix.spendmanager.coreservices.jobs.JobData;
import com.melnenix.spendmanager.framework.unittest.BasicTestUtils;
import com.melnenix.spendmanager.framework.unittest.ServerTestCase;
import com.melnenix.spendmanager.framework.unittest.TestCube;
import com.melnenix.spendmanager.framework.unittest.TestCubeProvider;
import com.melnenix.spendmanager.webservices.shared.SdmWebService;
import com.melnenix.spendmanager.webservices.shared.SdmWebServiceUtils;
import com.melnenix.spendmanager.webservices.shared.request.ProcessCubeRequestMsg;
import com.melnenix.spendmanager.webservices.shared.request.ProcessCubeResponseMsg;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;
import org.dbunit.Assertion;
import org.dbunit.database.IDatabaseConnection;
import org.dbunit.dataset.DataSetException;
import org.dbunit.dataset.IDataSet;
import org.dbunit.dataset.ITable;
import org.dbunit.dataset.xml.FlatXmlDataSet;

public class WebServicesTest extends ServerTestCase {

    /**
     * Unlike ExportDataTest, the logger here is keyed to this class.
     */
    private static final Logger log = Logger.getLogger(WebServicesTest.class);
    /**
     * This field is static, so every instance and test shares the value set by the most recent
     * setUp.
     */
    public static String CUBE_DATA_LOCATION = "";
    Properties properties = null;

    public WebServicesTest(String name) {
        super(name);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.melnenix.spendmanager.framework.unittest.ServerTestCase#setUp()
     */
    @Override
    protected void setUp() {
        try {
            String cubeDataLocationBasePath = getTestLocationPath();
            // FilenameUtils.concat normalizes separators and returns null if the result cannot be
            // normalized; the FileInputStream below would then fail and setUp fails the test.
            CUBE_DATA_LOCATION = FilenameUtils.concat(cubeDataLocationBasePath, "integration/");
            String testPropertiesFilename = FilenameUtils.concat(CUBE_DATA_LOCATION, "Integration.properties");
            InputStream in = new BufferedInputStream(new FileInputStream(testPropertiesFilename));
            this.properties = new Properties();
            this.properties.load(in);

        } catch (Exception e) {
            log.error("Tests misconfigured. Cannot load test configuration Integration.properties", e);
            fail("fail during reading property file in setUp(): " + e.getMessage());
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.melnenix.spendmanager.framework.unittest.ServerTestCase#tearDown()
     */
    @Override
    protected void tearDown() {
        this.properties = null;
    }

    /**
     * junit3 suite
     * 
     * @return the test suite
     */
    public static Test suite() {
        /** Creates the Test Suit for Junit3. */
        TestSuite testsuit = new TestSuite(WebServicesTest.class);
        return testsuit;
    }

    /**
     * Process cube by a web service
     * 
     * @param cubeName
     *            cube to process
     * @return JobData
     */
    private JobData processCubeThroughWS(String cubeName) {
        
        String serviceUrl = properties.getProperty("cube.processing.service.url");
        
        boolean skipRegistration = false;
        // The job status is polled every 10 s for up to 5 min, that is, at most about 30 polls
        // before waitForJob times out.
        int statusCheckInSeconds = 10;
        int timeoutInMinutes = 5;
        // With this flag set, a failed job is meant to surface as an exception from waitForJob
        // rather than as a returned job that is not a success.
        boolean throwExceptionOnJobFailure = true;

        SdmWebService ws = SdmWebServiceUtils.getServiceProxy(serviceUrl);
        
        ProcessCubeRequestMsg rqst = new ProcessCubeRequestMsg();
        rqst.setCubeName(cubeName);
        rqst.setSkipRegistration(skipRegistration);
        rqst.setAppId("appid");
        rqst.setDomain("melnenix");
      
        // Both maps are always sent; which one applies depends on whether the named cube already
        // exists.
        Map<String, String> cubeMetaVariablesForExistingCube = createCmddPropertiesMap(true);
        Map<String, String> cubeMetaVariablesForNewCube = createCmddPropertiesMap(false);
        rqst.setCubeMetaVariablesForExistingCube(cubeMetaVariablesForExistingCube);
        rqst.setCubeMetaVariablesForNewCube(cubeMetaVariablesForNewCube);
        ProcessCubeResponseMsg rsp = ws.processCube(rqst);
        // These are int products widened afterwards; 5 * 60 * 1000 = 300000 is far from int
        // overflow.
        long pauseInMillis = statusCheckInSeconds * 1000;
        long timeoutInMillis = timeoutInMinutes * 60 * 1000;
        return SdmWebServiceUtils.waitForJob(ws, rsp.getJobId(), timeoutInMillis, pauseInMillis,
                throwExceptionOnJobFailure);
    }

    /**
     * Set Cmdd management behavior
     * @param cubeExists - stays for existing flag for creating a necessary Cmdd entry
     * @return Map
     */
    private Map<String, String> createCmddPropertiesMap(boolean cubeExists) {
        Map<String, String> map = new HashMap<String, String>();
        if (cubeExists) {
            // On reprocessing, the fact table is replaced while dimension rows are merged, which
            // Step 4 verifies against FactAfterReload.
            map.put("fact.action", "REPLACE");
            map.put("dimension.action", "MERGE");
        } else {
            map.put("fact.action", "NEW");
            map.put("dimension.action", "NEW");
        }
        return map;
    }

    /**
     * # 1. Create a cube using XML data from scenario_ws1 without registration. # 2. Validate FACT table
     * # 3. Reprocess the cube without registration but with REPLACE option for fact table # 4. Validate data in FACT
     * table of the reprocessed cube
     * 
     */
    public void testScenarioWS1() {
        final String TEST_SCENARIO_NAME = "scenario_ws1";
        // A timestamp suffix keeps repeated or overlapping runs from colliding on one cube name.
        String uniqueCubeName = generateUniqueCubeName(TEST_SCENARIO_NAME);
        try {
            // Step 1: Create a cube using XML data from scenario_ws1 without registration
            TestCubeProvider.copyCubeDataFilesToSdm(CUBE_DATA_LOCATION, TEST_SCENARIO_NAME, uniqueCubeName);
            JobData jobDataForStep1 = processCubeThroughWS(uniqueCubeName);
            assertNotNull("jobData is null", jobDataForStep1);
            assertTrue("job should complete with success", jobDataForStep1.isSuccess());
            // Step 2: Validate FACT tables
            String query = properties.getProperty("scenario_ws1_FACT_QUERY");
            verifyResult(TEST_SCENARIO_NAME, "expectedDataSet.xml", "Fact", uniqueCubeName, query);
            
            // Step 3: Reprocess the cube without registration but with REPLACE option for fact table
            copyFile(TEST_SCENARIO_NAME, "replace_fact/", uniqueCubeName);
            // This overload omits the unique cube name, unlike the Step 1 call.
            TestCubeProvider.copyCubeDataFilesToSdm(CUBE_DATA_LOCATION, TEST_SCENARIO_NAME);
            JobData jobDataAfterStep2 = processCubeThroughWS(uniqueCubeName);
            assertNotNull("jobDataAfterStep2 is null", jobDataAfterStep2);
            assertTrue("step 2 job should complete with success", jobDataAfterStep2.isSuccess());
            // Step 4: Validate data in FACT table of the reprocessed cube
            verifyResult(TEST_SCENARIO_NAME, "expectedDataSet.xml", "FactAfterReload", uniqueCubeName, query);
        } catch (Exception e) {
            log.error("Got an unexpected exception", e);
            fail("An Exception occurred while executing Test testScenarioOne " + e);
        } finally {
            try {
                // The cube is looked up by name here, because a test that fails early never holds
                // a cube reference.
                TestCube testCube = TestCubeProvider.findCubeName(uniqueCubeName);
                TestCubeProvider.removeCube(sdmRequest, testCube);
            } catch (Exception e) {
                String msg = "Could not remove the cube for test scenario " + TEST_SCENARIO_NAME
                        + " due to an unexpected exception: ";
                log.error(msg, e);
                fail(msg + e.getMessage());
            }
        }
    }

    /**
     * Copies the scenario's reload files into the cube's directory
     * 
     * @param scenario
     *            name
     * @param extraPath
     *            reload files
     * @param destCubeName
     *            target cube's name
     * @throws IOException
     */
    private void copyFile(String scenario, String extraPath, String destCubeName) throws IOException {
        String destDir = null;
        try {
            // The result doubles the slash after CUBE_DATA_LOCATION, which already ends in one;
            // extraPath must end with a slash too.
            File src = new File(CUBE_DATA_LOCATION + "/" + scenario + "/" + "data/" + extraPath);
            // The cube root directory value must end with a separator, since the cube name is
            // appended directly.
            destDir = appConfig.getCubeRootDir() + destCubeName + "/";
            File dest = new File(destDir);
            BasicTestUtils.copyDirectory(src, dest);
        } catch (IOException e) {
            log.error("error in copying a file to " + destDir, e);
            throw e;
        }
    }

    /**
     * Generates unique cube name based on the prefix
     * 
     * @param cubeNamePrefix
     * @return the prefix followed by the current time in milliseconds
     */
    private String generateUniqueCubeName(final String cubeNamePrefix) {
        // Two calls within the same millisecond with the same prefix would produce the same name.
        return cubeNamePrefix + "_" + System.currentTimeMillis();
    }

    /**
     * fetches expected data sets from file & actual from cube & asserts them
     * 
     * @param scenario
     *            name of the scenario
     * @param expectedDataSetFileName
     *            name of the file the expected data
     * @param tableName
     *            table name to verify
     * @param cubeName
     *            actual data set
     * @param query
     *            query result
     * @throws Exception
     */
    public void verifyResult(String scenario, String expectedDataSetFileName, String tableName, String cubeName,
            String query) throws Exception {
        ITable expectedTable = loadExpectedTable(scenario, expectedDataSetFileName, tableName);
        ITable actualTable = loadActualTable(cubeName, query);
        Assertion.assertEquals(expectedTable, actualTable);
    }

    /**
     * Loads expected results from a file
     * @param scenario
     * @param dataSetFileName
     * @param tableName
     * @return the expected table
     * @throws DataSetException 
     * @throws IOException 
     */
    private ITable loadExpectedTable(final String scenario, final String dataSetFileName, final String tableName)
            throws IOException, DataSetException {
        IDataSet expectedDataSet 
        = new FlatXmlDataSet(new File(CUBE_DATA_LOCATION + scenario + "/validation/" + dataSetFileName));
        ITable expectedTable = expectedDataSet.getTable(tableName);
        return expectedTable;
    }

    /**
     * Loads & runs query against actual cube and returns query results
     * @param cubeName
     * @param query
     * @return the query result table
     * @throws SQLException
     * @throws DataSetException
     */
    private ITable loadActualTable(final String cubeName, final String query) throws SQLException, DataSetException {
        IDatabaseConnection dbUnitConnForCube = null;
        try {
            dbUnitConnForCube = BasicTestUtils.getDbUnitConnection(cubeName);
        } catch (Exception e1) {
            // Checked connection failures are wrapped in an unchecked exception, and the test's
            // catch block turns it into a failure.
            throw new RuntimeException("Failed to create cube connection for cubeName=" + cubeName, e1);
        }
        ITable actualTable = dbUnitConnForCube.createQueryTable("RESULT_NAME", query);
        return actualTable;
    }
}
