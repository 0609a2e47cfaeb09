package com.melnenix.spendmanager.webservices.server.xml;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;

/**
 * Takes the XML commands that XmlRemoteProxy posts (HttpTransport: text/xml, UTF-8) to
 * DataManagerXmlGateway and answers each with the gateway's XML response.
 */
public class DataManagerXmlGatewayServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // Read as UTF-8 to match the charset that HttpTransport declares. The whole body is held
        // in memory.
        String xmlRequest = IOUtils.toString(request.getInputStream(), "UTF-8");
        String xmlResponse = execute(xmlRequest);
        // The content type is set before the body is written, so it still reaches the response
        // header.
        response.setContentType("text/xml; charset=UTF-8");
        response.getOutputStream().write(xmlResponse.getBytes("UTF-8"));
    }

    /** The gateway's XML response to the XML command. */
    protected String execute(String xmlRequest) {
        // A new gateway for every request; a subclass can override execute to answer differently.
        return new DataManagerXmlGateway().executeXml(xmlRequest);
    }
}
