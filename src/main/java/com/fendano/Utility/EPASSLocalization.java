package com.fendano.Utility;

import com.fendano.ApplicationServices.SessionService;
import com.fendano.ApplicationServices.UserContext;
import com.fendano.Utility.Exception.EPASSApplicationException;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.text.Collator;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;

/**
 * Localization service: resolves literals against the EPASS resource bundle
 * for the current locale and provides locale, time zone and message formatting
 * helpers.
 */
 
public class EPASSLocalization
    implements Serializable
{

	// resource bundle key
	public static final String RESOURCEBUNDLE = "EPASS_Resource";

    /**
     * Keys that failed lookup, stored as user path plus key with an empty value; static, so shared
     * by every instance and only ever added to.
     */
    private static Hashtable rbHash = new Hashtable();

    /**
     * When false, convertLiteral(literal, default) goes through the three-argument overload, which
     * skips the null-literal check.
     */
    private boolean _isTerminologyRFx = true;
    /**
     * Appended to every successful lookup in _convertLiteral; empty by default, so translations
     * are unchanged.
     */
    private String  _literalMutateDebugString = "";

    // session service object...
    private SessionService 	_sessionService = null;


    /**
     * Reads both terminology settings once per instance; later config changes are not seen by an
     * existing object.
     */
    protected EPASSLocalization(SessionService session) {
	super();
	_sessionService = session;

        EPASSConfig config = EPASSConfig.getInstance();
        _isTerminologyRFx = config.getBooleanParameter("epass.terminology.rfx", true);
        // use _literalMutateDebugString to add a string mutation (constant) to all translated
        // literals (typically useful for seeing where localized literals are used).
        _literalMutateDebugString = config.getStringParameter("epass.terminology.debug.literal_mutate_string","");
    }
	
    



    // user context...
    private transient Locale _locale = null;
    /**
     * Transient fields are lost on serialization and rebuilt lazily, e.g. the locale falls back to
     * US and the user context is refetched.
     */
    private transient UserContext _userContext = null;
    private transient EPASSResourceBundle _resourceBundle = null;
    private transient String _userLanguage = null;
    private transient String _userPath = null;
	private transient MessageFormat _messageFormat = null;
	



    /**
     * Caches the session's user context on first call; returns null with no session, and a null
     * result is fetched again next time.
     */
    public UserContext getUserContext()
     throws EPASSApplicationException
    {
	if (_userContext != null) {
	   return _userContext;
	}

        if (_sessionService == null) {
	   return null;
	}

	_userContext = _sessionService.getUserContext();
	return _userContext;
    }

    
    /**
     * Defaults to Locale.US when no locale was set and keeps it, so later calls see the same
     * locale.
     */
    public Locale getLocale()
     throws EPASSApplicationException
   {
	if (_locale == null) {
			_locale = Locale.US;
	}
	return _locale;
   }
    
    /**
     * Null parts become empty strings, so setLocale(null, null) gives a locale with empty language
     * and country, not US.
     */
    public void setLocale(String language, String country) {
	if( language == null)
		language = "";
	if( country == null)
		country = "";
	_locale = new Locale(language, country);
    }

   /**
    * Builds a new Collator on each call, so sorting follows the current locale.
    */
   public Collator getCollator()
       throws EPASSApplicationException, RemoteException
   {
	return Collator.getInstance(getLocale());
   }
   

    public void setLocale(Locale locale) 
    {
	_locale = locale;
    }



    
    /**
     * Every call returns a new instance; nothing is cached between sessions.
     */
    public static EPASSLocalization getInstance(SessionService session){
		EPASSLocalization rslt = new EPASSLocalization(session);
		return rslt;
    }

    
    /**
     * Only checks that a session service was given, not the state of that session.
     */
    public boolean isLoggedIn(){
    	return _sessionService != null;
    }
	
     private TimeZone timeZone = null;


    public void setTimeZone(TimeZone ptimezone){
	timeZone = ptimezone;
    }


    /**
     * The JVM default time zone is used and kept once nothing was set.
     */
    public TimeZone getTimeZone()
     throws EPASSApplicationException
    {
	if(timeZone != null) {
	   return timeZone;
	}
	timeZone = TimeZone.getDefault();
	return timeZone;
    }


    /**
     * Same US fallback as getLocale, and a new bundle wrapper on each call; a missing bundle
     * throws instead of returning null.
     */
    public com.fendano.Utility.EPASSResourceBundle getResourceBundle()
     throws EPASSApplicationException, RemoteException
   {
           if( null == _locale ){
               	 _locale = Locale.US;
               }
	return EPASSResourceBundle.getBundle(RESOURCEBUNDLE, _locale);
   }
    private static final String EN 		= "/en/";


    /**
     * An empty string when there is no session.
     */
    public String getTimeZoneDisplay()
     throws EPASSApplicationException
   {

       if (!isLoggedIn()) {
	  return "";
       }

       TimeZone tz = getTimeZone();

       // Daylight time is taken from the current moment, not from any date being displayed.
       boolean inDaylightSavings = tz.inDaylightTime(new java.util.Date());

       String tzID = getTimeZone().getID();
       
      // Bundle key "form.EPASSReferences.timezones.codeS." plus the zone ID; with no standard
      // label, the zone's short JDK name is used and no daylight label is tried.
      String displayS = _convertLiteral("form" + ".EPASSReferences." + "timezones." + "codeS." + tzID);
      if (displayS == null) {
	  String tzDisplay = getTimeZone().getDisplayName(getTimeZone().inDaylightTime(new java.util.Date()), TimeZone.SHORT);
	  return tzDisplay;
       }

       if (inDaylightSavings) {
          // The daylight label is tried only when a standard label exists and daylight time is in
          // effect; without it the standard label is kept.
          String displayD = _convertLiteral("form" + ".EPASSReferences." + "timezones." + "codeD." + tzID);
          if (displayD != null) {
	     return displayD;
	  }
       }

       return displayS;
   }


   public String getTimeZoneDisplayLong()  throws EPASSApplicationException, RemoteException{

       // See if there is a label for long name of the timezone (not likely)
      String displayS = null;
      // displayS is always null here, so this method always returns the JDK long display name.
      if (displayS == null) {
	  String tzDisplay = getTimeZone().getDisplayName(getTimeZone().inDaylightTime(new java.util.Date()), TimeZone.LONG);
	  return tzDisplay;
       }

       return displayS;
    }




    public static String removeApplicationPrefix(String s) {
	return s;
    }




    public static String getRequestURI(HttpServletRequest req) {
	return req.getRequestURI();
    }




    public static String addApplicationPrefix(String s) {
	return s;
    }


    
    /**
     * The stored code is wrapped in slashes without changing the field: with "fr" stored, every
     * call gives "/fr/". Unset gives "/en/".
     */
    public String getUserLanguageCode() {
	String code;
	if (_userLanguage == null) {
	   code = "/en/";
	}
	else {
	   code = "/" +  _userLanguage + "/";
	}

        return code;
    }
    


    public void setUserPath(String path) {
	_userPath = path;
    }




    /**
     * Fixed after the first call; once set, later language changes are not reflected.
     */
    public String getUserPath() {
	if (_userPath == null) {
	   _userPath = getUserLanguageCode();
    	}
	return _userPath;
    }



    /**
     * Used for converting UI constants
     */
	
	 public String convertServicesLiteral(String literal)
     throws EPASSApplicationException
   {
		// Prefixes the key with "form.EPASSReferences.title." and resolves it with the default and
		// debug rules of convertLiteral.
		return convertLiteral("form.EPASSReferences.title." + literal);
   }

	
	 public String[] convertServicesLiteral(String[] literal)
     throws EPASSApplicationException, RemoteException
   {
		// The array form adds the separating dot itself, so the prefix has no trailing dot.
		return convertLiteral(literal, "form.EPASSReferences.title");
   }
 
 /**
	* Looks up a services literal under the services prefix; returns null
	* when the key is not in the resource bundle.
	*/
	
	 public String _convertServicesLiteral(String literal)
     throws EPASSApplicationException
   {
		return _convertLiteral("form.EPASSReferences.title." + literal);
   }
      
    /**
     * Returns the translation plus the debug suffix, or null when the key is missing or the lookup
     * fails.
     */
    public String _convertLiteral(String literal)
     throws EPASSApplicationException
   {
   
	 // Spaces in the key become underscores: "Save As" is looked up as "Save_As".
	 String cvtLiteral = literal;
	    
    try {
                     if (literal.indexOf(' ') > -1) {
                         cvtLiteral = literal.replace(' ', '_');
                     }

				// The resolved bundle is stored in a field, replaced on every call.
				_resourceBundle = getResourceBundle();
				if (_resourceBundle == null) {
	   					return literal;
					}

				literal = _resourceBundle.getString(cvtLiteral);
                return literal + _literalMutateDebugString;
	} 
	    catch (Exception mre) {
	     	
	     	// The missing key is recorded under user path plus converted key, e.g. "/en/Save_As".
	     	try {  
		    String rbCode = getUserPath() + cvtLiteral;

	      	// Locks only this instance while the Hashtable is shared; Hashtable's own methods are
	      	// synchronized.
	      	synchronized (this) {
		   // remember keys that are missing from the resource bundle
		   if (!rbHash.containsKey(rbCode)) {
		      rbHash.put(rbCode, "");
		   }
	     	} 
	   } catch (Exception x) { ; };
    
            // Null tells callers the key was not found, so they can choose a default.
            return null;
	}


    }

	/**
	 * returns converted literal predicated on property key set with a prefix (which is 
	 * used by default in debugging mode).
	 */

	 public String convertLiteral(String literal)
     throws EPASSApplicationException
   {
		// See if in debugging mode and if so put a '?' around each literal.
		
		boolean START_LITERAL_DEBUG_MODE = EPASSConfig.getInstance().getBooleanParameter("epass.debug.severity.localization",false);
		// The flag is read from config on each call, so toggling it affects later lookups without
		// a restart.
		if (START_LITERAL_DEBUG_MODE) {
			return this.convertLiteral(literal, "?" + literal + "?");
		}
		else {
	
			// Without debug mode, a missing key returns the key itself.
			return this.convertLiteral(literal, literal);
		}
    }



	/**
	 * returns converted literal predicated on property key set with a prefix
	 */

	 public String convertLiteral(String literal, String defaultString)
     throws EPASSApplicationException
   {
	// With this flag off, the null-literal check below is skipped.
	if(this._isTerminologyRFx == false ) {
		return convertLiteral(literal, defaultString, false);
	}

	// A null key returns the default with no lookup.
	if( literal == null )
		return defaultString;

	String cvtLiteral = _convertLiteral(literal);
	if (cvtLiteral == null) {
	   return defaultString;
	}
	return cvtLiteral;
   }


	/**
	 * Returns a converted literal.
   */
	
	 public String convertLiteral(String literal, boolean isReplaceRFI)
    throws EPASSApplicationException
  {
		// Always uses "?key?" as default, whatever the debug setting; isReplaceRFI is not used by
		// the called overload.
		return this.convertLiteral(literal, "?" + literal + "?", isReplaceRFI);
  }

	/**	 
	 * Returns a converted literal.
   */
	
	
	 public String convertLiteral(String literal, String defaultString, boolean isReplaceRFI)
     throws EPASSApplicationException
   {	
    
        // A null literal makes _convertLiteral throw NullPointerException from indexOf, outside
        // its try block.
        String ctx_cvtLiteral = _convertLiteral(literal);
		if (ctx_cvtLiteral == null) {
		   return defaultString;
		}
		return ctx_cvtLiteral;	
   }

	public String formatMessage(String pattern, Object[] parms)
     throws EPASSApplicationException, RemoteException
  {
		// Static MessageFormat.format uses the JVM default locale, not this object's locale.
		return MessageFormat.format(pattern, parms);
  }

	/**
	 * Cached and created on the first call, so later setLocale calls do not change this formatter.
	 */
	public MessageFormat getMessageFormat()
     throws EPASSApplicationException, RemoteException
   {
		if (_messageFormat == null) {
	   		_messageFormat = new MessageFormat("");
	   		_messageFormat.setLocale(this.getLocale());
	   		}
		return _messageFormat;
   }



	 public String convertLiteral(String pattern, Object[] args)
     throws EPASSApplicationException, RemoteException
   {
		// The pattern is translated first, then filled in; a missing key formats the key text
		// itself.
		return formatMessage(convertLiteral(pattern), args);
   }



	/**
	 * Converts a String array of literals into the language specific equivalents.
	 */
	
	 public String[] convertLiteral(String[] literal)
     throws EPASSApplicationException, RemoteException
   {
		return convertLiteral(literal, null);
   }



	/**
	 * Converts a String array of literals into the language specific equivalents using
	 * a prefix for each key.
	 */
	
	 public String[] convertLiteral(String[] literal, String sprefix)
     throws EPASSApplicationException, RemoteException
   {
		// A null prefix means no prefix; an empty prefix becomes "." and is turned back to null
		// below, so "" and null behave alike.
		String prefix = sprefix == null ? null : sprefix + ".";
	    if (prefix != null && prefix.length() == 1) {
		prefix = null;
	    }

	// A null array throws NullPointerException; an empty one gives an empty result.
	String[] result = new String[ literal.length ];
    if (prefix != null) {
		for (int x=0; x < literal.length; x++) {
			result[x] = convertLiteral(prefix + literal[x]);
			}
    }
    else {
		for (int x=0; x < literal.length; x++) {
			result[x] = convertLiteral(literal[x]);
			}
    }

    return result;
    }	
}
