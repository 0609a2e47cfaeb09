/*
 * Runs the jobs that classify a cube against a knowledge base and train the knowledge base from
 * the cube. It reuses DataEnrichmentJobsTest's setup, teardown and static helpers, so one web
 * application, grid node, cube and job service serve both classes. Setup loads the knowledge base
 * from KnowledgeBaseJobsTest's feeds, and teardown cleans it out before removing the cube and
 * stopping. The two tests run in name order, and the second depends on the first: training copies
 * the match that the first test accepted and left as the only row of the match table.
 */
package com.melnenix.spendmanager.components.dataenrichment;

import static com.melnenix.spendmanager.components.dataenrichment.DataEnrichmentJobsTest.childOfType;
import static com.melnenix.spendmanager.components.dataenrichment.DataEnrichmentJobsTest.cubeDb;
import static com.melnenix.spendmanager.components.dataenrichment.DataEnrichmentJobsTest.describe;
import static com.melnenix.spendmanager.components.dataenrichment.DataEnrichmentJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.fendano.BusinessLogic.Bean.DataEnrichment.DEJobServiceImpl;
import com.fendano.BusinessLogic.Constant.ReviewStatusType;
import com.melnenix.spendmanager.components.cube.spi.locking.CubeLockServiceProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DimensionAuxDaoInterface;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ClassificationInfoStruct;
import com.melnenix.spendmanager.components.knowledgebase.KnowledgeBaseJobsTest;
import com.melnenix.spendmanager.components.knowledgebase.services.KnowledgeBaseJobSubmissionServiceImpl;
import com.melnenix.spendmanager.components.knowledgebase.services.dao.KnowledgeBaseDaoHelper;
import com.melnenix.spendmanager.components.knowledgebase.spi.KnowledgeBaseConfigurationServiceProvider;
import com.melnenix.spendmanager.components.knowledgebase.spi.job.CleanKbRequestVo;
import com.melnenix.spendmanager.components.knowledgebase.spi.job.TrainKbRequestVo;
import com.melnenix.spendmanager.coreservices.jobs.JobData;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The jobs between a cube and a knowledge base, on DataEnrichmentJobsTest's processed test cube and grid node
 * and a knowledge base loaded from KnowledgeBaseJobsTest's feeds (UNSPSC, TEST(1.0), removed again at the
 * end): 46 matches the Commodity nodes against it on the grid (42), its review is closed (51, 12); 19 copies the
 * reviewed matches into the knowledge base's instances.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class KnowledgeBaseClassificationJobsTest {

    /**
     * Matches the tag TEST that KnowledgeBaseJobsTest.loadRequest sets and the version 1.0 that
     * KnowledgeBaseJobsTest finds published after a load.
     */
    private static final String KB_VERSION = "TEST(1.0)";
    /**
     * The same table name as KnowledgeBaseJobsTest's INSTANCE_TABLE.
     */
    private static final String INSTANCE_TABLE = "UNSPSC_publish_instance_1_0";
    private static final String USER = "detest-user";
    /**
     * The cube-side table of Commodity matches against the knowledge base, read through cubeDb.
     */
    private static final String MATCH_TABLE = "Commodity_class_wrt_kb_AUX";

    private static JdbcTemplate kbDb;

    @BeforeClass
    public static void startAndLoadTheKnowledgeBase() throws Exception {
        // Starts DataEnrichmentJobsTest's web application and grid node and processes its cube;
        // this also sets the job service that its waitFor polls.
        DataEnrichmentJobsTest.startTheGridNodeAndTheJobServerAndProcessTheTestCube();
        // copyFeeds also sets KnowledgeBaseJobsTest's configuration field, which loadRequest
        // reads, so it must run before the load request is built.
        KnowledgeBaseJobsTest.copyFeeds();
        kbDb = new JdbcTemplate(KnowledgeBaseDaoHelper.getKnowledgeBaseDataSource());
        assertEquals("SUCCESS", waitFor(new KnowledgeBaseJobSubmissionServiceImpl().submitLoadKnowledgeBaseJob(
                KnowledgeBaseJobsTest.loadRequest(
                        KnowledgeBaseConfigurationServiceProvider.getService().getDefaultFeedDirectory())), null).getJobStatus());
    }

    @AfterClass
    public static void cleanTheKnowledgeBaseAndStop() throws Exception {
        // The clean job is awaited but its result is not checked; the finally block removes the
        // cube and stops even if the clean throws.
        try {
            CleanKbRequestVo request = new CleanKbRequestVo();
            request.setKbType("UNSPSC");
            request.setKbVersion(KB_VERSION);
            request.setUserId(USER);
            waitFor(new KnowledgeBaseJobSubmissionServiceImpl().submitCleanKnowledgeBaseJob(request), null);
        } finally {
            DataEnrichmentJobsTest.stopAndRemoveTheCube();
        }
    }

    @Test
    public void job46ClassificationMatchesTheCommodityNodesAgainstTheKnowledgeBase() throws Exception {
        ClassificationInfoStruct classification = new ClassificationInfoStruct();
        classification.setInputSetId(DataEnrichmentJobsTest.cube.getId());
        classification.setJobType(46);
        classification.setJobName("classification wrt knowledge base");
        classification.setUserId(USER);
        classification.setDimensionToEnrich("Commodity");
        classification.setKnowledgebaseType("UNSPSC");
        classification.setKnowledgebaseVersion(KB_VERSION);
        classification.setMinmatchscore("0.0");
        Integer jobId = new DEJobServiceImpl().submitClassificationJob(classification);
        assertEquals("RUNNING UNDER_REVIEW", describe(waitFor(jobId, "UNDER_REVIEW")));
        // The matching runs as the child job of type "42" on the grid; its status message is the
        // assertion text.
        JobData classify = childOfType(jobId, "42");
        assertEquals(classify.getJobStatusMessage(), "SUCCESS", classify.getJobStatus());
        DataEnrichmentJobsTest.assertGridJobDone(classify.getJobId());
        // the node Hardware's best match: the concept of the instance "computer hardware"
        assertEquals("43211500", cubeDb().queryForObject("SELECT rid FROM " + MATCH_TABLE
                + " WHERE node_name = 'Hardware' AND status <> 5", String.class));

        // the review accepts it; the review's close keeps only the accepted match
        DimensionAuxDaoInterface matchDao = DataEnrichmentDaoProvider.getKnowledgeBaseMatchDaoImpl();
        // The DAO is bound to the cube and to the Commodity dimension before the update; the
        // Hardware row's id is found with the same filter as the query above.
        matchDao.init(DataEnrichmentJobsTest.cubeId, "Commodity");
        matchDao.updateMatchStatusForGivenId(cubeDb().queryForInt("SELECT id FROM " + MATCH_TABLE
                + " WHERE node_name = 'Hardware' AND status <> 5"), ReviewStatusType.ACCEPT);
        // Closing the review runs the child of type "12"; afterwards the accepted Hardware row is
        // the only row left, and it has status 0.
        new DEJobServiceImpl().completeManualReviewJob(jobId);
        assertEquals("SUCCESS REVIEWED", describe(waitFor(jobId, null)));
        assertEquals("SUCCESS REVIEWED", describe(childOfType(jobId, "12")));
        assertEquals("[Hardware]", cubeDb().queryForList("SELECT node_name FROM " + MATCH_TABLE
                + " WHERE status = 0", String.class).toString());
        assertEquals(1, cubeDb().queryForInt("SELECT COUNT(*) FROM " + MATCH_TABLE));
        // The cube lock is free again once the review is closed.
        assertFalse(CubeLockServiceProvider.getCubeLockService().isCubeLocked(DataEnrichmentJobsTest.cubeId));
    }

    @Test
    public void job46ThenJob19TrainingCopiesTheReviewedMatchesIntoTheInstances() throws Exception {
        // The count is taken before training because the load has already filled the instance
        // table.
        int instancesBefore = kbDb.queryForInt("SELECT COUNT(*) FROM " + INSTANCE_TABLE);
        TrainKbRequestVo request = new TrainKbRequestVo();
        request.setCubeId(DataEnrichmentJobsTest.cubeId);
        request.setKbType("UNSPSC");
        request.setKbVersion(KB_VERSION);
        request.setTargetDimensionName("Commodity");
        request.setUserId(USER);
        JobData job = waitFor(new KnowledgeBaseJobSubmissionServiceImpl().submitTrainKnowledgeBaseJob(request), null);
        assertEquals(job.getJobStatusMessage(), "SUCCESS", job.getJobStatus());
        // Training adds exactly one instance, named Hardware and tied to the concept its match
        // pointed to.
        assertEquals(instancesBefore + 1, kbDb.queryForInt("SELECT COUNT(*) FROM " + INSTANCE_TABLE));
        assertEquals("43211500", kbDb.queryForObject("SELECT kbid FROM " + INSTANCE_TABLE
                + " WHERE kb_name = 'Hardware'", String.class));
        // the match is marked as exported to the knowledge base
        assertEquals(6, cubeDb().queryForInt("SELECT status FROM " + MATCH_TABLE));
    }
}
