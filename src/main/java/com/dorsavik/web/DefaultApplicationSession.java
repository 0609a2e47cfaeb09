/*
 * Implements ApplicationSession over a JSP PageContext: get and set read and write attributes in
 * session scope. Stored objects are therefore shared across the requests of one HTTP session.
 */
package com.dorsavik.web;

import javax.servlet.jsp.PageContext;

public class DefaultApplicationSession implements ApplicationSession {
  private PageContext ivPageContext;
  
  public DefaultApplicationSession(PageContext pageContext) {
    super();
    ivPageContext = pageContext;
  }
  
  public Object get(String key) {
    return ivPageContext.getAttribute(key, PageContext.SESSION_SCOPE);
  }
  
  public void set(String key, Object object) {
    ivPageContext.setAttribute(key, object, PageContext.SESSION_SCOPE);
  }
}
