package com.melnenix.zport.common.util;

public class ZPortUtil {
	
	// converts a date written as mm/dd/yy into yy-mm-dd
	public static String UStoMySqlDateFormat(String date){
		String newDate ="";
		// Assumes exactly two slashes; with none, substring throws
		// StringIndexOutOfBoundsException. For example, 12/31/99 gives 99-12-31.
		String mm = date.substring(0,date.indexOf("/"));
		String dd = date.substring(date.indexOf("/")+1,date.lastIndexOf("/"));
		String yy = date.substring(date.lastIndexOf("/")+1,date.length());
		newDate =  yy+"-"+mm+"-"+dd;
		return newDate;
	}
	
} // class
