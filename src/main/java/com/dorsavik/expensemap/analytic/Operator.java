/*
 * Represents a comparison operator by its text value plus a display key, marked as localized when
 * the key is a resource key. The static valueOf is the factory: it finds the string in a fixed
 * table and uses a parallel table to choose the display key. ColumnType builds its per-type
 * operator lists through this lookup.
 */
package com.dorsavik.expensemap.analytic;

public class Operator {
	
    private static final String RESOURCE_KEY_PREFIX = "ui.operator.";
        
    private static final String[] OPERATORS = { "=", "!=", ">",  "<",  ">=", 
        "<=", "Earlier than", "Later than", "Between", "Contains", "Contains word", 
        "Does not contain", "Exact match", "Begins with", "Ends with", "Increased By", 
        "Decreased By" };
            
    /**
     * Kept index-aligned with OPERATORS; adding an operator means adding an entry at the same
     * position in both arrays. A null entry means the symbol itself is shown.
     */
    private static final String[] OPERATOR_RESOURCE_KEYS = { null, null, null, null,  
        null, null, "Earlier.than", "Later.than", "Between", "Contains", "Contains.word", 
        "Does.not.contain", "Exact.match", "Begins.with", "Ends.with", "Increased.By", 
        "Decreased.By" };

	private String value;
	private String displayKey;
	private boolean localized;    
    
    public final String getDisplayKey() {
        return displayKey;
    }

    public final void setDisplayKey(String displayKey) {
        this.displayKey = displayKey;
    }

    public final boolean isLocalized() {
        return localized;
    }

    public final void setLocalized(boolean localized) {
        this.localized = localized;
    }

    public final String getValue() {
        return value;
    }

    public final void setValue(String value) {
        this.value = value;
    }

    /**
     * Linear scan; each call builds a new Operator. For example, "Contains word" at index 10 gets
     * display key "ui.operator.Contains.word" and localized true, while ">=" keeps ">=" as its key
     * and stays unlocalized.
     */
    public static Operator valueOf(String s) {
        Operator operator = null;
        
        for (int i = 0; i < OPERATORS.length; i++) {
            if (OPERATORS[i].equals(s)) {
                operator = new Operator();
                operator.setValue(OPERATORS[i]);
                if (OPERATOR_RESOURCE_KEYS[i] == null) {
                    operator.setDisplayKey(OPERATORS[i]);
                } else {
                    operator.setDisplayKey(RESOURCE_KEY_PREFIX + OPERATOR_RESOURCE_KEYS[i]);
                    operator.setLocalized(true);
                }
                
                break;
            }
        }

        // Any unmatched string, including null, ends here, because equals against null is false
        // for every entry.
        if (operator == null) {
            throw new IllegalArgumentException("Undefined operator '" + s + "'");
        }
        
        return operator;
    }
}
