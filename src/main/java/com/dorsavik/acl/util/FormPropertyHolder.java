/*
 * Visible only inside this package: an immutable pairing of a form property with a list item and
 * an optional display name.
 */
package com.dorsavik.acl.util;

import com.dorsavik.web.FormProperty;
import com.dorsavik.web.ListItem;

/**
 * Package private.
 * 
 */
class FormPropertyHolder {

    private FormProperty ivProp;
    private ListItem ivItem;
    private String ivDisplayName;
    
    /**
     * @param prop
     * @param item
     */
    public FormPropertyHolder(FormProperty prop, ListItem item) {
        // Leaves the display name null, so getDisplayName returns null for holders built here.
        ivProp = prop;
        ivItem = item;
    }
    
    /**
     * @param prop
     * @param item
     * @param displayName
     */
    public FormPropertyHolder(FormProperty prop, ListItem item, String displayName) {
        ivProp = prop;
        ivItem = item;
        ivDisplayName = displayName;
    }

    public FormProperty getProperty() {
        return ivProp;
    }
    
    public ListItem getItem() {
        return ivItem;
    }

    public String getDisplayName() {
        return ivDisplayName;
    }
}
