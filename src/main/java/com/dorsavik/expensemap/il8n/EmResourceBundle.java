/*
 * Declares what a caller can ask of a localized message bundle: text by key, with optional
 * arguments, and Double values formatted as plain, patterned, currency or percent strings.
 */
package com.dorsavik.expensemap.il8n;

import java.util.Locale;

public interface EmResourceBundle {
	public Object getObject(String key);
	public String getValue(String key);
	public String getValue(String key,Object ... args);
	public String format(Locale locale, String pattern, Double value);
	public String format(String pattern, Double value);
	public String format(Double value);
	public String formatCurrency(Double value);
	public String formatPercentage(Double percent);
}
