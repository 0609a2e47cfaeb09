/*
 * An integration test that loads a test cube, runs an export-dimension job on its Vendor dimension
 * and checks the exported CSV files against a query run on the cube database through dbunit. setUp
 * must run first: it reads Integration.properties from the test data directory, and the test takes
 * its query from that. verifyResult reads the export through getDataSetFromCsvFile and the cube
 * rows through getConnection. getDataSetFromCsvFile writes a temporary table-list file before
 * CsvDataSet parses the directory and deletes it afterwards. The cube is removed in a finally
 * block whether or not verification passes.
 */
package com.melnenix.spendmanager.components.test.integration;

import com.fendano.ApplicationServices.SessionService;
import com.fendano.Utility.EPASSConfig;
import com.melnenix.spendmanager.components.cubemanagement.spi.valueobjects.ExportInfoStruct;
import com.melnenix.spendmanager.components.dataenrichment.services.constants.DEJobConstants;
import com.melnenix.spendmanager.components.test.TestUtils;
import com.melnenix.spendmanager.framework.unittest.BasicTestUtils;
import com.melnenix.spendmanager.framework.unittest.ServerTestCase;
import com.melnenix.spendmanager.framework.unittest.TestCube;
import com.melnenix.spendmanager.framework.unittest.TestCubeProvider;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.util.Properties;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;
import org.dbunit.Assertion;
import org.dbunit.database.DatabaseConnection;
import org.dbunit.database.IDatabaseConnection;
import org.dbunit.dataset.DataSetException;
import org.dbunit.dataset.ITable;
import org.dbunit.dataset.csv.CsvDataSet;

/**
 * The Class ExportDataTest.
 */
public class ExportDataTest extends ServerTestCase {

    /** log4j logger */
    private static final Logger log = Logger.getLogger(IntegrationJobProcessorTest.class);

    /** The CUBE_DATA_LOCATION. */
    public String CUBE_DATA_LOCATION = "";

    /** The Constant JOB_NAME. */
    private static final String JOB_NAME = "Export data Unit Test Job";

    /** The Constant DIMENSTIONTOENRICH, the dimension to export. */
    public static final String DIMENSTIONTOENRICH = "Vendor";

    /** The Constant EXPORT_LOCATION. */
    public static final String EXPORT_LOCATION = "epass.sa.ddl.export.dimension.location";

    /** The properties. */
    Properties properties = null;

    /**
     * Parsed from form.terminology.STATUS in setUp; if the key is missing or not numeric, the
     * exception is caught there and the test fails.
     */
    private int status;

    private static SessionService session;

    /**
     * C'tor
     * 
     * @param arg0
     *            name of test case
     */
    public ExportDataTest(String arg0) {
        super(arg0);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.melnenix.spendmanager.framework.unittest.ServerTestCase#setUp()
     */
    @Override
    protected void setUp() {
        // Base directory for both the properties file and the scenario folders that loadCube
        // reads.
        CUBE_DATA_LOCATION = getTestLocationPath() + "/integration/";
        try {
            InputStream in = new BufferedInputStream(new FileInputStream(CUBE_DATA_LOCATION
                    + "/Integration.properties"));
            this.properties = new Properties();
            this.properties.load(in);
            status = Integer.parseInt(this.properties.getProperty("form.terminology.STATUS"));
        } catch (Exception e) {
            // After any failure here, fail throws, so the test body never runs with a partly
            // loaded properties object.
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
        // Cleared so that each test method reloads the properties from the file in its own setUp.
        this.properties = null;
    }

    /**
     * junit3 suite
     * 
     * @return the test suite
     */
    public static Test suite() {
        /** Creates the Test Suit for Junit3. */
        TestSuite testsuit = new TestSuite(ExportDataTest.class);
        return testsuit;
    }

    /**
     * scenario 1 It uses cube as a input and create dimension file for that value.
     * 
     */
    public void testScenario01ExportDimension() {

        TestCube testCube = null;
        // Holds a query prefix: verifyResult appends a space and the table name, so the SQL sent
        // ends with "Vendor".
        String query = this.properties.getProperty("EXPORT_DATA_SCENARIO1_QUERY");
        try {
            // testCube is declared outside the try so that the finally block can remove whatever
            // was loaded.
            testCube = TestCubeProvider.loadCube(sdmRequest, CUBE_DATA_LOCATION, "scenario1");
            // Creating model for Job for cube 1. used for export dimension job
            ExportInfoStruct exportInfoStruct = new ExportInfoStruct();
            exportInfoStruct.setJobName(JOB_NAME);
            exportInfoStruct.setDimensionToExport(DIMENSTIONTOENRICH);
            exportInfoStruct.setInputSetId(testCube.getId());
            exportInfoStruct.setJobType(DEJobConstants.EXPORT_DIMENSION);
            // Verification follows straight away, so it relies on the exported files being on disk
            // by the time this call returns.
            TestUtils.exportDimention(sdmRequest, exportInfoStruct);
            // verify
            EPASSConfig config = EPASSConfig.getInstance();
            String exportDir = config.getStringParameter(EXPORT_LOCATION);
            // Joined without a separator, so the configured export location must end with one for
            // this to name the scenario1 subdirectory.
            String exportedDataFilePath = exportDir + "scenario1";
            // CsvDataSet reads this list file to learn which CSV tables to load;
            // getDataSetFromCsvFile writes it with the single name Vendor.
            String expectedDataFilePath = exportDir + "scenario1" + "/table-ordering.txt";
            verifyResult(exportedDataFilePath, "scenario1", query, expectedDataFilePath, DIMENSTIONTOENRICH);
        } catch (Exception e) {
            log.error("Got an unexpected exception", e);
            // fail throws inside the catch, but the finally block still runs, so the cube is
            // removed anyway.
            fail("An Exception occurred while executing Test testScenarioOne " + e);
        } finally {
            try {
                TestCubeProvider.removeCube(sdmRequest, testCube);
            } catch (Exception e) {
                log.error("Could not remove the cube for testScenarioOne due to an unexpected exception", e);
                // A failure thrown here replaces any failure already thrown from the try or catch,
                // so the earlier message is lost.
                fail("An Exception occurred while executing testScenarioOne's removeCube" + e);
            }
        }
    }

    /**
     * Verify results between cube and exported file
     * 
     * @param exportedDataPath
     * @param scenario
     * @param query
     * @param listFilePath
     * @param tableName
     * @throws Exception
     */
    public void verifyResult(String exportedDataPath, String scenario, String query, String listFilePath,
            String tableName) throws Exception {

        CsvDataSet exportedDataSet = getDataSetFromCsvFile(exportedDataPath, listFilePath, tableName);
        ITable exportedDataTable = exportedDataSet.getTable(tableName);
        // dbName is the scenario name, so the cube database is expected to be named scenario1;
        // RESULT_NAME is only the dbunit name given to the query result.
        ITable actualTable = getConnection(scenario).createQueryTable("RESULT_NAME", query + " " + tableName);
        // dbunit compares row count, columns and cell values in row order, so the exported file
        // and the query must sort rows the same way.
        Assertion.assertEquals(exportedDataTable, actualTable);
    }

    /**
     * @param absolutePath
     * @param listFilePath
     * @param tableList
     * @return the data set read from the exported directory, or null on failure
     */
    public CsvDataSet getDataSetFromCsvFile(String absolutePath, String listFilePath, String tableList) {
        CsvDataSet result = null;
        File exportedFile = new File(absolutePath);
        // When the directory is missing, fail throws, so the null return is not reached through
        // this branch.
        if (exportedFile.exists()) {
            try {
                // The list file must exist before the CsvDataSet constructor scans the directory;
                // the finally block deletes it even after a parse or write error.
                createTempTableListFile(listFilePath, tableList);
                result = new CsvDataSet(exportedFile);
            } catch (DataSetException e1) {
                log.error("Can not parse exported file.", e1);
                fail("Can not parse exported file. " + e1);
            } catch (IOException e1) {
                log.error("Can not create temp file.", e1);
                fail("Can not create temp file. " + e1);
            } finally {
                deleteTempTableListFile(listFilePath);
            }
        } else {
            log.error("Can not find exported file path on the filesystem");
            fail("Can not find exported file path on the filesystem");
        }
        return result;
    }

    /**
     * @param dbName
     * @return a dbunit connection to the given database
     * @throws Exception
     */
    public IDatabaseConnection getConnection(String dbName) throws Exception {
        // Read config info
        EPASSConfig config = EPASSConfig.getInstance();
        String user = config.getStringParameter("epass.sa.ddl.cube.admin.user");
        String password = config.getStringParameter("epass.sa.ddl.cube.admin.password");
        String host = config.getStringParameter("epass.sa.ddl.cube.server");
        String port = config.getStringParameter("epass.sa.ddl.cube.server.port");

        // Establish database connection
        Connection jdbcConnection = BasicTestUtils.getConnection(host, port, dbName, user, password);
        // Wraps the plain JDBC connection so that dbunit can build query tables from it.
        return new DatabaseConnection(jdbcConnection);
    }

    /**
     * @param fName
     * @param content
     * @throws IOException
     */
    private void createTempTableListFile(String fName, String content) throws IOException {
        File file = new File(fName);
        // If the file already exists, createNewFile returns false, but the stream below still
        // truncates it, so a stale list is overwritten.
        file.createNewFile();
        FileOutputStream fos = new FileOutputStream(file);
        // Writes the bytes in the platform default charset with no trailing newline, so the file
        // holds one line with the single table name.
        fos.write(content.getBytes());
        fos.flush();
        fos.close();
    }

    /**
     * @param fName
     */
    private void deleteTempTableListFile(String fName) {
        File file = new File(fName);
        // The boolean result is ignored; if deletion fails, the list file stays in the export
        // directory.
        file.delete();
    }

}
