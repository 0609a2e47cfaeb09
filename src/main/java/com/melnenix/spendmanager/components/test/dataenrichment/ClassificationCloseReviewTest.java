/*
 * Runs end-to-end classification review scenarios against a running server and checks the database
 * state each one leaves behind. Each test loads a test cube from files under the dataenrichment
 * test directory and sometimes also sets up a published knowledge base feed. It then submits a
 * classification job, gives every best match the single status read from the properties file,
 * saves and closes the review, and compares a query result with a table from an expected DbUnit
 * XML file. setUp must run first because it fills baseDir, properties, status and accept, which
 * every helper reads. The finally blocks remove the cube and any knowledge base version the test
 * created, and any exception is turned into a JUnit failure.
 */
package com.melnenix.spendmanager.components.test.dataenrichment;

import com.fendano.ApplicationServices.SessionService;
import com.fendano.Utility.EPASSConfig;
import com.melnenix.spendmanager.components.dataenrichment.services.constants.DEJobConstants;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.ClassificationReviewProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.ClassificationReviewServiceInterface;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ClassificationInfoStruct;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ClassificationReviewSearchCriteriaVO;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.GetReviewInfoVO;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.MatchedListData;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ReviewDimensionStruct;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ReviewTransactionStruct;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.SaveReviewInfoVO;
import com.melnenix.spendmanager.components.test.TestUtils;
import com.melnenix.spendmanager.framework.unittest.BasicTestUtils;
import com.melnenix.spendmanager.framework.unittest.KbServiceProvider;
import com.melnenix.spendmanager.framework.unittest.SdmRequest;
import com.melnenix.spendmanager.framework.unittest.ServerTestCase;
import com.melnenix.spendmanager.framework.unittest.TestCube;
import com.melnenix.spendmanager.framework.unittest.TestCubeProvider;
import com.melnenix.spendmanager.framework.unittest.TestUserSessionProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.sql.Connection;
import java.util.Properties;

import junit.framework.AssertionFailedError;
import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;
import org.dbunit.Assertion;
import org.dbunit.database.DatabaseConnection;
import org.dbunit.database.IDatabaseConnection;
import org.dbunit.dataset.IDataSet;
import org.dbunit.dataset.ITable;
import org.dbunit.dataset.xml.FlatXmlDataSet;
import org.dbunit.dataset.xml.XmlDataSet;

/**
 * Test scenarios; test data is read relative to the test location path under /dataenrichment/
 * <p>
 * <B>Scenario 2</B>
 * Review classification result with respect to existing dimension on a structured data, user has the
 * option to accept or reject match and save the classificationreview information
 * <p>
 * <B>Scenario 3</B>
 * Review classification result with respect to existing dimension on a unstructured data, user has the
 * option to accept or reject match and save the classificationreview information
 * <p>
 * <B>Scenario 4</B>
 * Review Classification with respect to KB:publish feed Supplier on a structured data file
 * user has the option to accept or reject match and save the classificationreview information
 * <p>
 * <B>Scenario 5</B>
 * Review Classification with respect to KB:publish feed Supplier on a unstructured
 * data file, user has the option to accept or reject match and save the classificationreview information
 * <p>
 * <B>Scenario 6</B>Review Classification review on a unstructured data with respect KB:publish feed UNSPSC
 * <p>
 * <B>Scenario 7</B>A Test Scenario to test reviewing of transaction classification
 * <p>
 * <B>Scenario 8</B>A Test Scenario to test reviewing of transaction classification with association rules
 * <p>
 * <B>Scenario 9</B>A Test Scenario to test merging of paths in tree structure
 *
 * <p>
 * <B>Scenario 10</B> tests training against kb
 */
public class ClassificationCloseReviewTest extends ServerTestCase
{
	/**
	 * Keeps the stack traces of unexpected exceptions, because the fail messages below carry only
	 * the exception text.
	 */
	private static final Logger log = Logger.getLogger(ClassificationCloseReviewTest.class);

	/**
	 * Creates new instance of the test.
	 * @param arg0 The name of the test.
	 */
	public ClassificationCloseReviewTest(String arg0)
	{
		// JUnit 3 uses this name to pick which test method an instance runs.
		super(arg0);
	}

	/**
	 * Static, so all test instances share one value, and each setUp replaces it with the session
	 * of the current sdmRequest.
	 */
	private static com.fendano.ApplicationServices.SessionService session;

	/**
	 * Name of the cube database that the verification query runs against; each test assigns it
	 * before verifying, and the training tests also use it as the source value in their query
	 * filter.
	 */
	String cubeDbName = "";
	/**
	 * Reloaded in every setUp; it supplies dimension names, database names and the verification
	 * queries, looked up by keys such as SCENARIO2_QUERY.
	 */
	public Properties properties;
	/**
	 * Derived from status in setUp; true selects the dimAccept table in each expected data set and
	 * false selects dimReject.
	 */
	private boolean accept;
	/**
	 * Always ends in a slash, so scenario names can be appended to it directly.
	 */
	private String baseDir = "";
	/**
	 * Review status written onto every match by saveClassificationReviewInfo, parsed from
	 * form.terminology.STATUS.
	 */
	private int status;

	public static Test suite()
	{
		// TestSuite(Class) collects every public test-prefixed method by reflection, so a new test
		// needs only that prefix to run.
		TestSuite suite = new TestSuite(ClassificationCloseReviewTest.class);
		return suite;
	}

	/**
	 * Set up the tests that follow.
	 * @exception java.lang.Exception
	 * e
	 */
	@Override
    protected void setUp() throws Exception
	{
		// Each scenario folder and expected data set path is resolved against this directory.
		baseDir = getTestLocationPath() + "/dataenrichment/";
		// Assigned before properties are read, so it is set even if loading the properties file
		// fails.
		session = sdmRequest.getSession();
		// If the file cannot be read, properties() rethrows and setUp fails, so no test body runs.
		properties = properties();
		// A missing or non-numeric property makes parseInt throw NumberFormatException, which
		// fails setUp.
		status = Integer.parseInt(properties.getProperty("form.terminology.STATUS"));
		// Status 0 or 2 counts as accept; for example status 2 gives dimAccept and status 1 gives
		// dimReject.
		accept = ((status == 0 || status == 2) ? true : false);

	}

	/**
	 * Tests review with respect to existing dimesion : match status quo , accepted, rejected
	 */
	public void testCloseReviewWrtEdStructured()
	{

		// Stays null if loadCube throws, which tells the finally block that there is no cube to
		// remove.
		TestCube testCube = null;
		try
		{
			// Loads the data set closeReviewDataWrtEd from the scenario2 folder into a new test
			// cube.
			testCube = TestCubeProvider.loadCube(sdmRequest, baseDir + "scenario2", "closeReviewDataWrtEd"); //Scenario2
			// The returned job key identifies the job in the save and close calls that follow.
			Integer sajobsInfoKeyImpl = doSubmitClassification(sdmRequest, testCube.getId());

			// Saves the review before closing it, the same order every test here uses; the cube id
			// goes in as a string and is parsed back to an int later.
			saveClassificationReviewInfo(sajobsInfoKeyImpl, testCube.getId() + "", DEJobConstants.DIM_CLASSIFICATION_WRT_EXISTINGDIMENSION,
					properties.getProperty("DimensionName.testWrtEd"), status);
			// The job type passed here must match the one used for submission and for saving the
			// review.
			TestUtils.doCloseReview(sdmRequest, sajobsInfoKeyImpl, DEJobConstants.DIM_CLASSIFICATION_WRT_EXISTINGDIMENSION);

			// The expected data set must match what this database holds once the review is closed.
			cubeDbName = properties.getProperty("form.terminology.cubedb.testCloseReviewWrtEdStructure");
			// Both the accept and reject expectations live in the same XML file as separate
			// tables.
			if (accept)
				verifyResultScenarioTwo("dimAccept", properties.getProperty("DimensionName.testWrtEd"), "scenario2/closeReviewDataWrtEd/expectedDataSet.xml", cubeDbName);
			else
				verifyResultScenarioTwo("dimReject", properties.getProperty("DimensionName.testWrtEd"), "scenario2/closeReviewDataWrtEd/expectedDataSet.xml", cubeDbName);

		} catch (Exception e)
		{
			// Logs the full stack trace, which fail alone would not record.
			log.error("Got an unexpected exception", e);
			// Turns any checked or runtime exception from the steps above into a JUnit failure
			// carrying the exception text.
			fail("testCloseReviewWrtEd() Exception thrown:  " + e);
		} finally
		{

			try
			{
				// Skips removal when loadCube never returned a cube.
				if (testCube != null)
				{
					// Runs whether the test passed or failed, so a failed run does not leave its
					// cube behind.
					TestCubeProvider.removeCube(sdmRequest, testCube);
				}
			} catch (Exception e)
			{
				// A cleanup error is logged separately from any failure in the test body.
				log.error("While deleting cube got an unexpected exception", e);
				// Throwing from finally replaces any failure already raised in the try block, so
				// only the cleanup message is reported in that case.
				fail("testCloseReviewWrtEdStructured while removing cube" + e.getMessage());

			}
		}
	}

	/**
	 * submit an asynchronous request for classification
	 * @param sdmRequest
	 * @param cubeId
	 * @throws Exception
	 */
	public Integer doSubmitClassification(SdmRequest sdmRequest, int cubeId) throws Exception
	{

		// Builds a classification request against an existing dimension on structured content,
		// using cube id, dimension names and a fixed match threshold.
		ClassificationInfoStruct classificationInfoStruct = new ClassificationInfoStruct();
		// Names the column the job reads its creation date from.
		classificationInfoStruct.setCreateDateColumn("Select Date");
		classificationInfoStruct.setContent("structuredContent");

		classificationInfoStruct.setJobType(DEJobConstants.DIM_CLASSIFICATION_WRT_EXISTINGDIMENSION);

		classificationInfoStruct.setInputSetId(cubeId);
		// The enriched dimension and the target dimension come from two separate property keys.
		classificationInfoStruct.setDimensionToEnrich(properties.getProperty("DimensionName.testWrtEd"));
		classificationInfoStruct.setKnownAttributes("Description");
		classificationInfoStruct.setJobExpirationDate(TestUtils.getFutureDate());
		// The threshold is passed as text; 0.10 here, compared with 0.00 in the unstructured
		// variant.
		classificationInfoStruct.setMinmatchscore("0.10");
		classificationInfoStruct.setJobName("classificationwrtEd");
		classificationInfoStruct.setTargetDimension(properties.getProperty("TargetDimensionName.testWrtEd"));
		classificationInfoStruct.setDescription("classificationwrted");
		// Existing structure is not remembered; of the builders here, only the unstructured
		// supplier variant sets it to true.
		classificationInfoStruct.setRememberExistingStructure(false);

		// Submits with the session of sdmRequest; the sdmRequest argument hides the field of the
		// same name inside this method.
		Integer sajobsInfoKeyImpl = TestUtils.doClassification(sdmRequest.getSession(), classificationInfoStruct);
		return sajobsInfoKeyImpl;
	}

	/**
	 * Tests review with respect to existing dimension : match status quo , accepted, rejected on unstruc data
	 */
	public void testCloseReviewWrtEdUnstructured()
	{
		TestCube testCube = null;
		// Stays null until setupKb succeeds, which keeps the finally block from cleaning a
		// knowledge base that was never created.
		String version = null;
		try
		{
			// The source CSV lives in the scenario3 data folder of the test tree.
			File src = new File(baseDir + "scenario3" + "/closeReviewDataWrtEdUnstru/data/unspsc.csv");
			// The configured cube root directory is joined to the file name with no separator, so
			// that setting needs its own trailing separator.
			String destDir = EPASSConfig.getInstance().getStringParameter("epass.sa.ddl.cube.rootdirectory") + "unspsc.csv";
			File dest = new File(destDir);
			// The copy happens before the cube is loaded.
			BasicTestUtils.copyDirectory(src, dest);

			// Loads the closeReviewDataWrtEdUnstru data set from the scenario3 folder.
			testCube = TestCubeProvider.loadCube(sdmRequest, baseDir + "scenario3", "closeReviewDataWrtEdUnstru"); //scenario3

			// Publishes the UNSPSC feed files from this scenario; the returned version string is
			// needed again for cleanup.
			version = KbServiceProvider.setupKb(sdmRequest, baseDir + "scenario3" + "/closeReviewDataWrtEdUnstru/kbfeedfiles/", "UNSPSC", "pub");
			// Uses the variant that reads the UnStructured dimension keys and a 0.00 threshold.
			Integer sajobsInfoKeyImpl = doSubmitClassificationWrtEd(testCube.getId());

			// The dimension name used to save the review must be the same one the job enriched,
			// here from DimensionName.testWrtEd.UnStructured.
			saveClassificationReviewInfo(sajobsInfoKeyImpl, testCube.getId() + "", DEJobConstants.DIM_CLASSIFICATION_WRT_EXISTINGDIMENSION,
					properties.getProperty("DimensionName.testWrtEd.UnStructured"), status);

			// Closes the job with the same job type that was used to submit and save it.
			TestUtils.doCloseReview(sdmRequest, sajobsInfoKeyImpl, DEJobConstants.DIM_CLASSIFICATION_WRT_EXISTINGDIMENSION);

			// Selects the cube database that SCENARIO3_QUERY will run against.
			cubeDbName = properties.getProperty("form.terminology.cubedb.testCloseReviewWrtEdUnstructure");
			// Checks the result with SCENARIO3_QUERY through verifyResultEdUnstruc.
			if (accept)
				verifyResultEdUnstruc("dimAccept", properties.getProperty("DimensionName.testWrtEd.UnStructured"), "scenario3/closeReviewDataWrtEdUnstru/expectedDataSet.xml", cubeDbName);
			else
				verifyResultEdUnstruc("dimReject", properties.getProperty("DimensionName.testWrtEd.UnStructured"), "scenario3/closeReviewDataWrtEdUnstru/expectedDataSet.xml", cubeDbName);

		} catch (Exception e)
		{
			// Logs the full stack trace of any unexpected exception.
			log.error("Got an unexpected exception", e);
			// Reports any checked or runtime exception from the scenario as a test failure.
			fail("testCloseReviewWrtEdUnstructured() Exception thrown:  " + e);
		} finally
		{
			try
			{
				// The cube is removed before the knowledge base is cleaned.
				if (testCube != null)
				{
					TestCubeProvider.removeCube(sdmRequest, testCube);
				}
				// Cleans only a version that setupKb actually returned.
				if (version != null)
				{
					// Removes both the knowledge base version and its index files for the UNSPSC
					// type.
					KbServiceProvider.cleanKbAndCleanIndexFiles(sdmRequest, "UNSPSC", version);
				}

			} catch (Exception e)
			{
				// A cleanup failure is logged separately from any failure in the test body.
				log
						.error("While cleaning KB got an unexpected exception", e);
				// Failing inside finally replaces any earlier failure from the try block.
				fail(" failed in testCloseReviewWrtEdUnstructured scenario3" + e.getMessage());

			}

		}

	}

	/**
	 * submit an asynchronous request for classification
	 * @param cubeId
	 * @return
	 * @throws Exception
	 */
	public Integer doSubmitClassificationWrtEd(int cubeId) throws Exception
	{
		// Looks up a user session with these credentials, but the job is still submitted below
		// with the session of sdmRequest.
		TestUserSessionProvider.getUserSession("asm", "asm");
		// Unlike the structured variant, this request sets neither content nor known attributes.
		ClassificationInfoStruct classificationInfoStruct = new ClassificationInfoStruct();
		classificationInfoStruct.setCreateDateColumn("Select Date");

		// Uses the same existing-dimension job type as the structured variant.
		classificationInfoStruct.setJobType(DEJobConstants.DIM_CLASSIFICATION_WRT_EXISTINGDIMENSION);

		classificationInfoStruct.setInputSetId(cubeId);
		// The enriched and target dimensions come from the UnStructured property keys.
		classificationInfoStruct.setDimensionToEnrich(properties.getProperty("DimensionName.testWrtEd.UnStructured"));

		classificationInfoStruct.setJobExpirationDate(TestUtils.getFutureDate());
		// A threshold of 0.00, lower than the 0.10 used for structured data.
		classificationInfoStruct.setMinmatchscore("0.00");
		classificationInfoStruct.setJobName("ClWrtUNSPSC");
		// The target dimension is read from TargetDimensionName.testWrtEd.UnStructured.
		classificationInfoStruct.setTargetDimension(properties.getProperty("TargetDimensionName.testWrtEd.UnStructured"));
		classificationInfoStruct.setDescription("ClWrtUNSPSC");
		classificationInfoStruct.setRememberExistingStructure(false);

		// Returns the job key produced by the submission.
		Integer sajobsInfoKeyImpl = TestUtils.doClassification(sdmRequest.getSession(), classificationInfoStruct);

		return sajobsInfoKeyImpl;
	}

	/**
	 * saves classification review information with the given status for all matches
	 * @param sajobsInfoKeyImpl
	 * @param cubeId
	 * @throws Exception
	 */
	public void saveClassificationReviewInfo(Integer sajobsInfoKeyImpl, String cubeId, int jobType, String dimensionName, int status) throws Exception
	{
		// The review service implementation depends on jobType, and the same jobType drives the
		// fetch below, so the fetch and the save go through the same implementation.
		ClassificationReviewServiceInterface classificationReviewService = ClassificationReviewProvider.getClassificationReviewServiceImpl(jobType);
		SaveReviewInfoVO saveReviewInfo = new SaveReviewInfoVO();

		// Fetches the best matches with fixed filters; the status argument is applied only to the
		// fetched matches, not to the query.
		MatchedListData bestMatchedDataList = getClassificationReviewInfo(dimensionName, cubeId, sajobsInfoKeyImpl, jobType, status);

		//setting the review status on every match
		ReviewDimensionStruct[] bestMatchedDataListObjects = null;
		// Transaction jobs convert matches to ReviewTransactionStruct, and every other job type
		// converts them to ReviewDimensionStruct; only one of the two arrays is set on the save
		// request.
		if (jobType == DEJobConstants.TRAN_CLASSIFICATION)
		{

			ReviewTransactionStruct[] bestMatchedDataListObject = classificationReviewService
					.convertTransactionMatchListToStruct(bestMatchedDataList);

			// Every match receives the same status; an empty result leaves nothing to change, but
			// the save below still runs.
			for (int j = 0; j < bestMatchedDataListObject.length; j++)
			{
				// Boxes the int status, because the struct setter takes an Integer.
				bestMatchedDataListObject[j].setStatus(new Integer(status));
			}
			// Attaches the updated transaction structs to the save request.
			saveReviewInfo.setReviewTransactionStruct(bestMatchedDataListObject);

		} else
		{
			// Converts the fetched matches into dimension structs for the save request.
			bestMatchedDataListObjects = classificationReviewService
					.convertMachedDimensionObjectToStruct(bestMatchedDataList);

			for (int j = 0; j < bestMatchedDataListObjects.length; j++)
			{
				// For example, with status 2 every dimension match is saved with status 2,
				// whatever its score.
				bestMatchedDataListObjects[j].setStatus(new Integer(status));
			}
			// Attaches the updated dimension structs to the save request.
			saveReviewInfo.setReviewDimensionStruct(bestMatchedDataListObjects);

		}
		//saving the match
		try
		{
			// The dimension name, input set and job type passed here must match the ones the
			// matches were fetched with.
			saveReviewInfo.setSessionService(sdmRequest.getSession());
			saveReviewInfo.setDimensionName(dimensionName);
			// A non-numeric cubeId throws here, inside the try, so it is logged and rethrown like
			// a save failure.
			saveReviewInfo.setInputSetId(Integer.parseInt(cubeId));
			saveReviewInfo.setJobType(jobType);

			// Persists the statuses of all matches in one call.
			classificationReviewService.saveReview(saveReviewInfo);

		} catch (Exception saveClassificationReviewInfo)
		{
			// Logs the failure before passing it on.
			log.error("Could not save classification review info", saveClassificationReviewInfo);
			// Rethrows so the calling test's catch block turns it into a failure.
			throw saveClassificationReviewInfo;
		}
	}

	/**
	 * fetches the best matches of the job for review
	 * @param jobId
	 * @param cubeId
	 * @throws Exception
	 */
	public MatchedListData getClassificationReviewInfo(String dimensionName, String cubeId, int jobId, int jobType, int Status) throws Exception
	{
		// Assembles the query object for the review service from the caller's dimension, cube and
		// job values.
		GetReviewInfoVO getReviewInfoVO = new GetReviewInfoVO();
		getReviewInfoVO.setDimensionName(dimensionName);
		getReviewInfoVO.setSessionService(sdmRequest.getSession());
		// Sets the dimension name a second time with the same value, so the result is unchanged.
		getReviewInfoVO.setDimensionName(dimensionName);
		// The cube id is parsed from its string form; a non-numeric value throws
		// NumberFormatException.
		getReviewInfoVO.setCubeId(Integer.parseInt(cubeId));
		getReviewInfoVO.setJobId(jobId);
		getReviewInfoVO.setJobType(jobType);
		// No score filter is set.
		getReviewInfoVO.setScoresGreaterThan(null);

		// The status filter and tab value are fixed here, not taken from the Status argument.
		getReviewInfoVO.setStatus(new Integer(-1));
		getReviewInfoVO.setTabValue(new Integer(3));

		// Passes an empty criteria object rather than leaving the criteria unset.
		ClassificationReviewSearchCriteriaVO tempCriteria = new ClassificationReviewSearchCriteriaVO();
		getReviewInfoVO.setSearchCriteria(tempCriteria);

		// Chooses the service implementation by job type, the same way
		// saveClassificationReviewInfo does.
		ClassificationReviewServiceInterface reviewService = ClassificationReviewProvider.getClassificationReviewServiceImpl(jobType);
		// Returns the matches as one MatchedListData, which the caller converts into structs.
		MatchedListData bestMatchedDataList = reviewService.getBestMatchesForReview(getReviewInfoVO);

		return bestMatchedDataList;
	}

	/**
	 * Tests review with respect to kb supplier
	 */
	public void testCloseReviewWrtKBSupplier()
	{
		// Stays null if loadCube throws, so the finally block skips removal.
		TestCube testCube = null;
		String version = null;

		// Runs outside the try, so an unchecked exception here ends the test before anything is
		// loaded and needs no cleanup.
		TestUserSessionProvider.getUserSession("asm", "asm");

		try
		{
			// Loads the closeReviewDataWrtKB data set from the scenario4 folder.
			testCube = TestCubeProvider.loadCube(sdmRequest, baseDir + "scenario4", "closeReviewDataWrtKB"); //scenario4
			// Publishes the Supplier feed for scenario4; the version is used both to tag the job
			// and for cleanup.
			version = KbServiceProvider.setupKb(sdmRequest, baseDir + "scenario4" + "/closeReviewDataWrtKB/kbfeedfiles/", "Supplier", "pub");

			// Full tree path off, threshold 0.00 and an empty data file version, so the property
			// keys keep no suffix and Address is set as a known attribute.
			Integer sajobsInfoKeyImpl = doSubmitClassificationWrtkbSupplier(testCube.getId(), version, false, "0.00", "");

			// Saves every match with the configured status under the Supplier dimension from
			// DimensionName.testWrtKb.
			saveClassificationReviewInfo(sajobsInfoKeyImpl, testCube.getId() + "", DEJobConstants.DIM_CLASSIFICATION_WRT_KNOWLEDGEBASE,
					properties.getProperty("DimensionName.testWrtKb"), status);
			// Closes the knowledge base job using the same job type it was submitted with.
			TestUtils.doCloseReview(sdmRequest, sajobsInfoKeyImpl, DEJobConstants.DIM_CLASSIFICATION_WRT_KNOWLEDGEBASE);

			// Selects the cube database that SCENARIO4_QUERY runs against.
			cubeDbName = properties.getProperty("form.terminology.cubedb.testCloseReviewWrtKBSupplier");
			if (accept)
			{
				// verifyResult runs SCENARIO4_QUERY, the same query the scenario9 test uses.
				verifyResult("dimAccept", properties.getProperty("DimensionName.testWrtKb"), "scenario4/closeReviewDataWrtKB/expectedDataSet.xml", cubeDbName);
			} else
			{
				verifyResult("dimReject", properties.getProperty("DimensionName.testWrtKb"), "scenario4/closeReviewDataWrtKB/expectedDataSet.xml", cubeDbName);
			}

		} catch (Exception e)
		{
			// Logs the full stack trace of any unexpected exception.
			log.error("Got an unexpected exception", e);
			// Reports any checked or runtime exception from the scenario as a test failure.
			fail("testCloseReviewWrtKBSupplier() Exception thrown:  " + e);
		} finally
		{
			try
			{
				if (testCube != null)
				{
					// Removes the cube whether the test passed or not.
					TestCubeProvider.removeCube(sdmRequest, testCube);
				}
				if (version != null)
				{
					// The Supplier type and the version together identify what setupKb created.
					KbServiceProvider.cleanKbAndCleanIndexFiles(sdmRequest, "Supplier", version);
				}

			} catch (Exception e)
			{
				// A cleanup failure is logged separately from any failure in the test body.
				log.error("Got an unexpected exception while cleaning KB", e);
				// Failing here replaces any earlier failure from the try block.
				fail("testCloseReviewWrtKBSupplier in scenario4" + e.getMessage());

			}

		}

	}

	/**
	 * Tests review with respect to kb supplier on the second data file version
	 */
	public void testCloseReviewWrtKBSupplier1()
	{
		TestCube testCube = null;
		String version = null;
		// The suffix "1" selects the second data set: closeReviewDataWrtKB becomes
		// closeReviewDataWrtKB1, and the property key DimensionName.testWrtKb becomes
		// DimensionName.testWrtKb1.
		String dataFileVersion = "1";

		// Runs before the try, so an unchecked exception here needs no cleanup.
		TestUserSessionProvider.getUserSession("asm", "asm");

		try
		{
			// The folder name is the base data set name with the suffix appended.
			testCube = TestCubeProvider.loadCube(sdmRequest, baseDir + "scenario4", "closeReviewDataWrtKB" + dataFileVersion); //scenario4
			// The feed files are read from the kbfeedfiles folder inside the suffixed data set.
			version = KbServiceProvider.setupKb(sdmRequest, baseDir + "scenario4" + "/closeReviewDataWrtKB" + dataFileVersion
					+ "/kbfeedfiles/", "Supplier", "pub");

			// Passing "1" also keeps the builder from setting Address as a known attribute.
			Integer sajobsInfoKeyImpl = doSubmitClassificationWrtkbSupplier(testCube.getId(), version, false, "0.00", dataFileVersion);

			// The dimension name comes from the suffixed key, matching what the builder enriched.
			saveClassificationReviewInfo(sajobsInfoKeyImpl, testCube.getId() + "", DEJobConstants.DIM_CLASSIFICATION_WRT_KNOWLEDGEBASE,
					properties.getProperty("DimensionName.testWrtKb" + dataFileVersion), status);
			// Closes the job under the same knowledge base job type.
			TestUtils.doCloseReview(sdmRequest, sajobsInfoKeyImpl, DEJobConstants.DIM_CLASSIFICATION_WRT_KNOWLEDGEBASE);

			// The cube database name also comes from a suffixed key.
			cubeDbName = properties.getProperty("form.terminology.cubedb.testCloseReviewWrtKBSupplier" + dataFileVersion);
			if (accept)
			{
				// verifyResult1 runs SCENARIO4_QUERY1 instead of SCENARIO4_QUERY.
				verifyResult1("dimAccept", properties.getProperty("DimensionName.testWrtKb" + dataFileVersion), "scenario4/closeReviewDataWrtKB"
						+ dataFileVersion + "/expectedDataSet.xml", cubeDbName);
			} else
			{
				// The reject case reads dimReject from the same suffixed expected file.
				verifyResult1("dimReject", properties.getProperty("DimensionName.testWrtKb" + dataFileVersion), "scenario4/closeReviewDataWrtKB"
						+ dataFileVersion + "/expectedDataSet.xml", cubeDbName);
			}

		} catch (Exception e)
		{
			// Logs the full stack trace of any unexpected exception.
			log.error("Got an unexpected exception", e);
			// Reports any checked or runtime exception from the scenario as a test failure.
			fail("testCloseReviewWrtKBSupplier1() Exception thrown:  " + e);
		} finally
		{
			try
			{
				if (testCube != null)
				{
					// Removes the suffixed cube whether the test passed or not.
					TestCubeProvider.removeCube(sdmRequest, testCube);
				}
				if (version != null)
				{
					// Cleans the Supplier version created for this data set.
					KbServiceProvider.cleanKbAndCleanIndexFiles(sdmRequest, "Supplier", version);
				}

			} catch (Exception e)
			{
				// A cleanup failure is logged separately from any failure in the test body.
				log.error("Got an unexpected exception while cleaning KB", e);
				// Failing here replaces any earlier failure from the try block.
				fail("testCloseReviewWrtKBSupplier1 in scenario4" + e.getMessage());

			}

		}

	}

	/**
	 * Tests review with respect to kb UNSPSC
	 */
	public void testCloseReviewWrtKBUNSPSC()
	{
		// Stays null if loadCube throws, so the finally block skips removal.
		TestCube testCube = null;
		// Stays null until setupKb succeeds, so cleanup skips the knowledge base if it was never
		// created.
		String version = null;

		try
		{
			// Loads closeReviewDataWrtKB from the scenario6 folder, not the scenario4 folder used
			// by the supplier tests.
			testCube = TestCubeProvider.loadCube(sdmRequest, baseDir + "scenario6", "closeReviewDataWrtKB"); //scenario6
			// Publishes the UNSPSC feed for scenario6; the version tags the job and drives
			// cleanup.
			version = KbServiceProvider.setupKb(sdmRequest, baseDir + "scenario6" + "/closeReviewDataWrtKB/kbfeedfiles/", "UNSPSC", "pub");

			// Uses the UNSPSC builder, which fixes the enriched dimension to item.
			Integer sajobsInfoKeyImpl = doSubmitClassificationWrtkbUNSPSC(testCube.getId(), version);

			// The literal item matches the dimension the UNSPSC builder enriches.
			saveClassificationReviewInfo(sajobsInfoKeyImpl, testCube.getId() + "", DEJobConstants.DIM_CLASSIFICATION_WRT_KNOWLEDGEBASE, "item", status);
			// Closes the job with the knowledge base job type.
			TestUtils.doCloseReview(sdmRequest, sajobsInfoKeyImpl, DEJobConstants.DIM_CLASSIFICATION_WRT_KNOWLEDGEBASE);

			if (accept)
			{
				// Here the cube database name is the data set name itself rather than a value from
				// properties.
				verifyResultTestScenarioSix("dimAccept", "item", "scenario6/closeReviewDataWrtKB/expectedDataSet.xml", "closeReviewDataWrtKB");
			} else
			{
				verifyResultTestScenarioSix("dimReject", "item", "scenario6/closeReviewDataWrtKB/expectedDataSet.xml", "closeReviewDataWrtKB");
			}

		} catch (Exception e)
		{
			// Logs the full stack trace of any unexpected exception.
			log.error("Got an unexpected exception", e);
			// Reports any checked or runtime exception from the scenario as a test failure.
			fail("testCloseReviewWrtKBUNSPSC() Exception thrown:  " + e);
		} finally
		{
			try
			{
				if (testCube != null)
				{
					// Removes the scenario6 cube whether the test passed or not.
					TestCubeProvider.removeCube(sdmRequest, testCube);
				}
				if (version != null)
				{
					// Cleans the UNSPSC version created for this scenario.
					KbServiceProvider.cleanKbAndCleanIndexFiles(sdmRequest, "UNSPSC", version);
				}

			} catch (Exception e)
			{
				// A cleanup failure is logged separately from any failure in the test body.
				log.error("Got an unexpected exception while cleaning KB", e);
				// Failing here replaces any earlier failure from the try block.
				fail("testCloseReviewWrtKBUNSPSC for test scenario6" + e.getMessage());

			}

		}

	}

	/**
	 * submit an asynchronous request for classification
	 * @param cubeId
	 * @param version
	 * @return
	 * @throws Exception
	 */
	public Integer doSubmitClassificationWrtkbSupplier(int cubeId, String version, boolean fullTreePathEnabled, String score, String dataFileVersion)
			throws Exception
	{

		// Shared by the scenario4, scenario9 and training tests; fullTreePathEnabled, score and
		// dataFileVersion are what vary between them.
		ClassificationInfoStruct classificationInfoStruct = new ClassificationInfoStruct();
		classificationInfoStruct.setInputSetId(cubeId);
		classificationInfoStruct.setJobExpirationDate(TestUtils.getFutureDate());
		classificationInfoStruct.setFullTreePathEnabled(fullTreePathEnabled);
		classificationInfoStruct.setMinmatchscore(score);
		classificationInfoStruct.setRuleBasedMapping(false);
		// Wraps the version in a tag; for example version 2.1 becomes testcasekbtag(2.1).
		classificationInfoStruct.setKnowledgebaseVersion("testcasekbtag(" + version + ")");
		// The knowledge base type key has no suffix, while the enriched dimension key below gets
		// dataFileVersion appended.
		classificationInfoStruct.setKnowledgebaseType(properties.getProperty("TargetDimensionName.testWrtKb"));
		// With an empty dataFileVersion the key is DimensionName.testWrtKb; with "1" it is
		// DimensionName.testWrtKb1.
		classificationInfoStruct.setDimensionToEnrich(properties.getProperty("DimensionName.testWrtKb" + dataFileVersion));
		classificationInfoStruct.setContent("StructuredContent");
		// Any value other than "1", including an empty string or null, sets Address as a known
		// attribute.
		if (!"1".equals(dataFileVersion))
		{
			classificationInfoStruct.setKnownAttributes("Address");
		}
		// Existing structure is not remembered for these supplier jobs.
		classificationInfoStruct.setRememberExistingStructure(false);
		classificationInfoStruct.setJobName("ClWrtKB");
		classificationInfoStruct.setDescription("ClWrtKB");
		// Sets the knowledge base job type that the review and close calls must repeat.
		classificationInfoStruct.setJobType(DEJobConstants.DIM_CLASSIFICATION_WRT_KNOWLEDGEBASE);

		// Returns the job key produced by the submission.
		Integer sajobsInfoKeyImpl = TestUtils.doClassification(sdmRequest.getSession(), classificationInfoStruct);
		return sajobsInfoKeyImpl;
	}

	/**
	 * submit an asynchronous request for classification
	 * @param cubeId
	 * @param version
	 * @return
	 * @throws Exception
	 */
	public Integer doSubmitClassificationWrtkbUNSPSC(int cubeId, String version) throws Exception
	{
		// All values are fixed apart from the cube and the knowledge base version.
		ClassificationInfoStruct classificationInfoStruct = new ClassificationInfoStruct();
		classificationInfoStruct.setInputSetId(cubeId);
		classificationInfoStruct.setJobExpirationDate(TestUtils.getFutureDate());
		// Full tree path is on here, unlike the supplier builders called with false.
		classificationInfoStruct.setFullTreePathEnabled(true);
		classificationInfoStruct.setMinmatchscore("0.00");
		classificationInfoStruct.setRuleBasedMapping(false);
		classificationInfoStruct.setKnowledgebaseVersion("testcasekbtag(" + version + ")");
		// Knowledge base type and enriched dimension are literals here, not property lookups.
		classificationInfoStruct.setKnowledgebaseType("UNSPSC");
		classificationInfoStruct.setDimensionToEnrich("item");
		// Unstructured content, with vendor semantics turned off below.
		classificationInfoStruct.setContent("unStructuredContent");
		classificationInfoStruct.setRememberExistingStructure(false);
		classificationInfoStruct.setVendorSemantics(false);
		classificationInfoStruct.setJobName("scenario6");
		classificationInfoStruct.setDescription("scenario6");
		classificationInfoStruct.setJobType(DEJobConstants.DIM_CLASSIFICATION_WRT_KNOWLEDGEBASE);

		// Returns the job key produced by the submission.
		Integer sajobsInfoKeyImpl = TestUtils.doClassification(sdmRequest.getSession(), classificationInfoStruct);

		return sajobsInfoKeyImpl;
	}

	/**
	 * Tests review with respect to kb supplier : with respect unstructured data.
	 */
	public void testCloseReviewKBSupplierUnstructured()
	{
		// Stays null if loadCube throws, so the finally block skips removal.
		TestCube testCube = null;
		// Stays null until setupKb succeeds, so cleanup skips the knowledge base if it was never
		// created.
		String version = null;

		try
		{
			// Loads closeReviewData from the scenario5 folder.
			testCube = TestCubeProvider.loadCube(sdmRequest, baseDir + "scenario5", "closeReviewData"); //scenario5
			// Publishes the Supplier feed for scenario5; the version string tags both jobs below.
			version = KbServiceProvider.setupKb(sdmRequest, baseDir + "scenario5" + "/closeReviewData/kbfeedfiles/", "Supplier", "pub");

			// First job on this cube uses threshold 0.00.
			Integer sajobsInfoKeyImpl = doClassificationWrtkbSupplierUnstructured(testCube.getId(), "0.00", version);

			// Saves every match of the first job with the configured status.
			saveClassificationReviewInfo(sajobsInfoKeyImpl, testCube.getId() + "", DEJobConstants.DIM_CLASSIFICATION_WRT_KNOWLEDGEBASE,
					properties.getProperty("DimensionName.testWrtKb.unStructured"), status);
			// The first job is closed before the second one is submitted.
			TestUtils.doCloseReview(sdmRequest, sajobsInfoKeyImpl, DEJobConstants.DIM_CLASSIFICATION_WRT_KNOWLEDGEBASE);

			// second classification run with a higher match score
			Integer jobId = doClassificationWrtkbSupplierUnstructured(testCube.getId(), "0.10", version);

			// Verification happens after the second job is submitted and before it is closed.
			cubeDbName = properties.getProperty("form.terminology.cubedb.testCloseReviewWrtKBUnstructure");
			if (accept)
			{
				// Runs SCENARIO5_QUERY through verifyResultScenarioFive.
				verifyResultScenarioFive("dimAccept", properties.getProperty("DimensionName.testWrtKb.unStructured"), "scenario5/closeReviewData/expectedDataSet.xml", cubeDbName);
			} else
			{
				verifyResultScenarioFive("dimReject", properties.getProperty("DimensionName.testWrtKb.unStructured"), "scenario5/closeReviewData/expectedDataSet.xml", cubeDbName);
			}

			// Reached only if the verification above did not throw; it closes the second job
			// without saving any review for it.
			TestUtils.doCloseReview(sdmRequest, jobId, DEJobConstants.DIM_CLASSIFICATION_WRT_KNOWLEDGEBASE);

		} catch (Exception e)
		{
			// Logs the full stack trace of any unexpected exception.
			log.error("Got an unexpected exception", e);
			// Reports any checked or runtime exception from the scenario as a test failure.
			fail("testCloseReviewKBSupplierUnstructured() Exception thrown:  " + e);
		} finally
		{
			try
			{
				if (testCube != null)
				{
					// Removes the cube whether the test passed or not.
					TestCubeProvider.removeCube(sdmRequest, testCube);
				}
				if (version != null)
				{
					// Cleans the Supplier version shared by both jobs.
					KbServiceProvider.cleanKbAndCleanIndexFiles(sdmRequest, "Supplier", version);
				}

			} catch (Exception e)
			{
				// A cleanup failure is logged separately from any failure in the test body.
				log.error("Got an unexpected exception while cleaning KB", e);
				// Failing here replaces any earlier failure from the try block.
				fail("testCloseReviewKBSupplierUnstructured for test scenario5" + e.getMessage());

			}

		}

	}

	/**
	 * submit an asynchronous request for classification, Unstructured data sets
	 * @param cubeId
	 * @param version
	 * @return
	 * @throws Exception
	 */
	public Integer doClassificationWrtkbSupplierUnstructured(int cubeId, String matchScore, String version) throws Exception
	{
		// Callers pass "0.00" and "0.10" as matchScore; everything else in the request is fixed.
		ClassificationInfoStruct classificationInfoStruct = new ClassificationInfoStruct();
		classificationInfoStruct.setInputSetId(cubeId);
		classificationInfoStruct.setJobExpirationDate(TestUtils.getFutureDate());
		classificationInfoStruct.setFullTreePathEnabled(false);
		// The threshold is the only value that differs between the two scenario5 submissions.
		classificationInfoStruct.setMinmatchscore(matchScore);
		classificationInfoStruct.setRuleBasedMapping(false);
		classificationInfoStruct.setKnowledgebaseVersion("testcasekbtag(" + version + ")");
		// The knowledge base type and the enriched dimension come from two different property
		// keys, each with its own capitalisation.
		classificationInfoStruct.setKnowledgebaseType(properties.getProperty("TargetDimensionName.testWrtKb.UnStructured"));
		classificationInfoStruct.setDimensionToEnrich(properties.getProperty("DimensionName.testWrtKb.unStructured"));
		classificationInfoStruct.setContent("unStructuredContent");
		// The only builder here that remembers existing structure.
		classificationInfoStruct.setRememberExistingStructure(true);
		classificationInfoStruct.setJobName("cwrtKbsu");
		classificationInfoStruct.setDescription("SCENARIO5");
		classificationInfoStruct.setJobType(DEJobConstants.DIM_CLASSIFICATION_WRT_KNOWLEDGEBASE);

		// Returns the job key produced by the submission.
		Integer jobsInfoKeyImpl = TestUtils.doClassification(sdmRequest.getSession(), classificationInfoStruct);
		return jobsInfoKeyImpl;
	}

	/**
	 * Tests review with TransactionClassification
	 */
	public void testCloseReviewTransactionClassification()
	{

		// Stays null if loadCube throws, so the finally block skips removal.
		TestCube testCube = null;
		try
		{
			// Loads closeReviewData from the scenario7 folder.
			testCube = TestCubeProvider.loadCube(sdmRequest, baseDir + "scenario7", "closeReviewData"); //Scenario7
			// The same property value becomes both the target dimension and the enriched
			// dimension.
			Integer sajobsInfoKeyImpl = doTransactionClassification(testCube.getId(),
					properties.getProperty("DimensionName.TransactionClassificationWrtED"));

			// TRAN_CLASSIFICATION sends the save through the transaction struct branch of
			// saveClassificationReviewInfo.
			saveClassificationReviewInfo(sajobsInfoKeyImpl, testCube.getId() + "", DEJobConstants.TRAN_CLASSIFICATION, properties
					.getProperty("DimensionName.TransactionClassificationWrtED"), status);
			// Closes the job with the transaction job type.
			TestUtils.doCloseReview(sdmRequest, sajobsInfoKeyImpl, DEJobConstants.TRAN_CLASSIFICATION);

			// Selects the cube database that SCENARIO7_QUERY runs against.
			cubeDbName = properties.getProperty("form.terminology.cubedb.TransactionClassificationWrtED");
			if (accept)
			{
				// The expected file is read in flat XML format, unlike the knowledge base
				// scenarios.
				verifyResultTransClassification("dimAccept", properties.getProperty("DimensionName.TransactionClassificationWrtED"),
						"scenario7/closeReviewData/expectedDataSet.xml", cubeDbName);
			} else
			{
				verifyResultTransClassification("dimReject", properties.getProperty("DimensionName.TransactionClassificationWrtED"),
						"scenario7/closeReviewData/expectedDataSet.xml", cubeDbName);
			}

		} catch (Exception e)
		{
			// Logs the full stack trace of any unexpected exception.
			log.error("Got an unexpected exception", e);
			// Reports any checked or runtime exception from the scenario as a test failure.
			fail("testCloseReviewTransactionClassification() Exception thrown:  " + e);
		} finally
		{
			try
			{
				if (testCube != null)
				{
					// Removes the scenario7 cube whether the test passed or not; no knowledge base
					// was set up here.
					TestCubeProvider.removeCube(sdmRequest, testCube);
				}
			} catch (Exception e)
			{
				// A cleanup failure is logged separately from any failure in the test body.
				log.error("Got an unexpected exception while cleaning KB", e);
				// Failing here replaces any earlier failure from the try block.
				fail("testCloseReviewTransactionClassification for test scenario7" + e.getMessage());

			}

		}

	}

	/**
	 * submit an asynchronous request for transaction classification
	 * @param cubeId
	 * @param dimensionName
	 * @return
	 * @throws Exception
	 */
	public Integer doTransactionClassification(int cubeId, String dimensionName) throws Exception
	{
		// Transaction request; scenario7 passes a dimension from properties and scenario10 passes
		// UNSPSC.
		ClassificationInfoStruct classificationInfoStruct = new ClassificationInfoStruct();

		classificationInfoStruct.setInputSetId(cubeId);
		classificationInfoStruct.setJobExpirationDate(TestUtils.getFutureDate());
		// Threshold 0.02, passed as text.
		classificationInfoStruct.setMinmatchscore("0.02");
		// Target and enriched dimension are both set to dimensionName.
		classificationInfoStruct.setTargetDimension(dimensionName);
		classificationInfoStruct.setDimensionToEnrich(dimensionName);
		// Names the transaction field the job enriches.
		classificationInfoStruct.setTransactionFieldToEnrich("Match_Column");
		classificationInfoStruct.setJobName("TransactionalClasification");
		classificationInfoStruct.setDescription("TransactionalClasification");

		// Sets the transaction job type that the review and close calls must repeat.
		classificationInfoStruct.setJobType(DEJobConstants.TRAN_CLASSIFICATION);

		// Returns the job key produced by the submission.
		Integer jobsInfoKeyImpl = TestUtils.doClassification(sdmRequest.getSession(), classificationInfoStruct);
		return jobsInfoKeyImpl;
	}

	/**
	 * Tests review with Transaction Classification and association rules
	 */
	public void testCloseReviewTransactionClassificationEdWrtKb()
	{
		// Stays null if loadCube throws, so the finally block skips removal.
		TestCube testCube = null;

		try
		{
			// Loads closeReviewData from the scenario8 folder.
			testCube = TestCubeProvider.loadCube(sdmRequest, baseDir + "scenario8", "closeReviewData"); //scenario8

			// Submits the transaction job that applies association rules.
			Integer sajobsInfoKeyImpl = doTransactionClassificationEdWrtKb(testCube.getId());

			// Saves under the same dimension that the builder sets as its target.
			saveClassificationReviewInfo(sajobsInfoKeyImpl, testCube.getId() + "", DEJobConstants.TRAN_CLASSIFICATION, properties
					.getProperty("Target.DimensionName.TransactionClassificationWrtEdKb"), status);
			// Closes the job with the transaction job type.
			TestUtils.doCloseReview(sdmRequest, sajobsInfoKeyImpl, DEJobConstants.TRAN_CLASSIFICATION);

			// Selects the cube database that SCENARIO8_QUERY runs against.
			cubeDbName = properties.getProperty("form.terminology.cubedb.TransactionClassificationWrtEdKb");
			if (accept)
			{
				// The result is checked with SCENARIO8_QUERY; form.dimension is passed in as the
				// last argument.
				verifyResultTransClassificationEdKb("dimAccept", properties.getProperty("Target.DimensionName.TransactionClassificationWrtEdKb"),
						"scenario8/closeReviewData/expectedDataSet.xml", cubeDbName, properties
								.getProperty("form.dimension"));
			} else
			{
				verifyResultTransClassificationEdKb("dimReject", properties.getProperty("Target.DimensionName.TransactionClassificationWrtEdKb"),
						"scenario8/closeReviewData/expectedDataSet.xml", cubeDbName, properties
								.getProperty("form.dimension"));
			}

		} catch (Exception e)
		{
			// Logs the full stack trace of any unexpected exception.
			log.error("Got an unexpected exception", e);
			// Reports any checked or runtime exception from the scenario as a test failure.
			fail("testCloseReviewTransactionClassification() Exception thrown:  " + e);
		} finally
		{
			try
			{
				if (testCube != null)
				{
					// Removes the scenario8 cube whether the test passed or not.
					TestCubeProvider.removeCube(sdmRequest, testCube);
				}
			} catch (Exception e)
			{
				// A cleanup failure is logged separately from any failure in the test body.
				log.error("Got an unexpected exception while cleaning KB", e);
				// Failing here replaces any earlier failure from the try block.
				fail("testCloseReviewTransactionClassificationEdWrtKb for test Scenario8" + e.getMessage());

			}

		}

	}

	/**
	 * submit an asynchronous request for classification
	 * @param cubeId
	 * @return
	 * @throws Exception
	 */
	public Integer doTransactionClassificationEdWrtKb(int cubeId) throws Exception
	{
		// Transaction request that also applies association rules; no enriched dimension is set,
		// only the target.
		ClassificationInfoStruct classificationInfoStruct = new ClassificationInfoStruct();

		classificationInfoStruct.setInputSetId(cubeId);
		classificationInfoStruct.setJobExpirationDate(TestUtils.getFutureDate());
		// Threshold 0.20, the highest fixed threshold among these builders.
		classificationInfoStruct.setMinmatchscore("0.20");
		classificationInfoStruct.setTargetDimension(properties.getProperty("Target.DimensionName.TransactionClassificationWrtEdKb"));
		classificationInfoStruct.setTransactionFieldToEnrich("Match_Column");
		// Turning association rules on goes together with the foreign key and association id set
		// on the next two lines.
		classificationInfoStruct.setApplyAssociationRules(true);
		classificationInfoStruct.setForeignKey("GlDim");
		classificationInfoStruct.setAssociationId("Gl_column");
		classificationInfoStruct.setJobName("TransactionalClasification");
		classificationInfoStruct.setDescription("TransactionalClasification");

		// Sets the transaction job type that the review and close calls must repeat.
		classificationInfoStruct.setJobType(DEJobConstants.TRAN_CLASSIFICATION);

		// Returns the job key produced by the submission.
		Integer jobsInfoKeyImpl = TestUtils.doClassification(sdmRequest.getSession(), classificationInfoStruct);
		return jobsInfoKeyImpl;
	}

	/**
	 * Scenario 9: a supplier knowledge base classification with full tree paths, accepted or
	 * rejected, and then compared with one of two possible expected result sets.
	 */
	public void testTreeMergeWithScenario9()
	{

		// Stays null if loadCube throws, so the finally block skips removal.
		TestCube testCube = null;
		// Stays null until setupKb succeeds, so cleanup skips the knowledge base if it was never
		// created.
		String version = null;

		try
		{
			// The data set folder scenario9 sits directly under baseDir, so the scenario name is
			// passed as the data set name.
			testCube = TestCubeProvider.loadCube(sdmRequest, baseDir, "scenario9"); //scenario9
			// Feed files are read from scenario9/kbfeedfiles.
			version = KbServiceProvider.setupKb(sdmRequest, baseDir + "scenario9" + "/kbfeedfiles/", "Supplier", "pub");

			// Full tree path on with threshold 0.3; the empty data file version keeps the
			// unsuffixed keys and sets Address.
			Integer sajobsInfoKeyImpl = doSubmitClassificationWrtkbSupplier(testCube.getId(), version, true, "0.3", "");

			// Saves every match under DimensionName.testWrtKb.
			saveClassificationReviewInfo(sajobsInfoKeyImpl, testCube.getId() + "", DEJobConstants.DIM_CLASSIFICATION_WRT_KNOWLEDGEBASE,
					properties.getProperty("DimensionName.testWrtKb"), status);
			// Closes the job with the knowledge base job type.
			TestUtils.doCloseReview(sdmRequest, sajobsInfoKeyImpl, DEJobConstants.DIM_CLASSIFICATION_WRT_KNOWLEDGEBASE);

			// The cube database name is the literal scenario name.
			cubeDbName = "scenario9";
			if (accept)
			{
				// In the accept case the test passes if either expected file matches.
				try
				{
					verifyResult("dimAccept", properties.getProperty("DimensionName.testWrtKb"), "scenario9/expectedDataSet.xml", cubeDbName);
				} catch (AssertionFailedError e)
				{
					log.info("Verifying result with second set of data");
					// If this second comparison also fails, its AssertionFailedError is not an
					// Exception, so it skips the outer catch and fails the test directly.
					verifyResult("dimAccept", properties.getProperty("DimensionName.testWrtKb"), "scenario9/expectedDataSet1.xml", cubeDbName);
				}

			} else
			{
				// The reject case has a single expected table.
				verifyResult("dimReject", properties.getProperty("DimensionName.testWrtKb"), "scenario9/expectedDataSet.xml", cubeDbName);
			}

		} catch (Exception e)
		{
			// Logs the full stack trace of any unexpected exception.
			log.error("Got an unexpected exception", e);
			// Reports any checked or runtime exception from the scenario as a test failure.
			fail("testCloseReviewWrtKBSupplier() Exception thrown:  " + e);
		} finally
		{
			try
			{
				if (testCube != null)
				{
					// Removes the scenario9 cube whether the test passed or not.
					TestCubeProvider.removeCube(sdmRequest, testCube);
				}
				if (version != null)
				{
					// Cleans the Supplier version created for scenario9.
					KbServiceProvider.cleanKbAndCleanIndexFiles(sdmRequest, "Supplier", version);
				}

			} catch (Exception e)
			{
				// A cleanup failure is logged separately from any failure in the test body.
				log.error("Got an unexpected exception while cleaning KB", e);
				// Failing here replaces any earlier failure from the try block.
				fail("testCloseReviewWrtKBSupplier in scenario4" + e.getMessage());

			}

		}

	}

	/**
	 * Tests training the supplier kb after closing the review
	 */
	public void testTrainKBSupplier()
	{
		// Stays null if loadCube throws, so the finally block skips removal.
		TestCube testCube = null;
		// Stays null until setupKb succeeds, so cleanup skips the knowledge base if it was never
		// created.
		String version = null;

		try
		{
			// Repeats the scenario4 supplier flow up to the close, then trains the knowledge base
			// from the result.
			testCube = TestCubeProvider.loadCube(sdmRequest, baseDir + "scenario4", "closeReviewDataWrtKB"); //scenario4
			version = KbServiceProvider.setupKb(sdmRequest, baseDir + "scenario4" + "/closeReviewDataWrtKB/kbfeedfiles/", "Supplier", "pub");

			// Same submission as testCloseReviewWrtKBSupplier: full tree path off, threshold 0.00,
			// no suffix.
			Integer sajobsInfoKeyImpl = doSubmitClassificationWrtkbSupplier(testCube.getId(), version, false, "0.00", "");

			// Saves every match with the configured status.
			saveClassificationReviewInfo(sajobsInfoKeyImpl, testCube.getId() + "", DEJobConstants.DIM_CLASSIFICATION_WRT_KNOWLEDGEBASE,
					properties.getProperty("DimensionName.testWrtKb"), status);
			// Training is submitted only after this close.
			TestUtils.doCloseReview(sdmRequest, sajobsInfoKeyImpl, DEJobConstants.DIM_CLASSIFICATION_WRT_KNOWLEDGEBASE);

			// This value becomes the source value that the training query filters on.
			cubeDbName = properties.getProperty("form.terminology.cubedb.testCloseReviewWrtKBSupplier");

			//classifications completed			
			Integer cubeId = testCube.getId();
			String kbType = "Supplier";
			// Must be built the same way as the tag in doSubmitClassificationWrtkbSupplier so that
			// training targets the same version.
			String kbVersion = "testcasekbtag(" + version + ")";
			String trainAgainstDimensionName = properties.getProperty("DimensionName.testWrtKb");

			// The cube id is passed as a string.
			doSubmitTrainKbJob(String.valueOf(cubeId), kbType, kbVersion, trainAgainstDimensionName);

			//query for the training data in the kb instance table
			String instanceTableName = kbType + "_publish_instance_" + version.replace('.', '_');
			// For example, type Supplier with version 2.1 gives table
			// Supplier_publish_instance_2_1; only rows whose source equals cubeDbName are
			// compared.
			String queryToFetchTrainingData = "select kb_name,kbid,source,language,Address from " + instanceTableName + " where source='" + cubeDbName
					+ "'";

			//reading the expected xml file
			IDataSet expectedDataSet = new XmlDataSet(new FileReader(baseDir + "scenario4" + "/closeReviewDataWrtKB/expectedDataSetForTrainKbTest.xml"));

			// Always compares against dimAccept, whether the configured status means accept or
			// reject.
			ITable expectedTable = expectedDataSet.getTable("dimAccept");
			ITable actualTable = null;
			// Reads the instance table from the control database named expensemap; for Oracle the
			// SID from configuration replaces that name.
			actualTable = getConnectionToControlDB("expensemap").createQueryTable("RESULT_NAME", queryToFetchTrainingData);

			//comparing the result
			Assertion.assertEquals(expectedTable, actualTable);

		} catch (Exception e)
		{
			// Logs the full stack trace of any unexpected exception.
			log.error("Got an unexpected exception", e);
			// Reports any checked or runtime exception from the scenario as a test failure.
			fail("testCloseReviewWrtKBSupplier() Exception thrown:  " + e);
		} finally
		{
			try
			{
				if (testCube != null)
				{
					// Removes the cube whether the test passed or not.
					TestCubeProvider.removeCube(sdmRequest, testCube);
				}
				if (version != null)
				{
					// Cleans the Supplier version, along with any rows that training added to it.
					KbServiceProvider.cleanKbAndCleanIndexFiles(sdmRequest, "Supplier", version);
				}

			} catch (Exception e)
			{
				// A cleanup failure is logged separately from any failure in the test body.
				log.error("Got an unexpected exception while cleaning KB", e);
				// Failing here replaces any earlier failure from the try block.
				fail("testCloseReviewWrtKBSupplier in scenario4" + e.getMessage());

			}

		}

	}

	/**
	 * 	Tests training the UNSPSC kb after closing the review of a transaction classification
	 */
	public void testTrainKBUnspscWithTransactionClassification()
	{
		// Stays null if loadCube throws, so the finally block skips removal.
		TestCube testCube = null;
		// Stays null until setupKb succeeds, so cleanup skips the knowledge base if it was never
		// created.
		String version = null;

		try
		{
			// Same CSV copy as scenario3, taken from the scenario10 data folder and done before
			// the cube is loaded.
			File src = new File(baseDir + "scenario10" + "/data/unspsc.csv");
			// The configured cube root directory and the file name are joined with no separator.
			String destDir = EPASSConfig.getInstance().getStringParameter("epass.sa.ddl.cube.rootdirectory") + "unspsc.csv";
			File dest = new File(destDir);
			// The copy happens before the cube is loaded.
			BasicTestUtils.copyDirectory(src, dest);
			// One name serves as the data set to load and as the source value in the training
			// query.
			String testCubeName = "scenario10";
			// The scenario10 folder sits directly under baseDir.
			testCube = TestCubeProvider.loadCube(sdmRequest, baseDir, testCubeName); //scenario10
			//loading kb data
			version = KbServiceProvider.setupKb(sdmRequest, baseDir + "scenario10" + "/kbfeedfiles/", "UNSPSC", "pub");

			// UNSPSC serves as both the target and the enriched dimension of the transaction job.
			Integer sajobsInfoKeyImpl = doTransactionClassification(testCube.getId(), "UNSPSC");

			// Saves the transaction matches under the UNSPSC dimension.
			saveClassificationReviewInfo(sajobsInfoKeyImpl, testCube.getId() + "", DEJobConstants.TRAN_CLASSIFICATION, "UNSPSC", status);
			// Training below runs only after this close.
			TestUtils.doCloseReview(sdmRequest, sajobsInfoKeyImpl, DEJobConstants.TRAN_CLASSIFICATION);

			// This value is the source value the training query filters on.
			cubeDbName = testCubeName;

			Integer cubeId = testCube.getId();
			String kbType = "UNSPSC";
			// Built the same way as the tag used by the submission builders.
			String kbVersion = "testcasekbtag(" + version + ")";
			// Trains against the same dimension the transaction job enriched.
			String trainAgainstDimensionName = "UNSPSC";

			// The cube id is passed as a string.
			doSubmitTrainKbJob(String.valueOf(cubeId), kbType, kbVersion, trainAgainstDimensionName);

			// The dots in the version are replaced with underscores to form the table name.
			String instanceTableName = kbType + "_publish_instance_" + version.replace('.', '_');
			// Unlike the supplier training query, this one selects no Address column.
			String queryToFetchTrainingData = "select kb_name,kbid,source,language from " + instanceTableName + " where source= '" + cubeDbName + "'";

			// The expected file is in full XML format and uses a different file name than the
			// scenario4 training test.
			IDataSet expectedDataSet = new XmlDataSet(new FileReader(baseDir + "scenario10" + "/expectedDataSet.xml"));
			// Always compares against dimAccept, whether the configured status means accept or
			// reject.
			ITable expectedTable = expectedDataSet.getTable("dimAccept");
			ITable actualTable = null;
			// Reads the instance table from the control database named expensemap.
			actualTable = getConnectionToControlDB("expensemap").createQueryTable("RESULT_NAME", queryToFetchTrainingData);

			//comparing the result
			Assertion.assertEquals(expectedTable, actualTable);

		} catch (Exception e)
		{
			// Logs the full stack trace of any unexpected exception.
			log.error("Got an unexpected exception", e);
			// Reports any checked or runtime exception from the scenario as a test failure.
			fail("testCloseReviewWrtKBSupplier() Exception thrown:  " + e);
		} finally
		{
			try
			{
				if (testCube != null)
				{
					// Removes the scenario10 cube whether the test passed or not.
					TestCubeProvider.removeCube(sdmRequest, testCube);
				}
				if (version != null)
				{
					// Cleans the UNSPSC version, along with any rows that training added to it.
					KbServiceProvider.cleanKbAndCleanIndexFiles(sdmRequest, "UNSPSC", version);
				}

			} catch (Exception e)
			{
				// A cleanup failure is logged separately from any failure in the test body.
				log.error("Got an unexpected exception while cleaning KB", e);
				// Failing here replaces any earlier failure from the try block.
				fail("testCloseReviewWrtKBSupplier in scenario4" + e.getMessage());

			}

		}

	}

	/**
	 * Passes its arguments straight to the shared training helper in the same order; the last one
	 * names the dimension to train against.
	 */
	public void doSubmitTrainKbJob(String cubeId, String kbType, String kbVersion, String targetDimensionName) throws Exception
	{

		TestUtils.trainKnowledgeBase(cubeId, kbType, kbVersion, targetDimensionName);
	}

	/*******************************************************************************************************************************************
	 * Reads the properties file.
	 * @return Properties
	 * @throws Exception
	 */

	private Properties properties() throws Exception
	{
		// Kept outside the try so that it is visible to the whole method.
		InputStream inputStream = null;
		Properties properties = null;

		try
		{
			// Reads a fixed file name from the dataenrichment test folder, the same folder setUp
			// uses as baseDir.
			inputStream = new FileInputStream(getTestLocationPath() + "/dataenrichment/" + "ClassificationCloseReview.properties");
			properties = new Properties();
			// A missing file or an unreadable stream throws here and is handled by the catch.
			properties.load(inputStream);
		} catch (Exception e)
		{
			// Logs that the test is misconfigured before passing the error on.
			log
					.error("Test misconfiguration: cannot find ClassificationCloseReview.properties", e);
			// Rethrows so setUp fails and no test body runs.
			throw e;
		}
		// Returns a freshly loaded Properties on every call.
		return properties;
	}

	/**
	 * Flat XML format: each element is one row, the element name is the table name and the
	 * attributes are column values.
	 */
	public void verifyResultScenarioTwo(String status, String dimensionName, String path, String cubedb) throws Exception
	{
		IDataSet expectedDataSet = new FlatXmlDataSet(new File(baseDir + path));
		// status is the table name, dimAccept or dimReject; a name missing from the file makes
		// DbUnit throw.
		ITable expectedTable = expectedDataSet.getTable(status);

		ITable actualTable = null;
		// DbUnit compares row count, columns and every value row by row, so the order of the query
		// result must match the expected file.
		actualTable = getConnection(cubedb).createQueryTable("RESULT_NAME", properties.getProperty("SCENARIO2_QUERY"));

		//comparing the result
		Assertion.assertEquals(expectedTable, actualTable);
	}

	/**
	 * Full XML format, read through a reader; shared by the scenario4 and scenario9 tests.
	 */
	public void verifyResult(String status, String dimensionName, String path, String cubedb) throws Exception
	{
		IDataSet expectedDataSet = new XmlDataSet(new FileReader(baseDir + path));
		// status names the expected table, dimAccept or dimReject.
		ITable expectedTable = expectedDataSet.getTable(status);
		ITable actualTable = null;
		// Runs SCENARIO4_QUERY against the given cube database and compares the result row by row.
		actualTable = getConnection(cubedb).createQueryTable("RESULT_NAME", properties.getProperty("SCENARIO4_QUERY"));
		//comparing the result
		Assertion.assertEquals(expectedTable, actualTable);

	}

	/**
	 * Same as verifyResult, except that it runs SCENARIO4_QUERY1 for the second scenario4 data
	 * set.
	 */
	public void verifyResult1(String status, String dimensionName, String path, String cubedb) throws Exception
	{
		IDataSet expectedDataSet = new XmlDataSet(new FileReader(baseDir + path));
		// status names the expected table, dimAccept or dimReject.
		ITable expectedTable = expectedDataSet.getTable(status);
		ITable actualTable = null;
		// Runs SCENARIO4_QUERY1 and compares the result row by row.
		actualTable = getConnection(cubedb).createQueryTable("RESULT_NAME", properties.getProperty("SCENARIO4_QUERY1"));
		//comparing the result
		Assertion.assertEquals(expectedTable, actualTable);

	}

	/**
	 * Scenario5 check using the full XML format and SCENARIO5_QUERY.
	 */
	public void verifyResultScenarioFive(String status, String dimensionName, String path, String cubedb) throws Exception
	{
		IDataSet expectedDataSet = new XmlDataSet(new FileReader(baseDir + path));
		// status names the expected table, dimAccept or dimReject.
		ITable expectedTable = expectedDataSet.getTable(status);
		ITable actualTable = null;
		// Compares the query result row by row with the expected table.
		actualTable = getConnection(cubedb).createQueryTable("RESULT_NAME", properties.getProperty("SCENARIO5_QUERY"));
		//comparing the result
		Assertion.assertEquals(expectedTable, actualTable);
	}

	/**
	 * Verifies scenario3 table values against the expected dataset
	 */
	public void verifyResultEdUnstruc(String status, String dimensionName, String path, String cubedb) throws Exception
	{
		// Full XML format, read relative to baseDir.
		IDataSet expectedDataSet = new XmlDataSet(new FileReader(baseDir + path));
		ITable expectedTable = expectedDataSet.getTable(status);
		ITable actualTable = null;
		// Runs SCENARIO3_QUERY against the given cube database.
		actualTable = getConnection(cubedb).createQueryTable("RESULT_NAME", properties.getProperty("SCENARIO3_QUERY"));
		//comparing the result
		Assertion.assertEquals(expectedTable, actualTable);
	}

	/**
	 * Verifies the TestScenario6 xml
	 */
	public void verifyResultTestScenarioSix(String status, String dimensionName, String path, String cubedb) throws Exception
	{
		// Full XML format, read relative to baseDir.
		IDataSet expectedDataSet = new XmlDataSet(new FileReader(baseDir + path));
		ITable expectedTable = expectedDataSet.getTable(status);
		ITable actualTable = null;
		// Runs SCENARIO6_QUERY against the cube database named after the data set.
		actualTable = getConnection(cubedb).createQueryTable("RESULT_NAME", properties.getProperty("SCENARIO6_QUERY"));
		//comparing the result
		Assertion.assertEquals(expectedTable, actualTable);
	}

	/**
	 * Scenario7 check: flat XML format and SCENARIO7_QUERY.
	 */
	public void verifyResultTransClassification(String status, String dimensionName, String path, String cubedb) throws Exception
	{
		IDataSet expectedDataSet = new FlatXmlDataSet(new File(baseDir + path));
		// status names the expected table, dimAccept or dimReject.
		ITable expectedTable = expectedDataSet.getTable(status);

		ITable actualTable = null;
		// Compares the query result row by row with the expected table.
		actualTable = getConnection(cubedb).createQueryTable("RESULT_NAME", properties.getProperty("SCENARIO7_QUERY"));
		//comparing the result
		Assertion.assertEquals(expectedTable, actualTable);
	}

	/**
	 * Verifies the TestScenario8 xml
	 */
	public void verifyResultTransClassificationEdKb(String status, String dimensionName, String path, String cubedb, String dim) throws Exception
	{
		// Flat XML format, as in the scenario7 check.
		IDataSet expectedDataSet = new FlatXmlDataSet(new File(baseDir + path));
		ITable expectedTable = expectedDataSet.getTable(status);
		ITable actualTable = null;
		// The comparison uses only SCENARIO8_QUERY; dim and dimensionName play no part in it.
		actualTable = getConnection(cubedb).createQueryTable("RESULT_NAME", properties.getProperty("SCENARIO8_QUERY"));
		//comparing the result
		Assertion.assertEquals(expectedTable, actualTable);
	}

	/**
	 * Returns the database connection.
	 * @throws Exception
	 * @return IDatabaseConnection database connection
	 */
	public IDatabaseConnection getConnection(String dbName) throws Exception
	{
		//Fetch the configuration
		EPASSConfig config = EPASSConfig.getInstance();
		// Uses the cube server's admin credentials; dbName chooses the database on that server.
		String user = config.getStringParameter("epass.sa.ddl.cube.admin.user");
		String password = config.getStringParameter("epass.sa.ddl.cube.admin.password");
		String host = config.getStringParameter("epass.sa.ddl.cube.server");
		String port = config.getStringParameter("epass.sa.ddl.cube.server.port");

		// Opens a JDBC connection and wraps it as a DbUnit connection so that query tables can be
		// built from it.
		Connection jdbcConnection = BasicTestUtils.getConnection(host, port, dbName, user, password);
		return new DatabaseConnection(jdbcConnection);
	}

	/**
	 * Connects to the control database instead of a cube database, with a vendor-specific driver
	 * and URL template taken from configuration.
	 */
	public IDatabaseConnection getConnectionToControlDB(String dbName) throws Exception
	{
		//Fetch the configuration
		EPASSConfig config = EPASSConfig.getInstance();

		// Control database credentials and address come from keys that are separate from the cube
		// server settings.
		String user = config.getStringParameter("epass.sa.ddl.controldb.user");
		String password = config.getStringParameter("epass.sa.ddl.controldb.password");
		String host = config.getStringParameter("epass.sa.ddl.controldb.host");
		String port = config.getStringParameter("epass.sa.ddl.controldb.port");
		String dbVendor = config.getStringParameter("epass.sa.ddl.controldb.vendor");
		String jdbcDriverClassname = config.getProperty("epass.sa.ddl.controldb.drivername");
		String urlTemplate = config.getProperty("epass.sa.ddl.control.db.driverurl");
		// The vendor name is compared ignoring case; for Oracle the configured SID replaces the
		// name passed in, and other vendors keep it, for example expensemap.
		if ("Oracle".equalsIgnoreCase(dbVendor))
		{
			dbName = config.getStringParameter("epass.sa.ddl.controldb.sid");
		}
		// Builds the connection from the configured driver class and URL template, then wraps it
		// for DbUnit.
		Connection jdbcConnection = BasicTestUtils
				.getConnection(host, port, dbName, user, password, urlTemplate, jdbcDriverClassname);
		return new DatabaseConnection(jdbcConnection);
	}

}
