package com.melnenix.spendmanager.cubemanagementui.meta;

/**
 * Text qualifiers offered by the import wizard. The type is what the form carries, the value is
 * the qualifier as stored on the data file (an empty value for no qualifier).
 */
public enum TextQualifierTypes {

    NONE("NONE", ""),
    SINGLE_QUOTE("SINGLE_QUOTE", "'"),
    DOUBLE_QUOTE("DOUBLE_QUOTE", "\"");

    private final String type;

    private final String value;

    private TextQualifierTypes(String type, String value) {
        this.type = type;
        this.value = value;
    }

    public String getType() {
        return type;
    }

    /**
     * createFact stores DOUBLE_QUOTE's value, the double quote itself, not its type.
     */
    public String getValue() {
        return value;
    }

    /**
     * @return the message key of the qualifier's label
     */
    public String getKey() {
        // Built from the constant's name, e.g. "ui.import.wizard.TextQualifier.NONE".
        return "ui.import.wizard.TextQualifier." + name();
    }
}
