/*
 * Static helpers that read the ZSession kept under the "ZSession" attribute of the HTTP session,
 * and that session's user.
 */
package com.melnenix.viewer.controllers.util;

import com.dorsavik.acl.model.ACUser;
import com.dorsavik.expensemap.view2.ZSession;

import javax.servlet.http.HttpServletRequest;

public class UserSessionUtil
{
    public static final String AC_SESSION_ATTRIBUTE_NAME = "accontext";
    public final static String SAIntegrationTimeoutUrl = "jsp/acl/integrationTimeout.jsp";

    public static ACUser getUser(HttpServletRequest request)
    {
    	ZSession zs=  getZSession(request);
    	
        return zs.getUser();
    }
    public static ZSession getZSession(HttpServletRequest req)
    {
    	// getSession() creates a new session when none exists, and this then returns null because
    	// the new session has no ZSession attribute.
    	return (ZSession)req.getSession().getAttribute("ZSession");
    }
}
