package com.dorsavik.expensemap.analytic;

/**
 * Each constant overrides getResourceKey, so the empty-string default below is reached only by a
 * constant added without its own override.
 */
public enum PercentTotalOptions {
    /**
     * No Percent Total
     */
    NONE {
        /**
         * Return the resource key
         */
        @Override
        public String getResourceKey() {
            return "ui.label.None";
        }
    },
    /**
     * Percent of Total
     */
    PERCENT_OF_CUBE_TOTAL {
        /**
         * Return the resource key
         */
        @Override
        public String getResourceKey() {
            return "ui.measure.percentage.of.total.measure";
        }
    },
    /**
     * Percent of Drill Point
     */
    PERCENT_OF_DRILL_POINT {
        /**
         * Return the resource key
         */
        @Override
        public String getResourceKey() {
            return "ui.label.percent.total.option.drill.point";
        }
    },
    /**
     * Percent of Node Total
     */
    PERCENT_OF_NODE_TOTAL {
        /**
         * Return the resource key
         */
        @Override
        public String getResourceKey() {
            return "ui.label.percenttotal.option.node.total";
        }

    };

    /**
     * Return the name
     *
     * @return name
     */
    public String getName() {
        // Same as name(), so the value follows the constant's identifier and changes if a constant
        // is renamed.
        return name();
    }

    /**
     * Return the resource key
     *
     * @return resource Key
     */
    public String getResourceKey() {
        // Fallback for constants with no override; all four current constants replace it.
        return "";
    }

}
