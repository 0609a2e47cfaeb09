/*
 * Classifies the data type of an analytic attribute and gives each type a text alignment and the
 * operators allowed for normal and trend conditions. Each constant overrides all three methods.
 * The operator lists are built once in the static block by looking up strings through
 * Operator.valueOf, and every call copies a list into a new array. NUMERIC and DOUBLE use the
 * plain numeric list for trends too, while COUNT and AMOUNT use the trend list, which adds two
 * extra operators.
 */
package com.dorsavik.expensemap.analytic;

import java.util.ArrayList;
import java.util.List;

public enum ColumnType {

    NUMERIC {

        public String getAlignment() {
            return "right";
        }

        // toArray copies the shared list into a fresh array on every call, so callers can change
        // the result without touching the static list.
        public Operator[] getValidOperators() {
            return NUMERIC_OPERATORS.toArray(new Operator[NUMERIC_OPERATORS.size()]);
        }

        public Operator[] getValidTrendOperators() {
            return NUMERIC_OPERATORS.toArray(new Operator[NUMERIC_OPERATORS.size()]);
        }
    }
    ,    
    DOUBLE {

        public String getAlignment() {
            return "right";
        }

        public Operator[] getValidOperators() {
            return NUMERIC_OPERATORS.toArray(new Operator[NUMERIC_OPERATORS.size()]);
        }

        public Operator[] getValidTrendOperators() {
            return NUMERIC_OPERATORS.toArray(new Operator[NUMERIC_OPERATORS.size()]);
        }
    }
    ,    
    DATE {

        public String getAlignment() {
            return "center";
        }

        public Operator[] getValidOperators() {
            return DATE_OPERATORS.toArray(new Operator[DATE_OPERATORS.size()]);
        }

        public Operator[] getValidTrendOperators() {
            return DATE_OPERATORS.toArray(new Operator[DATE_OPERATORS.size()]);
        }
    }
    ,    
    STRING {

        public String getAlignment() {
            return "left";
        }

        public Operator[] getValidOperators() {
            return STRING_OPERATORS.toArray(new Operator[STRING_OPERATORS.size()]);
        }

        public Operator[] getValidTrendOperators() {
            return STRING_OPERATORS.toArray(new Operator[STRING_OPERATORS.size()]);
        }
    }
    ,    
    COUNT {

        public String getAlignment() {
            return "right";
        }

        public Operator[] getValidOperators() {
            return NUMERIC_OPERATORS.toArray(new Operator[NUMERIC_OPERATORS.size()]);
        }

        public Operator[] getValidTrendOperators() {
            // COUNT and AMOUNT get the nine-entry trend list, which adds "Increased By" and
            // "Decreased By" to the seven numeric operators.
            return NUMERIC_OPERATORS_FOR_TREND.toArray(new Operator[NUMERIC_OPERATORS_FOR_TREND.size()]);
        }
    }
    ,    
    AMOUNT {

        public String getAlignment() {
            return "right";
        }

        public Operator[] getValidOperators() {
            return NUMERIC_OPERATORS.toArray(new Operator[NUMERIC_OPERATORS.size()]);
        }

        public Operator[] getValidTrendOperators() {
            return NUMERIC_OPERATORS_FOR_TREND.toArray(new Operator[NUMERIC_OPERATORS_FOR_TREND.size()]);
        }
    }
    ;

    /**
     * These lists are filled only by the static block below. The enum constants are created before
     * it runs, which works here because they read the lists only when a method is called, not
     * during construction.
     */
    private static final List<Operator> NUMERIC_OPERATORS;
    private static final List<Operator> NUMERIC_OPERATORS_FOR_TREND;
    private static final List<Operator> STRING_OPERATORS;
    private static final List<Operator> DATE_OPERATORS;

    static {
        // The lists must exist before the initialize methods run, because those methods add to
        // them.
        NUMERIC_OPERATORS = new ArrayList<Operator>();
        NUMERIC_OPERATORS_FOR_TREND = new ArrayList<Operator>();
        STRING_OPERATORS = new ArrayList<Operator>();
        DATE_OPERATORS = new ArrayList<Operator>();


        // If any string in the initialize methods is not defined in Operator, valueOf throws
        // IllegalArgumentException, and the class fails to load with ExceptionInInitializerError.
        initializeNumericOperators();
        initializeStringOperators();
        initializeDateOperators();

    }

    /**
     * These defaults are reached only by a constant that does not override them; every current
     * constant does.
     */
    public String getAlignment() {
        return "center";
    }

    public Operator[] getValidOperators() {
        return new Operator[0];
    }

    public Operator[] getValidTrendOperators() {
        return new Operator[0];
    }    
    
    private static void initializeNumericOperators() {
        // Each string gives a separate Operator instance in both lists. "Between" also appears in
        // the date list.
        String[] operators = { "=", "!=", ">", "<", ">=", "<=",  "Between" };

        for (String operator : operators) {
            NUMERIC_OPERATORS.add(Operator.valueOf(operator));
            NUMERIC_OPERATORS_FOR_TREND.add(Operator.valueOf(operator));
        }
        // Add trend-specific operators only to NUMERIC_OPERATORS_FOR_TREND
        String[] trendOperators = { "Increased By", "Decreased By" };
        
        for (String operator : trendOperators) {
            NUMERIC_OPERATORS_FOR_TREND.add(Operator.valueOf(operator));
        }

    }

    private static void initializeStringOperators() {
        // Strings must match Operator's table exactly, including case and spaces.
        String[] operators = { "Contains", "Contains word", "Does not contain",
                            "Exact match", "Begins with", "Ends with" };

        for (String operator : operators) {
            STRING_OPERATORS.add(Operator.valueOf(operator));
        }
    }

    private static void initializeDateOperators() {
        String[] operators = { "Earlier than", "Later than", "Between" };

        for (String operator : operators) {
            DATE_OPERATORS.add(Operator.valueOf(operator));
        }
    }    

}
