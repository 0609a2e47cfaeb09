package com.fendano.Utility;

import com.fendano.ApplicationServices.SessionService;
import com.fendano.Utility.Exception.EPASSApplicationException;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

/**
 * Localization variant that resolves services literals under the "xml." prefix
 * first and provides shared date and decimal formatters.
 */

public class EPASSLocalizationIF extends EPASSLocalization 
{


    /**
     * The date formatter is a single shared SimpleDateFormat; SimpleDateFormat is not thread-safe,
     * so concurrent callers share its state.
     */
    private static final String SUPPORTED_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";	
    public static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat(SUPPORTED_DATE_FORMAT);
	
    /**
     * Public and not final, so any code can replace it.
     */
    public static DecimalFormat SIMPLE_DECIMAL_FORMAT = null;

    static {
	SIMPLE_DECIMAL_FORMAT = new DecimalFormat();
	// Read once when the class loads; config changes later need a reload. No grouping, so 1234.5
	// prints as "1234.5".
	SIMPLE_DECIMAL_FORMAT.setMaximumFractionDigits(EPASSConfig.getInstance().getIntParameter("epass.currency.decimalplaces.max"));
	SIMPLE_DECIMAL_FORMAT.setGroupingUsed(false);
    }




    private EPASSLocalizationIF(SessionService session) 
   {
    super(session);
   }

	

    public static EPASSLocalization getInstance(SessionService session) {
	EPASSLocalization rslt = new EPASSLocalizationIF(session);
	return rslt;
    }
	
	
	
    /**
     * Looks up the "xml."-prefixed services literal, falling back to the plain literal.
     */

    @Override
    public String convertServicesLiteral(String literal)
     throws EPASSApplicationException
   {
	// Looks up "form.EPASSReferences.title.xml." plus the literal; if absent, the plain literal is
	// converted with no title prefix.
	String rslt = _convertServicesLiteral("xml." + literal);
	if (rslt == null) {
	   rslt = super.convertLiteral(literal);
	}
	return rslt;
   } 

}
