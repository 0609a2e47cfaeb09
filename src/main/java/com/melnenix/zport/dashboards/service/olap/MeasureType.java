package com.melnenix.zport.dashboards.service.olap;

public enum MeasureType {
	
	/* types that are supported as yet.*/
	SPEND,
	COUNT,
	/**
	 * MeasureImpl.setType maps a stored string to one of these names through valueOf, so renaming
	 * a constant breaks any stored values that use the old name.
	 */
	NUMBER;
	
	/**
	 * Calling valueOf with "SPEND1" throws IllegalArgumentException, so this method never reaches
	 * its last print.
	 */
	public static void main(String[] args) {
		System.out.println(Character.toString('\u5143'));
		MeasureType me = MeasureType.valueOf("SPEND1");
		System.out.println(me);
	}
	
}
