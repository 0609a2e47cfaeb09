package com.melnenix.jdbc.support;

/**
 * Prepares user input for use inside a SQL LIKE pattern.
 */
public class LikeParameterHelper {

	/**
	 * The escape character of LIKE patterns (the database default).
	 */
	private static final char ESCAPE_CHAR = '\\';

	private LikeParameterHelper() {
	}

	/**
	 * Escapes the LIKE wildcards '%' and '_' with a backslash, so that they match themselves: "10%_a"
	 * becomes "10\%\_a". Backslashes are left alone (callers that take them literally double them
	 * first). Null is returned unchanged.
	 */
	public static String escapeSpecialChars(String value) {
		if (value == null) {
			return null;
		}
		// Eight extra characters leave room for as many escapes. More escapes just grow the
		// builder.
		StringBuilder escaped = new StringBuilder(value.length() + 8);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '%' || c == '_') {
				// Only '%' and '_' get a prefix. A backslash already in the value passes through
				// unchanged.
				escaped.append(ESCAPE_CHAR);
			}
			escaped.append(c);
		}
		return escaped.toString();
	}
}
