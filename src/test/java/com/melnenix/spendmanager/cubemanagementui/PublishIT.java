package com.melnenix.spendmanager.cubemanagementui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.plinthos.host.GridNodeSupport;

/**
 * Publishing from the data manager screens over HTTP as the administrator, on a processed cube (the test cube of
 * src/test/resources/cube/jobtest with clean data, processed through the wizard's last page for the class), with the
 * grid node of the database copy (GridNodeSupport): the publish (job 13) ends; publish and register (job 58) makes a
 * dataset that the cube selection page shows.
 */
public class PublishIT {

    private static String cube;
    private static String cubeId;

    @BeforeClass
    public static void processedCube() throws Exception {
        // The grid node starts before the cube is processed and runs until @AfterClass.
        GridNodeSupport.start();
        cube = "pubtest_" + System.currentTimeMillis();
        cubeId = DataManagerBrowser.newCubeWithItsFact(cube);
        // A partial completion is accepted as a processed cube.
        assertTrue(new DataManagerBrowser().process(cubeId, cube).matches("SUCCESS|PARTIALLY_COMPLETE"));
    }

    @AfterClass
    public static void stopTheGridNode() throws Exception {
        GridNodeSupport.stop();
    }

    @Test
    public void publishEnds() throws Exception {
        DataManagerBrowser browser = new DataManagerBrowser();
        // Each test has its own session, so the cube is selected and the pre-publish page loaded
        // before the publish post.
        browser.post("/datamanager/factTableDefinition.do", "operation=loadContent&cubeId=" + cubeId);
        browser.post("/datamanager/prePublishInputSetJob.do", "");

        String page = browser.post("/datamanager/publishInputSetJob.do", "operation=publishCube");
        assertEquals(page, "SUCCESS", browser.newestJobEnds(page, cube));
    }

    @Test
    public void publishAndRegisterMakesADatasetThatTheCubeSelectionPageShows() throws Exception {
        DataManagerBrowser browser = new DataManagerBrowser();
        browser.post("/datamanager/factTableDefinition.do", "operation=loadContent&cubeId=" + cubeId);
        String page = browser.post("/datamanager/prePublishInputSetJob.do", "");
        assertTrue(page, page.contains("Publish the cube") && page.contains("publishCubeSARegistration"));

        // The version field is sent empty.
        page = browser.post("/datamanager/publishInputSetJob.do", "operation=publishCubeSARegistration&cubeVersionInExternalForm=");
        assertEquals(page, "SUCCESS", browser.newestJobEnds(page, cube));

        // registered in the first company, "Default"
        page = browser.get("/cubeSelectPage.do");
        // The company's id comes from the option whose text starts with "Default (".
        Matcher company = Pattern.compile("<option value=\"([^\"]+)\"[^>]*>Default \\(").matcher(page);
        assertTrue(page, company.find());
        page = browser.post("/cubeSelectPage.do", "selectedCompanyId=" + company.group(1) + "&refreshType=company");
        // The company's datasets are listed as the cube's name followed by " (".
        assertTrue(page, page.contains(">" + cube + " ("));
    }
}
