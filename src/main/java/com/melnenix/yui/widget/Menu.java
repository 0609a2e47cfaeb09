/*
 * Renders a menu entry that has a nested submenu as a JavaScript object literal. It writes its own
 * text and id, then hands the shared builder to each child's toJsonString in insertion order, so
 * submenus can nest to any depth.
 */
package com.melnenix.yui.widget;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Menu entry that opens a submenu of further items
 *
 */
public class Menu extends AbstractMenuItem {

    private List<AbstractMenuItem> subMenu = new LinkedList<AbstractMenuItem>();

    public Menu(String id, String text) {
        super(id, text);
    }

    public final void addMenuItem(AbstractMenuItem menuItem) {
        subMenu.add(menuItem);
    }

    @Override
    public final void toJsonString(StringBuilder sb) {

        sb.append("{ text: \"").append(getText()).append("\" ");
        sb.append(", submenu: { id: \"" + getId() + "\", itemdata : [");

        // Commas go only between children, so an empty submenu gives "itemdata : []".
        Iterator<AbstractMenuItem> mItemIter = subMenu.iterator();

        while (mItemIter.hasNext()) {
            mItemIter.next().toJsonString(sb);
            if (mItemIter.hasNext()) {
                sb.append(",");
            }
        }
        sb.append("] } }");
    }

}
