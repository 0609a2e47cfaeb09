package com.melnenix.zport.common.xml.parser;

import java.io.PrintWriter;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Parser error handler of XMLUtil: writes warnings and errors to the writer it is given;
 * errors and fatal errors also stop the parse.
 */
public class XMLErrorHandler implements ErrorHandler {

  private PrintWriter out;

  public XMLErrorHandler(PrintWriter out) {
    this.out = out;
  }

  public void warning(SAXParseException spe) throws SAXException {
    out.println("Warning: " + getParseExceptionInfo(spe));
  }

  public void error(SAXParseException spe) throws SAXException {
    String message = "Error: " + getParseExceptionInfo(spe);
    out.println(message);
    // Throwing stops the parse even on recoverable errors such as validation errors; warnings let
    // it go on.
    throw new SAXException(message);
  }

  public void fatalError(SAXParseException spe) throws SAXException {
    String message = "Fatal Error: " + getParseExceptionInfo(spe);
    out.println(message);
    // The new SAXException carries only the text, not the SAXParseException or its location.
    throw new SAXException(message);
  }

  /**
   * Builds a message such as "URI=file.xml Line=12: message".
   */
  private String getParseExceptionInfo(SAXParseException spe) {
    String systemId = spe.getSystemId();
    if (systemId == null) {
      // Input without a system id shows as URI=null in the message.
      systemId = "null";
    }
    return "URI=" + systemId + " Line=" + spe.getLineNumber() + ": " + spe.getMessage();
  }
}
