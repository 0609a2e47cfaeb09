/*
 * Integration tests for dimensional clustering of the Vend dimension over the scenario1 test cube.
 * testScenario1 runs a clustering job, compares the clustered rows with an expected DbUnit dataset
 * and then closes the review. The scheduling test sets an expiration date earlier than the
 * scheduled start and checks the stored job's dates and CANCELED status. Each test loads its own
 * cube and removes it in finally, and both depend on setUp filling CUBE_DATA_LOCATION.
 */
package com.melnenix.spendmanager.components.test.dataenrichment;

import com.melnenix.spendmanager.components.dataenrichment.services.constants.DEJobConstants;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ClusteringInfoStruct;
import com.melnenix.spendmanager.components.test.TestUtils;
import com.melnenix.spendmanager.coreservices.jobs.JobData;
import com.melnenix.spendmanager.framework.unittest.BasicTestUtils;
import com.melnenix.spendmanager.framework.unittest.ServerTestCase;
import com.melnenix.spendmanager.framework.unittest.TestCube;
import com.melnenix.spendmanager.framework.unittest.TestCubeProvider;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;
import org.dbunit.Assertion;
import org.dbunit.database.IDatabaseConnection;
import org.dbunit.dataset.IDataSet;
import org.dbunit.dataset.ITable;
import org.dbunit.dataset.xml.FlatXmlDataSet;

/**
 * Test Clustering Job
 */
public class ClusteringJobProcessorTest extends ServerTestCase {
    private static final Logger log = Logger.getLogger(ClusteringJobProcessorTest.class);
    /**
     * Filled in setUp; the cube load and the expected dataset path are built from it.
     */
    public String CUBE_DATA_LOCATION="";

    private static final String VALIDATION_DATA_LOCATION="validation/";
    private static final String JOB_NAME="Clustering Unit Test Job";


    /**
     * Set by each test before the job is built.
     */
    public String DIMENSTIONTOENRICH=null;






    public ClusteringJobProcessorTest(String s) {
        super(s);
    }

    /**
     * Sets up to run the test.-initialize objects to be used in
     * multiple test methods.
     *
     *@exception  Exception  Thrown if anything goes wrong.
     */
    protected void setUp() throws Exception {
        CUBE_DATA_LOCATION=getTestLocationPath()+"/dataenrichment";
    }

    public static Test suite() {
        TestSuite testsuit=new TestSuite(ClusteringJobProcessorTest.class);

        return testsuit;
    }

    public void testScenario1() throws Exception{
        String minMatchScore="0.5";
        String nodeLevel="2";
        DIMENSTIONTOENRICH="Vend";

        TestCube testCube=null;
        try{
            testCube=TestCubeProvider.loadCube(sdmRequest,CUBE_DATA_LOCATION, "scenario1")  ;
            ClusteringInfoStruct clusteringInfoStruct=new ClusteringInfoStruct();
            clusteringInfoStruct.setJobName(JOB_NAME);
            clusteringInfoStruct.setJobExpirationDate(TestUtils.getFutureDate());
            clusteringInfoStruct.setMinmatchscore(minMatchScore);
            clusteringInfoStruct.setDimensionToEnrich(DIMENSTIONTOENRICH);
            clusteringInfoStruct.setRuleBasedMapping(new Boolean(false));
            clusteringInfoStruct.setNodeLevel(nodeLevel);
            clusteringInfoStruct.setInputSetId(testCube.getId());
           int jobTypeId=  DEJobConstants.DIMENSIONAL_CLUSTERING;
            clusteringInfoStruct.setJobType(jobTypeId);
            // Returns the id of the clustering job, which is used later to close its review.
            Integer jobId=TestUtils.doClustering(sdmRequest,clusteringInfoStruct);
            // Verification comes before closing the review, so it checks the rows as the
            // clustering job left them.
            verifyResult("scenario1") ;
            TestUtils.doCloseReview(sdmRequest,jobId,jobTypeId);
        }catch(Exception e){
            log.error("Got an unexpected exception", e);
            fail("An Exception occurred while executing Test For dimensional Clustering "+e);
        }finally{
            //remove cube
            if(testCube!=null){
                // This removal is not wrapped in its own try, so an exception here propagates out
                // of the test method.
                TestCubeProvider.removeCube(sdmRequest,testCube);
            }

        }

    }


    /**
     * Opens a connection to the database named after the scenario and compares only rows whose
     * cluster_status is 'true', excluding Vend_ID 0 and 1 and ordered by Vend_ID, with the "Vend"
     * table in scenario/validation/expectedDataSet.xml.
     */
    public void verifyResult(String scenario) throws Exception{
        String dimensionName="Vend";

        IDataSet expectedDataSet = new FlatXmlDataSet(new File(CUBE_DATA_LOCATION+"/"+scenario+"/"+VALIDATION_DATA_LOCATION+"expectedDataSet.xml"));
        ITable expectedTable = expectedDataSet.getTable(dimensionName);
        ITable actualTable = getConnection(scenario).createQueryTable("RESULT_NAME","select ID,FULL_NM as Name,cluster_pid,cluster_status from detail_"+dimensionName+" where Vend_ID not in (0,1) and cluster_status = 'true' order by Vend_ID") ;
        Assertion.assertEquals(expectedTable, actualTable);
    }

    public void testScenario_jobScheduledStartAndExpiration() throws Exception{
        String minMatchScore="0.5";
        String nodeLevel="2";
        DIMENSTIONTOENRICH="Vend";

        TestCube testCube=null;
        try{
            testCube=TestCubeProvider.loadCube(sdmRequest,CUBE_DATA_LOCATION, "scenario1")  ;
            ClusteringInfoStruct clusteringInfoStruct=new ClusteringInfoStruct();
            clusteringInfoStruct.setJobName(JOB_NAME);
            clusteringInfoStruct.setJobExpirationDate(TestUtils.getFutureDate());
            clusteringInfoStruct.setMinmatchscore(minMatchScore);
            clusteringInfoStruct.setDimensionToEnrich(DIMENSTIONTOENRICH);
            clusteringInfoStruct.setRuleBasedMapping(new Boolean(false));
            clusteringInfoStruct.setNodeLevel(nodeLevel);
            clusteringInfoStruct.setInputSetId(testCube.getId());
            int jobTypeId=  DEJobConstants.DIMENSIONAL_CLUSTERING;
            clusteringInfoStruct.setJobType(jobTypeId);
            // Both dates are taken from one calendar: expiration is now plus 1 minute and the
            // scheduled start is now plus 3 minutes, so the job expires 2 minutes before it is due
            // to start.
            Calendar c = GregorianCalendar.getInstance();
            c.add(Calendar.MINUTE,1);
            Date expirationDate = c.getTime();
            c.add(Calendar.MINUTE,2);
            Date scheduledStartDate = c.getTime();
            clusteringInfoStruct.setScheduledStartDate(scheduledStartDate);
            // Replaces the future expiration date set earlier on the struct.
            clusteringInfoStruct.setJobExpirationDate(expirationDate);
            // Calls the three-argument overload of doClustering and then reads the stored job back
            // by its id.
            Integer jobId=TestUtils.doClustering(sdmRequest,clusteringInfoStruct,false);

            JobData jobData = TestUtils.findJob(jobId);
            assertNotNull(jobData.getExpirationDate());
            assertNotNull(jobData.getScheduledStartDate());
            // Expects both dates to be stored and the job status to be CANCELED for this
            // expiration-before-start setup.
            assertEquals("CANCELED",jobData.getJobStatus());
        }catch(Exception e){
            log.error("Got an unexpected exception", e);
            fail("An Exception occurred while executing Test For dimensional Clustering "+e);
        }finally{
            //remove cube
            if(testCube!=null){
                TestCubeProvider.removeCube(sdmRequest,testCube);
            }

        }

    }
    public IDatabaseConnection getConnection(String dbName)  throws Exception{
        return BasicTestUtils.getDbUnitConnection(dbName);
    }


}
