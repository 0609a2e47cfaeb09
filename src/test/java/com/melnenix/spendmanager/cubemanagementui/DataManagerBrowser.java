package com.melnenix.spendmanager.cubemanagementui;

import com.melnenix.mvc.controllers.admin.AdminSession;
import com.melnenix.spendmanager.constants.jobs.AppJobType;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryService;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryServiceProvider;
import com.melnenix.spendmanager.components.cube.spi.services.ConfigurationServiceProvider;
import com.melnenix.spendmanager.coreservices.jobs.JobData;
import com.melnenix.spendmanager.coreservices.jobs.JobQuery;
import com.melnenix.spendmanager.coreservices.jobs.JobServiceProvider;
import com.melnenix.spendmanager.coreservices.jobs.JobStatus;

import java.io.File;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

/**
 * The administrator's browser on the data manager screens of the web application that the build starts, and the new
 * cube "wizardtest" (src/test/resources/cube/wizard: a cube without its fact, the feed fact.csv of the job test cube)
 * registered anew in the cube registry.
 */
public class DataManagerBrowser extends AdminSession {

    /**
     * Sent with every post, so it must be non-null before the first one.
     */
    String authCode = "";

    /** Logs in as admin and keeps the CSRF token of the session (the AuthCode of the job list's forms). */
    public DataManagerBrowser() throws Exception {
        super("admin", "admin");
        // The job list page carries the token. A missing one is kept as an empty string, because
        // post encodes it and URLEncoder.encode throws on null.
        String code = token(get("/jobcontroller/JobListAction.do?operation=loadJobList&isSysAdminRequest=true"));
        authCode = code == null ? "" : code;
    }

    /** Registers the new cube (an earlier one of the same name is removed) with its feed; answers its id. */
    public static String newCube() throws Exception {
        CubeRegistryService registry = CubeRegistryServiceProvider.getCubeRegistry();
        CubeConfiguration earlier = registry.findCube(null, "wizardtest");
        if (earlier != null) {
            // The earlier cube of the name is removed first, so the registry holds only the one
            // imported below.
            registry.removeCubeConfiguration(String.valueOf(earlier.getId()));
        }
        File feedDir = new File(ConfigurationServiceProvider.getConfigurationService().getRootDirectory(), "wizardtest");
        // The feed folder is emptied first so no file of an earlier run remains, and copyFile
        // makes the folder again.
        FileUtils.deleteDirectory(feedDir);
        FileUtils.copyFile(new File("src/test/resources/cube/jobtest/data/fact.csv"), new File(feedDir, "fact.csv"));
        String cmdd = FileUtils.readFileToString(new File("src/test/resources/cube/wizard/cube.cmdd"), "UTF-8");
        return String.valueOf(registry.importCmdd(cmdd, "wizardtest", "admin").getId());
    }

    /**
     * Registers the job test cube of src/test/resources/cube/jobtest under the name (the cube's and its feed
     * folder's), with clean data (every fact's supplier is known, the suppliers form a tree); answers its id.
     */
    public static String newCubeWithItsFact(String name) throws Exception {
        File testCube = new File("src/test/resources/cube/jobtest");
        File feedDir = new File(ConfigurationServiceProvider.getConfigurationService().getRootDirectory(), name);
        // The name is expected to be new, because copyDirectory merges into an existing folder
        // rather than replacing it.
        FileUtils.copyDirectory(new File(testCube, "data"), feedDir);
        // Every occurrence is replaced: S4 loses its parent S3, and facts of S9 move to S1.
        replace(new File(feedDir, "supplier.csv"), "S4,Delta,S3", "S4,Delta,");
        replace(new File(feedDir, "fact.csv"), ",S9,", ",S1,");
        // The cube takes the given name in its definition as well as in the registry.
        String cmdd = FileUtils.readFileToString(new File(testCube, "cube.cmdd"), "UTF-8")
                .replace("name=\"jobtest\"", "name=\"" + name + "\"");
        return String.valueOf(CubeRegistryServiceProvider.getCubeRegistry().importCmdd(cmdd, name, "admin").getId());
    }

    /** Processes the cube through the wizard's last page (job 61); answers the job's result in the job list. */
    public String process(String cubeId, String cube) throws Exception {
        // The cube is selected in this session first. The empty form sends only the token.
        post("/datamanager/factTableDefinition.do", "operation=loadContent&cubeId=" + cubeId);
        return newestJobEnds(post("/datamanager/processCubeJob.do", ""), cube);
    }

    /**
     * The job list's newest job of the cube but a structure change (which the wizard's last page ends in the second
     * in which it submits the processing): its id (1) and result (2).
     */
    public static Pattern newestJob(String cube) {
        // The negative lookahead skips structure change rows, and find takes the first row that
        // matches. The cube name goes into the pattern unquoted, so it must hold no regex
        // metacharacters.
        return Pattern.compile("<td>(\\d+)</td><td>(?!Cube Structure Change<)[^<]*</td>\\s*<td>[^<]*</td><td>" + cube + "</td><td>[^<]*</td>"
                + "\\s*<td class=\"status\">[^<]*</td><td>([^<]*)</td>");
    }

    /**
     * Reads the job list (starting from the page) until the newest job of the cube has ended or waits for its review;
     * answers its result.
     */
    public String newestJobEnds(String page, String cube) throws Exception {
        Matcher row = newestJob(cube).matcher(page);
        // The given page is checked first without waiting, then the list is read up to 300 times
        // one second apart, about five minutes. UNDER_REVIEW counts as an end. If the last read
        // has no row of the cube, group(2) throws IllegalStateException. If the row has not ended,
        // its current status is returned.
        for (int i = 0; i < 300 && !(row.find() && row.group(2).matches("SUCCESS|FAILED|PARTIALLY_COMPLETE|CANCELED|UNDER_REVIEW")); i++) {
            Thread.sleep(1000);
            row = newestJob(cube).matcher(get("/jobcontroller/JobListAction.do?operation=loadJobList&isSysAdminRequest=true"));
        }
        return row.group(2);
    }

    /**
     * Cancels the cube's structure change that a test leaves running, which releases the cube's lock, and waits for
     * it to end: the cancel reverts the cube's definition, and the next test's new cube may remove it only after that.
     */
    public void cancelRunningStructureChange(String cubeId) throws Exception {
        // Only running manual structure changes of this cube are selected, and rows without an app
        // level id are left out.
        JobQuery query = new JobQuery();
        query.setAppLevelId(cubeId);
        query.setIncludeNullAppLevelId(false);
        query.addJobType(AppJobType.JT_ManualCubeStructureChange);
        query.addJobStatus(JobStatus.RUNNING);
        for (JobData job : JobServiceProvider.getJobService().findJobs(query)) {
            // Cancelled through the screen in this session, with its token.
            post("/jobcontroller/cancelJob.do", "jobId=" + job.getJobId());
        }
        // Waits up to 60 seconds and returns even if a job still runs.
        for (int i = 0; i < 60 && !JobServiceProvider.getJobService().findJobs(query).isEmpty(); i++) {
            Thread.sleep(1000);
        }
    }

    private static void replace(File file, String from, String to) throws Exception {
        // Every occurrence is replaced, and the file is read and written as UTF-8.
        FileUtils.writeStringToFile(file, FileUtils.readFileToString(file, "UTF-8").replace(from, to), "UTF-8");
    }

    /** Posts the form with the session's CSRF token. */
    public String post(String path, String form) throws Exception {
        // The form is given without a trailing &. The token is URL-encoded and added last.
        return postForm(path, form + "&AuthCode=" + URLEncoder.encode(authCode, "UTF-8"));
    }
}
