/*
 * Holds the fixed description of one configuration property: its key, the label and help text
 * shown to users, its value type, default, render hint, the file it belongs to, and flags for
 * whether users may see it, edit it and whether it is encrypted. All fields are set once in the
 * constructor and only read afterwards.
 */
package com.dorsavik.properties;

public class PropertyMeta {

    private String ivName;
    private String ivDisplayName;
    private PropertyFileMeta ivPropertyFileMeta;
    private boolean ivUserEditable;
    private boolean ivUserViewable;
    private boolean ivEncrypted;
    private String ivDefaultValue;
    private String ivDoc;
    private String ivRender;

    /**
     * The only constructor assigns the type argument unconditionally, so this initial value is
     * always replaced, even by null.
     */
    private String ivType = TYPE_STRING;

    public static final String TYPE_STRING = "String";
    public static final String TYPE_BOOLEAN = "boolean";
    public static final String TYPE_INT = "int";
    public static final String TYPE_LONG = "long";

    /**
     * Constructor
     */
    public PropertyMeta(PropertyFileMeta propFileMeta, String name, String displayName, String type,
            String defaultValue, boolean userEditable, boolean userViewable, boolean encrypted, String doc,
            String render) {
        ivName = name;
        ivType = type;
        // Only a null label falls back to the key, so a property "a.b" with no display name shows
        // as "a.b"; an empty string is kept as given.
        if (displayName != null)
            ivDisplayName = displayName;
        else
            ivDisplayName = name;

        ivDefaultValue = defaultValue;
        ivPropertyFileMeta = propFileMeta;
        ivUserEditable = userEditable;
        ivUserViewable = userViewable;
        ivEncrypted = encrypted;
        ivDoc = doc;
        ivRender = render;
    }

    
    
    public String getType() {
        return ivType;
    }

    public String getName() {
        return ivName;
    }

    public String getDisplayName() {
        return ivDisplayName;
    }

    public PropertyFileMeta getPropertyFileMeta() {
        return ivPropertyFileMeta;
    }

    public boolean getUserEditable() {
        return ivUserEditable;
    }

    public boolean getUserViewable() {
        return ivUserViewable;
    }
    
    public boolean getEncrypted() {
        return ivEncrypted;
    }

    public String getDefaultValue() {
        return ivDefaultValue;
    }

    public String getDoc() {
        return ivDoc;
    }

    public String getRender() {
        return ivRender;
    }

    
}
