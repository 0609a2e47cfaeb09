package com.dorsavik.expensemap.util;

import com.ibm.icu.text.DecimalFormat;
import com.ibm.icu.text.DecimalFormatSymbols;
import com.dorsavik.acl.util.AppLoginProperties;
import com.dorsavik.expensemap.framework.exception.EmSystemException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.util.Util;

import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Utility class for Locale, with regard to Em Help
 */
public class HelpLocaleUtil {
    private static final ClassLogger logger = ClassLogger.getInstance(HelpLocaleUtil.class);

    /** Non-breaking space, treated as an invalid grouping separator */
    private static char INVALID_GROUPING_SEPERATOR = 0x00a0;

    /** Replacement grouping separator */
    private static String SPACE = " ";


    /**
     * Get Help Locale language to be displayed. If we have help for the
     * locale language then we display the help. Otherwise we should
     * fall back to English language.
     * 
     * @return Locale's HelpLanguage
     */
    public static String getLocaleLanguage(Locale locale) {

        String strHelpLanguage;
        
        // Any locale not listed as supported, including one with the right language but another
        // country, falls back to the US language code.
        if(isHelpLanguageSupported(locale)) {
            
            // Return the locale's langauge if the help for
            // locale language present.
            strHelpLanguage = locale.getLanguage();
        } else {

            // In case locale's language is not defined supported help.
            strHelpLanguage = Locale.US.getLanguage();
        }

        return strHelpLanguage;
    }
    
    
    /**
     * Checks whether the given locale is listed among the help supported
     * locales.
     */
    private static boolean isHelpLanguageSupported(Locale locale) {

        boolean bResult = false;
        try {
            // A new AppLoginProperties is built on every check, so the supported list is read
            // afresh each time.
            AppLoginProperties appLoginProperties = new AppLoginProperties();
            String strHelpLocaleSupported =  appLoginProperties.getHelpLocaleSupported();
            // The supported list is separated by "|"; each entry is compared to the full
            // Locale.toString() form, so "fr_FR" matches only a locale with both language and
            // country, never "fr" alone.
            String[] strArrayHelpLocales = Util.parse(strHelpLocaleSupported, "|");
            for (int i=0; i < strArrayHelpLocales.length; i++) {
                String strLocale = strArrayHelpLocales[i];
                if(strLocale.equals(locale.toString())) {
                    return true;
                }
            }
        }
        catch (Exception e) {
            // Any failure to read the setting, including a null list, surfaces as an unchecked
            // EmSystemException rather than a false result.
            throw new EmSystemException("errkey.unknown.10001", "Failed to get AppLoginProperties.", e);
        }

        return bResult;
    }


    /**
     * Updates the grouping separator for each of the supported locales.
     */
    public static void updateSupportedLocales() {

        try {
            AppLoginProperties appLoginProperties = new AppLoginProperties();
            // Tokens with empty entries between repeated "|" are skipped by StringTokenizer.
            StringTokenizer tokenizer = new StringTokenizer(appLoginProperties.getSupportedLocale(), "|", false);
            while (tokenizer.hasMoreTokens()) {
                String localeString = tokenizer.nextToken();
                // Each entry must have the form language_country, for example "de_DE"; an entry
                // without "_" makes localeInfo[1] throw and aborts the whole update through the
                // catch below.
                String localeInfo[] = localeString.split("_");                                                
                HelpLocaleUtil.updateLocaleDetails(new Locale(localeInfo[0], localeInfo[1]));                
            }
        }
        catch (Exception e) {
            throw new EmSystemException("errkey.unknown.10001", "Failed to get AppLoginProperties.", e);
        }

    }
    
    
    /**
     * Utility method to update the decimal grouping separator if we have an
     * invalid grouping separator for the given locale
     */
    private static void updateLocaleDetails(Locale locale) {
        
        try {              
            // Building a number format first makes sure the symbol data for this locale is in the
            // cache read below.
            DecimalFormat.getNumberInstance(locale);
            
            Hashtable cachedLocaleData = null;
            // Reads the private cache of DecimalFormatSymbols by reflection; if the field does not
            // exist the exception is logged and the locale is left unchanged.
            Field cachedLocaleDataField = DecimalFormatSymbols.class.getDeclaredField("cachedLocaleData");
            cachedLocaleDataField.setAccessible(true);
            cachedLocaleData = (Hashtable)cachedLocaleDataField.get(new DecimalFormatSymbols());            
            // Cached entry holds the number element strings in slot 0, with the grouping separator
            // at index 1; a locale not yet cached is skipped.
            Object[] data = (Object[])cachedLocaleData.get(locale);
            if (data!=null) {
                String[] numberElements = (String[])data[0];
                char groupingSeparator = numberElements[1].charAt(0);
                // A non-breaking space grouping separator is replaced by a plain space in the
                // shared cached array, so it affects every later format built from that cache for
                // this locale.
                if (groupingSeparator == INVALID_GROUPING_SEPERATOR) {
                    numberElements[1] = SPACE;
                }
            }        
        }
        catch (Exception exp) {
            // Failures here are only logged, so one bad locale does not stop startup.
            logger.error("updateLocaleDetails()", "Exception on updating supported locales grouping separator.", exp);
        }

    }
}
