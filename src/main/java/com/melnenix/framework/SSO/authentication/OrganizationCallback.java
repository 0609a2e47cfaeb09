package com.melnenix.framework.SSO.authentication;

import java.io.Serializable;

import javax.security.auth.callback.Callback;

/**
 * Asks the callback handler for the user's organization. The prompt names where the handler finds
 * it (for example the request parameter).
 */
public class OrganizationCallback implements Callback, Serializable {

    private static final long serialVersionUID = 1L;

    private String _prompt;

    private String _organization;

    /**
     * The prompt is the key the handler looks up; JettyCallbackHandler uses it as the request
     * parameter name.
     */
    public OrganizationCallback(String prompt) {
        _prompt = prompt;
    }

    public String getPrompt() {
        return _prompt;
    }

    /**
     * Null until a handler sets it, and null when the handler has nowhere to read it from.
     */
    public String getOrganization() {
        return _organization;
    }

    public void setOrganization(String organization) {
        _organization = organization;
    }
}
