package com.melnenix.framework.SSO.authentication;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.servlet.ServletRequest;

import org.eclipse.jetty.jaas.callback.DefaultCallbackHandler;
import org.eclipse.jetty.jaas.callback.ServletRequestCallback;

/**
 * Feeds the application login modules (ApplicationLoginModule) during Jetty's container log-in: Jetty's
 * JAAS login service hands this handler the user name, password and request of the log-in form
 * (callbackHandlerClass of the login service, pom.xml). Name and password come from Jetty; the
 * organization is the request parameter its callback names (none without a request), as in WebAppCallbackHandler. A
 * container log-in runs outside the SSO workflow, so the module gets no SSO context.
 */
public class JettyCallbackHandler extends DefaultCallbackHandler {

    public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
        for (int i = 0; i < callbacks.length; i++) {
            if (callbacks[i] instanceof OrganizationCallback) {
                OrganizationCallback callback = (OrganizationCallback) callbacks[i];
                ServletRequest request = getRequest();
                callback.setOrganization(request == null ? null : request.getParameter(callback.getPrompt()));
            } else if (!(callbacks[i] instanceof SsoContextCallback)) {
                super.handle(new Callback[] {callbacks[i]});
            }
        }
    }

    private ServletRequest getRequest() throws IOException, UnsupportedCallbackException {
        ServletRequestCallback callback = new ServletRequestCallback();
        super.handle(new Callback[] {callback});
        return callback.getRequest();
    }
}
