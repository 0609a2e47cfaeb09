package com.melnenix.viewer.webservice.rest;

import static org.junit.Assert.assertEquals;

import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.junit.Test;
import org.w3c.dom.Document;

/**
 * The supplier spend job: a caller asks /supplier/getSpend (SpendRestWebService on Jersey) for the spend of
 * supplier VSM-21 (Acme of the viewer test cube) in 2020 for the user of single sign-on id admin-sso (admin), and
 * reads the XML: the dataset "viewer" and Acme's transaction amount, 100 + 25.
 */
public class SpendRestWebServiceIT {

    /**
     * The port comes from the jetty.port system property, 8080 when unset, and the context path
     * /expensemap must match the deployed web app.
     */
    private static final String ROOT = "http://localhost:" + Integer.getInteger("jetty.port", 8080) + "/expensemap";

    @Test
    public void supplierSpendOfADateRangeIsAnsweredInXml() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(ROOT
                + "/supplier/getSpend?ssoUserId=admin-sso&supplierId=VSM-21&startDate=2020-01&endDate=2020-12").openConnection();
        assertEquals(200, connection.getResponseCode());
        // This is an exact match, so a content type with a charset parameter, such as
        // "application/xml; charset=UTF-8", fails here.
        assertEquals("application/xml", connection.getContentType());

        Document spend = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(connection.getInputStream());
        XPath xpath = XPathFactory.newInstance().newXPath();

        // XPath count() yields a number, and evaluate() renders zero as "0", so an empty or absent
        // errors element passes.
        assertEquals("0", xpath.evaluate("count(/spend/errors/error)", spend));
        assertEquals("admin", xpath.evaluate("/spend/user/name", spend));
        assertEquals("viewer", xpath.evaluate("/spend/datasets/dataset/name", spend));
        assertEquals("VSM-21", xpath.evaluate("/spend/datasets/dataset/supplier/id", spend));
        // The expected value is 100 + 25 = 125, written with two decimals.
        assertEquals("125.00", xpath.evaluate("/spend/datasets/dataset/supplier/measures/measure[name='TXN_AMT']/value", spend));
    }
}
