package com.dorsavik.expensemap.analytic;

/**
 * Each constant maps to a rule type string through getRuleType and to a resource key through
 * getResourceKey.
 */
public enum ReportType {

    TRANSACTION {
        @Override
        public String getRuleType() {
            return "Transaction";
        }
    },
    DIMENSION {
        @Override
        public String getRuleType() {
            return "Dimension";
        }
    },
    TREND {
        @Override
        public String getRuleType() {
            return "Trend";
        }
    },
    TOPN {
        @Override
        public String getRuleType() {
            return "Topn";
        }
    };

    /**
     * Empty-string fallback; every current constant overrides it.
     */
    public String getRuleType() {
        return "";
    }

    /**
     * Returns the key to be used for retrieving the localized string values for the current instance
     *
     * @return Returns the resource key.
     */

    public String getResourceKey() {
        // For example TOPN gives "ui.label.reportType.TOPN", built from the constant name rather
        // than the rule type.
        return "ui.label.reportType." + name();
    }

}
