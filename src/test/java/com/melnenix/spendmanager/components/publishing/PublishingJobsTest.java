/*
 * Runs publishing, registration, import and online-feedback jobs end to end against a started web
 * application and grid node. Setup runs once for the class: it removes any cube left under the
 * same name, copies the test feed data into the configured root directory, registers the cube from
 * its cmdd, and processes it. Each test then submits its job through a service, and waitForEnd
 * polls the shared JobService until the job leaves its pending and running states. The static
 * fields are filled in setup and read by every test. Teardown removes the cube and stops both
 * servers.
 */
package com.melnenix.spendmanager.components.publishing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melnenix.config.WebXmlStart;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryService;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryServiceProvider;
import com.melnenix.spendmanager.components.cube.spi.job.CubeJobSubmissionServiceProvider;
import com.melnenix.spendmanager.components.cube.spi.job.DataIntegrityJobRuleInfo;
import com.melnenix.spendmanager.components.cube.spi.services.ConfigurationServiceProvider;
import com.melnenix.spendmanager.components.cube.spi.services.CubeServiceProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ImportPublishedCubeRequest;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.PrepareOnlineFeedbackRulesRequest;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ProcessOnlineFeedbackRequest;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.RuleInfoStruct;
import com.melnenix.spendmanager.components.publishing.spi.CubePublishingRequestData;
import com.melnenix.spendmanager.components.publishing.spi.DestinationCubeDbNameGenerator;
import com.melnenix.spendmanager.components.publishing.spi.job.PublishingJobSubmissionServiceProvider;
import com.melnenix.spendmanager.components.publishing.spi.registration.PublishAndRegisterCubeRequest;
import com.melnenix.spendmanager.components.publishing.spi.registration.RegisterPublishedCubeRequest;
import com.melnenix.spendmanager.constants.jobs.AppJobType;
import com.melnenix.spendmanager.coreservices.jobcontroller.spi.DEJobServiceProvider;
import com.melnenix.spendmanager.coreservices.jobs.JobData;
import com.melnenix.spendmanager.coreservices.jobs.JobService;
import com.melnenix.spendmanager.coreservices.jobs.JobServiceProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.plinthos.host.GridNodeSupport;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * Publishing, registering and importing a cube, each job submitted through its service to the job server that the
 * web application's start runs, with the grid node of the database copy (GridNodeSupport): the test cube of
 * src/test/resources/cube/jobtest, registered as "pubtest" and processed once for the class.
 */
public class PublishingJobsTest {

    /**
     * One name serves as the registry name, the feed directory name, and the seed for each unique
     * destination database name; tests also expect it back in the published attributes and the
     * dataset row.
     */
    private static final String CUBE = "pubtest";
    private static final String USER = "pubtest-user";
    /**
     * A relative path, resolved against the working directory; it must hold a data folder and
     * cube.cmdd.
     */
    private static final File TEST_CUBE = new File("src/test/resources/cube/jobtest");

    private static WebXmlStart webApp;
    private static JobService jobs;
    /**
     * Shared static state is set only in setup; cubeId stays null until the import succeeds, and
     * teardown checks for that null.
     */
    private static CubeConfiguration cube;
    private static String cubeId;

    @BeforeClass
    public static void startAndProcessTheTestCube() throws Exception {
        GridNodeSupport.start();
        webApp = new WebXmlStart();
        webApp.start();
        // Fetched after the web application has started; waitForEnd and findChildJobs both use it.
        jobs = JobServiceProvider.getJobService();

        CubeRegistryService registry = CubeRegistryServiceProvider.getCubeRegistry();
        // A cube left under the same name by an earlier run is removed, so that the import below
        // registers a fresh one.
        CubeConfiguration earlier = registry.findCube(null, CUBE);
        if (earlier != null) {
            CubeServiceProvider.getCubeService().removeCube(null, String.valueOf(earlier.getId()));
        }
        // The feed directory is deleted before the copy, so files from an earlier run cannot mix
        // with the test data.
        File feedDir = new File(ConfigurationServiceProvider.getConfigurationService().getRootDirectory(), CUBE);
        FileUtils.deleteDirectory(feedDir);
        FileUtils.copyDirectory(new File(TEST_CUBE, "data"), feedDir);
        // a tree: the test cube's S3 and S4 are each other's parent, which a publish refuses
        File suppliers = new File(feedDir, "supplier.csv");
        // If the exact row text is absent, replace leaves the file unchanged and the parent cycle
        // stays in place.
        FileUtils.writeStringToFile(suppliers, FileUtils.readFileToString(suppliers, "UTF-8").replace("S4,Delta,S3", "S4,Delta,"), "UTF-8");
        String cmdd = FileUtils.readFileToString(new File(TEST_CUBE, "cube.cmdd"), "UTF-8");
        // The cmdd's name attribute is rewritten so that the cube registers as CUBE rather than
        // under the test cube's own name.
        cube = registry.importCmdd(cmdd.replace("name=\"jobtest\"", "name=\"" + CUBE + "\""), CUBE, USER);
        cubeId = String.valueOf(cube.getId());
        Integer processJobId = CubeJobSubmissionServiceProvider.getService().submitProcessCubeJob(cube, USER,
                new ArrayList<DataIntegrityJobRuleInfo>(), false);
        // If the wait runs out, the status is still pending or running and this assertion fails.
        assertEquals("SUCCESS", waitForEnd(processJobId).getJobStatus());
    }

    @AfterClass
    public static void removeTheCubeAndStop() throws Exception {
        // The finally block stops the web application and then the grid node even when removing
        // the cube throws.
        try {
            if (cubeId != null) {
                CubeServiceProvider.getCubeService().removeCube(null, cubeId);
            }
        } finally {
            webApp.stop();
            GridNodeSupport.stop();
        }
    }

    @Test
    public void publishWritesTheDestinationDatabase() throws Exception {
        // Each test publishes to a newly generated database name, so the tests never share a
        // destination.
        String destination = new DestinationCubeDbNameGenerator().generateUniqueDatabaseName(CUBE);
        Integer jobId = PublishingJobSubmissionServiceProvider.getService().submitPublishingJob(publishRequest(destination), cubeId);
        JobData job = waitForEnd(jobId);
        // The job's status message is used as the failure text, which shows why a publish did not
        // succeed.
        assertEquals(job.getJobStatusMessage(), "SUCCESS", job.getJobStatus());

        JdbcTemplate published = db(destination);
        // SHOW TABLES is MySQL syntax and returns one table name per row.
        List<String> tables = published.queryForList("SHOW TABLES", String.class);
        for (String table : new String[] { "fact_spend_transaction_month", "ctl_data_set", "attributes",
                "hier_node_supplier", "flattened_supplier", "flattened_dimtime" }) {
            assertTrue(table + " in " + tables, tables.contains(table));
        }
        // The published attributes table carries the source cube's name under the CUBE.NAME key.
        assertEquals(CUBE, published.queryForObject("SELECT value FROM attributes WHERE name = 'CUBE.NAME'", String.class));
    }

    @Test
    public void publishAndRegisterMakesTheCubeAViewerDataset() throws Exception {
        // as the publish screen's action (PublishInputSetJobAction.publishCubeSARegistration) submits it
        String destination = new DestinationCubeDbNameGenerator().generateUniqueDatabaseName(CUBE);
        RegisterPublishedCubeRequest register = new RegisterPublishedCubeRequest();
        register.setDbName(destination);
        register.setCopyMetadataIfAvailable(false);
        PublishAndRegisterCubeRequest request = new PublishAndRegisterCubeRequest();
        request.setCubeId(cubeId);
        request.setPublishCubeRequest(publishRequest(destination));
        request.setRegisterCubeRequest(register);
        request.setUserId(USER);
        // Submits one parent job; its publish and register steps run as child jobs.
        Integer jobId = DEJobServiceProvider.getDEJobServiceImpl().submitPublishAndRegisterCubeJob(request);
        JobData job = waitForEnd(jobId);
        assertEquals(job.getJobStatusMessage(), "SUCCESS", job.getJobStatus());
        List<JobData> children = jobs.findChildJobs(jobId);
        // Exactly two children are expected, with the publish first and the registration second,
        // in the order findChildJobs returns them.
        assertEquals(2, children.size());
        assertEquals(AppJobType.JT_PublishCubeJob + " SUCCESS", children.get(0).getJobType() + " " + children.get(0).getJobStatus());
        assertEquals(AppJobType.JT_RegisterPublishedCubeJob + " SUCCESS", children.get(1).getJobType() + " " + children.get(1).getJobStatus());

        // the viewer's dataset of the published database, loaded, with the report engine of publish.reporting.engine
        Map<String, Object> dataset = new JdbcTemplate(WebXmlStart.controlDataSource()).queryForMap(
                "SELECT NAME, STATUS, ENABLED + 0 AS ENABLED, ANALYTICS_REPORTING_ENG_URL FROM dataset WHERE JDBC_URL = ?",
                "sdm:sdm@jdbc:mysql://127.0.0.1:3307/" + destination + "?characterEncoding=UTF-8");
        assertEquals(CUBE, dataset.get("NAME"));
        assertEquals("LOADED", dataset.get("STATUS"));
        // ENABLED + 0 in the query turns the flag into a number, which is why it is read through
        // Number here.
        assertEquals(1, ((Number) dataset.get("ENABLED")).intValue());
        assertEquals("http://127.0.0.1:9082/plinthos/gateway", dataset.get("ANALYTICS_REPORTING_ENG_URL"));
    }

    @Test
    public void importOfAPublishedCubeCreatesACube() throws Exception {
        String published = new DestinationCubeDbNameGenerator().generateUniqueDatabaseName(CUBE);
        // The import reads from a published database, so the publish must have succeeded first.
        Integer publishJobId = PublishingJobSubmissionServiceProvider.getService().submitPublishingJob(publishRequest(published), cubeId);
        assertEquals("SUCCESS", waitForEnd(publishJobId).getJobStatus());

        ImportPublishedCubeRequest request = new ImportPublishedCubeRequest();
        request.setSourceDbName(published);
        request.setUserId(USER);
        Integer jobId = DEJobServiceProvider.getDEJobServiceImpl().submitImportPublishedCubeJob(request);
        JobData job = waitForEnd(jobId);
        // The created cube's id is read before any assertion, so the finally block can remove the
        // cube even when an assertion fails.
        String createdCubeId = job.getPropertiesMap().get("CREATED_CUBE_ID");
        try {
            assertEquals(job.getJobStatusMessage(), "SUCCESS", job.getJobStatus());
            CubeConfiguration created = CubeRegistryServiceProvider.getCubeRegistry().findCubeConfiguration(createdCubeId);
            // a top-level import keeps the published database as the new cube's database
            assertEquals(published, job.getPropertiesMap().get("CREATED_CUBE_DATABASE_NAME"));
            assertEquals(published, created.getCubeDatabaseInfo().getDatabase());
            // Three fact rows are expected in the database the new cube now uses.
            assertEquals(3, db(published).queryForInt("SELECT COUNT(*) FROM fact_spend_transaction"));
        } finally {
            // The id is null if the job never created a cube, and then there is nothing to remove.
            if (createdCubeId != null) {
                CubeServiceProvider.getCubeService().removeCube(null, createdCubeId);
            }
        }
    }

    @Test
    public void onlineFeedbackRunsItsChildrenInOrder() throws Exception {
        // as 002's IntegrationJobProcessorTest submits it, on a published cube; no feedback rules to prepare
        String published = new DestinationCubeDbNameGenerator().generateUniqueDatabaseName(CUBE);
        Integer publishJobId = PublishingJobSubmissionServiceProvider.getService().submitPublishingJob(publishRequest(published), cubeId);
        assertEquals("SUCCESS", waitForEnd(publishJobId).getJobStatus());

        ImportPublishedCubeRequest importRequest = new ImportPublishedCubeRequest();
        importRequest.setSourceDbName(published);
        importRequest.setUserId(USER);
        PrepareOnlineFeedbackRulesRequest prepareRequest = new PrepareOnlineFeedbackRulesRequest();
        // The cube lock passes along the chain: preparation acquires it, the publish neither
        // acquires nor releases it, and the registration releases it.
        prepareRequest.setAcquireCubeLock(true);
        prepareRequest.setReleaseCubeLock(false);
        prepareRequest.setSourceDatasetId("sourceDatasetId");
        prepareRequest.setSourceFeedbackRuleSetId("none");
        prepareRequest.setUserId(USER);
        RuleInfoStruct applyRequest = new RuleInfoStruct();
        applyRequest.setAddRuleType("true");
        // A second unique name, so that the republish does not write over the database the import
        // read from.
        String republished = new DestinationCubeDbNameGenerator().generateUniqueDatabaseName(CUBE);
        CubePublishingRequestData publishRequest = publishRequest(republished);
        publishRequest.setAcquireCubeLock(false);
        publishRequest.setReleaseCubeLock(false);
        RegisterPublishedCubeRequest registerRequest = new RegisterPublishedCubeRequest();
        registerRequest.setUserId(USER);
        registerRequest.setDbName(republished);
        registerRequest.setCopyMetadataIfAvailable(false);
        registerRequest.setReleaseCubeLock(true);
        ProcessOnlineFeedbackRequest request = new ProcessOnlineFeedbackRequest();
        request.setUserId(USER);
        request.setImportCubeRequest(importRequest);
        request.setPrepareRulesRequest(prepareRequest);
        request.setApplyRulesRequest(applyRequest);
        request.setPublishCubeRequest(publishRequest);
        request.setRegisterCubeRequest(registerRequest);
        Integer jobId = DEJobServiceProvider.getDEJobServiceImpl().submitOnlineFeedbackJob(request);
        JobData job = waitForEnd(jobId);
        // The parent job's app-level id is taken as the created cube's id for cleanup.
        String createdCubeId = job.getAppLevelId();
        try {
            String children = "";
            // Each child adds "type status message, ", with a trailing separator, and a null
            // message prints as "null"; the string serves as both the failure text and the value
            // compared below.
            for (JobData child : jobs.findChildJobs(jobId)) {
                children += child.getJobType() + " " + child.getJobStatus() + " " + child.getJobStatusMessage() + ", ";
            }
            assertEquals(children, "SUCCESS", job.getJobStatus());
            // Expects the import, preparation, rule application, publish and registration children
            // in that order, with only the publish carrying a message that names its destination.
            assertEquals(AppJobType.JT_ImportPublishedCubeJob + " SUCCESS null, " + AppJobType.JT_PrepareOnlineFeedbackRulesJob
                    + " SUCCESS null, " + AppJobType.JT_RuleApplicationJob + " SUCCESS null, " + AppJobType.JT_PublishCubeJob
                    + " SUCCESS Published cube to " + republished + ", " + AppJobType.JT_RegisterPublishedCubeJob + " SUCCESS null, ",
                    children);
        } finally {
            if (createdCubeId != null) {
                CubeServiceProvider.getCubeService().removeCube(null, createdCubeId);
            }
        }
    }

    /**
     * Builds the plain publish request; callers that chain jobs change its lock flags afterwards.
     */
    private static CubePublishingRequestData publishRequest(String destination) {
        // as the publish screen's action (PublishInputSetJobAction.publishCube) submits it
        CubePublishingRequestData request = new CubePublishingRequestData();
        request.setAcquireCubeLock(true);
        request.setReleaseCubeLock(true);
        request.setCubeFormatVersion("");
        request.setDestinationCubeDbName(destination);
        request.setUserId(USER);
        return request;
    }

    /**
     * Polls every 500 ms for at most 600 rounds, about 300 seconds in all, and returns the last
     * state seen even if the job has not ended, so the caller's assertion reports a timeout as a
     * wrong status.
     */
    private static JobData waitForEnd(Integer jobId) throws InterruptedException {
        JobData job = jobs.findJob(jobId);
        for (int i = 0; i < 600 && (job.isPending() || job.isRunning()); i++) {
            Thread.sleep(500);
            job = jobs.findJob(jobId);
        }
        return job;
    }

    private static JdbcTemplate db(String database) {
        // DriverManagerDataSource opens a new connection for each request, so every query on the
        // template connects afresh to the named database.
        return new JdbcTemplate(new DriverManagerDataSource("jdbc:mysql://127.0.0.1:3307/" + database, "sdm", "sdm"));
    }
}
