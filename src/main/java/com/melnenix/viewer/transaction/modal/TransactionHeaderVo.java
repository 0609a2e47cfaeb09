package com.melnenix.viewer.transaction.modal;

/**
 * One column header of the transactions page: the column's key ("prefix:name"), the name shown and
 * the alignment of its cells ("right" for numbers, empty otherwise). A list of headers is passed to
 * the page as text ({@link #toString()}), one script object a header.
 */
public class TransactionHeaderVo {

    private String dbName;

    private String displyName;

    private String alingmet;

    public String getDbName() {
        return dbName;
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    public String getDisplyName() {
        return displyName;
    }

    public void setDisplyName(String displyName) {
        this.displyName = displyName;
    }

    public String getAlingmet() {
        return alingmet;
    }

    public void setAlingmet(String alingmet) {
        this.alingmet = alingmet;
    }

    /**
     * @return the header as a script object, for example
     *         {"dbName":"FACT:AMOUNT","displyName":"Amount ( $ )","alingmet":"right"}
     */
    public String toString() {
        return new StringBuilder("{\"dbName\":\"").append(escape(dbName)).append("\",\"displyName\":\"")
                .append(escape(displyName)).append("\",\"alingmet\":\"").append(escape(alingmet)).append("\"}")
                .toString();
    }

    /**
     * Backslashes are escaped before quotes; in the other order, the backslash added in front of
     * each quote would be doubled again. For example a"b becomes a\"b. Null becomes an empty
     * string, so toString never prints the word null.
     */
    private static String escape(String value) {
        if (value == null) {
            return "";
        }
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
