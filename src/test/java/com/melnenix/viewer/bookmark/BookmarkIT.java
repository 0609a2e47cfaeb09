/*
 * Drives the bookmark screens through ViewerSession's HTTP helpers, posting forms and matching the
 * returned HTML with regular expressions. Each test makes its names differ between runs by adding
 * System.nanoTime(), because a repeated name is refused and the name is also what finds the
 * bookmark in the list. The save helper loads the save form before posting it. Tests that need a
 * bookmark id scrape it from the bkid link in the bookmarks and alerts list, so the save has to
 * come before that list is fetched.
 */
package com.melnenix.viewer.bookmark;

import static org.junit.Assert.assertTrue;

import com.melnenix.viewer.ViewerSession;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The bookmark screens' jobs over HTTP, on the viewer test cube (src/test/resources/viewer): admin
 * bookmarks the current view of the dataset "viewer" (BookmarkController), finds it in the bookmarks and alerts
 * list (AlertsListAction) and opens it in the dimension view; shares a bookmark (ShareObject) with a second user,
 * written into the control database by the test, who finds it in that list.
 */
public class BookmarkIT extends ViewerSession {

    @Test
    public void bookmarksTheViewAndOpensTheBookmark() throws Exception {
        String name = "East " + System.nanoTime();
        get("/getDimensionalView.do?dim=REGION&node=1");

        // The dimension view fetched just before is the view that this save bookmarks.
        String page = save(name);
        assertTrue(page, page.contains("Your bookmark has been created."));

        String list = get("/bookmark/viewAllAlerts.do?theAction=showAll");
        // Captures the hex id from the link whose text is exactly the name. The name goes into the
        // regex unquoted, which works because it holds only letters, digits and a space.
        Matcher m = Pattern.compile("bkid=([0-9a-f]+)\">" + name + "<").matcher(list);
        assertTrue(list, m.find());

        page = get("/getDimensionalView.do?bkid=" + m.group(1));
        assertTrue(page, page.contains("Dimension view") && page.contains("REGION"));
    }

    @Test
    public void aSecondBookmarkOfTheSameNameIsRefused() throws Exception {
        String name = "Twice " + System.nanoTime();
        save(name);

        // The same name is posted again with an empty id, as a new bookmark, so the server answers
        // with its duplicate-name message instead of the created one.
        String page = save(name);

        assertTrue(page, page.contains("Your bookmark already exists with this name name: " + name));
    }

    @Test
    public void aRenameKeepingTheNameChangesTheDescription() throws Exception {
        String name = "Kept " + System.nanoTime();
        save(name);
        Matcher m = Pattern.compile("bkid=([0-9a-f]+)\">" + name + "<").matcher(get("/bookmark/viewAllAlerts.do?theAction=showAll"));
        assertTrue(m.find());

        // The id points at the existing bookmark and the name is unchanged; only the description
        // differs, so the reply is the rename message rather than the duplicate refusal.
        String page = post("/save.shtm", "AuthCode=" + authCode + "&id=" + m.group(1) + "&saveType=Rename&action=rename&name="
                + URLEncoder.encode(name, "UTF-8") + "&description=new");

        assertTrue(page, page.contains("Message: SUCESSFULLY_RENAMED"));
    }

    @Test
    public void aSearchForAnUnknownNameIsAnsweredWithTheListsMessage() throws Exception {
        // The nanoTime suffix gives a name that no bookmark has, posted as the list's search
        // field.
        String page = post("/bookmark/viewAllAlerts.do", "search.bookmarkName=" + URLEncoder.encode("None " + System.nanoTime(), "UTF-8"));

        assertTrue(page, page.contains("Search alert not found"));
    }

    @Test
    public void aSharedBookmarkIsSeenByTheOtherUser() throws Exception {
        String viewer = "viewer" + System.nanoTime();
        // The role returned here is later looked for among the share form's options and posted as
        // the share target.
        String selfRole = createViewer(viewer, EVERYTHING);
        String name = "Shared " + System.nanoTime();
        save(name);
        String list = get("/bookmark/viewAllAlerts.do?theAction=showAll");
        Matcher m = Pattern.compile("bkid=([0-9a-f]+)\">" + name + "<").matcher(list);
        assertTrue(list, m.find());
        String form = get("/shareObject.shtm?viewType=bookmark&id=" + m.group(1));
        // The share form must list both the new viewer's role as an option value and the viewer's
        // name before the share is posted.
        assertTrue(form, form.contains("value=\"" + selfRole + "\"") && form.contains(viewer));

        post("/shareObject.shtm", "AuthCode=" + authCode + "&action=share&viewType=bookmark&id="
                + m.group(1) + "&role=" + selfRole);

        // After switching to the second user, the same list must hold admin's bookmark link with
        // the same id and name.
        openTheDatasetAs(viewer);
        list = get("/bookmark/viewAllAlerts.do?theAction=showAll");
        assertTrue(list, list.contains("bkid=" + m.group(1) + "\">" + name + "<"));
    }

    private String save(String name) throws Exception {
        // The save form must offer the Save submit first. The empty id makes the post create a
        // bookmark rather than update one.
        assertTrue(get("/show.shtm").contains("name=\"saveType\" value=\"Save\""));
        return post("/save.shtm", "AuthCode=" + authCode + "&id=&saveType=Save&action=save&name="
                + URLEncoder.encode(name, "UTF-8") + "&description=");
    }
}
