/*
 * Passes parameter sets and a return value between pages within one request. One instance is
 * stored in request scope under "webParams" and created on first use. A caller pushes a
 * WebParameters before including a page, the included page takes it off the stack, and it can
 * leave a return value for the caller to read.
 */
package com.dorsavik.web;

import java.util.Stack;

import javax.servlet.jsp.PageContext;

public class WebParametersStack {
  private Stack ivStack = new Stack();

  private Object ivReturnValue = null;

  public WebParametersStack() {
  }

  public void push(WebParameters params) {
    ivStack.push(params);
  }

  /**
   * Calling this on an empty stack throws java.util.EmptyStackException, so callers check peek
   * first.
   */
  public WebParameters pop() {
    return (WebParameters) ivStack.pop();
  }

  /**
   * Unlike pop, this returns null when the stack is empty, so it can be used to test whether
   * parameters were passed.
   */
  public WebParameters peek() {
    if(ivStack.isEmpty())
      return null;
    return (WebParameters) ivStack.peek();
  }

  public Object getReturnValue() {
    return ivReturnValue;
  }

  public void setReturnVaue(Object retVal) {
    ivReturnValue = retVal;
  }

  /**
   * Every call within the same request returns the same instance, so a push in one page is visible
   * to a page included by it.
   */
  public static WebParametersStack getInstance(PageContext context) {
    WebParametersStack instance = (WebParametersStack) context.getAttribute("webParams", PageContext.REQUEST_SCOPE);
    if(instance == null) {
      instance = new WebParametersStack();
      context.setAttribute("webParams", instance, PageContext.REQUEST_SCOPE);
    }
    return instance;
  }
}
