/*
 * Parses one part of a multipart body from its raw bytes. Header lines up to the first empty line
 * become MultiPartHeader objects keyed by header name, and the remaining bytes become the value.
 * Lines are CRLF-terminated and decoded with WebUtil.getEncoding, defaulting to UTF-8. The value
 * is kept as raw bytes when the part has a Content-Type header and as a decoded String otherwise.
 */
package com.dorsavik.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

public class MultiPartDataField {
   private HashMap ivHeaders = new HashMap();
   private Object ivData;

   public MultiPartDataField(byte[] block)  throws IOException {
      String encoding = WebUtil.getEncoding();
      if (encoding == null) encoding = "UTF-8";
      ByteArrayInputStream din = new ByteArrayInputStream(block);
      // The first line of the block is read and discarded before header parsing starts.
      String line = readLine(din, encoding);
      for (line = readLine(din, encoding); line != null && line.length() > 0; line = readLine(din, encoding)) {
         String[] tokens = Util.parse(line, ":");
         String name = tokens[0];
         String val = tokens[1];
         // At most one colon inside the value is restored; any tokens after the third are not
         // appended.
         if (tokens.length > 2)
         {
            val += ":" + tokens[2];
         }
         MultiPartHeader mph = new MultiPartHeader(name); 
         // A later header with the same name replaces the earlier one.
         ivHeaders.put(name, mph);
         // For Content-Type, the whole value is also stored as a parameter named Content-Type,
         // alongside its split parameters.
         if(null != name && name.equals("Content-Type"))
             mph.add(name,val);
         // Each ";"-separated piece becomes a parameter. For example, name="file" is stored under
         // name with its value passed through Util.removeEndQuotes, and a piece with no "=", such
         // as form-data, is stored with an empty value.
         String[] params = Util.parse(val, ";");
         for (int index=0; index<params.length; index++) {
            String param = params[index].trim();
            String[] nameVal = Util.parse(param, "=");
            String pname = nameVal[0];
            String pval = "";
            if (nameVal.length > 1) {
               pval = nameVal[1];
            }
            pval = pval.trim();
            pval = Util.removeEndQuotes(pval);
            mph.add(pname, pval);
         }
      }
      ByteArrayOutputStream bout = new ByteArrayOutputStream();
      Util.transfer(din, bout);
      MultiPartHeader h = getHeader("Content-Type");
      byte[] buff = bout.toByteArray();
      byte[] newBuff = new byte[buff.length - 2];// drop the trailing line break
      System.arraycopy(buff, 0, newBuff, 0, newBuff.length);
      if (h != null) {
         ivData = newBuff;
      } else {
         ivData = new String(newBuff, encoding);
      }
   }
   
   /**
    * Reads up to a carriage return, then consumes one more byte as the line feed without checking
    * it. The collected bytes are decoded together, so multi-byte characters stay intact.
    */
   private String readLine(ByteArrayInputStream in, String encoding) throws IOException {
      char c;
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      if (in == null) {
         throw new IOException ("Stream closed");
      }
      while (true) {
         int byt = in.read();
         if (byt == -1) {
            // end of stream: return the partial line, or null if nothing was read
            return baos.size() > 0 ? new String(baos.toByteArray(), encoding) : null;
         }
         c = (char)byt;
         if (c == '\r') {
            in.read();
            return new String(baos.toByteArray(), encoding);
         }
         baos.write(byt);
      }
   }

   public MultiPartHeader getHeader(String headerName) {
      return (MultiPartHeader)ivHeaders.get(headerName);
   }

   public Iterator getHeaderNames() {
      return ivHeaders.keySet().iterator();
   }

   public Object getValue() {
      return ivData;
   }
}
