package com.melnenix.yui.widget;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Java version of YUI MenuBar
 * <p/>
 * <code>
 * MenuBar menuBar = new MenuBar();
 * <p/>
 * Menu fMenu = new Menu("FID_1", "File");
 * fMenu.addMenuItem(new MenuItem("FID_11", "New"));
 * Menu nestedSubMenu = new Menu("FID_12", "Open");
 * nestedSubMenu.addMenuItem(new MenuItem("FID_121", "Set1"));
 * nestedSubMenu.addMenuItem(new MenuItem("FID_122", "Set2"));
 * fMenu.addMenuItem(nestedSubMenu);
 * fMenu.addMenuItem(new MenuItem("FID_13", "Close"));
 * <p/>
 * menuBar.addMenuItem(fMenu);
 * <p/>
 * String jsonString = menuBar.getJsonString();
 * </code>
 */
public class MenuBar {

    /**
     * Top-level entries, rendered in the order they were added.
     */
    private List<AbstractMenuItem> menuItems = new LinkedList<AbstractMenuItem>();

    public final void addMenuItem(AbstractMenuItem menuItem) {
        menuItems.add(menuItem);
    }

    /**
     * Builds a JSON-like array literal for a YUI MenuBar. Keys are left unquoted, so the result is
     * JavaScript object syntax rather than strict JSON. With no items the output is "[  ]".
     */
    public final String getJsonString() {

        StringBuilder sb = new StringBuilder("[ ");

        Iterator<AbstractMenuItem> mItemIter = menuItems.iterator();

        while (mItemIter.hasNext()) {
            mItemIter.next().toJsonString(sb);
            // The separator is added only when another item follows, so there is no trailing
            // comma.
            if (mItemIter.hasNext()) {
                sb.append(", ");
            }
        }

        sb.append(" ]");

        return sb.toString();
    }
}
