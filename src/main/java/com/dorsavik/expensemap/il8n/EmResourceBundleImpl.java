/*
 * Adapts a java.util.ResourceBundle and a fixed Locale to EmResourceBundle. Text lookups read the
 * bundle and pass the entry through java.text.MessageFormat. The number methods build a fresh ICU
 * formatter from the stored locale on every call. EmLocalizationManager.getBundle creates these
 * objects, and they keep no other state.
 */
package com.dorsavik.expensemap.il8n;

import com.ibm.icu.text.DecimalFormat;
import com.ibm.icu.text.DecimalFormatSymbols;
import com.ibm.icu.text.NumberFormat;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

class EmResourceBundleImpl implements EmResourceBundle{

	public EmResourceBundleImpl(ResourceBundle bundle, Locale locale) {
		currentLocale = locale;
		resourceBundle = bundle;
	}
	
	@Override
	public Object getObject(String key) {
		return resourceBundle.getObject(key);
	}

	@Override
	public String getValue(String key) {
		String val = resourceBundle.getString(key);
		// Even with no arguments the entry goes through MessageFormat, so a doubled apostrophe
		// comes out as one and a {0} placeholder is left as written.
		return MessageFormat.format(val, (Object[])null);
	}

	@Override
	public String getValue(String key, Object... args) {
		String val = resourceBundle.getString(key);
		return MessageFormat.format(val, args);
	}

	@Override
	public String format(Locale locale, String pattern, Double value) {
		NumberFormat nf = NumberFormat.getNumberInstance(locale);
		// Applying the pattern keeps the locale's own separators; for example, pattern #,##0.00 on
		// 1234.5 gives 1,234.50 for Locale.US.
		DecimalFormat df = (DecimalFormat)nf; 
		df.applyPattern(pattern);
		return df.format(value);
	}

	@Override
	public String format(String pattern, Double value) {
		// Uses currentLocale's symbols.
		DecimalFormat myFormatter = new DecimalFormat(pattern, new DecimalFormatSymbols(currentLocale));
		return myFormatter.format(value);
	}

	@Override
	public String format(Double value) {
		NumberFormat numberFormatter = NumberFormat.getNumberInstance(currentLocale);
		return numberFormatter.format(value);
	}


	@Override
	public String formatCurrency(Double value) {
		NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(currentLocale);
		return currencyFormatter.format(value);		
	}


	@Override
	public String formatPercentage(Double percent) {
		// The value is scaled by 100, so 0.256 under Locale.US gives 26%.
		NumberFormat percentFormatter = NumberFormat.getPercentInstance(currentLocale);
		return percentFormatter.format(percent);
	}


	private Locale currentLocale=null;
	private ResourceBundle resourceBundle = null;
}
