/*
 * Integration checks of the job list screens, driven through DataManagerBrowser against a cube
 * created fresh for each test. Setup saves a fact definition on that cube, which starts a
 * structure change job, and scrapes that job's id from the cleared list into jobId. The tests then
 * call the list, search, cancel and remove actions with that id, and after each test the structure
 * change is cancelled again through the browser. Status changes arrive asynchronously, so
 * statusBecomes polls the list page until the expected status shows. One test writes its own job
 * rows straight into the control database.
 */
package com.melnenix.spendmanager.jobcontrollerui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melnenix.spendmanager.components.cube.spi.cmdd.CubeCmddUtils;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryServiceProvider;
import com.melnenix.spendmanager.cubemanagementui.DataManagerBrowser;
import com.melnenix.spendmanager.framework.database.idgenerator.IdGenerator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * The job list's screens over HTTP as the administrator, on the structure change (job 54) that the cube wizard's
 * fact step starts on a new cube: the list and its search, cancel (which takes the new cube back to its basic
 * structure) and remove; and the list holding a classification whose review was closed.
 */
public class JobListIT {

    /**
     * Admin job list; tests append clearSearch or theAction, and without clearSearch=true the list
     * keeps the session's last applied search, as searchByJobNameListsTheJob shows.
     */
    private static final String LIST = "/jobcontroller/JobListAction.do?operation=loadJobList&isSysAdminRequest=true";

    private DataManagerBrowser browser;
    private String cubeId;
    private String jobId;

    @Before
    public void structureChangeOfANewCube() throws Exception {
        cubeId = DataManagerBrowser.newCube();
        browser = new DataManagerBrowser();
        // loadContent binds the cube to the browser's session; the save below carries no cubeId,
        // so it only works after this call.
        browser.post("/datamanager/factTableDefinition.do", "operation=loadContent&cubeId=" + cubeId);
        browser.post("/datamanager/factTableDefinition.do", "operation=save&fileName=fact.csv&fileType=Delimited");
        String page = browser.get(LIST + "&clearSearch=true");
        // Group 1 is the checkbox value of the row named Cube Structure Change whose owner cell is
        // wizardtest; if the row markup changes, find fails and the assert prints the whole page.
        Matcher row = Pattern.compile("name=\"jobId\" value=\"(\\d+)\"/></td><td>\\d+</td><td>Cube Structure Change</td>"
                + "\\s*<td>[^<]*</td><td>wizardtest</td>").matcher(page);
        assertTrue(page, row.find());
        jobId = row.group(1);
    }

    /** A structure change that a test leaves running is cancelled, which releases the cube's lock. */
    @After
    public void cancelTheRunningStructureChange() throws Exception {
        browser.cancelRunningStructureChange(cubeId);
    }

    @Test
    public void searchByJobNameListsTheJob() throws Exception {
        // A search takes two requests: applySerach stores the criterion and answers with a page
        // leading back to loadJobList, and the filtered rows come from the following list request.
        browser.get("/jobcontroller/JobListAction.do?operation=loadSerachPage");

        String page = browser.get("/jobcontroller/JobListAction.do?operation=applySerach&jobName=Cube+Structure+Change");
        assertTrue(page, page.contains("operation=loadJobList"));

        page = browser.get(LIST + "&clearSearch=false");
        assertTrue(page, page.contains("name=\"jobId\" value=\"" + jobId + "\""));
        // A name that matches no job; the list fetched next without clearSearch keeps that filter,
        // so the job's checkbox must be gone.
        browser.get("/jobcontroller/JobListAction.do?operation=applySerach&jobName=no+such+job");
        page = browser.get(LIST);
        assertFalse(page, page.contains("name=\"jobId\" value=\"" + jobId + "\""));
    }

    @Test
    public void cancelEndsTheStructureChangeAndTakesBackTheNewFact() throws Exception {
        // The cancel answers Done. when it is accepted; the status itself changes later and is
        // polled.
        String page = browser.post("/jobcontroller/cancelJob.do", "jobId=" + jobId);
        assertTrue(page, page.contains("Done."));

        assertTrue(statusBecomes("CANCELED"));
        // After the cancel, the stored cube model has no fact again, so the fact saved in setup is
        // undone.
        assertNull(CubeCmddUtils.toModel(CubeRegistryServiceProvider.getCubeRegistry().findCubeConfiguration(cubeId).getCmdd())
                .getCube().getFact());
    }

    @Test
    public void removeTakesAnEndedJobOffTheListAndRefusesARunningOne() throws Exception {
        // While the job still runs, removal is refused with this message and the job stays listed.
        String page = browser.post("/jobcontroller/removeJobs.do", "jobId=" + jobId);
        assertTrue(page, page.contains("Cube job message not removed."));

        // The job must reach CANCELED before the second remove, which then takes it off the list.
        browser.post("/jobcontroller/cancelJob.do", "jobId=" + jobId);
        assertTrue(statusBecomes("CANCELED"));
        browser.post("/jobcontroller/removeJobs.do", "jobId=" + jobId);
        page = browser.get(LIST);
        assertFalse(page, page.contains("name=\"jobId\" value=\"" + jobId + "\""));
    }

    /** A classification against an existing dimension (job 47) whose review was closed, as its manual review (job 50) ends. */
    @Test
    public void aClassificationWhoseReviewWasClosedIsListedWithItsStatus() throws Exception {
        DriverManagerDataSource control = new DriverManagerDataSource("jdbc:mysql://127.0.0.1:3307/expensemap", "sdm", "sdm");
        // Two ids are drawn one after the other from the job id generator, one for the parent row
        // and one for the child row.
        IdGenerator ids = new IdGenerator(control, "JOB_ID", "job", 1, 1, "select max(id) from job");
        int classification = ids.getNextId(), review = ids.getNextId();
        String insert = "INSERT INTO job (id, job_type, job_name, parent_job_id, submit_date, end_date, job_status,"
                + " app_level_status, app_level_id, composite_job) VALUES (?, ?, ?, ?, NOW(), NOW(), 'SUCCESS', ?, ?, ?)";
        // Arguments follow the VALUES placeholders: id, job_type, job_name, parent_job_id (null
        // for the parent), app_level_status, app_level_id (the cube) and composite_job; the review
        // row names the classification as its parent.
        new JdbcTemplate(control).update(insert, classification, "47", "classification", null, "REVIEWED", cubeId, true);
        new JdbcTemplate(control).update(insert, review, "50", "review", classification, "REVIEW_CLOSED", cubeId, false);

        String page = browser.get(LIST);
        // (?:(?!</tr>).)* moves over any character but never past a row end, so the review id, its
        // label and its status must all sit in one table row.
        assertTrue(page, Pattern.compile("<td>" + review + "</td>(?:(?!</tr>).)*>Review closed</td><td>REVIEW_CLOSED</td>",
                Pattern.DOTALL).matcher(page).find());
    }

    /** The last page of a search that finds no job. */
    @Test
    public void theLastPageOfASearchThatFindsNoJobIsShown() throws Exception {
        browser.get("/jobcontroller/JobListAction.do?operation=loadSerachPage");
        browser.get("/jobcontroller/JobListAction.do?operation=applySerach&jobName=no+such+job");
        // getLast asks for the last page of an empty result, which must still render with its
        // heading.
        String page = browser.get(LIST + "&theAction=getLast");
        assertTrue(page, page.contains("<h1>Jobs</h1>"));
    }

    /**
     * Polls the list up to 60 times, one second apart (about a minute), and returns false on
     * timeout so the caller's assertTrue fails.
     */
    private boolean statusBecomes(String status) throws Exception {
        // within the job's row
        Pattern row = Pattern.compile("<td>" + jobId + "</td>(?:(?!</tr>).)*<td class=\"status\">[^<]*</td><td>" + status + "</td>",
                Pattern.DOTALL);
        for (int i = 0; i < 60; i++) {
            if (row.matcher(browser.get(LIST)).find()) {
                return true;
            }
            // Waits between polls because the job server changes the status on its own schedule.
            Thread.sleep(1000);
        }
        return false;
    }
}
