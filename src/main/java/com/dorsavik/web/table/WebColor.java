/*
 * Declares named HTML colours as "#RRGGBB" strings, plus the accessors a colour object provides
 * for its hex form and its red, green and blue parts.
 */
package com.dorsavik.web.table;

public interface WebColor {
	/**
	 * Each constant is seven characters: a leading # and then two hex digits each for red, green
	 * and blue.
	 */
	public static final String BLACK= "#000000"	;
	public static final String SILVER= "#C0C0C0"	;			
	public static final String GRAY= "#808080"	;			
	public static final String WHITE= "#FFFFFF"	;			
	public static final String MAROON= "#800000"	;			
	public static final String RED= "#FF0000"	;			
	public static final String PURPLE= "#800080"	;			
	public static final String FUSCHIA= "#FF00FF" ;				
	public static final String GREEN= "#008000"	;			
	public static final String LIME= "#00FF00"	;			
	public static final String OLIVE= "#808000"	;			
	public static final String YELLOW= "#FFFF00"	;			
	public static final String NAVY= "#000080"	;			
	public static final String BLUE= "#0000FF"	;			
	public static final String TEAL= "#008080"	;			
	public static final String AQUA= "#00FFFF"	;
	public static final String PALEBLUE ="#E9EEF2";
	public static final String ORANGE ="#8C672E";
	/**
	 * The hex form and the three channel values describe the same colour in two shapes.
	 */
	public String getRGBHex();
	public int getRed();
	public int getBlue();
	public int getGreen();
	
}
