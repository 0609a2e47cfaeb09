package com.melnenix.viewer.feedback.util;

import com.dorsavik.expensemap.framework.logger.ClassLogger;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * This class is a default XML SAX parser error handler.
 */
public class EmErrorHandler implements ErrorHandler {

    private static final ClassLogger logger = ClassLogger.getInstance(EmErrorHandler.class);


    /**
     * Private so that callers share the single stateless instance from getInstance.
     */
    private EmErrorHandler(){

    }
    private static EmErrorHandler instance = new EmErrorHandler() ;

    /**
     * Obtain an instance of the default error handler
     * @return an instance of the default error handler
     */
    public static EmErrorHandler getInstance(){
        return instance ;
    }

    /**
     * Handle a warning
     * @param exception the parse exception
     * @throws org.xml.sax.SAXException if any
     */
    public void warning(SAXParseException exception) throws SAXException {
        // Warnings are logged but not rethrown, so parsing continues past them.
        logger.error("warning",exception.getMessage(),exception);
    }

    /**
     * Handle an error
     * @param exception the parse exception
     * @throws org.xml.sax.SAXException if any
     */
    public void error(SAXParseException exception) throws SAXException {
        logger.error("error",exception.getMessage(),exception);
        // Rethrowing stops the parse; recoverable errors are treated as fatal here.
        throw new SAXException ( getParseExceptionInfo ( exception ) );
    }

    /**
     * Handle a fatal error
     * @param exception the parse exception
     * @throws org.xml.sax.SAXException if any
     */
    public void fatalError(SAXParseException exception) throws SAXException {
        logger.error("fatalError",exception.getMessage(),exception);
        throw new SAXException ( getParseExceptionInfo ( exception ) );
    }

    /**
     * Builds a message such as "URI=file.xml Line=12: message"; a missing system id prints as
     * "null".
     */
    private String getParseExceptionInfo ( SAXParseException spe ) {

        String systemId = spe.getSystemId();
        if (systemId == null) {
            systemId = "null";
        }
        StringBuffer info =  new StringBuffer ();
        info.append ( "URI=" ).append ( systemId );
        info.append ( " Line=" ).append ( spe.getLineNumber() );
        info.append( ": " ).append (spe.getMessage() ) ;
        return info.toString();

    }
}
