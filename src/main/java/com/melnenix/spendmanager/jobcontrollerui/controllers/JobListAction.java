/*
 * Serves the job controller pages as a Struts dispatch action: loadJobList lists jobs, applySerach
 * saves search criteria and sends the page back to the list, and loadSerachPage refills the search
 * form. Search criteria live in the HTTP session under jobSearchContext, so a search keeps
 * filtering later list loads until a request passes clearSearch=true. A list load turns the
 * criteria into a JobQuery and fetches matching jobs and their child jobs from the job service. It
 * wraps them in JobInfoBeans carrying cube names and per-cube cancel and remove rights, then sorts
 * and pages them from request parameters. Dropdown options for status, job type and date operators
 * come from the localized message bundle, with extra entries when the cube is processed or the
 * request is for the system admin UI.
 */
package com.melnenix.spendmanager.jobcontrollerui.controllers;

import com.melnenix.service.cube.cache.PermissionCacheImpl;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryService;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryServiceProvider;
import com.melnenix.spendmanager.constants.jobs.AppJobType;
import com.melnenix.spendmanager.coreservices.jobs.JobData;
import com.melnenix.spendmanager.coreservices.jobs.JobQuery;
import com.melnenix.spendmanager.coreservices.jobs.JobService;
import com.melnenix.spendmanager.coreservices.jobs.JobServiceProvider;
import com.melnenix.spendmanager.jobcontrollerui.bean.JobInfoBean;
import com.melnenix.spendmanager.jobcontrollerui.bean.SearchJobContext;
import com.melnenix.spendmanager.jobcontrollerui.forms.JobListForm;
import com.melnenix.spendmanager.jobcontrollerui.service.JobManagementUIService;
import com.melnenix.spendmanager.jobcontrollerui.util.CubeJobStatusHelper;
import com.melnenix.spendmanager.jobcontrollerui.util.CubeJobTypeHelper;
import com.melnenix.spendmanager.jobcontrollerui.util.CubeJobUtil;
import com.melnenix.viewer.controllers.util.UserSessionUtil;
import com.dorsavik.acl.model.ACObject;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.model.GlobalPermissions;
import com.dorsavik.acl.model.ModelUtil;
import com.dorsavik.expensemap.framework.collection.CollectionOperations;
import com.dorsavik.expensemap.framework.collection.GenericComparator;
import com.dorsavik.expensemap.il8n.EmLocalizationManager;
import com.dorsavik.expensemap.il8n.EmResourceBundle;
import com.dorsavik.expensemap.model3.ExpensemapACLUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.apache.struts.util.LabelValueBean;

/**
 * A helper action used for loading jobs list
 */
public class JobListAction extends DispatchAction {
    /**
     * Shared by every request this action handles; only sort failures and date parse failures are
     * logged through it.
     */
    private static final Logger logger = Logger.getLogger(JobListAction.class);

    /**
     * This action provides a list of jobs. If the request is for system admin
     * ui it displays jobs for all cubes. Otherwise it displays the jobs for
     * only one cube
     * 
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return ActionForward
     * @throws Exception
     */
    public ActionForward loadJobList(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // Status and job type filters reach the query only from this form, further down, because
        // getJobQuery reads neither of them from the search context.
        JobListForm jobListForm = (JobListForm) form;
        // Boolean.valueOf gives true only for the text "true" in any letter case, so a missing
        // parameter yields false and the cube-scoped path is the default.
        boolean isSysAdminRequest = Boolean.valueOf(request.getParameter("isSysAdminRequest"));
        boolean clearSearch = Boolean.valueOf(request.getParameter("clearSearch"));
        JobQuery jobQuery = null;
        boolean isCubeProcessed = false;
        SearchJobContext searchContext = null;
        // With clearSearch the stored criteria are dropped and searchContext stays null, so a
        // fresh context is built from the form below.
        if (clearSearch) {
            request.getSession().removeAttribute("jobSearchContext");
        } else {
            searchContext = (SearchJobContext) request.getSession().getAttribute("jobSearchContext");
        }

        // The cube page works on the cube id held in the session. On the admin path
        // isCubeProcessed stays false, so there the extra dropdown entries depend on the admin
        // flag alone.
        if (!isSysAdminRequest) {
            String cubeId = (String) request.getSession().getAttribute("cubeId");
            CubeRegistryService cubeRegistry = CubeRegistryServiceProvider.getCubeRegistry();
            CubeConfiguration configuration = cubeRegistry.findCubeConfiguration(cubeId);
            ACUser user = UserSessionUtil.getUser(request);
            if (!JobManagementUIService.hasCubeAccessPermission(configuration, user)) {
                // Thrown before any query runs, so no jobs of a cube the user cannot access reach
                // the page.
                throw new Exception("User does not have cube access permission");
            }

            isCubeProcessed = CubeJobUtil.isCubeProcessed(cubeId);
        }

        // A stored search is put back into the session and reused as is, ignoring the form's text
        // and date fields; only when there is no stored search are the criteria read from the
        // form. getJobQuery must run before the showEmptyJobList check below, because it is what
        // sets that attribute.
        if (null != searchContext) {
            request.getSession().setAttribute("jobSearchContext", searchContext);
            jobQuery = getJobQuery(request, searchContext);
        } else {
            searchContext = createJobSearchContext(request, jobListForm);
            jobQuery = getJobQuery(request, searchContext);
        }

        String jobStatus = jobListForm.getStatus();

        String jobType = String.valueOf(jobListForm.getJobType());

        // An empty status is the value of the All entry, so it adds no status filter.
        if (null != jobStatus && !"".equalsIgnoreCase(jobStatus)) {
            jobQuery.addAppLevelStatus(jobStatus);
        }

        // Job type 0 means no type was chosen; any other number is passed to the query as text,
        // e.g. type 7 becomes "7".
        if (null != jobType && !jobType.equals("0")) {
            jobQuery.addJobType(jobType);
        }

        // Both dropdowns are rebuilt on every load, with optional entries only for a processed
        // cube or the system admin UI.
        request.setAttribute("jobStatusList", getJobStatus(request, isCubeProcessed));
        request.setAttribute("jobTypeList", getJobTypeList(request, isCubeProcessed));
        // getJobQuery sets this to true when a user-name search matched no users, and the list is
        // then left empty instead of running the query. With no user-name search the attribute is
        // absent and counts as false.
        boolean showEmptyJobList = (request.getAttribute("showEmptyJobList") != null) ? (Boolean) request
                .getAttribute("showEmptyJobList") : false;
        if (showEmptyJobList) {
            // The page still gets a jobInfoList attribute, just with no rows, and no totalRec or
            // paging attributes are set on this path.
            List<JobInfoBean> jobInfoList = new ArrayList<JobInfoBean>(0);
            request.setAttribute("jobInfoList", jobInfoList);
        } else {
            // This path also sets totalRec, pageSize, startRec, limitRec and the sort attributes
            // as side effects of paging and sorting.
            request.setAttribute("jobInfoList", getJobInfoBeans(request, jobQuery));
        }

        request.setAttribute("isSysAdminRequest", isSysAdminRequest);
        request.setAttribute("clearSearch", clearSearch);
        ACUser user = UserSessionUtil.getUser(request);
        ModelUtil.getACManagerSession();
        // Application-wide cancel and remove rights; unlike the per-job flags set in
        // updateCubeInfo these do not depend on any cube.
        request.setAttribute("cancelSEMJobPermission",
                PermissionCacheImpl.getInstance().hasApplicationPermission(user, GlobalPermissions.CancelSEMJob));
        request.setAttribute("removeSEMJobPermission",
                PermissionCacheImpl.getInstance().hasApplicationPermission(user, GlobalPermissions.RemoveSEMJob));
        return mapping.findForward("success");
    }

    /**
     * Apply current search criteria to job list display
     * 
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return ActionForward
     * @throws Exception
     */
    public ActionForward applySerach(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // Criteria come only from the submitted form, so any earlier stored search is replaced,
        // not merged.
        JobListForm jobListForm = (JobListForm) form;
        SearchJobContext serachContext = createJobSearchContext(request, jobListForm);
        String jobStatus = jobListForm.getStatus();
        String jobType = String.valueOf(jobListForm.getJobType());
        if (null != jobStatus && !"".equalsIgnoreCase(jobStatus)) {
            serachContext.setStatus(jobStatus);
        }
        if (null != jobType && !jobType.equals("0")) {
            serachContext.setJobType(Integer.valueOf(jobType));
        }
        // Stored in the session so that the list load reached next, which passes
        // clearSearch=false, finds and reuses it.
        request.getSession().setAttribute("jobSearchContext", serachContext);
        // This URL points at loadJobList in system admin mode with clearSearch=false, so the list
        // it leads to applies the new search across every cube the user may access.
        request.setAttribute("url", "/expensemap/jobcontroller/JobListAction.do"
                + "?operation=loadJobList&isSysAdminRequest=true&clearSearch=false");
        request.setAttribute("isSysAdminRequest", true);
        request.setAttribute("clearSearch", false);
        return mapping.findForward("applySearch");
    }

    /**
     * Load search page
     * 
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return ActionForward
     * @throws Exception
     */

    public ActionForward loadSerachPage(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {

        // Refills the form from the stored search so the search page shows the criteria last
        // applied; with no stored search the form keeps whatever values it already holds. Status
        // and job type are not copied here.
        SearchJobContext searchContext = (SearchJobContext) request.getSession().getAttribute("jobSearchContext");
        if (null != searchContext) {
            JobListForm jobListForm = (JobListForm) form;

            jobListForm.setUserName(searchContext.getUserName());
            jobListForm.setJobName(searchContext.getJobName());
            jobListForm.setFromSubmitDate(searchContext.getFromSubmitDate());
            jobListForm.setFromSubmitDateHourMinute(searchContext.getFromSubmitDateHourMinute());
            jobListForm.setToSubmitDate(searchContext.getToSubmitDate());
            jobListForm.setToSubmitDateHourMinute(searchContext.getToSubmitDateHourMinute());
            jobListForm.setFromEndDate(searchContext.getFromEndDate());
            jobListForm.setFromEndDateHourMinute(searchContext.getFromEndDateHourMinute());
            jobListForm.setToEndDate(searchContext.getToEndDate());
            jobListForm.setToEndDateHourMinute(searchContext.getToEndDateHourMinute());
            jobListForm.setJobCompletionOperator(searchContext.getJobcompletionOperator());
            jobListForm.setJobSubmitionOperator(searchContext.getJobSubmitionOperator());

        }
        // Labels come from the bundle in the request's locale, so the order of the operator
        // choices can differ by language.
        EmResourceBundle resources = EmLocalizationManager.getBundle("ExpensemapMessagesBundle",
                getLocale(request));

        request.setAttribute("logicalOperatorList", getLogicalOperator(resources));
        request.setAttribute("isSysAdminRequest", true);
        request.setAttribute("clearSearch", false);
        return mapping.findForward("loadJobSearchPage");
    }

    /**
     * Builds the three date comparison choices for the search page, each with a numeric code held
     * as text. The chosen code lands in the form's submission or completion operator, which
     * createJobSearchContext keeps only when non-zero. Entries are inserted by case-insensitive
     * label, so their order follows the translated text, not the codes.
     */
    private List<LabelValueBean> getLogicalOperator(EmResourceBundle resources) {
        
        List<LabelValueBean> logicalOperator = new ArrayList<LabelValueBean>(3);
        CollectionOperations.addInSortedOrder(logicalOperator, new LabelValueBean(resources
                .getValue("ui.operator.Earlier.than"), String.valueOf(5)),
                LabelValueBean.CASE_INSENSITIVE_ORDER);
        CollectionOperations.addInSortedOrder(logicalOperator, new LabelValueBean(resources
                .getValue("ui.operator.Later.than"), String.valueOf(1)),
                LabelValueBean.CASE_INSENSITIVE_ORDER);
        CollectionOperations.addInSortedOrder(logicalOperator, new LabelValueBean(resources
                .getValue("ui.operator.Between"), String.valueOf(11)),
                LabelValueBean.CASE_INSENSITIVE_ORDER);
        return logicalOperator;
    }

    /**
     * A helper method which creates a job search context for the search
     * criteria
     * 
     * @param request
     * @param form
     * @return SearchJobContext
     */
    private SearchJobContext createJobSearchContext(HttpServletRequest request, JobListForm form) {
        // Starts from a new context and copies only fields the user filled in: text fields must be
        // non-null and non-empty, while the numeric job type and the two operators must be
        // non-zero. Anything left out keeps the value a new SearchJobContext starts with.
        SearchJobContext searchContext = new SearchJobContext();
        if (null != form.getJobName() && !"".equals(form.getJobName())) {
            searchContext.setJobName(form.getJobName());
        }
        if (null != form.getUserName() && !"".equals(form.getUserName())) {
            searchContext.setUserName(form.getUserName());
        }
        if (null != form.getStatus() && !"".equalsIgnoreCase(form.getStatus())) {
            searchContext.setStatus(form.getStatus());
        }
        // Only a non-zero job type is copied, matching loadJobList, where 0 means no type was
        // chosen.
        if (null != String.valueOf(form.getJobType()) && form.getJobType() != 0) {
            searchContext.setJobType(form.getJobType());
        }
        if (null != form.getFromEndDate() && !"".equals(form.getFromEndDate())) {
            searchContext.setFromEndDate(form.getFromEndDate());
        }
        if (null != form.getFromEndDateHourMinute() && !"".equals(form.getFromEndDateHourMinute())) {
            searchContext.setFromEndDateHourMinute(form.getFromEndDateHourMinute());
        }
        if (null != form.getToEndDate() && !"".equals(form.getToEndDate())) {
            searchContext.setToEndDate(form.getToEndDate());
        }
        if (null != form.getToEndDateHourMinute() && !"".equals(form.getToEndDateHourMinute())) {
            searchContext.setToEndDateHourMinute(form.getToEndDateHourMinute());
        }
        // An operator of 0 is treated as none picked and is not copied.
        if (form.getJobCompletionOperator() != 0) {
            searchContext.setJobcompletionOperator(form.getJobCompletionOperator());
        }
        if (null != form.getFromSubmitDate() && !"".equals(form.getFromSubmitDate())) {
            searchContext.setFromSubmitDate(form.getFromSubmitDate());
        }
        if (null != form.getFromSubmitDateHourMinute() && !"".equals(form.getFromSubmitDateHourMinute())) {
            searchContext.setFromSubmitDateHourMinute(form.getFromSubmitDateHourMinute());
        }
        if (null != form.getToSubmitDate() && !"".equals(form.getToSubmitDate())) {
            searchContext.setToSubmitDate(form.getToSubmitDate());
        }
        if (null != form.getToSubmitDateHourMinute() && !"".equals(form.getToSubmitDateHourMinute())) {
            searchContext.setToSubmitDateHourMinute(form.getToSubmitDateHourMinute());
        }
        if (form.getJobSubmitionOperator() != 0) {
            searchContext.setJobSubmitionOperator(form.getJobSubmitionOperator());
        }
        return searchContext;
    }

    /**
     * Get job status list as <LabelValueBean>
     * otpionalStatusList contains varies list depending on the availability of
     * cube. Cube is not available for all JobControllerUI pages
     * 
     * @param request
     * @param isCubeProcessed
     * @return List<LabelValueBean>
     */
    private List<LabelValueBean> getJobStatus(HttpServletRequest request, boolean isCubeProcessed) {
        // The All entry, with an empty value, goes in first with a plain add; loadJobList treats
        // an empty status as no filter.
        EmResourceBundle resources = EmLocalizationManager.getBundle("ExpensemapMessagesBundle",
                getLocale(request));
        List<LabelValueBean> jobStatusList = new ArrayList<LabelValueBean>();
        jobStatusList.add(new LabelValueBean(resources.getValue(CubeJobStatusHelper.ALL_KEY), ""));
        // Starts empty so that with neither a processed cube nor the admin UI only the base
        // statuses appear.
        List<LabelValueBean> optionalStatusList = new ArrayList<LabelValueBean>(0);
        // For the admin UI the optional list is built again and replaces the first one, so each
        // optional status is added at most once even when both conditions hold.
        if (isCubeProcessed) {
            optionalStatusList = getOptionalJobStatusList(request);
        }

        // optionalStatusList will not contains SUCCESS, REVIEWED,
        // PARTIALLY_COMPLETE when cube is not processed. So checking the request
        // is for System Admin UI or not. For system admin UI we are including
        // optional status.
        boolean isSysAdminRequest = Boolean.valueOf(request.getParameter("isSysAdminRequest"));
        if (isSysAdminRequest) {
            optionalStatusList = getOptionalJobStatusList(request);
        }
        // Adding optional status sorted by status key values
        for (LabelValueBean anOptionalStatusList : optionalStatusList) {
            // Each entry goes in at its case-insensitive label position, so the visible order
            // depends on the translated labels.
            CollectionOperations.addInSortedOrder(jobStatusList, anOptionalStatusList,
                    LabelValueBean.CASE_INSENSITIVE_ORDER);
        }

        // The six base statuses below are offered in every case; each value is the code that
        // loadJobList passes to addAppLevelStatus when it is chosen.
        CollectionOperations.addInSortedOrder(jobStatusList, new LabelValueBean(resources
                .getValue(CubeJobStatusHelper.PENDING_KEY), "PENDING"), LabelValueBean.CASE_INSENSITIVE_ORDER);
        CollectionOperations.addInSortedOrder(jobStatusList, new LabelValueBean(resources
                .getValue(CubeJobStatusHelper.IN_PROGRESS_KEY), "RUNNING"),
                LabelValueBean.CASE_INSENSITIVE_ORDER);
        CollectionOperations.addInSortedOrder(jobStatusList, new LabelValueBean(resources
                .getValue(CubeJobStatusHelper.FAILED_KEY), "FAILED"), LabelValueBean.CASE_INSENSITIVE_ORDER);
        CollectionOperations.addInSortedOrder(jobStatusList, new LabelValueBean(resources
                .getValue(CubeJobStatusHelper.EXPIRED_KEY), "EXPIRED"), LabelValueBean.CASE_INSENSITIVE_ORDER);
        CollectionOperations.addInSortedOrder(jobStatusList, new LabelValueBean(resources
                .getValue(CubeJobStatusHelper.CANCELED_KEY), "CANCELED"), LabelValueBean.CASE_INSENSITIVE_ORDER);
        CollectionOperations.addInSortedOrder(jobStatusList, new LabelValueBean(resources
                .getValue(CubeJobStatusHelper.CANCEL_IN_PROGRESS_KEY), "CANCEL_IN_PROGRESS"),
                LabelValueBean.CASE_INSENSITIVE_ORDER);
        return jobStatusList;
    }

    /**
     * Get AppLevelStatus where EM application involves in performing
     * 
     * @param request
     * @return
     */

    private List<LabelValueBean> getOptionalJobStatusList(HttpServletRequest request) {
        // Returns a new list of the four statuses offered only for a processed cube or the admin
        // UI; it is not sorted here, as getJobStatus places each entry by label.
        EmResourceBundle resources = EmLocalizationManager.getBundle("ExpensemapMessagesBundle",
                getLocale(request));
        List<LabelValueBean> optionalJobStatusList = new ArrayList<LabelValueBean>();
        optionalJobStatusList.add(new LabelValueBean(
                resources.getValue(CubeJobStatusHelper.PARTIALLY_COMPLETED_KEY),
                "PARTIALLY_COMPLETE"));
        optionalJobStatusList.add(new LabelValueBean(resources.getValue(CubeJobStatusHelper.COMPLETED_KEY),
                "SUCCESS"));
        optionalJobStatusList.add(new LabelValueBean(resources
                .getValue(CubeJobStatusHelper.UNDER_REVIEW_KEY), "UNDER_REVIEW"));
        optionalJobStatusList.add(new LabelValueBean(resources.getValue(CubeJobStatusHelper.REVIEWED_KEY),
                "REVIEWED"));
        return optionalJobStatusList;
    }

    /**
     * List of job type as LabelValueBean
     * otpionalJobTypeList contains varies list depending on the availability of
     * cube. Cube is not available for all JobControllerUI pages
     * 
     * @param request
     * @param isCubeProcessed
     * @return List<LabelValueBean>
     */

    private List<LabelValueBean> getJobTypeList(HttpServletRequest request, boolean isCubeProcessed) {
        // The All entry and four cube build and processing job types are always offered; their
        // values are AppJobType constants, which loadJobList passes to addJobType unless the
        // chosen type is 0.
        EmResourceBundle resources = EmLocalizationManager.getBundle("ExpensemapMessagesBundle",
                getLocale(request));
        List<LabelValueBean> jobTypeList = new ArrayList<LabelValueBean>();
        List<LabelValueBean> optionalJobTypeList = new ArrayList<LabelValueBean>(0);
        CollectionOperations.addInSortedOrder(jobTypeList, new LabelValueBean(resources
                .getValue(CubeJobTypeHelper.ALL_KEY), ""), LabelValueBean.CASE_INSENSITIVE_ORDER);
        CollectionOperations.addInSortedOrder(jobTypeList, new LabelValueBean(resources
                .getValue(CubeJobTypeHelper.JT_CUBE_STRUCTURE_CHANGE_KEY), AppJobType.JT_ManualCubeStructureChange),
                LabelValueBean.CASE_INSENSITIVE_ORDER);
        CollectionOperations.addInSortedOrder(jobTypeList, new LabelValueBean(resources
                .getValue(CubeJobTypeHelper.JT_CUBE_PROCESSING_JOB_KEY), AppJobType.JT_CubeProcessingJob),
                LabelValueBean.CASE_INSENSITIVE_ORDER);
        CollectionOperations.addInSortedOrder(jobTypeList, new LabelValueBean(resources
                .getValue(CubeJobTypeHelper.JT_PROCEES_AND_VALIDATE_CUBE), AppJobType.JT_CompositeProcessAndValidateCubeJob),
                LabelValueBean.CASE_INSENSITIVE_ORDER);
        CollectionOperations.addInSortedOrder(jobTypeList, new LabelValueBean(resources
                .getValue(CubeJobTypeHelper.JT_COMPOSITE_PROCEES_PUBLISH_REGISTER_CUBE_JOB_KEY),
                AppJobType.JT_CompositeProcessPublishRegisterCubeJob), LabelValueBean.CASE_INSENSITIVE_ORDER);

        // optionalJobTypeList will not contains following entries when cube is
        // not processed. So checking the request is for System Admin UI or not.
        // For system admin UI we are including optional status.
        boolean isSysAdminRequest = Boolean.valueOf(request.getParameter("isSysAdminRequest"));
        // The long list of publish, review, classification, knowledge base and maintenance job
        // types is added only for a processed cube or the admin UI; entries are gathered here
        // first and placed by label in the loop after this block.
        if (isCubeProcessed || isSysAdminRequest) {
            // Adding optional job typle sorted by status key values

            optionalJobTypeList
                    .add(new LabelValueBean(resources.getValue(CubeJobTypeHelper.JT_PUBLISH_CUBE_JOB_KEY),
                            AppJobType.JT_PublishCubeJob));
            optionalJobTypeList.add(new LabelValueBean(resources
                    .getValue(CubeJobTypeHelper.JT_ID_SYNCHRONIZATION_JOB_KEY), AppJobType.JT_IdSynchronizationJob));
            optionalJobTypeList
                    .add(new LabelValueBean(
                            resources
                                    .getValue(CubeJobTypeHelper.JT_COMPOSITE_DIMENSION_CLASSIFICATION_WRT_KB_JOB_KEY),
                            AppJobType.JT_CompositeDimensionClassificationWrtKnowledgeBaseJob));
            optionalJobTypeList
                    .add(new LabelValueBean(
                            resources
                                    .getValue(CubeJobTypeHelper.JT_COMPOSITE_DIMENSION_CLASSIFICATION_WRT_EXISTING_DIMENSION_JOB),
                            AppJobType.JT_CompositeDimensionClassificationWrtExistingDimensionJob));
            optionalJobTypeList.add(new LabelValueBean(resources
                    .getValue(CubeJobTypeHelper.JT_COMPOSITE_DIMENSION_CLUSTERING_JOB_KEY),
                    AppJobType.JT_CompositeDimensionClusteringJob));
            optionalJobTypeList.add(new LabelValueBean(resources
                    .getValue(CubeJobTypeHelper.JT_TRANSACTIONAL_CLASSIFICATION_JOB_KEY),
                    AppJobType.JT_CompositeTransactionalClassificationJob));

            optionalJobTypeList.add(new LabelValueBean(resources
                    .getValue(CubeJobTypeHelper.JT_RULE_APPLICATION_JOB_KEY), AppJobType.JT_RuleApplicationJob));
            optionalJobTypeList.add(new LabelValueBean(resources.getValue(CubeJobTypeHelper.JT_TRAIN_KB_JOB_KEY),
                    AppJobType.JT_TrainKnowldgeBaseJob));
            optionalJobTypeList.add(new LabelValueBean(resources
                    .getValue(CubeJobTypeHelper.JT_ONLINE_FEEDBACK_APPLICATION_JOB_KEY),
                    AppJobType.JT_CompositeOnlineFeedBackJob));
            optionalJobTypeList
                    .add(new LabelValueBean(
                            resources.getValue(CubeJobTypeHelper.JT_COMPOSITE_PUBLISH_REGISTER_CUBE_JOB_KEY),
                            AppJobType.JT_CompositePublishAndRegisterCubeJob));
            optionalJobTypeList.add(new LabelValueBean(resources
                    .getValue(CubeJobTypeHelper.JT_COMPOSITE_REGISTER_CUBE_JOB_KEY),
                    AppJobType.JT_RegisterPublishedCubeJob));
            optionalJobTypeList.add(new LabelValueBean(resources.getValue(CubeJobTypeHelper.JT_CLEAN_KB_JOB_KEY),
                    AppJobType.JT_CleanKBJob));
            optionalJobTypeList.add(new LabelValueBean(resources.getValue(CubeJobTypeHelper.JT_LOAD_KB_JOB_KEY),
                    AppJobType.JT_LoadKBJob));
            optionalJobTypeList.add(new LabelValueBean(resources
                    .getValue(CubeJobTypeHelper.JT_DATA_INTEGRITY_CHECK_KEY), AppJobType.JT_DataIntegityCheck));
            optionalJobTypeList.add(new LabelValueBean(resources
                    .getValue(CubeJobTypeHelper.JT_CYCLIC_REFERENCE_CHECK_KEY), AppJobType.JT_CyclicReferenceCheck));
            optionalJobTypeList.add(new LabelValueBean(resources
                    .getValue(CubeJobTypeHelper.JT_EXECUTE_CUSTOM_SQL_JOB_KEY), AppJobType.JT_ExecuteCustomSqlJob));
            optionalJobTypeList.add(new LabelValueBean(resources
                    .getValue(CubeJobTypeHelper.JT_CLOSE_REVIEW_JOB_FOR_CLASSIFICATION_WRT_EXISTING_DIMENSION),
                    AppJobType.JT_CloseReviewJobForClassificationWrtExistingDimension));
            optionalJobTypeList.add(new LabelValueBean(resources
                    .getValue(CubeJobTypeHelper.JT_CLOSE_REVIEW_JOB_FOR_CLASSIFICATION_WRT_KNOWLEDGEBASE_KEY),
                    AppJobType.JT_CloseReviewJobForClassificationWrtKnowledgeBase));
            optionalJobTypeList.add(new LabelValueBean(resources
                    .getValue(CubeJobTypeHelper.JT_CLOSE_REVIEW_JOB_FOR_CLUSTERING),
                    AppJobType.JT_CloseReviewJobForClustering));
            optionalJobTypeList.add(new LabelValueBean(resources
                    .getValue(CubeJobTypeHelper.JT_CLOSE_REVIEW_JOB_FOR_TRANSACTIONAL_CLASSIFICATION_JOB_KEY),
                    AppJobType.JT_CloseReviewJobForTransactionalClassification));
            optionalJobTypeList
                    .add(new LabelValueBean(
                            resources
                                    .getValue(CubeJobTypeHelper.JT_MANUAL_REVIEW_JOB_FOR_CLASSIFICATION_WRT_EXISTING_DIMENSION_JOB_KEY),
                            AppJobType.JT_ManualReviewJobForClassificationWrtExistingDimension));
            optionalJobTypeList
                    .add(new LabelValueBean(
                            resources
                                    .getValue(CubeJobTypeHelper.JT_MANUAL_REVIEW_JOB_FOR_CLASSIFICATION_WRT_KNOWLEDGEBASE_KEY),
                            AppJobType.JT_ManualReviewJobForClassificationWrtKnowledgeBase));
            optionalJobTypeList.add(new LabelValueBean(resources
                    .getValue(CubeJobTypeHelper.JT_MANUAL_REVIEW_JOB_FOR_CLUSTERING_JOB_KEY),
                    AppJobType.JT_ManualReviewJobForClustering));
            optionalJobTypeList
                    .add(new LabelValueBean(
                            resources
                                    .getValue(CubeJobTypeHelper.JT_MANUAL_REVIEW_JOB_FOR_TRANSACTIONAL_CLASSIFICATION_JOB_KEY),
                            AppJobType.JT_ManualReviewJobForTransactionalClassification));
            optionalJobTypeList
                    .add(new LabelValueBean(
                            resources
                                    .getValue(CubeJobTypeHelper.JT_DIMENSION_CLASSIFICATION_WRT_EXISTING_DIMENSION_JOB_KEY),
                            AppJobType.JT_DimensionClassificationWrtExistingDimensionJob));
            optionalJobTypeList.add(new LabelValueBean(resources
                    .getValue(CubeJobTypeHelper.JT_DIMENSION_CLASSIFICATION_WRT_KNOWLEDGEBASE_JOB_KEY),
                    AppJobType.JT_DimensionClassificationWrtKnowledgeBaseJob));
            optionalJobTypeList.add(new LabelValueBean(resources
                    .getValue(CubeJobTypeHelper.JT_DIMENSION_CLUSTERING_JOB_TYPE_KEY),
                    AppJobType.JT_DimensionClusteringJob));
            optionalJobTypeList.add(new LabelValueBean(resources
                    .getValue(CubeJobTypeHelper.JT_IMPORT_PUBLISHED_CUBE_JOB_KEY),
                    AppJobType.JT_ImportPublishedCubeJob));
            optionalJobTypeList.add(new LabelValueBean(resources
                    .getValue(CubeJobTypeHelper.JT_PREPARE_ONLINE_FEEDBACK_RULES_JOB_KEY),
                    AppJobType.JT_PrepareOnlineFeedbackRulesJob));
            optionalJobTypeList.add(new LabelValueBean(resources
                    .getValue(CubeJobTypeHelper.JT_TRANSACTIONAL_CLASSIFICATION_JOB_TYPE_KEY),
                    AppJobType.JT_TransactionalClassificationJob));

        }

        // Same sorted insertion as the base entries, so the final order is by translated label
        // whichever list an entry came from.
        for (LabelValueBean anOptionalJobTypeList : optionalJobTypeList) {
            CollectionOperations.addInSortedOrder(jobTypeList, anOptionalJobTypeList,
                    LabelValueBean.CASE_INSENSITIVE_ORDER);
        }

        return jobTypeList;
    }

    /**
     * Check whether user has permission to cancelJob job for specific cube
     * 
     * @param user
     * @param configuration
     * @return
     */
    private boolean hasJobCancelPermission(ACUser user, CubeConfiguration configuration) {
        // True only when the user may access the cube and also holds the application-wide
        // CancelSEMJob right; getJobInfoBeans calls this once per registered cube, not once per
        // job.
        if (JobManagementUIService.hasCubeAccessPermission(configuration, user)
                && PermissionCacheImpl.getInstance().hasApplicationPermission(user, GlobalPermissions.CancelSEMJob)) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Check whether user has permission to remove job for specific cube
     * 
     * @param user
     * @param configuration
     * @return
     */

    private boolean hasJobRemovePermission(ACUser user, CubeConfiguration configuration) {
        // Same test as hasJobCancelPermission, using the RemoveSEMJob right instead.
        if (JobManagementUIService.hasCubeAccessPermission(configuration, user)
                && PermissionCacheImpl.getInstance().hasApplicationPermission(user, GlobalPermissions.RemoveSEMJob)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * List of JobInfoBean represents all jobs
     * 
     * @param request
     * @param jobQuery
     * @return
     */

    private List<JobInfoBean> getJobInfoBeans(HttpServletRequest request, JobQuery jobQuery) {
        // Builds one bean per job returned by findJobs, nests beans for child jobs of composite
        // jobs, then sorts the list and cuts it down to the requested page.
        EmResourceBundle resources = EmLocalizationManager.getBundle("ExpensemapMessagesBundle",
                getLocale(request));
        // Maps user ids to display names; a job whose user id has no entry gets a null user name.
        HashMap<String, String> userIdNameMap = CubeJobUtil.getACUserIDName();
        JobService saJobService = JobServiceProvider.getJobService();
        // Child jobs are not part of this result; they are fetched with one extra service call per
        // composite job.
        List<JobData> allJobDataList = saJobService.findJobs(jobQuery);
        List<JobInfoBean> jobInfoBeanList = new ArrayList<JobInfoBean>();
        List<CubeConfiguration> cubeConfigList = CubeRegistryServiceProvider.getCubeRegistry().getAllCubeConfigs();
        // Mapping cubeId & (cubeName, cancelJobPermission, removeJobPermission)
        // permission required to show both cancel and remove link
        Map<Integer, String[]> cubeIdNameMap = new HashMap<Integer, String[]>(cubeConfigList.size());
        // Rights are worked out once per registered cube and stored as the text "true" or "false"
        // next to the cube name, so each job needs only a map lookup by its numeric app-level id.
        for (CubeConfiguration configuration : cubeConfigList) {
            String[] data = new String[3];
            data[0] = configuration.getName();
            data[1] = String.valueOf(hasJobCancelPermission(UserSessionUtil.getUser(request), configuration));
            data[2] = String.valueOf(hasJobRemovePermission(UserSessionUtil.getUser(request), configuration));
            cubeIdNameMap.put(configuration.getId(), data);
        }

        JobInfoBean jobInfoBean = null;
        String jobStatusKey = null;
        String jobTypeKey = null;

        for (JobData jobData : allJobDataList) {
            // A new bean for each job, so no field carries over from the previous iteration.
            jobInfoBean = new JobInfoBean();
            jobInfoBean.setUserName(userIdNameMap.get(jobData.getUserId()));
            jobInfoBean.setJobName(jobData.getJobName());
            jobInfoBean.setDescription(jobData.getJobDescription());
            jobInfoBean.setJobId(jobData.getJobId());

            // For a top-level job the same JobData is passed as both parent and job, so the owner
            // check in updateCubeInfo uses the job's own user id.
            updateCubeInfo(request, cubeIdNameMap, jobData, jobData, jobInfoBean);

            // Both the raw app-level status and its translated label are stored; the job type
            // likewise keeps its number and its label.
            jobStatusKey = CubeJobStatusHelper.getResourcesKeyById(jobData.getAppLevelStatus());
            jobInfoBean.setAppStatus(jobData.getAppLevelStatus());
            jobInfoBean.setStatus(resources.getValue(jobStatusKey));
            jobTypeKey = CubeJobTypeHelper.getResourcesKeyById(jobData.getJobType());
            jobInfoBean.setJobTypeLabel(resources.getValue(jobTypeKey));
            jobInfoBean.setJobType(new Integer(jobData.getJobType()));
            jobInfoBean.setTimeSubmitted(jobData.getSubmitDate());
            jobInfoBean.setTimeSchedule(jobData.getScheduledStartDate());
            jobInfoBean.setTimeCompleted(jobData.getEndDate());
            // Update Child Job(s) Info if available
            if (jobData.isCompositeJob()) {
                // Child beans are filled like the parent except that no scheduled time is set;
                // jobs that are not composite get no child list here.
                jobInfoBean.setHasChildJobs(true);
                List<JobInfoBean> childJobInfoBeanList = new ArrayList<JobInfoBean>();
                List<JobData> childJobDataList = saJobService.findChildJobs(jobData.getJobId());
                for (JobData child : childJobDataList) {
                    JobInfoBean childJobInfoBean = new JobInfoBean();
                    childJobInfoBean.setUserName(userIdNameMap.get(child.getUserId()));
                    childJobInfoBean.setJobName(child.getJobName());
                    childJobInfoBean.setDescription(child.getJobDescription());
                    childJobInfoBean.setJobId(child.getJobId());

                    // The parent JobData is passed so that, for a child with no app-level id, the
                    // owner check uses the parent's user id rather than the child's.
                    updateCubeInfo(request, cubeIdNameMap, jobData, child, childJobInfoBean);

                    String childJobStatusKey = CubeJobStatusHelper
                            .getResourcesKeyById(child.getAppLevelStatus());
                    childJobInfoBean.setAppStatus(child.getAppLevelStatus());
                    childJobInfoBean.setStatus(resources.getValue(childJobStatusKey));
                    String childJobTypeKey = CubeJobTypeHelper.getResourcesKeyById(child.getJobType());
                    childJobInfoBean.setJobTypeLabel(resources.getValue(childJobTypeKey));
                    childJobInfoBean.setJobType(new Integer(child.getJobType()));
                    childJobInfoBean.setTimeSubmitted(child.getSubmitDate());
                    childJobInfoBean.setTimeCompleted(child.getEndDate());
                    childJobInfoBeanList.add(childJobInfoBean);
                }
                jobInfoBean.setChildjobs(childJobInfoBeanList);
            }
            jobInfoBeanList.add(jobInfoBean);
        }

        // totalRec counts all matching jobs and is set before trimming, so it reflects the full
        // result, not one page.
        List<JobInfoBean> sortedJobsList = getSortedJobsList(request, jobInfoBeanList);
        request.setAttribute("totalRec", sortedJobsList.size());

        List<JobInfoBean> trimJobList = getTrimJobList(request, sortedJobsList);

        return trimJobList;
    }

    /**
     * A helper method used for updating Cube Name, job cancel permission, job
     * remove permission base on current user permission for particular cube
     * 
     * @param request
     * @param cubeIdNameMap
     * @param jobData
     * @param child
     * @param childJobInfoBean
     */
    private void updateCubeInfo(HttpServletRequest request, Map<Integer, String[]> cubeIdNameMap, JobData jobData,
            JobData child, JobInfoBean childJobInfoBean) {
        // Jobs tied to a cube take the cube name and the per-cube rights computed in
        // getJobInfoBeans; a job whose cube is not in the map is left unchanged. An app-level id
        // that is not a number makes Integer.valueOf throw NumberFormatException.
        if (null != child.getAppLevelId()) {
            String[] data = cubeIdNameMap.get(Integer.valueOf(child.getAppLevelId()));
            if (null == data) {
                return;
            }
            if (null != data[0]) {
                childJobInfoBean.setCubeName(data[0]);
            }
            childJobInfoBean.setHasJobCancelPermission(Boolean.valueOf(data[1]));
            childJobInfoBean.setHasJobRemovePermission(Boolean.valueOf(data[2]));
        } else {
            // Jobs with no cube get both rights only for the root user or the user whose id is on
            // jobData; otherwise the bean's flags are not touched.
            if (UserSessionUtil.getUser(request).isRootUser()
                    || UserSessionUtil.getUser(request).getId().equals(jobData.getUserId())) {
                childJobInfoBean.setHasJobCancelPermission(true);
                childJobInfoBean.setHasJobRemovePermission(true);
            }
        }
    }

    /**
     * Trim the list according to the page size
     * 
     * @param request
     * @param sortedJobsList
     * @return
     */

    private List<JobInfoBean> getTrimJobList(HttpServletRequest request, List<JobInfoBean> sortedJobsList) {
        // Picks one page of the sorted list from three request parameters: pageSize (default 15),
        // startRec (the 1-based number of the first row currently shown, default 0) and theAction
        // (default getFirst). It writes back startRec and limitRec as 1-based first and last row
        // numbers. A non-numeric pageSize or startRec makes Integer.parseInt throw
        // NumberFormatException.
        int totalRec = sortedJobsList.size();
        int pageSize = 0;
        if (request.getParameter("pageSize") == null || request.getParameter("pageSize").equals("")) {
            pageSize = 15;
        } else {
            pageSize = Integer.parseInt(request.getParameter("pageSize"));
        }

        request.setAttribute("pageSize", new Integer(pageSize));
        int startRec = 0;
        if (request.getParameter("startRec") == null || request.getParameter("startRec").equals("")) {
            startRec = 0;
        } else {
            startRec = Integer.parseInt(request.getParameter("startRec"));
        }

        String theAction = "";
        if (request.getParameter("theAction") != null) {
            theAction = request.getParameter("theAction");
        } else {
            theAction = "getFirst";
        }

        List<JobInfoBean> trimJobList = new ArrayList<JobInfoBean>();
        int start = 0;
        // A blank theAction skips the navigation cases and takes rows from index 0 up to pageSize.
        if (!theAction.trim().equals("")) {
            if (theAction.equals("getFirst")) {
                start = 0;
            } else if (theAction.equals("getPrev")) {
                // startRec is 1-based, so one more is subtracted to get a 0-based index. With
                // pageSize 15 and startRec 16: start = 16 - 15 - 1 = 0, the first page; a negative
                // result is clamped to 0.
                start = startRec - pageSize;
                start = start - 1;
                if (start < 0) {
                    start = 0;
                }
            } else if (theAction.equals("getNext")) {
                // With pageSize 15 and startRec 16: start = 16 + 15 - 1 = 30, so rows 31 to 45 are
                // shown.
                start = startRec + pageSize;
                start = start - 1;
            } else if (theAction.equals("getLast")) {
                int totalRecs = totalRec;
                // Ceiling division for the page count: 40 rows at 15 a page give 3 pages and start
                // 30; an empty list gives 0 pages and start max(0, -15) = 0.
                int numPages = totalRecs % pageSize == 0 ? totalRecs / pageSize : totalRecs / pageSize + 1;
                start = Math.max(0, (numPages - 1) * pageSize);
            } else if (theAction.equals("getCurrent")) {
                // Re-shows the page beginning at row startRec, e.g. startRec 16 gives index 15.
                start = startRec;
                start = start - 1;
            }

            // Converted back to 1-based so the next request can send it as startRec.
            request.setAttribute("startRec", new Integer(start + 1));
            // The end index is clamped to the list size, so a last page starting at index 30 of 40
            // rows ends at 40 instead of 45.
            int limitRec = start + pageSize;
            if (limitRec > totalRec) {
                request.setAttribute("limitRec", new Integer(totalRec));
                limitRec = totalRec;
            } else {
                request.setAttribute("limitRec", new Integer(limitRec));
            }
            // subList returns a view backed by the sorted list, not a copy.
            trimJobList = sortedJobsList.subList(start, limitRec);

        } else if (pageSize > 0) {
            request.setAttribute("startRec", new Integer(start + 1));
            request.setAttribute("limitRec", new Integer(start + pageSize));
            trimJobList = sortedJobsList.subList(start, pageSize);

        }
        return trimJobList;
    }

    /**
     * Sorting job list and update the request with job info based on the
     * columns
     * 
     * @param request
     * @param allJobDataList
     * @return
     */
    private List<JobInfoBean> getSortedJobsList(HttpServletRequest request, List<JobInfoBean> allJobDataList) {
        // Defaults to newest submission first; only a jobListSortOrder of "asc" in any letter case
        // switches to ascending, and any other value keeps descending. The column name becomes a
        // JobInfoBean getter for GenericComparator, which sorts the given list in place using the
        // user's locale.
        String jobSortCol = "timeSubmitted";
        String jobSortOrder = "desc";
        boolean isAsc = false;
        // A missing or empty jobListSortColumn keeps the timeSubmitted default.
        if (request.getParameter("jobListSortColumn") != null && !"".equals(request.getParameter("jobListSortColumn"))) {
            jobSortCol = request.getParameter("jobListSortColumn");
        }
        if ("asc".equalsIgnoreCase(request.getParameter("jobListSortOrder"))) {
            jobSortOrder = request.getParameter("jobListSortOrder");
            isAsc = true;
        }
        Locale locale = UserSessionUtil.getUser(request).getLocale();
        try {
            // If JobInfoBean has no getter for the column, the NoSuchMethodException is logged and
            // the list keeps its query order, while the requested column and order are still
            // echoed to the page.
            Collections.sort(allJobDataList, new GenericComparator(JobInfoBean.class, getMethodName(jobSortCol),
                    locale, isAsc));
        } catch (NoSuchMethodException e) {
            logger.error(e);
        }
        request.setAttribute("jobListSortColumn", jobSortCol);
        request.setAttribute("jobListSortOrder", jobSortOrder);
        return allJobDataList;
    }

    /**
     * Upper-cases the first character and prefixes "get", e.g. timeSubmitted becomes
     * getTimeSubmitted; an empty name would throw, which getSortedJobsList avoids by keeping its
     * default for empty input.
     */
    private String getMethodName(String colName) {
        StringBuilder builder = new StringBuilder();
        builder.append("get");
        builder.append(colName.substring(0, 1).toUpperCase());
        builder.append(colName.substring(1));
        return builder.toString();
    }

    /**
     * Builds the job query for the given search criteria
     * 
     * @param request
     * @param searchJobContext
     */
    private JobQuery getJobQuery(HttpServletRequest request, SearchJobContext searchJobContext) {
        // Fills a new JobQuery from the request's scope and the stored criteria; status and job
        // type are added afterwards by loadJobList.
        JobQuery jobQuery = new JobQuery();
        boolean isSysAdminRequest = Boolean.valueOf(request.getParameter("isSysAdminRequest"));
        ACUser user = UserSessionUtil.getUser(request);
        // For the admin UI, setAppLevelId is called with the id of each cube the user may access:
        // every registered cube for the root user, otherwise those whose access-control object
        // grants cube access.
        if (isSysAdminRequest) {
            CubeRegistryService cubeRegistryService = CubeRegistryServiceProvider.getCubeRegistry();
            for (CubeConfiguration cube : cubeRegistryService.getAllCubeConfigs()) {
                boolean hasCubeAccessPermission = false;
                if (user.isRootUser()) {
                    hasCubeAccessPermission = true;
                } else {
                    ACObject acObject = ModelUtil.getACManagerSession().getAcObjectById(cube.getAcobjId());
                    hasCubeAccessPermission = ExpensemapACLUtil.hasCubeAccessPermission(user, acObject);
                }
                if (hasCubeAccessPermission) {
                    jobQuery.setAppLevelId(String.valueOf(cube.getId()));
                }
            }
        } else {
            // The cube page queries only the cube id held in the session and excludes jobs with no
            // app-level id.
            jobQuery.setAppLevelId((String) request.getSession().getAttribute("cubeId"));
            jobQuery.setIncludeNullAppLevelId(false);
        }

        // A user-name search adds the id of each user returned by getACUsers; when none is
        // returned showEmptyJobList is set so loadJobList shows an empty list instead of querying.
        if (null != searchJobContext.getUserName() && !"".equals(searchJobContext.getUserName())) {
            List<ACUser> users = ModelUtil.getACManagerSession().getACUsers(searchJobContext.getUserName());
            if (users.size() > 0) {
                for (int i = 0; i < users.size(); i++) {
                    jobQuery.addUserId(users.get(i).getId());
                }
                request.setAttribute("showEmptyJobList", false);
            } else {
                request.setAttribute("showEmptyJobList", true);
            }
        }
        if (null != searchJobContext.getJobName() && !"".equals(searchJobContext.getJobName())) {
            jobQuery.setJobName(searchJobContext.getJobName());
        }

        // The date pattern comes from the user's profile; each bound below is set only when both
        // its date text and its hour-minute text are present.
        String dateFormat = user.getDateFormat();

        // below code is used to set hours ,minute and the selected date
        if (null != searchJobContext.getFromSubmitDate() && !"".equals(searchJobContext.getFromSubmitDate())
                && null != searchJobContext.getFromSubmitDateHourMinute()
                && !"".equals(searchJobContext.getFromSubmitDateHourMinute())) {
            jobQuery.setFromSubmitDate(getDateFromString(searchJobContext.getFromSubmitDate(),
                    searchJobContext.getFromSubmitDateHourMinute(), dateFormat));
        }
        if (null != searchJobContext.getToSubmitDate() && !"".equals(searchJobContext.getToSubmitDate())
                && null != searchJobContext.getToSubmitDateHourMinute()
                && !"".equals(searchJobContext.getToSubmitDateHourMinute())) {
            jobQuery.setToSubmitDate(getDateFromString(searchJobContext.getToSubmitDate(),
                    searchJobContext.getToSubmitDateHourMinute(), dateFormat));
        }
        if (null != searchJobContext.getFromEndDate() && !"".equals(searchJobContext.getFromEndDate())
                && null != searchJobContext.getFromEndDateHourMinute()
                && !"".equals(searchJobContext.getFromEndDateHourMinute())) {
            jobQuery.setFromEndDate(getDateFromString(searchJobContext.getFromEndDate(),
                    searchJobContext.getFromEndDateHourMinute(), dateFormat));
        }
        if (null != searchJobContext.getToEndDate() && !"".equals(searchJobContext.getToEndDate())
                && null != searchJobContext.getToEndDateHourMinute()
                && !"".equals(searchJobContext.getToEndDateHourMinute())) {
            jobQuery.setToEndDate(getDateFromString(searchJobContext.getToEndDate(),
                    searchJobContext.getToEndDateHourMinute(), dateFormat));
        }
        return jobQuery;
    }

    /**
     * A helper method to return Date object from date and time string
     * 
     * @param dateStr
     * @param timeStr
     * @param dateFormat
     * @return
     */
    private Date getDateFromString(String dateStr, String timeStr, String dateFormat) {
        // Parses the date with the user's pattern, then overwrites hour and minute from timeStr
        // split on a colon, e.g. "9:45" sets 9 and 45. A part that is not a whole number leaves
        // that field as parsed, and minutes are set only when the split gives exactly two parts,
        // so "9:45:10" keeps the parsed minute.
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        Date date = null;
        // A null or empty date returns null without parsing.
        if (dateStr != null && !dateStr.equals("")) {
            try {
                date = sdf.parse(dateStr);
                // Calendar.getInstance uses the JVM's default time zone and locale.
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);

                if (timeStr != null && !"".equals(timeStr)) {
                    String[] hrsMins = timeStr.split(":");
                    Scanner scanner = new Scanner(hrsMins[0]);
                    if (scanner.hasNextInt()) {
                        int hrs = scanner.nextInt();
                        cal.set(Calendar.HOUR, hrs);
                    }
                    if (hrsMins.length == 2) {
                        scanner = new Scanner(hrsMins[1]);
                        if (scanner.hasNextInt()) {
                            int mins = scanner.nextInt();
                            cal.set(Calendar.MINUTE, mins);
                        }
                    }
                }
                date = cal.getTime();
            } catch (ParseException pe) {
                // On a parse failure the error is logged and null is returned, and getJobQuery
                // passes that null on as the bound.
                logger.error("Failder to parse given date " + dateStr, pe);
            }

        }
        return date;
    }

}
