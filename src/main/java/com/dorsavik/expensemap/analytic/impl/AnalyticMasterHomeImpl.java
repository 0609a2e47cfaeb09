package com.dorsavik.expensemap.analytic.impl;

import com.melnenix.analytics.common.valueobjects.AnalyticSearchContext;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.util.ACManager;
import com.dorsavik.dao.impl.AbstractGenericHomeImpl;
import com.dorsavik.expensemap.analytic.AnalyticMaster;
import com.dorsavik.expensemap.analytic.AnalyticMasterHome;
import com.dorsavik.expensemap.analytic.ReportType;
import com.dorsavik.expensemap.framework.exception.ObjectNotFoundException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.persistence.Query;
import javax.persistence.TemporalType;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Implementation for AnalyticMasterHome interface.
 */
@Repository("analyticMasterHome")
@Transactional(propagation=Propagation.SUPPORTS)
public class AnalyticMasterHomeImpl extends AbstractGenericHomeImpl<AnalyticMaster> implements AnalyticMasterHome {

	/**
	 * class logger instance.
	 */
	private static final ClassLogger LOGGER = ClassLogger.getInstance(AnalyticMasterHomeImpl.class);

	/**
	 * super class parameterized constructor
	 */
	public AnalyticMasterHomeImpl() {
		// Binds this home to AnalyticMasterImpl, the mapped entity behind the AnalyticMaster
		// interface.
		super(AnalyticMasterImpl.class);
	}

	/**
	 * this method will return all AnalyticMaster objects for given cubeMeta
	 * @param cubeMetaID cubeMeta id
	 * @return AnalyticMaster details.
	 */
	public List<AnalyticMaster> findByCubeMetaID(String cubeMetaID) {

		List<AnalyticMaster> reports = this.executeQuery(
				"AnalyticMaster.byCubeMetaID",
				cubeMetaID
				);
		return reports;
	}

	
	/**
	 * this method will return all AnalyticMaster objects for given cubeMeta,user and report name
	 * @param cubeMetaID
	 * @param ACUserId
	 * @param reportName
	 * @param isTemplate
	 * @return AnalyticMaster details.
	 * @throws ObjectNotFoundException on not finding any object.
	 */
	public List<AnalyticMaster> findByCubeMetaandUserandReportNameandIsTemplate(String cubeMetaID, String ACUserId,String reportName,boolean isTemplate) throws ObjectNotFoundException {

		List<AnalyticMaster> reports = this.executeQuery(
				"AnalyticMaster.byCubeIDAndACUserIDAndReportNameAndIsTemplate",
				false,
				new Object[] { cubeMetaID,ACUserId,reportName,isTemplate }
				);
		return reports;
	}

	/**
	 * this method will return number of all AnalyticMaster objects for given cubeMeta,user,report name count number
	 * @param cubeMetaID
	 * @param ACUserId
	 * @param reportName
	 * @param isTemplate
	 * @return int
	 */
	public int findCountByCubeMetaandUserandReportNameandIsTemplate(String cubeMetaID, String ACUserId,String reportName,boolean isTemplate) {

		// A count query returns a Number whose concrete type depends on the provider, so it is
		// read through Number.intValue.
		Object reports = this.executeQueryForSingleResult(
				"AnalyticMaster.countByCubeIDAndACUserIDAndReportNameAndIsTemplate",
				cubeMetaID,ACUserId,reportName,isTemplate
				);
		// A null result is treated as a count of zero.
		if (reports == null) {
			return 0;
		} else {
			return ((Number)reports).intValue();
		}
	}
	
	/**
	 * Find analytics based on the criteria
	 * @param serachCriteria
	 * @param cubeMetaId
	 * @param user 
	 * @return analytic masters the user is permitted to view
	 */
	@SuppressWarnings("unchecked")
	public List<AnalyticMaster> findByAnalyticSearchCriteria(AnalyticSearchContext serachCriteria,String cubeMetaId,ACUser user){
		// The query text and the bindings below must use the same tests; binding a parameter the
		// text omits, or leaving out one it contains, fails at execution.
		Query query = getEntityManager().createQuery(prepareSearchQuery(serachCriteria));
		query.setParameter("cubeMetaId", cubeMetaId);
		if(serachCriteria!=null){
			// Empty and null names are both skipped here and in prepareSearchQuery; the value is
			// wrapped as "%name%" for a substring match.
			if(serachCriteria.getAnalyticName()!=null && !serachCriteria.getAnalyticName().equals("")){
				query.setParameter("bName", "%"+serachCriteria.getAnalyticName()+"%");	
			}
			if(serachCriteria.getFromDate()!=null){
				// TemporalType.DATE binds only the date part, matching the day-level comparison
				// built into the query text.
				query.setParameter("fromDate", serachCriteria.getFromDate(),TemporalType.DATE);
			}
			if(serachCriteria.getToDate()!=null){
				query.setParameter("toDate", serachCriteria.getToDate(),TemporalType.DATE);
			}
			// The binding and prepareSearchQuery both use isNotBlank, so a whitespace-only
			// createdBy is skipped in both.
			if(org.apache.commons.lang.StringUtils.isNotBlank(serachCriteria.getCreatedBy())){
				query.setParameter("uName", "%"+serachCriteria.getCreatedBy().trim()+"%");
			}
			ReportType[] reportType = serachCriteria.getReportType();
			if (reportType != null && reportType.length > 0){
				// The enum array is turned into a list to fill the collection-valued "in
				// (:uReportType)" parameter.
				query.setParameter("uReportType", Arrays.asList(reportType));
			}
		}
		List<AnalyticMaster> result = query.getResultList();
		// Get Only Permitted Reports
		Iterator<AnalyticMaster> iter = result.iterator();
		// Filtering happens in memory after the full result is loaded, so every matching row is
		// fetched before the ViewData check.
		while ( iter.hasNext() ) {
		    AnalyticMaster master = iter.next();
		    if ( !ACManager.getManager().hasPermission(user, new String[] {"ViewData"}, master.getACObject()) ){
		        // Removal goes through the iterator so the list can be changed while it is being
		        // walked.
		        iter.remove();
		    }
		}
		return result;
	}
	
	/**
	 * preparing string for the request query based upon the request query parameters
	 * @param searchCriteria
	 * @return query
	 */
	private String prepareSearchQuery(AnalyticSearchContext searchCriteria) {
		// The cubeMetaId condition is always present; every optional clause starts with "and" and
		// ends with a space so they join in any combination.
		StringBuilder selectQuery = new StringBuilder(" from AnalyticMasterImpl a where a.cubeMeta.id = :cubeMetaId ");
		if(searchCriteria !=null){
			if(searchCriteria.getAnalyticName()!=null && !searchCriteria.getAnalyticName().equals("")){
				selectQuery.append("and a.reportName like :bName ");
			}
			if(searchCriteria.getFromDate()!=null){
				// Oracle cuts the timestamp to a day by formatting and parsing it back; other
				// vendors use date(), so a creation time on the same day as toDate still matches.
				if ( "Oracle".equalsIgnoreCase(ExpenseMapAppProperties.getDatabaseVendor()) ) {
					selectQuery.append("and to_date(to_char(a.dateCreated, 'YYYY-MM-DD'), 'YYYY-MM-DD' ) >= :fromDate  ");
				} else {
					selectQuery.append("and date(a.dateCreated) >= :fromDate ");
				}
			}
			if(searchCriteria.getToDate()!=null){
				if ( "Oracle".equalsIgnoreCase(ExpenseMapAppProperties.getDatabaseVendor()) ) {
					selectQuery.append("and to_date(to_char(a.dateCreated, 'YYYY-MM-DD'), 'YYYY-MM-DD' ) <= :toDate ");
				} else {
					selectQuery.append("and date(a.dateCreated) <=:toDate ");
				}
			}
			if(StringUtils.isNotBlank(searchCriteria.getCreatedBy())){
				selectQuery.append("and a.acUser.displayName like :uName ");
			}
			if ( searchCriteria.getReportType()!=null && searchCriteria.getReportType().length>0) {
				selectQuery.append("and a.reportType in (:uReportType)");
			}
		}

		String query = selectQuery.toString();
		// Only the query text is logged; bound values are not.
		LOGGER.debug("prepareSearchQuery","final select query : "+query);
		return query;

	}

	/**
	 * Nothing extra needs doing before a master is removed; its child collections are removed by
	 * cascade.
	 */
	@Override
	protected void preRemove(AnalyticMaster object) {
		
	}

}
