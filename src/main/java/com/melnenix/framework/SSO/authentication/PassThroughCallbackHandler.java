package com.melnenix.framework.SSO.authentication;

import com.melnenix.framework.SSO.SsoContext;
import com.melnenix.framework.SSO.SsoException;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * Supplies login values given through the setters rather than read from a request or token. Set
 * them before handle runs, or name and organization reach the callbacks as null.
 */
public class PassThroughCallbackHandler extends SsoCallbackHandler {
    
    // user name;
    private String _userName;
    
    // user password;
    private String _password;
    
    // user organization;
    private String _organization;
    
    /**
     * Constructs an instance of this callback handler based on the specified SSO
     * context.
     * 
     * @param context
     *                the SSO context for this SSO transaction.
     * @throws SsoException
     */
    public PassThroughCallbackHandler(SsoContext context) throws SsoException {
        super(context);
    }
    
    /**
     * This methods prepares the Subject to successfully complete the Login
     * phase.
     * 
     * @param callbacks
     *                the list of callback information to fill up with login
     *                information.
     * @throws IOException
     *                 reporting underlying IO error.
     * @throws UnsupportedCallbackException
     *                 if any of the callback information is not recognized by
     *                 this handler.
     */
    public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
        // Callbacks are filled in array order, so an unrecognized one throws after earlier ones
        // were already filled. An empty array does nothing.
        for (int i = 0; i < callbacks.length; i++) {
            if (callbacks[i] instanceof NameCallback) {
                NameCallback nc = (NameCallback) callbacks[i];
                nc.setName(_userName);
                logDebug("Retrieved user name [" + _userName + "] from callback object.");
            }
            
            else if (callbacks[i] instanceof PasswordCallback) {
                PasswordCallback pc = (PasswordCallback) callbacks[i];
                // Unlike name and organization, a null password is not passed on, so the callback
                // keeps whatever password it already held.
                if( _password != null ) {
                	pc.setPassword(_password.toCharArray());
                }
                // Only the fact is logged, never the password itself.
                logDebug("Retrieved user password from callback object.");
            }
            
            else if (callbacks[i] instanceof OrganizationCallback) {
                OrganizationCallback callback = (OrganizationCallback) callbacks[i];
                callback.setOrganization(_organization);
                logDebug("Retrieved user organization [" + _organization + "] from callback object.");
            }
            
            else if (callbacks[i] instanceof SsoContextCallback) {
                SsoContextCallback callback = (SsoContextCallback) callbacks[i];
                callback.setSsoContext(_context);
            } else {
                // some other unrecognized callback.
                throw new UnsupportedCallbackException(callbacks[i], "Unrecognized Callback");
            }
        }
    }
    
    public void setOrganization(String organization) {
        _organization = organization;
    }
    
    /**
     * Kept as a String; each handle call hands out a fresh char array built from it.
     */
    public void setPassword(String password) {
        _password = password;
    }
    
    public void setUserName(String userName) {
        _userName = userName;
    }
    
}
