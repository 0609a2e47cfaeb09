package com.melnenix.zport.dashboards.analytics.render;

/**
 * JavaBean Class representing an Operator.
 */
public class Operator {
    /** Resource key prefix for operators */
    private static final String RESOURCE_KEY_PREFIX = "ui.operator.";
    /** Operators */
    private static final String[] OPERATORS;
    /** Operator resource keys */
    private static final String[] OPERATOR_RESOURCE_KEYS;

    static {
        OPERATORS = new String[] { "=", "!=", ">", "<", ">=", "<=", "Earlier than", "Later than", "Between", "Contains", "Contains word", "Does not contain", "Exact match", "Begins with", "Ends with" };
        // Both arrays must stay aligned by index; a null key means the symbol itself is shown and
        // left unlocalized.
        OPERATOR_RESOURCE_KEYS = new String[] { null, null, null, null, null, null, 
            "Earlier.than", "Later.than", "Between", "Contains", "Contains.word",
            "Does.not.contain", "Exact.match", "Begins.with", "Ends.with" };
    }

    /** operator value */
    private String value;
    /** operator display key */
    private String displayKey;
    /** is the operator value localized */
    private boolean localized;

    /**
     * @return the displayKey
     */
    final public String getDisplayKey() {
        return displayKey;
    }

    /**
     * @param displayKey
     *            the displayKey to set
     */
    final public void setDisplayKey(String displayKey) {
        this.displayKey = displayKey;

    }

    /**
     * @return the localized
     */
    final public boolean isLocalized() {
        return localized;
    }

    /**
     * @param localized
     *            the localized to set
     */
    final public void setLocalized(boolean localized) {
        this.localized = localized;
    }

    /**
     * Retrieve the operator value
     * 
     * @return the operator value
     */
    final public String getValue() {
        return value;
    }

    /**
     * Set the operator value
     * 
     * @param value
     *            the value to set
     */
    final public void setValue(String value) {
        this.value = value;
    }

    /**
     * Returns an operator instance for a operator value.
     * 
     * @param value
     *            value to check
     * @return a operator instance
     * @throws IllegalArgumentException
     *             if the value is not defined as a operator
     */
    public static Operator valueOf(String value) {
        // Each call builds a new instance, so operators are not shared; matching is exact and
        // case-sensitive.
        Operator result = null;
        for (int i = 0; i < OPERATORS.length; i++) {
            if (OPERATORS[i].equals(value)) {
                result = new Operator();
                result.setValue(OPERATORS[i]);
                if (OPERATOR_RESOURCE_KEYS[i] == null) {
                    result.setDisplayKey(OPERATORS[i]);
                } else {
                    // Localized keys get the prefix, e.g. "Earlier than" gets
                    // "ui.operator.Earlier.than".
                    result.setDisplayKey(RESOURCE_KEY_PREFIX + OPERATOR_RESOURCE_KEYS[i]);
                    result.setLocalized(true);
                }
                break;
            }
        }
        if (result == null) {
            throw new IllegalArgumentException("Undefined operator '" + value + "'");
        }
        
        return result;
    }
}
