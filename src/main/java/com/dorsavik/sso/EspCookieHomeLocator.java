package com.dorsavik.sso;

import com.melnenix.framework.SSO.SsoContext;
import com.melnenix.framework.SSO.SsoException;
import com.melnenix.framework.SSO.authentication.SsoLoginException;
import com.melnenix.framework.SSO.workflow.HomeUrlLocator;
import com.dorsavik.acl.util.AppLoginProperties;
import com.dorsavik.util.EncodeUtil;

/**
 * This class implements the customization of the home page URL for Expensemap SSO workflow. It appends the original request query string to the login redirect page.
 *
 */
public class EspCookieHomeLocator extends HomeUrlLocator {

    /**
     * Constructor of the home page locator.
     *
     * @param context The SSO context.
     */
    public EspCookieHomeLocator(SsoContext context) {

        super(context);
    }

    /**
     * This method gets the redirection url.
     *
     */
    public String getHomePageUrl(SsoContext context) throws SsoException, SsoLoginException
    {

        String url = null;
        EmSsoContext ssoContext = null;


        // Only an EmSsoContext gives access to the servlet request that holds the query string, so
        // any other context type is rejected.
        if (context instanceof EmSsoContext) {

            ssoContext = (EmSsoContext) context;

            //
            //Build the request query string.
            //
            String reqQueryString = ssoContext.getHttpServletRequest().getQueryString();

            //
            //Encode the user supplied query string.
            //
            if (reqQueryString != null) {
                // The query string is user supplied, so it is encoded before it goes into the
                // redirect URL.
                reqQueryString = EncodeUtil.encodeInput(reqQueryString);
            }

            AppLoginProperties appLoginProperties = null;

            try {
                // The properties are loaded on every call, and a load failure is reported as login
                // error code 10.
                appLoginProperties = new AppLoginProperties();
            } catch (Exception e) {
                e.printStackTrace();
                throw new SsoLoginException(10, "Failed to get AppLoginProperties.");
            }

            String seperater = "";
            // Use "&" when the configured page already has a "?" after its first character, so the
            // query string joins the existing parameters.
            if (appLoginProperties.getDorsavikLoginRedirectPage().indexOf("?") > 0)
                seperater = "&";
            else
                seperater = "?";

            url = appLoginProperties.getDorsavikLoginRedirectPage() + seperater + reqQueryString;

            logDebug("Home page URL = [" + url + "].");
        } else {
            throw new IllegalArgumentException("Only EmSsoContext is accepted, but got [" + ((Object) context).getClass().getName() + "] instead.");
        }

        return url;
    }
}
