package com.dorsavik.cubem.model;

/**
 * An enum for cube integration. Built to provide specific functionality with cube integration.
 */
public enum IntegrationType {

    /**
     * getStringValue returns the constant's name, so renaming a constant changes the string.
     * CONTRACT marks the dimension of the contracts (CubeMeta.getContractDimension).
     */
    DEFAULT, TIME, SUPPLIER, CATEGORY, CONTRACT;

    public String getStringValue() {
        return this.name();
    }

}
