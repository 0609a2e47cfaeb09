package com.melnenix.spendmanager.cubemanagementui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melnenix.spendmanager.components.cube.spi.cmdd.CubeCmddUtils;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Fact;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryServiceProvider;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The cube wizard's screens over HTTP as the administrator: the new cube's fact defined from its feed file and the
 * file imported (preview, save); the wizard to its end, the cube processed (job 61) and seen in the job list until it
 * ends; a fact step saved without its data file refused with the action's message.
 */
public class CubeWizardIT {

    private DataManagerBrowser browser;
    private String cubeId;

    @Before
    public void newCubeAndLogIn() throws Exception {
        cubeId = DataManagerBrowser.newCube();
        browser = new DataManagerBrowser();
    }

    /** A structure change that a test leaves running is cancelled, which releases the cube's lock. */
    @After
    public void cancelTheRunningStructureChange() throws Exception {
        browser.cancelRunningStructureChange(cubeId);
    }

    @Test
    public void newCubesFactIsDefinedAndItsFeedFileImported() throws Exception {
        // Selects the cube for this session, since the later wizard posts carry no cube id. The
        // file list offers fact.csv because newCube copied it into the cube's feed folder.
        String page = browser.post("/datamanager/factTableDefinition.do", "operation=loadContent&cubeId=" + cubeId);
        assertTrue(page, page.contains("<option value=\"fact.csv\">fact.csv</option>"));

        page = browser.post("/datamanager/factTableDefinition.do",
                "operation=next&formChanged=true&fileName=fact.csv&fileType=Delimited&description=spend");
        assertTrue(page, page.contains("File import"));

        page = importTheFeedFile();
        // T1 is a value shown in the preview. fieldMetaDetail[4] is the fifth field, matching the
        // five data fields checked below.
        assertTrue(page, page.contains("<td>T1</td>") && page.contains("name=\"fieldMetaDetail[4].name\" value=\"CATEGORY\""));

        // Read from the registry, so the save is checked beyond what the page shows.
        Fact fact = CubeCmddUtils.toModel(CubeRegistryServiceProvider.getCubeRegistry().findCubeConfiguration(cubeId).getCmdd())
                .getCube().getFact();
        assertEquals("fact.csv", fact.findDataFile().getFileName());
        assertEquals(5, fact.getDataFields().size());
    }

    /**
     * The wizard to its end on a cube whose fact has its key and links (the steps that give a new fact's fields their
     * roles are not among the screens): fact step, the file's preview, process; the structure change ends as the job
     * starts.
     */
    @Test
    public void factSavedFeedFileImportedAndTheCubeProcessedToTheEnd() throws Exception {
        // The timestamp makes the name unique, so the job list patterns match only this run's
        // rows.
        String cube = "wizardproc_" + System.currentTimeMillis();
        // The cube made by @Before stays unused here.
        cubeId = DataManagerBrowser.newCubeWithItsFact(cube);
        browser.post("/datamanager/factTableDefinition.do", "operation=loadContent&cubeId=" + cubeId);
        String page = browser.post("/datamanager/factTableDefinition.do",
                "operation=next&formChanged=true&fileName=fact.csv&fileType=Delimited&description=spend");
        assertTrue(page, page.contains("File import"));
        page = browser.post("/datamanager/factFileImport.do", "operation=preview&encodingFormat=UTF-8&fieldDelimiter=,"
                + "&textQualifier=NONE&endOfLineChar={LF}&decimalSymbol=.");
        assertTrue(page, page.contains("<td>T1</td>"));

        page = browser.post("/datamanager/factFileImport.do", "operation=next");
        assertTrue(page, page.contains("Process the cube"));
        page = browser.post("/datamanager/processCubeJob.do", "checkfactIntegrity=true");
        assertEquals(page, "SUCCESS", browser.newestJobEnds(page, cube));

        page = browser.get("/jobcontroller/JobListAction.do?operation=loadJobList&isSysAdminRequest=true");
        // The structure change's own row must show SUCCESS, because it ended when the processing
        // job started.
        assertTrue(page, page.matches("(?s).*<td>Cube Structure Change</td>\\s*<td>[^<]*</td><td>" + cube + "</td><td>[^<]*</td>"
                + "\\s*<td class=\"status\">[^<]*</td><td>SUCCESS</td>.*"));
        assertNotNull(CubeRegistryServiceProvider.getCubeRegistry().findCubeConfiguration(cubeId).getLastProcessedCmdd());
    }

    @Test
    public void factStepSavedWithoutItsDataFileIsRefused() throws Exception {
        browser.post("/datamanager/factTableDefinition.do", "operation=loadContent&cubeId=" + cubeId);

        // An empty file name is the refused case, and the cube's definition must stay without a
        // fact.
        String page = browser.post("/datamanager/factTableDefinition.do", "operation=save&fileName=&fileType=Delimited");

        assertTrue(page, page.contains("Fact creation failed err msg."));
        assertNull(CubeCmddUtils.toModel(CubeRegistryServiceProvider.getCubeRegistry().findCubeConfiguration(cubeId).getCmdd())
                .getCube().getFact());
    }

    /** The file import step's preview, then its save with the preview's fields as the page holds them. */
    private String importTheFeedFile() throws Exception {
        String page = browser.post("/datamanager/factFileImport.do", "operation=preview&encodingFormat=UTF-8&fieldDelimiter=,"
                + "&textQualifier=NONE&endOfLineChar={LF}&decimalSymbol=.");
        // Only the preview's form is scanned. If either marker is absent, indexOf gives -1 and
        // substring throws.
        String fields = page.substring(page.indexOf("<table>"), page.indexOf("</form>"));
        StringBuilder form = new StringBuilder("operation=save&preview=true&encodingFormat=UTF-8&fieldDelimiter=,"
                + "&textQualifier=NONE&endOfLineChar={LF}&decimalSymbol=.");
        // Hidden and plain inputs alike. Values are URL-encoded because they are page text, while
        // names are sent as found.
        Matcher input = Pattern.compile(
                "<input (?:type=\"hidden\" )?name=\"([^\"]+)\" value=\"([^\"]*)\"").matcher(fields);
        while (input.find()) {
            form.append('&').append(input.group(1)).append('=').append(URLEncoder.encode(input.group(2), "UTF-8"));
        }
        // For each select, this takes the first option marked selected after its opening tag, and
        // the lazy match with DOTALL may cross lines. Values are sent unencoded.
        Matcher type = Pattern.compile(
                "<select name=\"([^\"]+)\">.*?<option value=\"([^\"]*)\" selected", Pattern.DOTALL).matcher(fields);
        while (type.find()) {
            form.append('&').append(type.group(1)).append('=').append(type.group(2));
        }
        page = browser.post("/datamanager/factFileImport.do", form.toString());
        // The save answers the preview page again.
        assertTrue(page, page.contains("File import preview"));
        return page;
    }
}
