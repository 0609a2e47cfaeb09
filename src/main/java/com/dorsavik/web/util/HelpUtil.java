package com.dorsavik.web.util;

import java.util.Locale;

/**
 * Defines an interface for generating the help url
 * 
 * 
 */
public interface HelpUtil {
	/**
	 * Obtain the help URL for the specified topic and locale.
	 * 
	 * @param topic
	 *            in the help file
	 * 
	 * @param locale
	 *            to retrieve the help locale for
	 */
	public String getHelpURL(String topic, Locale locale) throws Exception;
}
