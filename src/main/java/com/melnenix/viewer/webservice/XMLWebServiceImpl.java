/*
 * Every call goes through one shared check and then does one of four things: it builds a viewer
 * URL, marshals XML, unmarshals XML or unloads a dataset. check fills a Call with the dataset and
 * user. When a test fails, it also fills in a ready refusal response, which each public method
 * returns unchanged. The tests run in a fixed order (switch, domain, optional application id,
 * dataset, user), so the response carries the code of the first test that fails. When every test
 * passes, view, exported and answer build the success response.
 */
package com.melnenix.viewer.webservice;

import com.fendano.Utility.EPASSConfig;
import com.melnenix.config.util.XMLReader;
import com.melnenix.cubem.service.DatasetService;
import com.melnenix.util.ApplicationContextLocator;
import com.melnenix.viewer.util.export.AnalyticsConverter;
import com.melnenix.viewer.util.export.BookmarkConverter;
import com.melnenix.viewer.util.export.DashboardConverter;
import com.melnenix.viewer.util.importutil.AnalyticsImportUtil;
import com.melnenix.viewer.util.importutil.BookmarkImportUtil;
import com.melnenix.viewer.util.importutil.DashboardImportUtil;
import com.dorsavik.acl.model.ACManagerSession;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.util.ACManager;
import com.dorsavik.expensemap.analytic.Analytic;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.model3.Model3Util;
import com.dorsavik.expensemap.util.PropertiesHelper;

import java.net.URLEncoder;
import java.util.List;

/**
 * The viewer's web service (IXMLWebService), served over SOAP at /services/XMLWebService. A view is answered as the
 * URL that opens it in a logged-in browser (savURI, the path; savURL, the integration properties' viewer URL and web
 * context before it; savWebId, its id); dashboards, bookmarks and analytics are exported to XML (the response's
 * description) and imported through the viewer's converters and import utilities. Every call is refused while the
 * integration properties' web service switch (em.webservice.enabled) is off; the domain and a request's appid are
 * the token that the server side's SdmWebServiceImpl asks for (webservice.security.token.domain and .id, ignoring case), the
 * dataset one loaded under that name, the user an enabled user of that name, who with doCheck needs ViewData on the
 * dataset.
 */
public class XMLWebServiceImpl implements IXMLWebService {

    /**
     * Returns its argument as given, without any of the checks the other calls make.
     */
    public String echo(String echo) {
        return echo;
    }

    /**
     * The URL carries the dataset's name, URL-encoded, as parameter c, and savWebId is the
     * dataset's id; for example, a dataset named "Q1 Spend" gives "&c=Q1+Spend".
     */
    public WSResponseObject getViewer(WSRequestObject request) {
        Call call = check(request);
        return call.refusal != null ? call.refusal : view(call.dataSet.getId(),
                "/validateUser.do?expensemapFrame=expensemapFrame&c=" + encode(call.dataSet.getName()));
    }

    /**
     * The bookmark id goes into the URL as given; nothing here looks the bookmark up, so only the
     * user and dataset are checked.
     */
    public WSResponseObject getBookmark(WSRequestObject request) {
        Call call = check(request);
        return call.refusal != null ? call.refusal : view(request.getViewid(), "/explorer.shtm?bkid=" + encode(request.getViewid()));
    }

    public WSResponseObject getDashboard(WSRequestObject request) {
        Call call = check(request);
        return call.refusal != null ? call.refusal
                : view(request.getViewid(), "/dashboards/renderDashboard.do?dashBoardId=" + encode(request.getViewid()));
    }

    /**
     * Unlike the other views, this one looks the analytic up, because the URL also needs its ERI
     * report id and its master's report type.
     */
    public WSResponseObject getAnalytic(WSRequestObject request) {
        Call call = check(request);
        if (call.refusal != null) {
            return call.refusal;
        }
        try {
            // A non-numeric viewid (NumberFormatException) or any failure of the lookup or of the
            // getters below ends in the IllegalArgumentException, not in a refusal response.
            Analytic analytic = Model3Util.getAnalyticHome().findOwnerAnalyticByReportID(Integer.valueOf(request.getViewid()));
            return view(request.getViewid(), "/analytic/renderAnalyticsAction.do?reportId=" + encode(request.getViewid())
                    + "&eriId=" + encode(analytic.getEriReportId()) + "&reportType=" + analytic.getMaster().getReportType());
        } catch (Exception e) {
            throw new IllegalArgumentException("No analytic report " + request.getViewid(), e);
        }
    }

    public WSResponseObject getCrossTab(WSRequestObject request) {
        Call call = check(request);
        return call.refusal != null ? call.refusal : view(request.getViewid(), "/crosstab/renderCrosstab.do?bkid=" + encode(request.getViewid()));
    }

    /** Makes the user or updates its display name and roles (names, separated by commas; null keeps them). */
    public boolean ensureUser(String userName, String domain, String userDisplayName, String roles) {
        // Only the switch and the domain are checked here, with no application id, and a refusal
        // comes back as false instead of a response code.
        if (refusal(false, null, domain) != null) {
            return false;
        }
        // Trimming and then splitting on commas with any surrounding spaces turns " a , b " into
        // ["a", "b"]; an empty string gives one empty role name.
        ensureUser(userName, userDisplayName, roles == null ? null : roles.trim().split("\\s*,\\s*"));
        return true;
    }

    /**
     * Package-visible so that EAGatewayImpl can call it after its own refusal check; it runs no
     * checks itself.
     */
    static void ensureUser(String userName, String userDisplayName, String[] roles) {
        ApplicationContextLocator.getBean("acManagerSession", ACManagerSession.class)
                .ensureUser(userName, userDisplayName, roles);
    }

    /**
     * Boolean.parseBoolean makes anything but "true" (in any case), null included, skip the
     * ViewData check; exports never ask for the application id.
     */
    public WSResponseObject exportDashboardsToXml(List<String> requestIds, String user, String dataset, String isDoCheck, String domain) {
        Call call = check(false, null, domain, user, dataset, Boolean.parseBoolean(isDoCheck));
        return call.refusal != null ? call.refusal : exported(new DashboardConverter().marshal(requestIds, call.user, call.dataSet));
    }

    /**
     * checkImport refuses a document that does not parse before any unmarshalling, and success
     * answers with WS_OK alone.
     */
    public WSResponseObject importDashboardsFromXml(String requestXML, String user, String dataset, String isDoCheck, String domain) {
        Call call = checkImport(requestXML, user, dataset, isDoCheck, domain);
        if (call.refusal == null) {
            new DashboardImportUtil().unmarshal(requestXML, call.user, call.dataSet);
        }
        return answer(call);
    }

    public WSResponseObject exportBookmarksToXml(List<String> requestIds, String user, String dataset, String isDoCheck, String domain) {
        Call call = check(false, null, domain, user, dataset, Boolean.parseBoolean(isDoCheck));
        return call.refusal != null ? call.refusal : exported(new BookmarkConverter().marshal(requestIds, call.user, call.dataSet));
    }

    public WSResponseObject importBookmarkFromXml(String requestXML, String user, String dataset, String isDoCheck, String domain) {
        Call call = checkImport(requestXML, user, dataset, isDoCheck, domain);
        if (call.refusal == null) {
            new BookmarkImportUtil().unmarshal(requestXML, call.user, call.dataSet);
        }
        return answer(call);
    }

    public WSResponseObject exportAnalyticsToXml(List<String> requestIds, String user, String dataset, String isDoCheck, String domain) {
        Call call = check(false, null, domain, user, dataset, Boolean.parseBoolean(isDoCheck));
        return call.refusal != null ? call.refusal : exported(new AnalyticsConverter().marshal(requestIds, call.user, call.dataSet));
    }

    public WSResponseObject importAnalyticsFromXml(String requestXML, String user, String dataset, String isDoCheck, String domain) {
        Call call = checkImport(requestXML, user, dataset, isDoCheck, domain);
        if (call.refusal == null) {
            new AnalyticsImportUtil().unmarshal(requestXML, call.user, call.dataSet);
        }
        return answer(call);
    }

    /** Unloads the dataset as the web application's stop does (DatasetService.unloadDataset: NOT_LOADED). */
    public WSResponseObject unload(String user, String dataset, String domain) {
        // doCheck is fixed to false, so any enabled user of that name may unload the dataset
        // without ViewData.
        Call call = check(false, null, domain, user, dataset, false);
        if (call.refusal == null) {
            datasetService().unloadDataset(call.dataSet.getId());
        }
        return answer(call);
    }

    /** The user, dataset and refusal (null when the call may go on) of a call. */
    static final class Call {
        /**
         * Null when the check stopped before the user lookup; with WS_INVALID_USER it can still
         * hold a disabled user, so read it only when refusal is null.
         */
        ACUser user;
        DataSet dataSet;
        WSResponseObject refusal;
    }

    /**
     * The view calls are the only ones that also require the application id.
     */
    private static Call check(WSRequestObject request) {
        return check(true, request.getAppid(), request.getDomain(), request.getUser(), request.getDataset(), request.isDoCheck());
    }

    private static Call check(boolean withAppid, String appid, String domain, String userName, String datasetName, boolean doCheck) {
        Call call = new Call();
        ResponseCode code = refusal(withAppid, appid, domain);
        // The assignment inside the condition both stores and tests the dataset; a null name skips
        // the lookup, and the lookup runs only after the token tests passed.
        if (code == null && (datasetName == null || (call.dataSet = datasetService().getDatasetByName(datasetName)) == null)) {
            code = ResponseCode.WS_INVALID_DATASET;
        } else if (code == null) {
            ACManagerSession acManagerSession = ApplicationContextLocator.getBean("acManagerSession", ACManagerSession.class);
            // A null user name counts the same as an unknown user.
            call.user = userName == null ? null : acManagerSession.getUserByName(userName);
            // Because && binds tighter than ||, the permission test runs only with doCheck, and
            // short-circuiting keeps a null or disabled user from reaching hasPermission.
            if (call.user == null || call.user.isDisabled() || doCheck
                    && !ACManager.getManager().hasPermission(call.user, new String[] { "ViewData" }, call.dataSet.getACObject())) {
                code = ResponseCode.WS_INVALID_USER;
            }
        }
        // Only WS_INVALID_DOMAIN and WS_INVALID_USER also raise a flag; WS_DISABLED,
        // WS_INVALID_APP_ID and WS_INVALID_DATASET carry the code alone.
        if (code != null) {
            call.refusal = new WSResponseObject();
            call.refusal.setResponseCode(code);
            call.refusal.setInvalidDomain(code == ResponseCode.WS_INVALID_DOMAIN);
            call.refusal.setInvalidUser(code == ResponseCode.WS_INVALID_USER);
        }
        return call;
    }

    /** A call's checks, then the XML's: a document that does not parse is refused as invalid XML. */
    private static Call checkImport(String requestXML, String user, String dataset, String isDoCheck, String domain) {
        Call call = check(false, null, domain, user, dataset, Boolean.parseBoolean(isDoCheck));
        // The XML is parsed only once the call has passed, so a refused call keeps its first code
        // rather than WS_INVALID_XML.
        if (call.refusal == null && XMLReader.getRootElement(requestXML) == null) {
            call.refusal = new WSResponseObject();
            call.refusal.setResponseCode(ResponseCode.WS_INVALID_XML);
            call.refusal.setInvalidXML(true);
        }
        return call;
    }

    /** The switch, the domain and (withAppid) the application id of a call; null when they pass. */
    static ResponseCode refusal(boolean withAppid, String appid, String domain) {
        // Tested first, so a disabled service answers WS_DISABLED whatever the token.
        if (!PropertiesHelper.isEmWebserviceEnabled()) {
            return ResponseCode.WS_DISABLED;
        }
        if (!isToken("webservice.security.token.domain", domain)) {
            return ResponseCode.WS_INVALID_DOMAIN;
        }
        if (withAppid && !isToken("webservice.security.token.id", appid)) {
            return ResponseCode.WS_INVALID_APP_ID;
        }
        return null;
    }

    private static boolean isToken(String name, String value) {
        String token = EPASSConfig.getInstance().getProperty(name);
        // A missing property refuses every value, and equalsIgnoreCase(null) is false, so a null
        // domain or appid is refused; "Abc" matches a token "aBC".
        return token != null && token.equalsIgnoreCase(value);
    }

    private static DatasetService datasetService() {
        // The bean is fetched from the application context on every call rather than held in a
        // field.
        return ApplicationContextLocator.getBean("datasetService", DatasetService.class);
    }

    private static WSResponseObject answer(Call call) {
        if (call.refusal != null) {
            return call.refusal;
        }
        WSResponseObject response = new WSResponseObject();
        response.setResponseCode(ResponseCode.WS_OK);
        return response;
    }

    private static WSResponseObject exported(String xml) {
        // The two-argument constructor puts the OK code and the exported XML into one response.
        return new WSResponseObject(ResponseCode.WS_OK.getCode(), xml);
    }

    private static WSResponseObject view(String webId, String path) {
        WSResponseObject response = new WSResponseObject();
        response.setResponseCode(ResponseCode.WS_OK);
        response.setSavWebId(webId);
        response.setSavURI(path);
        String url = PropertiesHelper.getEmWebserviceViewSavurl();
        String context = PropertiesHelper.getEmWebserviceViewSavwebcontext();
        // A null URL or context counts as empty; with URL U and context "/viewer", the path
        // "/explorer.shtm?bkid=7" gives U + "/viewer/explorer.shtm?bkid=7", while savURI keeps
        // only the path.
        response.setSavURL((url == null ? "" : url) + (context == null ? "" : context) + path);
        return response;
    }

    private static String encode(String value) {
        try {
            // A null value becomes an empty parameter value instead of the text "null".
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this exception is not expected to occur.
            throw new IllegalStateException(e);
        }
    }
}
