package com.dorsavik.sso;

import com.melnenix.framework.SSO.SsoContext;
import com.melnenix.framework.SSO.SsoException;
import com.melnenix.framework.SSO.authentication.SsoLoginException;
import com.melnenix.framework.SSO.web.CookieHelper;
import com.melnenix.framework.SSO.workflow.LoginPostProcessor;
import com.melnenix.framework.SSO.workflow.UiInteruptException;
import com.dorsavik.util.EncodeUtil;

import javax.servlet.http.Cookie;

/**
 * This class implements a custom login post-processor. It appends the original request query string to the timeout url and stores the result in the timeout cookie.
 *
 */
public class EspCookiePostProcessor extends LoginPostProcessor {

    /**
     * A constructor used by SSO workflow to initialize the post-processor.
     *
     * @param context The SSO context.
     */
    public EspCookiePostProcessor(SsoContext context) {

        super(context);
    }

    /**
     * This method performs the post-processing work of updating the timeout url. This timeout url is called when the session is expired.
     *
     */
    public void execute(SsoContext context) throws SsoException, SsoLoginException, UiInteruptException
    {

        EmSsoContext ssoContext = null;

        if (context instanceof EmSsoContext) {
            // The rule is the same as in the home locator: the request comes from EmSsoContext,
            // and any other context type is rejected.
            ssoContext = (EmSsoContext) context;

            //
            //Build the request query string.
            //
            String reqQueryString = ssoContext.getHttpServletRequest().getQueryString();

            //
            //Encode the user supplied query string.
            //
            if (reqQueryString != null) {
                // The query string ends up in a cookie value, so it is encoded first and raw user
                // input never reaches the cookie.
                reqQueryString = EncodeUtil.encodeInput(reqQueryString);
            }

            //
            //Form the timeout url with the request query string appended.
            //
            String configUrl = ssoContext.getTimeoutUrl();

            String seperater = "";
            // "&" joins an existing query in the configured timeout URL, and otherwise "?" starts
            // one. For "/t?a=1" and "b=2" the result is "/t?a=1&b=2".
            if (configUrl.indexOf("?") > 0)
                seperater = "&";
            else
                seperater = "?";

            String url = configUrl + seperater + reqQueryString;

            logDebug("Replaced the default timeout URL [" + configUrl + "] with [" + url + "].");
            updateTimeoutCookie(ssoContext, url);
        } else {
            throw new IllegalArgumentException("Only EmSsoContext is accepted, but got [" + ((Object) context).getClass().getName() + "] instead.");
        }

    }

    /**
     * This method updates the cookie that contains the timeout url to use the correct url.
     *
     * @param ctx        The sso context.
     * @param timeoutUrl The timeout url from the post-processing.
     */
    private void updateTimeoutCookie(EmSsoContext ctx, String timeoutUrl)
    {

        // There is one cookie per application: the application name "em" gives "em-SSO-timeout".
        String cookieName = ctx.getApplicationName() + "-SSO-timeout";

        Cookie cookie = new Cookie(cookieName, timeoutUrl);
        // Path "/" sends the cookie with every request to this host.
        cookie.setPath("/");
        // A negative max age makes it a session cookie, dropped when the browser closes.
        cookie.setMaxAge(-1);
        CookieHelper.setCookie(ctx.getHttpServletResponse(), cookie, true);
    }
}
