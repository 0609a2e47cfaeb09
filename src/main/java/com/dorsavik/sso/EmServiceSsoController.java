package com.dorsavik.sso;

import com.melnenix.framework.SSO.SsoContext;
import com.melnenix.framework.SSO.SsoException;
import com.melnenix.framework.SSO.authentication.SsoLoginException;
import com.melnenix.framework.SSO.authentication.principal.ApplicationUserPrincipal;
import com.melnenix.framework.SSO.workflow.StatelessSsoController;

/**
 * EM service SSO controller.
 * This class does not create a session for services.
 * 
 */
public class EmServiceSsoController extends StatelessSsoController {

	/**
	 * Controller for service calls: no HTTP session and no application session object are created,
	 * so createApplicationSessionObject always returns null.
	 */
	public EmServiceSsoController(SsoContext ssoContext) {
		super(ssoContext);
	}

	/**
	 * @see com.melnenix.framework.SSO.workflow.AbstractSsoController#createApplicationSessionObject(com.melnenix.framework.SSO.SsoContext,
	 *      com.melnenix.framework.SSO.authentication.
	 *      principal.ApplicationUserPrincipal)
	 */
	@Override
	public Object createApplicationSessionObject(SsoContext ssoContext, ApplicationUserPrincipal emUserPrincipal) throws SsoLoginException, SsoException {
		// in services there is no session object to be created.
		return null;
	}
}
