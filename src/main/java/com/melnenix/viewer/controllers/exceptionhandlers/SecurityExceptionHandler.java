package com.melnenix.viewer.controllers.exceptionhandlers;

import com.dorsavik.expensemap.framework.exception.ViewerAuthorizationException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ExceptionHandler;
import org.apache.struts.config.ExceptionConfig;

/**
 * Should intercept authorization exceptions
 */
public class SecurityExceptionHandler extends ExceptionHandler
{
    /**
     * Builds the forward and message for an exception; the message key comes from the exception,
     * its text, or the ExceptionConfig key, in that order of type checks.
     */
    public ActionForward execute(Exception ex,
		    			ExceptionConfig	ae,
		    			ActionMapping 		mapping,
		    			ActionForm 			formInstance,
		    			HttpServletRequest 	request,
		    			HttpServletResponse response)
    throws ServletException
    {
        ActionForward forward = null;
        ActionMessage error = null;
        String property = null;
        String path = null;

        // Any failure while building the forward or message falls back to the Struts default
        // handling of the same exception.
        try
        {
            // Get the target mapping from the ExceptionConfig.
            if (ae.getPath() != null)
                path = ae.getPath();
            else
                path = mapping.getInput();

            // Construct the forward object
            forward = new ActionForward(path);

            // Figure out what kind of error message to construct depending
            // on the type of exception
            if (ex instanceof ViewerAuthorizationException)
            {
                // A key carried by the exception takes precedence over the configured one; a null
                // key falls back to ae.getKey().
                ViewerAuthorizationException vaException = ( ViewerAuthorizationException)ex;

                //Try and get the il8n key specified in the exception
                String il8nKey = vaException.getIl8nKey();

                // If exception does not have il8n key specified then use the default one from ExceptionConfig
                if (il8nKey ==null)
                    il8nKey = ae.getKey();

                // Construct a new message based il8n key from exception or the key from ExceptionConfig
                error = new ActionMessage(il8nKey);
            }
            else if (ex instanceof com.dorsavik.acl.util.SecurityException)
            {
            	// The exception's message text is used directly as the message key.
            	error = new ActionMessage(ex.getMessage());
            }
            else
            	error = new ActionMessage(ae.getKey());

            // Store the exception.
            storeException(request, property, error, forward, ae.getScope());
            // property is never assigned, so the message is stored under a null property.
            return forward;
        }
        catch (Exception err)
        {
            return super.execute(ex, ae, mapping, formInstance, request, response);
        }
    }
}
