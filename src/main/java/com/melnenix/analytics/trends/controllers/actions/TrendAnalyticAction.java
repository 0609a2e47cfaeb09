/*
 * Drives a multi-step wizard that builds trend analytics. One Struts entry point reads the
 * "operation" request parameter and hands control to one private handler per step. The period,
 * category and attribute steps work on the form object and write a text answer straight into the
 * HTTP response through TrendAnalyticsActionHelper, then return null instead of a forward name.
 * Later steps add or remove conditions on the same form, then either run the report or save it as
 * a template through AnalyticsFacade. initializeForm resets the form and loads the cube's
 * dimensions; the time-dimension step and template editing both go through it, so the period,
 * category and condition steps depend on the state it leaves behind.
 */
package com.melnenix.analytics.trends.controllers.actions;

import com.melnenix.analytics.common.exceptions.AnalyticsBusinessException;
import com.melnenix.analytics.common.util.AnalyticUtil;
import com.melnenix.analytics.common.util.AnalyticUtility;
import com.melnenix.analytics.common.valueobjects.AnalyticTemplateVO;
import com.melnenix.analytics.common.valueobjects.AnalyticsRequest;
import com.melnenix.analytics.common.valueobjects.DimensionVO;
import com.melnenix.analytics.controllers.actionforms.AttributeHolder;
import com.melnenix.analytics.controllers.actionforms.ConditionHolder;
import com.melnenix.analytics.controllers.actions.AnalyticAction;
import com.melnenix.analytics.controllers.helpers.AnalyticsActionHelper;
import com.melnenix.analytics.service.AnalyticsFacade;
import com.melnenix.analytics.trends.controllers.actionforms.CreateTrendAnalyticForm;
import com.melnenix.analytics.trends.controllers.helpers.TrendAnalyticsActionHelper;
import com.melnenix.util.ServletRequestUtil;
import com.melnenix.viewer.controllers.util.UserSessionUtil;
import com.melnenix.viewer.reports.logic.TopnReportsLogic;
import com.ibm.icu.text.DecimalFormat;
import com.ibm.icu.text.NumberFormat;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.expensemap.analytic.ColumnType;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.il8n.EmLocalizationManager;
import com.dorsavik.expensemap.il8n.EmResourceBundle;
import com.dorsavik.expensemap.model3.ExpensemapACLUtil;
import com.dorsavik.expensemap.view.FormatUtil;
import com.dorsavik.expensemap.view.LocaleUtil;
import com.dorsavik.expensemap.view2.ZSession;
import com.dorsavik.expensemap.web.ClickTrace;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.util.LabelValueBean;

public class TrendAnalyticAction extends AnalyticAction {
	private static final ClassLogger LOGGER = ClassLogger
			.getInstance(TrendAnalyticAction.class);

	/**
	 * Operation names are matched case-insensitively, so "getstartperiod" reaches the same handler
	 * as "getStartPeriod". A missing or blank operation returns "success" without touching the
	 * form. A name that matches none of the branches falls through to the end and returns null.
	 * Business exceptions are rethrown unchanged so their message key survives, while any other
	 * exception is wrapped under "error.while.creating.trendAnalytic". The handlers that write to
	 * the response catch their own failures, so those errors reach the client in the response body
	 * rather than here.
	 */
	@Override
	protected String executeAnalyticLogic(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws AnalyticsBusinessException {
		LOGGER.info("executeAnalyticLogic excution begin.");
		CreateTrendAnalyticForm analyticsForm = (CreateTrendAnalyticForm) form;
		String operation = request.getParameter("operation");
		ZSession zs = getZSession(request);
		// Put the set Locale.
		request.setAttribute("languageLocale", LocaleUtil.getLocaleString(LocaleUtil.getLocale(request)));
		request.setAttribute("dateFormatPattern", LocaleUtil
				.getJSDateFormatString(UserSessionUtil.getUser(request)
						.getDateFormat()));
		try {
			if(operation == null || operation.trim().length() == 0) {
				return "success";
			} else if (operation.equalsIgnoreCase("getTimeDimention")) {
				return getTimeDimention(mapping, analyticsForm, request,
						response, zs);
			} else if (operation.equalsIgnoreCase("getStartPeriod")) {
				return getStartPeriod(mapping, analyticsForm, request,
						response, zs);
			} else if (operation.equalsIgnoreCase("getEndPeriod")) {
				return getEndPeriod(mapping, analyticsForm, request, response,
						zs);
			} else if (operation.equalsIgnoreCase("updateEndPeriodForAllSelection")) {
				// Selecting an "all" entry clears the stored end period. Nothing is written to the
				// response and no forward is returned.
				analyticsForm.setEndPeriod("");
				return null;
			} else if (operation.equalsIgnoreCase("getCategory")) {
				return getCategory(mapping, analyticsForm, request, response,
						zs);
			} else if (operation.equalsIgnoreCase("getAttribute")) {
				return getAttribute(mapping, analyticsForm, request, response,
						zs);
			} else if (operation.equalsIgnoreCase("processAttribute")) {
				return processAttribute(mapping, analyticsForm, request,
						response, zs);
			} else if (operation.equalsIgnoreCase("addCondition")) {
				return addCondition(mapping, analyticsForm, request, response,
						zs);
			} else if (operation.equalsIgnoreCase("removeCondition")) {
				return removeCondition(mapping, analyticsForm, request,
						response, zs);
			} else if (operation.equalsIgnoreCase("submitReport")) {
				return submitReport(mapping, analyticsForm, request, response,
						zs);
			} else if (operation.equalsIgnoreCase("saveTemplate")) {
				return saveTemplate(mapping, analyticsForm, request, response,
						zs);
			} else if (operation.equalsIgnoreCase("editTemplate")) {
				return editTemplate(mapping, analyticsForm, request, response,
						zs);
			} 
		} catch (AnalyticsBusinessException analyticsBusinessException) {
			throw analyticsBusinessException;
		} catch (Exception exception) {
			throw new AnalyticsBusinessException(
					"error.while.creating.trendAnalytic", exception);
		}

		// Reached only when the operation matched none of the names above, because every matched
		// branch returns earlier.
		LOGGER.info("executeAnalyticLogic excution end.");
		return null;
	}

	/**
	 * Function will populate the timeDimensionList attrbute on basis of which the page will be displayed
	 */
	private String getTimeDimention(ActionMapping mapping,
			CreateTrendAnalyticForm form, HttpServletRequest request,
			HttpServletResponse response, ZSession zs) throws Exception {
		// Rebuilds the whole form through initializeForm, so this step starts the wizard over with
		// fresh dimensions and the condition flags cleared.
		LOGGER.debug("getTimeDimention",
				"getTimeDimention excution begin.");
		String forward = "success";

		// The initial "success" is overwritten here, so the caller gets whatever initializeForm
		// returns.
		forward = initializeForm(mapping, form, request, zs);
		
		return forward;
	}

	/**
	 * Function will populate the startPeriodList on basis of the timeDimension supplied.
	 */
	private String getStartPeriod(ActionMapping mapping,
			CreateTrendAnalyticForm analyticsForm, HttpServletRequest request,
			HttpServletResponse response, ZSession zs) throws Exception{
		LOGGER.debug("getStartPeriod",
				"getStartPeriod excution begin.");
		StringBuilder responseBuffer = new StringBuilder();

		try {
			// The time-period value objects are built and stored on the form first.
			// populateTimePeriodList receives only the request and the form, so whatever it reads
			// must already be on the form.
			analyticsForm.setTimePeriodVoList(TrendAnalyticsActionHelper.populateTimePeriodVoList(
					analyticsForm, zs));
			analyticsForm.setStartPeriodList(TrendAnalyticsActionHelper.populateTimePeriodList(
					request, analyticsForm));
			TrendAnalyticsActionHelper.appendTimePointsToResponseBuffer(responseBuffer,
					analyticsForm.getStartPeriodList(), "getStartPeriod");

			// Add the allSelection links
			responseBuffer.replace(responseBuffer.lastIndexOf("]"), responseBuffer.length(),
					",[");
			// The buffer's final "]" has just been replaced with ",[", which opens a second array
			// inside the outer one. Each key of the "all" period map for the chosen time dimension
			// is then appended in quotes and followed by a comma. If the map holds no entry for
			// that dimension, get returns null and the keySet call throws; the catch below turns
			// that into an error response.
			for (String allValue : analyticsForm.getAllTimePeriodMap().get(
					analyticsForm.getTimeDimension()).keySet()) {
				responseBuffer.append("\"" + allValue + "\"");
				responseBuffer.append(",");
			}
			// Swaps the trailing comma for "]]", which closes the inner array and restores the
			// outer one. Worked example: a buffer ending in x] with keys A and B becomes x,[ then
			// x,["A","B", and finally x,["A","B"]].
			responseBuffer.replace(responseBuffer.lastIndexOf(","), responseBuffer.length(),
					"]]");
		} catch (Exception exception) {
			// A failure in any of the steps above, including the bracket splicing, is reported
			// inside the same buffer instead of propagating, so the response is still written
			// below.
			TrendAnalyticsActionHelper.appendResponseBufferWithError(responseBuffer, exception,
					"getStartPeriod", request, zs);
		}

		// Written whether or not an error occurred. The method returns null because the answer has
		// already gone into the response.
		TrendAnalyticsActionHelper.writeBuffer(response, responseBuffer);

		LOGGER.debug("getStartPeriod", "getStartPeriod excution end.");
		return null;
	}

	/**
	 * Function will populate the endPeriodList on basis of the timeDimension supplied and startPeriod supplied,
	 */
	private String getEndPeriod(ActionMapping mapping,
			CreateTrendAnalyticForm analyticsForm, HttpServletRequest request,
			HttpServletResponse response, ZSession zs)
			throws Exception {
		LOGGER.debug("getEndPeriod",
				"getEndPeriod excution begin.");
		StringBuilder responseBuffer = new StringBuilder();

		try {
			// prepareEndPeriod receives only the form, so its inputs must already be on it from
			// earlier steps. The list it fills is then read back through getEndPeriodList.
			TrendAnalyticsActionHelper.prepareEndPeriod(analyticsForm);
			TrendAnalyticsActionHelper.appendTimePointsToResponseBuffer(responseBuffer,
					analyticsForm.getEndPeriodList(), "getEndPeriod");
		} catch (Exception exception) {
			TrendAnalyticsActionHelper.appendResponseBufferWithError(responseBuffer, exception,
					"getEndPeriod", request, zs);
		}

		TrendAnalyticsActionHelper.writeBuffer(response, responseBuffer);
		LOGGER.debug("getEndPeriod", "getEndPeriod excution end.");
		return null;
	}

	/**
	 * Function will populate the category List that will be disaplayed on basis on the requested timeDimension, startPeriod and endPeriod
	 */
	private String getCategory(ActionMapping mapping,
			CreateTrendAnalyticForm analyticsForm, HttpServletRequest request,
			HttpServletResponse response, ZSession zs)
			throws Exception {
		LOGGER.debug("getCategory", "getCategory excution begin.");
		StringBuilder responseBuffer = new StringBuilder();

		try {
			// Fills the current condition's dimension list first, then reads that list back from
			// the form for the response, so the order of these two calls matters.
			TrendAnalyticsActionHelper.populateDimensionsAfterTimeSelection(analyticsForm);
			// Return values of the list.
			TrendAnalyticsActionHelper.appendResponseBuffer(responseBuffer, analyticsForm
					.getCurrentCondition().getDimensionList(), "getCategory");
		} catch (Exception exception) {
			TrendAnalyticsActionHelper.appendResponseBufferWithError(responseBuffer, exception,
					"getCategory", request, zs);
		}
		TrendAnalyticsActionHelper.writeBuffer(response, responseBuffer);
		LOGGER.debug("getCategory", "getCategory excution end.");
		return null;
	}

	/**
	 * Function will populate the attribute list on basis on request selected dimension
	 */
	private String getAttribute(ActionMapping mapping,
			CreateTrendAnalyticForm analyticsForm, HttpServletRequest request,
			HttpServletResponse response, ZSession zs)
			throws Exception {
		LOGGER.debug("getAttribute", "getAttribute excution begin.");
		StringBuilder responseBuffer = new StringBuilder();

		try {
			// The helper both handles the chosen category and writes the attribute list into
			// responseBuffer itself. Nothing else here adds to the buffer unless the helper
			// throws.
			TrendAnalyticsActionHelper.processCategorySelection(request, analyticsForm,
					responseBuffer);
		} catch (Exception exception) {
			TrendAnalyticsActionHelper.appendResponseBufferWithError(responseBuffer, exception,
					"getAttribute", request, zs);
		}
		TrendAnalyticsActionHelper.writeBuffer(response, responseBuffer);
		LOGGER.debug("getAttribute", "getAttribute excution end.");
		return null;
	}

	/**
	 * Function will populate the operator list on basis on the dimension and the attribute selected.
	 */
	private String processAttribute(ActionMapping mapping,
			CreateTrendAnalyticForm analyticsForm, HttpServletRequest request,
			HttpServletResponse response, ZSession zs)
			throws Exception{
		LOGGER.debug("processAttribute",
				"processAttribute excution begin.");
		StringBuilder responseBuffer = new StringBuilder();
		ConditionHolder conditionModified = null;

		try {
			conditionModified = analyticsForm.getCurrentCondition();
			// The current condition and the form's dimension map are passed separately, and the
			// helper writes its own answer into responseBuffer.
			TrendAnalyticsActionHelper.processAttributeSelection(request, analyticsForm,
					conditionModified, analyticsForm.getDimensions(), responseBuffer);
		} catch (Exception exception) {
			TrendAnalyticsActionHelper.appendResponseBufferWithError(responseBuffer, exception,
					"processAttribute", request, zs);
		}
		TrendAnalyticsActionHelper.writeBuffer(response, responseBuffer);

		LOGGER.debug("processAttribute",
				"processAttribute excution end.");
		return null;
	}

	/**
	 * Function will add the condition into the condition List.
	 */
	private String addCondition(ActionMapping mapping,
			CreateTrendAnalyticForm analyticsForm, HttpServletRequest request,
			HttpServletResponse response, ZSession zs)
			throws Exception {
		ACUser user = zs.getUser();
		// Validation runs before any change, and the user's date format is passed for both date
		// arguments.
		ActionMessages errors = TrendAnalyticsActionHelper.validateInput(analyticsForm, request,
				getMessageCollection(request), user.getDateFormat(), user
						.getDateFormat());

		LOGGER.debug("addCondition", "addCondition excution begin.");
		if (errors.isEmpty()) {
			// nf reads numbers in the user's number format. nf1 is the default-locale ICU format
			// with grouping turned off, so stored limits carry no group separators.
			NumberFormat nf = FormatUtil.getDecimalFormat(user
					.getNumberFormat());
			NumberFormat nf1 = DecimalFormat.getInstance();
			nf1.setGroupingUsed(false);
			ConditionHolder currentCondition = analyticsForm.getCurrentCondition();
			ColumnType attributeType = currentCondition.getSelectedAttributeType();
			// Numeric limits are normalized: text typed in the user's format is parsed and written
			// back with nf1. For example, with a user format that uses comma grouping and dot
			// decimals, "1,234.5" parses to 1234.5 and is stored as "1234.5" when the default
			// locale also uses a dot.
			if (ColumnType.AMOUNT.equals(attributeType)
					|| ColumnType.COUNT.equals(attributeType)
					|| ColumnType.NUMERIC.equals(attributeType)) {

				try {
					Number lowLimit = com.melnenix.analytics.common.util.FormatUtil
							.parseNumber(nf, currentCondition.getLowLimit());
					currentCondition.setLowLimit(nf1.format(lowLimit.doubleValue()));
					// The high limit is optional and is normalized only when it is non-blank. The
					// low limit is written before the high one is parsed, so a parse failure on
					// the high limit leaves the low limit normalized and the high limit as typed.
					if (currentCondition.getHighLimit() != null
						&& !currentCondition.getHighLimit().trim().equals("")) {
						Number highLimit = com.melnenix.analytics.common.util.FormatUtil
								.parseNumber(nf, currentCondition.getHighLimit());
						currentCondition.setHighLimit(nf1.format(highLimit.doubleValue()));
					}
				} catch (ParseException e) {
					// ignore..
				}

			} else if (ColumnType.DATE.equals(attributeType)) {
				// Dates are parsed with the user's pattern and formatted back with a
				// SimpleDateFormat of that same pattern. The stored text is therefore what the
				// pattern produces from the parsed date. The high limit is again handled only when
				// it is non-blank.
				String userDateFormat = user.getDateFormat();
				Date lowDate = LocaleUtil.getJavaDateFromString(
						userDateFormat, currentCondition.getLowLimit());
				DateFormat dateFormat = new SimpleDateFormat(
						userDateFormat);
				currentCondition.setLowLimit(dateFormat.format(lowDate));
				if (currentCondition.getHighLimit() != null
					&& !currentCondition.getHighLimit().trim().equals("")) {
					Date highDate = LocaleUtil.getJavaDateFromString(
							userDateFormat, currentCondition.getHighLimit());
					currentCondition.setHighLimit(dateFormat.format(highDate));
				}
			}
			// Runs after the limits are normalized, so it sees the normalized text rather than
			// what the user typed.
			TrendAnalyticsActionHelper.processAddCondition(request, analyticsForm);
			// need to remove the time count entry added in the populateDimension list.
			Iterator<AttributeHolder> attHolderItr = analyticsForm.getCurrentCondition()
					.getAttributeList().iterator();
			// Removes the "<time dimension> Count" attribute, compared case-insensitively; for
			// example, "Month Count" is removed when the time dimension is "Month". The break
			// means only the first match is removed.
			while(attHolderItr.hasNext()) {
				AttributeHolder attributeHolder = attHolderItr.next();
				if(attributeHolder.getName().equalsIgnoreCase(
						analyticsForm.getTimeDimension()+" Count")) {
					attHolderItr.remove();
					break;
				}
			}
			// If the added condition uses Increased By or Decreased By, flag it on the form.
			if(currentCondition.getOperator().equalsIgnoreCase("Increased By")
					|| currentCondition.getOperator().equalsIgnoreCase("Decreased By")) {
				// currentCondition still holds the reference read before processAddCondition, so
				// this tests the operator of the condition just added. The flag is only ever set
				// to true here; removeCondition rebuilds it.
				analyticsForm.setIncreasedByOrDecresedByAdded(true);
			}
		} else {
			// With validation errors the messages go back to the page and the condition is left as
			// it was.
			saveMessages(request, errors);
		}
		// Set on both the valid path and the error path, and the method returns "success" either
		// way.
		analyticsForm.setTrendConditionAdded(true);

		LOGGER.debug("addCondition", "addCondition excution end.");

		return "success";
	}

	/**
	 * Function will remove the requested condition id from the condition list.
	 */
	private String removeCondition(ActionMapping mapping,
			CreateTrendAnalyticForm analyticsForm, HttpServletRequest request,
			HttpServletResponse response, ZSession zs)
			throws AnalyticsBusinessException {
		LOGGER.debug("removeCondition",
				"removeCondition excution bigin.");
		String forward = "success";

		TrendAnalyticsActionHelper.removeCondition(analyticsForm, getUserSelectedLocale(request));

		// Find and reset the increased by and decreased by flag value.
		analyticsForm.setIncreasedByOrDecresedByAdded(false);
		// The flag cleared just above is set again if any remaining saved condition uses Increased
		// By or Decreased By, compared case-insensitively, so it reflects the saved list after the
		// removal.
		for(Iterator<ConditionHolder> cndItr = analyticsForm.getSavedConditions().iterator(); cndItr.hasNext();) {
			ConditionHolder currentCondition = cndItr.next();
			if(currentCondition.getOperator().equalsIgnoreCase("Increased By")
					|| currentCondition.getOperator().equalsIgnoreCase("Decreased By")) {
				analyticsForm.setIncreasedByOrDecresedByAdded(true);
			}
		}
		// If no more save conditions - populate the dimensionList.  And re-populate attribute and operator.
		if (analyticsForm.getConditionCount() == 0) {
			analyticsForm.getCurrentCondition().setCategoryEnabled(true);
			analyticsForm.setTrendConditionAdded(false);
			analyticsForm.setIncreasedByOrDecresedByAdded(false);
			// re-populate dimensionList
			TrendAnalyticsActionHelper.populateDimensionsAfterTimeSelection(analyticsForm);
		}
		// reset category,attribute and operator while removing condition from the trend analytic wizard.
		TrendAnalyticsActionHelper.resetOperatorsListForCurrentCondition(request, analyticsForm);
		
		// enable/disable the % on the basis of operator.
		String currentOperator = analyticsForm.getCurrentCondition().getOperator();
		// The percent option is enabled only for Increased By or Decreased By. This check runs
		// after the operator list has been reset above, so it follows whatever operator the
		// current condition now holds.
		if(currentOperator.equalsIgnoreCase("Increased By")
				|| currentOperator.equalsIgnoreCase("Decreased By")) {
			analyticsForm.getCurrentCondition().setPercentEnabled(true);
		} else {
			analyticsForm.getCurrentCondition().setPercentEnabled(false);
		}

		LOGGER.debug("removeCondition",
				"removeCondition excution end.");
		return forward;
	}

	/**
	 * Function will be called on supplying the details asked in wizard, the form will be submitted by clicking the run report button.
	 */
	private String submitReport(ActionMapping mapping,
			CreateTrendAnalyticForm analyticsForm, HttpServletRequest request,
			HttpServletResponse response, ZSession zs)
			throws AnalyticsBusinessException {
		LOGGER.debug("submitReport",
				"submitReport excution begin.");
		String forward = "success";
		// The forward defaults to "showList" and changes only for the unavailable-service case
		// below.
		forward = "showList";
		AnalyticsFacade analyticsFacade = null;
		// The submit event is traced before the permission check, so denied attempts are recorded
		// too.
		ClickTrace.doTrace("ANALYTICS_SUBMIT_EVENT", request,
				getZSession(request));

		// Without create permission, the user gets the "cannotview" message and the "fail"
		// forward, and no request is built.
		if (!ExpensemapACLUtil.hasCreateAnalyticPermission(
				zs.getUser(), zs.getDataSet())) {
			ActionMessages errors = getMessageCollection(request);
			errors
					.add(ActionMessages.GLOBAL_MESSAGE,
							new ActionMessage(
									"error.com.melnenix.analytics.cannotview"));
			LOGGER
					.info("executeAnalyticLogic: User does not have permission to submit analytics");
			saveMessages(request, errors);
			return "fail";
		}
		try {
			analyticsFacade = getFacade();

			// The request is built from the form and the session user, then sent to the facade
			// against the selected cube. Only after that does setSubmittedReport record it, so a
			// failed submit records nothing.
			AnalyticsRequest analyticsRequest = TrendAnalyticsActionHelper.createTrendAnalyticRequest(
					analyticsForm, request, zs.getUser());
			analyticsFacade.createAnalyticReport(getSelectedCube(request),
					analyticsRequest, getZSession(request));
			setSubmittedReport(analyticsRequest, request);
		} catch (AnalyticsBusinessException e) {
			// Two connection or queue error keys are turned into a user message and the
			// "plinthosError" forward. Any other business error is rethrown to the dispatcher
			// unchanged.
			if ("errkey.zportconnection.10001".equalsIgnoreCase(e.getIl8nKey())
				|| "errkey.zport.queue.full.error".equalsIgnoreCase(e.getIl8nKey())) {
				ActionMessages actionMsgs = getMessageCollection(request);
				actionMsgs.add(ActionMessages.GLOBAL_MESSAGE,
						new ActionMessage("ui.error.Zport.unavailable"));
				saveMessages(request, actionMsgs);
				forward = "plinthosError";
			} else {
				throw e;
			}
		}
		// Runs after a success and after the two mapped errors, but not when an exception is
		// rethrown. getSession(false) does not create a session.
		request.getSession(false).removeAttribute("createTrendRuleForm");
		LOGGER.debug("submitReport",
				"submitReport excution end.");
		return forward;
	}

	/**
	 * Function will be called on supplying the details asked in wizard, and then the saveTemplate button will be pushed.
	 * It will take the name of template & the request id and generate the analytics attributes.
	 */
	private String saveTemplate(ActionMapping mapping,
			CreateTrendAnalyticForm analyticsForm, HttpServletRequest request,
			HttpServletResponse response, ZSession zs)
			throws AnalyticsBusinessException {
		LOGGER.debug("saveTemplate",
				"saveTemplate excution begin.");
		ClickTrace.doTrace("ANALYTICS_SAVETEMPLATE_EVENT", request,
				getZSession(request));
		String forward = "success";
		forward = "showList";
		AnalyticsFacade analyticsFacade = null;
		analyticsFacade = getFacade();

		// Same permission rule as submitReport, but a denial here shows the "unknownError"
		// message.
		if (!ExpensemapACLUtil.hasCreateAnalyticPermission(
				zs.getUser(), zs.getDataSet())) {
			ActionMessages errors = getMessageCollection(request);
			errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage(
					"error.com.melnenix.analytics.unknownError"));
			LOGGER
					.info("executeAnalyticLogic: User does not have permission to save this new template.");
			saveMessages(request, errors);
			return "fail";
		}

		AnalyticsRequest analyticsRequest = TrendAnalyticsActionHelper.createTrendAnalyticRequest(
				analyticsForm, request, getSessionUser(request));
		// When createNew is false, an integer templateId is required and becomes the request id;
		// createNew itself is then passed to the facade. Failures while reading these parameters
		// are not caught in this method and reach the dispatcher.
		boolean createNew = ServletRequestUtil.getRequiredBooleanParameter(
				request, "createNew");
		if (!createNew) {
			analyticsRequest.setId(ServletRequestUtil.getRequiredIntParameter(
					request, "templateId"));
		}
		analyticsFacade.saveTemplate(getSelectedCube(request), analyticsRequest,
				createNew, getZSession(request));

		EmResourceBundle bundle;
		// The confirmation text is looked up in the user's selected locale and placed on the
		// request as "message" for the next page.
		bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle",
				getUserSelectedLocale(request));
		request.setAttribute("message", bundle
				.getValue("ui.template.alertmsg.save"));
		request.getSession(false).removeAttribute("createNewRuleForm");
		LOGGER.debug("saveTemplate",
				"saveTemplate excution end.");
		return forward;
	}

	/**
	 * Function will get called on editing the already created template. In a list of the analytic template "edit" action will trigger this.
	 * Will take a rule id and populate on basis the rule name, acl name and the other information provided.
	 */
	private String editTemplate(ActionMapping mapping,
			CreateTrendAnalyticForm analyticsForm, HttpServletRequest request,
			HttpServletResponse response, ZSession zs)
			throws AnalyticsBusinessException {
		LOGGER.debug("editTemplate",
				"editTemplate excution begin.");
		ClickTrace.doTrace("ANALYTICS_EDIT_TEMPLATE_EVENT", request, zs);
		String forward = "success";
		try {
			AnalyticsFacade analyticsFacade = null;
			String templateId = request.getParameter("templateId");
			analyticsFacade = getFacade();
			// The template is loaded from the raw templateId string before any checks, because the
			// view check needs its conditions.
			AnalyticTemplateVO template = analyticsFacade
					.getTemplateDetails(getSelectedCube(request), templateId);

			ACUser acUser = zs.getUser();
			CubeMeta cubeMeta = zs.getCubeMeta();
			// Viewing depends on the template's own conditions as well as on the user and the
			// cube, so a user may be refused one template and allowed another.
			if (!AnalyticUtil.canViewAnalytics(acUser, cubeMeta, template.getConditions())) {
				ActionMessages errors = getMessageCollection(request);
				errors.add(ActionMessages.GLOBAL_MESSAGE,
						new ActionMessage(
								"error.com.melnenix.analytics.cannotview"));
				LOGGER
						.info("executeAnalyticLogic: User does not have permission to view this analytics");
				saveMessages(request, errors);
				return "fail";
			}
			// The form is reset here, before updateFormWithAnalyticCondition copies the template
			// into it. Calling these the other way round would wipe the loaded template.
			initializeForm(mapping, analyticsForm, request, zs);
			// Filters are handled only when the template has them, and the formatted filters are
			// kept in the session under "TEMPLATE_FILTERS". request.getSession() creates a session
			// if none exists.
			if (template.getTemplateFilters() != null) {
				formatFilters(cubeMeta, template.getTemplateFilters(), AnalyticUtility.getDimensions(
					getFacade(), zs.getCubeMeta(), zs.getUser()), cubeMeta.getId(), acUser.getLocale());
				request.getSession().setAttribute("TEMPLATE_FILTERS", AnalyticUtility.formatFilters(template.getTemplateFilters()));
			}
			TrendAnalyticsActionHelper.updateFormWithAnalyticCondition(analyticsForm, template,
					request, getSessionUserName(request), templateId, zs);
			
		} catch (AnalyticsBusinessException abe) {
			throw abe;
		} catch (Exception e) {
			// Because this wraps the error under "unknownError", the dispatcher receives an
			// AnalyticsBusinessException and rethrows it unchanged. Edit failures therefore carry
			// this key instead of the generic create key.
			throw new AnalyticsBusinessException(
					"error.com.melnenix.analytics.unknownError", e);
		}
		LOGGER.debug("editTemplate",
				"editTemplate excution end.");
		return forward;
	}
	
	/**
	 * Function will initialize the form data.
	 */
	private String initializeForm(ActionMapping mapping,
			CreateTrendAnalyticForm analyticsForm,
			HttpServletRequest request, ZSession zs)
			throws AnalyticsBusinessException {
		LOGGER.debug("initializeForm",
				"initializeForm excution begin.");
		String forward = "success";
		// The form is reset first so values from an earlier wizard run do not carry into the new
		// one. Everything below refills it.
		analyticsForm.resetForm();
		
		// added for top reports..
		String isFromTopreport = request.getParameter("isFromTopreport");
		// Only the exact string "true" marks the form as a top report. Any other value leaves the
		// flag as resetForm set it.
		if("true".equals(isFromTopreport)) {
			analyticsForm.setTopReport(true);
		}
		
		Map<String, DimensionVO> dimensions = AnalyticUtility.getDimensions(
				getFacade(), zs.getCubeMeta(), zs.getUser());
		// The "Transactions" dimension is removed before the map is stored and before the time
		// dimensions are derived from it, so no list built from this map below includes it.
		dimensions.remove("Transactions");
		analyticsForm.setDimensions(dimensions);
		analyticsForm.setTrendConditionAdded(false);
		// resetting the flag while opening a fresh analytic wizard view.
		analyticsForm.setIncreasedByOrDecresedByAdded(false);
		// A condition is created when none exists, so the calls below can set its dimension list.
		if(analyticsForm.getCurrentCondition() == null) {
			analyticsForm.setCurrentCondition(new ConditionHolder());
		}
		
		// set the filters
		getAndFormatFilters(analyticsForm, dimensions, request);
		
		validateCanView(mapping, analyticsForm, request, zs);
		// populated boolean to identify if user can create top report.
		analyticsForm.setCanCreateTopReports(TopnReportsLogic.getInstance().canCreateTopReports(zs));
		// Top report categories are loaded only when the user can create top reports; otherwise
		// the list is left as it is.
		if(TopnReportsLogic.getInstance().canCreateTopReports(zs)) {
			// populate category list.
			List<LabelValueBean> topReportCategoriesList = getTopReportCategories
				(zs.getUser().getLocale());
			analyticsForm.setTopReportCategoriesList(topReportCategoriesList);
		}
		
		// collect the dimensions which are of the TIME datatype
		Map<String, DimensionVO> timeDimensions = new HashMap<String, DimensionVO>();
		// A dimension counts as a time dimension when it is flagged as one or when its name is
		// "DIMTIME" in any letter case. The new map keeps the original keys.
		for (String key : dimensions.keySet()) {
			DimensionVO dimensionVO = dimensions.get(key);
			if(dimensionVO.isTimeDimension() || "DIMTIME".equalsIgnoreCase(dimensionVO.getName())) {
				timeDimensions.put(key, dimensionVO);
			}
		}
		analyticsForm.setTimeDimensions(timeDimensions);
		analyticsForm.setTimeDimensionList(TrendAnalyticsActionHelper.populateTimeDimensions(
				analyticsForm));
		analyticsForm.getCurrentCondition().setDimensionList(
				AnalyticsActionHelper.populateDimensions(analyticsForm));
		// The "all" period map starts empty here. getStartPeriod later reads the entry for the
		// chosen time dimension from it.
		analyticsForm.setAllTimePeriodMap(new HashMap<String, Map<String, String>>(
				0));
		

		LOGGER.debug("initializeForm",
				"initializeForm excution end.");
		return forward;
	}
}
