/*
 * Fills JAAS login callbacks from the parameters of an HTTP request held by a web SSO context. The
 * constructor rejects any context that is not a WebSsoContext or that has no request, and keeps
 * the request for later use. handle then reads each callback's prompt as a request parameter name
 * and copies that parameter's value into the callback. It hands the context itself to context
 * callbacks and fails on any other callback type.
 */
package com.melnenix.framework.SSO.authentication;

import com.melnenix.framework.SSO.SsoContext;
import com.melnenix.framework.SSO.SsoException;
import com.melnenix.framework.SSO.web.WebSsoContext;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.servlet.http.HttpServletRequest;

public class WebAppCallbackHandler extends SsoCallbackHandler {
    
    // HTTP request to retrieve login information from.
    private HttpServletRequest _request;
    
    private WebSsoContext _webSsoContext;

    public WebAppCallbackHandler(SsoContext context) throws SsoException {
        super(context);
        
        // IllegalArgumentException is unchecked, so a wrong context type surfaces as a runtime
        // error rather than as the declared SsoException.
        if (!(context instanceof WebSsoContext)) {
            throw new IllegalArgumentException("Context object not a WebSsoContext class");
        }
        _webSsoContext = (WebSsoContext) context;
        
        _request = _webSsoContext.getHttpServletRequest();
        if( _request == null ) {
            throw new SsoException("HTTP request object cannot be null in the WebSsoContext.");
        }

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
        // Callbacks are filled in array order, so an unrecognized one throws partway through and
        // leaves the earlier callbacks already filled.
        for (int i = 0; i < callbacks.length; i++) {
            if (callbacks[i] instanceof NameCallback) {
                NameCallback nc = (NameCallback) callbacks[i];
                // The prompt is used as a parameter name, not as text to show: a NameCallback with
                // prompt "user" reads request parameter "user", and if that parameter is absent
                // getParameter returns null and the name is set to null.
                final String attributeName = nc.getPrompt();
                final String attributeValue = _request.getParameter(attributeName);
                nc.setName(attributeValue);
                logDebug("Retrieved user name [" + attributeValue + "] from HTTP request object.");
            }
            
            else if (callbacks[i] instanceof PasswordCallback) {
                PasswordCallback pc = (PasswordCallback) callbacks[i];
                final String attributeName = pc.getPrompt();
                final String attributeValue = _request.getParameter(attributeName);
                // A missing password parameter leaves the callback's password unset; the debug
                // line below is logged either way and never includes the value.
                if( attributeValue != null ) {
                    pc.setPassword(attributeValue.toCharArray());
                }
                logDebug("Retrieved user password from HTTP request object.");
            }
            
            else if (callbacks[i] instanceof OrganizationCallback) {
                OrganizationCallback callback = (OrganizationCallback) callbacks[i];
                final String attributeName = callback.getPrompt();
                final String attributeValue = _request.getParameter(attributeName);
                callback.setOrganization(attributeValue);
                logDebug("Retrieved user organization [" + attributeValue + "] from HTTP request object.");
            }
            
            else if (callbacks[i] instanceof SsoContextCallback) {
                SsoContextCallback callback = (SsoContextCallback) callbacks[i];
                // Hands back the same context object passed to the constructor, typed as
                // WebSsoContext.
                callback.setSsoContext(_webSsoContext);
            } else {
                // some other unrecognized callback.
                throw new UnsupportedCallbackException(callbacks[i], "Unrecognized Callback");
            }
        }
    }
}
