package com.dorsavik.report.model;

import com.dorsavik.dao.GenericHome;

import java.util.List;

/**
 * Home of the static reports.
 */
public interface StaticReportHome extends GenericHome<StaticReport> {

	/**
	 * Creates and persists a new report with the given display name.
	 */
	public StaticReport create(String displayName);

	/**
	 * Matches on the linked data set's id, so reports with no data set are never returned.
	 */
	public List<StaticReport> findByDataSetId(String dataSetId);

	/**
	 * Returns the first report with the name, or null when there is none.
	 */
	public StaticReport findByName(String name);

	/**
	 * Returns the first report with the display name, or null when there is none.
	 */
	public StaticReport findByDisplayName(String name);

}
