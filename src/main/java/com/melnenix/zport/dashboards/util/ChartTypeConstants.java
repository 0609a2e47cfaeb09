package com.melnenix.zport.dashboards.util;

/**
 * Interface containing constants associated with Dashboard chart types
 * 
 *
 */
public interface ChartTypeConstants {
	
	/** Chart Type BAR **/
	public static final String TYPE_BAR = "1";
	
	/** Chart Type BAR3D **/
	public static final String TYPE_BAR_3D = "2";
	
	/** Chart Type Horizontal BAR **/
	public static final String TYPE_HORIZONTAL_BAR = "3";
	
	/** Chart Type Horizontal BAR3D **/
	public static final String TYPE_HORIZONTAL_BAR_3D = "4";
	
	/** Chart Type STACKED_BAR **/
	public static final String TYPE_STACKED_BAR = "5";
	
	/** Chart Type STACKED_BAR3D **/
	public static final String TYPE_STACKED_BAR_3D = "6";
	
	/** Chart Type Horizontal STACKED_BAR **/
	public static final String TYPE_HORIZONTAL_STACKED_BAR = "7";
	
	/** Chart Type Horizontal STACKED_BAR3D **/
	public static final String TYPE_HORIZONTAL_STACKED_BAR_3D = "8";
	
	/** Chart Type PIE **/
	public static final String TYPE_PIE = "9";

	/** Chart Type PIE3D **/
	public static final String TYPE_PIE_3D = "10";
	
	/** Chart Type LINE **/
	public static final String TYPE_LINE = "11";
	
	/** Chart Type LINE3D **/
	public static final String TYPE_LINE_3D = "12";
	
	/** Chart Type Horizontal LINE **/
	public static final String TYPE_HORIZONTAL_LINE = "13";
	
	/** Chart Type Horizontal LINE3D **/
	public static final String TYPE_HORIZONTAL_LINE_3D = "14";

	/** Chart Type STACKED_LINE **/
	public static final String TYPE_STACKED_LINE = "15";
	
	/** Chart Type STACKED_LINE3D **/
	public static final String TYPE_STACKED_LINE_3D = "16";

	/** Chart Type Horizontal STACKED_LINE **/
	public static final String TYPE_HORIZONTAL_STACKED_LINE = "17";
	
	/** Chart Type Horizontal STACKED_LINE3D **/
	public static final String TYPE_HORIZONTAL_STACKED_LINE_3D = "18";
	
	/** Chart Orientation Vertical **/
	public static final int VERTICAL_ORIENTATION = 50;
	
	/** Chart Orientation Horizontal **/
	public static final int HORIZONTAL_ORIENTATION = 51;

}
