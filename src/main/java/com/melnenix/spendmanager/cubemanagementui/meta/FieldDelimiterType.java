package com.melnenix.spendmanager.cubemanagementui.meta;

/**
 * Field delimiters offered by the import wizard for delimited files. The type of TAB, COMMA and
 * SEMICOLON is the delimiter itself, as stored on the data file; OTHER stands for a delimiter the
 * user types in.
 */
public enum FieldDelimiterType {

    TAB("\t"),
    COMMA(","),
    SEMICOLON(";"),
    /**
     * OTHER's type is the word itself, not a delimiter character.
     */
    OTHER("OTHER");

    private final String type;

    private FieldDelimiterType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * @return the message key of the delimiter's label
     */
    public String getKey() {
        // Built from the constant's name, e.g. "ui.import.wizard.FieldDelimiter.TAB".
        return "ui.import.wizard.FieldDelimiter." + name();
    }
}
