package com.melnenix.spendmanager.framework.database;

import com.melnenix.spendmanager.utility.SqlUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Cube database names are a base name plus "_" and a yyyyMMdd_HHmmss timestamp, 15 characters.
 */
public class UniqueCubeDatabaseName {
	
	// for generating unique EPASS cube name
	private String dateFormat = "yyyyMMdd_HHmmss";
	private String delimiter = "_";

	private int uniqueSuffixLength = 15;
	
	/**
	 * Example: "Sales_20240101_120000" with updateSuffixIfPresent true gives "Sales" plus a new
	 * timestamp. Two calls in the same second give the same name.
	 */
	public String generateUniqueCubeDatabaseName(String name, boolean updateSuffixIfPresent) {
		String cubeName = name;
		if (updateSuffixIfPresent) {
			String[] parts = parse(name);	
			cubeName = parts[0];
		}
		
		  DateFormat df = new SimpleDateFormat(dateFormat);
		  
		  return SqlUtils.formatEntityForSQL(cubeName) + this.delimiter + df.format(new Date());
	}
	
	
	public String getNamePart(String name) {
		String[] parts = parse(name);	
		return parts[0];
		
	}
	
	public String getSuffixPart(String name) {
		String[] parts = parse(name);	
		return parts[1];
	}
	
	/**
	 * Returns {base name, suffix or null}. A name of 15 characters or fewer never has a suffix
	 * split off. A null name throws.
	 */
	public String[] parse(String name) {
		String cubeName = null;
		String potentialSuffix = null;
		
		// if length is longer so that it is possble that
		// we have a suffix in the name, attempt to parse
		// out the suffix
		
		if (name.length() > uniqueSuffixLength) {
			
			potentialSuffix = name.substring(name.length() - uniqueSuffixLength);
			
	
			// parse the last 15 chars and verify it matches the date pattern
			 DateFormat df = new SimpleDateFormat(dateFormat);
			 
			 try {
				 // SimpleDateFormat is lenient by default, so any 15-character tail the parser
				 // accepts counts as a suffix.
				 df.parse(potentialSuffix);
			 } catch(ParseException e) {
				 // must not match format, therefore not suffix
				 potentialSuffix = null;
			 }
		}
		
		if (potentialSuffix != null) {
			// strip suffix and use the name
			cubeName = name.substring(0, name.length() - uniqueSuffixLength - delimiter.length());
		} else {
			cubeName = name;
		}
		
		String[] parts = new String[2];
		parts[0] = cubeName;
		parts[1] = potentialSuffix;
		
		return parts;
	}
	
	
	
}
