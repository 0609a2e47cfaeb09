/*
 * Integration test that loads a test cube from the validations data directory and builds a
 * conflict resolution strategy from a properties file. It creates that strategy through the
 * strategy service, then deletes it. After each of those two steps it checks the database against
 * expected DbUnit tables. setUp must run first, because it sets the data location and fills the
 * properties that both the test and verifyResult read. Whenever loading succeeded, the cube is
 * removed in the finally block.
 */
package com.melnenix.spendmanager.components.test.cube;

import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.ConflictResolutionInfo;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.ConflictResolutionStrategyService;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.ConflictResolutionStrategyServiceProvider;
import com.melnenix.spendmanager.framework.unittest.BasicTestUtils;
import com.melnenix.spendmanager.framework.unittest.ServerTestCase;
import com.melnenix.spendmanager.framework.unittest.TestCube;
import com.melnenix.spendmanager.framework.unittest.TestCubeProvider;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.util.Properties;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;
import org.dbunit.Assertion;
import org.dbunit.dataset.IDataSet;
import org.dbunit.dataset.ITable;
import org.dbunit.dataset.xml.XmlDataSet;

public class ConflictResolutionStrategyTest extends ServerTestCase {
    /**
     * Logger
     */
    private static final Logger log = Logger.getLogger(ConflictResolutionStrategyTest.class);
    /**
     * Empty until setUp replaces it, so any path built before setUp would be relative to the
     * working directory.
     */
    private String CUBE_DATA_LOCATION = "";
    private static final String CONFLICTRESOLUTION_CHECK = "ConflictResolutionCheck";
    /**
     * Filled in setUp for each test instance; holds the strategy settings and, under the key
     * "sqlQuery", the SQL that verifyResult runs.
     */
    Properties props = new Properties();


    public ConflictResolutionStrategyTest(String name) {
        super(name);
    }


    public static Test suite() {
        return new TestSuite(ConflictResolutionStrategyTest.class);
    }

    @Override
    public void setUp() throws Exception {
        CUBE_DATA_LOCATION = getTestLocationPath() + "/cube/validations";
        InputStream in =
            new BufferedInputStream(new FileInputStream(CUBE_DATA_LOCATION + "/" + CONFLICTRESOLUTION_CHECK +
                                                        "/ConflictResolution.properties"));
        props.load(in);
    }

    public void testConflictResolutionCheck() throws Exception {
        TestCube testCube = null;
        try {
            testCube =
                    TestCubeProvider.loadCube(sdmRequest, CUBE_DATA_LOCATION, CONFLICTRESOLUTION_CHECK);
            String cubeId = testCube.getCubeId();
            
            
            ConflictResolutionInfo crInfo = new ConflictResolutionInfo();
            // Every setter gets the raw string from the properties file; a missing key passes null
            // through unchanged.
            crInfo.setName(props.getProperty("Strategyname"));
            crInfo.setWeight(props.getProperty("Weight"));
            crInfo.setSpecificity(props.getProperty("Specificity"));
            crInfo.setSpecificityCondition(props.getProperty("Specificitystatus"));
            crInfo.setTime(props.getProperty("Time"));
            crInfo.setTimeCondition(props.getProperty("Timestatus"));
            crInfo.setAddNodeDepth(props.getProperty("Nodedepth"));
            crInfo.setAddNodeDepthCondition(props.getProperty("Nodedepthstatus"));
            
            
            ConflictResolutionStrategyService strategyService =
                ConflictResolutionStrategyServiceProvider.getConflictResolutionStrategyServiceProvider();
            // init binds the service to this cube's id before the strategy is created in it.
            strategyService.init(cubeId);
            strategyService.createConflictResolutionStrategy(crInfo);
            
            // The same query runs after the insert and after the delete; only the expected table
            // name differs, so the query must select the rows this strategy adds.
            verifyResult(CONFLICTRESOLUTION_CHECK, "confilictresolution_info_after_insert",
                         props.getProperty("sqlQuery"));
            strategyService.deleteConflicResolutionStategy(props.getProperty("Strategyname"));
            verifyResult(CONFLICTRESOLUTION_CHECK, "confilictresolution_info_after_delete",
                         props.getProperty("sqlQuery"));
            
        } catch (Exception e) {
            // Any exception is logged with its stack trace and turned into a test failure, so the
            // finally block still removes the cube.
            log.error("Got an unexpected exception", e);
            fail("error in testConflictResolutionCheck  " + e.getMessage());
        } finally {
            if (testCube != null) {
                TestCubeProvider.removeCube(sdmRequest, testCube);
            }
        }
    }

    /**
     * Reads validation/expectedDataSet.xml under the scenario directory and picks the table named
     * tableName from it. It runs the query on the cube's DbUnit connection as a result table named
     * RESULT_NAME, then compares both tables' columns and rows.
     */
    public void verifyResult(String scenario, String tableName, String query)
    throws Exception {
        IDataSet expectedDataSet =
            new XmlDataSet(new FileReader(new File(CUBE_DATA_LOCATION + "/" + scenario + "/validation/" +
                                                   "expectedDataSet.xml")));
        ITable expectedTable = expectedDataSet.getTable(tableName);
        // The scenario name is used as the cube name when the DbUnit connection is looked up.
        String cubeName = scenario;
        ITable actualTable = BasicTestUtils.getDbUnitConnection(cubeName).createQueryTable("RESULT_NAME", query);

        Assertion.assertEquals(expectedTable, actualTable);
    }


}
