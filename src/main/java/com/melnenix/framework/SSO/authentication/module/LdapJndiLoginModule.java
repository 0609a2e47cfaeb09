/*
 * Concrete LDAP login module that authenticates by binding to the directory as the user; a
 * successful bind is the proof of identity. login prompts for name, password and organization,
 * turns the name into a DN using the optional dnPrefix and dnSurfix options, and opens a context
 * with those credentials through getLdapContext. The result holds an SsoUserPrincipal for the DN,
 * an application principal when one is configured, and, if includeAttributes is set, the user's
 * directory attributes as a credential. Any context that was opened is closed before login
 * returns.
 */
package com.melnenix.framework.SSO.authentication.module;

import com.melnenix.framework.SSO.authentication.AuthenticationResult;
import com.melnenix.framework.SSO.authentication.OrganizationCallback;
import com.melnenix.framework.SSO.authentication.SsoLoginException;
import com.melnenix.framework.SSO.authentication.principal.SsoUserPrincipal;

import javax.naming.AuthenticationException;
import javax.naming.CommunicationException;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;

public class LdapJndiLoginModule
	extends LdapLoginModuleBase
{
    public static final String DN_PREFIX_PARAMETER             = "dnPrefix";
    
    /**
     * Option key for the text appended after the user name, separated by ", ".
     */
    public static final String DN_SURFIX_PARAMETER             = "dnSurfix";

    private String _dnPrefix;
    /**
     * Both are null when the option is absent or blank, which constructUserDn treats as not
     * configured.
     */
    private String _dnSurfix;

    public LdapJndiLoginModule()
    {
        ;
    }

    public boolean login()
        throws SsoLoginException
    {
        if ( _callbackHandler == null )
        {
            throw new SsoLoginException( 8,
                                          "No CallbackHandler available." );
        }

        String userDn       = null;
        String password     = null;
        String organization = null;

        Callback[] callbacks = new Callback[3];
        
        // The prompt names come from LdapLoginModuleBase's options and default to user_dn,
        // user_password and organization.
        callbacks[0] = new NameCallback( _nameParameter     );
        callbacks[1] = new PasswordCallback( _passwordParameter, false );
        callbacks[2] = new OrganizationCallback( _organizationParameter );
        
        DirContext ctx = null;
        try
        {
            _callbackHandler.handle( callbacks );

            String userName = ((NameCallback)callbacks[0]).getName();
            
            // A null name gives a null DN, which the check below rejects with code 4.
            userDn = constructUserDn( userName );
            
            password     = getPasswordString( (PasswordCallback)callbacks[1] );
            organization = ((OrganizationCallback)callbacks[2]).getOrganization();

            if ( isNullOrEmpty( userDn ) )
            {
                throw new SsoLoginException( 4,
                                              "User DN missing." );
            }

            // An empty password would result in an anonymous bind
            if ( isNullOrEmpty( password ) )
            {
                throw new SsoLoginException( 5,
                                              "User password missing." );
            }

            ((PasswordCallback)callbacks[1]).clearPassword();
            
            logDebug( "login(): authenticating user name = [" + userName + "], DN = [" + userDn + "]." );

            
            // Creating the context performs the bind. Wrong credentials surface as
            // AuthenticationException and an unreachable server as CommunicationException, mapped
            // below to codes 12 and 13.
            ctx = getLdapContext( userDn, password );

            // The result must exist before addApplicationUserPrincipal runs, because that method
            // adds to it.
            _authenticationResult = new AuthenticationResult();
            
            SsoUserPrincipal p = new SsoUserPrincipal( userDn );
            p.setOrganization( organization );
            
            _authenticationResult.addPrincipal( p );
            
            addApplicationUserPrincipal( ctx, userDn, organization );
            
            if ( _includeAttributes )
            {
                // Reads all attributes of the user's own entry through the user's bound context;
                // they are logged in debug mode and stored as one credential object.
                Attributes attrs = ctx.getAttributes( userDn );
                logAttributes( userDn, attrs );
                
                _authenticationResult.addCredential( attrs );
            }
        }
        catch (SsoLoginException sle)
        {
            // Caught first and rethrown, so the module's own errors keep their codes instead of
            // being wrapped with 8 by the generic handler.
            throw sle;
        }
        catch (CommunicationException ce)
        {
            logDebug( ce.getMessage() );
            
            throw new SsoLoginException( 13, ce );
        }
        catch (AuthenticationException ae)
        {
            logDebug( ae.getMessage() );
            
            throw new SsoLoginException( 12, ae );
        }
        catch (Exception e)
        {
            throw new SsoLoginException( 8,
                                          e );
        }
        finally
        {
            // ctx is still null if the bind failed, so only an opened context is closed.
            if ( ctx != null )
            {
                try
                {
                    ctx.close();
                }
                catch (NamingException ne)
                {
                    // the login's outcome stands
                }
            }
        }

        // Reached only when no exception escaped the try block.
        _succeeded = true;
        
        return _succeeded;
    }
    
    /**
     * Adds "prefix=" unless the name already starts with the prefix, and ", suffix" unless it
     * already ends with the suffix. With dnPrefix uid and dnSurfix ou=people, jdoe gives
     * "uid=jdoe, ou=people", while "uid=jdoe, ou=people" is returned unchanged.
     */
    private String constructUserDn( String userName )
    {
        if ( userName == null )
        {
            return userName;
        }
        
        StringBuffer buf = new StringBuffer();
        
        if ( _dnPrefix != null && !userName.startsWith( _dnPrefix ) )
        {
            buf.append( _dnPrefix );
            buf.append( "=" );
        }
        
        buf.append( userName );

        if ( _dnSurfix != null && !userName.endsWith( _dnSurfix ) )
        {
            buf.append( ", " );
            buf.append( _dnSurfix );
        }
        
        return buf.toString();
    }

    /**
     * Called at the end of LdapLoginModuleBase.initializeCustomOptions; blank values are set to
     * null, so later checks only need to test for null.
     */
    protected void initializeLdapCustomOptions()
    {        
        _dnPrefix = (String)_options.get( DN_PREFIX_PARAMETER );
        _dnSurfix = (String)_options.get( DN_SURFIX_PARAMETER );
        
        if ( !isNullOrEmpty( _dnPrefix ) )
        {
            logDebug( "DN prefix = [" + _dnPrefix + "]." );
        }
        else
        {
            _dnPrefix = null;
        }
        
        if ( !isNullOrEmpty( _dnSurfix ) )
        {
            logDebug( "DN surfix = [" + _dnSurfix + "]." );
        }
        else
        {
            _dnSurfix = null;
        }
    }

    
}
