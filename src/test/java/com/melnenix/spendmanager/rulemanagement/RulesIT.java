/*
 * Integration checks of the rule screens, rule application and transactional classification, run
 * against one cube for the whole class. Class setup starts the grid node, imports the test cube
 * under a unique name, processes it, and loads one map rule through SdmRulesService from an
 * in-memory CSV. The cube's name and id are kept in static fields for every test. Before each test
 * a new DataManagerBrowser selects the cube, so no session state carries over between tests. Rule
 * ids and statuses are scraped from the rules pages with regular expressions, and job outcomes
 * come from DataManagerBrowser.newestJobEnds.
 */
package com.melnenix.spendmanager.rulemanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryServiceProvider;
import com.melnenix.spendmanager.components.cube.spi.services.ConfigurationServiceProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.sdm.SdmRulesService;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.dao.RuleDao;
import com.melnenix.spendmanager.cubemanagementui.DataManagerBrowser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.plinthos.host.GridNodeSupport;

/**
 * The rule screens and the transactional classification over HTTP as the administrator, on the data enrichment test
 * cube of src/test/resources/dataenrichment (processed through the wizard's last page for the class, with one map rule: the facts of
 * supplier S4 go to category C2), with the grid node that the jobs' grid tasks go to (GridNodeSupport): the rules
 * listed, inactivated, searched and restored; their application (job 41); a transactional classification (job 48),
 * which waits for its review and is cancelled from the job list.
 */
public class RulesIT {

    private static final File TEST_CUBE = new File("src/test/resources/dataenrichment");
    /**
     * Admin job list used to find and cancel the classification job.
     */
    private static final String LIST = "/jobcontroller/JobListAction.do?operation=loadJobList&isSysAdminRequest=true";

    private static String cube;
    private static String cubeId;

    private DataManagerBrowser browser;

    @BeforeClass
    public static void processedCubeWithARule() throws Exception {
        GridNodeSupport.start();
        // The time suffix keeps each run's cube, feed folder and jobs apart from earlier runs.
        cube = "rulestest_" + System.currentTimeMillis();
        File feedDir = new File(ConfigurationServiceProvider.getConfigurationService().getRootDirectory(), cube);
        FileUtils.copyDirectory(new File(TEST_CUBE, "data"), feedDir);
        // The cmdd's name attribute detest is replaced with the run's name before the import.
        CubeConfiguration configuration = CubeRegistryServiceProvider.getCubeRegistry().importCmdd(
                FileUtils.readFileToString(new File(TEST_CUBE, "cube.cmdd"), "UTF-8").replace("name=\"detest\"",
                        "name=\"" + cube + "\""), cube, "admin");
        cubeId = String.valueOf(configuration.getId());
        // Processing must end SUCCESS or PARTIALLY_COMPLETE before rules can be loaded.
        assertTrue(new DataManagerBrowser().process(cubeId, cube).matches("SUCCESS|PARTIALLY_COMPLETE"));

        // Header row Supplier, Category, RULE_WEIGHT and one rule: supplier S4 maps to category C2
        // with weight 50.
        String rules = "Supplier,Category,RULE_WEIGHT\nS4,C2,50\n";
        RuleDao ruleDao = DataEnrichmentDaoProvider.getRuleDaoImpl();
        // The rule DAO is set up for this cube before the load, which receives the same DAO and
        // cube id.
        ruleDao.init(cubeId);
        // rules.length() is 39 characters, which equals the UTF-8 byte count because the text is
        // all ASCII.
        new SdmRulesService().loadRules(new ByteArrayInputStream(rules.getBytes("UTF-8")), "rules.csv", "Base", ruleDao,
                cubeId, true, "admin", rules.length());
    }

    @AfterClass
    public static void stopTheGridNode() throws Exception {
        GridNodeSupport.stop();
    }

    /** The administrator's session on the test cube (the wizard's first page names it). */
    @Before
    public void logInOnTheCube() throws Exception {
        // loadContent makes the cube the session's current cube for the rules and classification
        // requests.
        browser = new DataManagerBrowser();
        browser.post("/datamanager/factTableDefinition.do", "operation=loadContent&cubeId=" + cubeId);
    }

    @Test
    public void mapRulesAreListedInactivatedFoundByStatusAndRestored() throws Exception {
        // Map rules (ruleType=4) with the filter cleared; the regex takes the first rule's id and
        // the text of its status cell.
        String page = browser.post("/rulemanagement/manageRules.do", "operation=showRules&ruleType=4&clearSearch=true");
        Matcher rule = Pattern.compile("name=\"ruleId\" value=\"(\\d+)\"/>.*?<td class=\"status\">([^<]*)</td>",
                Pattern.DOTALL).matcher(page);
        assertTrue(page, rule.find());
        String ruleId = rule.group(1), active = rule.group(2);

        // The inactivate answer lists the rules again, and the rule's status must now differ from
        // the one first read.
        page = browser.post("/rulemanagement/manageRules.do", "operation=inactivateRules&ruleType=4&ruleId=" + ruleId);
        String inactive = statusOf(page, ruleId);
        assertFalse(page, active.equals(inactive));

        page = browser.post("/rulemanagement/manageRules.do", "operation=loadSearchScreen&ruleType=4");
        assertTrue(page, page.contains("Search rules"));
        // A search with status=0 and every other criterion empty must list the rule with its
        // inactive status.
        page = browser.post("/rulemanagement/manageRules.do", "operation=applySearchCriteria&ruleType=4&searchType="
                + "&searchDimension=&searchNode=&searchString=&status=0&logicalOperator=");
        assertEquals(page, inactive, statusOf(page, ruleId));

        // After the restore, the list that keeps the status search no longer shows the rule, and a
        // cleared list shows it with its first status again.
        browser.post("/rulemanagement/manageRules.do", "operation=restoreRules&ruleType=4&ruleId=" + ruleId);
        page = browser.post("/rulemanagement/manageRules.do", "operation=showRules&ruleType=4&isFromSearch=true");
        assertFalse(page, page.contains("value=\"" + ruleId + "\""));
        page = browser.post("/rulemanagement/manageRules.do", "operation=showRules&ruleType=4&clearSearch=true");
        assertEquals(page, active, statusOf(page, ruleId));
    }

    @Test
    public void ruleApplicationIsSubmittedAndEnds() throws Exception {
        String page = browser.post("/rulemanagement/applyRule.do", "operation=loadApplyRuleForm");
        assertTrue(page, page.contains("name=\"mapEnable\""));

        // Submits the map rules with weights, using weight 1; the newest job of the cube must end
        // in SUCCESS.
        page = browser.post("/rulemanagement/applyRule.do", "operation=submitApplyRuleJob&mapEnable=on&weightSelected=on&weight=1");
        assertEquals(page, "SUCCESS", browser.newestJobEnds(page, cube));
    }

    @Test
    public void transactionalClassificationIsSubmittedWaitsForItsReviewAndIsCancelled() throws Exception {
        String page = browser.post("/datamanager/transactionalClassification.do", "operation=openTransactionalClassificationForm");
        // The form must offer Category as a dimension to enrich and DESCRIPTION as the field to
        // classify from.
        assertTrue(page, page.contains("<option value=\"Category\">") && page.contains("<option value=\"DESCRIPTION\">"));

        page = browser.post("/datamanager/transactionalClassification.do", "operation=submitTransactionalClassificationJob"
                + "&jobName=transactional+classification&dimensionToEnrich=Category&enrichTransactionalField=DESCRIPTION"
                + "&minScore=0.2");
        // The classification stops at UNDER_REVIEW instead of ending, because it waits for its
        // review.
        assertEquals(page, "UNDER_REVIEW", browser.newestJobEnds(page, cube));

        // Group 1 of newestJob's pattern is the job id on the job list.
        Matcher row = DataManagerBrowser.newestJob(cube).matcher(browser.get(LIST));
        assertTrue(row.find());
        browser.post("/jobcontroller/cancelJob.do", "jobId=" + row.group(1));
        assertEquals("CANCELED", browser.newestJobEnds(browser.get(LIST), cube));
    }

    /**
     * Reads the status cell after the rule's checkbox; null when the rule is not on the page, so
     * the callers' asserts then fail.
     */
    private static String statusOf(String page, String ruleId) {
        Matcher status = Pattern.compile("value=\"" + ruleId + "\"/>.*?<td class=\"status\">([^<]*)</td>", Pattern.DOTALL)
                .matcher(page);
        return status.find() ? status.group(1) : null;
    }
}
