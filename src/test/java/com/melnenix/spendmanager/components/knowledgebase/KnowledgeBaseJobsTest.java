/*
 * Drives the knowledge base load, classification and clean through the started web application,
 * and checks the resulting tables, index folders and archive files. Tests run in name order t1 to
 * t4, and each depends on the earlier ones: t2 reads the index that t1 built, t3 removes what t1
 * loaded, and t4 expects no TEST row left. copyFeeds and loadRequest are public and static, so
 * KnowledgeBaseClassificationJobsTest uses them too.
 */
package com.melnenix.spendmanager.components.knowledgebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.springframework.jdbc.core.JdbcTemplate;

import com.fendano.Utility.EPASSConfig;
import com.melnenix.config.WebXmlStart;
import com.melnenix.spendmanager.components.knowledgebase.classification.vectorspacemodel.utils.ClassifierProxy;
import com.melnenix.spendmanager.components.knowledgebase.services.KnowledgeBaseJobSubmissionServiceImpl;
import com.melnenix.spendmanager.components.knowledgebase.services.dao.KnowledgeBaseDaoHelper;
import com.melnenix.spendmanager.components.knowledgebase.spi.KnowledgeBaseConfigurationService;
import com.melnenix.spendmanager.components.knowledgebase.spi.KnowledgeBaseConfigurationServiceProvider;
import com.melnenix.spendmanager.components.knowledgebase.spi.classification.ClassificationMatch;
import com.melnenix.spendmanager.components.knowledgebase.spi.classification.Classifier;
import com.melnenix.spendmanager.components.knowledgebase.spi.job.CleanKbRequestVo;
import com.melnenix.spendmanager.components.knowledgebase.spi.job.LoadKbRequestVo;
import com.melnenix.spendmanager.coreservices.jobs.JobData;
import com.melnenix.spendmanager.coreservices.jobs.JobServiceProvider;

/**
 * The knowledge base jobs as the started web application runs them (WebXmlStart), submitted through
 * KnowledgeBaseJobSubmissionServiceImpl: 7 loads the feeds of src/test/resources/kb (type UNSPSC, tag
 * TEST), the classifier reads its index, 36 removes it; a concept feed without PARENT ID fails.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class KnowledgeBaseJobsTest {

    private static final String VERSION = "1.0";
    private static final String CONCEPT_TABLE = "UNSPSC_publish_concept_1_0";
    private static final String INSTANCE_TABLE = "UNSPSC_publish_instance_1_0";

    private static WebXmlStart webApp;
    private static JdbcTemplate kbDb;
    /**
     * Set by copyFeeds rather than at declaration, so loadRequest works only after copyFeeds has
     * run.
     */
    private static KnowledgeBaseConfigurationService kbConfig;
    private static final EPASSConfig config = EPASSConfig.getInstance();

    @BeforeClass
    public static void start() throws Exception {
        webApp = new WebXmlStart();
        webApp.start();
        kbDb = new JdbcTemplate(KnowledgeBaseDaoHelper.getKnowledgeBaseDataSource());
        copyFeeds();
    }

    /** The test feeds into the default feed folder, the lexicon where a load reads it. */
    public static void copyFeeds() throws Exception {
        kbConfig = KnowledgeBaseConfigurationServiceProvider.getService();
        // Copies the whole test folder, including the missing-header subfolder that t4 loads from.
        FileUtils.copyDirectory(new File("src/test/resources/kb"), new File(kbConfig.getDefaultFeedDirectory()));
        // the lexicon that a load copies into the index's boosting folder
        FileUtils.copyFileToDirectory(new File("src/test/resources/kb/lexicon.csv"), new File(indexDirectory()));
    }

    @AfterClass
    public static void stop() {
        // kbDb is null if start failed before setting it.
        if (kbDb != null) {
            // the failed load's concept table
            kbDb.execute("DROP TABLE IF EXISTS " + CONCEPT_TABLE);
        }
        if (webApp != null) {
            webApp.stop();
        }
    }

    @Test
    public void t1LoadPublishesVersionTablesIndexAndArchive() throws Exception {
        File archive = new File(config.getProperty("epass.sa.kb.archive.directory"));
        // An archive folder that does not exist yet counts as zero entries; after the load it must
        // hold one more.
        int archivesBefore = archive.exists() ? archive.list().length : 0;

        JobData job = waitFor(new KnowledgeBaseJobSubmissionServiceImpl().submitLoadKnowledgeBaseJob(
                loadRequest(kbConfig.getDefaultFeedDirectory())));

        assertEquals(job.getJobStatusMessage(), "SUCCESS", job.getJobStatus());
        assertEquals("SUCCESS", job.getAppLevelStatus());
        // VERSION is concatenated without quotes, so the version column is compared to it as a
        // number.
        assertEquals(1, kbDb.queryForInt("SELECT COUNT(*) FROM publish_kb_info"
                + " WHERE kb_type = 'UNSPSC' AND tag = 'TEST' AND version = " + VERSION));
        // the three concepts under the root concept, with their paths
        assertEquals(4, kbDb.queryForInt("SELECT COUNT(*) FROM " + CONCEPT_TABLE));
        assertEquals("Root Commodity>Information Technology>Computers", kbDb.queryForObject(
                "SELECT full_tree_path FROM " + CONCEPT_TABLE + " WHERE id = '43211500'", String.class));
        // The path ids follow the names: root id 1, then 43000000, then the concept itself.
        assertEquals("1>43000000>43211500", kbDb.queryForObject(
                "SELECT full_tree_path_ids FROM " + CONCEPT_TABLE + " WHERE id = '43211500'", String.class));
        assertEquals(5, kbDb.queryForInt("SELECT COUNT(*) FROM " + INSTANCE_TABLE));
        assertEquals("A4", kbDb.queryForObject("SELECT Size FROM " + INSTANCE_TABLE + " WHERE id = '1003'", String.class));
        // An empty kb_lock table shows that the load released its lock.
        assertEquals(0, kbDb.queryForInt("SELECT COUNT(*) FROM kb_lock"));
        // The version's index folder is test/_1_0, holding standard and accumulated indexes and
        // the copied lexicon under boosting.
        assertTrue(new File(indexDirectory(), "test/_1_0/standard/segments.gen").exists());
        assertTrue(new File(indexDirectory(), "test/_1_0/accumulated/segments.gen").exists());
        assertTrue(new File(indexDirectory(), "test/_1_0/boosting/lexicon.csv").exists());
        assertEquals(archivesBefore + 1, archive.list().length);
    }

    @Test
    public void t2ClassifierProxyClassifiesATextAgainstTheLoadedIndex() {
        // The classifier is opened for version string TEST(1.0), with the index location taken
        // from the KB_TRAINING_DATA_FILES_LOCATION property.
        Classifier classifier = ClassifierProxy.getCommodityClassifier(
                config.getProperty("KB_TRAINING_DATA_FILES_LOCATION"), "TEST(" + VERSION + ")");
        try {
            // With a minimum score of 0.0, the first match must be the Computers concept with its
            // full path.
            List<ClassificationMatch> matches = ClassifierProxy.classify(classifier, "laptop computer", 0.0);
            assertNotNull(matches);
            assertFalse(matches.isEmpty());
            assertEquals("43211500", matches.get(0).getConceptId());
            assertEquals("Root Commodity>Information Technology>Computers", matches.get(0).getFullTreePath());
        } finally {
            // The indices are released in finally, even when an assertion fails, before t3 deletes
            // the index folder.
            classifier.getConfiguration().releaseIndices();
        }
    }

    @Test
    public void t3CleanRemovesVersionTablesAndIndex() throws Exception {
        CleanKbRequestVo request = new CleanKbRequestVo();
        request.setKbType("UNSPSC");
        request.setKbVersion("TEST(" + VERSION + ")");
        request.setUserId("test");

        JobData job = waitFor(new KnowledgeBaseJobSubmissionServiceImpl().submitCleanKnowledgeBaseJob(request));

        assertEquals("SUCCESS", job.getJobStatus());
        assertEquals("SUCCESS", job.getAppLevelStatus());
        assertEquals(0, kbDb.queryForInt("SELECT COUNT(*) FROM publish_kb_info WHERE tag = 'TEST'"));
        // Searches information_schema in the current database for both version tables; neither may
        // remain.
        assertEquals(0, kbDb.queryForInt("SELECT COUNT(*) FROM information_schema.tables"
                + " WHERE table_schema = DATABASE() AND table_name IN (?, ?)",
                new Object[] { CONCEPT_TABLE, INSTANCE_TABLE }));
        // The version's index folder must be gone as well.
        assertFalse(new File(indexDirectory(), "test/_1_0").exists());
    }

    @Test
    public void t4LoadOfAConceptFeedWithoutParentIdFailsWithTheLoadersMessage() throws Exception {
        JobData job = waitFor(new KnowledgeBaseJobSubmissionServiceImpl().submitLoadKnowledgeBaseJob(
                loadRequest(kbConfig.getDefaultFeedDirectory() + "missing-header/")));

        assertEquals("FAILED", job.getJobStatus());
        // The status message must equal the loader's two-line message exactly.
        assertEquals("Concept file is not in the expected format.\n"
                + "Concept file is missing mandatory column => PARENT ID", job.getJobStatusMessage());
        // The failed load publishes no TEST row and leaves no lock behind.
        assertEquals(0, kbDb.queryForInt("SELECT COUNT(*) FROM publish_kb_info WHERE tag = 'TEST'"));
        assertEquals(0, kbDb.queryForInt("SELECT COUNT(*) FROM kb_lock"));
    }

    /**
     * Builds a load request of type UNSPSC and tag TEST for the given folder, using the configured
     * default feed file names; it needs kbConfig, so copyFeeds must have run first.
     */
    public static LoadKbRequestVo loadRequest(String feedDirectory) {
        LoadKbRequestVo request = new LoadKbRequestVo();
        request.setKbType("UNSPSC");
        request.setKbTag("TEST");
        request.setKbDescription("test feeds");
        request.setConceptFeedFile(kbConfig.getDefaultConceptFeedFileName());
        request.setAttributeFeedFile(kbConfig.getDefaultAttributeFeedFileName());
        request.setInstanceFeedFile(kbConfig.getDefaultInstanceFeedFileName());
        request.setFeedDirectory(feedDirectory);
        request.setUserId("test");
        return request;
    }

    private static String indexDirectory() {
        // This property names the index root that copyFeeds copies the lexicon into and that t1
        // and t3 inspect.
        return config.getProperty("epass.sa.kb.training.data.files.location");
    }

    private static JobData waitFor(Integer jobId) throws InterruptedException {
        JobData job = JobServiceProvider.getJobService().findJob(jobId);
        // Polls every 500 ms for up to 240 rounds (about two minutes) until the job is complete,
        // and returns the last state even if it is not.
        for (int i = 0; i < 240 && !job.isComplete(); i++) {
            Thread.sleep(500);
            job = JobServiceProvider.getJobService().findJob(jobId);
        }
        return job;
    }
}
