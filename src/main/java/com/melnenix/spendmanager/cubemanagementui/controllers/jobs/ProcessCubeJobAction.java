/*
 * Handles the wizard's final post: it checks the user's rights on the cube named in the session,
 * closes each running manual structure-change job of that cube, then submits the process-cube job
 * and forwards to "success". The closing comes first, so the submission happens only after every
 * matching structure change has been reported finished.
 */
package com.melnenix.spendmanager.cubemanagementui.controllers.jobs;

import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;
import com.melnenix.spendmanager.components.cube.spi.job.CubeJobSubmissionServiceProvider;
import com.melnenix.spendmanager.constants.jobs.AppJobType;
import com.melnenix.spendmanager.coreservices.jobs.JobData;
import com.melnenix.spendmanager.coreservices.jobs.JobQuery;
import com.melnenix.spendmanager.coreservices.jobs.JobService;
import com.melnenix.spendmanager.coreservices.jobs.JobServiceProvider;
import com.melnenix.spendmanager.coreservices.jobs.JobStatus;
import com.melnenix.spendmanager.cubemanagementui.forms.jobs.DataIntegrityJobForm;
import com.melnenix.spendmanager.cubemanagementui.service.CubeManagementUIService;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.expensemap.model3.ExpensemapACLUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * The cube wizard's end: the cube's running structure change (job 54) ends as SUCCESS, which releases its lock,
 * and the cube is processed (job 61) with the form's data integrity rules.
 */
public class ProcessCubeJobAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		DataIntegrityJobForm dataIntegrityJobForm = (DataIntegrityJobForm) form;
		// Taken from the session rather than from the request, so the action works on whichever
		// cube the session holds.
		String cubeId = (String) request.getSession().getAttribute("cubeId");
		ACUser user = CubeManagementUIService.getZSession(request).getUser();
		CubeConfiguration cubeConfig = CubeManagementUIService.getCubeConfiguration(cubeId);

		// Both checks must pass, cube access and the process-cube permission that depends only on
		// the user; if either fails the exception is thrown before any job is touched.
		if (!CubeManagementUIService.hasCubeAccessPermission(cubeConfig, user)
				|| !ExpensemapACLUtil.hasProcessCubePermission(user)) {
			throw new Exception("User does not have access or process cube permission");
		}

		JobService jobService = JobServiceProvider.getJobService();
		JobQuery query = new JobQuery();
		query.setAppLevelId(cubeId);
		// Leaves out jobs without an app-level id, so only jobs tied to this cube match.
		query.setIncludeNullAppLevelId(false);
		query.addJobType(AppJobType.JT_ManualCubeStructureChange);
		query.addJobStatus(JobStatus.RUNNING);
		for (JobData structureChange : jobService.findJobs(query)) {
			// Each match is reported as SUCCESS; with no running structure change the loop does
			// nothing and processing is still submitted.
			jobService.notifyAboutJobStatusChange(structureChange.getJobId(), "SUCCESS", null, "SUCCESS");
		}

		// Passes the form's integrity rules and fact-integrity flag through unchanged.
		CubeJobSubmissionServiceProvider.getService().submitProcessCubeJob(cubeConfig, user.getId(),
				dataIntegrityJobForm.getDataIntegrityJobRuleInfos(), dataIntegrityJobForm.isCheckfactIntegrity());

		return mapping.findForward("success");
	}
}
