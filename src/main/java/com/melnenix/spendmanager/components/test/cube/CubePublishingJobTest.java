/*
 * Integration tests that publish a loaded test cube and check, through DbUnit, that the published
 * destination database holds the same fact and dimension rows as the source cube database. Each
 * test loads a cube from the processing data folder, and testScenarioThree first runs a
 * knowledge-base classification and saves and closes its review; then a publish job is submitted
 * and its destination database name is read back from the job's properties. verifyResult opens two
 * connections, runs paired SQL queries taken from cubepublish.properties (loaded in setUp) and
 * asserts the result tables are equal, first for the fact table and then for each dimension that
 * PublisherUtil lets through. Finally blocks remove the test cube, and any knowledge base created,
 * whether or not the test passed.
 */
package com.melnenix.spendmanager.components.test.cube;

import com.fendano.BusinessLogic.Helper.Publisher.PublisherUtil;
import com.fendano.Utility.EPASSConfig;
import com.melnenix.spendmanager.components.cube.spi.cmdd.CubeCmddBuilder;
import com.melnenix.spendmanager.components.cube.spi.cmdd.CubeCmddBuilderProvider;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Cube;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Dimension;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;
import com.melnenix.spendmanager.components.dataenrichment.services.constants.DEJobConstants;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.ClassificationReviewProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.ClassificationReviewServiceInterface;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.DEClusteringServiceIntf;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.DEClusteringServiceProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ClassificationInfoStruct;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ClassificationReviewSearchCriteriaVO;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ClusteringInfoStruct;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.GetReviewInfoVO;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.MatchedListData;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ReviewDimensionStruct;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.SaveReviewInfoVO;
import com.melnenix.spendmanager.components.publishing.spi.CubePublishingRequestData;
import com.melnenix.spendmanager.components.test.TestUtils;
import com.melnenix.spendmanager.constants.jobs.AppJobType;
import com.melnenix.spendmanager.coreservices.jobs.events.JobEvent;
import com.melnenix.spendmanager.coreservices.jobs.events.JobEventService;
import com.melnenix.spendmanager.coreservices.jobs.events.JobEventServiceProvider;
import com.melnenix.spendmanager.framework.security.EncryptedPasswordProvider;
import com.melnenix.spendmanager.framework.security.EncryptionManager;
import com.melnenix.spendmanager.framework.unittest.BasicTestUtils;
import com.melnenix.spendmanager.framework.unittest.KbServiceProvider;
import com.melnenix.spendmanager.framework.unittest.SdmRequest;
import com.melnenix.spendmanager.framework.unittest.ServerTestCase;
import com.melnenix.spendmanager.framework.unittest.TestCube;
import com.melnenix.spendmanager.framework.unittest.TestCubeProvider;

import java.io.FileInputStream;
import java.sql.Connection;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;
import org.dbunit.Assertion;
import org.dbunit.database.DatabaseConnection;
import org.dbunit.database.IDatabaseConnection;
import org.dbunit.dataset.ITable;

/**
 * Test cases for various scenarios for source analytics cube publishing use
 * cases.
 */
public class CubePublishingJobTest extends ServerTestCase {
    private static final Logger log = Logger.getLogger(CubePublishingJobTest.class);
    /**
     * Empty until setUp sets it to the test location path plus "/cube/"; the PUBLISHING and
     * PROCESSING subfolders are appended to it.
     */
    public String CUBE_DATA_LOCATION = "";
    private static final String PUBLISHING = "publishing/";
    private static final String PROCESSING = "processing/";
    public static DEClusteringServiceIntf declusteringServiceIntf;
    /**
     * Set by testScenarioThree from the properties and read by doClassificationWrtKb, so it must
     * be assigned before a classification request is built; it stays null otherwise.
     */
    private String DIMENSTIONTOENRICH = null;
 // below are the "mssql connection"
	IDatabaseConnection mssqlCon = null;
	// below are the "mysql connection"
	IDatabaseConnection mysqlCon = null;
	/**
	 * Holds the paired comparison queries and scenario settings; it is filled from
	 * cubepublish.properties in setUp, before any test body runs.
	 */
	Properties props = new Properties();
    public CubePublishingJobTest(String arg0) {
        super(arg0);
    }

    /**
     * Builds a JUnit 3 suite from every public test method of this class.
     */
    public static Test suite() {
        TestSuite testsuit = new TestSuite(CubePublishingJobTest.class);
        return testsuit;
    }

    /**
     * Runs before each test; the FileInputStream throws if cubepublish.properties is missing, so a
     * test fails before any cube is loaded.
     */
    @Override
    public void setUp() throws Exception {
        CUBE_DATA_LOCATION = getTestLocationPath() +"/cube/";
        declusteringServiceIntf = DEClusteringServiceProvider.getDEClusteringService();
		props.load(new FileInputStream(CUBE_DATA_LOCATION
				+ PUBLISHING + "cubepublish.properties"));
      
    }

    /**
     * Test publishing of a cube.
     * 
     * @throws Exception
     */
    public void testScenarioOne() throws Exception {
        // Kept outside the try so the finally block can remove the cube only when loadCube
        // succeeded.
        TestCube testCube = null;
        try {
    
            testCube = TestCubeProvider.loadCube(sdmRequest, CUBE_DATA_LOCATION + PROCESSING, "scenario1");
            log.info("Successfully loaded cube (name: " + testCube.getName() + ", id: " + testCube.getId());
            // Publishing returns a job id; the destination database name is not returned directly
            // and is read from that job's properties.
            Integer jobId = TestUtils.publishCube(sdmRequest, testCube.getCubeId());
            String publishedDbName = TestUtils.getJobProperty(jobId, CubePublishingRequestData.DESTINATION_CUBE_DB_NAME, false);
            log.info("Successfully published cube (name: " + testCube.getName() + ", id: " + testCube.getId() + ", jobId: " + jobId);           
            verifyResult(testCube.getCube(), publishedDbName);
            verifyJobMessages(jobId);
            
        } catch (Exception e) {
            // An AssertionFailedError is an Error, not an Exception, so assertion failures from
            // verifyResult skip this catch and surface directly; only other exceptions are turned
            // into fail here, and the finally cleanup runs in both cases.
            log.error("testScenarioOne got an unexpected exception", e);
            fail("An Exception occurred while executing Cube Publishing Test case 1 " + e);
        } finally {
            if (testCube != null) {
                TestCubeProvider.removeCube(sdmRequest, testCube);
            }
        }
    }

    /**
     * Checks the job's event log after a publish: exactly one event is expected, and it must carry
     * neither a resource link nor a link type.
     */
    private void verifyJobMessages(Integer jobId) {
        JobEventService jobEventService = JobEventServiceProvider.getJobEventService();

        // should have one event
        List<JobEvent> jobEvents = jobEventService.getEvents(jobId);
        assertEquals(1, jobEvents.size());

        for (JobEvent jobEvent : jobEvents)
        {
            log.info("job event: " + jobEvent.toString());
            assertNull(jobEvent.getResourceLink());
            assertNull(jobEvent.getResourceLinkType());
        }
    }

    /**
     * Test scenario where cube analytics were performed on the cube prior to publishing.
     * @throws Exception
     */
    public void testScenarioThree() throws Exception
    {
    	// Reads the dimension to enrich from the properties first, since doClassificationWrtKb
    	// uses the field it sets; the cube reuses the scenario1 data, while the knowledge-base
    	// feed files come from the scenario3 folder.
    	DIMENSTIONTOENRICH = props
		.getProperty("cube.publish.scenario3.dimension."
				+ "toenrich.name");
    	TestCube testCube = null;
        String version = null;
        try {
            testCube = TestCubeProvider.loadCube(sdmRequest, CUBE_DATA_LOCATION + PROCESSING, "scenario1");       
           
            // The returned version identifies the new "Supplier" knowledge base; it stays null if
            // setup throws, which tells the finally block whether there is anything to clean.
            version = KbServiceProvider.setupKb(sdmRequest, CUBE_DATA_LOCATION + PUBLISHING + "scenario3" + "/" + "kbfeedfiles/", "Supplier", "Test KB");
            Integer sajobsInfoKeyImpl =doClassificationWrtKb(testCube.getCubeId(),version);
            // Every best-match row of the classification job is saved with status 0, and only then
            // is the review closed and the cube published, so the published data reflects the
            // saved review.
            saveClassificationReviewInfo(sdmRequest,sajobsInfoKeyImpl,testCube.getCubeId(),DEJobConstants.DIM_CLASSIFICATION_WRT_KNOWLEDGEBASE,DIMENSTIONTOENRICH,0);
            TestUtils.doCloseReview(sdmRequest, sajobsInfoKeyImpl,DEJobConstants.DIM_CLASSIFICATION_WRT_KNOWLEDGEBASE);
            Integer jobId = TestUtils.publishCube(sdmRequest, testCube.getCubeId());
            String publishedDbName = TestUtils.getJobProperty(jobId, CubePublishingRequestData.DESTINATION_CUBE_DB_NAME, false);
            verifyResult(testCube.getCube(), publishedDbName);
		} catch (Exception e) {
			 log.error("testScenarioThree got an unexpected exception", e);
	            fail("An Exception occurred while executing Test Scenario 3 " + e);
		}
		finally {
			if (testCube != null) {
				TestCubeProvider.removeCube(sdmRequest, testCube);
			}
			// Cleanup removes both the knowledge base and its index files for that version.
			if (version != null) {
                KbServiceProvider.cleanKbAndCleanIndexFiles(sdmRequest, "Supplier", version);
            }
			
		}
      
    }
    
    /**
     * Compares the published cube with its source: the first connection goes to the destination
     * database named by the publish job, the second to the database named after the cube
     * configuration, each with server, port and credentials from EPASSConfig.
     */
    public void verifyResult(CubeConfiguration cubeConfig,String destinationCubeName) throws Exception
    {
    	EPASSConfig config = EPASSConfig.getInstance();
		String mySqlServer =  config.getStringParameter("epass.sa.pub.cube.defaultserver");
		String mySqlServerPort =  config.getStringParameter("epass.sa.pub.cube.defaultserver.port");
		String mySqlUser =  config.getStringParameter("epass.sa.pub.cube.admin.user");
		String mySqlPassword =  config.getStringParameter("epass.sa.pub.cube.admin.pwd");
		mysqlCon = getMySqlConnection(mySqlServer, mySqlServerPort, destinationCubeName,
				mySqlUser, mySqlPassword);
		
	
		String  msSqlServer =  config.getStringParameter("epass.sa.ddl.cube.server");
		String  msSqlServerPort =  config.getStringParameter("epass.sa.ddl.cube.server.port");
		String  msSqlUser =  config.getStringParameter("epass.sa.ddl.cube.admin.user");
		String  msSqlPassword =  config.getStringParameter("epass.sa.ddl.cube.admin.password");

		// Both connections are reassigned on each call, so the fields hold only the most recent
		// pair.
		mssqlCon = getMySqlConnection(msSqlServer, msSqlServerPort,
				cubeConfig.getName(), msSqlUser, msSqlPassword);
		Cube cube = getCube(cubeConfig);
		// The same named property gives the SQL for each side; DbUnit's Assertion.assertEquals
		// then compares the two result tables and fails on the first difference.
		ITable mySqlTable = mysqlCon.createQueryTable("fact_cc", props.getProperty("cube.publish.mysql.fact"));
		ITable msSqlTable = mssqlCon.createQueryTable("FACT_Cube_publish", props.getProperty("cube.publish.mssql.fact"));
	
	
		Assertion.assertEquals(mySqlTable, msSqlTable);
		
		for(Dimension dim: cube.getDimensions())
		{
			// Dimensions that PublisherUtil does not allow to publish have no published tables and
			// are skipped; each remaining dimension needs cube.publish.mysql.<name> and
			// cube.publish.mssql.<name> entries, for example cube.publish.mysql.Vendor for a
			// dimension named Vendor.
			if (!PublisherUtil.isEligibleForPublishing(dim))
              continue;
			String dimName = dim.getDimensionName();
			// the "Russian" dimension is not compared
			if (!("Russian".equalsIgnoreCase(dimName)))
			{

				
				
				mySqlTable = mysqlCon.createQueryTable("MYSQL", props
						.getProperty("cube.publish.mysql." + dimName));
				msSqlTable = mssqlCon.createQueryTable("MSSQL", props
						.getProperty("cube.publish.mssql." + dimName));
				
				
				
				Assertion.assertEquals(mySqlTable, msSqlTable);
				
			}
			
				
		}
		

    }

    /**
     * Reads the dimension list from the current CMDD model of the given cube configuration, as
     * built by the CMDD builder.
     */
    private Cube getCube(CubeConfiguration cubeConfig) {
        CubeCmddBuilder cmddBuilder = CubeCmddBuilderProvider.getCubeCmddBuilder();
        CmddModel model = cmddBuilder.getCurrentCmddModel(cubeConfig);
        Cube cube = model.getCube();
        
        return cube;
    }
    /**
     * Same comparison as verifyResult but with the cube.publish.scenario5 property keys, and every
     * publishable dimension is compared, with no name excluded.
     */
    public void verifyResultMap(CubeConfiguration cubeConfig,String destinationCubeName) throws Exception {
        EPASSConfig config = EPASSConfig.getInstance();
		String mySqlServer =  config.getStringParameter("epass.sa.pub.cube.defaultserver");
		String mySqlServerPort =  config.getStringParameter("epass.sa.pub.cube.defaultserver.port");
		String mySqlUser =  config.getStringParameter("epass.sa.pub.cube.admin.user");
		String mySqlPassword =  config.getStringParameter("epass.sa.pub.cube.admin.pwd");
		mysqlCon = getMySqlConnection(mySqlServer, mySqlServerPort, destinationCubeName,
				mySqlUser, mySqlPassword);
		
	
		String  msSqlServer =  config.getStringParameter("epass.sa.ddl.cube.server");
		String  msSqlServerPort =  config.getStringParameter("epass.sa.ddl.cube.server.port");
		String  msSqlUser =  config.getStringParameter("epass.sa.ddl.cube.admin.user");
		String  msSqlPassword =  config.getStringParameter("epass.sa.ddl.cube.admin.password");
		mssqlCon = getMySqlConnection(msSqlServer, msSqlServerPort,
        cubeConfig.getName(), msSqlUser, msSqlPassword);
         		
		ITable mySqlTable = mysqlCon.createQueryTable("fact_cc", props.getProperty("cube.publish.scenario5.mysql.fact"));
		ITable msSqlTable = mssqlCon.createQueryTable("FACT_Cube_publish", props.getProperty("cube.publish.scenario5.mssql.fact"));
	

         Assertion.assertEquals(mySqlTable, msSqlTable);
         // The cube model is fetched only after the fact tables match, so a fact mismatch stops
         // the check before any dimension is read.
         Cube cube = getCube(cubeConfig);
        
         		
		for(Dimension dim: cube.getDimensions())
		{
			if (!PublisherUtil.isEligibleForPublishing(dim))
                continue;
			String dimName = dim.getDimensionName();
		
			
				
			mySqlTable = mysqlCon.createQueryTable("MYSQL", props
						.getProperty("cube.publish.scenario5.mysql." + dimName) );
			msSqlTable = mssqlCon.createQueryTable("MSSQL", props
						.getProperty("cube.publish.scenario5.mssql." + dimName) );
				
				
				
			Assertion.assertEquals(mySqlTable, msSqlTable);
				
		}
		
		 
    }
   

    /**
     * Builds a composite-dimension clustering request for the given dimension of the cube and
     * submits it through TestUtils, returning the id that call yields.
     */
    public Integer submitClusteringJob(SdmRequest applicationRequestContext,String cubeId,String dimensionName) throws Exception {
    	
    	
    	ClusteringInfoStruct clusteringInfoStruct = new ClusteringInfoStruct();
    	   clusteringInfoStruct.setJobName("TestJob");    
		   // Expiration is one day ahead: 1000*60*60*24 = 86,400,000 milliseconds, which fits in
		   // an int without overflow.
		   clusteringInfoStruct.setJobExpirationDate(new Date(new Date().getTime()+1000*60*60*24));
		   clusteringInfoStruct.setMinmatchscore("50");
		   clusteringInfoStruct.setDimensionToEnrich(dimensionName);
		   clusteringInfoStruct.setRuleBasedMapping(new Boolean(false)); 
		   clusteringInfoStruct.setNodeLevel("2");
		   // cubeId must be a decimal integer string; Integer.parseInt throws
		   // NumberFormatException otherwise.
		   clusteringInfoStruct.setInputSetId(Integer.parseInt(cubeId));
		   clusteringInfoStruct.setJobType(Integer.valueOf(AppJobType.JT_CompositeDimensionClusteringJob));	 
		   
		   return TestUtils.doClustering(applicationRequestContext, clusteringInfoStruct);
    }
    /**
     * For dimName "Vendor" and columns "a,b" this yields "select a,b from Vendor where
     * Vendor_sys_id <>0".
     */
    public String getMsSqlQuery(String dimName,String columns ){
    	String sql = "select "+columns +" from "+dimName +" where "+dimName +"_sys_id <>0";
    	return sql;
    }
    
    /**
     * Joins the detail and hierarchy-node tables of the dimension on its _id column and drops rows
     * whose FULL_NM contains "Residual Sum for"; for "Vendor" the tables are detail_Vendor and
     * hier_node_Vendor joined on Vendor_id.
     */
    public String getMySqlQuery(String dimName,String columns){
    	String sql = "select "+columns+" from detail_"+dimName +" detail,hier_node_"+dimName +" hierNode  where  hierNode."+dimName + "_id = detail."+dimName+
		"_id  and hierNode.FULL_NM not like '%Residual Sum for%'";
        return sql;
    }
    
    
    /**
     * Wraps a JDBC connection from BasicTestUtils in a DbUnit connection, using cubeName as the
     * database to open.
     */
    private static IDatabaseConnection getMySqlConnection(String server,
			String port, String cubeName, String user, String pass) {
		Connection con = null;
		try {
			con = BasicTestUtils.getConnection(server, port, cubeName, user,
					pass);
		} catch (Exception e) {
			log.error("Got an unexpected exception while getting connection", e);
			// fail throws, so the return below is reached only when a connection was obtained.
			fail(cubeName + "  failed to get connection");
		}
		return new DatabaseConnection(con);
	}
    
    /**
     * Decodes an encoded password.
     * 
     * @param encodedPassword
     * @return clear text password
     */
    private static String decodePassword(String encodedPassword) {
        EncryptedPasswordProvider passwordProvider = EncryptionManager.getInstance().getPasswordProvider();
        return passwordProvider.decodePassword(encodedPassword);
    }
    /**
     * Submits a composite-dimension classification job of the cube against the "Supplier"
     * knowledge base, with a minimum match score of "0.40" and vendor semantics on, and returns
     * the job key from TestUtils.doClassification.
     */
    public  Integer doClassificationWrtKb(String cubeId,String version) throws Exception{
		//Perform clasification on cube
	    ClassificationInfoStruct classRequestVo =  new ClassificationInfoStruct();
	    classRequestVo.setInputSetId(Integer.valueOf(cubeId));
	    classRequestVo.setJobExpirationDate(TestUtils.getFutureDate());
	    classRequestVo.setFullTreePathEnabled(false);
	    classRequestVo.setMinmatchscore("0.40");
	    classRequestVo.setRuleBasedMapping(false);
	    classRequestVo.setVendorSemantics(true);
		// The version is wrapped in a tag, so version "3" becomes "testcasekbtag(3)".
		classRequestVo.setKnowledgebaseVersion("testcasekbtag("+version +")");
		classRequestVo.setKnowledgebaseType("Supplier");
		classRequestVo.setDimensionToEnrich(DIMENSTIONTOENRICH);
		classRequestVo.setContent("unStructuredContent");
		classRequestVo.setRememberExistingStructure(false);
		classRequestVo.setJobName("ClWrtKB");
		classRequestVo.setJobType(Integer.valueOf(AppJobType.JT_CompositeDimensionClassificationWrtKnowledgeBaseJob));
		Integer jobsInfoKeyImpl = TestUtils.doClassification(sdmRequest.getSession(), classRequestVo);
		return jobsInfoKeyImpl;
		
	}
    /**
     * Save classification review
     * 
     * @param sdmRequest
     * @param sajobsInfoKeyImpl
     * @param cubeId
     * @param jobType
     * @param dimensionName
     * @param status
     */
    public static void saveClassificationReviewInfo(SdmRequest sdmRequest, Integer sajobsInfoKeyImpl, String cubeId,
            int jobType, String dimensionName,int status) throws Exception {
    	// The review rows are read first, with their status already overwritten, and then saved
    	// back in one call to the service chosen by jobType.
    	ReviewDimensionStruct[] reviewDimensionStruct = getClassificationReviewInfo(sdmRequest,dimensionName,cubeId,sajobsInfoKeyImpl,jobType,status);
        try {
            SaveReviewInfoVO saveReviewInfo = new SaveReviewInfoVO();
            saveReviewInfo.setSessionService(sdmRequest.getSession());
            saveReviewInfo.setReviewDimensionStruct(reviewDimensionStruct);
            saveReviewInfo.setDimensionName(dimensionName);
            saveReviewInfo.setInputSetId(Integer.parseInt(cubeId));
            saveReviewInfo.setJobType(jobType);
            ClassificationReviewServiceInterface classificationReviewService = ClassificationReviewProvider
                    .getClassificationReviewServiceImpl(jobType);
            classificationReviewService.saveReview(saveReviewInfo);
        } catch (Exception e) {
            log.error("Could not save classification review info", e);
            // The exception is logged and rethrown unchanged, so the calling test still fails
            // through its own catch.
            throw e;
        }
    }
    /**
     * Get best matched data
     * 
     * @param sdmRequest
     * @param dimensionName
     * @param cubeId
     * @param jobId
     * @return reviewDimensionStructArray
     */
    public static ReviewDimensionStruct[] getClassificationReviewInfo(SdmRequest sdmRequest, String dimensionName, String cubeId,
            int jobId, int jobType,int Status) throws Exception {
        // Builds the review query: the given dimension, cube and job, no score threshold, an empty
        // search criteria object, and the status and tab values set below.
        GetReviewInfoVO getReviewInfoVO = new GetReviewInfoVO();
        getReviewInfoVO.setDimensionName(dimensionName);
        getReviewInfoVO.setSessionService(sdmRequest.getSession());
        getReviewInfoVO.setCubeId(Integer.parseInt(cubeId));
        getReviewInfoVO.setJobId(jobId);
        getReviewInfoVO.setJobType(jobType);
        getReviewInfoVO.setScoresGreaterThan(null);
        getReviewInfoVO.setStatus(new Integer(-1));
        getReviewInfoVO.setTabValue(new Integer(3));
        getReviewInfoVO.setSearchCriteria(new ClassificationReviewSearchCriteriaVO());
        ClassificationReviewServiceInterface reviewService = ClassificationReviewProvider
                .getClassificationReviewServiceImpl(jobType);
        // The best matches are converted to an array of structs, and every element then gets the
        // caller's Status; with an empty result the loop does nothing and an empty array is
        // returned.
        MatchedListData bestMatchedDataList = reviewService.getBestMatchesForReview(getReviewInfoVO);
        ReviewDimensionStruct[] structs = reviewService.convertMachedDimensionObjectToStruct(bestMatchedDataList);
        for(int j = 0; j < structs.length; j++)
        {
        	structs[j].setStatus(new Integer(Status));
        }
        return structs;
    }
}
