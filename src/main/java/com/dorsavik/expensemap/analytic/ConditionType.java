package com.dorsavik.expensemap.analytic;

public enum ConditionType {
    	
    /**
     * Kind of value an analytic condition tests.
     */
    DIMENSION_ATTRIBUTE,
    TRANSACTION_ATTRIBUTE,
    DIMENSION_COUNT, 
    DIMENSION_MEASURE
}
