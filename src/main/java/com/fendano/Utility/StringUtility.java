package com.fendano.Utility;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * String helpers: splitting delimited lines with qualified (quoted) fields, directory names and
 * match scores for display.
 */
public class StringUtility {

	/**
	 * Finds the first delimiter of a delimited line that ends its first field. A field that starts
	 * with the qualifier (after blanks) runs to the closing qualifier, so delimiters inside it do not
	 * count; a doubled qualifier inside it stands for one qualifier character. A qualifier inside an
	 * unqualified field is a plain character. Where escapeChar is given (it may be null), the
	 * character after it is taken literally.
	 * 
	 * @return the index of the delimiter in line, or -1 when the first field runs to the end
	 */
	public static int locateFirstDelimiter(String escapeChar, String qualifier, String delim, String line) {
		// An escape equal to the qualifier is ignored, since a doubled qualifier already escapes
		// it.
		boolean escaping = escapeChar != null && escapeChar.length() > 0 && !escapeChar.equals(qualifier);
		int length = line.length();
		int i = 0;
		// blanks before a qualifier, unless the blank is the delimiter itself
		while (i < length && Character.isWhitespace(line.charAt(i)) && !line.startsWith(delim, i)) {
			i++;
		}
		if (qualifier != null && qualifier.length() > 0 && line.startsWith(qualifier, i)) {
			int j = i + qualifier.length();
			boolean closed = false;
			while (j < length) {
				if (escaping && line.startsWith(escapeChar, j)) {
					// Skips the escape and the one character after it; stepping past the end just
					// ends the loop.
					j += escapeChar.length() + 1;
				} else if (line.startsWith(qualifier, j)) {
					if (line.startsWith(qualifier, j + qualifier.length())) {
						j += 2 * qualifier.length();
					} else {
						j += qualifier.length();
						closed = true;
						break;
					}
				} else {
					j++;
				}
			}
			if (!closed) {
				// An unclosed qualified field is taken to run to the end of the line.
				return -1;
			}
			// Scanning resumes after the closing qualifier, so text before the next delimiter
			// stays in the field: in "a"x,b the delimiter is at index 4.
			i = j;
		}
		while (i < length) {
			if (escaping && line.startsWith(escapeChar, i)) {
				i += escapeChar.length() + 1;
			} else if (line.startsWith(delim, i)) {
				return i;
			} else {
				i++;
			}
		}
		return -1;
	}

	/**
	 * Turns one field as it stands in a delimited line into its value: the enclosing qualifiers of a
	 * qualified field are removed and its doubled qualifiers become single ones; where escapeChar is
	 * given (it may be null), each escape character is removed and the character after it kept.
	 * For example "a ""b"", c" (with its enclosing quotes) gives: a "b", c
	 */
	public static String cleanupQuotes(String escapeChar, String qualifier, String token) {
		if (token == null) {
			return null;
		}
		String value = token;
		if (qualifier != null && qualifier.length() > 0) {
			// Only a qualified token is trimmed; an unqualified one keeps its surrounding blanks.
			String trimmed = token.trim();
			// The length test stops a lone qualifier from counting as both its opening and its
			// closing.
			if (trimmed.length() >= 2 * qualifier.length() && trimmed.startsWith(qualifier)
					&& trimmed.endsWith(qualifier)) {
				value = trimmed.substring(qualifier.length(), trimmed.length() - qualifier.length());
				value = value.replace(qualifier + qualifier, qualifier);
			}
		}
		if (escapeChar != null && escapeChar.length() > 0 && !escapeChar.equals(qualifier)) {
			StringBuffer unescaped = new StringBuffer();
			int i = 0;
			while (i < value.length()) {
				// An escape with nothing after it is kept as a plain character.
				if (value.startsWith(escapeChar, i) && i + escapeChar.length() < value.length()) {
					unescaped.append(value.charAt(i + escapeChar.length()));
					i += escapeChar.length() + 1;
				} else {
					unescaped.append(value.charAt(i));
					i++;
				}
			}
			value = unescaped.toString();
		}
		return value;
	}

	/**
	 * Adds a trailing file separator to a directory name so that file names can be appended to it.
	 */
	public static String fixDirectory(String directory) {
		// Uses the platform separator, so on Windows a name ending in "/" still gets "\" added.
		if (!directory.endsWith(File.separator)) {
			directory += File.separator;
		}
		return directory;
	}

	/**
	 * Turns a stored match score (0 for the best match) into the percentage shown to users,
	 * round((1 - score) * 100, 2), as the review screens' SQL filters compute it: 0.125 gives 87.5.
	 */
	public static double convertScoreValToPercent(double score) {
		return new BigDecimal((1 - score) * 100).setScale(2, RoundingMode.HALF_UP).doubleValue();
	}
}
