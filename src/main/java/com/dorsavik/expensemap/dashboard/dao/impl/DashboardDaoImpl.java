/*
 * Reads and saves dashboards through JPA and counts the dashboard panels that point at a given
 * analytic, bookmark or static report. Dashboard searches either run a named query or, when a
 * search context is given, a JPQL string built by prepareSearchQuery whose parameters
 * getDashboards then binds. Both methods test the context fields with the same conditions, so each
 * placeholder gets exactly one value; changing only one side leaves a parameter unbound or binds a
 * name the query lacks.
 */
package com.dorsavik.expensemap.dashboard.dao.impl;

import com.melnenix.viewer.dashboards.common.valueobjects.DashboardSearchContext;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.dao.impl.GenericEntityManagerDao;
import com.dorsavik.expensemap.dashboard.dao.DashboardDao;
import com.dorsavik.expensemap.dashboard.model.Dashboard;
import com.dorsavik.expensemap.dashboard.model.DashboardPdfContent;
import com.dorsavik.expensemap.dashboard.model.impl.DashboardImpl;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;
import com.dorsavik.report.model.StaticReport;

import java.util.Iterator;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.persistence.TemporalType;

import org.apache.commons.lang.StringUtils;

public class DashboardDaoImpl extends GenericEntityManagerDao<Dashboard>
		implements DashboardDao {

	private static final ClassLogger LOGGER = ClassLogger
			.getInstance(DashboardDaoImpl.class);
	/**
	 * Same EntityManager given to the superclass, kept here for the ad hoc queries and removals
	 * below.
	 */
	private EntityManager em;

	public DashboardDaoImpl(EntityManager em) {
		super(DashboardImpl.class, em);
		this.em = em;
	}

	/**
	 * A null context means no filtering beyond the dataset: the named query keyed only on the
	 * dataset id runs instead.
	 */
	public List<Dashboard> getDashboards(String datasetId, DashboardSearchContext context) {
		List<Dashboard> result = null;
		if(context != null){
			Query query = em.createQuery(prepareSearchQuery(context));
			query.setParameter("dtid", datasetId);
			if (context.getDashboardName() != null && !context.getDashboardName().equals("")) {
				// The name is wrapped in wildcards for a substring match, so "Q3" matches "Sales
				// Q3 Review".
				query.setParameter("dbname", "%" + context.getDashboardName() +"%");
			}
			if (context.getFromDate() != null) {
				query.setParameter("fromDate", context.getFromDate(), TemporalType.DATE);
			}
			if (context.getToDate() != null) {
				query.setParameter("toDate", context.getToDate(), TemporalType.DATE);
			}
			if(StringUtils.isNotBlank(context.getCreatedBy())) {
				// The creator name is trimmed first, so " admin " searches for "%admin%"; a blank
				// value adds no condition in either method.
				query.setParameter("pname", "%" + context.getCreatedBy().trim() +"%");
			}
			result = query.getResultList();
		}else{
			result = executeQuery("Dashboard.findByDatasetId", datasetId);
		}

		return result;
	}

	public void saveDashboard(Dashboard dashboard) {
		save(dashboard);
	}


	/**
	 * The dataset condition is always present and each optional condition is joined by AND. For a
	 * name and a to-date on a non-Oracle database, the dataset clause is followed by AND d.name
	 * like :dbname AND date(d.dateCreated) <=:toDate.
	 */
	private String prepareSearchQuery(DashboardSearchContext context){

		// Places AND only between optional conditions, never before the first one.
		boolean firstCondition = true;
		StringBuffer selectQuery = new StringBuffer(" from DashboardImpl d where d.dataSet.id=:dtid ");
		StringBuffer whereQuery = new StringBuffer();

		if(context.getDashboardName()!=null && !context.getDashboardName().equals("")){
			if (firstCondition) {
				firstCondition = false;
			} else {
				whereQuery.append(" AND ");
			}
			whereQuery.append(" d.name like :dbname ");
		}
		if (context.getFromDate() != null) {
			if (firstCondition) {
				firstCondition = false;
			} else {
				whereQuery.append(" AND ");
			}
			// Both branches compare on the calendar date of dateCreated without its time of day;
			// the non-Oracle form calls date() instead.
			if("Oracle".equalsIgnoreCase(ExpenseMapAppProperties.getDatabaseVendor())){
				whereQuery.append("  to_date(to_char(d.dateCreated,'YYYY-MM-DD'),'YYYY-MM-DD' ) >=:fromDate  ");
			}else{
				whereQuery.append("  date(d.dateCreated) >=:fromDate ");
			}
		}
		if (context.getToDate() != null) {
			if (firstCondition) {
				firstCondition = false;
			} else {
				whereQuery.append(" AND ");
			}
			if("Oracle".equalsIgnoreCase(ExpenseMapAppProperties.getDatabaseVendor())){
				whereQuery.append("  to_date(to_char(d.dateCreated,'YYYY-MM-DD'),'YYYY-MM-DD' ) <=:toDate ");
			}else{
				whereQuery.append("  date(d.dateCreated) <=:toDate ");
			}
		}
		if(StringUtils.isNotBlank(context.getCreatedBy())) {
			if (firstCondition) {
				firstCondition = false;
			} else {
				whereQuery.append(" AND ");
			}
			whereQuery.append(" d.acUser.displayName like :pname ");
		}			
			   
		// The leading AND joins the optional block to the fixed dataset condition; with no
		// optional conditions only the dataset filter remains.
		if(whereQuery.length() != 0){
			selectQuery.append(" AND ").append(whereQuery);
		}

		LOGGER.debug("prepareSearchQuery : final select query",selectQuery.toString());
		return selectQuery.toString();
	}
	/**
	 * Returns the first dashboard matching dataset, user and name, or null when none matches.
	 */
	public Dashboard getDashboardsByDataSetAndUser(String dsId, String acUserId, String dashboardName) {
		List<Dashboard> result = executeQuery("Dashboard.findByDatasetIdAndUserIdAndName", dsId, acUserId, dashboardName);
		if(result.isEmpty()) {
			return null;
		}
		return result.get(0);
	}

	public int getCountOfPanelsByAnalyticId(String analyticId) {
		// The count is read through Number, so whatever numeric type the provider returns converts
		// to int.
		return ((Number)executeQueryForSingleResult("DashboardPanelContentImpl.findCountByAnalyticId", analyticId)).intValue();
	}

	public int getCountOfPanelsByAnalyticIdAndUser(String analyticId, ACUser user) {
		return ((Number)executeQueryForSingleResult("DashboardPanelContentImpl.findCountByAnalyticIdAndUser", analyticId, user)).intValue();
	}

	public int getCountOfPanelsByBookmark(EMBookmark bk) {
		Number result = (Number)executeQueryForSingleResult("DashboardPanelContentImpl.findCountByBookmark", bk);
		return result.intValue();
	}

	public int getCountOfPanelsByBookmarkAndUser(EMBookmark bk, ACUser user) {
		Number result = (Number)executeQueryForSingleResult("DashboardPanelContentImpl.findCountByBookmarkAndUser", bk, user);
		return result.intValue();
	}

	public int getCountOfPanelsByStaticReport(StaticReport report) {
		Number result = (Number)executeQueryForSingleResult("DashboardPanelContentImpl.findCountByStaticReport", report);
		return result.intValue();
	}

	public void deletePdfContents(String panelId){
		List<DashboardPdfContent> pdfContent = null;
		pdfContent = executeQueryForGenericObject("DashboardPdfContent.findPdfByPanelId", panelId);
		
		// Each PDF content row of the panel is removed through the entity manager; an empty result
		// removes nothing.
		for(Iterator iter = pdfContent.iterator(); iter.hasNext(); )
		{
			em.remove(iter.next());
		}
	}
}
