/*
 * Handles each step of the top-N analytic wizard on one CreateTopnAnalyticForm, choosing the step
 * by the operation parameter. initializeForm fills the dimensions, a fresh current condition and
 * the TOP/BOTTOM choices, and later AJAX steps read them back from the form. Unlike the dimension
 * wizard, its AJAX steps let TopnAnalyticsActionHelper write the whole response text and only pass
 * it to writeBuffer. Exceptions follow the same rule: a business exception is rethrown and any
 * other exception is wrapped under the unknownError key.
 */
package com.melnenix.analytics.topn.controllers.actions;

import com.melnenix.analytics.common.exceptions.AnalyticsBusinessException;
import com.melnenix.analytics.common.valueobjects.DimensionVO;
import com.melnenix.analytics.controllers.actionforms.ConditionHolder;
import com.melnenix.analytics.controllers.actions.AnalyticAction;
import com.melnenix.analytics.controllers.helpers.AnalyticsActionHelper;
import com.melnenix.analytics.topn.controllers.actionforms.CreateTopnAnalyticForm;
import com.melnenix.analytics.topn.controllers.helpers.TopnAnalyticsActionHelper;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.view2.ZSession;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * Struts action for the top-N analytic wizard (/analytic/topnAnalyticAction.do and its AJAX path), dispatching on
 * the "operation" request parameter as the trend wizard does: getCategory opens the wizard on a fresh form with the categories to choose from;
 * getSortByList (AJAX) answers the measures of the chosen category; getLevel (AJAX) the levels of the chosen sort
 * measure; submitReport sends the report, its hidden top-N rule made by TopnAnalyticsActionHelper, to the report
 * server.
 */
public class TopnAnalyticAction extends AnalyticAction {

	/**
	 * Used only to log a successful submit.
	 */
	private static final ClassLogger LOGGER = ClassLogger.getInstance(TopnAnalyticAction.class);

	@Override
	protected String executeAnalyticLogic(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws AnalyticsBusinessException {
		// The cast sits outside the try, so a form that is not a CreateTopnAnalyticForm is not
		// wrapped as unknownError.
		CreateTopnAnalyticForm analyticsForm = (CreateTopnAnalyticForm) form;
		String operation = request.getParameter("operation");
		ZSession zs = getZSession(request);
		try {
			if (operation == null || operation.trim().length() == 0) {
				return "success";
			} else if (operation.equalsIgnoreCase("getCategory")) {
				return initializeForm(mapping, analyticsForm, request, zs);
			} else if (operation.equalsIgnoreCase("getSortByList")) {
				StringBuilder responseBuffer = new StringBuilder();
				// The helper writes the whole response into the buffer; this method adds nothing
				// to it.
				TopnAnalyticsActionHelper.processCategorySelection(request, analyticsForm, responseBuffer, true);
				AnalyticsActionHelper.writeBuffer(response, responseBuffer);
				return null;
			} else if (operation.equalsIgnoreCase("getLevel")) {
				StringBuilder responseBuffer = new StringBuilder();
				ConditionHolder condition = analyticsForm.getCurrentCondition();
				// The sort measure bound from an earlier request is set as the condition's
				// attribute first, so the level lookup runs on that measure and not on a filter
				// attribute.
				condition.setAttribute(analyticsForm.getSortBy());
				TopnAnalyticsActionHelper.processAttributeSelection(request, analyticsForm, condition,
						analyticsForm.getDimensions(), responseBuffer, "getLevel");
				// The levels the helper put on the condition are copied to the form, where the
				// form's own level list is kept apart from the condition.
				analyticsForm.setLevelList(condition.getLevelList());
				AnalyticsActionHelper.writeBuffer(response, responseBuffer);
				return null;
			} else if (operation.equalsIgnoreCase("submitReport")) {
				return submitReport(analyticsForm, request, zs);
			}
		} catch (AnalyticsBusinessException analyticsBusinessException) {
			throw analyticsBusinessException;
		} catch (Exception exception) {
			throw new AnalyticsBusinessException("error.com.melnenix.analytics.unknownError", exception);
		}
		// An operation that matches no branch ends here with no forward and no response body.
		return null;
	}

	/**
	 * Unlike the dimension wizard, this does not clear the saved conditions or set the report
	 * type; the form's constructor sets TOPN.
	 */
	private String initializeForm(ActionMapping mapping, CreateTopnAnalyticForm analyticsForm,
			HttpServletRequest request, ZSession zs) throws AnalyticsBusinessException {
		Map<String, DimensionVO> dimensions = TopnAnalyticsActionHelper.getDimensions(getFacade(), zs);
		analyticsForm.setDimensions(dimensions);
		analyticsForm.setCurrentCondition(new ConditionHolder());
		analyticsForm.getCurrentCondition().setDimensionList(AnalyticsActionHelper.populateDimensions(analyticsForm));
		analyticsForm.setTopNLimitClauseList(TopnAnalyticsActionHelper.getTopNLimitClauseList(request));
		getAndFormatFilters(analyticsForm, dimensions, request);
		validateCanView(mapping, analyticsForm, request, zs);
		return "success";
	}

	private String submitReport(CreateTopnAnalyticForm analyticsForm, HttpServletRequest request, ZSession zs)
			throws AnalyticsBusinessException {
		String forward = submitAnalyticRequest(TopnAnalyticsActionHelper.createTopnAnalyticRequest(analyticsForm,
				request, zs.getUser()), request, zs);
		// On "fail" the method returns before the log line and before createTopnRuleForm is
		// removed from the session.
		if ("fail".equals(forward)) {
			return forward;
		}
		LOGGER.info("submitReport: top-N analytic " + analyticsForm.getReportName() + " submitted");
		request.getSession().removeAttribute("createTopnRuleForm");
		return forward;
	}
}
