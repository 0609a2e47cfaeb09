package com.dorsavik.web;

import javax.servlet.jsp.PageContext;

/**
 * These are the parameters that form the core of a editor page.
 * Putting them into one object makes it convinient to sort out different types
 * activities in the UI.
 */

public class EditorParameters {
    public static int MODE_EDIT;
    public static int MODE_NEW;
    public static int MODE_DISABLED;
    public static int MODE_DELETE;

    static {
        int ind = 1;
        MODE_EDIT = ind++;
        MODE_NEW = ind++;
        MODE_DISABLED = ind++;
        MODE_DELETE = ind++;
    }

    /**
     * It starts at 0, which matches no mode, so modeToString throws until setMode is called.
     */
    private int ivMode;
    private int ivCategory;
    private String ivID;
    private String ivFormAlias = "def";

    public void setMode(int MODE_VAL) {
        ivMode = MODE_VAL;
    }

    public int getMode() {
        return ivMode;
    }

    public void setCategory(int CATEGORY_VAL) {
        ivCategory = CATEGORY_VAL;
    }

    public int getCategory() {
        return ivCategory;
    }

    public void setFormAlias(String alias) {
        ivFormAlias = alias;
    }

    public String getFormAlias() {
        return ivFormAlias;
    }

    public void setObjectID(String id) {
        ivID = id;
    }

    public String getObjectID() {
        return ivID;
    }

    public String modeToString() {
        String mode = "Doing nothing";
        if (getMode() == MODE_EDIT) {
            mode = "Editing";
        } else if (getMode() == MODE_NEW) {
            mode = "New";
        } else if (getMode() == MODE_DELETE) {
            mode = "Delete";
        } else if (getMode() == MODE_DISABLED) {
            mode = "Doing nothing";
        } else {
            // An unset or unknown mode is an error here, not "Doing nothing".
            throw new RuntimeException("Unexpected mode:" + getMode());
        }
        return mode;
    }


    /**
     * Use this method to centralize the naming of the objects
     * under which the editor parameters are stored.
     */
    public void putInScope(PageContext context, String instance) {
        // Request scope only; the entry is gone once the request ends.
        context.setAttribute(getKey(instance), this, PageContext.REQUEST_SCOPE);
    }

    /**
     * Standard commonly accepted way of getting a parameter from a scope
     *
     * @param instance The instance name on which you are editing. Usually the name of the property being edited
     * @return
     */
    public static EditorParameters getFromScope(PageContext context, String instance) {
        return (EditorParameters) context.getAttribute(getKey(instance), PageContext.REQUEST_SCOPE);
    }

    /**
     * Developers should not use this method. This is exposed as a standard
     * mechanism by which the JSP's communicate what the names of objects in a Scope are.
     *
     * @param instance
     * @return
     */
    public static String getKey(String instance) {
        // Example: the instance "user" gives the key "object.editor.params.user". putInScope and
        // getFromScope must both use this key.
        return "object.editor.params." + instance;
    }

    public String toString() {
        return "EditorParameters ObjID:" + getObjectID();
    }
}
