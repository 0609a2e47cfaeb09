/*
 * Holds an ordered list of menu items and renders them as a bare bracketed array with no id or
 * text of its own. Each child writes itself into the shared builder.
 */
package com.melnenix.yui.widget;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Contains multiple menu items. The items in this group will be separated
 * by a line
 *
 */
public class MenuGroup extends AbstractMenuItem {
	private List<AbstractMenuItem> menuGroup = new LinkedList<AbstractMenuItem>();
	
	public MenuGroup(String id, String text) {
		super(id, text);
	}
	
	public final void addMenuItem(AbstractMenuItem menuItem){
		menuGroup.add(menuItem);
	}
	
    @Override
    public final void toJsonString(StringBuilder sb) {

        // An empty group renders as "[]", and commas appear only between elements.
        sb.append("[");
        Iterator<AbstractMenuItem> mItemIter = menuGroup.iterator();
        
        while (mItemIter.hasNext()) {
        	mItemIter.next().toJsonString(sb);
            if(mItemIter.hasNext()) {
            	sb.append(",");
            }
        }
        sb.append("]");
    }
    
}
