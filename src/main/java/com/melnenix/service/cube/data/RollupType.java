/*
 * Each constant prefixes its name with ui.rollup.measure.name., so HYBRID gives
 * ui.rollup.measure.name.HYBRID.
 */
package com.melnenix.service.cube.data;

public enum RollupType {

	DEFAULT("DEFAULT"),
	HYBRID("HYBRID"),
	;
	
	private String rollupName;
	
	private RollupType(String name){
		rollupName = "ui.rollup.measure.name."+name;
	}
	
	public String getRollupName(){
		return rollupName;
	}
}
