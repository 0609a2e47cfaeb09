/*
 * Holds the same added and dropped categories as DatasetChangeInfo, but as plain string lists, and
 * has no security flag. Each list starts empty. Unlike DatasetChangeInfo, every list has a setter
 * that replaces the whole reference, so a setter given null makes the matching getter return null.
 * It is passed together with DatasetChangeInfo to DimensionMetaUpdateSupport.updateDimensionMeta.
 */
package com.melnenix.cubem.service.support;

import java.util.ArrayList;
import java.util.List;

public class DatasetChangeMeta {
	private List<String> dimensionsAdded = new ArrayList<String>();
	private List<String> dimensionsDropped = new ArrayList<String>();
	private List<String> measuresAdded = new ArrayList<String>();
	private List<String> measuresDropped = new ArrayList<String>();
	private List<String> dimAttributesDropped = new ArrayList<String>();
	private List<String> factAttributesDropped = new ArrayList<String>();
	private List<String> bookmarksDropped = new ArrayList<String>();
	private List<String> dashboardsDropped = new ArrayList<String>();

	public List<String> getDimensionsAdded() {
		return dimensionsAdded;
	}

	public void setDimensionsAdded(List<String> dimensionsAdded) {
		this.dimensionsAdded = dimensionsAdded;
	}

	public List<String> getDimensionsDropped() {
		return dimensionsDropped;
	}

	public void setDimensionsDropped(List<String> dimensionsDropped) {
		this.dimensionsDropped = dimensionsDropped;
	}

	public List<String> getMeasuresAdded() {
		return measuresAdded;
	}

	public void setMeasuresAdded(List<String> measuresAdded) {
		this.measuresAdded = measuresAdded;
	}

	public List<String> getMeasuresDropped() {
		return measuresDropped;
	}

	public void setMeasuresDropped(List<String> measuresDropped) {
		this.measuresDropped = measuresDropped;
	}

	public List<String> getDimAttributesDropped() {
		return dimAttributesDropped;
	}

	public void setDimAttributesDropped(List<String> dimAttributesDropped) {
		this.dimAttributesDropped = dimAttributesDropped;
	}

	public List<String> getFactAttributesDropped() {
		return factAttributesDropped;
	}

	public void setFactAttributesDropped(List<String> factAttributesDropped) {
		this.factAttributesDropped = factAttributesDropped;
	}

	public List<String> getBookmarksDropped() {
		return bookmarksDropped;
	}

	public void setBookmarksDropped(List<String> bookmarksDropped) {
		this.bookmarksDropped = bookmarksDropped;
	}

	public List<String> getDashboardsDropped() {
		return dashboardsDropped;
	}

	public void setDashboardsDropped(List<String> dashboardsDropped) {
		this.dashboardsDropped = dashboardsDropped;
	}

}
