package com.melnenix.framework.SSO;

import com.melnenix.framework.SSO.authentication.AuthenticationResult;

import java.util.Date;

/**
 * Reads the SSO token of a request (a cookie, an encrypted token ...) and tells the login
 * modules, through SsoTokenCallbackHandler, who the user is and whether the token is valid.
 * <p/>
 * Subclasses read the token in initialize(), which CustomizationManager calls once the processor
 * is built, and set the validation status (0 for a valid token, else the error code of the
 * failed login), the user name and the authentication result.
 */
public abstract class SsoTokenProcessor extends SsoLogger {

    private static final long serialVersionUID = 1L;

    /**
     * Only used while the token is read: the context holds the servlet objects of one request.
     */
    protected transient SsoContext _ssoContext;

    /**
     * -1 until the token was read.
     */
    protected int _validationStatus = -1;

    protected String _ssoUserName;

    protected String _userPassword;

    protected String _organization;

    protected AuthenticationResult _authenticationResult;

    // what the token carries
    protected String _networkId;
    protected String _firstName;
    protected String _lastName;
    protected String _errorUrl;
    protected String _hookUrl;
    protected Date _endValidTime;
    protected String _logoutUrl;
    protected String _timeoutUrl;

    /**
     * The token is not read here; CustomizationManager calls initialize() after construction.
     * Subclass constructors therefore see no token data.
     */
    public SsoTokenProcessor(SsoContext context) {
        super(context);
        _ssoContext = context;
    }

    /**
     * Reads the token.
     */
    protected abstract void initialize();

    /**
     * -1 means not read yet, 0 means valid, and any other value is the error code.
     * JettyCallbackHandler passes this value on to SsoTokenCallBack.
     */
    public int getValidationStatus() {
        return _validationStatus;
    }

    public AuthenticationResult getAuthenticationResult() {
        return _authenticationResult;
    }

    public String getSsoUserName() {
        return _ssoUserName;
    }

    public String getUserPassword() {
        return _userPassword;
    }

    public String getOrganization() {
        return _organization;
    }

    public String getNetworkID() {
        return _networkId;
    }

    public String getFirstName() {
        return _firstName;
    }

    public void setFirstName(String firstName) {
        _firstName = firstName;
    }

    public String getLastName() {
        return _lastName;
    }

    public String getHookURL() {
        return _hookUrl;
    }

    public void setHookURL(String hookUrl) {
        _hookUrl = hookUrl;
    }

    public Date getEndValidTime() {
        return _endValidTime;
    }

    public void setEndValidTime(Date endValidTime) {
        _endValidTime = endValidTime;
    }

    public String getErrorURL() {
        return _errorUrl;
    }

    public void setErrorURL(String errorUrl) {
        _errorUrl = errorUrl;
    }

    /**
     * The error URL the token carries, or null; the context's error URL applies then.
     */
    public String getErrorUrl() {
        // Delegates, so a subclass that overrides getErrorURL changes both getters.
        return getErrorURL();
    }

    /**
     * The logout URL the token carries, or null; the context's logout URL applies then.
     */
    public String getLogoutUrl() {
        // Has no setter; only subclasses fill it, through the protected field.
        return _logoutUrl;
    }

    /**
     * The timeout URL the token carries, or null; the context's timeout URL applies then.
     */
    public String getTimeoutUrl() {
        return _timeoutUrl;
    }
}
