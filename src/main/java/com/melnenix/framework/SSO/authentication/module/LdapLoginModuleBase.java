/*
 * Shared LDAP configuration and helpers for the JAAS login modules that authenticate against a
 * directory through JNDI. initializeCustomOptions reads the server URL, context factory,
 * authentication mode, prompt names and an optional application login attribute, then hands over
 * to the subclass hook initializeLdapCustomOptions. getLdapContext binds with a given DN and
 * password. With that open context, addApplicationUserPrincipal can look up the configured
 * attribute and add an ApplicationUserPrincipal to the subclass's pending result, and
 * logAttributes writes attributes to the debug log.
 */
package com.melnenix.framework.SSO.authentication.module;

import com.melnenix.framework.SSO.authentication.SsoLoginException;
import com.melnenix.framework.SSO.authentication.principal.ApplicationUserPrincipal;

import java.util.Properties;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

public abstract class LdapLoginModuleBase
    extends BaseLoginModule
{	
	public static final String JNDI_CONTEXT_FACTORY_PARAMETER     = "jndiContextFactory";
    
	public static final String LDAP_SERVER_URL_PARAMETER          = "ldapServerURL";
    
	public static final String LDAP_AUTHENTICATION_PARAMETER      = "authenticationMode";
    
    public static final String DEFAULT_LDAP_AUTHENTICATION_MODE   = "simple";

    public static final String INCLUDE_ATTRIBUTE_PARAMETER        = "includeAttributes";
    
    /**
     * Option naming a directory attribute whose single value becomes the ApplicationUserPrincipal
     * name.
     */
    public static final String APPLICATION_LOGIN_ATTTRIBUTE_PARAMETER = "appLoginAttribute";
    
	/**
	 * The LDAP provider factory that ships with the JDK, used when jndiContextFactory is blank.
	 */
	public static final String DEFAULT_JNDI_CONTEXT_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory";
    
    /**
     * Default callback prompts when userNameParam, passwordParam or organizationParam is blank;
     * they differ from ApplicationLoginModule's j_ names.
     */
    public static final String  DEFAULT_NAME_PARAMETER         = "user_dn";
    
    public static final String  DEFAULT_PASSWORD_PARAMETER     = "user_password";
    
    public static final String  DEFAULT_ORGANIZATION_PARAMETER = "organization";
    
	protected String  _jndiContextFactory;
	protected String  _ldapServerUrl;
    protected String  _ldapAuthenticationMode;
    
	protected boolean _includeAttributes     = false;
    
    protected String  _nameParameter         = null;
    
    protected String  _passwordParameter     = null;
    
    protected String  _organizationParameter = null;

    /**
     * Raw option value; addApplicationUserPrincipal does the lookup only when it is non-null.
     */
    protected String      _appLoginAttribute   = null;
    
    /**
     * One-element array holding the attribute name, so getAttributes fetches just that attribute
     * instead of the whole entry; built only for a non-blank option.
     */
    private String[]      _appLoginAttrId      = null;

	/**
	 * No per-login LDAP state to reset.
	 */
	protected void cleanState()
	{
		;
	}
	
	protected void initializeCustomOptions()
	{
		// Only the text "true", in any case, enables attribute retrieval.
		_includeAttributes  = "true".equalsIgnoreCase( (String)_options.get( INCLUDE_ATTRIBUTE_PARAMETER ));
        
        _jndiContextFactory = (String)_options.get( JNDI_CONTEXT_FACTORY_PARAMETER );
        
        if ( isNullOrEmpty( _jndiContextFactory ))
		{
        	_jndiContextFactory = DEFAULT_JNDI_CONTEXT_FACTORY;
		}
        
		// Used as the JNDI provider URL; unlike the other settings, it has no default here.
		_ldapServerUrl      = (String)_options.get( LDAP_SERVER_URL_PARAMETER );
        
        logDebug( "JNDI context factory = [" + _jndiContextFactory + "]." );
        logDebug( "LDAP server URL = [" + _ldapServerUrl + "]." );
        
        _ldapAuthenticationMode = (String)_options.get( LDAP_AUTHENTICATION_PARAMETER );
		
		// A blank mode defaults to simple. The exact text none is rejected with an
		// IllegalArgumentException thrown out of initialize, because a bind without authentication
		// would not check the password.
		if ( isNullOrEmpty( _ldapAuthenticationMode ))
		{
            _ldapAuthenticationMode = DEFAULT_LDAP_AUTHENTICATION_MODE;
		}
		else if ( _ldapAuthenticationMode.equals( "none" ) )
		{
			throw new IllegalArgumentException( "LDAP authentication mode cannot be none." );
		}
        
        _nameParameter         = (String)_options.get( "userNameParam" );
        _passwordParameter     = (String)_options.get( "passwordParam" );
        _organizationParameter = (String)_options.get( "organizationParam" );
        
        if ( isNullOrEmpty( _nameParameter ) )
        {
            _nameParameter = DEFAULT_NAME_PARAMETER;
        }
        
        if ( isNullOrEmpty( _passwordParameter ) )
        {
            _passwordParameter = DEFAULT_PASSWORD_PARAMETER;
        }
        
        if ( isNullOrEmpty( _organizationParameter ) )
        {
            _organizationParameter = DEFAULT_ORGANIZATION_PARAMETER;
        }
        
        logDebug( "LDAP user DN name parameter = [" + _nameParameter + "]." );
        logDebug( "LDAP user password parameter = [" + _passwordParameter + "]." );
        logDebug( "LDAP organization parameter = [" + _organizationParameter + "]." );
        
        _appLoginAttribute = (String)_options.get( APPLICATION_LOGIN_ATTTRIBUTE_PARAMETER );
        
        logDebug( "Application login attribute = [" + _appLoginAttribute + "]" );
        
        if ( !isNullOrEmpty( _appLoginAttribute ))
        {
            _appLoginAttrId = new String[] { _appLoginAttribute };
        }
        
        // Runs last, after the shared options and _debug are set, so subclass parsing can use
        // logDebug and _options.
        initializeLdapCustomOptions();
	}
    
    protected abstract void initializeLdapCustomOptions();
	
    /**
     * Builds a fresh environment for each call. The InitialDirContext constructor connects and
     * binds as userDn with password under the configured mode, and throws NamingException on
     * failure. The caller owns the returned context and must close it.
     */
    protected DirContext getLdapContext( String userDn, String password )
        throws NamingException
    {
        Properties env = new Properties();
        
        env.put(Context.INITIAL_CONTEXT_FACTORY, _jndiContextFactory );
        env.put(Context.PROVIDER_URL,            _ldapServerUrl       );
        
        env.put(Context.SECURITY_PRINCIPAL,      userDn );
        env.put(Context.SECURITY_CREDENTIALS,    password    );
        
        env.put(Context.SECURITY_AUTHENTICATION, _ldapAuthenticationMode );

        DirContext ctx = new InitialDirContext(env);
        
        return ctx;
    }
    
    protected void addApplicationUserPrincipal( DirContext ctx, String userDn, String organization )
        throws NamingException, SsoLoginException
    {
        // Skipped when no attribute is configured. A missing or empty attribute adds no principal,
        // while several values end the login with code 12.
        if ( _appLoginAttribute != null)
        {
            Attributes attrs = ctx.getAttributes(userDn, _appLoginAttrId);
            String value = getSingleAttributeValue(attrs, _appLoginAttribute);
            
            logDebug( "Application user login = [" + value + "]." );
            
            if ( value != null)
            {
                ApplicationUserPrincipal p = new ApplicationUserPrincipal( value );
                p.setOrganization( organization );
                
                // Adds to the subclass's pending result, so that result must be created before
                // this call.
                _authenticationResult.addPrincipal( p );
            }
        }
    }
    
    /**
     * Returns null when there are no attributes, when the attribute is absent or when it has no
     * values, and the value cast to String when there is exactly one; more than one value throws
     * SsoLoginException with code 12.
     */
    private String getSingleAttributeValue( Attributes attrs, String attrName )
        throws SsoLoginException, NamingException
    {
        String ret = null;
        
        if (attrs != null)
        {
            Attribute attr = attrs.get(attrName);
            
            if ( attr != null )
            {
                if ( attr.size() == 1)
                {
                    ret = (String)attr.get();
                }
                else if ( attr.size() > 1 )
                {
                    throw new SsoLoginException(12,
                                             "More than one application login attribute value found." );
                }
            }
        }

        return ret;
    }
    
    /**
     * Formats one line per attribute with comma-separated values, e.g. ou with two values gives
     * "ou = sales, support". The text is built even when debug is off, since only logDebug checks
     * the flag.
     */
    protected void logAttributes( String userDn,
                                  Attributes attrs )
        throws NamingException
    {
        StringBuffer buf = new StringBuffer( 100 );
        
        buf.append( "Attributes for DN [" );
        buf.append( userDn );
        buf.append( "]: \n" );
        
        if ( attrs == null || attrs.size() == 0 )
        {
            buf.append( "no attributes returned." );
        }
        else
        {

            // Reading values with attr.get(i) can throw NamingException, which passes to the
            // caller.
            for ( NamingEnumeration e = attrs.getAll(); e.hasMoreElements(); )
            {
                Attribute attr = (Attribute)e.nextElement();
                buf.append (attr.getID() + " = ");
                
                for (int i = 0; i < attr.size(); i++)
                {
                    if (i > 0)
                    {
                        buf.append(", ");
                    }
                    
                    buf.append (attr.get(i));
                }

                buf.append( '\n' );
            }
        }

        buf.append( '\n' );
        
        logDebug( buf.toString() );
    }
}
