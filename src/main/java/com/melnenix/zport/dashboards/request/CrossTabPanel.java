/*
 * Holds the settings of a cross-tab dashboard panel, extending the common panel fields. It has up
 * to two dimension names per axis with their display names and detail-column lists, a percentage
 * flag, and two measure lists. Only the cube measure list can be searched by name. All other
 * members are plain accessors that store the references they are given.
 */
package com.melnenix.zport.dashboards.request;

import com.melnenix.zport.dashboards.service.olap.DetailColumn;
import com.melnenix.zport.dashboards.service.olap.Measure;

import java.util.List;

public class CrossTabPanel extends DashboardPanel {
	private String crossTabId;
	/**
	 * Names of the first dimension on the X axis and on the Y axis. The fields ending in 1 hold a
	 * second dimension for each axis.
	 */
	private String Xdimension;
	private String Ydimension;
	private String Xdimension1;
	private String Ydimension1;
	// Display name for dimensions
	private String XdimensionDisplayName;
	private String YdimensionDisplayName;
	private String Xdimension1DisplayName;
	private String Ydimension1DisplayName;
	private boolean percentage;
	/**
	 * The measure list searched by getMeasureByName. displayMeasures is stored separately and is
	 * never consulted by that lookup.
	 */
	private List<Measure> cubeMeasures;

	private List<Measure> displayMeasures;
	/**
	 * Detail columns for each of the four dimensions, paired by the same X/Y and 1 naming as the
	 * dimension-name fields.
	 */
	private List<DetailColumn> XdimensionAttr;
	private List<DetailColumn> YdimensionAttr;
	private List<DetailColumn> Xdimension1Attr;
	private List<DetailColumn> Ydimension1Attr;
	
	/**
	 * Searches only cubeMeasures, ignoring name case, and returns the first match. It returns null
	 * when the list is unset or no name matches.
	 */
	public  Measure getMeasureByName(String name){
		if (cubeMeasures!=null){
			for (Measure attr:cubeMeasures){		 
				if (attr.getName().equalsIgnoreCase(name)) return attr;
			}
		}
		return null;
	}

	public List<Measure> getCubeMeasures() {
		return cubeMeasures;
	}

	public void setCubeMeasures(List<Measure> cubeMeasures) {
		this.cubeMeasures = cubeMeasures;
	}

	public List<Measure> getDisplayMeasures() {
		return displayMeasures;
	}

	public void setDisplayMeasures(List<Measure> displayMeasures) {
		this.displayMeasures = displayMeasures;
	}

	public String getCrossTabId() {
		return crossTabId;
	}

	public void setCrossTabId(String crossTabId) {
		this.crossTabId = crossTabId;
	}

	public String getXdimension() {
		return Xdimension;
	}

	public void setXdimension(String xdimension) {
		Xdimension = xdimension;
	}

	public String getYdimension() {
		return Ydimension;
	}

	public void setYdimension(String ydimension) {
		Ydimension = ydimension;
	}

	public String getXdimension1() {
		return Xdimension1;
	}

	public void setXdimension1(String xdimension1) {
		Xdimension1 = xdimension1;
	}

	public String getYdimension1() {
		return Ydimension1;
	}

	public void setYdimension1(String ydimension1) {
		Ydimension1 = ydimension1;
	}

	public boolean isPercentage() {
		return percentage;
	}

	public void setPercentage(boolean percentage) {
		this.percentage = percentage;
	}

	public List<DetailColumn> getXdimensionAttr() {
		return XdimensionAttr;
	}

	public void setXdimensionAttr(List<DetailColumn> xdimensionAttr) {
		XdimensionAttr = xdimensionAttr;
	}

	public List<DetailColumn> getYdimensionAttr() {
		return YdimensionAttr;
	}

	public void setYdimensionAttr(List<DetailColumn> ydimensionAttr) {
		YdimensionAttr = ydimensionAttr;
	}

	public List<DetailColumn> getXdimension1Attr() {
		return Xdimension1Attr;
	}

	public void setXdimension1Attr(List<DetailColumn> xdimension1Attr) {
		Xdimension1Attr = xdimension1Attr;
	}

	public List<DetailColumn> getYdimension1Attr() {
		return Ydimension1Attr;
	}

	public void setYdimension1Attr(List<DetailColumn> ydimension1Attr) {
		Ydimension1Attr = ydimension1Attr;
	}

	public String getXdimensionDisplayName() {
		return XdimensionDisplayName;
	}

	public void setXdimensionDisplayName(String xdimensionDisplayName) {
		XdimensionDisplayName = xdimensionDisplayName;
	}

	public String getYdimensionDisplayName() {
		return YdimensionDisplayName;
	}

	public void setYdimensionDisplayName(String ydimensionDisplayName) {
		YdimensionDisplayName = ydimensionDisplayName;
	}

	public String getXdimension1DisplayName() {
		return Xdimension1DisplayName;
	}

	public void setXdimension1DisplayName(String xdimension1DisplayName) {
		Xdimension1DisplayName = xdimension1DisplayName;
	}

	public String getYdimension1DisplayName() {
		return Ydimension1DisplayName;
	}

	public void setYdimension1DisplayName(String ydimension1DisplayName) {
		Ydimension1DisplayName = ydimension1DisplayName;
		
	}
}
