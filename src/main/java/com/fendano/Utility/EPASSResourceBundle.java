/*
 * Wraps a standard ResourceBundle that is loaded at construction, so a missing bundle surfaces as
 * MissingResourceException from getBundle. It provides string lookup by key and a list copy of the
 * keys.
 */
package com.fendano.Utility;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This class is a wrapper to the ResourceBundle class.
 */

public class EPASSResourceBundle {

	ResourceBundle bundle = null;


	private EPASSResourceBundle(String baseName, Locale locale)
                throws MissingResourceException
	{

		bundle = ResourceBundle.getBundle(baseName, locale);
	}


	public static final EPASSResourceBundle getBundle(String baseName)
                throws MissingResourceException
	{

		return getBundle(baseName, Locale.getDefault());
	}


	public static final EPASSResourceBundle getBundle(String baseName, Locale locale)
                throws MissingResourceException
	{

		// Each call creates a new wrapper; any reuse of loaded bundles comes from
		// ResourceBundle.getBundle's own cache.
		return new EPASSResourceBundle(baseName, locale);
	}


	/**
	 * The list includes keys inherited from parent bundles, as ResourceBundle.getKeys does.
	 */
	public List getKeys() {
		List rslt = new ArrayList();
		Enumeration enumVar = bundle.getKeys();
		while (enumVar.hasMoreElements()) {
			Object val = enumVar.nextElement();
			rslt.add(val);
		}
		return rslt;
	}

    public final String getString(String key)
      throws MissingResourceException {

        String rslt = null;
		// A key that is absent throws MissingResourceException.
		rslt = bundle.getString(key);
		return rslt;
	}
}
