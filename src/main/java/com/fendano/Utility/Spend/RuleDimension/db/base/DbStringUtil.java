package com.fendano.Utility.Spend.RuleDimension.db.base;

import java.util.regex.Matcher;

/**
 * Stateless helper shared through one eager singleton instance.
 */
public class DbStringUtil {
	private static DbStringUtil single = new DbStringUtil();

	//Placeholder marking the part of a statement to be substituted by replaceToken
	public static final String TOKEN = "###";
	
	public static DbStringUtil getInstance() {
		return single;
	}

	private DbStringUtil() {
		
	}
	
	public String replaceToken(String statement, String replaceWith) {
		// TOKEN is used as a regular expression; "###" has no special characters, so it matches
		// literally. quoteReplacement keeps '$' and '\' in replaceWith from being read as group
		// references. Only the first token is replaced.
		statement = statement.replaceFirst(TOKEN, Matcher.quoteReplacement(replaceWith));
		return statement;
	}

	/**
	 * Get the String after adding a qoute on both size
	 * @param in
	 * @return A String enclosed with Single quote e.g. input:  ABC out: 'ABC';
	 */
	public String singleQuote(String in) {
		// The input is not escaped, so a quote inside it ends the literal early; null becomes
		// 'null'.
		StringBuffer bf = new StringBuffer();
		bf.append("'");
		bf.append(in);
		bf.append("'");
		return bf.toString();
	}
	
	/**
	 * Used when a long string needs to be added to a db column which can hold
	 * less data than received. The result is cut to at most size-1 characters,
	 * leaving room for a terminating '\0'.
	 * @param in String
	 * @param size Maximum length of string required in db.
	 * @return a String which fits in the size desired
	 */
	public String trimLongData(String in, int size) {
		if (null==in) {
			return in;
		}
		String ret=in;
		// Example: size 5 and "ABCDEF" gives "ABCD", four characters. A string already size-1 long
		// is cut to the same text, and size 0 or less makes substring throw.
		if (ret.length()>=size-1) {
			ret = in.substring(0,size-1);
		}
		return ret;
	}
}
