/*
 * Records Add feedback. add shows the selected node. submit validates the form, takes the first
 * selected node of the dimension as parent and asks the feedback delegator to create a named child
 * under it. The bookmark it returns goes to sendEmail with the parent and the new name, and the
 * dimension view follows. A validation error or a refused parent leads back to add.
 */
package com.melnenix.viewer.controllers.feedback.creation;

import com.melnenix.viewer.controllers.feedback.form.FeedbackCreateForm;
import com.melnenix.viewer.feedback.FeedbackNodeVO;
import com.melnenix.viewer.feedback.FeedbackSessionDelegator;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.expensemap.framework.exception.FeedbackException;
import com.dorsavik.expensemap.view2.ZSession;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

/**
 * Add feedback (ViewerCube's /feedback/SuggestNodeAddAction.do, operation=add): the node selected in the
 * dimension is the parent; submit records a new node (request parameter newNodeName) under it with the
 * processing comment.
 */
public class SuggestNodeAddAction extends BaseSuggestFeedbackAction {

	public ActionForward add(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		return showFeedbackSource(mapping, (FeedbackCreateForm) form, request, false);
	}

	public ActionForward submit(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		FeedbackCreateForm f = (FeedbackCreateForm) form;
		ActionMessages errors = validateSubmit(request, f, false);
		if (!errors.isEmpty()) {
			return add(mapping, form, request, response);
		}
		ZSession zs = getZSession(request);
		DimensionMeta dimMeta = zs.getCubeMeta().getDimensionByName(f.getSourceDimension());
		// Only the first selected node is used; with no selection the index throws
		// ArrayIndexOutOfBoundsException.
		FeedbackNodeVO parent = getFeedbackSource(zs, f.getSourceDimension())[0];
		String newNodeName = request.getParameter("newNodeName");
		// The new node has no id yet (0) and sits one level below its parent, e.g. a parent at
		// level 2 gives level 3.
		FeedbackNodeVO newNode = new FeedbackNodeVO(0, parent.getLevel() + 1, newNodeName);
		EMBookmark bookmark;
		try {
			bookmark = FeedbackSessionDelegator.getInstance().createNewNode(zs, newNode, parent, dimMeta, f.getComment());
		} catch (FeedbackException e) {
			// a refused parent (a leaf, or a new node too deep): its message on the form
			errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage(e.getIl8nKey()));
			// errors was empty after validation, so when saved it holds only the refusal's
			// message.
			saveErrors(request, errors);
			return add(mapping, form, request, response);
		}
		// The parent is passed as the single source node, with the new node's name as the target
		// name.
		sendEmail(f, request, errors, new FeedbackNodeVO[] { parent }, newNodeName, bookmark);
		return mapping.findForward(DIMENSION_VIEW_FORWARD);
	}
}
