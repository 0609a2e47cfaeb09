/*
 * A set of named parameters that can be passed from one page to another. Values are added by name,
 * then read back by name or by index. They can be written out as a URL query string or as hidden
 * form inputs. readFromParams loads a set from request parameters whose names start with the field
 * prefix, with the prefix removed.
 */
package com.dorsavik.web;

import com.dorsavik.expensemap.framework.exception.EmSystemException;
import com.dorsavik.util.HashVector;
import com.dorsavik.util.WebUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;

import javax.servlet.jsp.PageContext;

public class WebParameters {
  /**
   * Holds each value under its name; the index-based getters and getParamName read the same
   * entries by position.
   */
  private HashVector ivData = new HashVector();
  /**
   * Request parameters are read into this object only if their names start with this prefix, for
   * example "zwp_id" is stored under "id"; any other parameter is ignored.
   */
  private static final String FIELD_PREFIX = "zwp_";

  public void add(String name, Object value) {
    ivData.put(name, value);
  }
  public int size() {
    return ivData.size();
  }

  public Object get(String name) {
    return ivData.get(name);
  }

  public Object get(int index) {
    return ivData.get(index);
  }

  public String getParamName(int index) {
    return (String) ivData.getKey(index);
  }

  /**
   * Builds name=value pairs joined by "&", each part URL-encoded in the web charset or in UTF-8 if
   * none is set, for example name "a b" with value "x&y" becomes "a+b=x%26y". A null value is
   * written as the text "null".
   */
  public String toUriEncodedParams() {
    String res = "";
    String charSet = WebUtil.getEncoding();
    String encoding = null == charSet ? "UTF-8" : charSet;
    int index = 0;
    while(index < size()) {
      String name = getParamName(index);
      String value = "" + get(index);
      if(res.length() > 0)
        res += "&";
      try {
        res += URLEncoder.encode(name, encoding) + "=" + URLEncoder.encode(value, encoding);
        // The index moves on only after a pair has been encoded; if encoding fails the method
        // throws, so the loop cannot repeat the same entry.
        index++;
      } catch (UnsupportedEncodingException e) {
        throw new EmSystemException("errkey.encodingexception.10001","Encoding failed",e);
      }
    }
    return res;
  }

  /**
   * Writes one hidden input for each parameter, with its name and value escaped for use in a
   * double-quoted attribute.
   */
  public String toHiddenFields() {
    String res = "";
    for(int index = 0; index < size(); index++) {
      String name = getParamName(index);
      String value = "" + get(index);
      if(res.length() > 0)
        res += "&";
      res += "<INPUT type=hidden name=\"" + escapeHtml("" + name) + "\" value=\"" + escapeHtml(value) + "\">";
    }
    return res;
  }

  // Escapes text for use inside a double-quoted HTML attribute
  private static String escapeHtml(String text) {
    StringBuilder sb = new StringBuilder(text.length());
    for(int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch(c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        // For example, the text a"b becomes a&quot;b.
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Adds each request parameter whose name has the prefix, under its name without the prefix.
   * getParameter returns only the first value of a parameter that has several.
   */
  public void readFromParams(PageContext context) {
    Enumeration iter = context.getRequest().getParameterNames();

    while(iter.hasMoreElements()) {
      String name = (String)iter.nextElement();
      if(name.startsWith(FIELD_PREFIX)) {
        String value = context.getRequest().getParameter(name);
        String realName = name.substring(FIELD_PREFIX.length());
        add(realName, value);
      }
    }
  }

}
