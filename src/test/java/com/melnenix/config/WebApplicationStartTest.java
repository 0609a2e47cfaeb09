/*
 * Starts the web application once for all cases through WebXmlStart, then checks the Spring root
 * context, the control database seeded at start, and the job service running a submitted job to
 * completion. The root context comes from the mock servlet context that start returns, and the
 * control database is read through the data source WebXmlStart binds in JNDI.
 */
package com.melnenix.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.AfterClass;
import com.melnenix.spendmanager.components.publishing.spi.registration.RegisterPublishedCubeRequest;
import com.melnenix.spendmanager.coreservices.jobs.JobData;
import com.melnenix.spendmanager.coreservices.jobs.JobRequest;
import com.melnenix.spendmanager.coreservices.jobs.JobService;
import com.melnenix.spendmanager.coreservices.jobs.JobServiceProvider;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * The web application's start as web.xml declares it, on the project's MariaDB (scripts/db.sh).
 */
public class WebApplicationStartTest {

    private static WebXmlStart webApp;
    private static WebApplicationContext rootContext;
    private static JdbcTemplate controlDb;

    @BeforeClass
    public static void start() throws Exception {
        webApp = new WebXmlStart();
        // getRequiredWebApplicationContext throws when no listener stored a root context, so a
        // failed Spring start stops every case here.
        rootContext = WebApplicationContextUtils.getRequiredWebApplicationContext(webApp.start());
        controlDb = new JdbcTemplate(WebXmlStart.controlDataSource());
    }

    @AfterClass
    public static void stop() {
        // Null when construction failed, so a failed start doesn't hide its error behind a
        // NullPointerException.
        if (webApp != null) {
            webApp.stop();
        }
    }

    @Test
    public void rootContextStartsAndDbInitializerWritesTheDefaultRole() {
        assertNotNull(rootContext.getBean("transactionManager"));
        // Exactly one root role row is expected, so a doubled insert also fails.
        assertEquals(1, controlDb.queryForInt("SELECT COUNT(*) FROM obj_role WHERE FNAME = 'root'"));
    }

    @Test
    public void aSubmittedJobIsRunByTheStartedDispatcher() throws Exception {
        // 55 RegisterPublishedCube that skips the registration: no cube needed
        RegisterPublishedCubeRequest registration = new RegisterPublishedCubeRequest();
        registration.setDbName("published_start_test");
        registration.setOriginalCubeId("1");
        registration.setSkipRegistration(true);
        JobRequest request = new JobRequest();
        request.setJobType("55");
        request.setAppLevelId("1");
        request.setUserId("test");
        request.setJobName("start test");
        request.setProperties(RegisterPublishedCubeRequest.toMap(registration));
        JobService jobs = JobServiceProvider.getJobService();
        Integer jobId = jobs.submitJob(request);

        // The job runs on the dispatcher's own schedule: it is polled every 500 ms, up to 120
        // times, about 60 seconds, before its status is checked.
        JobData job = jobs.findJob(jobId);
        for (int i = 0; i < 120 && !job.isComplete(); i++) {
            Thread.sleep(500);
            job = jobs.findJob(jobId);
        }
        assertEquals("SUCCESS", job.getJobStatus());
        assertNotNull(job.getStartDate());
    }
}
