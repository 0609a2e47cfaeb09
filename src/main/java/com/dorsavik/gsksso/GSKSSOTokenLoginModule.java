/*
 * JAAS login module that authenticates a user from an SSO token. login builds four callbacks and
 * has the handler fill them: the token and the user value by their configured parameter names, the
 * client address, and the SSO context. It then calls authenticate. authenticate either reuses a
 * token processor cached in the HTTP session when no new token arrives, or parses the supplied
 * token through GSKSSOTokenManager. Both paths require a network id, record an error key in the
 * context on failure, and add a GSKSSOUserPrincipal to the result.
 */
package com.dorsavik.gsksso;

import com.melnenix.framework.SSO.SsoContext;
import com.melnenix.framework.SSO.authentication.AuthenticationResult;
import com.melnenix.framework.SSO.authentication.SsoContextCallback;
import com.melnenix.framework.SSO.authentication.SsoLoginException;
import com.melnenix.framework.SSO.authentication.module.BaseLoginModule;
import com.melnenix.framework.SSO.authentication.principal.ApplicationUserPrincipal;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.sso.EmSsoUtil;

import javax.security.auth.callback.Callback;
import javax.security.auth.login.LoginException;

import org.apache.log4j.Logger;

public class GSKSSOTokenLoginModule extends BaseLoginModule {
	private static final String ATT_GSKSSOTOKEN = "GSKSSOTOKEN";
	public static final String SSOTOKEN_PARAMETER = "ssoTokenParam";
	public static final String USER_PARAMETER     = "userParam";
	
	/**
	 * These defaults are overwritten by initializeCustomOptions, which stores null when an option
	 * is absent. A null token name is rejected in login, while a null user name is passed on to
	 * its callback.
	 */
	private String _userParameter	  = USER_PARAMETER;
	private String _ssoTokenParameter = SSOTOKEN_PARAMETER;
	
	private static Logger logger = Logger.getLogger(GSKSSOTokenLoginModule.class);
	
	@SuppressWarnings("unchecked") //Suppress warnings as code is using options which is of raw type.
	protected void initializeCustomOptions(){
		logger.debug("initializeCustomOptions : start initialize");
		// The option values come from the raw options map, hence the unchecked casts.
		_ssoTokenParameter = (String)_options.get(SSOTOKEN_PARAMETER);
		_userParameter = (String)_options.get(USER_PARAMETER);		
	}

	@Override
	protected void cleanState() {
	}

	@Override
	public boolean login() 
		throws LoginException 
	{
		logger.debug("login : start");
		String	token			= null;
		String remoteIPAddress 	= null;
		SsoContext	ssoContext	= null;
		String userLogin = null;
		
		// Without a handler no callback can be filled, so the login fails with code 8 before
		// anything is built.
		if( _callbackHandler == null )
			throw new SsoLoginException(8, "No CallbackHandler available.");			

		if(isNullOrEmpty(this._ssoTokenParameter) ){
			throw new SsoLoginException(10, "Missing JAAS parameter: " + SSOTOKEN_PARAMETER);
		}
		// Get private credentials based on parameter names.
		Callback[] callbacks = new Callback[4];
		
		// The values are read back by array index after handle returns, so this order must stay in
		// step with those reads.
		callbacks[0] = new NameValueStringCallback( this._ssoTokenParameter );
		callbacks[1] = new RemoteIPCallback();
		callbacks[2] = new SsoContextCallback();
		callbacks[3] = new NameValueStringCallback(this._userParameter);

		// Reset first, so a failed attempt never reports an earlier success.
		_succeeded = false;

		try
		{
			_callbackHandler.handle( callbacks );

			token 			= ((NameValueStringCallback) callbacks[0]).getParamValue();
			remoteIPAddress = ((RemoteIPCallback) callbacks[1]).getIpAddress();
			ssoContext 		= ((SsoContextCallback) callbacks[2]).getSsoContext();
			userLogin		= ((NameValueStringCallback)callbacks[3]).getParamValue();

			// Attempt to authenticate with the token received.
			_authenticationResult = authenticate(ssoContext, remoteIPAddress, token, userLogin);

			// If authenticate fails, an exception is thrown.
			_succeeded = true;			
		}
		catch( Exception e )
		{
			// Every failure is wrapped in a new code-8 exception, including the code-4 and code-8
			// exceptions from authenticate, which are kept only as the cause. The specific key
			// remains in the context's error code.
			logger.error("", e);
			throw new SsoLoginException( 8, e );
		}
		logger.debug("login : end");
		return _succeeded;
	}

	private AuthenticationResult authenticate( SsoContext context, String remoteIPAddress, String token, String userLogin)
			throws SsoLoginException
	{
		logger.debug("authenticate : start");
		GSKSSOContext gskSsoContext = (GSKSSOContext)context;
		
		// A processor saved in the session by an earlier login lets later logins that supply no
		// token skip token parsing; a supplied token is always parsed.
		GSKSSOTokenProcessor tokenProcessor = (GSKSSOTokenProcessor)gskSsoContext.getHttpServletRequest().getSession().
			getAttribute(ATT_GSKSSOTOKEN);
		boolean bTokenValid = false;
		// For example, a cached processor with an empty token is reused; a cached processor with a
		// new token is reparsed; no cached processor and an empty token fails with
		// INVALID_TOKEN_XML.
		if(tokenProcessor!=null && isNullOrEmpty(token)){
			bTokenValid = true;
		}

		// Returns the authentication result object.
		AuthenticationResult	result = new AuthenticationResult(); 
		
		try {
			/* Get Token Manager */
			GSKSSOTokenManager gskTokenManager = GSKSSOTokenManager.getInstance();
			
			if(!bTokenValid){
				logger.debug("invalid token");
				if(isNullOrEmpty(token)){
					logger.error("SSO Token value is null");
					gskSsoContext.setErrorCode(GSKSSOErrorCodes.INVALID_TOKEN_XML);
	            	throw new SsoLoginException(8, GSKSSOErrorCodes.INVALID_TOKEN_XML);
				}
					
				// A GSKSSOTokenException raised while building or reading the processor is caught
				// below, and its error code is copied into the context.
				tokenProcessor = gskTokenManager.getSSOTokenProcessor(token, gskSsoContext);
				if(!tokenProcessor.hasValidNetworkID()){
	            	gskSsoContext.setErrorCode(GSKSSOErrorCodes.INVALID_TOKEN_XML);
	            	throw new SsoLoginException(8, GSKSSOErrorCodes.INVALID_TOKEN_XML);
				}
				
				String networkID = tokenProcessor.getNetworkID();

				if(isNullOrEmpty(networkID)){
					logger.error("Invalid Network ID :" + networkID);
					gskSsoContext.setErrorCode(GSKSSOErrorCodes.NETWORKID_MISSING);
	            	throw new SsoLoginException(4, GSKSSOErrorCodes.NETWORKID_MISSING);		
				}

				/*Find User in DB*/
				this.createAndUpdatePrinciple(tokenProcessor, result, networkID);
				// The processor is cached in the context and the session only after the principal
				// has been added, so a failed lookup never caches it.
				gskSsoContext.setTokenProcessor(tokenProcessor);
				
				//Save the Token Processor in the session
				gskSsoContext.getHttpServletRequest().getSession(true).setAttribute(ATT_GSKSSOTOKEN, tokenProcessor);
			}else{
				logger.debug("valid token");
				
				// On the reuse path, a processor without a valid network id adds no principal and
				// sets no error, so an empty result is returned.
				if(!tokenProcessor.hasValidNetworkID()){
					//Token Processor was not able to extract token.
					//We do not need to check this as we do this check while creating processor 
				}else{
					String networkID = tokenProcessor.getNetworkID();
					
					if(isNullOrEmpty(networkID)){
						logger.error("Invalid Network ID :" + networkID);
						gskSsoContext.setErrorCode(GSKSSOErrorCodes.NETWORKID_MISSING);
		            	throw new SsoLoginException(4, GSKSSOErrorCodes.NETWORKID_MISSING);		
					}

					this.createAndUpdatePrinciple(tokenProcessor, result, networkID);
					gskSsoContext.setTokenProcessor(tokenProcessor);
				}
				
				
			}
		} catch (GSKSSOTokenException ex){
			logger.error("GSK SSO Token Exception", ex);
			gskSsoContext.setErrorCode(ex.getErrorCode());
        	throw new SsoLoginException(8, ex.getErrorCode());
		}

		logger.debug("authanticate : end");
		return result;
	}

	private void createAndUpdatePrinciple(GSKSSOTokenProcessor tokenProcessor,	AuthenticationResult result, String networkID) throws SsoLoginException {
		
		// Whatever this lookup returns, including no user, goes into the principal. The disabled
		// and permission checks are left to GSKSSOController.createApplicationSession.
		ACUser user = EmSsoUtil.findUserByName(networkID);
		String strLocale = tokenProcessor.getUserLocale();

		ApplicationUserPrincipal p;
		
		p = new GSKSSOUserPrincipal(networkID, true, user, strLocale);
		result.addPrincipal(p);
	}
}
