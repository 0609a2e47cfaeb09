/*
 * Drives feedback on REGION through the ViewerSession helpers: each test first keeps a node by
 * running the dimension search and applying its first hit (keep), then opens a suggestion form and
 * sends its AuthCode input, read back by field, with the submit post. Suggested names carry the
 * current time, so a keyword search of the feedback list can single out the row the test made. The
 * list's JSON is parsed by rows into maps, and the id of the found row ties the accept and reject
 * posts to it. Refusals are checked on the page that comes back, which still holds the form.
 */
package com.melnenix.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;

/**
 * Feedback over HTTP, on the viewer test cube (src/test/resources/viewer, feedback on): admin keeps the
 * node East of REGION through the search, suggests a new name for it (SuggestNodeEditAction) and finds the
 * suggestion in the feedback list (FeedbackListAction), where it is accepted and rejected; a suggestion
 * without a comment, and a map onto a node that is not a leaf (ManageSuggestFeedbackAction), are refused on the form.
 */
public class FeedbackIT extends ViewerSession {

    @Test
    public void suggestsANodeAndSeesItInTheFeedbackList() throws Exception {
        // The time suffix keeps the name unique, so the destination checked below can only come
        // from this test's suggestion.
        String newName = "East " + System.currentTimeMillis();
        String form = openTheRenameOfEast();

        // A submit that passes validation lands back on the dimension view, which is how success
        // is told apart from a refused form.
        String page = post("/feedback/SuggestNodeEditAction.do", "operation=submit&feedbackType=Rename&dimension=REGION&AuthCode="
                + field(form, "AuthCode") + "&newValue_1_FULL_NM=" + URLEncoder.encode(newName, "UTF-8") + "&comment=another+name");
        assertTrue(page, page.contains("Dimension view"));

        // The list form is read first for its default start date, start time and end date, which
        // the search posts back unchanged.
        String list = get("/showFeedBackListform.xhtm");
        // Ending the window at T23:59 takes in the suggestion made a moment ago; a new suggestion
        // is searched for as Open.
        String found = post("/fetchFeedbackList.jxhtm", "search.startSearchDate=" + field(list, "search.startSearchDate")
                + "&search.startSearchTime=" + field(list, "search.startSearchTime") + "&search.endSearchDate="
                + field(list, "search.endSearchDate") + "&search.endSearchTime=T23:59&search.disposition=Open"
                + "&search.feedbackTypeSelected=Rename");
        // Each row names its nodes as "DIMENSION: name", here the old name East as source and the
        // new name as destination.
        assertTrue(found, found.contains("\"destination\":\"REGION: " + newName + "\"") && found.contains("\"source\":\"REGION: East\""));
    }

    @Test
    public void acceptsAndRejectsASuggestionFromTheList() throws Exception {
        String newName = "Accepted " + System.currentTimeMillis();
        String form = openTheRenameOfEast();
        post("/feedback/SuggestNodeEditAction.do", "operation=submit&feedbackType=Rename&dimension=REGION&AuthCode="
                + field(form, "AuthCode") + "&newValue_1_FULL_NM=" + URLEncoder.encode(newName, "UTF-8") + "&comment=to+accept");
        String list = get("/showFeedBackListform.xhtm");
        // Admin's list page carries both the accept and the reject links.
        assertTrue(list, list.contains("/acceptFeedback.jxhtm") && list.contains("/rejectFeedback.jxhtm"));
        // One search string serves the fetch, accept and reject posts, so all three filter alike;
        // the unique keyword narrows the list to exactly one row.
        String search = "AuthCode=" + authCode + "&search.startSearchDate=" + field(list, "search.startSearchDate")
                + "&search.startSearchTime=" + field(list, "search.startSearchTime") + "&search.endSearchDate="
                + field(list, "search.endSearchDate") + "&search.endSearchTime=T23:59&search.feedbackTypeSelected=Rename"
                + "&search.searchKeyword=" + URLEncoder.encode(newName, "UTF-8");
        List<Map<String, Object>> rows = rows(post("/fetchFeedbackList.jxhtm", search + "&search.disposition=Open"));
        assertEquals(rows.toString(), 1, rows.size());
        // The row's id comes back from the JSON as a string and is sent as feedbackIds.
        String id = (String) rows.get(0).get("id");

        // The accept post answers the list again under the same search, so the accepted row and
        // its disposition comment are checked in that answer.
        rows = rows(post("/acceptFeedback.jxhtm", search + "&search.disposition=Open&feedbackIds=" + id + "&dispositionComment=fine"));
        assertEquals(rows.toString(), 1, rows.size());
        assertEquals("Accepted", rows.get(0).get("disposition"));
        assertEquals("fine", rows.get(0).get("dispositionComments"));

        // The search now asks for Accepted rows, the state the accept left the row in; the answer
        // still holds the one row, now Rejected.
        rows = rows(post("/rejectFeedback.jxhtm", search + "&search.disposition=Accepted&feedbackIds=" + id));
        assertEquals(rows.toString(), 1, rows.size());
        assertEquals("Rejected", rows.get(0).get("disposition"));
    }

    /** A restricted viewer without the permission to view all feedback (RestrictedUserViewFeedback) lists none of admin's. */
    @Test
    public void aRestrictedViewerListsOnlyTheirOwnFeedback() throws Exception {
        String newName = "Others " + System.currentTimeMillis();
        String form = openTheRenameOfEast();
        post("/feedback/SuggestNodeEditAction.do", "operation=submit&feedbackType=Rename&dimension=REGION&AuthCode="
                + field(form, "AuthCode") + "&newValue_1_FULL_NM=" + URLEncoder.encode(newName, "UTF-8") + "&comment=by+admin");
        String viewer = "viewer" + System.nanoTime();
        // Naming three dataset permissions means createViewer writes no all-permissions row for
        // the dataset; the filter keeps node 1, East.
        createViewer(viewer, securityFilter("East " + viewer, 1), "ViewData", "ViewDimensionalExplorer", "ViewFeedback");
        // A new cookie session is started here, so every later request runs as the viewer, not
        // admin.
        openTheDatasetAs(viewer);

        String list = get("/showFeedBackListform.xhtm");
        String found = post("/fetchFeedbackList.jxhtm", "search.startSearchDate=" + field(list, "search.startSearchDate")
                + "&search.startSearchTime=" + field(list, "search.startSearchTime") + "&search.endSearchDate="
                + field(list, "search.endSearchDate") + "&search.endSearchTime=T23:59&search.disposition=Open"
                + "&search.feedbackTypeSelected=Rename&search.searchKeyword=" + URLEncoder.encode(newName, "UTF-8"));

        // Admin's suggestion matches the keyword, yet the viewer's list must come back with no
        // rows.
        assertEquals(found, 0, rows(found).size());
    }

    @Test
    public void aSuggestionWithoutCommentIsRefused() throws Exception {
        String form = openTheRenameOfEast();

        // The comment field is sent empty while a new name is given.
        String page = post("/feedback/SuggestNodeEditAction.do", "operation=submit&feedbackType=Rename&dimension=REGION&AuthCode="
                + field(form, "AuthCode") + "&newValue_1_FULL_NM=Nowhere&comment=");

        // The refused page shows the validation message and still carries the name input.
        assertTrue(page, page.contains("Validate comments required") && page.contains("newValue_1_FULL_NM"));
        assertFalse(page, page.contains("Dimension view"));
    }

    @Test
    public void aMapOntoANodeThatIsNoLeafIsRefused() throws Exception {
        // The first node that contains "bost" is kept, and the map form must list Boston as the
        // node to map.
        keep("bost");
        String form = get("/feedback/ManageSuggestFeedbackAction.do?dimension=REGION&operation=suggest&feedbackType=Map");
        assertTrue(form, form.contains("Boston"));

        // Node 1 is East, the node the "east" search keeps and the parent of Boston, so mapping
        // onto it must fail.
        String page = post("/feedback/ManageSuggestFeedbackAction.do", "operation=map&feedbackType=Map&dimension=REGION&AuthCode="
                + field(form, "AuthCode") + "&destinationNodeId=1&comment=onto+East");

        // The form comes back with the error and its destination input.
        assertTrue(page, page.contains("the destination is not a leaf node") && page.contains("name=\"destinationNodeId\""));
    }

    /** Keeps East (the search's box), then opens the rename suggestion on the kept node. */
    private String openTheRenameOfEast() throws Exception {
        // The rename form opens on whichever node is kept, so East must be kept first.
        keep("east");
        String form = get("/feedback/SuggestNodeEditAction.do?dimension=REGION&operation=rename&feedbackType=Rename");
        // The form's name input must start out holding East's current name.
        assertTrue(form, form.contains("name=\"newValue_1_FULL_NM\" value=\"East\""));
        return form;
    }

    /** Searches REGION for the keyword and keeps the first node found (the search's Apply). */
    private void keep(String keyword) throws Exception {
        get("/SearchDimensionAction.do?operation=searchDimensions");
        // The results page carries a selectedNodes input whose first value is the node applied
        // below.
        String results = post("/SearchDimensionAction.do", "operation=searchResults&newSearch=true&pageNo=1&searchDimensionSelected=REGION"
                + "&attributeSelected=FULL_NM&searchFilter=Contains&selectedSearchFilterType=string&searchKeyword=" + keyword);
        // field already URL-encodes the value, so it goes into the body as it stands.
        post("/SearchDimensionAction.do", "operation=SaveAndApply&searchDimensionSelected=REGION&attributeSelected=FULL_NM&selectedNodes="
                + field(results, "selectedNodes"));
    }

    /** The rows of the feedback list's JSON (feedbackList). */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> rows(String json) throws Exception {
        // The whole answer is read as a map and only its feedbackList entry is kept, each row a
        // map of field to value.
        return (List<Map<String, Object>>) new ObjectMapper().readValue(json, Map.class).get("feedbackList");
    }

    /** The URL-encoded value of the page's first input named so. */
    private static String field(String page, String name) throws Exception {
        // [^>]* stops at the end of the tag, so a match needs name before value inside one tag;
        // <input name="AuthCode" type="hidden" value="a b"> yields a b.
        Matcher m = Pattern.compile("name=\"" + Pattern.quote(name) + "\"[^>]*value=\"([^\"]*)\"").matcher(page);
        // Fails with the whole page as the message when no such input is found.
        assertTrue(page, m.find());
        // Encoded here so that every caller can append the value straight into a form body; the
        // example above becomes a+b.
        return URLEncoder.encode(m.group(1), "UTF-8");
    }
}
