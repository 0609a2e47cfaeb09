/*
 * Authenticates a user by username and password against the stored user records during the SSO
 * framework's application login step. Inputs are checked first, then the user is looked up and the
 * password compared. On success the result holds one principal that wraps the found user and
 * carries the given organization. Failures reach the caller as SsoLoginException codes: 4 for a
 * missing username, 5 for a missing password, 2 for a wrong password, and 8 for any other
 * exception, which keeps the original message.
 */
package com.dorsavik.sso;

import com.melnenix.framework.SSO.SsoContext;
import com.melnenix.framework.SSO.authentication.AuthenticationResult;
import com.melnenix.framework.SSO.authentication.SsoLoginException;
import com.melnenix.framework.SSO.authentication.module.ApplicationLoginModule;
import com.dorsavik.acl.model.ACUser;

public class EmLoginModule extends ApplicationLoginModule {

	/**
	 * @see com.melnenix.framework.SSO.authentication.module.ApplicationLoginModule#authenticate(com.melnenix.framework.SSO.SsoContext, java.lang.String, java.lang.String, java.lang.String)
	 * @param context
	 * @param username
	 * @param org
	 * @param password
	 * @return AuthenticationResult
	 * @throws SsoLoginException
	 */

	@Override
	protected AuthenticationResult authenticate(SsoContext context, String username, String org, String password) throws SsoLoginException {
		try {
			logDebug("authenticate(): username=" + username);

			validateInputs(username, org, password);

			ACUser user = EmSsoUtil.findUserByName(username);
			if (!user.passwordMatches(password)) {
				throw new SsoLoginException(2, "Invalid password");
			}

			logDebug("authenticate(): successfully authenticated user [" + user.getId() + "].");

			AuthenticationResult authResult = new AuthenticationResult();
			EmUserPrincipal userPrincipal = new EmUserPrincipal(username, user);
			userPrincipal.setOrganization(org);
			authResult.addPrincipal(userPrincipal);
			
			return authResult;
		} catch (SsoLoginException e) {
			throw e;
		} catch (Exception e) {
			throw new SsoLoginException(8, e.getMessage());
		}
	}

	/**
	 * Only the username and password are required; org is never checked and may be null or empty.
	 */
	private void validateInputs(String username, String org, String password) throws SsoLoginException {
		if (EmSsoUtil.isNullOrEmpty(username)) {
			throw new SsoLoginException(4, "Missing username.");
		}

		if (EmSsoUtil.isNullOrEmpty(password)) {
			throw new SsoLoginException(5, "Missing password.");
		}
	}
}
