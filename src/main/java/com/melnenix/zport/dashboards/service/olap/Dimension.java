package com.melnenix.zport.dashboards.service.olap;

import java.util.List;

/**
 * A dimension hierarchy, with its names, the number of levels and the attribute columns it can
 * show.
 */
public interface Dimension {
	
	/**
	 * @return Name of the dimension. Ex: Organization.
	 */
	String getName();
	
	/**
	 * @return Name displayed on UI
	 */
	String getDisplayName();
	
	/**
	 * @return Total number of levels in the dimension hierarchy.  Ex 11.
	 */
	int getDimensionLevels();
	
	/**
	 * @return List of attributes that can be displayed along with the dimension nodes.
	 */
	List<DetailColumn> getDimensionAttributes();
}
