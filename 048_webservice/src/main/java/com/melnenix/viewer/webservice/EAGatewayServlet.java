package com.melnenix.viewer.webservice;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;

/**
 * Takes the XML commands posted (text/xml, UTF-8) to EAGatewayImpl and answers each with the gateway's XML
 * response, as 043's DataManagerXmlGatewayServlet does for DataManagerXmlGateway.
 */
public class EAGatewayServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String xmlRequest = IOUtils.toString(request.getInputStream(), "UTF-8");
        String xmlResponse = new EAGatewayImpl().executeXml(xmlRequest);
        response.setContentType("text/xml; charset=UTF-8");
        response.getOutputStream().write(xmlResponse.getBytes("UTF-8"));
    }
}
