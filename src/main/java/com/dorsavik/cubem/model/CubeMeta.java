/*
 * Describes a cube: its identifiers, its build, summary and date-range timestamps, and the
 * collections it owns, among them dimension and fact metadata, measures, summaries, preferences,
 * feedback, bookmarks and analytic masters. Callers find dimensions by name, id, integration type
 * or a fixed role such as supplier or time, and find measures by display name, by name or by
 * case-sensitive name. Feedback, analytic masters and the three measure lists have getters only.
 */
package com.dorsavik.cubem.model;

import com.dorsavik.expensemap.analytic.AnalyticMaster;

import java.util.Date;
import java.util.List;
import java.util.Set;

public interface CubeMeta {

	public abstract String getId();

	public abstract void setId(String id);

	public abstract String getSdmId();

	public abstract void setSdmId(String sdmId);

	public abstract Date getLastBuiltTime();

	public abstract void setLastBuiltTime(Date lastBuiltTime);

	public abstract Date getLastSummaryTime();

	public abstract void setLastSummaryTime(Date lastSummaryTime);

	public abstract Date getBeginDate();

	public abstract void setBeginDate(Date beginDate);

	public abstract Date getEndDate();

	public abstract void setEndDate(Date endDate);

	public abstract List<EMCubePreferences> getEmCubePreferences();

	/**
	 * Preferences, bookmarks and summaries are Lists while dimension and fact metadata are Sets,
	 * so only the latter drop duplicate entries under their equals.
	 */
	public abstract void setEmCubePreferences(
			List<EMCubePreferences> emCubePreferences);

	public abstract List<EMFeedback> getEmFeedbacks();

	public abstract List<EMBookmark> getEmBookmarks();

	public abstract void setEmBookmarks(List<EMBookmark> emBookmarks);

	public abstract Set<DimensionMeta> getDimensionMetas();

	public abstract void setDimensionMetas(Set<DimensionMeta> dimensionMetas);

	public abstract Set<FactMeta> getFactMetas();

	public abstract void setFactMetas(Set<FactMeta> factMetas);

	public abstract List<CubeSummary> getCubeSummaries();

	public abstract void setCubeSummaries(List<CubeSummary> cubeSummaries);

	public abstract List<AnalyticMaster> getAnalyticMasters();

	public abstract List<MeasureMeta> getMeasureMetas();
	
	public abstract List<MeasureMeta> getCalculatedMeasures();

	
	public abstract List<MeasureMeta> getCubeMeasures();

	public abstract DimensionMeta getDimensionByName(String name);
	
	public abstract DimensionMeta getDimensionById(String id);

    /**
     * Get a measure meta by its display name. Note that this method takes a display name, not a fact table column name
     */
	public abstract MeasureMeta getMeasureByDisplayName(String displayName);

	public abstract MeasureMeta getMeasureByName(String name);

	public abstract MeasureMeta getMeasureByNameCaseSensitive(String name);

	public boolean hasCalculatedMeasures();
	
	public boolean hasPercentOfTotalCalculatedMeasures();
	
	public DimensionMeta getSupplierDimension();
	
	public DimensionMeta getCategoryDimension();
	
	public DimensionMeta getContractDimension();
	
	public DimensionMeta getTimeDimension();
	
	public List<MeasureMeta> getExportEnabledMeasures();
	
	/**
	 * Takes an IntegrationType, while the four getters above each return one fixed dimension and
	 * take no argument.
	 */
	public DimensionMeta getDimensionByIntegrationType(IntegrationType integrationType);
	
}
