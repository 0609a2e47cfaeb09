/*
 * Records Map and Move feedback on dimension nodes as Struts dispatch methods. suggest shows the
 * selected source nodes. map and move validate the form, resolve the sources and a destination
 * node in the same dimension, and hand them to the feedback delegator. The bookmark the delegator
 * returns goes to sendEmail with the sources and the destination's name, and the dimension view
 * follows. A validation error or a refused destination leads back to suggest, so the user sees the
 * source page again.
 */
package com.melnenix.viewer.controllers.feedback.creation;

import com.melnenix.service.cube.data.Cube;
import com.melnenix.service.cube.data.DimensionNode;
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
 * Map and Move feedback (ViewerCube's /feedback/ManageSuggestFeedbackAction.do, operation=suggest with
 * feedbackType Map or Move): the nodes selected in the dimension; map records their spend mapped onto, move
 * records them moved under, the node of the dimension that the request parameter destinationNodeId names, with
 * the processing comment.
 */
public class ManageSuggestFeedbackAction extends BaseSuggestFeedbackAction {

	/**
	 * Map is chosen when the form's feedbackType equals "Map" in any case ("map", "MAP"); any
	 * other value, null included, gives false.
	 */
	public ActionForward suggest(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		FeedbackCreateForm f = (FeedbackCreateForm) form;
		return showFeedbackSource(mapping, f, request, "Map".equalsIgnoreCase(f.getFeedbackType()));
	}

	public ActionForward map(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		return submit(mapping, form, request, response, true);
	}

	public ActionForward move(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		return submit(mapping, form, request, response, false);
	}

	/**
	 * Shared by map and move: isMap picks the delegator call, while a redisplay through suggest
	 * goes by the form's feedbackType instead.
	 */
	private ActionForward submit(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response, boolean isMap) throws Exception {
		FeedbackCreateForm f = (FeedbackCreateForm) form;
		ActionMessages errors = validateSubmit(request, f, isMap);
		if (!errors.isEmpty()) {
			return suggest(mapping, form, request, response);
		}
		ZSession zs = getZSession(request);
		DimensionMeta dimMeta = zs.getCubeMeta().getDimensionByName(f.getSourceDimension());
		FeedbackNodeVO[] sources = getFeedbackSource(zs, f.getSourceDimension());
		Cube cube = cubeService.getCube(zs.getCubeMeta().getId());
		// destinationNodeId must be a decimal node id; a missing or non-numeric value makes
		// parseInt throw NumberFormatException. The node is looked up in the source dimension, so
		// the destination lies in the same dimension as the sources.
		DimensionNode node = cubeService.getNode(cube, cube.getDimension(f.getSourceDimension()), Integer.parseInt(request.getParameter("destinationNodeId")));
		FeedbackNodeVO destination = new FeedbackNodeVO(node.getId(), node.getLevel(), node.getName());
		EMBookmark bookmark;
		try {
			bookmark = isMap
					? FeedbackSessionDelegator.getInstance().mapSpend(zs, sources, destination, dimMeta, f.getComment(), 0.0, null, null)
					: FeedbackSessionDelegator.getInstance().hierarchyEditNode(zs, sources, destination, dimMeta, f.getComment(), null);
		} catch (FeedbackException e) {
			// a refused destination (not a leaf for a map, too deep for a move): its message on the form
			errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage(e.getIl8nKey()));
			// errors was empty after validation, so when saved it holds only the refusal's message
			// for the form.
			saveErrors(request, errors);
			return suggest(mapping, form, request, response);
		}
		sendEmail(f, request, errors, sources, node.getName(), bookmark);
		return mapping.findForward(DIMENSION_VIEW_FORWARD);
	}
}
