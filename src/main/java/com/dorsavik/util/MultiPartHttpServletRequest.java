/*
 * Wraps an HttpServletRequest and, when its Content-Type is multipart/form-data, reads the whole
 * body into memory at construction, splits it on the boundary and groups the parts by their
 * Content-Disposition name. The parameter methods (getParameter, getParameterValues,
 * getParameterNames, getParameterMap) then answer from those parsed parts, while every other
 * method passes straight through to the wrapped request. For any other content type, or with no
 * Content-Type header, nothing is parsed and the parameter methods delegate as well.
 * getDataFieldParameter hands callers the parsed part itself rather than its string form.
 */
package com.dorsavik.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.Principal;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class MultiPartHttpServletRequest implements HttpServletRequest
   {
   /**
    * The wrapped request; it supplies headers, session, attributes, everything else, and the
    * parameter values when the body is not multipart.
    */
   private HttpServletRequest ivOrg;
   /**
    * Field name to a Vector of MultiPartDataField in body order; stays null unless the body was
    * parsed, and that nullness is exactly what isMultiPart reports.
    */
   private HashMap ivParams; //Vectors of MultiPartDataField

   /**
    * All parsing happens here, once, so a read failure surfaces when the wrapper is built rather
    * than on a later lookup. A missing Content-Type header or a first token other than
    * multipart/form-data leaves ivParams null.
    */
   public MultiPartHttpServletRequest(HttpServletRequest org)
      {

      ivOrg = org;

      String contentType = org.getHeader("Content-Type");

      if(contentType != null)
         {
         String tokens[] = Util.parse(contentType, "; ", true, false);
         if(tokens[0].equals("multipart/form-data"))
            {
            try
               {
               String sep = tokens[1];
               // If the second token comes back empty, the boundary parameter is taken from the
               // third token instead.
               if(tokens[1].equals(""))
                  sep = tokens[2];

               // Splitting a parameter such as boundary=XYZ on "=" leaves the boundary value XYZ
               // in the second element.
               String [] sepTokens = Util.parse(sep, "=");
               String separator = sepTokens[1];

               // Part delimiters in a multipart body are the boundary preceded by two dashes, so
               // the tokenizer searches for --XYZ.
               separator = "--" + separator;

               ByteArrayOutputStream bout = new ByteArrayOutputStream();
               // The whole body is copied into a byte array before tokenizing, so memory use grows
               // with the upload size.
               Util.transfer(org.getInputStream(), bout);

               ByteArrayInputStream bin = new ByteArrayInputStream(bout.toByteArray());

               ivParams = new HashMap();
               ByteBlockTokenizer tokenizer = new ByteBlockTokenizer(bin, separator.getBytes());
               // Each block between delimiters is one candidate part; the check below skips blocks
               // of four bytes or fewer.
               while(tokenizer.hasMoreElements())
                  {
                  byte[] block = tokenizer.nextByteBlock();
                  // if there is more than "\r\n\r\n" in th eblock then we count it as data
                  if (block.length > 4)
                    {
                    // The part's Content-Disposition header supplies the name it is filed under.
                    MultiPartDataField mf = new MultiPartDataField(block);
                    MultiPartHeader mph = mf.getHeader("Content-Disposition");
                    String name = mph.get("name");
  
                    // Parts sharing a name go into one Vector in the order they appear, which is
                    // the order getParameterValues returns them.
                    Vector bucket = (Vector)ivParams.get(name);
                    if(bucket == null)
                       {
                       bucket = new Vector();
                       ivParams.put(name, bucket);
                       }
         
                    bucket.add(mf);
                    }
                  }
               }
            catch(IOException e)
               {
               // An IOException from reading the body is rethrown unchecked with the original kept
               // as the nested cause, since the constructor declares no checked exceptions.
               throw new NestedRuntimeException("Failed to parse mutli part message", e);
               }
            }
         }

      }

   /**
    * In multipart mode this lists only names found in the body, each once, from the map's key set;
    * otherwise it returns the wrapped request's own names.
    */
   private Enumeration getParamNamesInternal()
      {
      if(isMultiPart())
         {
         Vector res = new Vector();

         Iterator iter = ivParams.keySet().iterator();
         while(iter.hasNext())
            res.add(iter.next());

         return res.elements();
         }
      else
         {
         return ivOrg.getParameterNames();
         }
      }

   public boolean isMultiPart()
      {
      return (ivParams != null);
      }


   /**
    * In multipart mode an unknown name gives an empty array rather than null; otherwise the
    * wrapped request's result is returned unchanged.
    */
   private String[] getParamValuesInternal(String name)
      {
      if(isMultiPart())
         {
         Vector bucket = (Vector)ivParams.get(name);
         Vector res = new Vector();
         String[] resAr;

         if(bucket != null)
            {
            for(int index=0; index < bucket.size(); index++)
               {
               MultiPartDataField mf = (MultiPartDataField)bucket.get(index);
               // String values pass through EncodeUtil.encodeInput before being returned; any
               // other value is reported as the literal text BINARY DATA, so file contents never
               // appear as a parameter string.
               if (mf.getValue() instanceof String)
                 res.add(EncodeUtil.encodeInput((String) mf.getValue()));
               else
                 res.add("BINARY DATA");
               }
            }

         resAr = new String[res.size()];
         res.copyInto(resAr);
         return resAr;
         }
      else
         {
         return ivOrg.getParameterValues(name);
         }
      }

   /**
    * Returns the first value for the name, or whatever the wrapped request gives when the body has
    * none.
    */
   private String getParamInternal(String name)
      {
      if(isMultiPart())
         {
         String resAr[] = getParamValuesInternal(name);
         // A name absent from the body falls back to the wrapped request's getParameter, so a
         // value known only to it is still found here, even though getParameterNames does not list
         // it.
         if(resAr.length == 0)
            return ivOrg.getParameter(name);
         else
            return resAr[0];
         }
      else
         {
         return ivOrg.getParameter(name);
         }
      }

   /**
    * Gives the first parsed part for the name, or null when the body has none; calling it on a
    * non-multipart request throws a RuntimeException.
    */
   public MultiPartDataField getDataFieldParameter(String name)
      {
      if(!isMultiPart())
         throw new RuntimeException("This is not a multi-part submit");

      Vector bucket = (Vector)ivParams.get(name);

      if(bucket != null)
         return (MultiPartDataField)bucket.get(0);

      return null;
      }

   public  String getAuthType()
      {
      return ivOrg.getAuthType();
      }

   public  String getContextPath()
      {
      return ivOrg.getContextPath();
      }

   public  javax.servlet.http.Cookie[] getCookies()
      {
      return ivOrg.getCookies();
      }

   public  long getDateHeader(String name)
      {
      return ivOrg.getDateHeader(name);
      }

   public  String getHeader(String name)
      {
      return ivOrg.getHeader(name);
      }

   public  Enumeration getHeaderNames()
      {
      return ivOrg.getHeaderNames();
      }

   public  Enumeration getHeaders(String name)
      {
      return ivOrg.getHeaders(name);
      }

   public  int getIntHeader(String name)
      {
      return ivOrg.getIntHeader(name);
      }

   public  String getMethod()
      {
      return ivOrg.getMethod();
      }

   public  String getPathInfo()
      {
      return ivOrg.getPathInfo();
      }

   public  String getPathTranslated()
      {
      return ivOrg.getPathTranslated();
      }

   public  String getQueryString()
      {
      return ivOrg.getQueryString();
      }

   public  String getRemoteUser()
      {
      return ivOrg.getRemoteUser();
      }

   public  String getRequestedSessionId()
      {
      return ivOrg.getRequestedSessionId();
      }

   public  String getRequestURI()
      {
      return ivOrg.getRequestURI();
      }

   public  StringBuffer getRequestURL()
      {
      return ivOrg.getRequestURL();
      }

   public  String getServletPath()
      {
      return ivOrg.getServletPath();
      }

   public  HttpSession getSession()
      {
      return ivOrg.getSession();
      }

   public  HttpSession getSession(boolean create)
      {
      return ivOrg.getSession(create);
      }

   public  Principal getUserPrincipal()
      {
      return ivOrg.getUserPrincipal();
      }

   public  boolean isRequestedSessionIdFromCookie()
      {
      return ivOrg.isRequestedSessionIdFromCookie();
      }

   public  boolean isRequestedSessionIdFromUrl()
      {
      return ivOrg.isRequestedSessionIdFromUrl();
      }

   public  boolean isRequestedSessionIdFromURL()
      {
      return ivOrg.isRequestedSessionIdFromURL();
      }

   public  boolean isRequestedSessionIdValid()
      {
      return ivOrg.isRequestedSessionIdValid();
      }

   public  boolean isUserInRole(String role)
      {
      return ivOrg.isUserInRole(role);
      }

   public  Object getAttribute(String name)
      {
      return ivOrg.getAttribute(name);
      }

   public  Enumeration getAttributeNames()
      {
      return ivOrg.getAttributeNames();
      }

   public  String getCharacterEncoding()
      {
      return ivOrg.getCharacterEncoding();
      }

   public  int getContentLength()
      {
      return ivOrg.getContentLength();
      }

   public  String getContentType()
      {
      return ivOrg.getContentType();
      }

   public  ServletInputStream getInputStream() throws IOException
      {
      return ivOrg.getInputStream();
      }

   public  Locale getLocale()
      {
      return ivOrg.getLocale();
      }

   public  Enumeration getLocales()
      {
      return ivOrg.getLocales();
      }

   public  String getParameter(String name)
      {
      return getParamInternal(name);
      }

   public  Map getParameterMap()
      {
      if(!isMultiPart())
         return ivOrg.getParameterMap();

      // Starts from a copy of the wrapped request's map and then puts each body field's values, so
      // a name present in both ends up with the body's values.
      HashMap res = new HashMap(ivOrg.getParameterMap());
      Iterator iter = ivParams.keySet().iterator();
      while(iter.hasNext())
         {
         String name = (String)iter.next();
         res.put(name, getParamValuesInternal(name));
         }
      return res;
      }

   public  Enumeration getParameterNames()
      {
      return getParamNamesInternal();
      }

   public  String[] getParameterValues(String name)
      {
      return getParamValuesInternal(name);
      }

   public  String getProtocol()
      {
      return ivOrg.getProtocol();
      }

   public  BufferedReader getReader() throws IOException
      {
      return ivOrg.getReader();
      }

   public  String getRealPath(String path)
      {
      return ivOrg.getRealPath(path);
      }

   public  String getRemoteAddr()
      {
      return ivOrg.getRemoteAddr();
      }

   public  String getRemoteHost()
      {
      return ivOrg.getRemoteHost();
      }

   public  RequestDispatcher getRequestDispatcher(String path)
      {
      return ivOrg.getRequestDispatcher(path);
      }

   public  String getScheme()
      {
      return ivOrg.getScheme();
      }

   public  String getServerName()
      {
      return ivOrg.getServerName();
      }

   public  int getServerPort()
      {
      return ivOrg.getServerPort();
      }

   public  boolean isSecure()
      {
      return ivOrg.isSecure();
      }

   public  void removeAttribute(String name)
      {
      ivOrg.removeAttribute(name);
      }

   public  void setAttribute(String name, Object o)
      {
      ivOrg.setAttribute(name, o);
      }

   public  void setCharacterEncoding(String env) throws UnsupportedEncodingException
      {
      ivOrg.setCharacterEncoding(env);
      }

    public String getLocalAddr() {
        return ivOrg.getLocalAddr();
    }

    public String getLocalName() {
        return ivOrg.getLocalName();
    }

    public int getLocalPort() {
        return ivOrg.getLocalPort();
    }

    public int getRemotePort() {
        return ivOrg.getRemotePort();
    }

   }
