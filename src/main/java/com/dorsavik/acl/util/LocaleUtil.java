/*
 * Static helpers that turn locale strings such as "en_US" into Locale objects and check them
 * against the pipe-separated supported-locale list read from AppLoginProperties. The list is
 * parsed either into raw strings for matching or into list items for form controls, which
 * renderList writes as a SELECT plus one hidden input per item. Locales for user ids are looked up
 * in the "supported.extensions.for.allianz" ACL setting, whose entries take the form "key:locale".
 * Configuration read failures are rethrown as EmSystemException.
 */
package com.dorsavik.acl.util;

import com.dorsavik.expensemap.framework.exception.EmSystemException;
import com.dorsavik.expensemap.view.FormatUtil;
import com.dorsavik.sso.EmSsoUtil;
import com.dorsavik.util.EncodeUtil;
import com.dorsavik.util.Util;
import com.dorsavik.util.WebUtil;
import com.dorsavik.web.CollectionPropertyValue;
import com.dorsavik.web.DefaultCollectionPropertyValue;
import com.dorsavik.web.DefaultListItem;
import com.dorsavik.web.FormPropertyMetadata;
import com.dorsavik.web.ListItem;

import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.util.LabelValueBean;

public class LocaleUtil {
	public static final String CURRENCY_SYMBOL_DEFAULT = "default";
	public static final String DEFAULT_LOCALE = "en_US";
	public static final String ALLIANZ_STRING = "allianz";

	public static String getLocaleString(Locale locale) {
		if (locale == null)
			return null;

		return locale.toString();
	}

	/**
	 * Null gives Locale.US, and up to three underscore-separated parts become language, country
	 * and variant; e.g. "en_US" gives ["en","US"] and then new Locale("en","US"), while "fr" gives
	 * a language-only locale.
	 */
	public static Locale getLocale(String lang) {
		if (null == lang)
			return Locale.US;
		String[] parts = Util.parse(lang, "_");
		if (parts.length == 3) {
			return new Locale(parts[0], parts[1], parts[2]);
		}
		if (parts.length == 2) {
			return new Locale(parts[0], parts[1]);
		}
		return new Locale(parts[0], "");
	}

	/**
	 * Appends one item per entry, without clearing items already in localeCol. Each entry is
	 * trimmed and normalised through getLocale, so the item name is Locale.toString() and the
	 * label is the display language in the JVM default locale plus the country code, e.g. "de_DE"
	 * gives "German:DE".
	 */
	private static void getSupportedLocales(CollectionPropertyValue localeCol,
			String supportedLocale) {
		if (supportedLocale != null) {
			String[] parts = Util.parse(supportedLocale, "|");
			for (int index = 0; index < parts.length; index++) {
				String lang = parts[index].trim();
				Locale locale = getLocale(lang);
				localeCol.add(new DefaultListItem(locale.toString(), locale
						.getDisplayLanguage()
						+ ":" + locale.getCountry()));
			}
		}
	}

	public static void populateSupportedLocales(
			CollectionPropertyValue localeCol, Locale appLocale,
			String supportedLocale) {
		getSupportedLocales(localeCol, supportedLocale);

		// Selection is skipped on an empty collection, since get(0) would fail there; without an
		// app locale, the first item becomes the selected one.
		if (localeCol.size() > 0) {
			if (appLocale == null) {
				localeCol.get(0).setSelected(true);
			} else {
				// Selects by toString(), the same form getSupportedLocales uses for item names.
				localeCol.setSelected(appLocale.toString());
			}
		}
	}

	public static void renderList(CollectionPropertyValue colPropValue,
			FormPropertyMetadata propMeta, Writer out) {
		PrintWriter pout = new PrintWriter(out);

		pout.print("  <SELECT");
		pout.print("   name=\"" + propMeta.getEncodeName() + "\"");
		pout.print("   id=\"" + propMeta.getEncodeName() + "\"");
		pout.print("   size=\"" + propMeta.getHeight() + "\"");
		pout.println(">");
		if (colPropValue != null) {
			for (int index = 0; index < colPropValue.size(); index++) {
				ListItem item = colPropValue.get(index);
				pout.print("  <OPTION");
				// Option values are HTML-encoded so quotes or angle brackets in a name cannot
				// break the attribute.
				pout.print("   value=\""
						+ EncodeUtil.htmlEncode(item.getName()) + "\"");
				if (item.getSelected()) {
					pout.print(" SELECTED ");
				}
				pout.print(">");
				// Display names are HTML-encoded as printed; the items keep their own text.
				pout.print("" + EncodeUtil.htmlEncode(item.getDisplayName()));
				pout.println("</OPTION>");
			}
		}
		pout.println("</SELECT>");

		// The hidden inputs go after the closing SELECT tag and carry every item, not only the
		// selected one.
		renderAvailListItems(pout, propMeta, colPropValue);
	}

	private static void renderAvailListItems(PrintWriter pout,
			FormPropertyMetadata propMeta, CollectionPropertyValue colProp) {
		final String charSet = WebUtil.getEncoding();
		// Falls back to UTF-8 when WebUtil reports no encoding.
		final String encoding = (null == charSet) ? "UTF-8"
				: charSet;

		for (int index = 0; index < colProp.size(); index++) {
			ListItem item = colProp.get(index);
			// Every input shares this name, so the request carries them as repeated values of one
			// parameter.
			String keyName = propMeta.getEncodeName() + "_option";
			String itemName = item.getName();
			// Null name or label becomes "" so URLEncoder is never given null.
			if (itemName == null) {
				itemName = "";
			}
			String displayName = item.getDisplayName();
			if (displayName == null) {
				displayName = "";
			}
			try {
				// Value is "name=label" with each side URL-encoded, e.g. "en_US" and "English:US"
				// give "en_US=English%3AUS".
				final String val = URLEncoder.encode(itemName, encoding) + "="
						+ URLEncoder.encode(displayName, encoding);
				final String type = "hidden";
				pout.print("<INPUT");
				pout.print(" type=\"" + type + "\"");
				pout.print(" name=\"" + keyName + "\"");
				pout.print(" id=\"" + keyName + "\"");
				pout.print(" value=\"" + val + "\"");
				pout.println(">");
			} catch (UnsupportedEncodingException e) {
				throw new EmSystemException("errkey.encodingexception."
						+ "10001", "Encoding failed", e);
			}
		}
	}

	/**
	 * True on an exact match with a configured entry, or, when the language part of the input has
	 * two characters, on any entry with the same language part; e.g. with "en_US|fr_FR", "fr_CA"
	 * is accepted. Entries are not trimmed here.
	 */
	private static boolean isSupportedLanguage(String locale) {
		boolean bResult = false;
		try {
			AppLoginProperties appLoginProperties = new AppLoginProperties();
			String supportedLocales = appLoginProperties.getSupportedLocale();

			String[] arrLocaleStrs = Util.parse(supportedLocales, "|");
			for (int i = 0; (arrLocaleStrs != null) && i < arrLocaleStrs.length; i++) {
				String supportedLang = arrLocaleStrs[i];
				if (supportedLang.equals(locale)) {
					return true;
				} else {
					if (locale.split("_")[0].length() == 2) {
						if (supportedLang.split("_")[0].equals(locale
								.split("_")[0])) {
							return true;
						}
					}
				}
			}

		} catch (Exception e) {
			throw new EmSystemException("errkey.unknown.10001",
					"Failed to get AppLoginProperties.", e);
		}

		return bResult;
	}

	/**
	 * Uses the same two rules as isSupportedLanguage, but returns the matching configured entry
	 * instead of a flag. The exact check runs over the whole list before the language scan, so an
	 * exact entry wins over an earlier language-only match, e.g. "fr_CA" with "fr_FR|fr_CA" gives
	 * "fr_CA". Returns null when nothing matches.
	 */
	private static String getSupportedLanguage(String locale) {
		String bResult = null;

		try {
			AppLoginProperties appLoginProperties = new AppLoginProperties();
			String supportedLocales = appLoginProperties.getSupportedLocale();

			String[] arrLocaleStrs = Util.parse(supportedLocales, "|");

			List<String> localeList = Arrays.asList(arrLocaleStrs);
			if (localeList.contains(locale)) {
				return locale;
			}

			for (int i = 0; (arrLocaleStrs != null) && i < arrLocaleStrs.length; i++) {
				String supportedLang = arrLocaleStrs[i];
				if (locale.split("_")[0].length() == 2) {
					// if locale matches first two characters of supported lang
					if (supportedLang.split("_")[0].equals(locale.split("_")[0])) {
						return supportedLang;
					}
				}
			}

		} catch (Exception e) {
			throw new EmSystemException("errkey.unknown.10001",
					"Failed to get AppLoginProperties.", e);
		}

		return bResult;
	}

	public static Locale getSupportedLocale(String strLocale) {
		Locale espLocale = Locale.US;
		if (strLocale != null) {
			// The flag check comes first, so getSupportedLanguage is only called once a match
			// exists, and its result is the matched entry rather than the caller's string; e.g.
			// "fr_CA" can become the fr_FR locale.
			if (isSupportedLanguage(strLocale)) {
				String strSupportedLocale = getSupportedLanguage(strLocale);
				espLocale = getLocale(strSupportedLocale);
			}

		}

		return espLocale;
	}

	/**
	 * Unlike the string checks, this builds the trimmed, normalised item list and compares its
	 * names with locale.toString(). Exceptions inside the loop are also wrapped as
	 * EmSystemException.
	 */
	public static boolean isSupportedLocale(Locale locale) {
		boolean bResult = false;
		CollectionPropertyValue localeCol = new DefaultCollectionPropertyValue();
		try {
			AppLoginProperties appLoginProperties = new AppLoginProperties();
			String supportedLocales = appLoginProperties.getSupportedLocale();
			getSupportedLocales(localeCol, supportedLocales);
			for (int i = 0; (localeCol != null) && i < localeCol.size(); i++) {
				DefaultListItem defaultListItem = (DefaultListItem) localeCol
						.get(i);
				if (defaultListItem.getName().equals(locale.toString())) {
					return true;
				}
			}
		} catch (Exception e) {
			throw new EmSystemException("errkey.unknown.10001",
					"Failed to get AppLoginProperties.", e);
		}

		return bResult;
	}

	public static String getLocaleLanguage(Locale locale) {
		boolean bResult = isSupportedLocale(locale);
		// Unsupported locales collapse to "en_US".
		return bResult ? locale.toString() : Locale.US.toString();
	}

	public static String identifyLocaleForAllianz(String user_id) {
		if (stringExistsInConfiguration(user_id)) {
			// Check full content
			return getLocaleForAllianz(user_id);
		} else if (!StringUtils.isEmpty(user_id)
				&& StringUtils.contains(user_id.toLowerCase(), ALLIANZ_STRING)) {
			// Check partial content: domain
			int index = user_id.indexOf("@", 0);
			String domain = user_id.substring(index + 1);

			if (stringExistsInConfiguration(domain)) {
				return getLocaleForAllianz(domain);
			} else {
				// Check partial content: extension
				int atIndex = user_id.indexOf("@", 0);
				int dotIndex = user_id.indexOf(".", atIndex);
				String emailExt = user_id.substring(dotIndex + 1);
				// This is the last step, so it returns whatever getLocaleForAllianz gives, which
				// is "en_US" when the extension is not configured.
				return getLocaleForAllianz(emailExt);
			}
		} else {
			// Set default locale
			return Locale.US.toString();
		}
	}

	/**
	 * Matches case-insensitively against only the key part of each "key:locale" entry.
	 */
	private static boolean stringExistsInConfiguration(String email) {
		String supportedExt = EmSsoUtil
				.getAclConfiguration("supported.extensions.for.allianz");
		if (supportedExt != null) {
			String[] parts = Util.parse(supportedExt, "|");
			for (int index = 0; index < parts.length; index++) {
				String extString = parts[index].trim(); // Extension String
				String[] extLang = Util.parse(extString, ":");
				// exact match
				if (email.equalsIgnoreCase((extLang[0]))) {
					return true;
				}
			}
		}
		return false;
	}

	private static String getLocaleForAllianz(String emailExt) {
		String supportedExt = EmSsoUtil
				.getAclConfiguration("supported.extensions.for.allianz");
		if (supportedExt != null) {
			String[] parts = Util.parse(supportedExt, "|");
			for (int index = 0; index < parts.length; index++) {
				String extString = parts[index].trim();// Extension String
				String[] extLang = Util.parse(extString, ":");
				if (emailExt.equalsIgnoreCase((extLang[0]))) {
					// The locale part goes through getLocale, so the result is normalised by
					// Locale.toString().
					return getLocale(extLang[1]).toString();
				}
			}
			return Locale.US.toString();
		}
		return Locale.US.toString();
	}

	public static List<LabelValueBean> populateNumberFormats() throws Exception {
		List<String> supportedNumberFormats = FormatUtil.getNumberFormats();

		List<LabelValueBean> list = new ArrayList<LabelValueBean>(
				supportedNumberFormats.size());
		for (String numberFormat : supportedNumberFormats) {
			// Each format string serves as both the label and the value of its bean.
			list.add(new LabelValueBean(numberFormat, numberFormat));
		}
		return list;
	}

	/**
	 * Same item building as getSupportedLocales, but fed from the extra formatting locales.
	 */
	private static void getExtraFormattingLocales(CollectionPropertyValue localeCol)
			throws Exception {
		AppLoginProperties appLoginProperties = new AppLoginProperties();
		String supportedLocales = appLoginProperties.getExtraFormattingLocale();

		if (supportedLocales != null) {
			String[] parts = Util.parse(supportedLocales, "|");
			for (int index = 0; index < parts.length; index++) {
				String lang = parts[index].trim();
				Locale locale = getLocale(lang);
				localeCol.add(new DefaultListItem(locale.toString(), locale
						.getDisplayLanguage()
						+ ":" + locale.getCountry()));
			}
		}
	}

	public static Locale getSupportedFormatLocale(String locale) {
		try {
			AppLoginProperties appLoginProperties = new AppLoginProperties();
			String supportedLocales = appLoginProperties.getSupportedLocale();
			// Formatting accepts both the supported locales and the extra formatting locales,
			// joined into one list.
			supportedLocales = supportedLocales + "|"
					+ new AppLoginProperties().getExtraFormattingLocale();
			String[] arrLocaleStrs = Util.parse(supportedLocales, "|");
			List<String> localeList = Arrays.asList(arrLocaleStrs);
			// Only exact, untrimmed matches count here, with no language-only fallback; anything
			// else gives Locale.US.
			if (localeList.contains(locale)) {
				return getLocale(locale);
			}

		} catch (Exception e) {
			throw new EmSystemException("errkey.unknown.10001",
					"Failed to get AppLoginProperties.", e);
		}
		return Locale.US;
	}

}
