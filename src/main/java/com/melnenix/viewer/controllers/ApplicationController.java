/*
 * Coordinates forced logouts around a running online-feedback job of type
 * JT_CompositeOnlineFeedBackJob. Servlet-context attributes hold the shared state: ACTIVE_USERS
 * maps a user id to that user's sessions, userActivityMap maps a user id to a last-activity time,
 * SDM_JOB_OWNER holds the job owner and jobStartDate the scheduled start. When a job starts, the
 * owner is recorded and a background thread waits out the grace period. It then puts the job's
 * source dataset into maintenance mode and invalidates other users' sessions on that dataset. On
 * completion, maintenance mode ends and every remaining session on the dataset is invalidated. The
 * map updates, maintenance switches and logouts are serialised on one static lock, and logoutUsers
 * expects addToActiveUsersRegistry to have created ACTIVE_USERS already.
 */
package com.melnenix.viewer.controllers;

import com.melnenix.cubem.service.DatasetService;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.PrepareOnlineFeedbackRulesRequest;
import com.melnenix.spendmanager.constants.jobs.AppJobType;
import com.melnenix.spendmanager.coreservices.jobs.JobData;
import com.melnenix.spendmanager.coreservices.jobs.JobQuery;
import com.melnenix.spendmanager.coreservices.jobs.JobService;
import com.melnenix.spendmanager.coreservices.jobs.JobServiceProvider;
import com.melnenix.util.ApplicationContextLocator;
import com.melnenix.viewer.controllers.handler.ServletContextHandler;
import com.dorsavik.acl.model.ACManagerSession;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.model.ModelUtil;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;
import com.dorsavik.expensemap.util.PropertiesHelper;
import com.dorsavik.expensemap.view2.ZSession;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class ApplicationController
{

    private static final String SDM_JOB_OWNER = "SDM_JOB_OWNER";

    private static final String ACTIVE_USERS = "ACTIVE_USERS";

    /**
     * Static monitor taken by the request threads and by the background logout thread, so registry
     * changes and logouts never interleave.
     */
    private static final Object lock = new Object();

    /**
     * Fallback grace period in minutes, used only when the grace-period property is absent.
     */
    private static final int GRACE_PERIOD = 10;

    private static final ClassLogger logger = ClassLogger.getInstance(ApplicationController.class);

    private ApplicationController()
    {
    }

    /**
     * The holder class is initialised on the first getInstance call, and JVM class initialisation
     * guarantees that exactly one instance is built even under concurrent calls.
     */
    private static class SingletonHolder
    {

        private static final ApplicationController INSTANCE = new ApplicationController();
    }

    public static ApplicationController getInstance()
    {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Returns at once: the owner is stored under the lock, and the maintenance switch and logout
     * run on a new thread after the grace period.
     */
    public void sdmJobStarted(String userId, final Date jobScheduledStartDate)
    {
        logger.info("Inside SDM Job started method");
        synchronized(lock)
        {
            List<JobData> jobs = findRunningOnlineFeedBackJobs();
            if (!jobs.isEmpty())
            {
                // The owner of the first running job takes precedence over the caller's id, so the
                // stored owner is the user the later logout spares.
                userId = jobs.get(0).getUserId();
            }
            ServletContext context = ServletContextHandler.getInstance().getServletContext();
            context.setAttribute("SDM_JOB_OWNER", userId);
        }
        // A final copy is needed because userId may be reassigned above, and the anonymous
        // Runnable can only capture final or effectively final locals.
        final String jobOwnerId = userId;
        Thread t = new Thread(new Runnable() {

            public void run()
            {
                try
                {
                    // Minutes become milliseconds, e.g. 10 × 60000 = 600000 ms; if the sleep is
                    // interrupted it is only logged and the logout goes ahead early.
                    Thread.sleep(ApplicationController.this.getGracePeriod().intValue() * 60000);
                }
                catch (InterruptedException e)
                {
                    ApplicationController.logger.error("sdmJobStarted", "Failed to sleep the current thread for grace period", e);
                }
                synchronized(lock)
                {
                // The jobs are queried again after the sleep, so the dataset comes from the job
                // running at that moment, not at call time.
                List<JobData> jobs = ApplicationController.this.findRunningOnlineFeedBackJobs();
                PrepareOnlineFeedbackRulesRequest prepareOnlineFeedbackRulesRequest = PrepareOnlineFeedbackRulesRequest.toVo(jobs
                        .get(0).getPropertiesMap());
                DatasetService datasetService = ApplicationContextLocator.getBean("datasetService",
                        com.melnenix.cubem.service.DatasetService.class);
                String olfDatasetId = prepareOnlineFeedbackRulesRequest.getSourceDatasetId();
                datasetService.setMaintenanceMode(olfDatasetId, true, PropertiesHelper.getMaintenanceModeDefaultMessage());
                ServletContext context = ServletContextHandler.getInstance().getServletContext();
                context.setAttribute("jobStartDate", jobScheduledStartDate);
                // Passing true makes logoutUsers apply isValidUserForForceLogout, which keeps the
                // owner's and root users' sessions.
                ApplicationController.this.logoutUsers(olfDatasetId, jobOwnerId, true);
                }
            }
        });
        t.start();

    }

    /**
     * Lifts maintenance mode and clears the stored owner under the lock; logoutUsers then takes
     * the lock again itself.
     */
    public void sdmJobCompleted(String olfDatasetId)
    {
        logger.info("Inside SDM Job Completed");
        synchronized(lock)
        {
            DatasetService datasetService = ApplicationContextLocator.getBean("datasetService",
                    com.melnenix.cubem.service.DatasetService.class);
            datasetService.setMaintenanceMode(olfDatasetId, false, PropertiesHelper.getMaintenanceModeDefaultMessage());
            ServletContext context = ServletContextHandler.getInstance().getServletContext();
            context.removeAttribute("SDM_JOB_OWNER");
        }
        // Passing false skips the owner and root check, so every session on the dataset is
        // invalidated, including the owner's.
        logoutUsers(olfDatasetId, null, false);
    }

    /**
     * Creates the registry map in the servlet context on first use; each user id maps to a set, so
     * one user with several sessions keeps them all.
     */
    public void addToActiveUsersRegistry(ACUser user, HttpSession httpSession)
    {
        synchronized(lock)
        {
            ServletContext context = ServletContextHandler.getInstance().getServletContext();
            HashMap<String, Set<HttpSession>> activeUsers = (HashMap)context.getAttribute("ACTIVE_USERS");
            if(activeUsers == null)
            {
                activeUsers = new HashMap<String, Set<HttpSession>>();
                context.setAttribute("ACTIVE_USERS", activeUsers);
            }
            Set<HttpSession> httpSessions = activeUsers.get(user.getId());
            if(httpSessions == null)
            {
                httpSessions = new HashSet<HttpSession>();
            }
            httpSessions.add(httpSession);
            // The put is required when a new set was created above; re-putting an existing set is
            // harmless.
            activeUsers.put(user.getId(), httpSessions);
        }
    }

    /**
     * Searches every user's session set for a session with the same id as the given one, not only
     * sessionUser's entry; nothing happens when sessionUser is null.
     */
    public void removeActiveUser(HttpSession session, ACUser sessionUser)
    {
        synchronized(lock)
        {
            if(sessionUser != null)
            {
                ServletContext context = session.getServletContext();
                Map<String, Long> userActivityMap = (Map)context.getAttribute("userActivityMap");
                HashMap<String,Set<HttpSession>> activeUsers = (HashMap)context.getAttribute("ACTIVE_USERS");
                
                Iterator<Map.Entry<String, Set<HttpSession>>> usersItr = activeUsers.entrySet().iterator();
                
                while(usersItr.hasNext())
                {
                    Map.Entry<String, Set<HttpSession>> entry = usersItr.next();
                    Set<HttpSession> httpSessionSessions = entry.getValue();
                    
                    Iterator<HttpSession> sessionsItr = httpSessionSessions.iterator();
                    while(sessionsItr.hasNext())
                    {
                        HttpSession currentSession = sessionsItr.next();
                    
                        // match session
                        if(currentSession.getId().equals(session.getId()))
                        {
                            // Removal goes through the iterator because removing from the set
                            // directly during the loop would throw
                            // ConcurrentModificationException.
                            sessionsItr.remove();
                            logger.debug("sessionDestroyed()", " Session for user : " + sessionUser.getName() + " has been invalidated.");
                            
                            // Only after a user's last session ends is the whole entry dropped,
                            // together with the activity timestamp; e.g. with sessions A and B,
                            // the entry survives A's end and goes with B's.
                            if(httpSessionSessions.isEmpty()) {
                                // remove user
                                usersItr.remove();
                                logger.info(" User : " + sessionUser.getName() + " has been removed from active user map.");
                                logger.debug("sessionDestroyed()",
                                        " User : " + sessionUser.getName() + " has been removed from active user map.");

                                if(userActivityMap != null && userActivityMap.containsKey(sessionUser.getId()))
                                {
                                    userActivityMap.remove(sessionUser.getId());
                                    logger.info(" User : " + sessionUser.getName()
                                            + " has been removed from userActivityMap.");
                                    logger.debug("sessionDestroyed()",
                                            " User : " + sessionUser.getName()
                                                    + " has been removed from userActivityMap.");
                                }
                            }
                        } 
                    }
                }
            }
        }
    }

    /**
     * Asks the job service on every call, without the lock or any cache.
     */
    public boolean isSDMJobRunning()
    {
        boolean status = false;
        List<JobData> jobs = findRunningOnlineFeedBackJobs();
        if (!jobs.isEmpty())
        {
            status = true;
        }

        return status;
    }

    /**
     * True only while the running job's source dataset equals datasetId and at least one whole
     * minute of grace remains.
     */
    public boolean isSDMJobRunningWithGracePeriod(String datasetId)
    {
        boolean gracePeriodstatus = false;
        synchronized(lock)
        {
            if(getGracePeriodRemaining(datasetId) > 0)
            {
                gracePeriodstatus = true;
            }
        }
        return gracePeriodstatus;
    }

    /**
     * Null before any job has started and after sdmJobCompleted has removed the attribute.
     */
    public String getSDMJobOwner()
    {
        ServletContext context = ServletContextHandler.getInstance().getServletContext();
        return (String)context.getAttribute("SDM_JOB_OWNER");
    }

    /**
     * Returns whole minutes of grace left, or 0 when no job is running, datasetId is null, or the
     * job's source dataset differs; e.g. start 12:00:00, grace 10, now 12:03:30 gives 390000 ms,
     * which becomes 6 minutes.
     */
    public long getGracePeriodRemaining(String datasetId)
    {
        List<JobData> jobs = findRunningOnlineFeedBackJobs();
        JobData runningJob = null;
        String sourceDatasetId = null;
        if (!jobs.isEmpty())
        {
            runningJob = jobs.get(0);
            PrepareOnlineFeedbackRulesRequest prepareOnlineFeedbackRulesRequest = PrepareOnlineFeedbackRulesRequest
                    .toVo(runningJob.getPropertiesMap());
            sourceDatasetId = prepareOnlineFeedbackRulesRequest.getSourceDatasetId();
        }

        if (jobs.isEmpty() || datasetId == null || (datasetId != null && !datasetId.equals(sourceDatasetId)))
        {
            return 0;
        }
        else
        {
            // A job without a start date counts from epoch 0, which makes the sum negative for any
            // current time, so the result is clamped to 0.
            Long sdmJobStartTime = 0L;
            if (runningJob.getStartDate() != null)
            {
                sdmJobStartTime = runningJob.getStartDate().getTime();
            }
            long gracePeriodRemaining = sdmJobStartTime + (getGracePeriod().intValue() * 60000) - System.currentTimeMillis();
            if (gracePeriodRemaining < 1)
            {
                gracePeriodRemaining = 0;
            }
            // Integer division drops partial minutes, so the last 59 seconds of grace report 0.
            gracePeriodRemaining = gracePeriodRemaining / 60000;
            return gracePeriodRemaining;

        }

    }

    /**
     * Reads the grace period in minutes from the application property; a value that is not a
     * number makes Integer.valueOf throw NumberFormatException.
     */
    private Integer getGracePeriod()
    {
        String gracePeriod = ExpenseMapAppProperties.getForceLogoutGracePeriodSdmJob();
        if (gracePeriod != null)
        {
            return Integer.valueOf(gracePeriod);
        }
        else
        {
            // Return default grace period of 10 minutes
            return GRACE_PERIOD;
        }
    }

    /**
     * Only RUNNING jobs count; callers treat the first element as the job.
     */
    private List<JobData> findRunningOnlineFeedBackJobs()
    {
        JobService saJobService = JobServiceProvider.getJobService();
        JobQuery jobQuery = new JobQuery();
        jobQuery.addJobType(AppJobType.JT_CompositeOnlineFeedBackJob);
        jobQuery.addJobStatus("RUNNING");
        return saJobService.findJobs(jobQuery);
    }

    private List<JobData> findPendingAndRunningOnlineFeedBackJobs()
    {
        JobService saJobService = JobServiceProvider.getJobService();
        JobQuery jobQuery = new JobQuery();
        jobQuery.addJobType(AppJobType.JT_CompositeOnlineFeedBackJob);
        jobQuery.addJobStatus("RUNNING");
        jobQuery.addJobStatus("PENDING");

        return saJobService.findJobs(jobQuery);
    }

    /**
     * Also true while a job is only PENDING, before sdmJobStarted is reached.
     */
    public boolean isSDMJobPendingOrRunning()
    {
        Boolean status = Boolean.valueOf(false);
        List<JobData> jobs = findPendingAndRunningOnlineFeedBackJobs();
        if (!jobs.isEmpty())
        {
            status = Boolean.valueOf(true);
        }

        return status.booleanValue();
    }

    /**
     * Matching sessions are collected during the scan and invalidated afterwards, so no session is
     * torn down while the registry sets are being traversed.
     */
    private void logoutUsers(String olfDatasetId, String olfUserId, boolean logoutAllUsers)
    {
        synchronized(lock)
        {
            ServletContext context = ServletContextHandler.getInstance().getServletContext();
            HashMap<String, Set<HttpSession>> activeUsers = (HashMap)context.getAttribute("ACTIVE_USERS");
            Iterator<Map.Entry<String, Set<HttpSession>>> usersItr = activeUsers.entrySet().iterator();
            
            List<HttpSession> loggedoutSessions = new ArrayList<HttpSession>();
            while(usersItr.hasNext())
            {
                Map.Entry<String, Set<HttpSession>> entry = usersItr.next();
                String currentUserId = entry.getKey();
                Set<HttpSession> httpSessionSessions = entry.getValue();
                    
                for(HttpSession session : httpSessionSessions) {
                    try
                    {
                        ZSession zs = (ZSession) session.getAttribute("ZSession");
                        // Dataset ids are compared ignoring case; with logoutAllUsers false every
                        // session on the dataset matches, and with true only users passing
                        // isValidUserForForceLogout match.
                        if ((zs != null)
                                && (zs.getDataSet() != null)
                                && (zs.getDataSet().getId().equalsIgnoreCase(olfDatasetId))
                                && (!logoutAllUsers || isValidUserForForceLogout(currentUserId, olfUserId)))
                        {
                            loggedoutSessions.add(session);
                        }
                    }
                    catch(Exception ignoreException)
                    {
                        // A session that throws, for example one already invalidated, whose
                        // getAttribute raises IllegalStateException, is skipped and the scan
                        // continues.
                        session = null;
                    }
                }
            }
            
            for(HttpSession session : loggedoutSessions) {
                try
                {
                    // invalidate throws IllegalStateException if the session already ended; that
                    // is ignored so the remaining sessions still get invalidated.
                    session.invalidate();
                }
                catch (Exception ignoreException)
                {
                    session = null;
                }
            }
        }
    }

    /**
     * Returns false for the job owner and for root users; e.g. with owner u1, u1 and any root user
     * keep their sessions while u2 is logged out.
     */
    private boolean isValidUserForForceLogout(String userId, String olfUserId)
    {
        ACManagerSession userManager = ModelUtil.getACManagerSession();
        if (userId.equals(olfUserId) || userManager.isRootUser(userId))
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * Records the current time for the user unless the request is the poll path, so polling does
     * not count as activity; the poll path returns the earlier timestamp, or null if none was ever
     * recorded.
     */
    public Long getCurrentUserLastActivityTimeStamp(HttpServletRequest request, HttpSession session, ACUser user)
    {
        synchronized(lock)
        {
        ServletContext context = session.getServletContext();
        Map<String, Long> userActivityMap = (Map)context.getAttribute("userActivityMap");
        if(userActivityMap == null)
        {
            userActivityMap = new HashMap<String, Long>();
            context.setAttribute("userActivityMap", userActivityMap);
        }
        if(!request.getServletPath().equals("/PollOnlineFeedbackJob.do"))
        {
            userActivityMap.put(user.getId(), System.currentTimeMillis());
        }
        return userActivityMap.get(user.getId());
        }
    }

}
