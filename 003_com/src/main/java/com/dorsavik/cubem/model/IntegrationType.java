package com.dorsavik.cubem.model;

/**
 * An enum for cube integration. Built to provide specific functionality with cube integration.
 */
public enum IntegrationType {

    /**
     * getStringValue returns the constant's name, so renaming a constant changes the string.
     */
    DEFAULT, TIME, SUPPLIER, CATEGORY;

    public String getStringValue() {
        return this.name();
    }

}
