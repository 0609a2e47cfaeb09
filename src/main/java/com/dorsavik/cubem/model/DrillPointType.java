package com.dorsavik.cubem.model;

/**
 * This enumerator supports the type of drill point the user has accessed.
 * The drill point types are:
 * 	CONTEXT_FILTER - 						Drill point is displayed in the context filter.
 * 	SECURITY_FILTER - 						Drill point is displayed in the security filter.
 *
 */
public enum DrillPointType {
	/**
	 * CONTEXT_FILTER - 						Drill point is displayed in the context filter.
	 */
	CONTEXT_FILTER,
	/**
	 * SECURITY_FILTER - 						Drill point is displayed in the security filter.
	 */
	SECURITY_FILTER
}
