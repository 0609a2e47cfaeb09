/*
 * Each test drives the view through inherited get and post calls and checks the returned page or
 * answer text for member names, counts and totals. View commands go through ask, which posts one
 * comma-separated command to the interpreter. dimension redraws one dimension the way the page
 * does. dimensions pulls the dimension names out of a root-nodes answer, and export builds the
 * query string of the export links. The numbers in the assertions add up: Acme 2 at $125 plus
 * Globex 2 at $60 gives 4 rows at $185, which matches East 3 at $160 plus West 1 at $25.
 */
package com.melnenix.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The dimension view's jobs over HTTP, on the viewer test cube (src/test/resources/viewer) that the
 * build loads before Jetty starts: admin opens the dataset "viewer" from the cube selection page, then views,
 * expands, searches and exports the dimension REGION (East 160: Boston 110, NYC 50; West 25: LA 25); the view's
 * commands through the session's AjaxInterpreter at /dimensionViewRequest.jxhtm.
 */
public class DimensionViewIT extends ViewerSession {

    @Test
    public void opensTheView() throws Exception {
        // The opening page must name both top members and the URL the view's script posts its
        // commands to.
        String page = get("/getDimensionalView.do");

        assertTrue(page, page.contains("<h2>REGION</h2>") && page.contains("East") && page.contains("West")
                && page.contains("/dimensionViewRequest.jxhtm"));
    }

    /** A viewer whose security filter keeps East views through that filter, not through West's, which is not theirs. */
    @Test
    public void viewsThroughTheirOwnSecurityFilterOnly() throws Exception {
        // A nanoTime suffix gives each run a new viewer and new filter names, so rows from earlier
        // runs do not clash with them.
        String viewer = "viewer" + System.nanoTime();
        // securityFilter returns the filter's id, which the view requests pass as sfId.
        String east = securityFilter("East " + viewer, 1);
        String west = securityFilter("West " + viewer, 2);
        createViewer(viewer, east);
        openTheDatasetAs(viewer);

        String page = get("/getDimensionalView.do?viewSelected=dimension&sfId=" + east);
        assertTrue(page, page.contains("East") && !page.contains("West"));

        page = get("/getDimensionalView.do?viewSelected=dimension&sfId=" + west);
        // Even when West's filter is named, the page must not show West to this viewer.
        assertTrue(page, !page.contains("West"));
    }

    /** The dimension view's commands through the session's AjaxInterpreter. */
    @Test
    public void expandsAndCollapsesANode() throws Exception {
        // The answer echoes the command and then lists East's children. The second field adds up
        // like the amount: Boston 2 plus NYC 1 is East's 3.
        String answer = ask("ExpandNodeRequest,REGION,1");
        assertTrue(answer, answer.startsWith("[\"ExpandNodeRequest\",\"REGION\",\"1\"") && answer.contains("[\"Boston\",\"2\",\"$110\"")
                && answer.contains("[\"NYC\",\"1\",\"$50\"") && !answer.contains("LA"));

        // Collapsing the node must leave East drawn without its children when REGION is redrawn.
        ask("CollapseNodeRequest,REGION,1");

        answer = dimension("REGION");
        assertTrue(answer, answer.contains("\"East\",\"1\",1,1,[\"East\",\"3\",\"$160\"") && !answer.contains("Boston"));
    }

    @Test
    public void sortsADimensionByAMeasureBothWays() throws Exception {
        // With a last field of -1, Globex at $60 comes before Acme at $125, so the order is
        // ascending by TXN_AMT.
        String answer = ask("SortAsPerMeasure,SUPPLIER,TXN_AMT,2,-1");
        assertTrue(answer, answer.indexOf("[\"Globex\",\"2\",\"$60\"") < answer.indexOf("[\"Acme\",\"2\",\"$125\""));

        answer = ask("SortAsPerMeasure,SUPPLIER,TXN_AMT,2,1");
        // A last field of 1 reverses the order, and the answer also carries TXN_AMT's sort entry.
        assertTrue(answer, answer.indexOf("[\"Acme\",\"2\",\"$125\"") < answer.indexOf("[\"Globex\",\"2\",\"$60\"")
                && answer.contains("[\"TXN_AMT\",\"1\",\"1\",\"2\",\"TXN_AMT\",\"-1\",\"1\""));
    }

    @Test
    public void swapsADimensionIntoTheMainView() throws Exception {
        // The entry at index 1 is a dimension that is not yet in the main view.
        List<String> before = dimensions(ask("GetRootNodesRequest"));
        String other = before.get(1);

        // The swap answers with a fixed array; the new order is checked only through the next
        // root-nodes answer.
        assertEquals("[\"SwapDimensionRequest\",0]", ask("SwapDimensionRequest," + other));

        List<String> after = dimensions(ask("GetRootNodesRequest"));
        // The swapped dimension and the one it replaced trade the first two places.
        assertEquals(other, after.get(0));
        assertEquals(before.get(0), after.get(1));
    }

    @Test
    public void keepsATickedNodeAndRemovesTheFilter() throws Exception {
        // Ticking REGION node 3 and adding it as a filter restricts the facts to that node. The
        // breadcrumb then reads East > Boston.
        ask("CheckNodeRequest,REGION,3");
        assertEquals("[\"AddMultipleFilterNodesRequest\",[\"REGION\"],0]", ask("AddMultipleFilterNodesRequest"));

        String supplier = dimension("SUPPLIER");
        // Under the Boston filter, Acme $100 plus Globex $10 gives Boston's $110, and the counts 1
        // plus 1 give Boston's 2.
        assertTrue(supplier, supplier.contains("[\"Acme\",\"1\",\"$100\"") && supplier.contains("[\"Globex\",\"1\",\"$10\""));
        String breadcrumbs = ask("RefreshBreadcrumbs");
        assertTrue(breadcrumbs, breadcrumbs.contains("East</A> &gt; Boston") && breadcrumbs.contains("removeFilter(\"REGION~0\")"));

        // Filter 0 is the REGION~0 filter named in the breadcrumb link. Removing it restores the
        // unfiltered totals of $125 and $60.
        ask("RemoveSingleFilterNodeRequest,REGION,0");

        supplier = dimension("SUPPLIER");
        assertTrue(supplier, supplier.contains("[\"Acme\",\"2\",\"$125\"") && supplier.contains("[\"Globex\",\"2\",\"$60\""));
    }

    @Test
    public void searchesADimensionByName() throws Exception {
        get("/SearchDimensionAction.do?operation=searchDimensions");

        // The lower-case "bost" still finds Boston under the Contains filter, and must not match
        // NYC.
        String page = post("/SearchDimensionAction.do", "operation=searchResults&newSearch=true&pageNo=1&searchDimensionSelected=REGION"
                + "&attributeSelected=FULL_NM&searchFilter=Contains&selectedSearchFilterType=string&searchKeyword=bost");

        assertTrue(page, page.contains("Boston") && !page.contains("NYC"));
    }

    @Test
    public void emptySearchIsAnswered() throws Exception {
        get("/SearchDimensionAction.do?operation=searchDimensions");

        String page = post("/SearchDimensionAction.do", "operation=searchResults&newSearch=true&pageNo=1&searchDimensionSelected=REGION"
                + "&attributeSelected=FULL_NM&searchFilter=Contains&selectedSearchFilterType=string&searchKeyword=");

        // connection holds the last request's connection, so this status belongs to the empty
        // search's post.
        assertEquals(200, connection.getResponseCode());
        // The page with the search form must come back without any result rows.
        assertTrue(page, page.contains("Search") && !page.contains("Boston"));
    }

    @Test
    public void exportsTheViewAsCsv() throws Exception {
        // The file name offered in Content-Disposition comes from the fileName=REGION parameter.
        String csv = get("/Export.do?" + export("exportCSV"));

        assertTrue(connection.getHeaderField("Content-Disposition"), connection.getHeaderField("Content-Disposition").contains("REGION.csv"));
        // Each CSV row has the name, an empty column, the count, an empty column and the amount
        // without currency formatting, for example East, 3 and 160.
        assertTrue(csv, csv.contains("\"East\",,\"3\",,\"160\"") && csv.contains("\"West\",,\"1\",,\"25\""));
    }

    @Test
    public void exportsTheViewAsExcel() throws Exception {
        String sheet = get("/Export.do?" + export("exportExcel"));

        assertTrue(connection.getContentType(), connection.getContentType().startsWith("application/vnd.ms-excel"));
        assertTrue(sheet, sheet.contains("urn:schemas-microsoft-com:office:excel") && sheet.contains("East") && sheet.contains("West"));
    }

    @Test
    public void printsTheView() throws Exception {
        // The print view is HTML and keeps the formatted amounts, for example $160.
        String page = get("/Export.do?" + export("exportPrint"));

        assertTrue(connection.getContentType(), connection.getContentType().startsWith("text/html"));
        assertTrue(page, page.contains("East") && page.contains("West") && page.contains("$160"));
    }

    /** The interpreter's answer to one command of the view's script. */
    private String ask(String command) throws Exception {
        // The command is URL-encoded because it goes in as a form field value.
        return post("/dimensionViewRequest.jxhtm", "query=" + URLEncoder.encode(command, "UTF-8"));
    }

    /** A dimension as the view draws it: the dimensions' roll-up started, then that dimension's. */
    private String dimension(String name) throws Exception {
        ask("GetRootNodesRequest");
        return ask("GetDimensionRollup," + name);
    }

    /** The dimensions of a GetRootNodesRequest's answer, the main view first. */
    private static List<String> dimensions(String answer) {
        List<String> names = new ArrayList<String>();
        // Matches entries of the form ["NAME",d,n], a quoted word followed by one digit and a
        // number, and keeps the names in the order they appear.
        Matcher m = Pattern.compile("\\[\"(\\w+)\",\\d,\\d+\\]").matcher(answer);
        while (m.find()) {
            names.add(m.group(1));
        }
        // At least two names are required, since the swap test reads the entry at index 1.
        assertTrue(answer, names.size() > 1);
        return names;
    }

    /** The query of the view's export links: the dimension shown, all levels, its number format. */
    private String export(String operation) throws Exception {
        // The AuthCode is taken from the session's authCode, so the export is requested within the
        // same logged-in session.
        return "operation=" + operation + "&dimension=REGION&level=-1&noOfRowsToExport=1000&numberFormat="
                + URLEncoder.encode("#,###.##", "UTF-8") + "&fileName=REGION&AuthCode=" + authCode;
    }
}
