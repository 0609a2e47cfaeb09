package com.dorsavik.sso;

import com.melnenix.framework.SSO.authentication.SsoLoginException;
import com.melnenix.framework.SSO.web.CookieHelper;
import com.melnenix.framework.SSO.web.WebSsoContext;
import com.melnenix.framework.SSO.web.WebSsoController;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.model.ModelUtil;
import com.dorsavik.acl.util.AppLoginProperties;
import com.dorsavik.acl.util.CookieUserHelper;
import com.dorsavik.acl.util.ZACLProperties;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.il8n.EmLocalizationManager;
import com.dorsavik.expensemap.il8n.EmResourceBundle;
import com.dorsavik.properties.DefaultPropertyFactory;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;

import org.apache.commons.lang.StringUtils;

/**
 * This class contains common utility functions that can be used by all SSO related components.
 *
 */
public class EmSsoUtil {

    private static final ClassLogger LOGGER = ClassLogger.getInstance(EmSsoUtil.class);
    /**
     * Set only after the first ZACLProperties.getLoginType call returns. If that call throws, it
     * is tried again on the next configuration lookup.
     */
    private static boolean _isAclInitialized = false;

    /**
     * Written by addSSOContextInfoCookie and read back by parseSSOContextInfoCookie; both must use
     * this name.
     */
    public static final String SA_SSOCONTEXT_INFO_COOKIE_NAME = "SA-SSOContext-info";

    /**
     * Login error codes declared or redefined by expense map application.
     */
    public interface LoginErrorCodes {

        /**
         * Error code for case when a scheduled activity is in progress.
         */
        int SCHEDULED_ACTIVITY_IN_PROGRESS = 101;
    }

    /**
     * This interface is used to define all the acceptable request parameter keys for SSO implementation.
     *
     */
    public interface RequestParameters {

        /**
         * This is the key for parameter which contains the SSO context name.
         */
        public static final String SSO_CONTEXT = "ssoContext";

        /**
         * SSO error code.
         */
        public static final String SSO_ERROR_CODE = "errorCode";

    }

    /**
     * Request/session attribute keys used in the SSO related processing.
     */
    public interface SessionAttributes {

        /**
         * Key for attribute that contains the SsoController reference.
         */
        public static final String SSO_CONTROLLER = "ses_attr_sso_controller";

    }

    /**
     * This method finds the user corresponding to the the supplied name.
     *
     * @param name User name.
     *
     * @return The corresponding user.
     *
     * @throws SsoLoginException If no matching user could be found.
     */
    public static ACUser findUserByName(String name) throws SsoLoginException {
        ACUser user = ModelUtil.getACManagerSession().getUserByName(name);

        if (user == null) {
            // Code 1 appears as "Invalid user name" in getErrorMessage and as the invalid user
            // name or password text in getEmErrorMessage.
            throw new SsoLoginException(1, "No user found for [" + name + "].");
        } else {
            return user;
        }
    }

    /**
     * This method gets the application level configuration of the home page to render.
     *
     * @param context The SSO context.
     *
     * @return The home page redirection url.
     */
    public static String getHomePageUrl(EmSsoContext context)
    {
        String url = null;

        try {
            AppLoginProperties appLoginProperties = new AppLoginProperties();
            String dorsavikLoginApplication = appLoginProperties.getDorsavikLoginApplication();
            // Null is returned unless the login application property is set and non-empty. Any
            // exception is printed and also yields null.
            if(dorsavikLoginApplication != null && dorsavikLoginApplication.length() > 0){
                 url = appLoginProperties.getDorsavikLoginRedirectPage();

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return url;
    }

    /**
     * This method adds the SsoController to the session, so it can be used by the login workflows.
     *
     * @param pageContext
     * @param controller
     */
    public static void addSsoControllerToSession(PageContext pageContext, WebSsoController controller)
    {
        addSessionObject(pageContext, SessionAttributes.SSO_CONTROLLER, controller);
    }

    /**
     * This method gets the session attribute that contains the SsoController.
     *
     * @param pageContext
     *
     * @return WebSsoController
     */
    public static WebSsoController getSsoControllerFromSession(PageContext pageContext)
    {
        return (WebSsoController) getSessionObject(pageContext, SessionAttributes.SSO_CONTROLLER);
    }

    /**
     * This method removes the value of the SsoController set in session.
     *
     * @param pageContext
     */
    public static void removeSsoControllerFromSession(PageContext pageContext)
    {
        pageContext.removeAttribute(SessionAttributes.SSO_CONTROLLER, PageContext.SESSION_SCOPE);
    }

    /**
     * This method adds the session attribute.
     *
     * @param pageContext
     * @param attrName
     * @param attrValue
     */
    public static void addSessionObject(PageContext pageContext, String attrName, Object attrValue)
    {
        pageContext.setAttribute(attrName, attrValue, PageContext.SESSION_SCOPE);
    }

    /**
     * This method gets the session attribute.
     *
     * @param pageContext
     * @param attrName
     *
     * @return Object
     */
    public static Object getSessionObject(PageContext pageContext, String attrName)
    {
        return pageContext.getAttribute(attrName, PageContext.SESSION_SCOPE);
    }

    /**
     * This method gets the name of context used by login page (after logout).
     *
     * @param request The http servlet request.
     *
     * @return The login page context.
     */

    public static String getLoginPageContextName(HttpServletRequest request)
    {
        // The value comes from zacl.properties alone, whatever the request holds.
        return getAclConfiguration("em.sso.loginPage.defaultContext");
    }

    /**
     * This method gets the ssoContext parameter from http request.
     *
     * @param request The http servlet request.
     *
     * @return The sso context value from request parameter.
     */
    public static String getSsoContextFromRequest(HttpServletRequest request)
    {
        String ret = null;

        if (request != null) {
            ret = request.getParameter(RequestParameters.SSO_CONTEXT);
        }

        return ret;
    }

    /**
     * This method gets the name of context used by SsoLoginWorkflow. if the ssoContext is passed in request parameter, then the passed context is used. Otherwise default
     * vaule comes from zacl.properties.
     *
     * @param request
     *
     * @return The context name.
     */
    public static String getSsoContextName(HttpServletRequest request)
    {
        String ret = getSsoContextFromRequest(request);

        // A blank or whitespace-only parameter falls back to the default context. A non-blank
        // value is returned untrimmed, so " ctx " stays " ctx ".
        if (ret == null || ret.trim().length() < 1) {
            ret = getAclConfiguration("em.sso.ssoLogin.defaultContext");
        }

        return ret;
    }

    public static String getGSKSsoContextName(HttpServletRequest request)
    {
        String ret = getSsoContextFromRequest(request);

        if (ret == null || ret.trim().length() < 1) {
            // Same fallback rule as getSsoContextName, using the second default key.
            ret = getAclConfiguration("em.gsk.sso.ssoLogin.defaultContext");
        }

        return ret;
    }

    /**
     * This method gets the configuration from zacl.properties.
     *
     * @param paramName
     *
     * @return The configured value, or null if it could not be read.
     */
    public static String getAclConfiguration(String paramName)
    {
        String ret = null;

        try {
            if (!_isAclInitialized) {
                ZACLProperties.getLoginType();
                _isAclInitialized = true;
            }

            // Any exception from the flag step or this read ends as null, so callers must handle a
            // null value.
            ret = DefaultPropertyFactory.getFactory().getPropertyFile("zacl.properties").getStringValue(paramName);
        } catch (Exception e) {
            // ignored, null is returned
        }

        return ret;
    }

    /**
     * This method determines if the server processing is related to the login action by checking http request parameter.
     *
     * @param pageContext
     *
     * @return True if the login form was submitted, false otherwise.
     */
    public static boolean isLoginAction(PageContext pageContext)
    {
        boolean ret = false;

        // Only the exact, case-sensitive value "Submit" under this form field name counts as a
        // login submission.
        if ("Submit".equals(pageContext.getRequest().getParameter("frm_comzzzzeborgzzzaclzzzwebzzzLoginForm_0_def_submit"))) {
            ret = true;
        }

        return ret;
    }

    /**
     * This method determines if the given url is an absolute url by checking if it starts with http: or https:
     *
     * @param url The url to check.
     *
     * @return True if it is an absolute url, false otherwise.
     */
    public static boolean isAbsoluteUrl(String url)
    {
        boolean ret = false;

        if (url != null) {
            String lowerCase = url.toLowerCase();
            if (lowerCase.startsWith("http:") || lowerCase.startsWith("https:")) {
                ret = true;
            }
        }

        return ret;
    }

    /**
     * This method converts a relative url into a path under the request's context path.
     *
     * @param request The http servlet request.
     * @param url     The url to convert.
     *
     * @return The converted url path.
     */
    public static String convertEmUrl(HttpServletRequest request, String url)
    {
        String returnUrl = url;

        if (request != null && url != null) {
            if (!isAbsoluteUrl(url)) {
                StringBuilder buf = new StringBuilder();
                String context = request.getContextPath();

                // The slash is added only for a non-empty context path that lacks one. The root
                // context "" with "home.jsp" gives "/home.jsp"; "/app" with "home.jsp" gives
                // "/app/home.jsp".
                if (context.length() > 0 && !context.startsWith("/")) {
                    buf.append("/");
                }

                buf.append(context);

                if (!url.startsWith("/")) {
                    buf.append("/");
                }

                buf.append(url);

                returnUrl = buf.toString();
                LOGGER.info("Converted url [" + url + "] to [" + returnUrl + "].");
            }
        }

        return returnUrl;
    }

    /**
     * This method determines if the given string is null or empty.
     *
     * @param s String to check.
     *
     * @return True if the string is null or empty (after trim), false otherwise.
     */
    public static boolean isNullOrEmpty(String s)
    {
        boolean ret = false;

        if (s == null || s.trim().length() < 1) {
            ret = true;
        }

        return ret;
    }

    /**
     * This method gets the Expensemap specific error message for the given error code.
     *
     * @param code the error code .
     * @param loc  the locale of the message.
     *
     * @return expensemap specific error message.
     */
    public static String getEmErrorMessage(int code, Locale loc)
    {
        EmResourceBundle rb = EmLocalizationManager.getBundle("ExpensemapMessagesBundle", loc);
        String msg = null;

        // Codes 1, 2 and 12 share one message, as do 4 and 5, and 9 and 11. Any other code gets
        // English text that is not taken from the bundle.
        switch (code) {
            case 1:
            case 2:
            case 12: {
                msg = rb.getValue("errorkey.Invalid.user.name.or.password");
                break;
            }
            case 4:
            case 5: {
                msg = rb.getValue("errorkey.Please.enter.user.name.and.password.to.login");
                break;
            }
            case 6: {
                msg = rb.getValue("ui.label.Please.select.the.company");
                break;
            }
            case 9: {
                msg = rb.getValue("errorkey.You.do.not.have.permission.to.login");
                break;
            }
            case 11: {
                msg = rb.getValue("errorkey.You.do.not.have.permission.to.login");
                break;
            }
            // 101 is the application's own code for a running scheduled activity.
            case LoginErrorCodes.SCHEDULED_ACTIVITY_IN_PROGRESS: {
                msg = rb.getValue("ui.error.sdm.activity.running");
                break;
            }
            default:
                msg = "Internal error (code=" + code + "). Please contact your system administrator.";
        }

        return msg;
    }

    public static Cookie getSsoCookie(HttpServletRequest request) throws Exception {
        Cookie cookie = null;
        String value = null;


        String encryptedCookie = CookieUserHelper.getCookieValueFromRequestHeader(request, "sso_token");
        // A missing or blank sso_token gives null. Key recovery and decryption failures propagate
        // to the caller.
        if (StringUtils.isNotBlank(encryptedCookie)) {

            //Recover key and decrypt
            String keyStr = ZACLProperties.getSsoCookieKey();
            SecretKeySpec keySpec = CryptoUtil.recoverKeySpec(keyStr);
            value = CryptoUtil.decrypt(keySpec, encryptedCookie);

            //Build cookie after decrypting
            cookie = new Cookie("sso_token", value);
        }

        return cookie;
    }

    public static void deleteSsoCookie(HttpServletResponse response) {
        // Removal only works if domain and path match the cookie being removed. Max age 0 tells
        // the browser to drop it at once.
        Cookie cookie = new Cookie("sso_token", "");
        cookie.setDomain(ZACLProperties.getSsoCookieHost());
        cookie.setPath("/");
        cookie.setMaxAge(0);
        CookieHelper.setCookie(response, cookie, true);
    }

    /**
     * This method maps the EM error codes to a message that will be diplayed on UI.
     *
     * @param errorCode
     * @return The error message.
     */
    public static String getErrorMessage(int errorCode)
    {
        // English-only texts, unlike getEmErrorMessage. 21 to 25 are post-processor codes and 1001
        // to 1003 are token codes. Any other code is reported as custom.
        String errorMessage = null;

        switch (errorCode) {
            case 1:
                errorMessage = "Invalid user name";
                break;

            case 2:
                errorMessage = "Ivalid password";
                break;

            case 3:
                errorMessage = "Invalid organization";
                break;

            case 4:
                errorMessage = "Missing user name";
                break;

            case 5:
                errorMessage = "Missing password";
                break;

            case 6:
                errorMessage = "Missing organization";
                break;

            case 7:
                errorMessage = "Incomplete authentication data";
                break;

            case 8:
                errorMessage = "Internal error";
                break;

            case 9:
                errorMessage = "Login failed";
                break;

            case 10:
                errorMessage = "Configuration error";
                break;

            case 11:
                errorMessage = "User disabled";
                break;

            case 12:
                errorMessage = "Invalid user credentials";
                break;

            case 13:
                errorMessage = "Communication error";
                break;

                //
                //The following are post processor errors.
                //
            case 21:
                errorMessage = "User mapping failed";
                break;
            case 22:
                errorMessage = "User update failed";
                break;
            case 23:
                errorMessage = "Application session failed";
                break;
            case 24:
                errorMessage = "Sso session failed";
                break;
            case 25:
                errorMessage = "Post processor failed";
                break;

                //
                //Token errors
                //
            case 1001:
                errorMessage = "Invalid token";
                break;
            case 1002:
                errorMessage = "Token expired";
                break;
            case 1003:
                errorMessage = "Token not from trusted source";
                break;


            default:
                errorMessage = "Custom error code: " + errorCode;
        }

        return errorMessage;
    }

    /**
     * This method gets the implementation specific error url with the error code appended, the workflow will redirect to this url.
     *
     * @param controller the sso controller for the current login
     * @param ctx        the authentication context
     * @param sle        the current exception
     *
     * @return the error url with the error code
     */
    public static String getErrorUrlWithCode(WebSsoController controller, WebSsoContext ctx, SsoLoginException sle)
    {

        String errorUrl = null;
        // Falls back to "ssoerror.jsp" when there is no controller or it gives no error url.
        if (controller != null) {
            errorUrl = controller.getSsoErrorUrl(ctx);
        }

        if (errorUrl == null) {
            errorUrl = "ssoerror.jsp";
        }

        String code = "";
        if (sle != null) {
            String seperater = "";
            // A '?' after the first character counts as an existing query. Code 9 turns
            // "ssoerror.jsp" into "ssoerror.jsp?errorCode=9" and "err.jsp?x=1" into
            // "err.jsp?x=1&errorCode=9".
            if (errorUrl.indexOf("?") > 0)
                seperater = "&";
            else
                seperater = "?";
            code = seperater + EmSsoUtil.RequestParameters.SSO_ERROR_CODE + "=" + sle.getErrorCode();
        }

        // Only the base url is trimmed; the code suffix is appended after the trim.
        return errorUrl.trim() + code;
    }


    /**
     * This method finds the users corresponding to the email.
     *
     * @param email user's email
     *
     * @return The corresponding users.
     *
     * @throws SsoLoginException
     */

    public static List<ACUser> findUserByEmail(String email) throws SsoLoginException {
        // Unlike findUserByName, an empty result is passed back as it is and nothing is thrown
        // here.
        List<ACUser> acUsers = ModelUtil.getACManagerSession().getUsersByEmail(email);
        return acUsers;
    }

    /**
     * Add SA-SSOContext-info cookie to the browser
     *
     * @param request
     * @param response
     * @param ssoContext
     */
    public static void addSSOContextInfoCookie(HttpServletRequest request, HttpServletResponse response, String ssoContext) {

        StringBuilder SSOContextInfo = new StringBuilder();
        LOGGER.info("ssoContext name is :" + ssoContext);
        SSOContextInfo.append(EmSsoUtil.RequestParameters.SSO_CONTEXT).append(":").append(ssoContext);

        // Only for the espcookie context (any case) are the other request parameters copied in, so
        // buildTimeOutURL can send them back. Example: "ssoContext:espcookie|a:1|b:2".
        if ("espcookie".equalsIgnoreCase(ssoContext)) {
            Set<String> keySet = request.getParameterMap().keySet();
            for (String key : keySet) {
                // The context key itself is skipped, ignoring case. For a multi-valued parameter
                // only its first value is stored.
                if (!EmSsoUtil.RequestParameters.SSO_CONTEXT.equalsIgnoreCase(key)) {
                    SSOContextInfo.append("|").append(key).append(":").append(request.getParameter(key));
                }

            }
        }
        LOGGER.info(SA_SSOCONTEXT_INFO_COOKIE_NAME + ":" + SSOContextInfo.toString());
        Cookie cookie = new Cookie(SA_SSOCONTEXT_INFO_COOKIE_NAME, SSOContextInfo.toString());
        cookie.setPath("/");
        // -1 makes this a browser-session cookie that is never written to disk.
        cookie.setMaxAge(-1);
        CookieHelper.setCookie(response, cookie, true);

    }

    /**
     * Parse the SA-SSOContext-info cookie and set in hash map
     *
     * @param request
     */

    public static Map<String, String> parseSSOContextInfoCookie(HttpServletRequest request) {
        Map<String, String> SSOContextInfoMap = new HashMap<String, String>();

        String SSOContextInfo = CookieUserHelper.getCookieValueFromRequestHeader(request, SA_SSOCONTEXT_INFO_COOKIE_NAME);
        LOGGER.info(SA_SSOCONTEXT_INFO_COOKIE_NAME + " cookie :" + SSOContextInfo);
        if (SSOContextInfo == null) {
            return SSOContextInfoMap;
        }
        if (SSOContextInfo.length() != 0) {
            // At most one leading and one trailing double quote are removed, so a quoted value
            // parses the same as an unquoted one.
            if (SSOContextInfo.startsWith("\"")) {
                SSOContextInfo = SSOContextInfo.replaceFirst("\"", "");
            }
            if (SSOContextInfo.endsWith("\"")) {
                SSOContextInfo = SSOContextInfo.substring(0, SSOContextInfo.lastIndexOf("\""));
            }
        }
        LOGGER.info("Removed double quotes around " + SA_SSOCONTEXT_INFO_COOKIE_NAME + " cookie :" + SSOContextInfo);
        // Empty segments between '|' separators are skipped by the tokenizer.
        StringTokenizer tokenizer = new StringTokenizer(SSOContextInfo, "|");
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            String[] tokenArray = token.split(":");
            if (tokenArray.length > 1) {
                SSOContextInfoMap.put(tokenArray[0], tokenArray[1]);
                LOGGER.info("tokens :" + tokenArray[0] + " " + tokenArray[1]);
            } else {
                SSOContextInfoMap.put(tokenArray[0], "");
                LOGGER.info("tokens  :" + tokenArray[0] + "");
            }
        }
        return SSOContextInfoMap;

    }

    /**
     * Build TimeOut URL
     *
     * @param request
     * @throws RuntimeException If the url could not be built.
     */

    public static String buildTimeOutURL(HttpServletRequest request) {
        StringBuilder timeOutURL = new StringBuilder();
        try {
            Map<String, String> SSOContextInfoMap = EmSsoUtil.parseSSOContextInfoCookie(request);
            // With no cookie or no context entry this is null, and the property looked up becomes
            // "null.sso.TimeoutUrl".
            String contextName = SSOContextInfoMap.get("ssoContext");
            LOGGER.info("contextName :" + contextName);
            String configUrl = getAclConfiguration(contextName + ".sso.TimeoutUrl");
            LOGGER.info(contextName + ".sso.TimeoutUrl" + ":" + configUrl);
            String seperater = "";
            // A null configUrl throws here and is turned into the RuntimeException below.
            if (configUrl.indexOf("?") > 0)
                seperater = "&";
            else
                seperater = "?";
            if(seperater.equals("&")){
                // Each existing query pair is decoded only by splitting and then URL-encoded, so
                // "t.jsp?a=x y" becomes "t.jsp?a=x+y&". Already encoded text is encoded again, so
                // "%20" becomes "%2520". For "a=b=c" only "b" is kept as the value.
                String[] url = configUrl.split("\\?");      // split off the query string
                StringBuilder temp = new StringBuilder();
                if (url.length > 1) {
                    StringTokenizer tokenizer = new StringTokenizer(url[1], "&");
                    while (tokenizer.hasMoreTokens()) {
                        String token = tokenizer.nextToken();
                        String[] tokenArray = token.split("=");

                        temp.append(URLEncoder.encode(tokenArray[0], "UTF-8"));
                        temp.append("=");
                        if (tokenArray.length > 1) {
                            temp.append(URLEncoder.encode(tokenArray[1], "UTF-8"));
                        }
                        temp.append("&");
                    }

                }

                timeOutURL.append(url[0] + "?" + temp.toString());

            }else{
                // Without a query the url just gets "?", so "t.jsp" becomes "t.jsp?".
                timeOutURL.append(configUrl + seperater);
            }
            LOGGER.info("timeOutURL: " + timeOutURL.toString());
            // Every cookie entry is appended, including ssoContext, in HashMap order. Cookie
            // "ssoContext:abc" on "t.jsp" gives "t.jsp?ssoContext=abc&". The result always ends in
            // '&' or '?'.
            for (String key : SSOContextInfoMap.keySet()) {

                timeOutURL.append(URLEncoder.encode(key, "UTF-8"));
                timeOutURL.append("=");
                timeOutURL.append(URLEncoder.encode(SSOContextInfoMap.get(key), "UTF-8"));
                timeOutURL.append("&");
            }
            LOGGER.info("Final timeOutURL: " + timeOutURL.toString());

        } catch (Exception e) {
            LOGGER.error("buildTimeOutURL", "Error occure while creating timeoutURL", e);
            // The message "8" matches the code that getErrorMessage maps to "Internal error".
            throw new RuntimeException(String.valueOf(8), e);
        }
        return timeOutURL.toString();
    }
}
