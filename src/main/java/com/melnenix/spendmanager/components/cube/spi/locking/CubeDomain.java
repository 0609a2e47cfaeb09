/*
 * Entity-type strings written into cube lock resources and queries; the private constructor blocks
 * instantiation.
 */
package com.melnenix.spendmanager.components.cube.spi.locking;

/**
 * Represents the "CUBE" domain
 */
class CubeDomain {
	
	public final static String ENTITY_TYPE_CUBE= "CUBE";
	public final static String ENTITY_TYPE_DIMENSION= "DIMENSION";
	public final static String ENTITY_TYPE_FACT= "FACT";
	

	private CubeDomain() {
	}
}
