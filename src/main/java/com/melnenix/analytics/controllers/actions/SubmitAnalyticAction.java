/*
 * Handles each step of the dimension analytic wizard on one CreateNewAnalyticForm that is carried
 * from request to request, choosing the step by the operation parameter. The getCategory step must
 * run first: it fills the form's dimensions and a fresh current condition, which the later AJAX
 * steps read and change. The AJAX steps write a small array straight into the response and return
 * null so that Struts forwards nowhere. Any exception other than AnalyticsBusinessException is
 * wrapped in one under the unknownError key.
 */
package com.melnenix.analytics.controllers.actions;

import com.melnenix.analytics.common.exceptions.AnalyticsBusinessException;
import com.melnenix.analytics.common.util.AnalyticUtility;
import com.melnenix.analytics.common.valueobjects.DimensionVO;
import com.melnenix.analytics.controllers.actionforms.AttributeHolder;
import com.melnenix.analytics.controllers.actionforms.ConditionHolder;
import com.melnenix.analytics.controllers.actionforms.CreateNewAnalyticForm;
import com.melnenix.analytics.controllers.helpers.AnalyticsActionHelper;
import com.dorsavik.expensemap.analytic.ReportType;
import com.dorsavik.expensemap.view2.ZSession;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.LabelValueBean;

/**
 * Struts action for the dimension analytic wizard (/analytic/SubmitAnalyticAction.do), dispatching on the
 * "operation" request parameter as the trend wizard does: getCategory opens the wizard on a fresh form with the
 * dimensions to choose from; getAttribute (AJAX) answers the chosen category's attributes, processAttribute (AJAX)
 * the chosen attribute's operators; the conditions are added by AddNewConditionAction; submitReport sends the
 * report to the report server.
 */
public class SubmitAnalyticAction extends AnalyticAction {

	@Override
	protected String executeAnalyticLogic(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws AnalyticsBusinessException {
		// The cast sits outside the try, so a form of the wrong type fails with a plain
		// ClassCastException and is not wrapped.
		CreateNewAnalyticForm analyticsForm = (CreateNewAnalyticForm) form;
		String operation = request.getParameter("operation");
		ZSession zs = getZSession(request);
		try {
			// A missing or blank operation forwards to "success" and leaves the form as it is.
			if (operation == null || operation.trim().length() == 0) {
				return "success";
			} else if (operation.equalsIgnoreCase("getCategory")) {
				Map<String, DimensionVO> dimensions = AnalyticUtility.getDimensions(getFacade(), zs.getCubeMeta(), zs.getUser());
				// The dimension map keyed "Transactions" is dropped here, so it is never offered
				// as a category of a dimension report.
				dimensions.remove("Transactions");
				analyticsForm.setReportType(ReportType.DIMENSION);
				analyticsForm.setDimensions(dimensions);
				// Conditions saved by an earlier run of the same form object would otherwise carry
				// into the new report.
				analyticsForm.getSavedConditions().clear();
				analyticsForm.setCurrentCondition(new ConditionHolder());
				// The list is built from the form after setDimensions, so it draws on the map that
				// no longer holds "Transactions".
				analyticsForm.getCurrentCondition().setDimensionList(AnalyticsActionHelper.populateDimensions(analyticsForm));
				getAndFormatFilters(analyticsForm, dimensions, request);
				validateCanView(mapping, analyticsForm, request, zs);
				return "success";
			} else if (operation.equalsIgnoreCase("getAttribute")) {
				AnalyticsActionHelper.processCategorySelection(request, analyticsForm);
				// Each attribute adds three strings, giving for example ["getAttribute","Cost
				// Center","costCenter","false"]; the first element names the step that answered.
				StringBuilder responseBuffer = new StringBuilder("[\"getAttribute\"");
				for (AttributeHolder attribute : analyticsForm.getCurrentCondition().getAttributeList()) {
					responseBuffer.append(",\"").append(attribute.getDisplayName()).append("\",\"")
							.append(attribute.getName()).append("\",\"").append(attribute.isDisabled()).append("\"");
				}
				AnalyticsActionHelper.writeBuffer(response, responseBuffer.append("]"));
				return null;
			} else if (operation.equalsIgnoreCase("processAttribute")) {
				ConditionHolder condition = analyticsForm.getCurrentCondition();
				AnalyticsActionHelper.processAttributeSelection(request, condition, analyticsForm.getDimensions());
				StringBuilder responseBuffer = new StringBuilder("[\"processAttribute\"");
				// Each operator adds its label and value, giving for example
				// ["processAttribute","Equals","EQ"].
				for (LabelValueBean operator : condition.getOperatorList()) {
					responseBuffer.append(",\"").append(operator.getLabel()).append("\",\"").append(operator.getValue()).append("\"");
				}
				AnalyticsActionHelper.writeBuffer(response, responseBuffer.append("]"));
				return null;
			} else if (operation.equalsIgnoreCase("submitReport")) {
				return submitReport(analyticsForm, request, zs);
			}
		} catch (AnalyticsBusinessException analyticsBusinessException) {
			// Rethrown as it is, so the business exception keeps its own message key and is not
			// wrapped as unknownError.
			throw analyticsBusinessException;
		} catch (Exception exception) {
			throw new AnalyticsBusinessException("error.com.melnenix.analytics.unknownError", exception);
		}
		// An operation that matches no branch ends here with no forward and no response body.
		return null;
	}

	private String submitReport(CreateNewAnalyticForm analyticsForm, HttpServletRequest request, ZSession zs)
			throws AnalyticsBusinessException {
		String forward = submitAnalyticRequest(AnalyticsActionHelper.createAnalyticRequest(analyticsForm, request, zs.getUser()), request, zs);
		// On "fail" the method returns before the session attribute is removed, so only a
		// successful submit removes createNewRuleForm.
		if ("fail".equals(forward)) {
			return forward;
		}
		request.getSession().removeAttribute("createNewRuleForm");
		return forward;
	}
}
