/*
 * SSO context for the web login flow. It holds the current request and response, three URLs read
 * from ACL configuration, and the per-login state: the token processor and an error code. Every
 * constructor funnels into the four-argument one, and the PageContext forms unwrap the page's
 * request and response first. initializeContext reads each URL under a key built from the context
 * name and rejects a missing or empty value with code 10. updateContext rebinds the request and
 * response so a reused context points at the current call.
 */
package com.dorsavik.gsksso;

import com.melnenix.framework.SSO.authentication.SsoLoginException;
import com.melnenix.framework.SSO.web.WebSsoContext;
import com.dorsavik.sso.EmServiceSsoContext;
import com.dorsavik.sso.EmSsoUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;

public class GSKSSOContext extends EmServiceSsoContext implements WebSsoContext 
{
	private HttpServletResponse response;
	private HttpServletRequest request;
	
	/**
	 * Default context name; property keys are built on it, for example
	 * "gsktoken.sso.NetworkIdLoginUrl".
	 */
	public static final String GSK_CONTEXT_NAME = "gsktoken";

	private GSKSSOTokenProcessor tokenProcessor;
	
	/**
	 * Set by the login module when authentication fails, and read by the controller to fill the
	 * error URL.
	 */
	private String errorCode;
	
	private String networkIdLoginCancelUrl;

	private String networkIdLoginUrl;
	
	private String melnenixLoginUrl;

	public GSKSSOContext(HttpServletRequest request, 
						 HttpServletResponse response) 
		throws SsoLoginException 
	{
		this(GSK_CONTEXT_NAME, request, response);
	}

	public GSKSSOContext(PageContext pageContext) 
		throws SsoLoginException
	{
		this(GSK_CONTEXT_NAME, pageContext);
	}
	
	public GSKSSOContext(String contextName, PageContext pageContext) 
		throws SsoLoginException
	{
		// The casts require the page's request and response to be HTTP ones; otherwise a
		// ClassCastException is thrown.
		this(contextName, (HttpServletRequest) pageContext.getRequest(), (HttpServletResponse) pageContext.getResponse());
	}
	
	public GSKSSOContext(String contextName, HttpServletRequest request, HttpServletResponse response) throws SsoLoginException {
		super(contextName);
		this.request = request;
		this.response = response;
	}
	
	@Override
	protected void initializeContext() throws SsoLoginException {
		// The parent's initialization runs first. The URL checks then run in order, and the first
		// missing one aborts, leaving the later URL fields unset.
		super.initializeContext();
		
		//Get Network Id login url
		this.networkIdLoginUrl = this.getProperty(_contextName + ".sso.NetworkIdLoginUrl");
	    if(EmSsoUtil.isNullOrEmpty(networkIdLoginUrl)){
	    	throw new SsoLoginException( 10,
					"No Network Id Login url configured for SSO context [" + _contextName + "].");
	    }
	    
	    //Get Network Id login cancel url
	    this.networkIdLoginCancelUrl = this.getProperty(_contextName + ".sso.NetworkIdLoginCancelUrl");
	    if(EmSsoUtil.isNullOrEmpty(networkIdLoginCancelUrl)){
	    	throw new SsoLoginException( 10,
		    "No Network Id cancel url configured for SSO context [" + _contextName + "].");
	    }	    
	    
	    //Get Melnenix SSO login url.
	    this.melnenixLoginUrl = this.getProperty(_contextName + ".sso.melnenixLoginUrl");
	    if(EmSsoUtil.isNullOrEmpty(melnenixLoginUrl)){
	    	throw new SsoLoginException( 10,
					"No Melnenix SSO Login url configured for SSO context [" + _contextName + "].");	    	
	    }

	}
	
	//Override parent method to use Acl property.
	@Override
	protected String getProperty(final String name){
		// Every lookup made through getProperty, including the three URL keys above, reads the ACL
		// configuration.
		return EmSsoUtil.getAclConfiguration(name);
	}
	
	public GSKSSOTokenProcessor getTokenProcessor() {
		return tokenProcessor;
	}

	public void setTokenProcessor(GSKSSOTokenProcessor tokenProcessor) {
		this.tokenProcessor = tokenProcessor;
	}

	
	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getMelnenixLoginUrl() {
		return melnenixLoginUrl;
	}

	public void setMelnenixLoginUrl(String melnenixLoginUrl) {
		this.melnenixLoginUrl = melnenixLoginUrl;
	}

	

	public String getNetworkIdLoginCancelUrl() {
		return networkIdLoginCancelUrl;
	}

	public void setNetworkIdLoginCancelUrl(String networkIdLoginCancelUrl) {
		this.networkIdLoginCancelUrl = networkIdLoginCancelUrl;
	}

	public String getNetworkIdLoginUrl() {
		return networkIdLoginUrl;
	}

	public void setNetworkIdLoginUrl(String networkIdLoginUrl) {
		this.networkIdLoginUrl = networkIdLoginUrl;
	}

	@Override
	public HttpServletRequest getHttpServletRequest() {
		return request;
	}

	@Override
	public HttpServletResponse getHttpServletResponse() {
		return response;
	}
	
	/**
	 * Replaces both references together, so getHttpServletRequest and getHttpServletResponse
	 * always return a matching pair.
	 */
	public void updateContext(HttpServletRequest arg0, HttpServletResponse arg1) {
		request = arg0;
		response = arg1;
	}	

}
