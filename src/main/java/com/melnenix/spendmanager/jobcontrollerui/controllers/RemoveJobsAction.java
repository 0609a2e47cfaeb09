/*
 * Removes the jobs whose ids arrive as repeated "jobId" request parameters, checking for each one
 * that the session user may act on it. A job with no cube id can be removed only by a root user or
 * by the job's owner. A job tied to a cube needs both cube access and the global RemoveSEMJob
 * permission. Jobs the job service refuses because they are running are collected by name and
 * reported back through a request attribute and a global message. Whenever execute returns
 * normally it forwards to "success".
 */
package com.melnenix.spendmanager.jobcontrollerui.controllers;

import com.melnenix.service.cube.cache.PermissionCacheImpl;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryService;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryServiceProvider;
import com.melnenix.spendmanager.coreservices.jobs.CannotRemoveRunningJobException;
import com.melnenix.spendmanager.coreservices.jobs.JobData;
import com.melnenix.spendmanager.coreservices.jobs.JobService;
import com.melnenix.spendmanager.coreservices.jobs.JobServiceProvider;
import com.melnenix.spendmanager.jobcontrollerui.service.JobManagementUIService;
import com.melnenix.viewer.controllers.util.UserSessionUtil;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.model.GlobalPermissions;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

/**
 * Struts action associated to remove job event. Invokes when a user removes a job from the job dashboard.
 * 
 */
public class RemoveJobsAction extends Action {

    /**
     * Logger for this class
     */
    private static final Logger logger = Logger.getLogger(CancelJobAction.class);

    /**
     * Constructor
     */
    public RemoveJobsAction() {
    }

    /**
     * This is the main action called from the Struts framework
     * 
     * @param mapping The ActionMapping used to select this instance
     * @param form The optional ActionForm bean for this request
     * @param request The HTTP Request we are processing
     * @param response The HTTP Response we are processing
     * @throws Exception the general exception
     * @return forward
     */
    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {

        // With no "jobId" parameter the array is null, so nothing is looked up and only the
        // forward happens.
        String[] jobIds = request.getParameterValues("jobId");
        String failedJobsName = "";

        if (null != jobIds) {
            JobService jobService = JobServiceProvider.getJobService();
            CubeRegistryService cubeRegistry = CubeRegistryServiceProvider.getCubeRegistry();
            for (String jobId : jobIds) {
                // Declared outside the try so the catch block can read the job name; findJob has
                // already run by the time removeJob can throw.
                JobData jobData = null;
                try {
                    // A non-numeric id makes new Integer throw NumberFormatException, which this
                    // loop does not catch, so execute ends there.
                    jobData = jobService.findJob(new Integer(jobId));
                    ACUser user = UserSessionUtil.getUser(request);
                    // An empty application level id means the job belongs to no cube, so ownership
                    // decides instead of cube permissions.
                    if (StringUtils.isEmpty(jobData.getAppLevelId())) {
                        if (!user.isRootUser() && !user.getId().equals(jobData.getUserId())) {
                            // Permission failures are plain Exceptions that the catch below does
                            // not handle, so they leave execute and the remaining ids are not
                            // processed.
                            throw new Exception("User does not have cube access or job cancel permission");
                        }
                    } else {
                        CubeConfiguration configuration = cubeRegistry.findCubeConfiguration(jobData.getAppLevelId());
                        if (!JobManagementUIService.hasCubeAccessPermission(configuration, user)
                                || !PermissionCacheImpl.getInstance().hasApplicationPermission(user, GlobalPermissions.RemoveSEMJob)) {
                            throw new Exception("User does not have cube access or job remove permission");
                        }
                    }
                    jobService.removeJob(new Integer(jobId));
                } catch (CannotRemoveRunningJobException removeRunningJobException) {
                    // Only a running-job refusal is collected here; the trailing comma is stripped
                    // after the loop.
                    failedJobsName += jobData.getJobName() + ",";
                }
            }
            // Example: jobs "A" and "B" refused give "A,B,", and cutting at the last comma leaves
            // "A,B".
            if (failedJobsName.length() > 1) {
                failedJobsName = failedJobsName.substring(0, failedJobsName.lastIndexOf(','));
                logger.info("Jobs not get canceled : " + failedJobsName);
                ActionMessages actionMsgs = new ActionMessages();
                actionMsgs.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("cube.job.message.not.removed"));
                // The joined names are exposed under the request attribute "failedJobsName", next
                // to the saved "cube.job.message.not.removed" message.
                request.setAttribute("failedJobsName", failedJobsName);
                saveMessages(request, actionMsgs);
            }
        }

        return mapping.findForward("success");
    }

}
