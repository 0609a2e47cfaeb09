package com.melnenix.framework.SSO;

import javax.security.auth.callback.CallbackHandler;

/**
 * The settings and state of one SSO login: which classes CustomizationManager creates for each
 * step of the workflow, the JAAS login context, and the error, logout and timeout URLs.
 */
public interface SsoContext {

    /**
     * True when the SSO classes log their progress.
     */
    public boolean isDebugMode();

    /**
     * The application name; it prefixes the SSO cookie names.
     */
    public String getApplicationName();

    /**
     * The name of this context, under which its settings are configured.
     */
    public String getContextName();

    /**
     * The processor that has read the token of this login.
     */
    public SsoTokenProcessor getSsoTokenProcessor();

    public void setSsoTokenProcessor(SsoTokenProcessor ssoTokenProcessor);

    /**
     * The class names of the customizable steps, each with a (SsoContext) constructor.
     */
    public String getSsoTokenProcessorName();

    /**
     * These names may be null or blank; CustomizationManager then uses the step's default class,
     * or fails for the token processor and the callback handler.
     */
    public String getPrincipalMapperName();

    public String getUserUpdatorName();

    public String getLoginPostProcessorName();

    public String getHomeUrlLocatorName();

    public String getCallbackHandlerName();

    /**
     * The JAAS login configuration entry used to authenticate.
     */
    public String getJaasLoginContextName();

    /**
     * The callback handler that feeds the JAAS login modules.
     */
    public CallbackHandler getCallbackHandler();

    /**
     * Used when the token carries no error URL; the logout and timeout URLs below follow the same
     * rule.
     */
    public String getErrorUrl();

    public String getLogoutUrl();

    public String getTimeoutUrl();
}
