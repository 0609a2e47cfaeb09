package com.fendano.Framework.Grid.shared.xmlutil;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/*
 * This class is used to convert db date strng to app date string.
 */
public class SAJobDateFormatHelper {

    /**
     * Date pattern used for SA job dates.
     */
	public static final String DATE_PATTERN_FOR_SA_JOB="MM/dd/yyyy hh:mm:ss aaa";  

    /**
     * SimpleDateFormat is not thread-safe, and one instance is shared by every caller.
     */
    private static SimpleDateFormat simpleDateFormat = null;
    
    static{
    	
    	simpleDateFormat = new SimpleDateFormat(DATE_PATTERN_FOR_SA_JOB);
    }
    
	public static String convertDateToString(Date date) {
		if(null != date){
			// Formatting locks the shared formatter, like parsing below.
			synchronized (simpleDateFormat){
				return simpleDateFormat.format(date);
			}
		}
		return null;
	}
	
	public static Date  convertStringToDate(String dateString) {
		Date date=null;
		// Parsing stops at the first unparseable character. Trailing text is ignored and returns a
		// date, while a bad prefix yields null.
		ParsePosition parseposition = new ParsePosition(0);
		
		// Null or empty input skips parsing and returns null.
		if(dateString!=null && dateString.length()>0){
			synchronized (simpleDateFormat){
				date=simpleDateFormat.parse(dateString,parseposition);
			}
		}
		
		if(null != date){
			return date;
		}
		return null;
	}
}
