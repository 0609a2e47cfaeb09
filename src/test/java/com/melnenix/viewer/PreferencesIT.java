/*
 * Each test changes one preference screen of admin's session through its save operation and then
 * puts it back, mostly through restoreDefaults, so later tests meet the defaults again. Where a
 * preference steers another page, that page is fetched while the change holds and before the
 * restore. Values that depend on the current page, such as a measure's row index, the selected
 * options or the checked attributes, are read off the list pages with regular expressions. The
 * alert test appends a key to the application's settings file on the test classpath, waits for it
 * to be read again and writes back the bytes it had.
 */
package com.melnenix.viewer;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The preference screens' jobs over HTTP: cube preferences and dimension preferences changed and
 * restored (ManageCubePreferences, ManageDimensionPreferences), and the dimension display order
 * (DimensionViewOrder), for admin on the viewer test cube; the measure and general preferences changed and restored
 * with the views that follow them, a dimension's attributes chosen; the dimension preferences saved
 * unchanged keep a descending dimension's sort; with alerts enabled the alert page is offered as the initial page.
 */
public class PreferencesIT extends ViewerSession {

    /**
     * The value of REGION's option in the cube preferences page, also sent as the dimensionId of
     * the attribute screen.
     */
    private static final String REGION = "ff808081a26ae22401a26ae231330009";

    @Test
    public void changesAndRestoresTheCubePreferences() throws Exception {
        get("/preferences/ManageCubePreferences.do?operation=list");

        // Saving answers the same form, so the saved choices are checked as the selected options
        // of the answer.
        String page = post("/preferences/ManageCubePreferences.do", "operation=save&AuthCode=" + authCode + "&sessionFilter=None"
                + "&searchDimension=" + REGION + "&searchAttribute=ff808081a26ae22401a26ae2314000a2&initialPageType=Search&initialPageView=");
        assertTrue(page, page.contains("<option value=\"" + REGION + "\" selected=\"selected\">REGION"));
        assertTrue(page, page.contains("<option value=\"Search\" selected=\"selected\">"));

        page = post("/preferences/ManageCubePreferences.do", "operation=restoreDefaults&AuthCode=" + authCode);
        // Restoring brings the initial page back to Dimensions.
        assertTrue(page, page.contains("<option value=\"Dimensions\" selected=\"selected\">"));
    }

    @Test
    public void offersTheAlertPageWithAlertsEnabled() throws Exception {
        // The settings resource is resolved to a file on disk so it can be written in place.
        File settings = new File(PreferencesIT.class.getResource("/expensemap.application.properties").toURI());
        // The original bytes are kept so the finally block can restore the file exactly.
        byte[] stored = Files.readAllBytes(settings.toPath());
        try {
            // The leading newline starts the key on its own line even when the file's last line
            // has no line end; ISO-8859-1 is the encoding properties files are read in.
            Files.write(settings.toPath(), "\nenable.alerts.link=true\n".getBytes("ISO-8859-1"), StandardOpenOption.APPEND);
            // the application reads a changed settings file again at most every 5 seconds (DefaultPropertyFactory)
            Thread.sleep(6000);
            String page = get("/preferences/ManageCubePreferences.do?operation=list");
            // With the key set, the alert page appears among the initial page options.
            assertTrue(page, page.contains("<option value=\"alertPage\">"));
        } finally {
            Files.write(settings.toPath(), stored);
            // Waiting again lets the application pick up the restored file before the next test.
            Thread.sleep(6000);
        }
    }

    @Test
    public void changesAndRestoresTheDimensionPreferences() throws Exception {
        String page = get("/preferences/ManageDimensionPreferences.do?operation=list");
        // The page must hold at least the first dimension's row.
        assertTrue(page, page.contains("dimensionPreferencesVO[0].topN"));

        // Brackets are sent encoded as %5B and %5D; rows 0 to 2 all get topN 7.
        page = post("/preferences/ManageDimensionPreferences.do", "operation=save&AuthCode=" + authCode
                + "&dimensionPreferencesVO%5B0%5D.topN=7&dimensionPreferencesVO%5B1%5D.topN=7&dimensionPreferencesVO%5B2%5D.topN=7");
        assertTrue(page, page.contains("value=\"7\""));

        page = post("/preferences/ManageDimensionPreferences.do", "operation=restoreDefaults&AuthCode=" + authCode);
        // After restoring, no field holds 7 any more.
        assertTrue(page, page.contains("dimensionPreferencesVO[0].topN") && !page.contains("value=\"7\""));
    }

    @Test
    public void savingThePageUnchangedKeepsTheDimensionsShownAndSorted() throws Exception {
        String page = get("/preferences/ManageDimensionPreferences.do?operation=list");
        StringBuilder form = new StringBuilder("operation=save&AuthCode=" + authCode);
        // Matches either a text input (name then value) or a select whose options are skipped
        // while written unselected (" >"), capturing the first that is not; <select
        // name="dimensionPreferencesVO[0].visible"><option value="false" >no</option><option
        // value="true" selected> yields dimensionPreferencesVO[0].visible=true. \d limits rows to
        // 0 to 9.
        Matcher field = Pattern.compile("name=\"(dimensionPreferencesVO\\[\\d\\]\\.\\w+)\"(?: value=\"|>(?:<option value=\"\\w*\" >[^<]*</option>)*"
                + "<option value=\")(\\w+)\"").matcher(page);
        while (field.find()) {
            form.append('&').append(URLEncoder.encode(field.group(1), "UTF-8")).append('=').append(field.group(2));
        }
        // Proves the select branch matched at least one visible field, so the posted form is the
        // page's own state.
        assertTrue(form.toString(), form.indexOf("visible=true") > 0);
        page = post("/preferences/ManageDimensionPreferences.do", form.toString());
        // DOTALL lets .*? cross lines from REGION's cell to its sortDescending select; the capture
        // is the attribute after the true option, which reads selected when the descending sort
        // survived.
        Matcher region = Pattern.compile("<td>REGION <a.*?sortDescending\"><option value=\"true\" (\\w*)>", Pattern.DOTALL).matcher(page);
        assertTrue(page, region.find() && region.group(1).equals("selected"));

        // The view is fetched while the saved preferences still hold, then the defaults are
        // restored before the assertion.
        page = get("/getDimensionalView.do");
        post("/preferences/ManageDimensionPreferences.do", "operation=restoreDefaults&AuthCode=" + authCode);
        assertTrue(page, page.contains("<h2>REGION</h2>"));
    }

    @Test
    public void changesTheDimensionDisplayOrder() throws Exception {
        String page = get("/manageDimensionDisplayOrder.shtm?cubeId=x");
        assertTrue(page, page.contains("Main view:"));

        // The request lists dimensions in display order separated by %7C (|), each with :1 for
        // shown or :0 for hidden; here SUPPLIER leads and DIMTIME is hidden.
        page = post("/manageDimensionDisplayOrder.shtm", "request=" + "SUPPLIER:1%7CREGION:1%7CDIMTIME:0&AuthCode=" + authCode);
        assertTrue(page, page.contains("Success"));

        page = get("/manageDimensionDisplayOrder.shtm?cubeId=x");
        assertTrue(page, page.contains("Main view: SUPPLIER") && page.contains("Hidden: DIMTIME"));

        // Puts REGION first again with all three shown, rather than posting restoreDefaults.
        post("/manageDimensionDisplayOrder.shtm", "request=" + "REGION:1%7CSUPPLIER:1%7CDIMTIME:1&AuthCode=" + authCode);
        assertTrue(get("/manageDimensionDisplayOrder.shtm?cubeId=x").contains("Main view: REGION"));
    }

    @Test
    public void changesAndRestoresTheMeasurePreferencesAndTheViewFollows() throws Exception {
        String page = get("/preferences/ManageMeasurePreferences.do?operation=list");
        // The row index of TXN_AMT is found on the page, since the form fields are named by that
        // index.
        Matcher row = Pattern.compile("<td>TXN_AMT</td>\\s*<td><input name=\"measurePreferencesVO\\[(\\d)\\]").matcher(page);
        assertTrue(page, row.find());
        // Baseline: the view shows TXN_AMT as a column before the change.
        assertTrue(get("/getDimensionalView.do").contains("<th>TXN_AMT</th>"));

        try {
            // Hides the measure both in the main and the left view.
            page = post("/preferences/ManageMeasurePreferences.do", "operation=save&AuthCode=" + authCode + "&measurePreferencesVO%5B"
                    + row.group(1) + "%5D.visibleMain=false&measurePreferencesVO%5B" + row.group(1) + "%5D.visibleLeft=false");
            // The true option is written unselected (" >yes"), so the visibleLeft select shows the
            // saved false.
            assertTrue(page, page.contains("name=\"measurePreferencesVO[" + row.group(1) + "].visibleLeft\"><option value=\"true\" >yes"));
            page = get("/getDimensionalView.do");
            // The view still draws REGION but no longer a TXN_AMT column.
            assertTrue(page, page.contains("<h2>REGION</h2>") && !page.contains("<th>TXN_AMT</th>"));
        } finally {
            // Restored in finally so a failed assertion still leaves TXN_AMT visible for other
            // tests.
            post("/preferences/ManageMeasurePreferences.do", "operation=restoreDefaults&AuthCode=" + authCode);
        }
        assertTrue(get("/getDimensionalView.do").contains("<th>TXN_AMT</th>"));
    }

    @Test
    public void changesAndRestoresTheGeneralPreferences() throws Exception {
        String page = get("/preferences/ManageGlobalPreferences.do?operation=list");
        // BAR_3D is the graph type selected by default.
        assertTrue(page, page.contains("<option value=\"BAR_3D\" selected>"));

        page = post("/preferences/ManageGlobalPreferences.do", "operation=save&AuthCode=" + authCode + "&graphType=PIE"
                + "&displayType=GRAPH&defaultChartSize=_800x600&bigViewLocation=Left&bigViewScreenPortion=70&defaultDataset=");
        assertTrue(page, page.contains("<option value=\"PIE\" selected>") && page.contains("value=\"70\""));
        // The crosstab panel is fetched while PIE is saved, before restoring.
        String crosstab = get("/crosstab/preCreateCrosstab.do");
        post("/preferences/ManageGlobalPreferences.do", "operation=restoreDefaults&AuthCode=" + authCode);

        // The crosstab panel lists chart types by their enum ordinal, so PIE's ordinal must be the
        // selected option.
        assertTrue(crosstab, crosstab.contains("<option value=\"" + com.melnenix.charts.ChartType.PIE.ordinal() + "\" selected"));
        assertTrue(get("/preferences/ManageGlobalPreferences.do?operation=list").contains("<option value=\"BAR_3D\" selected>"));
    }

    @Test
    public void choosesTheAttributesOfADimension() throws Exception {
        String page = get("/preferences/ManageDimensionPrefsAttribute.do?operation=list&dimensionId=" + REGION);
        // The first attribute whose viewable box is written unchecked (" />") is the one chosen
        // below.
        Matcher attribute = Pattern.compile("name=\"viewableAttributes\" value=\"([0-9a-f]+)\" />").matcher(page);
        assertTrue(page, attribute.find());
        StringBuilder stored = new StringBuilder();
        // Collects every checked box of each *Attributes group, so the earlier choice can be
        // posted back.
        Matcher checked = Pattern.compile("name=\"(\\w+Attributes)\" value=\"([0-9a-f]+)\" checked").matcher(page);
        while (checked.find()) {
            stored.append('&').append(checked.group(1)).append('=').append(checked.group(2));
        }

        page = post("/preferences/ManageDimensionPrefsAttribute.do", "operation=save&AuthCode=" + authCode + "&dimensionId="
                + REGION + "&viewableAttributes=" + attribute.group(1) + "&popupAttributes=" + attribute.group(1));
        // The earlier choice is saved back at once, before any assertion, so a failure does not
        // leave the changed attributes behind.
        post("/preferences/ManageDimensionPrefsAttribute.do", "operation=save&AuthCode=" + authCode + "&dimensionId=" + REGION + stored);

        assertTrue(page, page.contains("name=\"popupAttributes\" value=\"" + attribute.group(1) + "\" checked"));
        assertTrue(page, page.contains("name=\"viewableAttributes\" value=\"" + attribute.group(1) + "\" checked"));
        // Checks the answer of the first save against the choice held before.
        assertTrue(page, !page.contains(stored.substring(stored.indexOf("=") + 1) + "\" checked"));
    }
}
