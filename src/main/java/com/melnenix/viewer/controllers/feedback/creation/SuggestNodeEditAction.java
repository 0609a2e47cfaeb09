/*
 * Records Rename feedback. rename shows the selected nodes with their attributes. submit validates
 * the form, reads a proposed value for each attribute of each node from the request, and passes
 * all nodes to the feedback delegator's renameNode. The bookmark it returns goes to sendEmail and
 * the dimension view follows. A validation error leads back to rename.
 */
package com.melnenix.viewer.controllers.feedback.creation;

import com.melnenix.viewer.controllers.feedback.form.FeedbackCreateForm;
import com.melnenix.viewer.feedback.FeedbackNodeAttributeVO;
import com.melnenix.viewer.feedback.FeedbackNodeVO;
import com.melnenix.viewer.feedback.FeedbackSessionDelegator;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.expensemap.view2.ZSession;

import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessages;

/**
 * Rename feedback (ViewerCube's /feedback/SuggestNodeEditAction.do, operation=rename): the nodes selected in the
 * dimension with their attributes; submit records each changed attribute value (request parameter
 * newValue_&lt;node id&gt;_&lt;attribute&gt;) with the processing comment.
 */
public class SuggestNodeEditAction extends BaseSuggestFeedbackAction {

	public ActionForward rename(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		return showFeedbackSource(mapping, (FeedbackCreateForm) form, request, false);
	}

	public ActionForward submit(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		FeedbackCreateForm f = (FeedbackCreateForm) form;
		ActionMessages errors = validateSubmit(request, f, false);
		if (!errors.isEmpty()) {
			return rename(mapping, form, request, response);
		}
		ZSession zs = getZSession(request);
		DimensionMeta dimMeta = zs.getCubeMeta().getDimensionByName(f.getSourceDimension());
		FeedbackNodeVO[] nodes = getRenameSource(zs, dimMeta);
		for (FeedbackNodeVO node : nodes) {
			for (FeedbackNodeAttributeVO attribute : node.getAttributesVO()) {
				// The parameter name joins node id and attribute name, e.g. node 42 with attribute
				// NAME reads newValue_42_NAME. A missing parameter sets the new value to the
				// current one, so that attribute stays unchanged.
				String newValue = request.getParameter("newValue_" + node.getNodeId() + "_" + attribute.getAttributeName());
				attribute.setNewAttributeValue(newValue == null ? attribute.getAttributeValue() : newValue);
			}
		}
		EMBookmark bookmark = FeedbackSessionDelegator.getInstance().renameNode(zs, Arrays.asList(nodes), dimMeta, f.getComment());
		// A rename has no single target name, so that argument is null.
		sendEmail(f, request, errors, nodes, null, bookmark);
		return mapping.findForward(DIMENSION_VIEW_FORWARD);
	}
}
