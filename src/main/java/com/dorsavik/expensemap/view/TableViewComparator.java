package com.dorsavik.expensemap.view;

import com.dorsavik.expensemap.view2.TableView;

import java.io.Serializable;
import java.util.Comparator;

/**
 * This Class implements the comparator and used when viewIds are sorted based on the displayOrder of the dimensions.
 *
 */



class TableViewComparator implements Comparator<TableView>, Serializable{
	private static final long serialVersionUID = -3501607405167258285L;

	/**
	 * Orders views by their dimension preferences' display order, ascending.
	 */
	public int compare(final TableView o1, final TableView o2) {
		try {
			final int item1 = o1.getDimensionPreferences().getDisplayOrder();
			final int item2 = o2.getDimensionPreferences().getDisplayOrder();
			
			if(item1 > item2){
				return 1;
			}else if(item1 == item2){
				return 0;
			}else{
				return -1;
			}
		} catch (Exception e) {
			throw new RuntimeException("" + e);
		}
	}
}
