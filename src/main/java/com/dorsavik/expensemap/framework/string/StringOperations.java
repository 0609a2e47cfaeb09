package com.dorsavik.expensemap.framework.string;

import java.util.ArrayList;
import java.util.List;

/**
 * String helpers.
 */
public class StringOperations {

	private StringOperations() {
	}

	/**
	 * Splits a string at each occurrence of the delimiter: "a, b,,c" split at ',' with trim and
	 * without empty parts gives [a, b, c]. A null string gives an empty list.
	 *
	 * @param value the string to split
	 * @param delimiter the separating character
	 * @param trim whether each part is trimmed of surrounding white space
	 * @param includeEmpty whether empty parts (after trimming) are kept
	 * @return the parts in order
	 */
	public static List<String> splitToList(String value, char delimiter, boolean trim, boolean includeEmpty) {
		List<String> parts = new ArrayList<String>();
		if (value == null) {
			return parts;
		}
		int start = 0;
		// The <= makes a trailing delimiter or an empty string yield a final empty part: "a,"
		// gives [a, ""] and "" gives [""] when empty parts are kept.
		while (start <= value.length()) {
			int end = value.indexOf(delimiter, start);
			if (end < 0) {
				end = value.length();
			}
			String part = value.substring(start, end);
			if (trim) {
				part = part.trim();
			}
			if (includeEmpty || part.length() > 0) {
				parts.add(part);
			}
			// Steps past the delimiter; after the last part, start exceeds the length and the loop
			// ends.
			start = end + 1;
		}
		return parts;
	}
}
