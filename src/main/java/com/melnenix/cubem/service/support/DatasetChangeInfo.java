/*
 * Collects the metadata objects that a dataset change adds or drops, together with a flag for
 * whether security filters are affected. The lists start empty and have no setters, so callers
 * fill them through the live lists the getters return, and a getter never returns null. In the
 * shown code, updateOnCubeRefresh reads only getDimensionsDropped; it looks up entries with
 * contains, which relies on DimensionMeta equality.
 */
package com.melnenix.cubem.service.support;

import com.dorsavik.cubem.model.ColumnMeta;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.MeasureMeta;

import java.util.ArrayList;
import java.util.List;

/**
 * A class that maintains information regarding changes to a dataset. For instance,
 * dimensions dropped and dimensions added.
 */
public class DatasetChangeInfo {

	private List<DimensionMeta> dimensionsAdded = new ArrayList<DimensionMeta>(0);
	private List<MeasureMeta> measuresAdded = new ArrayList<MeasureMeta>(0);
	private List<ColumnMeta> dimAttributesDropped = new ArrayList<ColumnMeta>(0);
	private List<ColumnMeta> factAttributesDropped = new ArrayList<ColumnMeta>(0);
	private List<DimensionMeta> dimensionsDropped = new ArrayList<DimensionMeta>(0);
	private List<MeasureMeta> measuresDropped = new ArrayList<MeasureMeta>(0);
	private List<String> bookmarksDropped = new ArrayList<String>();
	private List<String> dashboardsDropped = new ArrayList<String>(0);
	private boolean	secuityFiltersAffected= false;

	public final boolean isSecuityFiltersAffected() {
        return secuityFiltersAffected;
    }

    public final void setSecuityFiltersAffected(boolean secuityFiltersAffected) {
        this.secuityFiltersAffected = secuityFiltersAffected;
    }

    public final List<DimensionMeta> getDimensionsAdded() {
		return dimensionsAdded;
	}

	public final List<MeasureMeta> getMeasuresAdded() {
		return measuresAdded;
	}

	public final List<ColumnMeta> getDimAttributesDropped() {
		return dimAttributesDropped;
	}

	public final List<ColumnMeta> getFactAttributesDropped() {
		return factAttributesDropped;
	}

	/**
	 * This list is passed unchanged as a JPQL IN parameter and used for contains checks during the
	 * dashboard cleanup on refresh.
	 */
	public final List<DimensionMeta> getDimensionsDropped() {
		return dimensionsDropped;
	}

	public final List<MeasureMeta> getMeasuresDropped() {
		return measuresDropped;
	}

	public final List<String> getBookmarksDropped() {
		return bookmarksDropped;
	}

	public final List<String> getDashboardsDropped() {
		return dashboardsDropped;
	}
}
