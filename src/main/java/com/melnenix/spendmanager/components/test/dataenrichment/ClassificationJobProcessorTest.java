/*
 * Integration tests that run classification jobs against test cubes and check the resulting
 * database contents against expected XML datasets with DbUnit. setUp finds the per-scenario data
 * folder and loads a properties file holding dimension names and SQL queries for each scenario.
 * Each test copies its keys from those properties into the shared fields, loads a cube (and for
 * some scenarios publishes a knowledge base), fills a ClassificationInfoStruct, runs the job,
 * verifies, closes the review, and in finally removes what it created. Scenario five also saves
 * review results from a first run before running again with a higher minimum score.
 */
package com.melnenix.spendmanager.components.test.dataenrichment;

import com.fendano.Utility.EPASSConfig;
import com.melnenix.spendmanager.components.dataenrichment.services.constants.DEJobConstants;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.ClassificationReviewProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.ClassificationReviewServiceInterface;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ClassificationInfoStruct;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ClassificationReviewSearchCriteriaVO;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.GetReviewInfoVO;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.MatchedListData;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ReviewDimensionStruct;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.SaveReviewInfoVO;
import com.melnenix.spendmanager.components.test.TestUtils;
import com.melnenix.spendmanager.framework.unittest.BasicTestUtils;
import com.melnenix.spendmanager.framework.unittest.KbServiceProvider;
import com.melnenix.spendmanager.framework.unittest.ServerTestCase;
import com.melnenix.spendmanager.framework.unittest.TestCube;
import com.melnenix.spendmanager.framework.unittest.TestCubeProvider;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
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
import org.dbunit.dataset.IDataSet;
import org.dbunit.dataset.ITable;
import org.dbunit.dataset.xml.FlatXmlDataSet;

/**
 * JUnit 3 style test case; the server request used throughout as sdmRequest comes from
 * ServerTestCase, and every scenario depends on files under the dataenrichment test folder.
 */
public class ClassificationJobProcessorTest extends ServerTestCase
{
    private static final Logger log = Logger.getLogger(ClassificationJobProcessorTest.class);

    /**
     * Set by setUp to the test location path followed by "/dataenrichment/", so every path built
     * from it assumes the trailing slash; it stays empty until setUp runs.
     */
    public String CUBE_DATA_LOCATION = "";
    /**
     * Overwritten at the start of each scenario from the properties; holds null when the
     * scenario's key is missing, and that null is then passed to the job struct as is.
     */
    public String DIMENSTIONTOENRICH = null;
    public String TARGETDIMENSIONNAME = null;
    /**
     * Filled in setUp; JUnit 3 builds a separate test-case instance per test method, so each test
     * loads its own copy.
     */
    Properties props = new Properties();
    
    /**
     * Create the test case
     *
     * @param arg0 --
     *            testCase
     */
    public ClassificationJobProcessorTest(String arg0)
    {
        // Passes the test method name to the base class, which JUnit 3 uses to pick the method to
        // run.
        super(arg0);
    }

    /**
     * @return the suite of tests being tested
     */
    public static Test suite()
    {
        // TestSuite(Class) gathers every public no-argument method whose name starts with "test",
        // so each scenario method becomes a separate test.
        TestSuite testsuit = new TestSuite(ClassificationJobProcessorTest.class);
        return testsuit;
    }
    
    @Override
    public void setUp() throws Exception {
    	// getTestLocationPath is provided by the base class; for a location "tests" this yields
    	// "tests/dataenrichment/".
    	CUBE_DATA_LOCATION = getTestLocationPath() + "/"
        + "dataenrichment" + "/";
    	// A missing properties file makes FileInputStream throw FileNotFoundException, which fails
    	// setUp and therefore every test.
    	InputStream in = new BufferedInputStream(new FileInputStream(CUBE_DATA_LOCATION+"dataenrichment.properties"));
    	props.load(in);
    }

    public void testScenarioTwo() throws Exception
    {
    	// Property keys must match the file exactly; getProperty returns null for an absent key
    	// instead of failing.
    	DIMENSTIONTOENRICH = props.getProperty("DIMENSTIONTOENRICH.SCENARIO2");
    	TARGETDIMENSIONNAME = props.getProperty("TARGETDIMENSIONNAME.SCENARIO2");
        TestCube testCube = null;
        try
        {
            // Assigned inside try so that, if loading throws, testCube stays null and finally
            // skips removal.
            testCube = TestCubeProvider.loadCube(sdmRequest, CUBE_DATA_LOCATION, "scenario2");

            ClassificationInfoStruct classificationInfoStruct = new ClassificationInfoStruct();

            classificationInfoStruct.setCreateDateColumn("Select Date");
            classificationInfoStruct.setContent("structuredContent");
            // The same job type is used later in doCloseReview, so the review is closed on the
            // kind of job that was run.
            int jobTypeId = DEJobConstants.DIM_CLASSIFICATION_WRT_EXISTINGDIMENSION;
            classificationInfoStruct.setJobType(jobTypeId);

            // Ties the job to the freshly loaded cube through its id.
            classificationInfoStruct.setInputSetId(testCube.getId());
            classificationInfoStruct.setDimensionToEnrich(DIMENSTIONTOENRICH);
            classificationInfoStruct.setKnownAttributes("Description");
            classificationInfoStruct.setJobExpirationDate(TestUtils.getFutureDate());
            // The minimum match score is passed as a string, "0.00" here, rather than as a number.
            classificationInfoStruct.setMinmatchscore("0.00");
            classificationInfoStruct.setJobName("scenario2");
            classificationInfoStruct.setTargetDimension(TARGETDIMENSIONNAME);
            classificationInfoStruct.setDescription("scenario2");
            classificationInfoStruct.setRememberExistingStructure(false);

            // The returned id is the only handle on the job, used afterwards to close its review.
            Integer jobId = TestUtils.doClassification(sdmRequest.getSession(), classificationInfoStruct);
            // Compares the expected "Aux" table for scenario2 with the rows returned by
            // SCENARIO2_QUERY run in the scenario2 database, using whatever that database holds
            // once doClassification returns.
            verifyResult("scenario2", "Aux", props.getProperty("SCENARIO2_QUERY"));

            TestUtils.doCloseReview(sdmRequest, jobId, jobTypeId);
        }
        catch (Exception e)
        {
            // Any exception from loading, classifying, verifying or closing is logged with its
            // stack trace and turned into a JUnit failure that names the scenario.
            log.error("Got an unexpected exception", e);
            fail("An Exception occurred while executing Test Scenario2 " + e);
        }
        finally
        {
            // Null when loadCube threw, since there is then no cube to remove.
            if (testCube != null)
            {
                TestCubeProvider.removeCube(sdmRequest, testCube);
            }
        }
    }

    public void testScenarioThree() throws Exception
    {
    	DIMENSTIONTOENRICH = props.getProperty("DIMENSTIONTOENRICH.SCENARIO3");
    	TARGETDIMENSIONNAME = props.getProperty("TARGETDIMENSIONNAME.SCENARIO3");
        // Runs before the try block, so an IOException from the copy leaves the test directly
        // rather than through fail, and nothing has been loaded yet that would need cleanup.
        copyUNSPSCFile("scenario3", "unspsc.csv");
        TestCube testCube = null;
        String version = null;
        try
        {
            testCube = TestCubeProvider.loadCube(sdmRequest, CUBE_DATA_LOCATION, "scenario3");

            // Publishes a knowledge base of type "UNSPSC" from the scenario's kbfeedfiles folder;
            // the returned version string is needed to clean it up later.
            version = KbServiceProvider.setupKb(sdmRequest, CUBE_DATA_LOCATION + "scenario3" + "/" + "kbfeedfiles/",
                    "UNSPSC", "Publish Test KB for DE Test Cases");

            ClassificationInfoStruct classificationInfoStruct = new ClassificationInfoStruct();
            classificationInfoStruct.setCreateDateColumn("Select Date");
            int jobTypeId = DEJobConstants.DIM_CLASSIFICATION_WRT_EXISTINGDIMENSION;
            classificationInfoStruct.setJobType(jobTypeId);
            classificationInfoStruct.setInputSetId(testCube.getId());
            classificationInfoStruct.setDimensionToEnrich(DIMENSTIONTOENRICH);
            classificationInfoStruct.setKnownAttributes("Description");
            classificationInfoStruct.setJobExpirationDate(TestUtils.getFutureDate());
            classificationInfoStruct.setMinmatchscore("0.00");
            classificationInfoStruct.setJobName("ClWrtUNSPSC");
            classificationInfoStruct.setTargetDimension(TARGETDIMENSIONNAME);
            classificationInfoStruct.setDescription("scenario2");
            classificationInfoStruct.setRememberExistingStructure(false);

            Integer jobId = TestUtils.doClassification(sdmRequest.getSession(), classificationInfoStruct);
            verifyResult("scenario3", "Aux", props.getProperty("SCENARIO3_QUERY"));
            TestUtils.doCloseReview(sdmRequest, jobId, jobTypeId); 
        }
        catch (Exception e)
        {
            log.error("Got an unexpected exception", e);
            fail("An Exception occurred while executing Test Scenario3 " + e);
        }
        finally
        {
            if (testCube != null)
            {
                TestCubeProvider.removeCube(sdmRequest, testCube);
            }
            // version is set only if setupKb returned, so a failure during cube loading or
            // publishing skips the knowledge base cleanup; the type passed here must match the one
            // used in setupKb.
            if (version != null)
            {
                KbServiceProvider.cleanKbAndCleanIndexFiles(sdmRequest, "UNSPSC", version);
            }
        }

    }

    public void testScenarioFour() throws Exception
    {
    	DIMENSTIONTOENRICH = props.getProperty("DIMENSTIONTOENRICH.SCENARIO4");
        TestCube testCube = null;
        String version = null;
        try
        {
        	testCube = TestCubeProvider.loadCube(sdmRequest, CUBE_DATA_LOCATION, "scenario4");

            // Publishes a "Supplier" knowledge base for this scenario; its version is also folded
            // into the knowledge base version set on the job.
            version = KbServiceProvider.setupKb(sdmRequest, CUBE_DATA_LOCATION + "scenario4" + "/"
                    + "kbfeedfiles/", "Supplier", "Publish Test KB for DE Test Cases");

            ClassificationInfoStruct classificationInfoStruct = new ClassificationInfoStruct();

            classificationInfoStruct.setInputSetId(testCube.getId());
            classificationInfoStruct.setJobExpirationDate(TestUtils.getFutureDate());
            classificationInfoStruct.setFullTreePathEnabled(false);
            classificationInfoStruct.setMinmatchscore("0.00");
            classificationInfoStruct.setRuleBasedMapping(false);
            // Builds the version label from the published version, for example version "3" gives
            // "testcasekbtag(3)".
            classificationInfoStruct.setKnowledgebaseVersion("testcasekbtag(" + version + ")");
            classificationInfoStruct.setKnowledgebaseType("Supplier");
            classificationInfoStruct.setDimensionToEnrich(DIMENSTIONTOENRICH);
            classificationInfoStruct.setContent("StructuredContent");
            classificationInfoStruct.setKnownAttributes("Address");
            classificationInfoStruct.setRememberExistingStructure(false);
            classificationInfoStruct.setVendorSemantics(true);
            classificationInfoStruct.setJobName("ClWrtKB");
            // Unlike scenarios two and three this job classifies against the knowledge base rather
            // than an existing dimension.
            int jobTypeId = DEJobConstants.DIM_CLASSIFICATION_WRT_KNOWLEDGEBASE;            
            classificationInfoStruct.setJobType(jobTypeId);
            Integer jobId = TestUtils.doClassification(sdmRequest.getSession(), classificationInfoStruct);
            // Here the expected table is named after the dimension being enriched, and the query
            // key ends in _SQUERY rather than _QUERY, so the properties file must use that same
            // spelling.
            verifyResult("scenario4", DIMENSTIONTOENRICH, props.getProperty("SCENARIO4_SQUERY"));
            TestUtils.doCloseReview(sdmRequest, jobId, jobTypeId); 
        }
        catch (Exception e)
        {
            log.error("Got an unexpected exception", e);
            fail("An Exception occurred while executing Test Scenario4 " + e);
        }
        finally
        {
            if (testCube != null)
            {
                TestCubeProvider.removeCube(sdmRequest, testCube);
            }
            if (version != null)
            {
                KbServiceProvider.cleanKbAndCleanIndexFiles(sdmRequest, "Supplier", version);
            }
        }
    }

    public void testScenarioFive() throws Exception
    {
    	DIMENSTIONTOENRICH = props.getProperty("DIMENSTIONTOENRICH.SCENARIO5");
        TestCube testCube = null;
        String version = null;
        try
        {
            // Same layout as scenario four but with unstructured content and
            // RememberExistingStructure set to true.
            testCube = TestCubeProvider.loadCube(sdmRequest, CUBE_DATA_LOCATION, "scenario5");
            version = KbServiceProvider.setupKb(sdmRequest, CUBE_DATA_LOCATION+ "scenario5" + "/"
                    + "kbfeedfiles/", "Supplier", "Publish Test KB for DE Test Cases");

            ClassificationInfoStruct classificationInfoStruct = new ClassificationInfoStruct();
            classificationInfoStruct.setInputSetId(testCube.getId());
            classificationInfoStruct.setJobExpirationDate(TestUtils.getFutureDate());
            classificationInfoStruct.setFullTreePathEnabled(false);
            // Minimum score starts at "0.0" for the first run; it is raised before the second run.
            classificationInfoStruct.setMinmatchscore("0.0");
            classificationInfoStruct.setRuleBasedMapping(false);
            classificationInfoStruct.setKnowledgebaseVersion("testcasekbtag(" + version + ")");
            classificationInfoStruct.setKnowledgebaseType("Supplier");
            classificationInfoStruct.setDimensionToEnrich(DIMENSTIONTOENRICH);
            classificationInfoStruct.setContent("unStructuredContent");
            classificationInfoStruct.setRememberExistingStructure(true);

            classificationInfoStruct.setJobName("scenario5");
            classificationInfoStruct.setDescription("scenario5");

            int jobTypeId = DEJobConstants.DIM_CLASSIFICATION_WRT_KNOWLEDGEBASE;
            classificationInfoStruct.setJobType(jobTypeId);

            //here we need to do first run
            Integer sajobsInfoKeyImpl = TestUtils.doClassification(sdmRequest.getSession(), classificationInfoStruct);
            // Saves the first run's best matches back as reviewed, each marked with status 0; the
            // cube id is turned into a string here and parsed back to an int inside the helper.
            saveClassificationReviewInfo(sajobsInfoKeyImpl, ""+testCube.getId(), jobTypeId, DIMENSTIONTOENRICH, 0); 
            // The first review is closed before the second job starts, so the two runs do not
            // overlap.
            TestUtils.doCloseReview(sdmRequest, sajobsInfoKeyImpl, jobTypeId); 

            // The struct is reused, so the second job keeps the same name, cube and knowledge base
            // and differs only in the score threshold "0.20".
            classificationInfoStruct.setMinmatchscore("0.20");
            // Only this second job's output is verified, so the expected dataset reflects the
            // first run's saved review followed by the stricter rerun.
            Integer jobId = TestUtils.doClassification(sdmRequest.getSession(), classificationInfoStruct);
     
            //here we need to verify the result
            verifyResult("scenario5", DIMENSTIONTOENRICH, props.getProperty("SCENARIO5_QUERY"));
            TestUtils.doCloseReview(sdmRequest, jobId, jobTypeId); 

        }
        catch (Exception e)
        {
            log.error("Got an unexpected exception", e);
            fail("An Exception occurred while executing Test Scenario5 " + e);
        }
        finally
        {
            if (testCube != null)
            {
                TestCubeProvider.removeCube(sdmRequest, testCube);
            }
            if (version != null)
            {
                KbServiceProvider.cleanKbAndCleanIndexFiles(sdmRequest, "Supplier", version);
            }
        }

    }
    
    public void testScenarioSix() throws Exception
    {
    	DIMENSTIONTOENRICH = props.getProperty("DIMENSTIONTOENRICH.SCENARIO6");
        TestCube testCube = null;
        String version = null;
        try
        {
            testCube = TestCubeProvider.loadCube(sdmRequest, CUBE_DATA_LOCATION, "scenario6");
            // Uses a "UNSPSC" knowledge base for unstructured content, with the cleanup in finally
            // keyed on the same type.
            version = KbServiceProvider.setupKb(sdmRequest, CUBE_DATA_LOCATION+ "scenario6" + "/"
                    + "kbfeedfiles/", "UNSPSC", "Publish Test KB for DE Test Cases");

            ClassificationInfoStruct classificationInfoStruct = new ClassificationInfoStruct();
            classificationInfoStruct.setInputSetId(testCube.getId());
            classificationInfoStruct.setJobExpirationDate(TestUtils.getFutureDate());
            classificationInfoStruct.setFullTreePathEnabled(false);
            classificationInfoStruct.setMinmatchscore("0.0");
            classificationInfoStruct.setRuleBasedMapping(false);
            classificationInfoStruct.setKnowledgebaseVersion("testcasekbtag(" + version + ")");
            classificationInfoStruct.setKnowledgebaseType("UNSPSC");
            classificationInfoStruct.setDimensionToEnrich(DIMENSTIONTOENRICH);
            classificationInfoStruct.setContent("unStructuredContent");
            classificationInfoStruct.setRememberExistingStructure(true);
            classificationInfoStruct.setJobName("scenario6");
            classificationInfoStruct.setDescription("scenario6");
            int jobTypeId = DEJobConstants.DIM_CLASSIFICATION_WRT_KNOWLEDGEBASE;
            classificationInfoStruct.setJobType(jobTypeId);
            

            // A single knowledge-base run; no review is saved before verification, unlike scenario
            // five.
            Integer jobId = TestUtils.doClassification(sdmRequest.getSession(), classificationInfoStruct);
            verifyResult("scenario6", DIMENSTIONTOENRICH, props.getProperty("SCENARIO6_QUERY"));
            TestUtils.doCloseReview(sdmRequest, jobId, jobTypeId); 

        }
        catch (Exception e)
        {
            log.error("Got an unexpected exception", e);
            fail("An Exception occurred while executing Test Scenario6 " + e);
        }
        finally
        {
            if (testCube != null)
            {
                TestCubeProvider.removeCube(sdmRequest, testCube);
            }
            if (version != null)
            {
                KbServiceProvider.cleanKbAndCleanIndexFiles(sdmRequest, "UNSPSC", version);
            }
        }

    }

    public void testScenarioSeven() throws Exception
    {
    	// The key prefix is "TARGETDIMENSION." and not "TARGETDIMENSIONNAME." as in scenarios two
    	// and three.
    	TARGETDIMENSIONNAME = props.getProperty("TARGETDIMENSION.SCENARIO7");
        TestCube testCube = null;
        try
        {
            testCube = TestCubeProvider.loadCube(sdmRequest, CUBE_DATA_LOCATION, "scenario7");
            
            ClassificationInfoStruct classificationInfoStruct = new ClassificationInfoStruct();
            classificationInfoStruct.setInputSetId(testCube.getId());
            classificationInfoStruct.setJobExpirationDate(TestUtils.getFutureDate());
            classificationInfoStruct.setMinmatchscore("0.0");
            classificationInfoStruct.setTargetDimension(TARGETDIMENSIONNAME);
            // Transactional classification fills the "Match_Column" field of the cube's
            // transactions toward the target dimension, instead of enriching a dimension.
            classificationInfoStruct.setTransactionFieldToEnrich("Match_Column");
            classificationInfoStruct.setJobName("TransactionalClasification");
            classificationInfoStruct.setDescription("TransactionalClasification");
            // No knowledge base is published for the transactional scenarios, so finally removes
            // only the cube.
            int jobTypeId = DEJobConstants.TRAN_CLASSIFICATION;
            classificationInfoStruct.setJobType(jobTypeId);

            Integer jobId = TestUtils.doClassification(sdmRequest.getSession(), classificationInfoStruct);
            verifyResult("scenario7", TARGETDIMENSIONNAME, props.getProperty("SCENARIO7_SQUERY"));
            TestUtils.doCloseReview(sdmRequest, jobId, jobTypeId); 
        }
        catch (Exception e)
        {
            log.error("Got an unexpected exception", e);
            fail("An Exception occurred while executing Test Scenario7 " + e);
        }
        finally
        {
            if (testCube != null)
            {
                TestCubeProvider.removeCube(sdmRequest, testCube);
            }
           
        }

    }

    public void testScenarioEight() throws Exception
    {
    	TARGETDIMENSIONNAME = props.getProperty("TARGETDIMENSION.SCENARIO8");
        TestCube testCube = null;
        try
        {
            testCube = TestCubeProvider.loadCube(sdmRequest, CUBE_DATA_LOCATION, "scenario8");

            ClassificationInfoStruct classificationInfoStruct = new ClassificationInfoStruct();
            classificationInfoStruct.setInputSetId(testCube.getId());
            classificationInfoStruct.setJobExpirationDate(TestUtils.getFutureDate());
            // Starts with a minimum score of "0.20" rather than "0.0", together with association
            // rules.
            classificationInfoStruct.setMinmatchscore("0.20");
            classificationInfoStruct.setTargetDimension(TARGETDIMENSIONNAME);
            classificationInfoStruct.setTransactionFieldToEnrich("Match_Column");
            // Association rules are enabled with "GlDim" as foreign key and "Gl_column" as
            // association id; these names must exist in the scenario8 cube.
            classificationInfoStruct.setApplyAssociationRules(true);
            classificationInfoStruct.setForeignKey("GlDim");
            classificationInfoStruct.setAssociationId("Gl_column");
            classificationInfoStruct.setJobName("TransactionalClasification");
            classificationInfoStruct.setDescription("TransactionalClasification");
            int jobTypeId = DEJobConstants.TRAN_CLASSIFICATION;
            classificationInfoStruct.setJobType(jobTypeId);
            Integer jobId = TestUtils.doClassification(sdmRequest.getSession(), classificationInfoStruct);
            // Verifies the target dimension table through the SCENARIO8_SQUERY key, spelled like
            // scenario seven's.
            verifyResult("scenario8", TARGETDIMENSIONNAME, props.getProperty("SCENARIO8_SQUERY"));
            TestUtils.doCloseReview(sdmRequest, jobId, jobTypeId); 
        }
        catch (Exception e)
        {
            log.error("Got an unexpected exception", e);
            fail("An Exception occurred while executing Test Scenario8 " + e);
        }
        finally
        {
            if (testCube != null)
            {
                TestCubeProvider.removeCube(sdmRequest, testCube);
            }
           
        }

    }

    /**
     * Loads the expected dataset from the scenario's validation folder, for scenario "scenario4"
     * that is CUBE_DATA_LOCATION + "scenario4/validation/expectedDataSet.xml", and checks one of
     * its tables against a live query.
     */
    public void verifyResult(String scenario, String dimName, String query) throws Exception
    {
        IDataSet expectedDataSet = new FlatXmlDataSet(new File(CUBE_DATA_LOCATION + scenario + "/"
                + "validation/" + "expectedDataSet.xml"));
        // dimName must be a table name present in the XML; DbUnit throws a DataSetException when
        // it is not.
        ITable expectedTable = expectedDataSet.getTable(dimName);
        // Runs the query in the database named after the scenario; "RESULT_NAME" only labels the
        // query result.
        ITable actualTable = getConnection(scenario).createQueryTable("RESULT_NAME", query);
        // DbUnit compares row counts, columns and cell values row by row in order, so the query
        // must return rows in the same order as the XML lists them.
        Assertion.assertEquals(expectedTable, actualTable);
    }

    /**
     * Builds a DbUnit connection from four configuration values (user, password, host, port) plus
     * the given database name; each call opens a new JDBC connection.
     */
    public IDatabaseConnection getConnection(String dbName) throws Exception
    {
            EPASSConfig config = EPASSConfig.getInstance();
            String user = config.getStringParameter("epass.sa.ddl.cube.admin.user");
            String password = config.getStringParameter("epass.sa.ddl.cube.admin.password");
            String host = config.getStringParameter("epass.sa.ddl.cube.server");
            String port = config.getStringParameter("epass.sa.ddl.cube.server.port");

            Connection jdbcConnection = BasicTestUtils.getConnection(host, port, dbName, user, password);

            // Wraps the plain JDBC connection so DbUnit can run query tables against it.
            return new DatabaseConnection(jdbcConnection);
    }

    /**
     * Places the scenario's data file in the cube root directory from configuration, where the
     * scenario three job is expected to read it.
     */
    private void copyUNSPSCFile(String scenario, String fileName) throws IOException
    {
        String destDir = null;
        try
        {
            // CUBE_DATA_LOCATION already ends in "/", so this path contains a doubled separator
            // before the scenario name.
            File src = new File(CUBE_DATA_LOCATION + "/" + scenario + "/" + "data/" + fileName);
            // The file name is appended with no separator, so the configured root directory must
            // end in one; for example a root of "/cubes/" gives "/cubes/unspsc.csv".
            destDir = EPASSConfig.getInstance().getStringParameter("epass.sa.ddl.cube.rootdirectory")
                    + fileName;
            File dest = new File(destDir);

            BasicTestUtils.copyDirectory(src, dest);
        }
        catch (IOException e)
        {
            // Logs the destination and rethrows, so testScenarioThree fails with the original
            // IOException.
            log.error("Could not copy UNSPSC file to " + destDir, e);
            throw e;
        }

    }    
    
    /**
     * Fetches the job's best matches, stamps each with the given status and saves them through the
     * review service chosen by job type; scenario five uses it to record the first run's review.
     */
    public void saveClassificationReviewInfo(Integer sajobsInfoKeyImpl, String cubeId, int jobType, String dimensionName, int status) throws Exception
    {
        // Called outside the try, so errors while fetching are thrown without being logged here.
        ReviewDimensionStruct[] reviewDimensionStruct = getClassificationReviewInfo(dimensionName, cubeId, sajobsInfoKeyImpl, jobType, status);
        try
        {
            SaveReviewInfoVO saveReviewInfo = new SaveReviewInfoVO();
            saveReviewInfo.setSessionService(sdmRequest.getSession());
            saveReviewInfo.setReviewDimensionStruct(reviewDimensionStruct);
            saveReviewInfo.setDimensionName(dimensionName);
            // Throws NumberFormatException when cubeId is not a decimal integer.
            saveReviewInfo.setInputSetId(Integer.parseInt(cubeId));
            saveReviewInfo.setJobType(jobType);

            // The service is chosen by job type, the same way getClassificationReviewInfo chooses
            // it, so fetching and saving use the same implementation.
            ClassificationReviewServiceInterface classificationReviewService = ClassificationReviewProvider
                    .getClassificationReviewServiceImpl(jobType);
            classificationReviewService.saveReview(saveReviewInfo);

        }
        catch (Exception saveClassificationReviewInfo )
        {
        	 // Logs and rethrows the same exception so the caller's test fails with it.
        	 log.error("Could not save classification review info", saveClassificationReviewInfo);
            throw saveClassificationReviewInfo;
        }

    }

    /**
     * Despite the parameter name, scenario five passes the id returned by doClassification as
     * jobId; Status is copied onto every returned struct.
     */
    public ReviewDimensionStruct[] getClassificationReviewInfo(String dimensionName, String cubeId, int jobId, int jobType, int Status) throws Exception
    {
        GetReviewInfoVO getReviewInfoVO = new GetReviewInfoVO();
        getReviewInfoVO.setDimensionName(dimensionName);
        getReviewInfoVO.setSessionService(sdmRequest.getSession());
        getReviewInfoVO.setCubeId(Integer.parseInt(cubeId));
        getReviewInfoVO.setJobId(jobId);
        getReviewInfoVO.setJobType(jobType);
        // These fixed filter values are passed unchanged to the review service, which decides how
        // they narrow the matches.
        getReviewInfoVO.setScoresGreaterThan(null);
        getReviewInfoVO.setStatus(new Integer(-1));
        getReviewInfoVO.setTabValue(new Integer(3));
        // An empty criteria object is passed rather than null, so no search filter is set.
        getReviewInfoVO.setSearchCriteria(new ClassificationReviewSearchCriteriaVO());

        ClassificationReviewServiceInterface reviewService = ClassificationReviewProvider
                .getClassificationReviewServiceImpl(jobType);

        // Fetches the best matches for the job, then converts them into the struct array that
        // saveReview takes.
        MatchedListData bestMatchedDataList = reviewService.getBestMatchesForReview(getReviewInfoVO);
        ReviewDimensionStruct[] structs = reviewService.convertMachedDimensionObjectToStruct(bestMatchedDataList);
        
        // Overwrites the status of every struct with the caller's value, for example 0 in scenario
        // five; an empty array leaves nothing to update and an empty set is saved.
        for (int j = 0; j < structs.length; j++)
        {
         	structs[j].setStatus(new Integer(Status));
        }        
        
        return structs;
    }

    
}
