/*
 * Runs data enrichment jobs end to end against the started web application, the cube database and
 * the control database, and checks their results through JDBC queries. The @BeforeClass method
 * starts a grid node process and the web application, imports and processes the test cube again,
 * and fills the static fields that every test and helper reads. cube, cubeId and the static
 * helpers are package-visible so that KnowledgeBaseClassificationJobsTest reuses the same setup.
 * Tests run in name order, and each later test sees the cube as the earlier ones left it. waitFor
 * polls the job service, childOfType and assertGridJobDone follow a job to its child jobs and grid
 * tasks, and cubeDb and controlDb build fresh JDBC templates for the queries.
 */
package com.melnenix.spendmanager.components.dataenrichment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fendano.BusinessLogic.Bean.DataEnrichment.DEJobServiceImpl;
import com.fendano.Framework.Grid.dataenrichment.dataaccess.DEClassificationDBHelper;
import com.fendano.Utility.Exception.EPASSApplicationException;
import com.fendano.Utility.EPASSConfig;
import com.melnenix.config.WebXmlStart;
import com.melnenix.spendmanager.components.cube.spi.connection.JdbcInfo;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryService;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryServiceProvider;
import com.melnenix.spendmanager.components.cube.spi.job.CubeJobSubmissionServiceProvider;
import com.melnenix.spendmanager.components.cube.spi.job.DataIntegrityJobRuleInfo;
import com.melnenix.spendmanager.components.cube.spi.locking.CubeLockServiceProvider;
import com.melnenix.spendmanager.components.cube.spi.services.ConfigurationServiceProvider;
import com.melnenix.spendmanager.components.cube.spi.services.CubeServiceProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.sdm.SdmRulesService;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.dao.RuleDao;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ClassificationInfoStruct;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ClusteringInfoStruct;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.RuleInfoStruct;
import com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller.GridJdbcInfo;
import com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller.GridNodeJobSplitter;
import com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller.TaskRequest;
import com.melnenix.spendmanager.coreservices.jobs.JobData;
import com.melnenix.spendmanager.coreservices.jobs.JobService;
import com.melnenix.spendmanager.coreservices.jobs.JobServiceProvider;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * The data enrichment jobs, each submitted through DEJobServiceImpl to the job dispatcher that the web
 * application's start runs, on the test cube of src/test/resources/dataenrichment (processed by job 61 once for
 * the class): their grid jobs go through the grid controller (GridTaskMonitorThread) to the grid node that the
 * grid_node_info row names, a stand-in PlinthOS host started here in a JVM of its own (SDMTask switches its JVM
 * into grid mode). Each job holds the cube's lock until its review is closed, so they run one after the other;
 * the job without a grid node runs last, after the node is stopped.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DataEnrichmentJobsTest {

    /**
     * The cube's name is used to find and remove an earlier registration, and also names its feed
     * folder under the configuration root directory.
     */
    private static final String CUBE = "detest";
    private static final String USER = "detest-user";
    /**
     * Holds cube.cmdd, the definition that gets imported, and a data folder that is copied as the
     * cube's feed; the path is relative, so the tests need the project folder as working
     * directory.
     */
    private static final File TEST_CUBE = new File("src/test/resources/dataenrichment");

    private static WebXmlStart webApp;
    /**
     * Set to null once stopped, so a second stop does nothing, such as the one in
     * stopAndRemoveTheCube after withoutAnActiveGridNodeTheJobFails.
     */
    private static Process gridNode;
    private static JobService jobs;
    /**
     * Package-visible so KnowledgeBaseClassificationJobsTest reads the same cube; cubeDb takes its
     * connection details from this configuration.
     */
    static CubeConfiguration cube;
    static String cubeId;

    @BeforeClass
    public static void startTheGridNodeAndTheJobServerAndProcessTheTestCube() throws Exception {
        // The node process is launched first, but its status is awaited only at the end of setup,
        // after the web application has started and the cube has been processed.
        gridNode = startGridNode();
        webApp = new WebXmlStart();
        webApp.start();
        jobs = JobServiceProvider.getJobService();

        CubeRegistryService registry = CubeRegistryServiceProvider.getCubeRegistry();
        // A cube of the same name left by an earlier run is removed, so the import below starts
        // with no registration of that name.
        CubeConfiguration earlier = registry.findCube(null, CUBE);
        if (earlier != null) {
            CubeServiceProvider.getCubeService().removeCube(null, String.valueOf(earlier.getId()));
        }
        File feedDir = new File(ConfigurationServiceProvider.getConfigurationService().getRootDirectory(), CUBE);
        // The feed folder is emptied and then refilled from the test data, so files from an
        // earlier run do not mix into this one.
        FileUtils.deleteDirectory(feedDir);
        FileUtils.copyDirectory(new File(TEST_CUBE, "data"), feedDir);
        cube = registry.importCmdd(FileUtils.readFileToString(new File(TEST_CUBE, "cube.cmdd"), "UTF-8"), CUBE, USER);
        cubeId = String.valueOf(cube.getId());
        // Submits the process job with an empty list of data integrity rules and false as the last
        // argument; waitFor with no application status blocks until the job ends or about three
        // minutes pass.
        Integer processJobId = CubeJobSubmissionServiceProvider.getService().submitProcessCubeJob(cube, USER,
                new ArrayList<DataIntegrityJobRuleInfo>(), false);
        assertEquals("SUCCESS", waitFor(processJobId, null).getJobStatus());
        // The configuration is read again by id after processing, and the tests and cubeDb use
        // this later object.
        cube = registry.findCubeConfiguration(cubeId);

        // Setup fails if the grid controller has not marked the node ACTIVE within about a minute.
        waitForGridNodeStatus("ACTIVE");
    }

    @AfterClass
    public static void stopAndRemoveTheCube() throws Exception {
        // The nested finally blocks stop the web application and end the node process even when
        // the cube removal throws; cubeId is null when setup failed before the import.
        try {
            if (cubeId != null) {
                CubeServiceProvider.getCubeService().removeCube(null, cubeId);
            }
        } finally {
            try {
                webApp.stop();
            } finally {
                stopGridNode();
            }
        }
    }

    @Test
    public void job41RuleApplicationMapsTheFactsOfTheRuleSupplierToTheRuleCategory() throws Exception {
        // a base rule file: the facts of supplier S4 go to category C2 (legacy ids), through the rules loader
        String rules = "Supplier,Category,RULE_WEIGHT\nS4,C2,50\n";
        RuleDao ruleDao = DataEnrichmentDaoProvider.getRuleDaoImpl();
        ruleDao.init(cubeId);
        // The DAO is initialised for this cube before the loader gets it; the last argument is the
        // text's length in characters, which equals its byte count because the text is ASCII.
        new SdmRulesService().loadRules(new ByteArrayInputStream(rules.getBytes("UTF-8")), "rules.csv", "Base", ruleDao,
                cubeId, true, USER, rules.length());

        RuleInfoStruct rule = new RuleInfoStruct();
        rule.setInputSetId(cube.getId());
        rule.setUserId(USER);
        rule.setMapRuleType("true");
        rule.setStrategyName("test");
        rule.setWeight("1");
        Integer jobId = new DEJobServiceImpl().submitApplyRulesJob(rule);
        JobData job = waitFor(jobId, null);
        // The job's status message is the assertion text, so a failure shows the job's own reason.
        assertEquals(job.getJobStatusMessage(), "SUCCESS", job.getJobStatus());

        assertGridJobDone(jobId);
        // After the job, T4 carries the rule's category C2, and the rule_info row records one
        // execution; queryForInt fails unless that table holds exactly one row.
        assertEquals("C2", categoryOf("T4"));
        assertEquals(1, cubeDb().queryForInt("SELECT rule_executed FROM rule_info"));
    }

    @Test
    public void job47ClassificationAgainstAnExistingDimensionMapsTheSourceNodesToTargetNodes() throws Exception {
        ClassificationInfoStruct classification = new ClassificationInfoStruct();
        classification.setInputSetId(cube.getId());
        classification.setJobType(47);
        classification.setJobName("classification wrt Category");
        classification.setUserId(USER);
        classification.setDimensionToEnrich("Commodity");
        classification.setTargetDimension("Category");
        classification.setMinmatchscore("0.2");
        Integer jobId = new DEJobServiceImpl().submitClassificationJob(classification);
        // Waiting for UNDER_REVIEW returns while the parent job is still RUNNING, so its status
        // reads RUNNING UNDER_REVIEW until the review is closed below.
        JobData job = waitFor(jobId, "UNDER_REVIEW");
        assertEquals("RUNNING UNDER_REVIEW", job.getJobStatus() + " " + job.getAppLevelStatus());

        // The matching runs as the child job of type "43", and that child's own grid job must have
        // completed on the node.
        JobData classify = childOfType(jobId, "43");
        assertEquals("SUCCESS", classify.getJobStatus());
        assertGridJobDone(classify.getJobId());
        // each source node's best match: the target node of the same name (M3, Stationery, matches none)
        assertEquals(cubeDb().queryForList("SELECT Category_ID FROM detail_Category WHERE ID IN ('C3', 'C4')"
                + " ORDER BY ID", Integer.class),
                cubeDb().queryForList("SELECT CAST(a.rid AS SIGNED) FROM Commodity_class_wrt_ext_dim_AUX a"
                        + " JOIN detail_Commodity c ON c.Commodity_ID = a.dimension_id WHERE a.status <> 5"
                        + " AND c.ID IN ('M1', 'M2') ORDER BY c.ID",
                        Integer.class));

        // Closing the review lets the parent end and runs the child of type "14"; both must end as
        // SUCCESS REVIEWED.
        new DEJobServiceImpl().completeManualReviewJob(jobId);
        assertEquals("SUCCESS REVIEWED", describe(waitFor(jobId, null)));
        assertEquals("SUCCESS REVIEWED", describe(childOfType(jobId, "14")));
        // the review's close puts each source node under a node named as its target node
        assertEquals("Hardware", cubeDb().queryForObject("SELECT p.FULL_NM FROM detail_Commodity c"
                + " JOIN detail_Commodity p ON p.Commodity_ID = c.PARENT_NODE_ID WHERE c.ID = 'M1'", String.class));
        // and the node that matched nothing under the uncategorized node
        assertEquals("UNCATEGORIZED", cubeDb().queryForObject("SELECT p.FULL_NM FROM detail_Commodity c"
                + " JOIN detail_Commodity p ON p.Commodity_ID = c.PARENT_NODE_ID WHERE c.ID = 'M3'", String.class));
        // The job's cube lock is free again once the review is closed, so the next test's job can
        // take it.
        assertFalse(CubeLockServiceProvider.getCubeLockService().isCubeLocked(cubeId));
    }

    @Test
    public void job48TransactionalClassificationSetsTheFactsCategoryFromTheirDescription() throws Exception {
        ClassificationInfoStruct classification = new ClassificationInfoStruct();
        classification.setInputSetId(cube.getId());
        classification.setJobType(48);
        classification.setJobName("transactional classification");
        classification.setUserId(USER);
        classification.setTargetDimension("Category");
        classification.setTransactionFieldToEnrich("DESCRIPTION");
        classification.setMinmatchscore("0.2");
        Integer jobId = new DEJobServiceImpl().submitClassificationJob(classification);
        assertEquals("RUNNING UNDER_REVIEW", describe(waitFor(jobId, "UNDER_REVIEW")));
        // Here the matching runs as the child of type "44".
        JobData classify = childOfType(jobId, "44");
        assertEquals("SUCCESS", classify.getJobStatus());
        assertGridJobDone(classify.getJobId());
        // one row per description; "Office paper" (T5) names no category
        assertEquals(3, cubeDb().queryForInt("SELECT COUNT(*) FROM FACT_class_AUX WHERE status <> 5"));

        new DEJobServiceImpl().completeManualReviewJob(jobId);
        assertEquals("SUCCESS REVIEWED", describe(waitFor(jobId, null)));
        assertEquals("SUCCESS REVIEWED", describe(childOfType(jobId, "16")));
        // After the review's close, T1 and T2 carry C3 and C4, the categories matched from their
        // descriptions.
        assertEquals("C3", categoryOf("T1"));
        assertEquals("C4", categoryOf("T2"));
        assertEquals("UNCATEGORIZED", cubeDb().queryForObject("SELECT c.FULL_NM FROM fact_spend_transaction f JOIN"
                + " detail_Category c ON c.Category_ID = f.Category_ID WHERE f.TRANSACTION_ID = 'T5'", String.class));
        assertFalse(CubeLockServiceProvider.getCubeLockService().isCubeLocked(cubeId));
    }

    /** The clustering job splits its id range into one range a logical node, the last ending at the end. */
    @Test
    public void clusteringIdRangeGivesOneRangePerLogicalNode() {
        // The test only exercises distributeIdsEvenlyAcrossLogicalNodes, so the request generation
        // gets a body that returns null.
        GridNodeJobSplitter splitter = new GridNodeJobSplitter() {
            public List<TaskRequest> generateLogicalNodeRequests(JobData job, String[] ids, GridJdbcInfo jdbcInfo) {
                return null;
            }
        };
        // Ids 0 to 10 over three logical nodes: the first string holds the range starts and the
        // second the range ends, pairing up as 0–3, 4–6 and 7–10, so eleven ids split four, three
        // and four.
        String[] ranges = splitter.distributeIdsEvenlyAcrossLogicalNodes(0, 10, 3);
        assertEquals("0,4,7", ranges[0]);
        assertEquals("3,6,10", ranges[1]);
    }

    @Test
    public void job49ClusteringMakesAClusterOfTheAcmeNamesThatTheReviewsClosePutsUnderItsParent() throws Exception {
        ClusteringInfoStruct clustering = new ClusteringInfoStruct();
        clustering.setInputSetId(cube.getId());
        clustering.setJobType(49);
        clustering.setJobName("clustering of suppliers");
        clustering.setUserId(USER);
        clustering.setDimensionToEnrich("Supplier");
        clustering.setMinmatchscore("0.3");
        clustering.setVenodrSemantics("true");
        Integer jobId = new DEJobServiceImpl().submitClusteringJob(clustering);
        assertEquals("RUNNING UNDER_REVIEW", describe(waitFor(jobId, "UNDER_REVIEW")));
        // The clustering runs as the child of type "45", which has a grid job of its own.
        JobData clusteringOnGrid = childOfType(jobId, "45");
        assertEquals("SUCCESS", clusteringOnGrid.getJobStatus());
        assertGridJobDone(clusteringOnGrid.getJobId());

        // A cluster head is a row flagged cluster_status 'true' with no cluster_pid; exactly one
        // must exist, and its three members point to it through cluster_pid.
        List<Map<String, Object>> parents = cubeDb().queryForList("SELECT Supplier_ID, ID FROM detail_Supplier"
                + " WHERE cluster_status = 'true' AND cluster_pid IS NULL");
        assertEquals(1, parents.size());
        Object parentId = parents.get(0).get("Supplier_ID");
        assertEquals("[ACME INC, Acme Inc., ACME Incorporated]", cubeDb().queryForList("SELECT FULL_NM FROM"
                + " detail_Supplier WHERE cluster_pid = ? ORDER BY ID", String.class, parentId).toString());
        assertEquals("CL-S1", parents.get(0).get("ID"));

        // Closing the review runs the child of type "11"; afterwards S1, S2 and S3 hang under the
        // head through PARENT_NODE_ID, and no row keeps the cluster flag.
        new DEJobServiceImpl().completeManualReviewJob(jobId);
        assertEquals("SUCCESS REVIEWED", describe(waitFor(jobId, null)));
        assertEquals("SUCCESS REVIEWED", describe(childOfType(jobId, "11")));
        assertEquals("[S1, S2, S3]", cubeDb().queryForList("SELECT ID FROM detail_Supplier WHERE PARENT_NODE_ID = ?"
                + " ORDER BY ID", String.class, parentId).toString());
        assertEquals(0, cubeDb().queryForInt("SELECT COUNT(*) FROM detail_Supplier WHERE cluster_status = 'true'"));
        assertFalse(CubeLockServiceProvider.getCubeLockService().isCubeLocked(cubeId));
    }

    @Test
    public void rollupWhoseProcedureFailsClearsItsInProgressFlag() throws Exception {
        // the procedure fails while the dimension's table is away
        cubeDb().update("DELETE FROM rollup_info WHERE rollup_table_name = 'Commodity_spend_rollups'");
        // With the Commodity detail table renamed away, the rollup's database procedure fails.
        cubeDb().execute("RENAME TABLE detail_Commodity TO detail_Commodity_away");
        try {
            // fail throws an AssertionError, which the catch below does not take, so the test
            // fails if rollup returns normally; only EPASSApplicationException counts as the
            // expected failure.
            new DEClassificationDBHelper().rollup(cube.getId(), "Commodity");
            fail("the rollup procedure ran");
        } catch (EPASSApplicationException expected) {
        } finally {
            // Runs whether or not the rollup threw, so later tests and the teardown find the table
            // under its usual name.
            cubeDb().execute("RENAME TABLE detail_Commodity_away TO detail_Commodity");
        }
        assertEquals("false", cubeDb().queryForObject("SELECT rollup_in_progress FROM rollup_info"
                + " WHERE rollup_table_name = 'Commodity_spend_rollups'", String.class));
    }

    @Test
    public void withoutAnActiveGridNodeTheJobFails() throws Exception {
        // This test runs last in name order; the node is stopped, and the grid controller must
        // mark it INACTIVE before the job is submitted.
        stopGridNode();
        waitForGridNodeStatus("INACTIVE");
        RuleInfoStruct rule = new RuleInfoStruct();
        rule.setInputSetId(cube.getId());
        rule.setUserId(USER);
        rule.setMapRuleType("true");
        Integer jobId = new DEJobServiceImpl().submitApplyRulesJob(rule);
        JobData job = waitFor(jobId, null);
        assertEquals("FAILED", job.getJobStatus());
        assertTrue(job.getJobStatusMessage(), job.getJobStatusMessage().contains("There are no active grid nodes"));
    }

    /**
     * The stand-in host in a JVM of its own with this test's class path and settings, on the port of the
     * grid_node_info row's URL (the README's grid node, 9083).
     */
    private static Process startGridNode() throws Exception {
        // The COMPUTATIONAL row with the lowest id is the node used here; waitForGridNodeStatus
        // reads that same row's status.
        String url = controlDb().queryForObject("SELECT url FROM grid_node_info WHERE node_type = 'COMPUTATIONAL'"
                + " ORDER BY grid_node_id LIMIT 1", String.class);
        String port = url.replaceFirst("^https?://[^:/]+:(\\d+)/.*$", "$1");
        List<String> command = new ArrayList<String>();
        // The child JVM runs on the same Java installation as the test.
        command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        // Each system property that starts with "epass." is passed to the child as a -D option, so
        // the node reads the same settings as this JVM.
        for (Map.Entry<Object, Object> p : System.getProperties().entrySet()) {
            if (String.valueOf(p.getKey()).startsWith("epass.")) {
                command.add("-D" + p.getKey() + "=" + p.getValue());
            }
        }
        command.add("-cp");
        // Uses Surefire's test class path when the build sets it, and this JVM's own class path
        // otherwise.
        command.add(System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")));
        command.add("org.plinthos.host.PlinthosHost");
        command.add(port);
        File log = new File("target/grid-node.log");
        // Standard error is merged into standard output, and both go to target/grid-node.log,
        // which is overwritten on each start.
        return new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start();
    }

    private static void stopGridNode() throws InterruptedException {
        if (gridNode != null) {
            // waitFor blocks until the process has ended, so when stopGridNode returns the node no
            // longer answers the controller.
            gridNode.destroy();
            gridNode.waitFor();
            gridNode = null;
        }
    }

    /** The grid controller pings the node row's URL and marks it ACTIVE or INACTIVE. */
    private static void waitForGridNodeStatus(String status) throws InterruptedException {
        // Polls every 500 ms, at most 120 times (about a minute), until some COMPUTATIONAL row has
        // the status. The assertion then checks the lowest-id row, so on a timeout the failure
        // shows that row's actual status.
        for (int i = 0; i < 120 && controlDb().queryForInt("SELECT COUNT(*) FROM grid_node_info WHERE status = ?"
                + " AND node_type = 'COMPUTATIONAL'", status) == 0; i++) {
            Thread.sleep(500);
        }
        assertEquals(status, controlDb().queryForObject("SELECT status FROM grid_node_info WHERE node_type ="
                + " 'COMPUTATIONAL' ORDER BY grid_node_id LIMIT 1", String.class));
    }

    /** The grid job of the job and its tasks, sent to the node and completed there. */
    static void assertGridJobDone(Integer jobId) {
        // The grid job is found by the client job's id stored as text; queryForInt throws unless
        // exactly one grid_job row matches.
        Integer gridJobId = controlDb().queryForInt("SELECT grid_job_id FROM grid_job WHERE client_id = ?",
                String.valueOf(jobId));
        // A distinct status list of just COMPLETED means that at least one task exists and every
        // task completed.
        assertEquals("[COMPLETED]", controlDb().queryForList("SELECT DISTINCT status FROM grid_task WHERE grid_job_id = ?",
                String.class, gridJobId).toString());
        // Exactly one task must record both the node it was sent to and that node's request id.
        assertEquals(1, controlDb().queryForInt("SELECT COUNT(*) FROM grid_task WHERE grid_job_id = ?"
                + " AND grid_node_id IS NOT NULL AND grid_node_request_id IS NOT NULL", gridJobId));
    }

    /** Waits until the job has ended or, if given, has the application level status. */
    static JobData waitFor(Integer jobId, String appLevelStatus) throws InterruptedException {
        JobData job = jobs.findJob(jobId);
        // Polls every 500 ms for at most 360 rounds (about three minutes) while the job is pending
        // or running, and stops early once appLevelStatus is given and matches. The last fetched
        // job is returned even after a timeout, so callers' assertions report the state it was
        // left in.
        for (int i = 0; i < 360 && (job.isPending() || job.isRunning())
                && !(appLevelStatus != null && appLevelStatus.equals(job.getAppLevelStatus())); i++) {
            Thread.sleep(500);
            job = jobs.findJob(jobId);
        }
        return job;
    }

    static JobData childOfType(Integer jobId, String jobType) {
        // Returns the first child whose job type equals the given string; job types are compared
        // as text.
        for (JobData child : jobs.findChildJobs(jobId)) {
            if (jobType.equals(child.getJobType())) {
                return child;
            }
        }
        // Throws an AssertionError, so a missing child fails the test instead of yielding null.
        throw new AssertionError("job " + jobId + " has no child of type " + jobType);
    }

    static String describe(JobData job) {
        // Joins the status and the application status with one space, e.g. "SUCCESS REVIEWED".
        return job.getJobStatus() + " " + job.getAppLevelStatus();
    }

    private static String categoryOf(String transactionId) {
        // queryForObject fails unless the transaction joins to exactly one category row.
        return cubeDb().queryForObject("SELECT c.ID FROM fact_spend_transaction f JOIN detail_Category c"
                + " ON c.Category_ID = f.Category_ID WHERE f.TRANSACTION_ID = ?", String.class, transactionId);
    }

    static JdbcTemplate cubeDb() {
        // Each call builds a new DriverManagerDataSource, which opens a fresh connection for each
        // statement without pooling. It reads cube, so it works only after the class setup has
        // run.
        JdbcInfo db = cube.getCubeDatabaseJdbcInfo();
        return new JdbcTemplate(new DriverManagerDataSource(db.getUrl(), db.getUser(), db.getPassword()));
    }

    private static JdbcTemplate controlDb() {
        EPASSConfig config = EPASSConfig.getInstance();
        // Builds a MySQL URL from the host, port and database name properties of the shared
        // configuration.
        String url = "jdbc:mysql://" + config.getProperty("epass.sa.ddl.controldb.host") + ":"
                + config.getProperty("epass.sa.ddl.controldb.port") + "/" + config.getProperty("epass.sa.ddl.cube.controldb");
        return new JdbcTemplate(new DriverManagerDataSource(url, config.getProperty("epass.sa.ddl.controldb.user"),
                config.getProperty("epass.sa.ddl.controldb.password")));
    }
}
