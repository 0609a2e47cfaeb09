/*
 * Supplies the home page URL used after login, taken from the application's login properties. When
 * a login application is configured, the configured redirect page is returned; otherwise the
 * result is null. Any failure while reading the properties is rethrown as an SsoException carrying
 * the original message.
 */
package com.dorsavik.sso;

import com.melnenix.framework.SSO.SsoContext;
import com.melnenix.framework.SSO.SsoException;
import com.melnenix.framework.SSO.authentication.SsoLoginException;
import com.melnenix.framework.SSO.workflow.HomeUrlLocator;
import com.dorsavik.acl.util.AppLoginProperties;

public class EmNativeHomeLocator extends HomeUrlLocator {

	/**
	 * Creates the home URL locator.
	 * 
	 * @param ssoContext
	 */
	public EmNativeHomeLocator(SsoContext ssoContext) {
		super(ssoContext);
	}

	@Override
	public String getHomePageUrl(SsoContext context) throws SsoException, SsoLoginException {
		String redirectURL = null;
		try {
			AppLoginProperties appProperties = new AppLoginProperties();
			String redirectApplication = appProperties.getDorsavikLoginApplication();
			if (redirectApplication!=null && redirectApplication.length()>0) {
				redirectURL = appProperties.getDorsavikLoginRedirectPage();
			}
		} catch (Exception e) {
			throw new SsoException(e.getMessage());
		}
		
		return redirectURL;
	}
}
