/*
 * Holds the SSO settings for one named context and reads each one from the ACL configuration at
 * construction, under keys of the form contextName.sso.Setting. Construction fails with code 10
 * unless the JAAS login context, the principal mapper and the callback handler are all configured.
 * The other entries may be absent. The framework's customization manager builds the token
 * processor and the callback handler from their configured names on first request, and the results
 * are cached. Setters let callers replace them.
 */
package com.dorsavik.sso;

import com.melnenix.framework.SSO.CustomizationManager;
import com.melnenix.framework.SSO.SsoContext;
import com.melnenix.framework.SSO.SsoException;
import com.melnenix.framework.SSO.SsoTokenProcessor;
import com.melnenix.framework.SSO.authentication.SsoLoginException;

import javax.security.auth.callback.CallbackHandler;

public class EmServiceSsoContext implements SsoContext {

	/**
	 * Returned whatever the context name is. EmSsoController builds its logout cookie name from
	 * this value, which gives SA-SSO-logout.
	 */
	public static final String EM_APPLICATION_NAME = "SA";

	/**
	 * Stays false unless the isDebugMode entry reads true in any letter case.
	 */
	private boolean _isDebugMode = false;

	private CallbackHandler _callbackHandler;

	protected SsoTokenProcessor _ssoTokenProcessor;

	protected String _contextName;
	protected String _callbackHandlerName;
	protected String _ssoTokenProcessorName;
	protected String _principalMapperName;
	protected String _userUpdatorName;
	protected String _loginPostProcessorName;
	protected String _homeUrlLocatorName;
	protected String _jaasLoginContext;

	protected String _errorUrl;
	protected String _logoutUrl;
	protected String _timeoutUrl;

	/**
	 * Creates the context and loads its configuration.
	 */
	public EmServiceSsoContext(String contextName) throws SsoLoginException {
		this._contextName = contextName;
		// initializeContext is overridable and runs inside this constructor, before any subclass
		// field initializers or constructor body. An override must therefore rely only on the
		// fields this class sets.
		this.initializeContext();
	}

	@Override
	public boolean isDebugMode() {
		return this._isDebugMode;
	}

	/**
	 * @see com.melnenix.framework.SSO.SsoContext#getApplicationName()
	 * @return
	 */
	public String getApplicationName() {
		return EM_APPLICATION_NAME;
	}

	@Override
	public SsoTokenProcessor getSsoTokenProcessor() {
		// Creation is tried only while nothing is cached and a processor name is configured. If
		// the factory throws, the error is printed and null is returned, and the next call tries
		// again.
		if (this._ssoTokenProcessor == null && !EmSsoUtil.isNullOrEmpty(this._ssoTokenProcessorName)) {
			try {
				this._ssoTokenProcessor = CustomizationManager.createSsoTokenProcessor(this);
			} catch (SsoException e) {
				e.printStackTrace();
			}
		}
		return this._ssoTokenProcessor;
	}

	@Override
	public void setSsoTokenProcessor(SsoTokenProcessor ssoTokenProcessor) {
		this._ssoTokenProcessor = ssoTokenProcessor;
	}

	@Override
	public String getContextName() {
		return this._contextName;
	}

	@Override
	public String getSsoTokenProcessorName() {
		return this._ssoTokenProcessorName;
	}

	@Override
	public String getPrincipalMapperName() {
		return this._principalMapperName;
	}

	@Override
	public String getUserUpdatorName() {
		return this._userUpdatorName;
	}

	@Override
	public String getLoginPostProcessorName() {
		return this._loginPostProcessorName;
	}

	@Override
	public String getHomeUrlLocatorName() {
		return this._homeUrlLocatorName;
	}

	@Override
	public String getCallbackHandlerName() {
		return this._callbackHandlerName;
	}

	@Override
	public String getJaasLoginContextName() {
		return this._jaasLoginContext;
	}

	@Override
	public String getErrorUrl() {
		return this._errorUrl;
	}

	@Override
	public String getLogoutUrl() {
		return this._logoutUrl;
	}

	@Override
	public String getTimeoutUrl() {
		return this._timeoutUrl;
	}

	/**
	 * Reads the context configuration and checks the required entries.
	 * 
	 * @throws SsoLoginException
	 */
	protected void initializeContext() throws SsoLoginException {
		// For the context name em, this line reads the key em.sso.SsoTokenProcessor; every other
		// setting follows the same pattern.
		this._ssoTokenProcessorName = this.getProperty(this._contextName + ".sso.SsoTokenProcessor");
		this._principalMapperName = this.getProperty(this._contextName + ".sso.PrincipalMapper");
		this._userUpdatorName = this.getProperty(this._contextName + ".sso.UserUpdator");
		this._loginPostProcessorName = this.getProperty(this._contextName + ".sso.LoginPostProcessor");
		this._homeUrlLocatorName = this.getProperty(this._contextName + ".sso.HomeUrlLocator");
		this._callbackHandlerName = this.getProperty(this._contextName + ".sso.CallbackHandler");
		this._jaasLoginContext = this.getProperty(this._contextName + ".sso.JaasLoginContext");
		this._errorUrl = this.getProperty(this._contextName + ".sso.ErrorUrl");
		this._logoutUrl = this.getProperty(this._contextName + ".sso.LogoutUrl");
		this._timeoutUrl = this.getProperty(this._contextName + ".sso.TimeoutUrl");
		// A missing entry gives null, which equalsIgnoreCase treats as unequal, so debug mode
		// stays off.
		this._isDebugMode = "true".equalsIgnoreCase(this.getProperty(this._contextName + ".sso.isDebugMode"));

		// The checks run in this order and stop at the first entry that is missing, so one attempt
		// reports only one absent setting. All three use code 10.
		if (EmSsoUtil.isNullOrEmpty(this._jaasLoginContext)) {
			throw new SsoLoginException(10, "No JAAS login context configured for SSO context [" + this._contextName + "].");
		}

		if (EmSsoUtil.isNullOrEmpty(this._principalMapperName)) {
			throw new SsoLoginException(10, "No principal mapper configured for SSO context [" + this._contextName + "].");
		}

		if (EmSsoUtil.isNullOrEmpty(this._callbackHandlerName)) {
			throw new SsoLoginException(10,
					"No JAAS callback handler configured for SSO context [" + this._contextName + "].");
		}
	}

	/**
	 * Reads a configuration property.
	 * 
	 * @param name
	 * @return
	 */
	protected String getProperty(String name) {
		// Every configuration lookup in this class goes through this method, so a subclass can
		// override it to read settings from another source.
		return EmSsoUtil.getAclConfiguration(name);
	}

	/**
	 * Returns the callback handler, creating it on first use.
	 * 
	 * @return
	 */
	public CallbackHandler getCallbackHandler() {
		// Uses the same lazy creation as the token processor: create on first use, print and
		// return null on failure, and try again on the next call.
		if (this._callbackHandler == null && !EmSsoUtil.isNullOrEmpty(this._callbackHandlerName)) {
			try {
				this._callbackHandler = CustomizationManager.createCallbackHandler(this);
			} catch (SsoException e) {
				e.printStackTrace();
			}
		}
		return this._callbackHandler;
	}

	public void setCallbackHandler(CallbackHandler callbackHandler) {
		this._callbackHandler = callbackHandler;
	}

}
