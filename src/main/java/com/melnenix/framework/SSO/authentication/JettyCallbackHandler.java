package com.melnenix.framework.SSO.authentication;

import com.melnenix.framework.SSO.CustomizationManager;
import com.melnenix.framework.SSO.SsoException;
import com.melnenix.framework.SSO.SsoTokenProcessor;
import com.dorsavik.sso.EmSsoContext;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import org.eclipse.jetty.jaas.callback.DefaultCallbackHandler;
import org.eclipse.jetty.jaas.callback.ServletRequestCallback;

/**
 * Feeds the application login modules (ApplicationLoginModule) during Jetty's container log-in: Jetty's
 * JAAS login service hands this handler the user name, password and request of the log-in form
 * (callbackHandlerClass of the login service, pom.xml). Name and password come from Jetty; the
 * organization is the request parameter its callback names (none without a request), as in WebAppCallbackHandler. A
 * container log-in runs outside the SSO workflow, so the module gets no SSO context. The SSO token callback
 * (SsoTokenLoginModule) is answered by the token processor of the SSO context "espcookie" (zacl.properties) from
 * the request's sso_token cookie; a token of another user than the one the log-in form names is refused (1).
 */
public class JettyCallbackHandler extends DefaultCallbackHandler {

    public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
        for (int i = 0; i < callbacks.length; i++) {
            if (callbacks[i] instanceof OrganizationCallback) {
                OrganizationCallback callback = (OrganizationCallback) callbacks[i];
                ServletRequest request = getRequest();
                // No request means a null organization.
                callback.setOrganization(request == null ? null : request.getParameter(callback.getPrompt()));
            } else if (callbacks[i] instanceof SsoTokenCallBack) {
                answerSsoToken((SsoTokenCallBack) callbacks[i]);
            } else if (!(callbacks[i] instanceof SsoContextCallback)) {
                // Passed one at a time so that the callbacks of this package, mixed into the same
                // array, never reach the Jetty handler.
                super.handle(new Callback[] {callbacks[i]});
            }
        }
    }

    private void answerSsoToken(SsoTokenCallBack callback) throws IOException, UnsupportedCallbackException {
        ServletRequest request = getRequest();
        // instanceof is false for a null request. The callback then keeps status -1 and a null
        // result.
        if (!(request instanceof HttpServletRequest)) {
            return;
        }
        try {
            SsoTokenProcessor processor = CustomizationManager.createSsoTokenProcessor(
                    new EmSsoContext(EmSsoContext.ESP_SSO_COOKIE_CONTEXT_NAME, (HttpServletRequest) request, null));
            NameCallback name = new NameCallback("user name");
            super.handle(new Callback[] {name});
            int status = processor.getValidationStatus();
            // A valid token must name the user of the form. Example: token status 0 for "alice"
            // with form name "bob" gives 1; the same name keeps 0; a nonzero status is passed on
            // unchanged.
            callback.setValidationStatus(status != 0 || processor.getSsoUserName().equals(name.getName()) ? status : 1);
            callback.setAuthenticationResult(processor.getAuthenticationResult());
        } catch (SsoException e) {
            // handle() may only throw IOException or UnsupportedCallbackException, so both
            // failures are wrapped.
            throw new IOException(e.getMessage(), e);
        } catch (LoginException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * Asks the Jetty handler for the current request through its ServletRequestCallback.
     */
    private ServletRequest getRequest() throws IOException, UnsupportedCallbackException {
        ServletRequestCallback callback = new ServletRequestCallback();
        super.handle(new Callback[] {callback});
        return callback.getRequest();
    }
}
