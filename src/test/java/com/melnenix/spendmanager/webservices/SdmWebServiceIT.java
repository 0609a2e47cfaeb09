package com.melnenix.spendmanager.webservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melnenix.spendmanager.webservices.shared.SdmWebService;
import com.melnenix.spendmanager.webservices.shared.SdmWebServiceUtils;
import com.melnenix.spendmanager.webservices.shared.request.GetJobsRequestMsg;
import com.melnenix.spendmanager.webservices.shared.request.Request;

import org.junit.Test;

/**
 * The server side's web services over HTTP, against the web application that the build starts: SdmWebServiceImpl
 * through 044's SOAPRemoteProxy at cube.processing.service.url, DataManagerXmlGateway through XmlRemoteProxy.
 */
public class SdmWebServiceIT {

    private static final String ROOT = "http://localhost:" + Integer.getInteger("jetty.port", 8080) + "/expensemap";
    private static final String SOAP_URL = System.getProperty("cube.processing.service.url", ROOT + "/services/SdmWebService");
    private static final String XML_URL = ROOT + "/xml/SdmWebService";

    @Test
    public void aCallWithAWrongTokenIsRefused() {
        for (SdmWebService ws : new SdmWebService[] { SdmWebServiceUtils.getServiceProxy(SOAP_URL),
                SdmWebServiceUtils.getXmlServiceProxy(XML_URL) }) {
            GetJobsRequestMsg request = token(new GetJobsRequestMsg(), "otherapp");
            request.setJobId(1);
            try {
                ws.getJobs(request);
                fail("a wrong token is refused by " + ws);
            } catch (RuntimeException expected) {
                // SOAP: the service's fault; XML: the gateway's error status
                String causes = "";
                for (Throwable t = expected; t != null; t = t.getCause()) {
                    causes += t.getMessage() + "\n";
                }
                assertTrue(causes, causes.contains("Please check tokens id and domain") || causes.contains("statusCode=500"));
            }
        }
    }

    @Test
    public void anUnknownJobIsReportedAsNone() {
        GetJobsRequestMsg request = token(new GetJobsRequestMsg(), "appid");
        request.setJobId(-1);
        assertEquals(0, SdmWebServiceUtils.getServiceProxy(SOAP_URL).getJobs(request).getJobs().size());
        assertEquals(0, SdmWebServiceUtils.getXmlServiceProxy(XML_URL).getJobs(request).getJobs().size());
    }

    private static <R extends Request> R token(R request, String appId) {
        request.setAppId(appId);
        request.setDomain("melnenix");
        request.setUser("admin");
        return request;
    }
}
