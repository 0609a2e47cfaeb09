/*
 * Before any test runs, the setup starts the web application and gets the job services. It clears
 * any earlier cube and its feed directory, copies in fresh feeds, imports the cube and submits a
 * process job with missing-key rules, then waits for it to end. The tests share the static cube,
 * cubeId and feedDir set there. Each test submits its own job and polls it through waitForEnd,
 * then checks the job's status, its events' linked files, or the cube database through a fresh
 * cubeDb() template. The idSynchronization test changes rows of that database.
 */
package com.melnenix.spendmanager.components.cube.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fendano.Utility.EPASSConfig;
import com.melnenix.config.WebXmlStart;
import com.melnenix.spendmanager.components.cube.spi.connection.JdbcInfo;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryService;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryServiceProvider;
import com.melnenix.spendmanager.components.cube.spi.job.CubeJobSubmissionService;
import com.melnenix.spendmanager.components.cube.spi.job.CubeJobSubmissionServiceProvider;
import com.melnenix.spendmanager.components.cube.spi.job.DataIntegrityJobRuleInfo;
import com.melnenix.spendmanager.components.cube.spi.job.IdSyncRuleInfo;
import com.melnenix.spendmanager.components.cube.spi.locking.CubeLockServiceProvider;
import com.melnenix.spendmanager.components.cube.spi.services.ConfigurationServiceProvider;
import com.melnenix.spendmanager.components.cube.spi.services.CubeServiceProvider;
import com.melnenix.spendmanager.components.cubemanagement.spi.constants.CubeStatusType;
import com.melnenix.spendmanager.components.cubemanagement.spi.valueobjects.ExportInfoStruct;
import com.melnenix.spendmanager.components.dataenrichment.services.constants.DEJobConstants;
import com.melnenix.spendmanager.constants.jobs.AppJobType;
import com.melnenix.spendmanager.coreservices.jobcontroller.spi.DEJobServiceProvider;
import com.melnenix.spendmanager.coreservices.jobs.CannotRemoveRunningJobException;
import com.melnenix.spendmanager.coreservices.jobs.JobData;
import com.melnenix.spendmanager.coreservices.jobs.JobQuery;
import com.melnenix.spendmanager.coreservices.jobs.JobService;
import com.melnenix.spendmanager.coreservices.jobs.JobServiceProvider;
import com.melnenix.spendmanager.coreservices.jobs.JobStatus;
import com.melnenix.spendmanager.coreservices.jobs.events.JobEvent;
import com.melnenix.spendmanager.coreservices.jobs.events.JobEventServiceProvider;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * The cube jobs, each submitted through its service to the job dispatcher that the web application's start
 * runs, on the test cube of src/test/resources/cube/jobtest: a fact of three rows (T3 names the unknown
 * supplier S9), a Supplier dimension whose S3 and S4 are each other's parent, and a Category dimension.
 * The cube is registered and processed (job 61) once for the class and removed at the end.
 */
public class CubeJobsTest {

    /**
     * Passed as the cube name on import; it also names the feed directory and the export
     * subdirectory.
     */
    private static final String CUBE = "jobtest";
    /**
     * Recorded as the user of the import and of every submitted job.
     */
    private static final String USER = "jobtest-user";
    /**
     * Holds cube.cmdd, the data feeds and count.sql.
     */
    private static final File TEST_CUBE = new File("src/test/resources/cube/jobtest");

    private static WebXmlStart webApp;
    private static JobService jobs;
    private static CubeJobSubmissionService cubeJobs;
    /**
     * Reloaded after processing, so it carries the processed state that the tests read; no test
     * refreshes it.
     */
    private static CubeConfiguration cube;
    private static String cubeId;
    /**
     * The configuration root joined with the cube name, where the feeds are copied and where the
     * custom SQL file is placed.
     */
    private static File feedDir;
    /**
     * Parent of the three child jobs that the first test inspects.
     */
    private static Integer processJobId;

    @BeforeClass
    public static void startAndProcessTheTestCube() throws Exception {
        webApp = new WebXmlStart();
        webApp.start();
        jobs = JobServiceProvider.getJobService();
        cubeJobs = CubeJobSubmissionServiceProvider.getService();

        CubeRegistryService registry = CubeRegistryServiceProvider.getCubeRegistry();
        CubeConfiguration earlier = registry.findCube(null, CUBE);
        if (earlier != null) {
            // Removed through the cube service rather than only the registry, so everything
            // removeCube covers from an earlier run goes too.
            CubeServiceProvider.getCubeService().removeCube(null, String.valueOf(earlier.getId()));
        }
        feedDir = new File(ConfigurationServiceProvider.getConfigurationService().getRootDirectory(), CUBE);
        // Processing moves the feeds away, so the directory is rebuilt from the test data on each
        // run.
        FileUtils.deleteDirectory(feedDir);
        FileUtils.copyDirectory(new File(TEST_CUBE, "data"), feedDir);

        cube = registry.importCmdd(FileUtils.readFileToString(new File(TEST_CUBE, "cube.cmdd"), "UTF-8"), CUBE, USER);
        cubeId = String.valueOf(cube.getId());
        List<DataIntegrityJobRuleInfo> rules = new ArrayList<DataIntegrityJobRuleInfo>();
        // One rule per dimension, each enabling only the missing foreign key check.
        for (String dimension : new String[] { "Supplier", "Category" }) {
            DataIntegrityJobRuleInfo rule = new DataIntegrityJobRuleInfo();
            rule.setDimensionName(dimension);
            rule.setCheckMissingFksRuleEnable(true);
            rules.add(rule);
        }
        // Returns the parent job id; waitForEnd then blocks until the job leaves pending and
        // running, or until its 120 seconds of polling run out.
        processJobId = cubeJobs.submitProcessCubeJob(cube, USER, rules, false);
        waitForEnd(processJobId);
        // Re-read because processing changes the stored status to PROCESSED.
        cube = registry.findCubeConfiguration(cubeId);
    }

    @AfterClass
    public static void removeTheCubeAndStop() throws Exception {
        try {
            // cubeId stays null when setup failed before the import, so there is nothing to
            // remove.
            if (cubeId != null) {
                CubeServiceProvider.getCubeService().removeCube(null, cubeId);
            }
        } finally {
            // In finally, so the web application stops even if the cube removal throws.
            webApp.stop();
        }
    }

    @Test
    public void processAndValidateLoadsTheFactsAndReportsTheChecksFindings() throws Exception {
        JobData job = jobs.findJob(processJobId);
        assertEquals("SUCCESS", job.getJobStatus());
        // The parent succeeds as a job, but its application-level status matches the two check
        // children, which found problems.
        assertEquals("PARTIALLY_COMPLETE", job.getAppLevelStatus());
        List<JobData> children = jobs.findChildJobs(processJobId);
        assertEquals(3, children.size());
        // Relies on findChildJobs returning the children in the order processing, integrity check,
        // cycle check.
        JobData processing = children.get(0), integrity = children.get(1), cycles = children.get(2);
        assertEquals(AppJobType.JT_CubeProcessingJob + " SUCCESS SUCCESS", describe(processing));
        assertEquals(AppJobType.JT_DataIntegityCheck + " SUCCESS PARTIALLY_COMPLETE", describe(integrity));
        assertEquals(AppJobType.JT_CyclicReferenceCheck + " SUCCESS PARTIALLY_COMPLETE", describe(cycles));

        assertEquals(3, cubeDb().queryForInt("SELECT COUNT(*) FROM SPEND"));
        // T3 names the unknown supplier S9, so its row loads with no supplier system id.
        assertEquals(1, cubeDb().queryForInt("SELECT COUNT(*) FROM SPEND WHERE Supplier_sys_id IS NULL"));
        // 2020, its first quarter and January to March
        assertEquals(5, cubeDb().queryForInt("SELECT COUNT(*) FROM hier_node_dimtime"));
        assertEquals(CubeStatusType.PROCESSED, cube.getStatus());
        // Processing moves fact.csv out of the feed directory.
        assertFalse("the feeds are archived", new File(feedDir, "fact.csv").exists());

        // The missing-key file ends with the transaction that names S9.
        assertTrue(errorFileOf(integrity.getJobId(), "Supplier___MISSING_DIMENSION_KEY.csv").endsWith("[T3]"));
        String cycle = errorFileOf(cycles.getJobId(), "Supplier___CYCLIC_KEYS.csv");
        // S3 and S4 are each other's parent, so the file lists the cycle in both directions.
        assertTrue(cycle, cycle.contains("S3->S4") && cycle.contains("S4->S3"));
        assertFalse(CubeLockServiceProvider.getCubeLockService().isCubeLocked(cubeId));
    }

    @Test
    public void customSqlRunsThroughTheMysqlClientAndReportsItsStatusFile() throws Exception {
        // The job looks up the script by file name inside feedDir/CustomIndependentJob, so the
        // file must be copied there first.
        FileUtils.copyFile(new File(TEST_CUBE, "count.sql"), new File(feedDir, "CustomIndependentJob/count.sql"));
        Integer jobId = cubeJobs.submitExecuteCustomSqlJob(cube, "count.sql", USER);
        assertEquals("SUCCESS", waitForEnd(jobId).getJobStatus());
        // The job's single event links its status file by a file URI.
        String status = FileUtils.readFileToString(new File(new URI(onlyEvent(jobId).getResourceLink())), "UTF-8");
        // The column label followed by the count of the three fact rows.
        assertEquals("fact_rows\n3\n", status);
    }

    @Test
    public void idSynchronizationWritesTheParentAndFactIdsOfTheSystemIds() throws Exception {
        // C3 moved under C2 and T1 classified to C2, by system ids only
        cubeDb().update("UPDATE detail_Category a, detail_Category b SET a.PARENT_NODE_ID = b.Category_ID"
                + " WHERE a.ID = 'C3' AND b.ID = 'C2'");
        // The job must derive the legacy PARENT_ID and CATEGORY_ID from these system ids, which
        // the assertions below read.
        cubeDb().update("UPDATE fact_spend_transaction SET Category_ID = (SELECT Category_ID FROM detail_Category"
                + " WHERE ID = 'C2') WHERE TRANSACTION_ID = 'T1'");
        IdSyncRuleInfo rule = new IdSyncRuleInfo();
        rule.setDimensionName("Category");
        // Enables both kinds of sync for Category: parent ids in the dimension table and legacy
        // ids on the facts.
        rule.setRuleEnabledForDimParentIdSync(true);
        rule.setRuleEnabledForFactLegacyIdSync(true);
        List<IdSyncRuleInfo> rules = new ArrayList<IdSyncRuleInfo>();
        rules.add(rule);

        Integer jobId = cubeJobs.submitIdSynchronizationJob(cube, USER, rules);
        assertEquals("SUCCESS", waitForEnd(jobId).getJobStatus());
        assertEquals("C2", cubeDb().queryForObject("SELECT PARENT_ID FROM detail_Category WHERE ID = 'C3'", String.class));
        assertEquals("C2", cubeDb().queryForObject("SELECT CATEGORY_ID FROM SPEND WHERE TXN_ID = 'T1'", String.class));
    }

    @Test
    public void exportDimensionWritesTheDimensionTable() throws Exception {
        ExportInfoStruct export = new ExportInfoStruct();
        export.setDimensionToExport("Supplier");
        export.setInputSetId(cube.getId());
        export.setJobType(DEJobConstants.EXPORT_DIMENSION);
        export.setUserId(USER);
        // Submitted through the data enrichment job service, with the cube id as the input set id.
        Integer jobId = DEJobServiceProvider.getDEJobServiceImpl().submitExportDimDataJob(export);
        assertEquals("SUCCESS", waitForEnd(jobId).getJobStatus());

        // The configured location is joined directly with "jobtest/Supplier.csv".
        File exported = new File(EPASSConfig.getInstance().getProperty("epass.sa.ddl.export.dimension.location")
                + CUBE + "/Supplier.csv");
        List<String> lines = FileUtils.readLines(exported, "UTF-8");
        assertTrue(lines.get(0), lines.get(0).startsWith("ID,FULL_NM,PARENT_ID,"));
        // Seven lines: the header and six more.
        assertEquals(7, lines.size());
    }

    @Test
    public void structureChangeHoldsTheLockUntilCanceledAndCancelRestoresTheLastProcessedCmdd() throws Exception {
        CubeRegistryService registry = CubeRegistryServiceProvider.getCubeRegistry();
        // Matches only running structure change jobs of this cube and leaves out jobs without an
        // application-level id.
        JobQuery running = new JobQuery();
        running.setAppLevelId(cubeId);
        running.setIncludeNullAppLevelId(false);
        running.addJobType(AppJobType.JT_ManualCubeStructureChange);
        running.addJobStatus(JobStatus.RUNNING);
        Integer jobId = cubeJobs.startCubeStructureChangeJob(cube, USER);
        try {
            // as CubeManagementUIService finds a running structure change of the cube
            assertEquals(1, jobs.findJobs(running).size());
            assertTrue(CubeLockServiceProvider.getCubeLockService().isCubeLocked(cubeId));
            CubeConfiguration changing = registry.findCubeConfiguration(cubeId);
            // The CMDD can still be saved while the job holds the cube lock; only its description
            // changes.
            registry.saveCmdd(changing, changing.getCmdd().replace("description=\"test cube\"", "description=\"changed\""),
                    CUBE, USER);
            assertTrue(registry.findCubeConfiguration(cubeId).getCmdd().contains("description=\"changed\""));
            // Removing a running job must throw CannotRemoveRunningJobException, so fail is
            // reached only if the removal succeeds.
            jobs.removeJob(jobId);
            fail("a running job is removed");
        } catch (CannotRemoveRunningJobException expected) {
        } finally {
            // In finally, so the job is canceled even when a check above fails.
            jobs.cancelJob(jobId, "CANCEL_IN_PROGRESS");
        }
        // The cancel takes effect asynchronously, so the job is polled until it ends.
        JobData job = waitForEnd(jobId);
        assertEquals("CANCELED", job.getJobStatus());
        assertEquals(0, jobs.findJobs(running).size());
        assertFalse(CubeLockServiceProvider.getCubeLockService().isCubeLocked(cubeId));
        CubeConfiguration restored = registry.findCubeConfiguration(cubeId);
        // Canceling puts back the last processed CMDD, discarding the "changed" description saved
        // during the job.
        assertEquals(restored.getLastProcessedCmdd(), restored.getCmdd());
        assertEquals(CubeStatusType.PROCESSED, restored.getStatus());

        // A job that has ended can be removed, and its removal also takes its events.
        jobs.removeJob(jobId);
        assertNull(jobs.findJob(jobId));
        assertTrue(JobEventServiceProvider.getJobEventService().getEvents(jobId).isEmpty());
    }

    // ----------------------------------------------------------------------

    private static JobData waitForEnd(Integer jobId) throws InterruptedException {
        JobData job = jobs.findJob(jobId);
        // At most 240 polls 500 ms apart, about 120 seconds. The last state is returned even if
        // the job is still running, so the callers' status checks catch a timeout.
        for (int i = 0; i < 240 && (job.isPending() || job.isRunning()); i++) {
            Thread.sleep(500);
            job = jobs.findJob(jobId);
        }
        return job;
    }

    private static String describe(JobData job) {
        // Type, job status and application-level status joined by single spaces.
        return job.getJobType() + " " + job.getJobStatus() + " " + job.getAppLevelStatus();
    }

    private static JobEvent onlyEvent(Integer jobId) {
        List<JobEvent> events = JobEventServiceProvider.getJobEventService().getEvents(jobId);
        // Fails unless the job logged exactly one event.
        assertEquals(1, events.size());
        return events.get(0);
    }

    /** The error file that a job event links, with the given name. */
    private static String errorFileOf(Integer jobId, String name) throws Exception {
        for (JobEvent event : JobEventServiceProvider.getJobEventService().getEvents(jobId)) {
            // Matching "/" plus the name keeps a longer file name with the same ending from
            // matching.
            if (event.getResourceLink() != null && event.getResourceLink().endsWith("/" + name)) {
                // Trimmed, so the callers' endsWith checks ignore a trailing newline.
                return FileUtils.readFileToString(new File(new URI(event.getResourceLink())), "UTF-8").trim();
            }
        }
        // fail throws, so the return after it is never reached.
        fail("no event of job " + jobId + " links " + name);
        return null;
    }

    private static JdbcTemplate cubeDb() {
        // Each call builds a new template on the cube database from the static cube's JDBC info,
        // so it points at whatever database that configuration names.
        JdbcInfo db = cube.getCubeDatabaseJdbcInfo();
        DriverManagerDataSource dataSource = new DriverManagerDataSource(db.getUrl(), db.getUser(), db.getPassword());
        return new JdbcTemplate(dataSource);
    }
}
