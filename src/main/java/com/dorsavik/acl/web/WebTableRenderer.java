/*
 * Single-method callback that renders output given the enclosing page's PageContext.
 */
package com.dorsavik.acl.web;

import javax.servlet.jsp.PageContext;

public interface WebTableRenderer {
   void render(PageContext parent_pageContext);
}
