package com.dorsavik.expensemap.analytic;

public enum DimensionFilterType {
	/**
	 * Scope in which a dimension filter applies.
	 */
	CONTEXT_FILTER,
	
	SESSION_FILTER,
	
	SECURITY_FILTER,
}
