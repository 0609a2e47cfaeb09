/*
 * String keys for SSO outcomes. The login module stores one in the context's error code, and the
 * controller substitutes it into the error URL, with INTERNAL_ERROR as the fallback when no code
 * is set.
 */
package com.dorsavik.gsksso;

public interface GSKSSOErrorCodes {
	public static final String DONE 						= "epass.sso.done";
	public static final String ERROR 						= "epass.sso.error";
	public static final String INPROGRESS					= "epass.sso.inprogress";
	public static final String SPFAILURE					= "epass.sso.session.failure";
	public static final String SPUNAPPROVED 				= "epass.sso.user.unapproved";
	public static final String SPSUCCESS 					= "epass.sso.session.established";
	public static final String SP_MISSING_LOGIN_FAILURE 	= "epass.sso.user.login.missing"; 
	public static final String MULTIPLE_LOGINS  			= "epass.sso.multiple.logins.found";
	public static final String USER_SAVE_ERROR  			= "epass.sso.user.save.error";

	public static final String USER_TOKEN_EXPIRED  			= "epass.sso.user.token.expired";
	public static final String UNKNOWN_IP_ADDR				= "epass.sso.unknown.ip.addr";
	public static final String MISSING_SURVEY_VARIABLES		= "epass.sso.missing.survey.variables";
	
	/**
	 * These are network-id specific keys. INVALID_TOKEN_XML and NETWORKID_MISSING are set by the
	 * token login module, and INTERNAL_ERROR is the controller's default.
	 */
	public static final String UNKNOWN_NETWORKID			= "gsk.sso.unknown.networkid";
	public static final String NETWORKID_MISSING			= "gsk.sso.networkid.missing";		
	public static final String INVALID_TOKEN_XML 			= "gsk.sso.token.xml.invalid";
	public static final String NON_ACTIVE_USER 				= "gsk.sso.user.not.active";
	public static final String INTERNAL_ERROR 				= "gsk.sso.sp.internal.error";
	
}
