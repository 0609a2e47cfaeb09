package com.melnenix.kdd.parsers;

import java.util.regex.Pattern;

/**
 * A regular expression and the text that replaces each of its matches.
 */
public class FilterPattern {

	private final Pattern pattern;
	private final String replacement;

	public FilterPattern(String regex, String replacement) {
		// Compiled once in the constructor. An invalid regex throws PatternSyntaxException here,
		// not in filter().
		this.pattern = Pattern.compile(regex);
		this.replacement = replacement;
	}

	/**
	 * @return the value with every match replaced; null stays null.
	 */
	public String filter(String value) {
		if (value == null) {
			return null;
		}
		// replaceAll treats '$' and '\' in the replacement as group references and escapes.
		return pattern.matcher(value).replaceAll(replacement);
	}
}
