package com.melnenix.viewer.controllers;

import com.melnenix.viewer.controllers.util.UserSessionUtil;
import com.dorsavik.expensemap.view2.ZSession;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.Globals;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * Base of the viewer's Struts dispatch actions (export, dimension search, top-n reports,
 * feedback creation): dispatches to the method the mapping's parameter names, with the user's
 * locale as the Struts locale, as SABaseAction does for the plain actions. A cancelled form
 * (Struts' cancel button) and the "cancel" method both go to cancel, which subclasses override.
 */
public abstract class EmDispatchAction extends DispatchAction {

	/**
	 * Sets the signed-in user's locale as the Struts locale, then dispatches.
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// With no ZSession or no user, the Struts locale is left as it was.
		ZSession zs = UserSessionUtil.getZSession(request);
		if (zs != null && zs.getUser() != null) {
			// The locale is kept in the session, so Struts messages use the user's language on
			// this request and on later ones.
			request.getSession().setAttribute(Globals.LOCALE_KEY, zs.getUser().getLocale());
		}
		return super.execute(mapping, form, request, response);
	}

	/**
	 * Called when the form was cancelled; goes to cancel.
	 */
	protected ActionForward cancelled(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Struts' cancel button and an explicit "cancel" dispatch end up in the same handler.
		return cancel(mapping, form, request, response);
	}

	/**
	 * Handles a cancel. Returns null here, so that a cancelled request is dispatched as any
	 * other; subclasses return where a cancel leads.
	 */
	public ActionForward cancel(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		return null;
	}
}
