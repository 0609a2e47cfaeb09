package com.melnenix.spendmanager.cubemanagementui.wizard.controllers;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * Base of the steps of the cube import wizard. Each step is a dispatch action that loads its page
 * (loadContent), saves it (save) and moves on to the next step (next); the mapping's "loadNext"
 * forward names the next step.
 */
public abstract class WizardAction extends DispatchAction {

    /**
     * The wizard works on the cube that the request names ("cubeId"), kept in the session for its
     * steps; a request without it goes on with the session's cube.
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // Only a request that carries cubeId replaces the session's cube; every later step without
        // it reads the value stored here.
        if (request.getParameter("cubeId") != null) {
            request.getSession().setAttribute("cubeId", request.getParameter("cubeId"));
        }
        // The session is updated before dispatch, so the step method the mapping's parameter
        // selects already sees the new cube.
        return super.execute(mapping, form, request, response);
    }

    /**
     * Shows the step's page.
     */
    public abstract ActionForward loadContent(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception;

    /**
     * Saves the step's settings.
     */
    public abstract ActionForward save(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception;

    /**
     * A step's own operation, where it has one.
     */
    public abstract ActionForward custom(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception;

    /**
     * Advances the wizard to the next step.
     * 
     * @return the mapping's "loadNext" forward
     */
    public ActionForward next(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // If the mapping has no "loadNext" forward, findForward returns null.
        return mapping.findForward("loadNext");
    }
}
