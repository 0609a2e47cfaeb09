/*
 * Lists the states a VSMMapping can be in, and exposes each state's name and a numeric id.
 */
package com.dorsavik.cubem.util;

public enum VSMStatus {
    NEW {
        public String getResourceKey() {
            return "";
        }
    },
    IN_PROGRESS {
        public String getResourceKey() {
            return "";
        }
    },
    SUCCESS {
        public String getResourceKey() {
            return "";
        }
    },
    FAILED {
        public String getResourceKey() {
            return "";
        }
    };

    public String getResourceKey() {
        return "";
    }

    public String getName() {
        return this.name();
    }

    /**
     * The id is the ordinal, so NEW is 0 and FAILED is 3; reordering or inserting constants
     * changes the stored ids.
     */
    public Integer getId() {
        return this.ordinal();
    }
}
