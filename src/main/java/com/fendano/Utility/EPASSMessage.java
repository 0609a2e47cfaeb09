/*
 * Holds a message code with optional positional arguments and a link to a following message, and
 * loads the message resource bundle named by the MESSAGE_RESOURCE configuration parameter. The
 * static loader picks the locale-specific bundle when a locale is given and the default bundle
 * otherwise, and turns any load failure into a runtime exception. setArgument grows the argument
 * array on demand, and the string methods render the code, and optionally the arguments, for
 * diagnostics.
 */
package com.fendano.Utility;

import com.fendano.Utility.Exception.EPASSRuntimeException;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Locale;

public class EPASSMessage
  implements Serializable
{

    //
    // Statics
    //
    public static EPASSResourceBundle getMessageResource(Locale locale)
    {
        // The bundle name is read from configuration on each call, and the lookup is then
        // delegated to the loader below.
        return _getMessageResource(locale, _getResourceFileName());
    }

    protected static EPASSResourceBundle _getMessageResource(Locale locale, String resourceName)
    {
        EPASSResourceBundle result = null;

        try
        {
            // A null resource name skips loading, so the result is null rather than an exception.
            if (resourceName != null)
            {
                if (locale != null)
                {
                    result = EPASSResourceBundle.getBundle(resourceName, locale);
                }
                else
                {
                    // Without a locale, the wrapper falls back to the JVM default locale.
                    result = EPASSResourceBundle.getBundle(resourceName);
                }
            }
            return (result);
        }
        catch (Exception e)
        {
            e.printStackTrace(System.out);
            // Any failure, including a missing bundle, is printed to standard output and rethrown
            // unchecked with the code err.message.load_resource.
            throw new EPASSRuntimeException("err.message.load_resource", null, e);
        }
    }

    protected static String _getResourceFileName()
    {
        EPASSConfig config = EPASSConfig.getInstance();
        String resourceFileName = config.getStringParameter("MESSAGE_RESOURCE");

        return (resourceFileName);
    }


    //
    // Attributes
    //
    private String 	       _messageCode;
    private Object[]              _arguments;
    /**
     * Set only through setNextMessage; neither string method follows this link.
     */
    private EPASSMessage _nextMessage;

    
    //
    // Construction
    //

    public EPASSMessage()
    {
	this._messageCode = null;
        this._arguments   = null;
    }



    public EPASSMessage(String messageCode)
    {
        this(messageCode, null);
    }



    public EPASSMessage(String messageCode, Object[] arguments)
    {
	this._messageCode = messageCode;
        this._arguments   = arguments;
    }



    //
    // EPASSMessage implementation
    //
    
    public String getMessageCode()
    {
        return this._messageCode;
    }



    public Object[] getArguments()
    {
        return this._arguments;
    }



    public EPASSMessage getNextMessage()
    {
        return this._nextMessage;
    }



    public String getTag()
    {
        return "EPASSMessage";
    }



    @Override
    public String toString()
    {
        return this.toShortString();
    }



    public String toShortString()
    {
        String result;

        result =
            "(" +
            this.getTag() +
            ", " +
            this.getMessageCode() +
            ")";

        return result;
    }



    public String toLongString()
    {
        StringBuffer buffer = new StringBuffer(100);
        Object[]     args;

        buffer.append("(");
        buffer.append(this.getTag());
        buffer.append(", ");
        buffer.append(this.getMessageCode());

        // Append the arguments
        args = this.getArguments();

        // Arguments are shown only when present and non-empty, e.g. code "x" with arguments "a"
        // and 5 gives "(EPASSMessage, x, args = (a, 5))".
        if (args != null &&
            args.length > 0)
        {
            buffer.append(", args = (");

            for (int i = 0; i < args.length; i++)
            {
                if (i > 0)
                {
                    buffer.append(", ");
                }
                // String.valueOf renders null slots as "null".
                buffer.append(String.valueOf(args[i]));
            }
            buffer.append(")");
        }

        buffer.append(")");
        
        return buffer.toString();
    }




    public void setNextMessage(EPASSMessage message)
    {
        this._nextMessage = message;
    }




    public void setArgument(int index, Object argument)
    {
        if (index >= 0)
        {
            // The array is reallocated when absent or too short, to at least three slots, e.g.
            // index 5 on a two-element array gives length 6 with the old two copied and the rest
            // null.
            if ((_arguments == null) ||
                (index >= _arguments.length))
            {
                Object[] oldArguments = _arguments;
                this._arguments = new Object[Math.max(3, index + 1)];
                java.util.Arrays.fill(this._arguments, null);

                if (oldArguments != null)
                {
                   for (int i = 0; i < oldArguments.length; i++)
                   {
                      this._arguments[i] = oldArguments[i];
                   }
                }
            }
            
            this._arguments[index] = argument;
        }
        else
        {
            // Negative indexes are rejected.
            throw new IndexOutOfBoundsException();
        }
    }




    /**
     * Prints "(EPASSMessage, err.auction.exist, args = (arg1, 5, null))", because the first
     * setArgument allocates three slots and only two are filled.
     */
    public static void main(String[] args)
    {
        EPASSMessage msg = new EPASSMessage("err.auction.exist");
        msg.setArgument(0, "arg1");

        msg.setArgument(1, new Integer(5));

        System.out.println(msg.toLongString());
    }








}
