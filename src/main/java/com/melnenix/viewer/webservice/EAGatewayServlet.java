package com.melnenix.viewer.webservice;

import com.melnenix.spendmanager.webservices.server.xml.DataManagerXmlGatewayServlet;

/**
 * Takes the XML commands posted (text/xml, UTF-8) to EAGatewayImpl and answers each with the gateway's XML
 * response, as DataManagerXmlGatewayServlet does for DataManagerXmlGateway.
 */
public class EAGatewayServlet extends DataManagerXmlGatewayServlet {

    private static final long serialVersionUID = 1L;

    protected String execute(String xmlRequest) {
        // A new gateway per request; its only state is a fresh XMLWebServiceImpl.
        return new EAGatewayImpl().executeXml(xmlRequest);
    }
}
