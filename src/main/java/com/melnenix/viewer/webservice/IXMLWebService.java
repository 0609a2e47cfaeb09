package com.melnenix.viewer.webservice;

import java.util.List;

/**
 * Operations that create views and import, export or unload report content; every result is
 * carried back in a WSResponseObject.
 */
public interface IXMLWebService {
    /**
     * Returns a value for a liveness check; the contract does not say what it returns.
     */
    String echo(String echo);

    /**
     * This method creates a dimension viewer View
     *
     * @param requestObject - request Object
     * @return send response object
     */
    WSResponseObject getViewer(WSRequestObject requestObject);

    /**
     * This method creates a Bookmark View
     *
     * @param requestObject - request Object
     * @return send response object
     */
    WSResponseObject getBookmark(WSRequestObject requestObject);

    /**
     * This method creates a dashboard View
     *
     * @param requestObject - request Object
     * @return send response object
     */
    WSResponseObject getDashboard(WSRequestObject requestObject);

    /**
     * This method creates a storyboard View
     *
     * @param requestObject - request Object
     * @return send response object
     */
    WSResponseObject getAnalytic(WSRequestObject requestObject);

    /**
     * Create cross tabs view
     * @param requestObject - request Object
     * @return send response object
     */
    WSResponseObject getCrossTab(WSRequestObject requestObject);

    /**
     * @param userName - User Name
     * @param domain - Domain name
     * @param userDisplayName User display name
     * @param roles Roles
     */
    boolean ensureUser(String userName, String domain, String userDisplayName, String roles);

    /**
     * Exports given object IDs dash board report in XML format
     * @param requestIds    list of object IDs whose contents to be exported
     * @param user          user name for which vaidation should be done
     * @param dataset       dataset
     * @param isDoCheck     code to validate or not if set value true or false respectively
     * @param domain        domain
     * @return report export WebService response
     */
    WSResponseObject exportDashboardsToXml(List<String> requestIds, String user, String dataset, String isDoCheck, String domain);

    /**
     * Imports given dash board report content in from XML
     * @param requestXML    xml string content
     * @param user          user name for which vaidation should be done
     * @param dataset       dataset
     * @param isDoCheck     code to validate or not if set value true or false respectively
     * @param domain        domain
     * @return report import WS response
     */
    WSResponseObject importDashboardsFromXml(String requestXML, String user, String dataset, String isDoCheck, String domain);

    /**
     * Exports given object IDs bookmark report in XML format
     * @param requestIds    list of object IDs whose contents to be exported
     * @param user          user name for which vaidation should be done
     * @param dataset       dataset
     * @param isDoCheck     code to validate or not if set value true or false respectively
     * @param domain        domain
     * @return report export WebService response
     */
    WSResponseObject exportBookmarksToXml(List<String> requestIds, String user, String dataset, String isDoCheck, String domain);

    /**
     * Imports given bookmark report content in from XML
     * @param requestXML    xml string content
     * @param user          user name for which vaidation should be done
     * @param dataset       dataset
     * @param isDoCheck     code to validate or not if set value true or false respectively
     * @param domain        domain
     * @return report import WS response
     */
    WSResponseObject importBookmarkFromXml(String requestXML, String user, String dataset, String isDoCheck, String domain);

    /**
     * Exports given object IDs analytic report in XML format
     * @param requestIds    list of object IDs whose contents to be exported
     * @param user          user name for which vaidation should be done
     * @param dataset       dataset
     * @param isDoCheck     code to validate or not if set value true or false respectively
     * @param domain        domain
     * @return report export WebService response
     */
    WSResponseObject exportAnalyticsToXml(List<String> requestIds, String user, String dataset, String isDoCheck,
                                          String domain);

    /**
     * Imports given analytic report content in from XML
     *
     * @param requestXML the xml string content
     * @param user       the user name for which validation should be done
     * @param dataset    the dataset
     * @param isDoCheck  the code to validate or not if set value true or false
     *                   respectively
     * @param domain     the domain
     * @return the report import WS response
     */
    WSResponseObject importAnalyticsFromXml(String requestXML, String user, String dataset, String isDoCheck,
                                            String domain);

    /**
     * To unload the dataset.
     *
     * @param user    the user
     * @param dataset the dataset
     * @param domain  the domain
     * @return the response object
     */
    WSResponseObject unload(String user, String dataset, String domain);
}
