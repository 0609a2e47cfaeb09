/*
 * Turns an EPASSMessage into display text. The message code is looked up in the configured message
 * bundle and used as a MessageFormat pattern. {term,N} placeholders are replaced by bundle text
 * for argument N, nested message arguments are rendered recursively, and string arguments are
 * localized before formatting. A lookup that misses falls back to the raw code or argument, and
 * any formatting failure yields a plain error string listing the raw arguments.
 */
package com.fendano.Utility;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;

public class  EPASSMessageTranslator 
{
	private final static String RESOURCEBUNDLE = "EPASS_Resource";
	 




    public String getMessageText(EPASSMessage message)
    {
        return getMessageText(message, null);
    }

	
	
   /**
    * Replaces each "{term,N}" with the bundle text keyed by the string form of argument N, or with
    * that string itself when the key is missing; an N outside the argument range appends "null".
    * Example: "Bid {term,0} closed" with argument "rfq" becomes "Bid " plus the text for key "rfq"
    * plus " closed".
    */
   private String _formatTerm(String pattern, EPASSMessage message, EPASSResourceBundle resource) {
        // We suport formatted strings of the form: {term,##}, where ## is the argument number 
        //    in message argument list
        
        String searchStart = "{term,";
        int offset = searchStart.length();
        
        String result = pattern;
        
        int start = pattern.indexOf(searchStart);
        if (start >=0) {
            // Found some instances where this should be done, so let's go do it!
            StringBuffer buffer = new StringBuffer(pattern.length());
            int end;
            
            while (start >= 0) {
                if (start > 0) {
                    // The text before the placeholder is copied, and the pattern is later cut
                    // after the closing brace, so each pass searches only the remaining tail.
                    buffer.append(pattern.substring(0, start));
                    }
                end = pattern.indexOf("}", start+offset);
                
                // If the text between "{term," and "}" is not an integer, or there is no closing
                // brace, an exception propagates and getMessageText returns error text instead.
                String argumentIdString = pattern.substring(start + offset, end).trim();
                
                int argumentId = Integer.parseInt(argumentIdString);
                Object[] arguments = message.getArguments();
                
                String name = null;
                String value = null;
                if (argumentId >= 0 && argumentId < arguments.length) {
                    name = String.valueOf(arguments[argumentId]);
                    }
                                
                if (name != null) {
                    try {
                        value = resource.getString(name);
                        }
                    catch (MissingResourceException ignore) {}
                    }                
                if (value == null) {
                    value = name;
                    }
                    
                buffer.append(value);
                    
                pattern = pattern.substring(end+1);
                start = pattern.indexOf(searchStart);
                }

            // Text after the last placeholder is appended unchanged.
            if (pattern != null && pattern.length() > 0) {
                buffer.append(pattern);
                }
        
            result = buffer.toString();
            }

        return result;
        }
    
    public String getMessageText(EPASSMessage message, Locale locale)
    {
        String result = null;
		
        // A null message yields an empty string.
        if (message == null) {
           return "";
        }
		
        EPASSResourceBundle resource = _getMessageResource(locale);
	    
        // This branch is reached when MESSAGE_RESOURCE is unset or the bundle fails to load.
        if (resource == null) {
           result = _generateErrorMessage(
		       "Internal error: unable to find message resource bundle.  Message: " + message.getMessageCode(), message);
        }
        else { 
                    String pattern = message.getMessageCode();
                    // When the code is not a key in the bundle, the code itself is used as the
                    // pattern.
                    if (pattern != null) {
                            try {
                                pattern = resource.getString(message.getMessageCode());
                            }
                            catch (MissingResourceException ignore) {
                            }
                    }
                    
		    // This MessageFormat carries the requested locale for the formatting below.
		    MessageFormat mf = new MessageFormat("");
		    if (locale != null) {
			mf.setLocale(locale);
			}
		    
            try {
                    pattern = _formatTerm(pattern,message,resource);

		    // Nested messages are translated with the same locale into a new array, so the
		    // message's own arguments are not replaced.
		    Object[] arguments = realizeEPASSMessageArguments(message.getArguments(), locale);
                    
                    // Quotes are doubled after term substitution, so every apostrophe prints
                    // literally rather than opening a MessageFormat quoted section; for example
                    // "don't {0}" with "x" formats as "don't x".
                    pattern = _doubleQuote(pattern);
                    
                    // Finally format the message and arguments.
		    mf.applyPattern(pattern);
		    // String arguments are swapped in place for their bundle text before MessageFormat
		    // fills the placeholders.
		    result = mf.format(_getLocalized(arguments, locale));
		    
	    } catch (Exception e) {
		// Any failure is reported with the pattern and raw arguments.
		result = _generateErrorMessage(pattern, message);
	    }
        }
        
        return result;
    }


    private String _doubleQuote(String pattern)
    {
        if (pattern == null) return null;
        // For example, "it's" becomes "it''s".
        return pattern.replaceAll("'", "''");
    }


    
    protected Object[] realizeEPASSMessageArguments(Object[] arguments, Locale locale) {
        if (arguments == null) {
            return null;
        }
            
        Object[] ret = new Object[arguments.length];
        // Each EPASSMessage argument becomes its own translated text; every other argument passes
        // through unchanged.
        for (int i = 0; i < arguments.length; i++) {
            Object obj = arguments[i];
            ret[i] = (obj instanceof EPASSMessage) ? getMessageText((EPASSMessage) obj, locale) : obj;
            
            if (obj instanceof EPASSMessage) {
                // Need to get to the EPASSMessage text
                ret[i] = getMessageText((EPASSMessage) obj, locale);
                }
            else {
                ret[i] = obj;
                }
	}
	return ret;
    }

	

    /**
     * Mutates the given array: each String is replaced by its text in the message bundle. If that
     * lookup throws, the EPASS_Resource bundle is tried, and if that also fails the string is kept
     * as is.
     */
    private Object[] _getLocalized(Object[] objectsToBeTranslated, Locale locale) {
	int i;
	if (objectsToBeTranslated == null) {
		return null;
	}
	for (i = 0; i< objectsToBeTranslated.length; i++) {
            if (objectsToBeTranslated[i] instanceof String) {
                try {
                        objectsToBeTranslated[i] =  _getLocalized((String)objectsToBeTranslated[i], locale);
                }
                catch (Exception ex) {
                        try{
                                EPASSResourceBundle result = null;
                    if (locale != null) {
                        result = EPASSResourceBundle.getBundle(getResourceResource(), locale);
                    }
                    else {
                        result = EPASSResourceBundle.getBundle(getResourceResource());
                    }
                    objectsToBeTranslated[i] =  result.getString((String)objectsToBeTranslated[i]);
                        }catch (Exception localex){}
                }
            }
        }
		return objectsToBeTranslated;
    }

    
    /**
     * Subclasses can override this to change the fallback bundle used for string arguments.
     */
    protected String getResourceResource() {
        return RESOURCEBUNDLE;
        }
        

	/**
	 * Returns the localized text for the given key from the message resource bundle.
	 */

	private String _getLocalized(String str, Locale locale){
			EPASSResourceBundle resource = _getMessageResource(locale);
			return resource.getString(str);
	}

	
	/**
	 * Unlike EPASSMessage's loader, this returns null on any failure instead of throwing, and
	 * getMessageText reports that as error text.
	 */
	protected EPASSResourceBundle _getMessageResource(Locale locale)
	{
	    EPASSResourceBundle result = null;
	
	    try
	    {
		    EPASSConfig config = EPASSConfig.getInstance();
	        String resourceFileName = config.getStringParameter("MESSAGE_RESOURCE");
		
		    if (resourceFileName != null) {
			    if (locale != null) {
				    result = EPASSResourceBundle.getBundle(resourceFileName, locale);
			} else {
				result = EPASSResourceBundle.getBundle(resourceFileName);
			}
		}
	    }
	    catch (Exception ignore) {
		result = null;
	    }
	
	    return (result);
	}


	// Generates a non-localized error message
	private String _generateErrorMessage(String messageString, EPASSMessage message) {

        // The result is the given text followed by the raw arguments in parentheses, e.g.
        // "Internal error: ... Message: x (a, 5)".
        StringBuffer buffer = new StringBuffer(200);
        buffer.append(messageString);

        Object[]     args;

	// Append the arguments
        args = message.getArguments();

        if (args != null &&
            args.length > 0)
        {
            buffer.append(" (");

            for (int i = 0; i < args.length; i++)
            {
                if (i > 0)
                {
                    buffer.append(", ");
                }
                buffer.append(String.valueOf(args[i]));
            }
            buffer.append(")");
        }


	return buffer.toString();

    }

}
