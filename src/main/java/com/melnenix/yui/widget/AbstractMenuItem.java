package com.melnenix.yui.widget;

/**
 * Base of every entry of a YUI menu: an id and a label, written as a JavaScript object literal by
 * toJsonString.
 */
public abstract class AbstractMenuItem {

    private String id;
    private String text;

    public AbstractMenuItem(String id, String text) {
        this.id = id;
        this.text = text;
    }

    /**
     * Final so every subclass writes the same id and label that the base constructor was given.
     */
    public final String getId() {
        return id;
    }

    public final String getText() {
        return text;
    }

    /**
     * Appends this entry, and any entries it holds, to the given builder.
     */
    public abstract void toJsonString(StringBuilder sb);

}
