/*
 * Bundles the per-request objects a form handler works with: the form collection, application and
 * request sessions, parameters, page context and locale, all fixed at construction. redirect and
 * the file-sending methods write directly to the servlet response and then throw
 * FinishPageException, so none of them returns normally.
 */
package com.dorsavik.web;

import com.dorsavik.util.Util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Locale;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;

/*
* @see FormContext
*/
public class DefaultFormContext implements FormContext, Serializable {
  private FormCollection ivForms;
  private ApplicationSession ivAppSession;
  private Object ivParams;
  private RequestSession ivRequestSession;
  private PageContext ivPageContext;
  private Locale ivLocale;
    
  public DefaultFormContext(FormCollection forms, ApplicationSession appSession, RequestSession  requestSession, Object params, PageContext context, Locale locale) {
    super();
    this.ivPageContext = context;
    this.ivForms = forms;
    this.ivAppSession = appSession;
    this.ivParams = params;
    this.ivRequestSession = requestSession;
    this.ivLocale = locale;
  }
                                            
  public Locale getLocale() {
    return ivLocale;
  }
  
  public Form getForm() { return ivForms.getAt(0);  }
  public FormCollection getForms() { return ivForms; }
  public ApplicationSession getAppSession() { return ivAppSession; }  
  public RequestSession getRequestSession() { return ivRequestSession; }    
  public Object getParameters() { return ivParams;  }
  /**
   * Package-private, so only classes in com.dorsavik.web can reach the page context.
   */
  PageContext getPageContext() { return ivPageContext; }
  
  public void redirect(String url) throws IOException {
    HttpServletResponse response= (HttpServletResponse)this.ivPageContext.getResponse();
    response.sendRedirect(url);    
    // Thrown after sendRedirect, which commits the response, so the caller cannot continue past
    // this call.
    throw new FinishPageException();    
  }   
  
  public void sendFile(String name, InputStream content, String mimeType) throws IOException {
    HttpServletResponse response= (HttpServletResponse)this.ivPageContext.getResponse();

    response.setHeader("Content-Type", mimeType);
    // The header carries only the filename parameter, quoting the name as given.
    response.setHeader("Content-Disposition", "filename=\"" + name + "\"");
    Util.transfer(content, response.getOutputStream());
    throw new FinishPageException();
   } 
   
   public void sendFileData(String name, byte content[], String mimeType) throws IOException {
     // Wraps the byte array in a stream and reuses sendFile, so it ends with the same
     // FinishPageException.
     ByteArrayInputStream bin = new ByteArrayInputStream(content);
     this.sendFile(name, bin, mimeType);       
   }   
}
