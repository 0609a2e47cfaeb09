/*
 * Defines the chart kinds a dashboard chart can take, with metadata derived only from each
 * constant's name. A `_3D` suffix marks a 3D variant and a `HORIZONTAL_` prefix marks a horizontal
 * one. The ordinal serves as the stored integer code, and resource keys drive both the sort order
 * and label lookup.
 */
package com.melnenix.zport.charts;

import java.util.Arrays;
import java.util.Comparator;

public enum ChartType {
	BAR                         ,
	BAR_3D                      ,
	HORIZONTAL_BAR              ,
	HORIZONTAL_BAR_3D           ,
	STACKED_BAR                 ,
	STACKED_BAR_3D              ,
	HORIZONTAL_STACKED_BAR      ,
	HORIZONTAL_STACKED_BAR_3D   ,
	PIE                         ,	
	PIE_3D                      ,
	LINE                        ,
	LINE_3D                     ,
	HORIZONTAL_LINE             ,
	HORIZONTAL_LINE_3D          ,
	STACKED_LINE                ,
	STACKED_LINE_3D             ,
	HORIZONTAL_STACKED_LINE     ,
	HORIZONTAL_STACKED_LINE_3D  ,
	AREA                        ,   
	AREA_3D                     ,
	HORIZONTAL_AREA             ,
	HORIZONTAL_AREA_3D          ,
	STACKED_AREA                ,
	STACKED_AREA_3D             ,
	HORIZONTAL_STACKED_AREA     ,
	HORIZONTAL_STACKED_AREA_3D  ,
	SCATTER                     ,
	HORIZONTAL_SCATTER;
	
	private final static String RESOURCE_KEY_PREFIX = "chart.type.";
	
	/**
	 * Compares resource keys ignoring case; the shared prefix makes this an ordering by constant
	 * name, so AREA sorts before AREA_3D and before BAR.
	 */
	public final static Comparator<ChartType> CASE_INSENSITIVE_ORDER = new Comparator<ChartType>(){
        public int compare(ChartType o1, ChartType o2){
        	String chart1 = o1.getResourceKey();
       		String chart2 = o2.getResourceKey();
       		return chart1.compareToIgnoreCase(chart2);         	          	
        }
	};
	
	/**
	 * The code is the ordinal, so inserting or reordering constants changes every stored code and
	 * what valueOf(int) returns for it.
	 */
	public int getIntValue(){
        return this.ordinal();  	
	}
      
	/**
	 * An out-of-range code such as -1 or 28 throws ArrayIndexOutOfBoundsException.
	 */
	public static ChartType valueOf(int intValue){
        return ChartType.values()[intValue];
	}
	
	public String getResourceKey(){
		return RESOURCE_KEY_PREFIX + name();
	}

	/**
	 * Both flags depend on the naming convention, so a new constant must follow the `_3D` suffix
	 * and `HORIZONTAL_` prefix for them to hold.
	 */
	public boolean isDraw3D() {
		return name().endsWith("_3D");
	}
	
	public boolean isDrawHorizontal() {
		return name().startsWith("HORIZONTAL_");
	}	
	
	/**
	 * values() returns a fresh array each call, so sorting it leaves the declaration order and
	 * ordinals untouched.
	 */
	public static ChartType[] sortedValues(){
		ChartType[] sortedCharts = ChartType.values();
	    Arrays.sort(sortedCharts, CASE_INSENSITIVE_ORDER);
	    return  sortedCharts;
 	}
}
