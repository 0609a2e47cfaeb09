/*
 * Holds one menu or list entry as a mutable name and display-name pair plus a selection flag,
 * exposed through ListItem. The int constructor stores the name as its decimal string, so every
 * getter returns Strings, and selection starts false unless a constructor or setSelected changes
 * it.
 */
package com.dorsavik.web;

/**
 * Provides a simple mechanism for items to be listed in a menu
 */
public class DefaultListItem implements ListItem {
    private String ivName;
    private String ivDisplayName;
    private boolean ivSelected = false;

    public DefaultListItem(String name, String displayName) {
        ivName = name;
        ivDisplayName = displayName;
    }

    /**
     * Example: new DefaultListItem(42, "Rent") stores the name "42".
     */
    public DefaultListItem(int name, String displayName) {
        ivName = Integer.toString(name);
        ivDisplayName = displayName;
    }

    /**
     * Runs the two-argument constructor first, then replaces the default false selection.
     */
    public DefaultListItem(String name, String displayName, boolean selected) {
        this(name, displayName);
        ivSelected = selected;
    }

    public String getDisplayName() {
        return ivDisplayName;
    }

    public String getName() {
        return ivName;
    }

    public void setName(String name) {
        ivName = name;
    }

    public void setDisplayName(String name) {
        ivDisplayName = name;
    }

    public boolean getSelected() {
        return ivSelected;
    }

    public void setSelected(boolean val) {
        ivSelected = val;
    }

    @Override
    public String toString() {
        String res = "name:" + getName() + " disp:" + getDisplayName() + " selected:" + getSelected();
        return res;
    }
}
