/*
 * Spring repository for static reports, built on a generic home whose constructor receives the
 * concrete entity class. It creates and saves a report from a display name, and it finds reports
 * through named queries. The lookups by name and by display name return a single report or null,
 * while the data set lookup returns the full list. SUPPORTS propagation means each method joins
 * the caller's transaction when there is one and otherwise runs without one.
 */
package com.dorsavik.report.model.impl;

import com.dorsavik.dao.impl.AbstractGenericHomeImpl;
import com.dorsavik.report.model.StaticReport;
import com.dorsavik.report.model.StaticReportHome;

import java.util.List;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * The home implementation for static reports.
 *
 */
@Repository(value = "staticReportHome")
@Transactional(propagation = Propagation.SUPPORTS)
public class StaticReportHomeImpl extends AbstractGenericHomeImpl<StaticReport> implements StaticReportHome {

	/**
	 * Instantiates an empty instance.
	 */
	public StaticReportHomeImpl() {
		super(StaticReportImpl.class);
	}

	/**
	 * Creates and persists a new instance.
	 * 
	 * @param displayName
	 *            The report display name.
	 */
	@Override
	public StaticReport create(String displayName) {
		StaticReport ret = new StaticReportImpl();
		ret.setDisplayName(displayName);
		// The report is saved before it is returned, so callers get an instance that is already
		// persisted.
		save(ret);
		return ret;
	}	

	@Override
	public List<StaticReport> findByDataSetId(String dataSetId) {
		return executeQuery("StaticReport.byDataSetId", new Object[] { dataSetId });
	}
	
	@Override
	public void preRemove(StaticReport staticReport) {
	}
	
	@Override
	public StaticReport findByName(String name) {
		List<StaticReport> result = executeQuery("StaticReport.byName", new Object[] { name });
		// When several reports match, the first in query result order is returned. An empty result
		// gives null, not an exception.
		return (result.isEmpty()) ? null : result.get(0);
	}
	
	@Override
	public StaticReport findByDisplayName(String name) {
		List<StaticReport> result = executeQuery("StaticReport.byDisplayName", new Object[] { name });
		return (result.isEmpty()) ? null : result.get(0);
	}

}
