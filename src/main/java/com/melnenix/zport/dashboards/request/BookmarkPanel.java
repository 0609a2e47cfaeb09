package com.melnenix.zport.dashboards.request;

import com.melnenix.zport.dashboards.service.olap.Measure;
import com.melnenix.zport.dashboards.service.olap.MeasurePercentType;

import java.util.List;

/**
 * BookmarkPanel class to get the JSON data into the bean.
 */
public abstract class BookmarkPanel extends DashboardPanel{

	private DimensionImpl dimension;
	
	/**
	 * Measures in the cube, which are searched by name, kept apart from the subset shown on the
	 * panel.
	 */
	private List<Measure> cubeMeasures;     
	private List<Measure> displayMeasures;  
	
	private RollupPreferences rollupPreferences;
	
	/**
	 * Three separate filter levels: security, bookmark and panel.
	 */
	private List<Filter> securityFilters;
	private List<Filter> bookmarkFilters;
	private List<Filter> panelFilters;

	
	/**
	 * @param name
	 * @return {@link Measure}
	 */
	public Measure getMeasureByName(String name) {
		
		// A null measure list or an unmatched name returns null. Names are compared ignoring case,
		// and the first match wins.
		if(cubeMeasures != null) {
			for(Measure attr : cubeMeasures) {
				if(attr.getName().equalsIgnoreCase(name)) return attr;
			}
		}
		return null;
	}
	/**
	 * @return the dimension
	 */
	public DimensionImpl getDimension() {
		return dimension;
	}
	/**
	 * @param dimension the dimension to set
	 */
	public void setDimension(DimensionImpl dimension) {
		this.dimension = dimension;
	}
	/**
	 * @return the cubeMeasures
	 */
	public List<Measure> getCubeMeasures() {
		return cubeMeasures;
	}
	/**
	 * @param cubeMeasures the cubeMeasures to set
	 */
	public void setCubeMeasures(List<Measure> cubeMeasures) {
		this.cubeMeasures = cubeMeasures;
	}
	/**
	 * @return the displayMeasures
	 */
	public List<Measure> getDisplayMeasures() {
		return displayMeasures;
	}
	/**
	 * @param displayMeasures the displayMeasures to set
	 */
	public void setDisplayMeasures(List<Measure> displayMeasures) {
		this.displayMeasures = displayMeasures;
	}
	/**
	 * @return the rollupPreferences
	 */
	public RollupPreferences getRollupPreferences() {
		return rollupPreferences;
	}
	/**
	 * @param rollupPreferences the rollupPreferences to set
	 */
	public void setRollupPreferences(RollupPreferences rollupPreferences) {
		this.rollupPreferences = rollupPreferences;
	}
	/**
	 * @return the securityFilters
	 */
	public List<Filter> getSecurityFilters() {
		return securityFilters;
	}
	/**
	 * @param securityFilters the securityFilters to set
	 */
	public void setSecurityFilters(List<Filter> securityFilters) {
		this.securityFilters = securityFilters;
	}
	/**
	 * @return the bookmarkFilters
	 */
	public List<Filter> getBookmarkFilters() {
		return bookmarkFilters;
	}
	/**
	 * @param bookmarkFilters the bookmarkFilters to set
	 */
	public void setBookmarkFilters(List<Filter> bookmarkFilters) {
		this.bookmarkFilters = bookmarkFilters;
	}
	/**
	 * @return the panelFilters
	 */
	public List<Filter> getPanelFilters() {
		return panelFilters;
	}
	/**
	 * @param panelFilters the panelFilters to set
	 */
	public void setPanelFilters(List<Filter> panelFilters) {
		this.panelFilters = panelFilters;
	}
	
	
	/**
	 * Assumes displayMeasures is set; if it is null, this throws NullPointerException instead of
	 * returning false.
	 */
	public boolean isDisplayPercentOfDrillPoint() {
		for (Measure m : displayMeasures) {
			if (MeasurePercentType.PERCENT_OF_DRILL_POINT.equals(m
					.getPercentType())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Same precondition: displayMeasures must not be null. Any one measure with this percent type
	 * is enough.
	 */
	public boolean isDisplayPercentOfTotal() {
		for (Measure m : displayMeasures) {
			if (MeasurePercentType.PERCENT_OF_TOTAL
					.equals(m.getPercentType())) {
				return true;
			}
		}

		return false;
	}
    
}
