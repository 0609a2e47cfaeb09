/*
 * Common base for the JAAS login modules, holding the state for the order in which the LoginModule
 * interface is called: initialize, login, then commit or abort, and later logout. Subclasses
 * implement login and set _authenticationResult and _succeeded. commit copies that result's
 * principals and public credentials into the Subject and remembers exactly which sets it added, so
 * logout can remove them. Both commit and abort clear the result afterwards and call the subclass
 * hook cleanState, and debug lines go to standard output only when the debug option is "true".
 */
package com.melnenix.framework.SSO.authentication.module;

import com.melnenix.framework.SSO.authentication.AuthenticationResult;
import com.melnenix.framework.SSO.authentication.principal.GenericUserPrincipal;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

public abstract class BaseLoginModule
    implements LoginModule
{
    private String _moduleName;
    /**
     * Built once in initialize from the concrete class name and prefixed to every debug line.
     */
    private String _debugMsgPrefix;

    protected Subject _subject;
    
    protected CallbackHandler _callbackHandler;
    
    protected Map _sharedState;
    
    protected Map _options;

    private boolean _debug = false;
    
    /**
     * Set by subclass login on success; commit and abort check it before doing anything.
     */
    protected boolean _succeeded = false;
    
    protected boolean _commitSucceeded = false;
    
    /**
     * Holds the subclass's login outcome between login and commit; cleanupLocal clears it after
     * commit or abort.
     */
    protected AuthenticationResult _authenticationResult;
    
    /**
     * The exact set added to the Subject's principals in commit, kept so logout removes only
     * these; null when nothing is committed.
     */
    private Set _committedPrincipals;
    
    private Set _committedCredentials;
    
    public void initialize( Subject subject,
                            CallbackHandler callbackHandler, 
                            Map sharedState,
                            Map options )
    {
        _subject         = subject;
        _callbackHandler = callbackHandler;
        _sharedState     = sharedState;
        _options         = options;
        
        _moduleName      = getClass().getName();
        _debugMsgPrefix  = "JAAS debug [" + _moduleName + "]> ";
        
        // Read before initializeCustomOptions runs, so logDebug calls made during subclass option
        // parsing already honour the flag.
        _debug           = "true".equalsIgnoreCase( (String)options.get( "debug" ) );
        
        initializeCustomOptions();
    }
    
    protected void initializeCustomOptions()
    {
        ;
    }
    
    /**
     * Null values are skipped, so this method never stores a key mapped to null.
     */
    protected void addSharedState( String name,
                                   Object object )
    {
        if ( object != null )
        {
            _sharedState.put( name, object );
        }
    }
    
    protected String getPasswordString( PasswordCallback pc )
    {
        char[] tmpPassword = pc.getPassword();
        // A handler that set no password yields an empty String rather than null.
        if ( tmpPassword == null )
        {
            tmpPassword = new char[0];
        }
        
        return new String( tmpPassword );
    }

    public boolean commit()
        throws LoginException
    {            
        logDebug( "Executing commit(): local login is " + getLocalLoginStatusString() );
        
        // Local login failed, so nothing is added, and false tells the LoginContext to ignore this
        // module.
        if ( !_succeeded )
        {
            return false;
        }

        // A successful login without a result still commits, with nothing added to the Subject.
        if ( _authenticationResult != null )
        {
            
            Set     principals  = _authenticationResult.getAllPrincipals();
            int     size        = principals.size();

            _subject.getPrincipals().addAll( principals );
            _committedPrincipals = principals;
            
            String allNames = getAllPrincipalNames( principals );
            
            logDebug( "Login commit: added [" + size + "] principals ["
                      + allNames + "] to Subject." );
    
            Set credentials = _authenticationResult.getAllCredentials();
            _subject.getPublicCredentials().addAll( credentials );
            _committedCredentials = credentials;
    
            logDebug( "Login commit: added [" + credentials.size()
                      + "] user credential to Subject." );
        }
        
        cleanupLocal();
        
        cleanState();


        // Assigns and returns in one step; once this is true, abort routes to logout.
        return _commitSucceeded = true;
    }

    /**
     * Joins principal names with " | ", e.g. principals a and b give "a | b"; each element is cast
     * to GenericUserPrincipal.
     */
    private String getAllPrincipalNames( Set principals )
    {
        StringBuffer buf = new StringBuffer();
        
        Iterator iter = principals.iterator();
        
        boolean isFirst = true;
        while ( iter.hasNext() )
        {
            if ( !isFirst )
            {
                buf.append( " | " );
            }
            else
            {
                isFirst = false;
            }
            
            buf.append( ((GenericUserPrincipal)iter.next()).getName() );
        }
        
        return buf.toString();
    }

    protected abstract void cleanState();

    public boolean abort()
        throws LoginException
    {
        logDebug( "Executing abort(): local login is " + getLocalLoginStatusString() );

        // Login had failed, so there is nothing to undo; false signals that the module is ignored.
        if ( !_succeeded )
        {
            return false;
        }

        // Login succeeded but commit did not run or did not succeed, so only the pending result is
        // dropped. After a successful commit, logout removes what was added to the Subject.
        if ( _succeeded == true && _commitSucceeded == false )
        {

            _succeeded = false;

            cleanupLocal();
            cleanState();
        }
        else
        {
            logout();
        }

        return true;
    }
    
    public boolean logout()
        throws LoginException
    {
        // removeAll uses the sets saved at commit, so principals added by other modules stay in
        // the Subject.
        if ( _committedPrincipals != null )
        {
            _subject.getPrincipals().removeAll( _committedPrincipals );
            _committedPrincipals = null;
        }
        
        if ( _committedCredentials != null )
        {
            _subject.getPublicCredentials().removeAll( _committedCredentials );
            _committedCredentials = null;
        }
        
        _succeeded       = false;
        _succeeded       = _commitSucceeded;
        
        cleanState();
        
        cleanupLocal();

        return true;
    }
    
    private void cleanupLocal()
    {
        _authenticationResult = null;
    }
    
    protected boolean isDebug()
    {
        return _debug;
    }
    
    protected void logDebug( String msg )
    {
        if ( isDebug() )
        {
            System.out.println( _debugMsgPrefix + msg );
        }
    }
    
    private String getLocalLoginStatusString()
    {
        if ( _succeeded )
        {
            return "success";
        }
        else
        {
            return "failure";
        }
    }

    protected boolean isNullOrEmpty( String s )
    {
        boolean ret = false;
        // Whitespace counts as empty: both " " and "" give true.
        if ( s == null || s.trim().length() < 1 )
        {
            ret = true;
        }
        
        return ret;
    }
}
