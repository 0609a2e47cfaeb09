package com.melnenix.spendmanager.jobcontrollerui.controllers;

import com.melnenix.service.cube.cache.PermissionCacheImpl;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryService;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryServiceProvider;
import com.melnenix.spendmanager.coreservices.jobs.JobData;
import com.melnenix.spendmanager.coreservices.jobs.JobService;
import com.melnenix.spendmanager.coreservices.jobs.JobServiceProvider;
import com.melnenix.spendmanager.coreservices.jobs.events.JobEvent;
import com.melnenix.spendmanager.coreservices.jobs.events.JobEventServiceProvider;
import com.melnenix.spendmanager.jobcontrollerui.service.JobManagementUIService;
import com.melnenix.viewer.controllers.util.UserSessionUtil;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.model.GlobalPermissions;
import com.dorsavik.expensemap.view2.ZSession;

import java.text.MessageFormat;
import java.util.Date;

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
import org.apache.struts.util.MessageResources;

/**
 * Struts action associated to the CancelJob. Invoked when a user cancels a job from the job dashboard user screens.
 * 
 */
public class CancelJobAction extends Action {

    /**
     * Logger for this class
     */
    private static final Logger logger = Logger.getLogger(CancelJobAction.class);

    public CancelJobAction() {
    }

    /**
     * This is the main action called from the Struts framework.
     * 
     * @param mapping The ActionMapping used to select this instance.
     * @param form The optional ActionForm bean for this request.
     * @param request The HTTP Request we are processing.
     * @param response The HTTP Response we are processing.
     * @throws Exception the general exception
     * @return forward
     */
    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {

        String forward = "success";
        String[] jobIds = request.getParameterValues("jobId");
        String failedJobsName = "";
        if (null != jobIds) {
            ZSession zs = UserSessionUtil.getZSession(request);
            MessageResources resources = getResources(request, "jobMessages");
            String message = MessageFormat.format(resources.getMessage("cube.job.message.cancel.event"), zs.getUser().getName());
            JobService jobService = JobServiceProvider.getJobService();
            for (String jobId : jobIds) {
                JobData jobData = null;
                try {
                    jobData = jobService.findJob(new Integer(jobId));
                    validatePermission(request, jobData.getAppLevelId(), jobData.getUserId());
                    jobService.cancelJob(new Integer(jobId), "CANCEL_IN_PROGRESS");
                    writeJobEvent(new Integer(jobId), "INFO", message);
                } catch (UnsupportedOperationException unsupportedOperationException) {
                    failedJobsName += jobData.getJobName() + ",";
                }
            }
            if (failedJobsName.length() > 1) {
                failedJobsName = failedJobsName.substring(0, failedJobsName.lastIndexOf(','));
                logger.info("Jobs not get canceled : " + failedJobsName);
                ActionMessages actionMsgs = new ActionMessages();
                actionMsgs.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("cube.job.message.not.canceled"));
                request.setAttribute("failedJobsName", failedJobsName);
                saveMessages(request, actionMsgs);
            }
        }
        return mapping.findForward(forward);

    }

    /**
     * Validates the cancel permission
     * 
     * @param request HTTP request
     * @param cubeId the cube id
     * @param userId the user id
     * @throws Exception Exception
     */
    private void validatePermission(HttpServletRequest request, String cubeId, String userId) throws Exception {
        CubeRegistryService cubeRegistry = CubeRegistryServiceProvider.getCubeRegistry();
        ACUser user = UserSessionUtil.getUser(request);
        if (StringUtils.isEmpty(cubeId)) {// if cube Id is empty it means job is not associated with any cube
            if (!user.isRootUser() && !user.getId().equals(userId)) {
                throw new Exception("User does not have cube access or job cancel permission");
            }
        } else {
            CubeConfiguration configuration = cubeRegistry.findCubeConfiguration(cubeId);

            if (!JobManagementUIService.hasCubeAccessPermission(configuration, user)
                    || !PermissionCacheImpl.getInstance().hasApplicationPermission(user, GlobalPermissions.CancelSEMJob)) {
                throw new Exception("User does not have cube access or job cancel permission");
            }
        }
    }

    /**
     * Writes a job event to the job events table. This event capture any action taken by the user on the job and later on can be shown on the job event screen.
     * 
     * @param jobId the job id
     * @param eventLevel the event level
     * @param message the message
     */
    private void writeJobEvent(Integer jobId, String eventLevel, String message) {
        JobEvent e = new JobEvent();
        e.setJobId(jobId);
        e.setEventSource("");
        e.setDate(new Date());
        e.setLevel(eventLevel);
        e.setMessage(message);
        JobEventServiceProvider.getJobEventService().addJobEvent(e);

    }

}
