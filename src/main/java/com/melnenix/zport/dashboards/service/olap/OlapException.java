package com.melnenix.zport.dashboards.service.olap;

import com.melnenix.zport.dashboards.util.il8n.EmLocalizationManager;

import java.util.Locale;

/**
 * Carries a localization key next to the usual message and cause.
 */
@SuppressWarnings("nls")
public class OlapException extends Exception {

	private static final long serialVersionUID = 8953949808874038357L;
	/**
	 * An error key that marks the exception as coming from an empty result set.
	 */
	public static final String OLAP_LMYRA_EMPTY_RESULTSET = "errkey.lmyra.empty.resultset";
	
	
	// String Code to look-up localized message.
	private String i18Key = null;
	
	/**
	 * Set only in the constructor, and only when errKey equals the empty-resultset key.
	 */
	private boolean emptyResultSetException = false; 
	
	public OlapException(String errKey, String message, Throwable cause) {
		super(message, cause);
		i18Key = errKey;
		
		if(OLAP_LMYRA_EMPTY_RESULTSET.equals(errKey)){
			emptyResultSetException = true; 
		}
	}

	public boolean isEmptyResultSetException() {
		return emptyResultSetException;
	}
	
	/**
	 * Looks up the message for the stored key in the messages bundle.
	 * 
	 * @param locale
	 *            Locale object
	 * @return Localized message, or an empty string if no key is set
	 */
	public String getLocalizedMessage(Locale locale) {
		// A null or empty key gives an empty string; an unknown key makes the bundle lookup throw
		// MissingResourceException.
		String errMessage = "";
		if (i18Key != null && !i18Key.equals("")) {
			errMessage = EmLocalizationManager.getBundle("ExpensemapMessagesBundle",locale).getString(i18Key);
		}

		return errMessage;
	}
}
