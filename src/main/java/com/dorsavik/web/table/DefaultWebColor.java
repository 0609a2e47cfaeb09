/*
 * Holds an RGB colour as three integers and renders it as a "#rrggbb" string, which is also its
 * toString.
 */
package com.dorsavik.web.table;

public class DefaultWebColor implements WebColor {
	private int ivRed;
	private int ivGreen;
	private int ivBlue;

	public DefaultWebColor(String hexValue) {
		// The first character, expected to be '#', is skipped, and the next six are read as three
		// two-digit hex pairs; a shorter string throws.
		String hex = hexValue.substring(1);
		ivRed = Integer.parseInt(hex.substring(0, 2), 16);
		ivGreen = Integer.parseInt(hex.substring(2, 4), 16);
		ivBlue = Integer.parseInt(hex.substring(4, 6), 16);
	}

	public DefaultWebColor(int red, int green, int blue) {
		ivRed = red;
		ivGreen = green;
		ivBlue = blue;
	}

	/**
	 * Integer.toHexString drops leading zeros, so a component below 16 is padded back to two
	 * digits.
	 */
	private String ensureTwoChars(String value) {
		if (value.length() == 1) return "0" + value;
		return value;
	}

	public String getRGBHex() {
		String res = "#"
				+ ensureTwoChars(Integer.toHexString(ivRed))
				+ ensureTwoChars(Integer.toHexString(ivGreen))
				+ ensureTwoChars(Integer.toHexString(ivBlue));
		return res;
	}

	public int getRed() {
		return ivRed;
	}

	public int getBlue() {
		return ivBlue;
	}

	public int getGreen() {
		return ivGreen;
	}

	public static void main(String[] args) {
		// Prints "#100101" and then "#00ffff", since toHexString emits lowercase digits.
		DefaultWebColor color = new DefaultWebColor(16, 1, 1);
		System.out.println(color.getRGBHex());
		color = new DefaultWebColor("#00FFFF");
		System.out.println(color.getRGBHex());
	}

	public String toString() {
		return getRGBHex();
	}
}
