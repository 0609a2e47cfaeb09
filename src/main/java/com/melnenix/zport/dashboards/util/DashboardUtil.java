package com.melnenix.zport.dashboards.util;

import com.melnenix.zport.common.xml.parser.XMLUtil;
import com.melnenix.zport.dashboards.DashboardConstants;
import com.melnenix.zport.dashboards.DashboardPropertiesReader;

/**
 * Text and size helpers of the dashboard PDF export: decoding the request's entity-encoded
 * names, escaping text for LaTeX, and sizing chart images.
 */
public class DashboardUtil {

	/**
	 * Turns the entities the viewer writes into names (such as &#39; for an apostrophe) back
	 * into characters; null stays null.
	 */
	public static String decode(String value) {
		// Empty text is returned as it is, without a call to XMLUtil.decode.
		if (value == null || value.length() == 0) {
			return value;
		}
		return XMLUtil.decode(value);
	}

	/**
	 * Escapes the characters LaTeX reads as commands (backslash, braces, $ & # ^ _ % ~) so the text prints as
	 * it is; null gives an empty text.
	 */
	public static String replaceSpecialCharacters(String value) {
		if (value == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			// A plain double backslash would be a LaTeX line break, so the backslash becomes a
			// text command; the trailing {} stops it from swallowing the following space.
			case '\\':
				sb.append("\\textbackslash{}");
				break;
			case '{':
			case '}':
			case '$':
			case '&':
			case '#':
			case '_':
			case '%':
				sb.append('\\').append(c);
				break;
			// In LaTeX, \^ and \~ alone put an accent on the next character, so these two get text
			// commands instead.
			case '^':
				sb.append("\\textasciicircum{}");
				break;
			case '~':
				sb.append("\\textasciitilde{}");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Like replaceSpecialCharacters, and also sets the characters that print only in math mode
	 * (< > |) in math mode.
	 */
	public static String escapeMathAndSpecialCharacter(String value) {
		// Escaping must come first: run afterwards, it would escape the $ signs added below.
		String escaped = replaceSpecialCharacters(value);
		StringBuilder sb = new StringBuilder(escaped.length() + 8);
		for (int i = 0; i < escaped.length(); i++) {
			char c = escaped.charAt(i);
			// Each of these becomes a one-character formula, for example "a<b" gives "a$<$b".
			if (c == '<' || c == '>' || c == '|') {
				sb.append('$').append(c).append('$');
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * The chart width in pixels: the panel's, at most IMAGE_WIDTH, which is also taken where the
	 * panel has none.
	 */
	public static int getDesiredChartWidth(int width) {
		int maxWidth = DashboardPropertiesReader.getInstance().getIntProperty(DashboardConstants.IMAGE_WIDTH).intValue();
		// A width of 0 or less counts as none; with IMAGE_WIDTH 800, a width of 1200 gives 800 and
		// 500 stays 500.
		return width > 0 ? Math.min(width, maxWidth) : maxWidth;
	}

	/**
	 * The chart height in pixels: the panel's, at most IMAGE_HEIGHT, which is also taken where
	 * the panel has none.
	 */
	public static int getDesiredChartHeight(int height) {
		int maxHeight = DashboardPropertiesReader.getInstance().getIntProperty(DashboardConstants.IMAGE_HEIGHT).intValue();
		return height > 0 ? Math.min(height, maxHeight) : maxHeight;
	}

	/**
	 * The size in centimetres on the page, an image of IMAGE_WIDTH pixels filling the page width
	 * (PAGE_WIDTH cm); two decimals.
	 */
	public static double convertPixelToCentimeters(int pixels) {
		int maxWidth = DashboardPropertiesReader.getInstance().getIntProperty(DashboardConstants.IMAGE_WIDTH).intValue();
		// With IMAGE_WIDTH 800 and PAGE_WIDTH 16, 300 pixels give 300 * 16 / 800 = 6.0
		// centimetres.
		double centimeters = (double) pixels * DashboardConstants.PAGE_WIDTH / maxWidth;
		// Rounds half up to two decimals, for example 3.456 gives 3.46.
		return Math.round(centimeters * 100) / 100.0;
	}
}
