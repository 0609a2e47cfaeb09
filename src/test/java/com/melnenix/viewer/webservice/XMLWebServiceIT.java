/*
 * Tests the viewer's web service end to end against a running server and its database. A
 * class-wide setup saves the integration properties with the service switched on and builds one
 * SOAP proxy that every test shares. Each test makes its own content through the web screens under
 * time-stamped names. It then calls the service through the proxy or by posting command XML to the
 * gateway, and checks the answer by opening the returned URLs or reading rows back over JDBC.
 * Helpers poll the bookmark list and the tables so that content saved moments before can be found.
 */
package com.melnenix.viewer.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melnenix.analytics.AnalyticsSession;
import com.melnenix.mvc.controllers.admin.AdminSession;
import com.melnenix.viewer.webservice.utils.CommandXmlMapping;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.cxf.aegis.databinding.AegisDatabinding;
import org.apache.cxf.frontend.ClientProxyFactoryBean;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The viewer's web service over HTTP, on the viewer test cube (src/test/resources/viewer): IXMLWebService
 * over SOAP at /services/XMLWebService (a CXF simple frontend client with Aegis, as 044's SOAPRemoteProxy builds one)
 * and EAGateway's XML commands at /xml/EAGateway, with the token of sdm-env-config.properties (appid, melnenix). The
 * administrator switches the web service on at the integration properties screen (viewer URL: this web application).
 * A dashboard, a bookmark and a trend analytic that admin makes are exported and imported under new names, and open
 * with the same content; getViewer, getBookmark and getDashboard answer URLs that open those views in admin's
 * session; ensureUser makes a user with its roles (another user's self role: the seed has no other) and updates it; a wrong domain, an unknown user and broken XML are
 * refused with their flags.
 */
public class XMLWebServiceIT extends AnalyticsSession {

    /**
     * This domain goes with every call; the refusal test swaps in another one to get the
     * invalid-domain answer.
     */
    private static final String DOMAIN = "melnenix";

    /**
     * Built once in the BeforeClass method and reused by each test.
     */
    private static IXMLWebService soap;

    @BeforeClass
    public static void switchTheWebServiceOn() throws Exception {
        // Settings change through the admin form: its current fields are read from the page, four
        // are overwritten, and the whole list is posted back.
        AdminSession admin = new AdminSession("admin", "admin");
        String path = "/admin/integration/integrationProperties.xhtm";
        List<String> form = AdminSession.fields(admin.get(path));
        AdminSession.set(form, "enableWebService", "true");
        AdminSession.set(form, "savUrl", ROOT);
        AdminSession.set(form, "savWebcontext", "");
        AdminSession.set(form, "defaultDataset", "viewer");
        // The saved page must show the enable option selected before the client is built.
        assertTrue(admin.post(path, form.toArray(new String[form.size()])).contains("<option value=\"true\" selected"));
        ClientProxyFactoryBean factory = new ClientProxyFactoryBean();
        factory.setDataBinding(new AegisDatabinding());
        factory.setServiceClass(IXMLWebService.class);
        factory.setAddress(ROOT + "/services/XMLWebService");
        soap = (IXMLWebService) factory.create();
    }

    @Test
    public void exportsAndImportsADashboardABookmarkAndAnAnalytic() throws Exception {
        // The copy name is the original plus "copy", so a plain string replace renames every
        // occurrence in the exported XML; for example, ws123 becomes ws123copy.
        String name = "ws" + System.currentTimeMillis();
        String copy = name + "copy";
        // The analytic, dashboard and bookmark share one name, so each export below finds its item
        // by that name.
        submitTrendAnalytic(name);
        dashboard(name, "&max_panel_index=0");
        bookmark(name);

        String xml = exported(soap.exportAnalyticsToXml(list(name), "admin", "viewer", "true", DOMAIN), name);
        assertEquals("200", soap.importAnalyticsFromXml(xml.replace(name, copy), "admin", "viewer", "true", DOMAIN).getCode());
        // The first two values are used as the report id and the eriId of the render URL.
        String[] ids = reportIds(copy);
        String page = getUntil("/analytic/renderAnalyticsAction.do?reportId=" + ids[0] + "&eriId=" + ids[1] + "&reportType=TREND",
                "West &gt; LA");
        // Expects the East row, the LA node under West (">" appears as &gt; in HTML) and a $100
        // amount.
        assertTrue(page, page.contains("East") && page.contains("West &gt; LA") && page.contains("$100"));

        xml = exported(soap.exportDashboardsToXml(list(name), "admin", "viewer", "true", DOMAIN), name);
        assertEquals("200", soap.importDashboardsFromXml(xml.replace(name, copy), "admin", "viewer", "true", DOMAIN).getCode());
        // The copy's dashboard id is read from the dashboard table by its new name.
        page = getUntil("/dashboards/renderDashboard.do?dashBoardId=" + id("dashboard", "DASHBOARD_ID", copy), "<h1>" + copy + "</h1>");
        assertTrue(page, page.contains("<h1>" + copy + "</h1>"));

        xml = exported(soap.exportBookmarksToXml(list(name), "admin", "viewer", "true", DOMAIN), name);
        assertEquals("200", soap.importBookmarkFromXml(xml.replace(name, copy), "admin", "viewer", "true", DOMAIN).getCode());
        // The imported bookmark is looked up by its new name in the bookmark list and opened as a
        // dimension view.
        page = get("/getDimensionalView.do?bkid=" + listed(copy));
        assertTrue(page, page.contains("Dimension view") && page.contains("REGION"));
    }

    @Test
    public void answersTheUrlsThatOpenTheViews() throws Exception {
        String name = "wsview" + System.currentTimeMillis();
        String bookmark = bookmark(name);
        String dashboard = dashboard(name, "&max_panel_index=0");

        // getViewer goes through the XML gateway, not SOAP: CommandXmlMapping serializes a request
        // with no view id, postXml sends it, and the reply is parsed back into a response object.
        WSResponseObject viewer = (WSResponseObject) CommandXmlMapping.getInstance().fromXML(postXml(
                CommandXmlMapping.getInstance().toXML(request(null))));
        assertEquals("200", viewer.getCode());
        // The returned URL is absolute. Cutting off the ROOT prefix leaves the path that get
        // expects, which works only while the URL starts with ROOT.
        String page = get(viewer.getSavURL().substring(ROOT.length()));
        assertTrue(page, page.contains("REGION") && page.contains("East") && page.contains("West"));

        WSResponseObject response = soap.getBookmark(request(bookmark));
        // The bookmark answer must echo the bookmark's id as its web id.
        assertEquals(bookmark, response.getSavWebId());
        page = get(response.getSavURL().substring(ROOT.length()));
        assertTrue(page, page.contains("Dimension view") && page.contains("REGION"));

        response = soap.getDashboard(request(dashboard));
        page = get(response.getSavURL().substring(ROOT.length()));
        assertTrue(page, page.contains("<h1>" + name + "</h1>"));
    }

    @Test
    public void ensureUserMakesAndUpdatesTheUserWithItsRoles() throws Exception {
        String role = "wsrole" + System.currentTimeMillis();
        String user = "wsuser" + System.currentTimeMillis();
        // ensureUser on the role name makes a user whose self role, that name plus ".self", is
        // granted below.
        assertTrue(soap.ensureUser(role, DOMAIN, "Role owner", null));

        EnsureUserRequest request = new EnsureUserRequest();
        request.setAppid("appid");
        request.setDomain(DOMAIN);
        request.setUserName(user);
        request.setUserDisplayName("Web service user");
        request.setRoles(new String[] { role + ".self" });
        EnsureUserResponse response = (EnsureUserResponse) CommandXmlMapping.getInstance().fromXML(
                postXml(CommandXmlMapping.getInstance().toXML(request)));
        // EnsureUserResponse is compared with a ResponseCode constant, while WSResponseObject
        // answers are compared through getCode strings.
        assertEquals(ResponseCode.WS_OK, response.getResponseCode());
        assertEquals("Web service user", displayName(user));
        // Roles come back sorted by name, and List.toString gives the bracketed form. wsrole…
        // sorts before wsuser… because r comes before u.
        assertEquals("[" + role + ".self, " + user + ".self]", roles(user));

        // A second ensureUser for the same user changes its display name and must leave both roles
        // in place.
        assertTrue(soap.ensureUser(user, DOMAIN, "Renamed", null));
        assertEquals("Renamed", displayName(user));
        assertEquals("[" + role + ".self, " + user + ".self]", roles(user));
    }

    @Test
    public void refusesAWrongDomainAnUnknownUserAndBrokenXml() throws Exception {
        WSRequestObject request = request(null);
        // Everything but the domain is the valid request that the other tests use.
        request.setDomain("elsewhere");
        WSResponseObject response = soap.getViewer(request);
        assertEquals(ResponseCode.WS_INVALID_DOMAIN.getCode(), response.getCode());
        assertTrue(response.isInvalidDomain());
        // A refused call answers no URL.
        assertNull(response.getSavURL());
        assertFalse(soap.ensureUser("wsnobody", "elsewhere", "Nobody", null));

        // The time-stamped user name exists nowhere, while the dataset and domain are valid.
        response = soap.exportBookmarksToXml(list("any"), "wsnobody" + System.currentTimeMillis(), "viewer", "false", DOMAIN);
        assertEquals(ResponseCode.WS_INVALID_USER.getCode(), response.getCode());
        assertTrue(response.isInvalidUser());

        // The XML is cut off after two opening tags, so it is not well formed.
        response = soap.importDashboardsFromXml("<Dashboards><Dashboard>", "admin", "viewer", "false", DOMAIN);
        assertEquals(ResponseCode.WS_INVALID_XML.getCode(), response.getCode());
        assertTrue(response.isInvalidXML());
    }

    /** A request of admin's on the dataset viewer with the token, for the view of that id. */
    private static WSRequestObject request(String viewId) {
        WSRequestObject request = new WSRequestObject("admin", "appid", DOMAIN, "en_US", null, viewId, "viewer");
        // Every request built here has this check flag set.
        request.setDoCheck(true);
        return request;
    }

    private static String exported(WSResponseObject response, String name) {
        assertEquals("200", response.getCode());
        // Export answers carry the XML in their description, which must contain a Name element
        // holding the item's name.
        assertTrue(response.getDescription(), response.getDescription().contains("<Name>" + name + "</Name>"));
        return response.getDescription();
    }

    private static List<String> list(String name) {
        // Copying into an ArrayList gives a modifiable list, which singletonList alone does not.
        return new ArrayList<String>(Collections.singletonList(name));
    }

    /** A dashboard saved through the dashboard screens; its id. */
    private String dashboard(String name, String panels) throws Exception {
        get("/dashboards/editDashboard.do?AuthCode=" + authCode);
        String page = post("/dashboards/saveDashBoardAction.do", "AuthCode=" + authCode + "&dashboardId=&panelMinYVal=0"
                + panels + "&dashBoardName=" + name + "&dashBoardDescription=made+by+XMLWebServiceIT");
        // Takes the first dashBoardId= followed by lowercase hex digits in the save reply.
        Matcher id = Pattern.compile("dashBoardId=([0-9a-f]+)").matcher(page);
        assertTrue(page, id.find());
        return id.group(1);
    }

    /** A bookmark of REGION's East (node 1) saved from the dimension view; its id. */
    private String bookmark(String name) throws Exception {
        get("/getDimensionalView.do?dim=REGION&node=1");
        get("/show.shtm");
        String page = post("/save.shtm", "AuthCode=" + authCode + "&id=&saveType=Save&action=save&name=" + name + "&description=");
        assertTrue(page, page.contains("Your bookmark has been created."));
        return listed(name);
    }

    /** The id of the bookmark of that name in the list of bookmarks and alerts (its search), once it is there. */
    private String listed(String name) throws Exception {
        // The link must end in exactly the name. The name goes into the regex unquoted, which
        // matches literally because the names here are letters and digits.
        Pattern link = Pattern.compile("bkid=([0-9a-f]+)\">" + name + "<");
        // Up to 60 searches half a second apart, about 30 seconds in all, before an
        // AssertionError.
        for (int i = 0; i < 60; i++) {
            Matcher m = link.matcher(post("/bookmark/viewAllAlerts.do", "search.bookmarkName=" + name));
            if (m.find()) {
                return m.group(1);
            }
            Thread.sleep(500);
        }
        throw new AssertionError("no bookmark " + name);
    }

    private static String postXml(String xml) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(ROOT + "/xml/EAGateway").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
        OutputStream out = connection.getOutputStream();
        out.write(xml.getBytes("UTF-8"));
        out.close();
        // Any status other than 200 fails the test before the body is read; the body is decoded as
        // UTF-8, the same as the request.
        assertEquals(200, connection.getResponseCode());
        return org.apache.commons.io.IOUtils.toString(connection.getInputStream(), "UTF-8");
    }

    private static String displayName(String user) throws Exception {
        return id("obj_person", "DISPLAYNAME", user);
    }

    /** The column of the row of that name (USERNAME of obj_person, NAME of the others), asked until it is there. */
    private static String id(String table, String column, String name) throws Exception {
        // Table and column names are spliced into the SQL text, so only fixed names from this
        // class go in; the looked-up name is bound as a parameter.
        String sql = "SELECT " + column + " FROM " + table + " WHERE " + ("obj_person".equals(table) ? "USERNAME" : "NAME") + " = ?";
        // Up to 50 queries 100 ms apart, about 5 seconds; the first row returned is the answer.
        for (int i = 0; i < 50; i++) {
            List<String> values = query(sql, name);
            if (!values.isEmpty()) {
                return values.get(0);
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + table + " " + name);
    }

    /** The user's role names in name order. */
    private static String roles(String user) throws Exception {
        // Joins person to role through ref_role_user. ORDER BY FNAME makes the string form stable
        // for the equality checks.
        return query("SELECT r.FNAME FROM obj_person p JOIN ref_role_user ru ON ru.USER_ID = p.PERSON_ID JOIN obj_role r"
                + " ON r.ROLE_ID = ru.ROLE_ID WHERE p.USERNAME = ? ORDER BY r.FNAME", user).toString();
    }

    private static List<String> query(String sql, String parameter) throws Exception {
        // Opens a new connection for each query and closes it in finally; under JDBC, the
        // statement and result set close with it.
        Connection db = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/expensemap", "sdm", "sdm");
        try {
            PreparedStatement st = db.prepareStatement(sql);
            st.setString(1, parameter);
            ResultSet rs = st.executeQuery();
            List<String> values = new ArrayList<String>();
            while (rs.next()) {
                values.add(rs.getString(1));
            }
            return values;
        } finally {
            db.close();
        }
    }
}
