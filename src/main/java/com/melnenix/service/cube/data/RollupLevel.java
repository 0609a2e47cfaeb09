/*
 * Names the special rollup levels; getLevelString maps -1, 0 and 32767 to their constant names and
 * any other level n to "LEVEL n", so 3 gives "LEVEL 3".
 */
package com.melnenix.service.cube.data;

public enum RollupLevel {
	
	
	MASKROOT ("MASK ROOT",0),
	MASKROLLUP ("MASK ROLLUP", 0x7FFF), //max value of short
	NONE("NONE", -1);
	
	private String rollupName;
	private int rollupLevel;

	private RollupLevel(String rollupName, int level) {
		this.rollupName = rollupName;
		this.rollupLevel = level;
	}
	
	public String getRollupName(){
		return rollupName;
	}
	
	public int getRollupLevel(){
		return rollupLevel;
	}
	
	public static String getLevelString(int level){
		switch(level){
		case -1:
			return NONE.getRollupName();
		case 0:
			return MASKROOT.getRollupName();
		case 0x7FFF:
			return MASKROLLUP.getRollupName();
		default:
			return "LEVEL " + level;
			
		}

	}

}
