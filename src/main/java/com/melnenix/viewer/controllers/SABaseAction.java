package com.melnenix.viewer.controllers;

import com.melnenix.analytics.common.exceptions.AnalyticsBusinessException;
import com.melnenix.framework.security.antivirus.AntiVirusException;
import com.melnenix.viewer.controllers.util.UserSessionUtil;
import com.dorsavik.expensemap.framework.exception.EmBusinessException;
import com.dorsavik.expensemap.framework.exception.EmSystemException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.view2.ZSession;
import com.dorsavik.expensemap.web.ClickTrace;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.Globals;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

public abstract class SABaseAction extends Action {

	protected static final ClassLogger LOGGER = ClassLogger
			.getInstance(SABaseAction.class);

	/**
	 * Looks at the return code from the subClass call to executeAction like actionForwards
	 * (raw strings). Uses a 'success' forward in case of any non-error signal from subclass
	 * echos sub-class errors to the UI (if any)
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String forward = "success";
		try {
			// The locale is stored in the session before the subclass runs so Struts message
			// lookup uses the user's choice.
			request.getSession().setAttribute(Globals.LOCALE_KEY, getUserSelectedLocale(request));
			forward = executeAction(mapping, form, request, response);
		} catch (EmBusinessException ebe) {
			ActionMessages errors = getMessageCollection(request);
			errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage(ebe
					.getIl8nKey()));
			LOGGER.error("executeAction", "EmBusinessException", ebe);
			forward = "fail";
			saveMessages(request, errors);
		} catch (Exception e) {
			ActionMessages errors = getMessageCollection(request);
			String msgkey = null;
			// The checks are not exclusive; if an exception matched more than one, the later check
			// wins the message key.
			if (e instanceof EmSystemException) {
				msgkey = ((EmSystemException) e).getIl8nKey();
			}
			if (e instanceof AnalyticsBusinessException) {
				msgkey = ((AnalyticsBusinessException) e).getIl8nKey();
			}
			if (e instanceof AntiVirusException) {
				msgkey = ((AntiVirusException) e).getMessage();
			}
			// A missing or blank key falls back to the generic unknown-error message.
			if ((msgkey == null) || (msgkey.trim().length() == 0)) {
				msgkey = "error.com.melnenix.viewer.unknownError";
			}
			errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage(msgkey));
			LOGGER.error("executeAction", "Exception", e);
			forward = "fail";
			saveMessages(request, errors);
		}

		// A subclass returns null when it has written the response itself; Struts then forwards
		// nowhere.
		if (forward == null) {
			return null;
		}
		return mapping.findForward(forward);

	}

	/**
	 * The action classes subClass the raw action handler to set a subclass's implementation for
	 * this method. The method handles the already processed http request/response objects along
	 * with the mapping and returns/throws appropriate response/exception.
	 */
	protected abstract String executeAction(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception;

	/**
	 * Gets any previous Message Collection from the request object if it has been set as an
	 * attribute.
	 */
	protected final ActionMessages getMessageCollection(
			HttpServletRequest request) {
		ActionMessages messages = (ActionMessages) request
				.getAttribute("error_collection");
		if (messages == null) {
			messages = new ActionMessages();
			request.setAttribute("error_collection", messages);
		}
		return messages;
	}

	/**
	 * Retrieves the internal representation of the user's session.
	 * 
	 * @param request
	 * @return the ZSession object
	 */
	protected ZSession getZSession(HttpServletRequest request) {
		return UserSessionUtil.getZSession(request);
	}

	/**
	 * @param request
	 * @return The user pref Locale object, used for I18N.
	 */    
	protected Locale getUserSelectedLocale(HttpServletRequest request) {
		ZSession zs = getZSession(request);
		// Without a session or user, en_US is used.
		if(zs == null || zs.getUser() == null){
			return new Locale("en", "US");
		}
		return getZSession(request).getUser().getLocale();
	}

	/**
	 * Traces an event for auditing needs
	 * @param request
	 * @param event
	 */    
	protected void captureEvent(HttpServletRequest request, String event) {
		ClickTrace.doTrace(event, request, getZSession(request));
	}

}
