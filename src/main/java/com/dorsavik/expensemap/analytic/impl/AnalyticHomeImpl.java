package com.dorsavik.expensemap.analytic.impl;

import com.dorsavik.dao.impl.AbstractGenericHomeImpl;
import com.dorsavik.expensemap.analytic.Analytic;
import com.dorsavik.expensemap.analytic.AnalyticHome;
import com.dorsavik.expensemap.analytic.ReportStatus;
import com.dorsavik.expensemap.framework.exception.ObjectNotFoundException;

import java.util.List;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Implementation of GenericHome for {@link Analytic} class.
 */
@Repository("analyticHome")
@Transactional(propagation=Propagation.SUPPORTS)
public class AnalyticHomeImpl  extends AbstractGenericHomeImpl<Analytic> implements AnalyticHome { 
 
	 /**
	  * The home is bound to AnalyticImpl, so generic finders and removes operate on that entity
	  * class.
	  */
	 public AnalyticHomeImpl(){
		 super(AnalyticImpl.class);
	 } 
 
	 /**
	  * Returns a new, unsaved instance with no id; nothing is persisted until it is saved through
	  * this home.
	  */
	 public Analytic create(){ 
		 Analytic analytic = new AnalyticImpl();
	     return analytic;
	 }  
	 /**
	  * this method will return all analytic objects for given reportId.
	  * @param reportId id of report for which you want analytic.
	  * @return Analytic details.
	  * @throws ObjectNotFoundException on not finding any object.
	  */
	 public List<Analytic> findByReportId(Integer reportId) throws ObjectNotFoundException{
		 // The false argument selects an executeQuery overload that also declares
		 // ObjectNotFoundException; the list is passed on unchanged.
		 List<Analytic> reports = this.executeQuery(
				 "Analytic.byReportID",
				 false,
				 new Object[] { reportId }
		);
			return reports;
	 }
 
	 
	
	 
	 /**
	  * this method will return all analytic objects for given eriids.
	  * @param eriReportsIds eri report ids.
	  * @return List of analytic.
	  */
	 public List<Analytic> findByEriReportIds(String[] eriReportsIds) {
		 // One positional placeholder is emitted per id, so three ids give "in ( ?,?, ? )" and
		 // each array element binds in order.
		 StringBuffer query = new StringBuffer( "from AnalyticImpl a where a.eriReportId in ( " );
		 // With an empty array the loop never runs and the closing parenthesis is never appended,
		 // leaving "in ( " as an incomplete query.
		 for(int i=0; i<eriReportsIds.length; i++) {
			query.append("?");
			if ( i < (eriReportsIds.length-1) ) {
				query.append(",");
			} else {
				query.append(" )");
			}
		 }
		 // The String array is cast to Object[] so its elements bind as separate varargs rather
		 // than as one argument.
		 List<Analytic> analytics = this.executeRawQuery(
						query.toString(),
						(Object[])eriReportsIds
					);
		 return analytics;
		
	 }
	 
	/**
	 * 
	 * @param reportId refer to the primary id of the report
	 * @return owner anylytic of the report.
	 */
	public Analytic findOwnerAnalyticByReportID(Integer reportId) throws ObjectNotFoundException {
		Object reports = this.executeQueryForSingleResult(
				 "Analytic.ownerAnalyticByReportID",
				 false,
				 new Object[] { reportId }
		);
		// A null single result becomes a null return, so callers must check for null as well as
		// handle the declared exception.
		if (reports != null) {
			return  (Analytic) reports;
		} else {
			return null;
		}
	}
	
	
	 /**
	  * this method will return all analytic objects for given User Id.
	  * @param userId id of user for which you want analytic.
	  * @return List of analytic.
	  */
	public List<Analytic> findByACUserID(String userId) {
		// This overload takes no false flag and declares no checked exception.
		List<Analytic> reports = this.executeQuery(
				 "Analytic.byACUserID",
				 userId
		);
		return reports;
	}
	
	/**
	 * This method will find the Analytic record for the given Report and User id's
	 * @param userId - User Id (Creator)
	 * @param reportId - Report Id (for which it has been Shared / Owned)
	 * @return Analytic
	 */

	public Analytic findByACUserIDAndReportID(String userId, Integer reportId) throws ObjectNotFoundException {
		// Matches on both user and report, so the named query is expected to yield at most one
		// row.
		Object reports = this.executeQueryForSingleResult(
				 "Analytic.byACUserIDAndReportID",
				 false,
				 new Object[] { userId,
				 reportId }
		);
		if (reports != null) {
			return  (Analytic) reports;
		} else {
			return null;
		}
	}
	

	
	/**
	 * Find valid owner analytic list through cubemeta id,
	 * @param cubeId -> cubeMeta id to filter analytics.
	 * @return List of analytics.
	 */
	@SuppressWarnings(value = { "unchecked" })
	public List<Analytic> findValidOwnerAnalyticByCubeMetaId(String cubeId) throws ObjectNotFoundException{
		// ReportStatus.INVALID is bound as a parameter so the named query can leave out analytics
		// with that status.
		return this.executeQuery(
				 "Analytic.validOwnerAnalyticByCubeMetaId",
				false,
				 new Object[] { cubeId,
				 ReportStatus.INVALID }
		);
	}
	
	/**
	 * this method will return all analytic objects for given cubemeta id and ac user id
	 * @param cubeMetaID -> cubeMeta id of report for which you want to fetch analytics.
	 * @param acUserID -> id of user for which you want to fetch analytics.
	 * @return Analytic details.
	 */
	public List<Analytic> findByCubeMetaIDAndACUserID(String cubeMetaID, String acUserID) {
		List<Analytic> reports = this.executeQuery(
				 "Analytic.byCubeMetaIDAndACUserID",
				 cubeMetaID, acUserID
		);
		return reports;
	}
 
	/**
	 * Nothing extra needs doing before an Analytic is removed.
	 */
	@Override
	protected void preRemove(Analytic object) {

		
	}
	
	
}
