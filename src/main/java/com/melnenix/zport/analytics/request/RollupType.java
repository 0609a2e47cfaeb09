package com.melnenix.zport.analytics.request;

/**
 * <p>
 * This enum lists all possible rollup type a measure can have.
 * <p>
 *
 */

public enum RollupType {

	/**
	 * Each name equals its constant name, so name() and getRollupName() agree.
	 */
	DEFAULT("DEFAULT"), HYBRID("HYBRID");
	private String rollupName;

	RollupType(String name) {
		rollupName = name;
	}

	public String getRollupName() {
		return rollupName;
	}

}
