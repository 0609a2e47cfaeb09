/*
 * Runs the login screen. On submit it builds an SSO context from the JSP page, runs the login
 * through an SSO controller, stores the controller in the session and redirects to the URL the
 * login returns. On refresh it only applies the locale chosen in the form. A failed login becomes
 * a localized message on the form's errors, and null is returned instead of a redirect. Before
 * display, populateFromModel clears the password, fills the locale choices when locale support is
 * configured and sets a default frame target. The app locale is set from the first selected entry
 * of the form's locale list.
 */
package com.dorsavik.acl.web;

import com.melnenix.framework.SSO.authentication.SsoLoginException;
import com.dorsavik.acl.util.AppLoginProperties;
import com.dorsavik.acl.util.LocaleUtil;
import com.dorsavik.sso.EmSsoContext;
import com.dorsavik.sso.EmSsoController;
import com.dorsavik.sso.EmSsoUtil;
import com.dorsavik.util.WebUtil;
import com.dorsavik.web.ActionResult;
import com.dorsavik.web.DefaultRedirectActionResult;
import com.dorsavik.web.FormContext;
import com.dorsavik.web.FormProcessor;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;

public class LoginFormProcessor implements FormProcessor {
   public ActionResult process(FormContext context) throws Exception {
      LoginForm form = (LoginForm)context.getForm();
      Locale locale = context.getLocale();
      // equals is called on the submit action, so this form must always define one.
      if(form.getSubmitAction().equals(form.getTriggeredAction())) {
         // The context's parameters carry the JSP page context, and all request, response and
         // session access below goes through it.
         PageContext pageContext = (PageContext)context.getParameters();
         int errorCode = -1;

         try {
            String sso = EmSsoUtil.getLoginPageContextName((HttpServletRequest)pageContext.getRequest());
            EmSsoContext ssoContext = null;
            // A whitespace-only name counts as absent: "  " trims to length 0 and takes the
            // default branch.
            if(sso != null && sso.trim().length() >= 1) {
               ssoContext = new EmSsoContext(sso, pageContext);
               EmSsoUtil.addSSOContextInfoCookie((HttpServletRequest)pageContext.getRequest(), (HttpServletResponse)pageContext.getResponse(), sso);
            } else {
               // no named SSO context on the login page: fall back to the default "em" context
               ssoContext = new EmSsoContext(pageContext);
               EmSsoUtil.addSSOContextInfoCookie((HttpServletRequest)pageContext.getRequest(), (HttpServletResponse)pageContext.getResponse(), "em");
            }

            EmSsoController ssoController = new EmSsoController(ssoContext);
            // If processLogin throws SsoLoginException, the session, locale and redirect steps
            // below are all skipped.
            String homePageUrl = ssoController.processLogin(ssoContext);
            // The controller reaches the session only after processLogin has returned without
            // error.
            EmSsoUtil.addSsoControllerToSession(pageContext, ssoController);
            this.setLocale(context, form);
            return new DefaultRedirectActionResult(homePageUrl, null);
         } catch (SsoLoginException loginException) {
            loginException.printStackTrace();
            // The exception's error code selects the message, in the locale read from the context
            // at the start.
            errorCode = loginException.getErrorCode();
            String errorMsg = EmSsoUtil.getEmErrorMessage(errorCode, locale);
            form.getFormErrors().add(errorMsg);
            // Null means no redirect, and the error just added stays on the form.
            return null;
         }
      } else {
         // Any other triggered action returns null, and only refresh also switches the app locale.
         if(form.getRefreshAction().equals(form.getTriggeredAction())) {
            this.setLocale(context, form);
         }

         return null;
      }
   }

   /**
    * Called after a successful login and on refresh.
    */
   private void setLocale(FormContext context, LoginForm form) {
      PageContext pageContext = (PageContext)context.getParameters();
      WebUtil.setAppLocale(pageContext, this.getSessionLocale(context, form));
   }

   public void populateFromModel(FormContext context) throws Exception {
      LoginForm form = (LoginForm)context.getForm();
      if(form.getUserName() == null) {
         form.setUserName("");
      }

      // The password is cleared on every populate, so a previous entry is not put back into the
      // form.
      form.setPassword("");
      AppLoginProperties appLoginProperties = new AppLoginProperties();
      String expensemapFrame;
      // Locale handling runs whenever this property is non-null, and its value is not inspected.
      if(appLoginProperties.getDorsavikLocaleSupport() != null) {
         PageContext pageContext = (PageContext)context.getParameters();
         Locale defaultLocale = WebUtil.getAppLocale(pageContext);
         // An app locale outside the supported set is passed as a null default to
         // populateSupportedLocales.
         if(!LocaleUtil.isSupportedLocale(defaultLocale)) {
            defaultLocale = null;
         }

         LocaleUtil.populateSupportedLocales(form.getLocale(), defaultLocale, appLoginProperties.getSupportedLocale());
         // Right after the list is filled, its selection decides the app locale.
         WebUtil.setAppLocale(pageContext, this.getSessionLocale(context, form));
      }

      // With a login header configured, an empty or blank frame target becomes "_top", and a value
      // already set is kept.
      if(appLoginProperties.getDorsavikLoginHeader() != null) {
         expensemapFrame = "_top";
         if(form.getExpensemapFrame() == null || form.getExpensemapFrame().trim().length() < 1) {
            form.setExpensemapFrame(expensemapFrame);
         }
      }

   }

   private Locale getSessionLocale(FormContext context, LoginForm form) {
      // The chain expects at least one selected entry in the locale list.
      String selectedLocale = form.getLocale().findFirstSelected().getName();
      Locale defaultLocale = LocaleUtil.getLocale(selectedLocale);
      return defaultLocale;
   }
}
