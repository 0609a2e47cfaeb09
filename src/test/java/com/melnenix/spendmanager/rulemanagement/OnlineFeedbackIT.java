/*
 * End-to-end check that a map suggested in the viewer becomes a rule through the online feedback
 * job. Class setup runs once: it gives the admin user a mail address and the root role, starts a
 * Wiser SMTP server and the grid node, imports, processes and publishes the test cube under a
 * unique name, and turns feedback on in the admin dataset editor. The values it finds are kept in
 * static fields (cube, dataset, publishedDb, smtp) for the test. openTheDataset, overridden from
 * ViewerSession, logs in and selects the dataset, leaving authCode set for the accept call. The
 * test suggests, accepts and submits the map, polls the job table for the job's end, then checks
 * the imported cube's rules page and the captured mails.
 */
package com.melnenix.spendmanager.rulemanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melnenix.mvc.controllers.admin.AdminSession;
import com.melnenix.spendmanager.cubemanagementui.DataManagerBrowser;
import com.melnenix.viewer.ViewerSession;

import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryServiceProvider;
import com.melnenix.spendmanager.components.cube.spi.services.ConfigurationServiceProvider;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.MimeMessage;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.plinthos.host.GridNodeSupport;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.subethamail.wiser.Wiser;
import org.subethamail.wiser.WiserMessage;

/**
 * Online feedback over HTTP, with an SMTP server on 127.0.0.1 (SubEthaSMTP's Wiser, on the pom's
 * mail.smtp.port) and the grid node (GridNodeSupport): the data enrichment test cube (src/test/resources/dataenrichment, with the rule dimension of Category) processed, published
 * and registered from the data manager screens, whose dataset thereby has a published cube and the feedback server
 * (admin ticks its feedback switches on the dataset's edit page; admin with a mail address, in the role root). In the viewer admin
 * suggests a map of the category Goods General (the leaf of the facts of Goods) onto
 * Consulting, accepts it and submits it from the feedback list: the feedback
 * server submits the online feedback job, whose rules step makes the map rule that the rules screens of the job's
 * imported cube list; the job's owner gets the mails of its submit and completion.
 */
public class OnlineFeedbackIT extends ViewerSession {

    /**
     * JdbcTemplate on the control database, shared by setup and the test; each statement gets its
     * own connection from the DriverManagerDataSource.
     */
    private static final JdbcTemplate CONTROL = new JdbcTemplate(new DriverManagerDataSource(
            "jdbc:mysql://127.0.0.1:3307/expensemap", "sdm", "sdm"));

    /**
     * Holds the feed data folder and the cube.cmdd whose cube name detest is replaced with the
     * run's own name.
     */
    private static final File TEST_CUBE = new File("src/test/resources/dataenrichment");

    private static Wiser smtp;
    private static String cube;
    private static String dataset;
    private static String publishedDb;

    @BeforeClass
    public static void aRegisteredDatasetWithFeedbackAndAMailServer() throws Exception {
        // Owner mails go to this address; the test later keeps only messages whose envelope
        // receiver is this address.
        CONTROL.update("UPDATE obj_person SET EMAIL = 'admin@localhost' WHERE USERNAME = 'admin'");
        // The root role is created only when no role of that name exists, and INSERT IGNORE lets
        // the role assignment run again on a database that already has it.
        if (CONTROL.queryForInt("SELECT COUNT(*) FROM obj_role WHERE FNAME = 'root'") == 0) {
            CONTROL.update("INSERT INTO obj_role (ROLE_ID, FNAME, FDESCRIPTION) VALUES ('olftest-root', 'root', 'root')");
        }
        CONTROL.update("INSERT IGNORE INTO ref_role_user (USER_ID, ROLE_ID) SELECT p.PERSON_ID, r.ROLE_ID FROM obj_person p,"
                + " obj_role r WHERE p.USERNAME = 'admin' AND r.FNAME = 'root'");
        smtp = new Wiser();
        smtp.setHostname("127.0.0.1");
        // Integer.getInteger reads the mail.smtp.port system property and falls back to 2525 when
        // it is unset.
        smtp.setPort(Integer.getInteger("mail.smtp.port", 2525));
        smtp.start();
        GridNodeSupport.start();

        // The time suffix gives each run a new cube name, so its feed folder and dataset do not
        // clash with those of earlier runs.
        cube = "olftest_" + System.currentTimeMillis();
        File feedDir = new File(ConfigurationServiceProvider.getConfigurationService().getRootDirectory(), cube);
        FileUtils.copyDirectory(new File(TEST_CUBE, "data"), feedDir);
        // The cmdd is imported with its name attribute set to the run's name; the id of the
        // returned configuration is the cube id for the browser steps.
        String cubeId = String.valueOf(CubeRegistryServiceProvider.getCubeRegistry().importCmdd(FileUtils.readFileToString(
                new File(TEST_CUBE, "cube.cmdd"), "UTF-8").replace("name=\"detest\"", "name=\"" + cube + "\""), cube, "admin").getId());
        DataManagerBrowser browser = new DataManagerBrowser();
        // Processing may end partially complete and still count as a success here.
        assertTrue(browser.process(cubeId, cube).matches("SUCCESS|PARTIALLY_COMPLETE"));
        // Selects the cube for the session, because the publish requests that follow name no cube.
        browser.post("/datamanager/factTableDefinition.do", "operation=loadContent&cubeId=" + cubeId);
        browser.post("/datamanager/prePublishInputSetJob.do", "");
        String page = browser.post("/datamanager/publishInputSetJob.do", "operation=publishCubeSARegistration&cubeVersionInExternalForm=");
        // newestJobEnds waits for the cube's newest job, found from this page, and returns its
        // final status; the publish and registration must succeed.
        assertEquals(page, "SUCCESS", browser.newestJobEnds(page, cube));

        // The registration's dataset row, found by the cube name, gives the dataset id, the
        // published database's URL and the feedback server.
        Map<String, Object> registered = CONTROL.queryForMap("SELECT DS_ID, JDBC_URL, FEEDBACK_SERVER FROM dataset WHERE NAME = ?", cube);
        dataset = (String) registered.get("DS_ID");
        // Keeps the last path segment of the JDBC URL without its query; for example, a URL ending
        // in /olftest_1_a?useUnicode=true gives olftest_1_a.
        publishedDb = ((String) registered.get("JDBC_URL")).replaceFirst("^.*/([^/?]+)(\\?.*)?$", "$1");
        assertEquals("http://127.0.0.1:8080/expensemap/rulemanagement/SubmitOnlineFeedBack",
                registered.get("FEEDBACK_SERVER"));
        AdminSession admin = new AdminSession("admin", "admin");
        page = admin.get("/editDataset.xhtm?datasetId=" + dataset);
        List<String> fields = AdminSession.fields(page);
        // The text area's current content is read from the page, unescaped and set into the posted
        // fields, so the save keeps the history notes along with the switched-on feedback flags.
        AdminSession.set(fields, "historyNotes", AdminSession.unescape(AdminSession.find(page, "(?s)name=\"historyNotes\">(.*?)</textarea>")));
        AdminSession.set(fields, "feedbackEnabled", "true");
        AdminSession.set(fields, "onlineFeedbackEnabled", "true");
        // The fields go out as a flat array of names and values.
        admin.post("/saveDataset.xhtm", fields.toArray(new String[fields.size()]));
    }

    @AfterClass
    public static void stop() throws Exception {
        // The finally block stops the mail server even if stopping the grid node throws; the null
        // check covers a setup that failed before the server was created.
        try {
            GridNodeSupport.stop();
        } finally {
            if (smtp != null) {
                smtp.stop();
            }
        }
    }

    @Override
    public void openTheDataset() throws Exception {
        // Installs a JVM-wide cookie store that accepts every cookie, so the session cookie set at
        // login is kept for the requests that follow.
        java.net.CookieHandler.setDefault(new java.net.CookieManager(null, java.net.CookiePolicy.ACCEPT_ALL));
        get("/");
        // Container form login after a first request to the application root.
        post("/j_security_check", "j_username=admin&j_password=admin");
        String page = get("/cubeSelectPage.do?selectedDataSetId=" + dataset + "&refreshType=dataset");
        // The selection page's AuthCode is URL-encoded once and kept, so it can be reused for
        // processSelectedCube here and for the accept call in the test.
        authCode = URLEncoder.encode(value(page, "AuthCode"), "UTF-8");
        post("/processSelectedCube.do", "selectedDataSetId=" + dataset + "&AuthCode=" + authCode);
    }

    @Test
    public void aSubmittedMapBecomesARuleOfTheOnlineFeedbackJobsCubeAndItsOwnerIsMailed() throws Exception {
        // The target node's id is read from the published cube's database, named by publishedDb
        // from setup.
        String consulting = new JdbcTemplate(new DriverManagerDataSource("jdbc:mysql://127.0.0.1:3307/" + publishedDb, "sdm", "sdm"))
                .queryForObject("SELECT CATEGORY_ID FROM detail_category WHERE FULL_NM = 'Consulting'", String.class);
        get("/SearchDimensionAction.do?operation=searchDimensions");
        // Searches CATEGORY for full names containing general; the result page's selectedNodes
        // value is posted back as the selection that SaveAndApply applies.
        String results = post("/SearchDimensionAction.do", "operation=searchResults&newSearch=true&pageNo=1&searchDimensionSelected=CATEGORY"
                + "&attributeSelected=FULL_NM&searchFilter=Contains&selectedSearchFilterType=string&searchKeyword=general");
        post("/SearchDimensionAction.do", "operation=SaveAndApply&searchDimensionSelected=CATEGORY&attributeSelected=FULL_NM&selectedNodes="
                + URLEncoder.encode(value(results, "selectedNodes"), "UTF-8"));
        // The suggest form supplies a fresh AuthCode, which the map post must carry.
        String form = get("/feedback/ManageSuggestFeedbackAction.do?dimension=CATEGORY&operation=suggest&feedbackType=Map");
        String page = post("/feedback/ManageSuggestFeedbackAction.do", "operation=map&feedbackType=Map&dimension=CATEGORY&AuthCode="
                + URLEncoder.encode(value(form, "AuthCode"), "UTF-8") + "&destinationNodeId=" + consulting + "&comment=General+goods+are+consulting");
        // An accepted suggestion answers with the dimension view.
        assertTrue(page, page.contains("Dimension view"));

        String list = get("/showFeedBackListform.xhtm");
        // Criteria shared by the fetch, accept and submit calls: the list form's default dates,
        // times covering the whole day and only Map feedback; each call adds its own disposition.
        String search = "search.startSearchDate=" + URLEncoder.encode(value(list, "search.startSearchDate"), "UTF-8")
                + "&search.startSearchTime=T00:00"
                + "&search.endSearchDate=" + URLEncoder.encode(value(list, "search.endSearchDate"), "UTF-8")
                + "&search.endSearchTime=T23:59&search.feedbackTypeSelected=Map";
        String found = post("/fetchFeedbackList.jxhtm", search + "&search.disposition=Open");
        // Takes the first id in the JSON answer as the suggestion just made.
        Matcher id = Pattern.compile("\"id\":\"([^\"]+)\"").matcher(found);
        assertTrue(found, id.find());
        post("/acceptFeedback.jxhtm", search + "&search.disposition=Open&AuthCode=" + authCode + "&feedbackIds=" + id.group(1));
        found = post("/submitFeedback.jxhtm", search + "&search.disposition=Accepted&feedbackIds=" + id.group(1));
        // Once submitted, the suggestion's disposition reads Submitted.
        assertTrue(found, found.contains("\"disposition\":\"Submitted\"") || found.contains("Submitted"));

        // the online feedback job (56) of the feedback server, to its end
        Integer jobId = null;
        // Up to 600 polls half a second apart (about five minutes) for the newest job of this type
        // named after the cube; PENDING and RUNNING keep polling, and any other status ends the
        // loop and must be SUCCESS.
        for (int i = 0; i < 600; i++) {
            List<Map<String, Object>> jobs = CONTROL.queryForList("SELECT id, job_status, job_status_message FROM job WHERE job_type = '56'"
                    + " AND job_name = ? ORDER BY id DESC", "Online feedback of " + cube);
            if (!jobs.isEmpty() && !String.valueOf(jobs.get(0).get("job_status")).matches("PENDING|RUNNING")) {
                jobId = ((Number) jobs.get(0).get("id")).intValue();
                assertEquals(jobs.toString(), "SUCCESS", jobs.get(0).get("job_status"));
                break;
            }
            Thread.sleep(500);
        }
        // jobId stays null when no job ended within the polling window.
        assertTrue("the online feedback job ends", jobId != null);
        // The job's app_level_id holds the id of the cube it imported, whose rules are checked
        // next.
        String importedCubeId = CONTROL.queryForObject("SELECT app_level_id FROM job WHERE id = ?", String.class, jobId);

        // the rules screens of the imported cube list the map rule onto Consulting, from ProcessOnlineFeedbackRules's file
        DataManagerBrowser browser = new DataManagerBrowser();
        // Selects the imported cube so the rules page lists its rules.
        browser.post("/datamanager/factTableDefinition.do", "operation=loadContent&cubeId=" + importedCubeId);
        String rules = browser.post("/rulemanagement/manageRules.do", "operation=showRules&ruleType=4&clearSearch=true");
        // The map rule must point at Consulting's id with the suggestion's comment, and the
        // listing must show a source name starting with ExportOnlineFeedbackXml_.
        assertTrue(rules, rules.contains("CATEGORY=" + consulting + "</td><td>General goods are consulting") && rules.contains(">1 ExportOnlineFeedbackXml_"));

        // the owner's mails: the submit's and the completion's, with the job's name
        List<String> mails = new ArrayList<String>();
        // Only messages sent to the admin's address whose content names this run's cube are kept,
        // so mail about other cubes does not count.
        for (WiserMessage mail : smtp.getMessages()) {
            MimeMessage message = mail.getMimeMessage();
            if ("admin@localhost".equals(mail.getEnvelopeReceiver()) && String.valueOf(message.getContent()).contains(cube)) {
                mails.add(message.getSubject());
            }
        }
        assertTrue(mails.toString(), mails.contains("Sdm job submit notification mail subject.")
                && mails.contains("OLF request successfully completed mail subject."));
    }

    /**
     * Finds the first tag whose name attribute equals name and that has a value attribute after it
     * in the same tag; Pattern.quote keeps dots such as those in search.startSearchDate literal,
     * and a missing field fails the test with the page.
     */
    private static String value(String page, String name) {
        Matcher m = Pattern.compile("name=\"" + Pattern.quote(name) + "\"[^>]*value=\"([^\"]*)\"").matcher(page);
        assertTrue(page, m.find());
        return m.group(1);
    }
}
