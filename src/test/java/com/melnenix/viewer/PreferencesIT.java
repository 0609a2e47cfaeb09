package com.melnenix.viewer;

import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The preference screens' jobs over HTTP (issue 30): cube preferences and dimension preferences changed and
 * restored (ManageCubePreferences, ManageDimensionPreferences), and the dimension display order
 * (DimensionViewOrder), for admin on the viewer test cube.
 */
public class PreferencesIT extends ViewerSession {

    private static final String REGION = "ff808081a26ae22401a26ae231330009";

    @Test
    public void changesAndRestoresTheCubePreferences() throws Exception {
        get("/preferences/ManageCubePreferences.do?operation=list");

        String page = post("/preferences/ManageCubePreferences.do", "operation=save&AuthCode=" + authCode + "&sessionFilter=None"
                + "&searchDimension=" + REGION + "&searchAttribute=ff808081a26ae22401a26ae2314000a2&initialPageType=Search&initialPageView=");
        assertTrue(page, page.contains("<option value=\"" + REGION + "\" selected=\"selected\">REGION"));
        assertTrue(page, page.contains("<option value=\"Search\" selected=\"selected\">"));

        page = post("/preferences/ManageCubePreferences.do", "operation=restoreDefaults&AuthCode=" + authCode);
        assertTrue(page, page.contains("<option value=\"Dimensions\" selected=\"selected\">"));
    }

    @Test
    public void changesAndRestoresTheDimensionPreferences() throws Exception {
        String page = get("/preferences/ManageDimensionPreferences.do?operation=list");
        assertTrue(page, page.contains("dimensionPreferencesVO[0].topN"));

        page = post("/preferences/ManageDimensionPreferences.do", "operation=save&AuthCode=" + authCode
                + "&dimensionPreferencesVO%5B0%5D.topN=7&dimensionPreferencesVO%5B1%5D.topN=7&dimensionPreferencesVO%5B2%5D.topN=7");
        assertTrue(page, page.contains("value=\"7\""));

        page = post("/preferences/ManageDimensionPreferences.do", "operation=restoreDefaults&AuthCode=" + authCode);
        assertTrue(page, page.contains("dimensionPreferencesVO[0].topN") && !page.contains("value=\"7\""));
    }

    @Test
    public void savingThePageKeepsTheDimensionsShown() throws Exception {
        String page = get("/preferences/ManageDimensionPreferences.do?operation=list");
        StringBuilder form = new StringBuilder("operation=save&AuthCode=" + authCode);
        Matcher hidden = Pattern.compile("name=\"(dimensionPreferencesVO\\[\\d\\]\\.\\w+)\" value=\"(\\w+)\"").matcher(page);
        while (hidden.find()) {
            form.append('&').append(URLEncoder.encode(hidden.group(1), "UTF-8")).append('=').append(hidden.group(2));
        }
        assertTrue(form.toString(), form.indexOf("visible=true") > 0);
        post("/preferences/ManageDimensionPreferences.do", form.toString());

        page = get("/getDimensionalView.do");
        post("/preferences/ManageDimensionPreferences.do", "operation=restoreDefaults&AuthCode=" + authCode);
        assertTrue(page, page.contains("<h2>REGION</h2>"));
    }

    @Test
    public void changesTheDimensionDisplayOrder() throws Exception {
        String page = get("/manageDimensionDisplayOrder.shtm?cubeId=x");
        assertTrue(page, page.contains("Main view:"));

        page = post("/manageDimensionDisplayOrder.shtm", "request=" + "SUPPLIER:1%7CREGION:1%7CDIMTIME:0&AuthCode=" + authCode);
        assertTrue(page, page.contains("Success"));

        page = get("/manageDimensionDisplayOrder.shtm?cubeId=x");
        assertTrue(page, page.contains("Main view: SUPPLIER") && page.contains("Hidden: DIMTIME"));

        post("/manageDimensionDisplayOrder.shtm", "request=" + "REGION:1%7CSUPPLIER:1%7CDIMTIME:1&AuthCode=" + authCode);
        assertTrue(get("/manageDimensionDisplayOrder.shtm?cubeId=x").contains("Main view: REGION"));
    }
}
