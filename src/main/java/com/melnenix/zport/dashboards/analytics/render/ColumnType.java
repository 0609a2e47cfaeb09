/*
 * Lists the report column kinds and gives each one a text alignment and the filter operators it
 * accepts. Every constant overrides both methods. The three shared operator lists are filled once
 * when the enum class initializes, and the numeric, count and amount kinds all draw on the numeric
 * list.
 */
package com.melnenix.zport.dashboards.analytics.render;

import java.util.ArrayList;
import java.util.List;

/**
 * Definition of avilable Column Types.
 */
public enum ColumnType {
    NUMERIC {
        public String getAlignment() {
            return "right";
        }

        public Operator[] getValidOperators() {
            // Copies into a fresh array on each call, so resizing or reordering the returned array
            // leaves the shared list unchanged.
            return NUMERIC_OPERATORS.toArray(new Operator[0]);
        }
    },
    DATE {
        public String getAlignment() {
            return "center";
        }

        public Operator[] getValidOperators() {
            return DATE_OPERATORS.toArray(new Operator[0]);
        }
    },
    STRING {
        public String getAlignment() {
            return "left";
        }

        public Operator[] getValidOperators() {
            return STRING_OPERATORS.toArray(new Operator[0]);
        }
    },
    COUNT {
        public String getAlignment() {
            return "right";
        }

        public Operator[] getValidOperators() {
            return NUMERIC_OPERATORS.toArray(new Operator[0]);
        }

    },
    AMOUNT {
        public String getAlignment() {
            return "right";
        }

        public Operator[] getValidOperators() {
            return NUMERIC_OPERATORS.toArray(new Operator[0]);
        }

    };

    /** Numeric Operators */
    private static final List<Operator> NUMERIC_OPERATORS = new ArrayList<>();
    /** String Operators */
    private static final List<Operator> STRING_OPERATORS = new ArrayList<>();
    /** Date Operators */
    private static final List<Operator> DATE_OPERATORS = new ArrayList<>();

    static {
        initializeNumericOperators();
        initializeStringOperators();
        initializeDateOperators();
    }

    /**
     * @return the type's alignment
     */
    public String getAlignment() {
        // Serves only a constant that does not override it, and all five constants here supply
        // their own.
        return "center";
    }

    /**
     * @return a list of valid operators
     */
    public Operator[] getValidOperators() {
        return new Operator[0];
    }

    /**
     * Initializes the Numeric Operators.
     */
    private static void initializeNumericOperators() {
        // Each label must match an entry known to Operator.valueOf, or valueOf throws
        // IllegalArgumentException and the enum fails to initialize. Each lookup creates a new
        // Operator, so Between here and Between in the date list are separate objects.
        String[] operators = new String[] { "=", "!=", ">", "<", ">=", "<=", "Between" };
        for (String operator : operators) {
            NUMERIC_OPERATORS.add(Operator.valueOf(operator));
        }
    }

    /**
     * Initializes the String Operators
     */
    private static void initializeStringOperators() {
        // Multi-word labels such as Contains word are looked up verbatim, spaces included.
        String[] operators = new String[] { "Contains", "Contains word", "Does not contain", "Exact match", "Begins with", "Ends with" };
        for (String operator : operators) {
            STRING_OPERATORS.add(Operator.valueOf(operator));
        }
    }

    /**
     * Initializes the Date Operators
     */
    private static void initializeDateOperators() {
        String[] operators = new String[] { "Earlier than", "Later than", "Between" };
        for (String operator : operators) {
            DATE_OPERATORS.add(Operator.valueOf(operator));
        }
    }
}
