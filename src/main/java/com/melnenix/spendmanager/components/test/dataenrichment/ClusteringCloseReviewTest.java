/*
 * Integration test that loads a test cube, runs a dimensional clustering job on it, saves a review
 * where every returned row gets one status from a properties file, closes the review, and compares
 * the dimension's detail table with an expected DbUnit dataset. setUp reads the properties and
 * fills the fields the helpers share (baseDir, session, accept, Status, dimensionName), so it must
 * run before the test method. testClusteringCloseReview runs clustering, review saving,
 * close-review and verification in that order, then removes the cube in its finally block.
 */
package com.melnenix.spendmanager.components.test.dataenrichment;

import com.fendano.ApplicationServices.SessionService;
import com.melnenix.spendmanager.components.cube.spi.cmdd.CubeCmddBuilder;
import com.melnenix.spendmanager.components.cube.spi.cmdd.CubeCmddBuilderProvider;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Cube;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Dimension;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryService;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryServiceProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.constants.DEJobConstants;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.DEClusteringServiceIntf;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.DEClusteringServiceProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ClusteringInfoStruct;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.PageInfoVO;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ReviewClusteringStruct;
import com.melnenix.spendmanager.components.test.TestUtils;
import com.melnenix.spendmanager.framework.unittest.BasicTestUtils;
import com.melnenix.spendmanager.framework.unittest.ServerTestCase;
import com.melnenix.spendmanager.framework.unittest.TestCube;
import com.melnenix.spendmanager.framework.unittest.TestCubeProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;
import org.dbunit.Assertion;
import org.dbunit.database.IDatabaseConnection;
import org.dbunit.dataset.IDataSet;
import org.dbunit.dataset.ITable;
import org.dbunit.dataset.xml.FlatXmlDataSet;

public class ClusteringCloseReviewTest extends ServerTestCase {



    private static final Logger log = Logger.getLogger(ClusteringCloseReviewTest.class);

    private DEClusteringServiceIntf declusteringServiceIntf;


    // The SessionService object.
    private static SessionService session;


    private String dimensionName;
    /**
     * Used for the review lookup and for closing the review; doClustering sets the same constant
     * on the job directly.
     */
    int jobType=DEJobConstants.DIMENSIONAL_CLUSTERING;


    /** This property contains all the props values from the properties file. */
    public Properties properties;
    /**
     * Chooses which expected table and which placement id verifyResult checks.
     */
    private boolean accept;



    /**
     * Set in setUp to the dataenrichment folder under the test location; both the cube load and
     * the expected dataset path are built on it.
     */
    private String baseDir="";
    /**
     * The status code written into every review row; it is parsed from the same property that
     * decides accept.
     */
    private int Status;

    public ClusteringCloseReviewTest(String s) {
        super(s);
    }

    public static Test suite() {
        TestSuite suite=new TestSuite(ClusteringCloseReviewTest.class);

        return suite;
    }

    /**
     * Sets up to run the test.-initialize objects to be used in
     * multiple test methods.
     *
     *@exception  Exception  Thrown if anything goes wrong.
     */
    protected void setUp() throws Exception {
        baseDir=getTestLocationPath()+"/dataenrichment/";
        declusteringServiceIntf = DEClusteringServiceProvider.getDEClusteringService();
        session =sdmRequest.getSession();
        properties = this.properties();
        // The STATUS property must be present, otherwise strtemp is null and the equals call
        // throws, failing setup.
        String strtemp = properties.getProperty("form.terminology.STATUS");
        // A STATUS of "0" or "2" selects the accept branch; any other value, for example "1",
        // selects the reject branch.
        if (strtemp.equals("0") || strtemp.equals("2")) {
            this.accept = true;
        } else {
            this.accept = false;
        }
        // Throws NumberFormatException if STATUS is not an integer, so a malformed file stops the
        // test here.
        this.Status = new Integer(properties.getProperty("form.terminology.STATUS")).intValue();
        this.dimensionName = properties.getProperty("form.terminology.DimensionName");


    }

    public void testClusteringCloseReview(){
        TestCube testCube=null;
        try{
            // Loads the "closeReviewData" cube from the scenario1 folder; its id is the input set
            // for clustering and the cube id for the review calls.
            testCube=TestCubeProvider.loadCube(sdmRequest,baseDir+"scenario1", "closeReviewData")  ;
            // The returned key identifies the clustering job and is passed on to the review steps
            // below.
            Integer loadingJobKey=doClustering(testCube.getId());
            saveClusteringReviewInfo(loadingJobKey,testCube.getId()+"");
            // Runs only after the review rows have been saved, so closing the review acts on the
            // statuses written just before.
            TestUtils.doCloseReview(sdmRequest,loadingJobKey,jobType);
            String cubeDb = properties.getProperty("form.terminology.cubedb");
            // The placement id is inserted into the SQL IN list: accept checks placement "6"
            // against the dimAccept table, reject checks placement "1" against dimReject.
            if (accept) {
                verifyResult("dimAccept", "6", cubeDb);
            } else {
                verifyResult("dimReject", "1", cubeDb);
            }
        }catch(Exception e){
            log.error("Got an unexpected exception", e);
            fail("testCloseReview() Exception thrown:  " + e);
        }  finally{
            //remove cube
            try{
                // testCube stays null if loadCube threw, and then there is nothing to remove.
                if(testCube!=null){
                    TestCubeProvider.removeCube(sdmRequest,testCube);
                }
            }catch(Exception e){
                log.error("Got an unexpected exception while removing cube", e);
                fail("testCloseReview for Clustering while removing cube"+e.getMessage());
            }
        }

    }

    /**
     * Builds a dimensional clustering job with a fixed name, a future expiration date, a minimum
     * match score of 0.5, rule-based mapping off, clustering node "0" and the loaded cube as input
     * set, and returns the key from TestUtils.doClustering.
     */
    public Integer doClustering(int cubeId) throws Exception{
        ClusteringInfoStruct clusteringInfoStruct = new ClusteringInfoStruct();
        clusteringInfoStruct.setJobName("TestJob");
        clusteringInfoStruct.setJobExpirationDate(TestUtils.getFutureDate());
        clusteringInfoStruct.setMinmatchscore("0.5");
        clusteringInfoStruct.setDimensionToEnrich(dimensionName);
        clusteringInfoStruct.setRuleBasedMapping(new Boolean(false)) ;
        clusteringInfoStruct.setClusteringNode("0");
        clusteringInfoStruct.setInputSetId(new Integer(cubeId));
        clusteringInfoStruct.setJobType(DEJobConstants.DIMENSIONAL_CLUSTERING) ;

        return  TestUtils.doClustering(sdmRequest,clusteringInfoStruct)  ;
    }
    /**
     * Fetches the review rows with their status set, resolves the name column of the dimension
     * through the cube registry's current CMDD model, and passes both to the clustering service
     * together with the dimension name and numeric cube id.
     */
    public void saveClusteringReviewInfo(Integer jobKey,String cubeId)throws Exception{
        ReviewClusteringStruct[] reviewClusteringStruct = getReviewInfo(cubeId);
        try {
            // Get the name column of the dimension
            CubeRegistryService cubeRegistry = CubeRegistryServiceProvider.getCubeRegistry();
            CubeConfiguration cubeConfig = cubeRegistry.findCubeConfiguration(cubeId);
            CubeCmddBuilder cmddBuilder = CubeCmddBuilderProvider.getCubeCmddBuilder();
            CmddModel cmddModel = cmddBuilder.getCurrentCmddModel(cubeConfig);
            Cube cube = cmddModel.getCube();
            Dimension dimension = cube.findDimensionByName(dimensionName);
            // The name column comes from the dimension's basic database view; findDimensionByName
            // must find dimensionName in the cube for this call to succeed.
            String dimensionNameColName = dimension.getBasicDimensionDbView().getNameColumnName();
            declusteringServiceIntf.saveClusteringReviewInfo(session,reviewClusteringStruct,dimensionName, Integer.parseInt(cubeId), null, dimensionNameColName,null,false ,false);
        } catch (Exception saveClusteringInfo) {
            log.error("Got an unexpected exception while saving clustering review", saveClusteringInfo);
            // Rethrown after logging so the test method's catch turns it into a failure.
            throw saveClusteringInfo;
        }
    }
    /**
     * Marks every fetched row with the configured status, purge "false" and the cluster flag; an
     * empty array is returned unchanged.
     */
    private ReviewClusteringStruct[] getReviewInfo(String cubeId) throws Exception
    {

        ReviewClusteringStruct[] clusterData = getReviewInfoClustering(cubeId);
        for(int j=0; j < clusterData.length; j++){
            clusterData[j].setStatus(new Integer(Status));
            clusterData[j].setPurge("false");
            clusterData[j].setIsCluster(true);
        }
        return clusterData;
    }



    /**
     * Reads all review rows in a single page: the row count is queried first and used as the end
     * row, so a count of 12 gives a page from row 1 to 12, sorted ascending by DimensionEntry.
     */
    private ReviewClusteringStruct[] getReviewInfoClustering(String cubeId) throws Exception
    {


        String sortByColumn = "DimensionEntry";

        ReviewClusteringStruct[] reviewData = null;
        try
        {


            PageInfoVO pageInfoVO = new PageInfoVO();
            pageInfoVO.setStartRowNum(1);
            // An empty map is passed both here and to getReviewInfo, so the count and the page
            // cover the same rows.
            int size = DEClusteringServiceProvider.getDEClusteringService().getReviewInfoSize(cubeId,dimensionName,new HashMap());
            pageInfoVO.setEndRowNum(size);
            pageInfoVO.setSortByColumnName(sortByColumn);
            pageInfoVO.setSortInDescendingOrder(false);

            reviewData = DEClusteringServiceProvider.getDEClusteringService().getReviewInfo(cubeId, dimensionName,  jobType, new HashMap(),pageInfoVO);
            return reviewData;
        }
        catch (Exception e)
        {
            log.error("Got an unexpected exception while retrieving review info", e);
            throw e;
        }

    }

    /**
     * Loads clusteringCloseReview.properties from the dataenrichment folder of the test location;
     * a load error is logged and rethrown, which fails setUp.
     */
    private Properties properties() throws Exception {
        InputStream inputStream = null;
        Properties properties = null;
        try {
            inputStream = new FileInputStream(getTestLocationPath()+
            "/dataenrichment/clusteringCloseReview.properties");
            properties = new Properties();
            properties.load(inputStream);
        } catch (Exception e) {
            log.error("Tests misconfigured. Cannot load test configuration clusteringCloseReview.properties", e);
            throw e;
        }
        return properties;
    }
    /**
     * Reads the expected table named by status from the scenario's expectedDataSet.xml and
     * compares it with a query on detail_<dimensionName> in the cube database, limited to the
     * given placement ids.
     */
    public void verifyResult(String status,String placement_id,String cubeDb) throws Exception{

        IDataSet expectedDataSet = new FlatXmlDataSet(new File(baseDir+"scenario1/closeReviewData/expectedDataSet.xml"));
        ITable expectedTable = expectedDataSet.getTable(status);
        // Rows with ids 0 and 1 are left out, and ordering by the dimension id gives a fixed row
        // order for the comparison; with a dimension named Vend and the accept branch the query
        // reads detail_Vend where placement_id in (6).
        ITable actualTable = getConnection(cubeDb).createQueryTable("RESULT_NAME","select ID,FULL_NM as Name,cluster_status,placement_id" +
        "  from detail_"+dimensionName+" where placement_id   in ("+placement_id+") and "+dimensionName+"_ID not in (0,1) order by "+dimensionName+"_ID") ;
        Assertion.assertEquals(expectedTable, actualTable);
    }
    /**
     * Opens a DbUnit connection to the named database through BasicTestUtils.
     */
    public IDatabaseConnection getConnection(String dbName)  throws Exception{
        return BasicTestUtils.getDbUnitConnection(dbName);
    }




}
