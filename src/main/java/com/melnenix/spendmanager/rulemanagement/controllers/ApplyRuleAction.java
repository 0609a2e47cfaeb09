/*
 * Serves the apply-rule screens for the cube whose id is kept in the session attribute "cubeId",
 * and each public method first checks cube access and apply-rules permission. loadApplyRuleForm
 * asks the rules service which rule types have rules to apply and sets request flags for the form.
 * It also sets a sorted list of dimensions usable for rule-based mapping, read from the cube's
 * CMDD. submitApplyRuleJob copies the submitted form into a RuleInfoStruct, inserts any missing
 * reset rules, and hands the struct to the data enrichment job service. showTransactionDates
 * writes the cube's distinct fact creation dates straight into the response.
 */
package com.melnenix.spendmanager.rulemanagement.controllers;

import com.fendano.Utility.Exception.EPASSApplicationException;
import com.melnenix.spendmanager.components.cube.spi.cmdd.CubeCmddUtils;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Cube;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Dimension;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryService;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryServiceProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoHelper;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.RuleInfoValue;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.RulesServiceIntf;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.RulesServiceProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.dao.RuleDao;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ApplyRulesStruct;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.RuleInfoStruct;
import com.melnenix.spendmanager.coreservices.jobcontroller.spi.DEJobServiceIntf;
import com.melnenix.spendmanager.coreservices.jobcontroller.spi.DEJobServiceProvider;
import com.melnenix.spendmanager.rulemanagement.dao.RuleSearchDao;
import com.melnenix.spendmanager.rulemanagement.forms.ApplyRuleForm;
import com.melnenix.spendmanager.rulemanagement.service.RuleManagementUIService;
import com.melnenix.viewer.controllers.util.UserSessionUtil;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.expensemap.framework.collection.CollectionOperations;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.actions.DispatchAction;
import org.apache.struts.util.LabelValueBean;
import org.apache.struts.util.MessageResources;

/**
 * Struts dispatch action for applying rules to a cube.
 * 
 */
public class ApplyRuleAction extends DispatchAction {

    /**
     * The {@link Logger} object
     */
    private static final Logger logger = Logger.getLogger(ApplyRuleAction.class);

    /**
     * Loads the options shown on the apply rule form
     * 
     * @param mapping ActionMapping
     * @param form ActionForm
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @return ActionForward
     * @throws Exception Exception
     */
    @SuppressWarnings("unchecked")
    public ActionForward loadApplyRuleForm(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Stays "openApplyRule" unless one of the catch blocks below switches it to "fail".
        String forward = "openApplyRule";
        String cubeId = (String) request.getSession().getAttribute("cubeId");
        // Called outside the try, so a failed permission check propagates out of the action
        // instead of becoming the "fail" forward.
        validatePermission(request, cubeId);

        RulesServiceIntf rulesService = RulesServiceProvider.getRulesService();

        try {

            // A non-numeric cube id makes new Integer throw NumberFormatException, which the
            // generic catch below turns into the "fail" forward.
            List<ApplyRulesStruct> ruleSourceList = Arrays.asList(rulesService.getRulesToApply(null, new Integer(cubeId)));

            // Each flag is true when at least one returned struct has a positive count for that
            // rule type.
            request.setAttribute("isAddEnabled", enableAddOperation(ruleSourceList));
            request.setAttribute("isRenameEnabled", enableRenameOperation(ruleSourceList));
            request.setAttribute("isMoveEnabled", enableMoveOperation(ruleSourceList));
            boolean isMapEnabled = enableMapOperation(ruleSourceList);
            // The inner call parses the cube's CMDD into its dimensions; the outer call keeps only
            // those that allow rule-based mapping and are derived from file.
            List<LabelValueBean> dimensionList = getDimensionList(getDimensionList(cubeId));
            request.setAttribute("dimensionList", dimensionList);

            // isMapEnabled is set only when map rules exist. If there are map rules but no
            // eligible dimensions, map is switched off and a global message explains why.
            if (isMapEnabled) {
                if (dimensionList.size() > 0) {
                    request.setAttribute("isMapEnabled", isMapEnabled);
                } else {
                    request.setAttribute("isMapEnabled", false);
                    isMapEnabled = false;
                    request.setAttribute("isMapEnabled", isMapEnabled);
                    ActionMessages actionMsgs = new ActionMessages();
                    actionMsgs.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("apply.rule.err.msg.rulebased.mapping.dimension.not.exist"));
                    saveMessages(request, actionMsgs);
                }
            }
        } catch (EPASSApplicationException e) {
            // Application errors and any other error are handled the same way: logged at info
            // level, a load-form message is saved, and the forward becomes "fail".
            logger.info(e);
            ActionMessages actionMsgs = new ActionMessages();
            actionMsgs.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("apply.rule.err.msg.load.form"));
            saveMessages(request, actionMsgs);
            forward = "fail";
        } catch (Exception e) {
            logger.info(e);
            ActionMessages actionMsgs = new ActionMessages();
            actionMsgs.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("apply.rule.err.msg.load.form"));
            saveMessages(request, actionMsgs);
            forward = "fail";
        }

        return mapping.findForward(forward);
    }

    /**
     * Builds a sorted label/value list of the dimensions that support rule based mapping and are derived from file.
     * 
     * @param dimensionList the cube dimensions
     * @return the label/value list of dimension names
     */
    private List<LabelValueBean> getDimensionList(List<Dimension> dimensionList) {
        // Label and value are both the dimension name. addInSortedOrder with the case-insensitive
        // comparator keeps the list sorted after every insertion, so no sort step is needed at the
        // end.
        List<LabelValueBean> dimensionNameList = new ArrayList<LabelValueBean>();
        for (Dimension dimension : dimensionList) {
            if (dimension.isRuleBasedMappingEnabled() && dimension.isDerivedFromFile()) {
                CollectionOperations.addInSortedOrder(dimensionNameList, new LabelValueBean(dimension.getDimensionName(), dimension.getDimensionName()),
                        LabelValueBean.CASE_INSENSITIVE_ORDER);
            }
        }
        return dimensionNameList;
    }

    /**
     * Reads the dimensions of the given cube from its CMDD.
     * 
     * @param cubeId the cube id
     * @return the cube dimensions
     */
    private List<Dimension> getDimensionList(String cubeId) {
        // Looks the cube up by id, parses its CMDD text into a model, and returns the dimensions
        // of the model's cube.
        CubeRegistryService cubeRegistryService = CubeRegistryServiceProvider.getCubeRegistry();
        CubeConfiguration cubeConfig = cubeRegistryService.findCubeConfiguration(cubeId);
        String cmdd = cubeConfig.getCmdd();
        CmddModel cmddModel = CubeCmddUtils.toModel(cmdd);
        Cube cube = cmddModel.getCube();
        List<Dimension> dimensions = cube.getDimensions();
        return dimensions;
    }

    /**
     * Submits a job that applies the selected rule types to the cube.
     */
    public ActionForward submitApplyRuleJob(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // The cube id again comes from the session rather than the form, and it is checked before
        // anything is built.
        String forward = "applyRuleJobSuccess";
        ApplyRuleForm applyRuleForm = (ApplyRuleForm) form;
        String cubeId = (String) request.getSession().getAttribute("cubeId");
        validatePermission(request, cubeId);
        RuleInfoStruct ruleInfoStruct = new RuleInfoStruct();
        DEJobServiceIntf deJobService = DEJobServiceProvider.getDEJobServiceImpl();
        ruleInfoStruct.setInputSetId(new Integer(cubeId));
        ruleInfoStruct.setUserId(UserSessionUtil.getZSession(request).getUser().getId());
        // Each rule type is passed on as the string "true" or "false".
        ruleInfoStruct.setAddRuleType(String.valueOf(applyRuleForm.isAddEnable()));
        ruleInfoStruct.setMapRuleType(String.valueOf(applyRuleForm.isMapEnable()));
        ruleInfoStruct.setRenameRuleType(String.valueOf(applyRuleForm.isRenameEnable()));
        ruleInfoStruct.setMoveRuleType(String.valueOf(applyRuleForm.isMoveEnable()));
        ruleInfoStruct.setFactCreatedDate(applyRuleForm.getFactCreatedDate());

        // Map-specific options are copied only when map rules are selected, and each option group
        // only when its own checkbox is selected.
        if (applyRuleForm.isMapEnable()) {
            if (applyRuleForm.isApplysequentialMapRules()) {
                ruleInfoStruct.setApplysequentialMapRules(String.valueOf(applyRuleForm.isApplysequentialMapRules()));
            }
            if (applyRuleForm.isWeightSelected()) {
                ruleInfoStruct.setWeightselected(applyRuleForm.isWeightSelected());
                ruleInfoStruct.setWeight(applyRuleForm.getWeight());
            }
            if (applyRuleForm.isSpecificitySelected()) {
                ruleInfoStruct.setSpecificityselected(applyRuleForm.isSpecificitySelected());
                ruleInfoStruct.setSpecificityCond(applyRuleForm.getSpecificityCondition());
                ruleInfoStruct.setSpecificity(applyRuleForm.getSpecificity());
            }
            if (applyRuleForm.isTimeSelected()) {
                ruleInfoStruct.setTimeselected(applyRuleForm.isTimeSelected());
                ruleInfoStruct.setTimeCond(applyRuleForm.getTimeCondition());
                ruleInfoStruct.setTime(applyRuleForm.getTime());
            }

            if (applyRuleForm.isAddNodeDepthSelected()) {
                ruleInfoStruct.setAddNodeDepthselected(applyRuleForm.isAddNodeDepthSelected());
                ruleInfoStruct.setAddNodeDepthCond(applyRuleForm.getAddNodeDepthCondition());
                ruleInfoStruct.setAddNodeDepth(applyRuleForm.getAddNodeDepth());

            }
            if (applyRuleForm.isResetSlected()) {
                // Example: selected dimensions ["A","B"] join to "A,B". An empty selection joins
                // to "", which leaves both reset fields unset.
                String diemensionToReset = StringUtils.join(applyRuleForm.getDimensionToReset(), ',');
                if (!"".equalsIgnoreCase(diemensionToReset)) {
                    ruleInfoStruct.setDimensionToReset(diemensionToReset);
                    ruleInfoStruct.setResetRuleType(Boolean.toString(applyRuleForm.isResetSlected()));
                }
            }

        }
        // This runs independently of the map check. createResetRules reads dimensionToReset back
        // from the struct, so it can only add rules for dimensions stored by the block above. The
        // rules are authored by the configured admin user, not the session user.
        if (applyRuleForm.isResetSlected()) {
            createResetRules(ruleInfoStruct, cubeId, ExpenseMapAppProperties.getAdminUser());
        }

        // Runs after createResetRules, so any reset rules inserted there are already stored when
        // the job is submitted.
        deJobService.submitApplyRulesJob(ruleInfoStruct);

        return mapping.findForward(forward);

    }

    /**
     * Validates the apply rule permission
     * 
     * @param request HTTP request
     * @param cubeId the cube id
     * @throws Exception Exception
     */
    private void validatePermission(HttpServletRequest request, String cubeId) throws Exception {
        // Access requires both cube access to this cube's configuration and the apply-rules
        // permission; failing either throws a plain Exception.
        CubeRegistryService cubeRegistry = CubeRegistryServiceProvider.getCubeRegistry();
        CubeConfiguration configuration = cubeRegistry.findCubeConfiguration(cubeId);
        ACUser user = UserSessionUtil.getUser(request);
        if (!RuleManagementUIService.hasCubeAccessPermission(configuration, user) || !RuleManagementUIService.hasApplyRulesPermission(user)) {
            throw new Exception("User does not have cube access or apply rules permission");
        }
    }

    /**
     * Returns true at the first struct with a positive add count; an empty list gives false.
     */
    private boolean enableAddOperation(List<ApplyRulesStruct> ruleSourceList) {
        boolean flag = false;
        ApplyRulesStruct applyRulesStruct = null;
        for (int index = 0; index < ruleSourceList.size(); index++) {
            applyRulesStruct = ruleSourceList.get(index);
            if (applyRulesStruct.getRuleTypeAdd() > 0) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Same scan as enableAddOperation, using the map count.
     */
    private boolean enableMapOperation(List<ApplyRulesStruct> ruleSourceList) {
        boolean flag = false;
        ApplyRulesStruct applyRulesStruct = null;
        for (int index = 0; index < ruleSourceList.size(); index++) {
            applyRulesStruct = ruleSourceList.get(index);
            if (applyRulesStruct.getRuleTypeMap() > 0) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Same scan as enableAddOperation, using the rename count.
     */
    private boolean enableRenameOperation(List<ApplyRulesStruct> ruleSourceList) {
        boolean flag = false;
        ApplyRulesStruct applyRulesStruct = null;
        for (int index = 0; index < ruleSourceList.size(); index++) {
            applyRulesStruct = ruleSourceList.get(index);
            if (applyRulesStruct.getRuleTypeRename() > 0) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Same scan as enableAddOperation, using the move count.
     */
    private boolean enableMoveOperation(List<ApplyRulesStruct> ruleSourceList) {
        boolean flag = false;
        ApplyRulesStruct applyRulesStruct = null;
        for (int index = 0; index < ruleSourceList.size(); index++) {
            applyRulesStruct = ruleSourceList.get(index);
            if (applyRulesStruct.getRuleTypeMove() > 0) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Inserts a reset rule for each dimension to reset that has no such rule yet.
     */
    private void createResetRules(RuleInfoStruct ruleInfoStruct, String cubeId, String userId) {
        // Both DAOs are bound to the cube with init before any lookup or insert.
        RuleDao ruleDao = DataEnrichmentDaoProvider.getRuleDaoImpl();
        ruleDao.init(cubeId);
        RuleSearchDao ruleSearchDao = new RuleSearchDao();
        ruleSearchDao.init(cubeId);
        List<RuleInfoValue> list = new ArrayList<RuleInfoValue>();
        RuleInfoValue ruleInfo = null;
        String dimensionsToReset = ruleInfoStruct.getDimensionToReset();
        // The comma-separated names stored by submitApplyRuleJob are split back into single
        // dimensions.
        if (dimensionsToReset != null && !"".equalsIgnoreCase(dimensionsToReset)) {
            StringTokenizer token = new StringTokenizer(dimensionsToReset, ",");
            while (token.hasMoreTokens()) {
                String dimensionToReset = token.nextToken();
                String resetNode = DataEnrichmentDaoHelper.getUncategorizedNodeSysIdForGivenDimension(dimensionToReset);
                // Example: dimension "Supplier" with uncategorized node "N" gives feedback id
                // "Supplier_N", description "Reset_Supplier_N" and consequence "Supplier=N".
                String feedBackId = dimensionToReset + "_" + resetNode;
                String existingId = null;
                try {
                    // If the lookup fails, the error is logged and existingId stays null, so a
                    // rule is still created for that dimension.
                    existingId = ruleSearchDao.getRuleIdForGivenFeedbackId(feedBackId);
                } catch (Exception e) {
                    logger.error("Failed to get feedback id for " + feedBackId, e);
                }
                // A dimension that already has a rule with this feedback id is skipped, so
                // repeated submissions do not add duplicate reset rules.
                if (existingId == null) {

                    ruleInfo = new RuleInfoValue();
                    ruleInfo.setCreationDate(Calendar.getInstance().getTime());
                    ruleInfo.setDescription("Reset_" + dimensionToReset + "_" + resetNode);
                    ruleInfo.setExecutedStatus(0);
                    ruleInfo.setFeedbackId(feedBackId);
                    ruleInfo.setRealCreationTime(Calendar.getInstance().getTime());
                    ruleInfo.setRuleAuthor(userId);
                    ruleInfo.setRuleConditions("");
                    // The rule has no conditions, and its consequence assigns the dimension to its
                    // uncategorized node.
                    ruleInfo.setRuleConsequence(dimensionToReset + "=" + resetNode);
                    ruleInfo.setRuleType(5);
                    ruleInfo.setStatus(1);
                    list.add(ruleInfo);

                }
            }
        }
        // insertRules is called even when nothing was collected, with an empty array.
        RuleInfoValue[] ruleInfoArry = list.toArray(new RuleInfoValue[0]);
        try {
            // Insert failures are only logged at info level and not rethrown, so
            // submitApplyRuleJob still submits the job.
            ruleDao.insertRules(ruleInfoArry);
        } catch (Exception e) {
            logger.info("Failed to insert rules ", e);
        }

    }

    /**
     * Writes the distinct fact creation dates of the cube to the response as a quoted list.
     * 
     * @param mapping ActionMapping
     * @param form ActionForm
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @return ActionForward
     * @throws Exception Exception
     */
    public ActionForward showTransactionDates(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {

        // Like the other entry points, the check runs before any data is read and is not wrapped
        // in a try.
        String cubeId = (String) request.getSession().getAttribute("cubeId");
        validatePermission(request, cubeId);

        RulesServiceIntf rulesService = RulesServiceProvider.getRulesService();
        MessageResources resources = getResources(request, "sdmMessages");
        StringBuilder responseBuffer = new StringBuilder("[").append("\"showTransactionDates\"");
        responseBuffer.append(",");
        responseBuffer.append('\"' + resources.getMessage("ui.fact.import.data.file.text.qualifier.none") + '\"');
        responseBuffer.append(",");
        responseBuffer.append("\"\"");

        for (String factDate : rulesService.getDistinctFactCreationDates(cubeId)) {
            responseBuffer.append(",").append('\"').append(factDate).append('\"').append(",").append('\"').append(factDate).append('\"');
        }
        responseBuffer.append(']');

        // The body is written directly; returning null tells Struts not to forward to any view.
        response.setContentType("text/html");
        PrintWriter out = response.getWriter();
        out.println(responseBuffer.toString());
        out.flush();
        return null;
    }

}
