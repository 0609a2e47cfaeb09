/*
 * Abstract JAAS login module that collects a user name, password and organization and passes them
 * to the subclass's authenticate method, together with an SsoContext obtained from the callback
 * handler. Options read in initializeCustomOptions decide two things: whether login first reuses
 * credentials that an earlier module left in the shared state map, and which prompt names the
 * callbacks carry. On success the returned AuthenticationResult is stored for
 * BaseLoginModule.commit to copy into the Subject, and _succeeded is set.
 */
package com.melnenix.framework.SSO.authentication.module;

import com.melnenix.framework.SSO.SsoContext;
import com.melnenix.framework.SSO.SsoException;
import com.melnenix.framework.SSO.authentication.AuthenticationResult;
import com.melnenix.framework.SSO.authentication.OrganizationCallback;
import com.melnenix.framework.SSO.authentication.SsoContextCallback;
import com.melnenix.framework.SSO.authentication.SsoLoginException;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

public abstract class ApplicationLoginModule
    extends BaseLoginModule
{
    /**
     * Prompt used for the NameCallback when the userNameParam option is absent or blank; the
     * password and organization defaults below work the same way.
     */
    public static final String DEFAULT_NAME_PARAMETER         = "j_username";
    
    public static final String DEFAULT_PASSWORD_PARAMETER     = "j_password";
    
    public static final String DEFAULT_ORGANIZATION_PARAMETER = "j_organization";
    
    
    
    
    /**
     * Set from the tryFirstPass option: shared-state credentials are tried first, and login falls
     * back to prompting if they are missing or rejected.
     */
    private boolean           _tryFirstPass         = false;
    /**
     * Set from useFirstPass: shared-state credentials are the only ones tried, and missing or
     * rejected ones end the login with an exception. When both flags are true, this one governs.
     */
    private boolean           _useFirstPass         = false;
    private String            _nameParameter        = null;
    private String            _passwordParameter    = null;
    private String            _organizationParameter = null;
    
    /**
     * Nothing module-specific to reset; commit, abort and logout in BaseLoginModule call this
     * after discarding the authentication result.
     */
    protected void cleanState()
    {
        ;
    }
    
    /**
     * Called at the end of BaseLoginModule.initialize, so _options is already set. A flag counts
     * as true only for the text "true" in any case; any other value, or none, leaves it false.
     */
    protected void initializeCustomOptions()
    {        
        _tryFirstPass          = "true".equalsIgnoreCase((String)_options.get( "tryFirstPass" ));
        _useFirstPass          = "true".equalsIgnoreCase((String)_options.get( "useFirstPass" ));
        
        _nameParameter         = (String)_options.get( "userNameParam" );
        _passwordParameter     = (String)_options.get( "passwordParam" );
        _organizationParameter = (String)_options.get( "organizationParam" );
        
        // Blank or whitespace-only option values fall back to the defaults, e.g. userNameParam set
        // to " " gives j_username.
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
    }
    
    public boolean login()
        throws SsoLoginException
    {
        // The handler is needed both for the SSO context and for the credentials, so login cannot
        // proceed without it.
        if ( _callbackHandler == null )
        {
            throw new SsoLoginException(8, "No CallbackHandler available." );
        }
        
        String userName     = null;
        String password     = null;
        String organization = null;
        SsoContext con           = null;
        
        if ( _tryFirstPass || _useFirstPass )
        {
            
            userName     = (String)_sharedState.get( "javax.security.auth.login.name"     );
            password     = (String)_sharedState.get( "javax.security.auth.login.password" );
            organization = (String)_sharedState.get( "javax.security.auth.login.organization" );

            // Both name and password must be non-blank for the shared credentials to be tried;
            // organization may be null and is passed on as is.
            if ( !isNullOrEmpty( userName ) && !isNullOrEmpty( password ) )
            {
                try
                {
                    con = getSsoContext();
                    
                    _authenticationResult = authenticate( con, userName, organization, password );
                    _succeeded            = true;
                    
                    return _succeeded;
                }
                catch (SsoLoginException sle)
                {
                    // With only tryFirstPass set, the rejection is logged and control drops out of
                    // this block to the prompting path below.
                    logDebug( "First_pass authentication failed for user [" + userName + "]." );
                    
                    if ( _useFirstPass )
                    {
                        throw sle;
                    }
                }
                catch (SsoException se)
                {
                    // A failure to obtain the context, or any other error, ends the login even
                    // under tryFirstPass, wrapped with code 8.
                    throw new SsoLoginException( 8, se );
                }
                catch (Exception e)
                {
                    throw new SsoLoginException(8, e );
                }
            }
            else
            {
                if ( _useFirstPass )
                {
                    // Code 4 when the user name is blank; otherwise 5, since reaching here with a
                    // name means the password is blank.
                    int errorCode = 0;
                    
                    if ( isNullOrEmpty( userName ) )
                    {
                        errorCode = 4;
                    }
                    else
                    {
                        errorCode = 5;
                    }
                    
                    logDebug( "Use first pass failed due to missing username or password." );
                    
                    throw new SsoLoginException( errorCode, "Use first pass failed." );
                }
            }
        }
        
        
        // Reached when neither first-pass flag is set, or under tryFirstPass when shared
        // credentials were missing or rejected. The values are read back below by index, so the
        // positions must match the casts.
        Callback[] callbacks = new Callback[3];
        
        callbacks[0] = new NameCallback( _nameParameter     );
        callbacks[1] = new PasswordCallback( _passwordParameter, false );
        callbacks[2] = new OrganizationCallback( _organizationParameter );
        
        try
        {
            // The context is fetched with its own handle call before the credential prompt.
            con = getSsoContext();
            
            _callbackHandler.handle( callbacks );

            userName = ((NameCallback)callbacks[0]).getName();
            organization = ((OrganizationCallback)callbacks[2]).getOrganization();
            // getPasswordString copies the characters into a new String, so clearing the
            // callback's array next does not affect the password passed to authenticate.
            password = getPasswordString( (PasswordCallback)callbacks[1] );
            
            ((PasswordCallback)callbacks[1]).clearPassword();
        }
        catch (Exception e)
        {
            // Any handler failure, including an unsupported callback, becomes code 8.
            throw new SsoLoginException( 8,
                                          e );
        }
        
        logDebug( "login(): authenticating user [" + userName + "]..." );
        
        // Outside the try block, so an SsoLoginException from authenticate propagates unchanged
        // and _succeeded stays false.
        _authenticationResult = authenticate( con, userName, organization, password );

        _succeeded = true;
        
        return _succeeded;
    }
    
    /**
     * Asks the handler to fill a single SsoContextCallback; handler exceptions pass to the caller,
     * which wraps them.
     */
    private SsoContext getSsoContext()
        throws IOException, UnsupportedCallbackException, SsoException
    {
        SsoContextCallback contextCallback = new SsoContextCallback();
        
        Callback[] callbacks = new Callback[1];
        callbacks[0] = contextCallback;
        
        _callbackHandler.handle( callbacks );

        SsoContext con = contextCallback.getSsoContext();
        return con;
    }
    
    /**
     * Subclasses return the result whose principals and credentials commit will add, or throw
     * SsoLoginException to fail the login; organization may be null.
     */
    protected abstract AuthenticationResult authenticate( SsoContext con, String userName, String organization,
                                                           String password )
        throws SsoLoginException;
}
