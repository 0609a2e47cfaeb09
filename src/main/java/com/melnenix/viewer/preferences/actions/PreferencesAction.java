package com.melnenix.viewer.preferences.actions;

import com.melnenix.viewer.controllers.util.UserSessionUtil;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.expensemap.framework.listener.EmObservable;
import com.dorsavik.expensemap.framework.listener.EmObserver;
import com.dorsavik.expensemap.framework.listener.ListenerRegistry;
import com.dorsavik.expensemap.model3.ExpensemapACLUtil;
import com.dorsavik.expensemap.view2.ZSession;
import com.dorsavik.expensemap.web.ClickTrace;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.Globals;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * Struts base of the preference pages (cube and dimension preferences): a DispatchAction whose
 * methods (list, save, restoreDefaults ...) start with executeCommonTaskForAction and check the
 * ViewPreferences permission of the session's dataset.
 */
public abstract class PreferencesAction extends DispatchAction {

    /**
     * What every preference request does first: the user's locale for the Struts messages and the
     * click trace of the event.
     *
     * @param mapping the action mapping
     * @param request the request
     * @param response the response
     * @param event the usage event traced for the request
     */
    protected void executeCommonTaskForAction(ActionMapping mapping, HttpServletRequest request, HttpServletResponse response,
            String event) {
        ZSession zs = getZSession(request);
        // The locale is stored in the HTTP session under the Struts locale key, so it also holds
        // for later requests of the session.
        request.getSession().setAttribute(Globals.LOCALE_KEY, zs.getUser().getLocale());
        // The trace runs after the locale is set and before any permission check of the caller.
        ClickTrace.doTrace(event, request, zs);
    }

    /**
     * Throws rather than returning false, so a user without the ViewPreferences permission on the
     * session's dataset gets an exception instead of a page.
     *
     * @param request the request
     * @throws Exception when the user may not view preferences
     */
    protected void hasViewPreferencesPermission(HttpServletRequest request) throws Exception {
        ZSession zs = getZSession(request);
        if (!ExpensemapACLUtil.hasViewPreferencesPermission(zs.getUser(), zs.getDataSet())) {
            throw new Exception("User does not have view preference permission.");
        }
    }

    /**
     * Drops the cached default dimension views of the user in the session's cube, so they are built
     * again with the changed preferences.
     *
     * @param request the request
     */
    protected void deleteDefaultDimesnionViewCache(HttpServletRequest request) {
        ZSession zs = getZSession(request);
        EmObservable obsrvb = ListenerRegistry.getInstance().getObservable("delete.view", true);
        EmObserver dimensionViewObserver = ListenerRegistry.getInstance().getObserver("dimensionView");
        HashMap<String, String> hm = new HashMap<String, String>();
        // userID and cubeMetaID name the user and cube whose cached default views are dropped.
        hm.put("userID", zs.getUser().getId());
        hm.put("cubeMetaID", zs.getCubeMeta().getId());
        // The observer is added before notify, so this notify reaches it.
        obsrvb.addObserver(dimensionViewObserver);
        obsrvb.notify(hm);
    }

    /**
     * @param request the request
     * @return the user's session
     */
    protected ZSession getZSession(HttpServletRequest request) {
        // Every helper here reads the session through this method, so overriding it changes them
        // all.
        return UserSessionUtil.getZSession(request);
    }

    /**
     * @param request the request
     * @return the session's user
     */
    protected ACUser getUser(HttpServletRequest request) {
        return getZSession(request).getUser();
    }
}
