/*
 * Fixed set of web-service outcome codes, each pairing a numeric code with a readable description.
 */
package com.melnenix.viewer.webservice;

/**
 * Response codes returned by the web service.
 */
public enum ResponseCode {
    WS_OK(200, "OK"),
    WS_DISABLED(1000, "Webservice Not Enabled"),
    WS_INVALID_XML(1001, "Invalid XML"),
    WS_INVALID_DOMAIN(1002, "Invalid Domain"),
    /**
     * Declaration order differs from numeric order: 1006 is listed before 1003, so ordinal() does
     * not track the code.
     */
    WS_INVALID_DATASET(1006, "Invalid Dataset"),
    WS_INVALID_USER(1003, "Invalid User"),
    WS_INVALID_NODE_IDS(1004, "Invalid Node IDs"),
    WS_INVALID_APP_ID(1005, "Invalid Application ID"),
    WS_INVALID_VIEW_TYPE(1007, "Invalid View Type");

    private int code = 0;
    private String desc;

    ResponseCode(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    /**
     * The number comes back as text, e.g. "1002" for WS_INVALID_DOMAIN.
     */
    public String getCode() {
        return String.valueOf(code);
    }

    public String getDescription() {
        return desc;
    }

    @Override
    public String toString() {
        // Joins both parts, e.g. "1001:Invalid XML".
        return (code + ":" + desc);
    }
}
