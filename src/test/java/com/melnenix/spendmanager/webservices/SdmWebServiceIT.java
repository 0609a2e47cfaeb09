package com.melnenix.spendmanager.webservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fendano.Utility.EPASSConfig;
import com.melnenix.mvc.controllers.admin.AdminSession;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryService;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryServiceProvider;
import com.melnenix.spendmanager.constants.jobs.AppJobType;
import com.melnenix.spendmanager.coreservices.jobs.JobData;
import com.melnenix.spendmanager.coreservices.jobs.events.JobEvent;
import com.melnenix.spendmanager.webservices.shared.SdmWebService;
import com.melnenix.spendmanager.webservices.shared.SdmWebServiceUtils;
import com.melnenix.spendmanager.webservices.shared.request.GetChildJobsRequestMsg;
import com.melnenix.spendmanager.webservices.shared.request.GetJobEventsRequestMsg;
import com.melnenix.spendmanager.webservices.shared.request.GetJobsRequestMsg;
import com.melnenix.spendmanager.webservices.shared.request.ProcessCubeRequestMsg;
import com.melnenix.spendmanager.webservices.shared.request.ProcessCubeResponseMsg;
import com.melnenix.spendmanager.webservices.shared.request.Request;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.plinthos.host.GridNodeSupport;

/**
 * The server side's web services over HTTP, against the web application that the build starts: SdmWebServiceImpl
 * through 044's SOAPRemoteProxy at cube.processing.service.url, DataManagerXmlGateway through XmlRemoteProxy, as
 * 002's WebServicesTest calls them. processCube registers the test cube of src/test/resources/cube/jobtest from its
 * feed folder and runs 60 (process, publish, register) in the web application's job server, with the grid node of
 * the database copy (GridNodeSupport); the registered cube is then offered on the cube selection page.
 */
public class SdmWebServiceIT {

    private static final String ROOT = "http://localhost:" + Integer.getInteger("jetty.port", 8080) + "/expensemap";
    private static final String SOAP_URL = System.getProperty("cube.processing.service.url", ROOT + "/services/SdmWebService");
    private static final String XML_URL = ROOT + "/xml/SdmWebService";
    private static final File TEST_CUBE = new File("src/test/resources/cube/jobtest");

    @Test
    public void processCubeRunsProcessPublishAndRegisterAndTheJobIsReported() throws Exception {
        GridNodeSupport.start();
        String cube = "wstest_" + System.currentTimeMillis();
        // the feed folder with the cube.cmdd template that ProcessCubeAction reads
        File feedDir = feedFolder(cube);
        FileUtils.writeStringToFile(new File(feedDir, "cube.cmdd"), FileUtils.readFileToString(
                new File(TEST_CUBE, "cube.cmdd"), "UTF-8").replace("name=\"jobtest\"", "name=\"{$cube.name}\""), "UTF-8");

        SdmWebService soap = SdmWebServiceUtils.getServiceProxy(SOAP_URL);
        ProcessCubeRequestMsg request = token(new ProcessCubeRequestMsg(), "appid");
        request.setCubeName(cube);
        request.setCubeMetaVariablesForNewCube(newActions());
        request.setCubeMetaVariablesForExistingCube(new HashMap<String, String>());
        ProcessCubeResponseMsg response = soap.processCube(request);

        JobData job = waitForJob(soap, response.getJobId());
        assertEquals(job.getJobStatusMessage(), "SUCCESS", job.getJobStatus());
        assertEquals(AppJobType.JT_CompositeProcessPublishRegisterCubeJob, job.getJobType());

        GetChildJobsRequestMsg children = token(new GetChildJobsRequestMsg(), "appid");
        children.setParentJobId(response.getJobId());
        List<JobData> childJobs = soap.getChildJobs(children).getChildJobs();
        String types = "";
        for (JobData child : childJobs) {
            assertEquals(child.getJobType() + " " + child.getJobStatusMessage(), "SUCCESS", child.getJobStatus());
            types += child.getJobType() + " ";
        }
        assertEquals(AppJobType.JT_CubeProcessingJob + " " + AppJobType.JT_DataIntegityCheck + " "
                + AppJobType.JT_CyclicReferenceCheck + " " + AppJobType.JT_PublishCubeJob + " "
                + AppJobType.JT_RegisterPublishedCubeJob + " ", types);

        // the publish tells where it published the cube
        GetJobEventsRequestMsg events = token(new GetJobEventsRequestMsg(), "appid");
        events.setJobId(childJobs.get(3).getJobId());
        String messages = "";
        for (JobEvent event : soap.getJobEvents(events).getJobEvents()) {
            messages += event.getMessage() + "\n";
        }
        assertTrue(messages, messages.contains("Destination database name: " + cube.toLowerCase() + "_"));

        // the registered cube is a dataset that the administrator is offered on the cube selection page
        AdminSession admin = new AdminSession("admin", "admin");
        // with a default dataset loaded the landing page is its explorer; the cube selection page is one step on,
        // where the user picks the company that the cube was registered under (sql/06-publishing.sql's Default)
        String page = admin.get("/cubeSelectPage.do");
        String company = AdminSession.find(page, "value=\"(\\w+)\"[^>]*>Default \\(");
        assertNotNull(page, company);
        page = admin.post("/cubeSelectPage.do", "selectedCompanyId", company, "refreshType", "company");
        assertTrue(page, page.contains(">" + cube + " ("));

        // the same job through the XML gateway, by the cube's id
        GetJobsRequestMsg jobs = token(new GetJobsRequestMsg(), "appid");
        jobs.setCubeId(response.getCubeId());
        String found = "";
        for (JobData j : SdmWebServiceUtils.getXmlServiceProxy(XML_URL).getJobs(jobs).getJobs()) {
            found += j.getJobId() + " ";
        }
        assertTrue(found, found.contains(response.getJobId() + " "));
        GridNodeSupport.stop();
    }

    @Test
    public void processCubeByTheIdAloneProcessesTheRegisteredCubeFromItsFeedFolder() throws Exception {
        GridNodeSupport.start();
        String cube = "wsid_" + System.currentTimeMillis();
        File feedDir = feedFolder(cube);
        String cmdd = FileUtils.readFileToString(new File(TEST_CUBE, "cube.cmdd"), "UTF-8");
        // the template of an existing cube takes the process actions from the request
        FileUtils.writeStringToFile(new File(feedDir, "cube.cmdd"), cmdd.replace("name=\"jobtest\"", "name=\"{$cube.name}\"")
                .replace("<fact ", "<fact processAction=\"{$fact.action}\" ")
                .replace("<dimension ", "<dimension processAction=\"{$dimension.action}\" "), "UTF-8");
        // the cube is registered (not yet processed); the request names it by its id alone
        CubeRegistryService registry = CubeRegistryServiceProvider.getCubeRegistry();
        String cubeId = String.valueOf(registry.importCmdd(cmdd.replace("name=\"jobtest\"", "name=\"" + cube + "\""), cube, "admin").getId());

        SdmWebService soap = SdmWebServiceUtils.getServiceProxy(SOAP_URL);
        ProcessCubeRequestMsg request = token(new ProcessCubeRequestMsg(), "appid");
        request.setCubeId(cubeId);
        request.setCubeMetaVariablesForNewCube(new HashMap<String, String>());
        request.setCubeMetaVariablesForExistingCube(newActions());
        ProcessCubeResponseMsg response = soap.processCube(request);
        assertEquals(cubeId, response.getCubeId());
        assertEquals(cube, registry.findCubeConfiguration(cubeId).getFeedDirectory());

        JobData job = waitForJob(soap, response.getJobId());
        assertEquals(job.getJobStatusMessage(), "SUCCESS", job.getJobStatus());
        GridNodeSupport.stop();
    }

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

    /**
     * The feed folder <feed root>/<cube> with the test cube's data, made clean, as 60 stops at a check that finds
     * errors: every fact's supplier is known and the suppliers form a tree.
     */
    private static File feedFolder(String cube) throws Exception {
        File feedDir = new File(EPASSConfig.getInstance().getProperty("epass.sa.ddl.cube.rootdirectory"), cube);
        FileUtils.copyDirectory(new File(TEST_CUBE, "data"), feedDir);
        replace(new File(feedDir, "supplier.csv"), "S4,Delta,S3", "S4,Delta,");
        replace(new File(feedDir, "fact.csv"), ",S9,", ",S1,");
        return feedDir;
    }

    /** The cube template's process actions: facts and dimensions loaded anew. */
    private static Map<String, String> newActions() {
        Map<String, String> actions = new HashMap<String, String>();
        actions.put("fact.action", "NEW");
        actions.put("dimension.action", "NEW");
        return actions;
    }

    /** Polls getJobs with the token (SdmWebServiceUtils.waitForJob asks without one, which the service refuses). */
    private static JobData waitForJob(SdmWebService soap, Integer jobId) throws Exception {
        GetJobsRequestMsg byId = token(new GetJobsRequestMsg(), "appid");
        byId.setJobId(jobId);
        JobData job = soap.getJobs(byId).getJob(0);
        for (int i = 0; i < 300 && !job.isComplete(); i++) {
            Thread.sleep(2000);
            job = soap.getJobs(byId).getJob(0);
        }
        return job;
    }

    private static <R extends Request> R token(R request, String appId) {
        request.setAppId(appId);
        request.setDomain("melnenix");
        request.setUser("admin");
        return request;
    }

    private static void replace(File file, String text, String by) throws Exception {
        FileUtils.writeStringToFile(file, FileUtils.readFileToString(file, "UTF-8").replace(text, by), "UTF-8");
    }
}
