/*
 * Passes parameters and results between JSP pages, either by include within one request or by
 * redirect through a query string. includePage pushes the parameters on the request's
 * WebParametersStack, includes the target, and then returns whatever value the included page
 * stored with setReturnValue. An included page calls getParameters, which pops the pushed set if
 * there is one, or otherwise builds a new set from the prefixed request parameters. Both paths put
 * a "/" in front of the given URL.
 */
package com.dorsavik.web;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;

/**
 * Util object to handle parameters stack.
 */
public class WebParametersUtil {
  /**
   * For example, "forms/edit.jsp" becomes "/forms/edit.jsp"; the context argument is not used.
   */
  private static String translateURL(PageContext context, String url) {
    return "/" + url;
  }

  /**
   * The params object is only removed from the stack if the included page pops it, for example by
   * calling getParameters.
   */
  public static Object includePage(PageContext context, String url, WebParameters params) throws IOException, ServletException {
    url  = translateURL(context, url);

    WebParametersStack stack = WebParametersStack.getInstance(context);
    stack.push(params);
    // The return value is cleared before the include, so a value left over from an earlier include
    // in this request cannot be returned by mistake.
    stack.setReturnVaue(null);

    System.out.println("Include URL:" + url);
    context.include(url);
    Object retVal = stack.getReturnValue();
    // The value is cleared again after being read, so the next include in this request starts with
    // no return value.
    stack.setReturnVaue(null);

    return retVal;
  }

/**
 * This method can redirect only through a DefaultFormContext, since it needs that class's
 * PageContext; any other FormContext causes a RuntimeException.
 */
public static void redirectPage(FormContext context, String url, WebParameters params) throws IOException {
  if(context instanceof DefaultFormContext) {
    DefaultFormContext cnt = (DefaultFormContext) context;
    PageContext pageContext = cnt.getPageContext();
    redirectPage(pageContext, url, params);
  }
  else {
    throw new RuntimeException("Expected FormContext to be instanceof DefaultFormContext");
  }
}

  /**
   * Sends a redirect to the prefixed URL; for example "list.jsp" with id=5 becomes
   * "/list.jsp?id=5", and with no parameters no "?" is added.
   */
  public static void redirectPage(PageContext context, String url, WebParameters params) throws IOException {
    url = translateURL(context, url);

    String completeURL = url;
    if(params.size() > 0) {
      completeURL += "?" + params.toUriEncodedParams();
    }
    HttpServletResponse response = (HttpServletResponse) context.getResponse();
    response.sendRedirect(completeURL);
  }

  public static void setReturnValue(PageContext context, Object retVal) {
    WebParametersStack stack = WebParametersStack.getInstance(context);
    stack.setReturnVaue(retVal);
  }

  public static WebParameters getParameters(PageContext context) {
    return getParameters(context, WebParameters.class);
  }

  /**
   * Parameters pushed by includePage take priority and are consumed by this call. Otherwise
   * paramClass is created through its no-argument constructor and filled from the request, and a
   * failure to create it is rethrown as a RuntimeException that keeps only the message.
   */
  public static WebParameters getParameters(PageContext context, Class paramClass) {
    try {
      WebParametersStack stack = WebParametersStack.getInstance(context);
      if(stack.peek() != null)
        return stack.pop();

      WebParameters params = (WebParameters) paramClass.newInstance();
      params.readFromParams(context);
      return params;
    } catch (InstantiationException e) {
      throw new RuntimeException("Error getting parameters:" + e.getMessage());
    } catch (IllegalAccessException e) {
      throw new RuntimeException("Error getting parameters:" + e.getMessage());
    }
  }
}
