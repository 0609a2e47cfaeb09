/*
 * Implements the analytics facade as a transactional Spring bean. Most methods build a fresh
 * AnalyticsCubeBO keyed by the cube id and pass the call straight through, so no business object
 * instance is reused across calls. The remaining methods work directly on the injected
 * EntityManager. They delete a cube's report masters with their top-report entries, cancel engine
 * jobs for reports the caller may touch, promote reports to top reports, load or create trend
 * preferences, and reset report status. Class-level REQUIRED propagation makes each public method
 * join the caller's transaction or start one, so their database writes commit or roll back
 * together with the caller's work.
 */
package com.melnenix.analytics.service.impl;

import com.melnenix.analytics.common.exceptions.AnalyticsBusinessException;
import com.melnenix.analytics.common.valueobjects.AnalyticReportHeaderVO;
import com.melnenix.analytics.common.valueobjects.AnalyticReportVO;
import com.melnenix.analytics.common.valueobjects.AnalyticRequestContext;
import com.melnenix.analytics.common.valueobjects.AnalyticSearchContext;
import com.melnenix.analytics.common.valueobjects.AnalyticTemplateVO;
import com.melnenix.analytics.common.valueobjects.AnalyticsRequest;
import com.melnenix.analytics.common.valueobjects.AttributeVO;
import com.melnenix.analytics.common.valueobjects.DimensionFilter;
import com.melnenix.analytics.common.valueobjects.DimensionVO;
import com.melnenix.analytics.common.valueobjects.MeasureVO;
import com.melnenix.analytics.model.AnalyticsCubeBO;
import com.melnenix.analytics.model.dao.AnalyticsTrendPreferencesDAO;
import com.melnenix.analytics.model.dao.AnalyticsTrendPreferencesDAOImpl;
import com.melnenix.analytics.model.helpers.AnalyticRequestDispatcher;
import com.melnenix.analytics.service.AnalyticsFacade;
import com.melnenix.cubem.service.DatasetService;
import com.melnenix.service.cube.exception.CubeException;
import com.melnenix.service.olap.exception.OlapException;
import com.melnenix.viewer.reports.TopnReportMeta;
import com.melnenix.viewer.reports.logic.TopnReportsLogic;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.expensemap.analytic.Analytic;
import com.dorsavik.expensemap.analytic.AnalyticCondition;
import com.dorsavik.expensemap.analytic.AnalyticMaster;
import com.dorsavik.expensemap.analytic.AnalyticsTrendPreferences;
import com.dorsavik.expensemap.analytic.ReportStatus;
import com.dorsavik.expensemap.analytic.ReportType;
import com.dorsavik.expensemap.analytic.impl.AnalyticMasterImpl;
import com.dorsavik.expensemap.analytic.impl.AnalyticsTrendPreferencesImpl;
import com.dorsavik.expensemap.framework.exception.EmSystemException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.model3.Model3Util;
import com.dorsavik.expensemap.view2.ZSession;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

/**
 * The bean name must stay "AnalyticsService" because AnalyticsServiceFactory looks the bean up by
 * that name.
 */
@Repository("AnalyticsService")
@Transactional(propagation = Propagation.REQUIRED)
public class AnalyticsFacadeImpl implements AnalyticsFacade {
	/**
	 * Logger for this class
	 */
	private static ClassLogger LOGGER = ClassLogger
			.getInstance(AnalyticsFacadeImpl.class);
	
	/**
	 * Persistence context of unit "SAV". It serves the direct queries, finds and removals below,
	 * and is handed to the trend preferences DAO.
	 */
	@PersistenceContext(unitName = "SAV")
	private EntityManager em;
	/**
	 * Used only by cancelLongRunningJobs, to find the data set whose engine URL receives cancel
	 * requests.
	 */
	@Autowired
	private DatasetService datasetService;

	/**
	 * Find the Analytics Conditions of the Report
	 */
	@SuppressWarnings("unchecked")
	public List<AnalyticCondition> getAnalyticsConditions(String cubeName, String reportId) throws AnalyticsBusinessException {
		// A new business object per call, bound to the given cube; the facade keeps no per-cube
		// state of its own.
		AnalyticsCubeBO cubeBO = new AnalyticsCubeBO(cubeName);
		return cubeBO.getAnalyticsConditions(reportId);
	}
	
	/**
	 * To Load the Dimensions of Cube
	 */
	@SuppressWarnings("unchecked")
	public DimensionVO[] getDimensions(String cubeName, String currentUserId) throws AnalyticsBusinessException {
		AnalyticsCubeBO cubeBO = new AnalyticsCubeBO(cubeName);
		return cubeBO.getDimensions(currentUserId);
	}

	/**
	 * To Load the Measures of the Cube
	 */
	public MeasureVO[] getMeasures(String cubeName) throws AnalyticsBusinessException {
		AnalyticsCubeBO cubeBO = new AnalyticsCubeBO(cubeName);
		return cubeBO.getMeasures();
	}

	/**
	 * To Load the Attributes for the Transaction
	 */
	public AttributeVO[] getAttributesForTransaction(String cubeName, String userId) throws AnalyticsBusinessException {
		AnalyticsCubeBO cubeBO = new AnalyticsCubeBO(cubeName);
		return cubeBO.getAttributesForTransaction(userId);
	}

	/**
	 * Get a list of Analytic Reports based on the current User
	 */
	@Transactional(propagation = Propagation.REQUIRED, rollbackFor = AnalyticsBusinessException.class)
	public AnalyticReportHeaderVO[] getAnalyticReportList(String cubeName, AnalyticSearchContext requestContext, ACUser user) throws AnalyticsBusinessException {
		// rollbackFor on this read method means an AnalyticsBusinessException thrown while listing
		// marks the transaction for rollback, including a caller's transaction joined through
		// REQUIRED.
		AnalyticsCubeBO cubeBO = new AnalyticsCubeBO(cubeName);
		return cubeBO.getAnalyticReportList(requestContext, user);
	}

	/**
	 * Create Analytics Report Request
	 */
	public void createAnalyticReport(String cubeName, AnalyticsRequest analyticsRequest, ZSession zs) throws AnalyticsBusinessException {
		try {
			AnalyticsCubeBO cubeBO = new AnalyticsCubeBO(cubeName);
			cubeBO.createAnalyticReport(analyticsRequest, zs);
		} catch (AnalyticsBusinessException abe) {
			// A duplicate report name leaves the transaction usable. Any other business error
			// marks it rollback-only first, so writes already made by the business object are
			// discarded when the transaction ends.
			if (!abe.getIl8nKey().equals("error.com.melnenix.analytics.duplicateReportName")) {
				TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
			}
			// Rethrown in both cases, so the caller still sees the error.
			throw abe;
		}
	}

	/**
	 * To get the Analytic Report for View Analytic functionality
	 */
	public AnalyticReportVO getAnalyticReport(String cubeId,
			AnalyticRequestContext requestContext,Locale locale) throws AnalyticsBusinessException {
		// cubeId keys the business object exactly as cubeName does in the other methods.
		AnalyticsCubeBO cubeBO = new AnalyticsCubeBO(cubeId);
		return cubeBO.getAnalyticReport(requestContext,locale);
	}

	/**
	 * To delete the Analytic Reports
	 */
	@Transactional(propagation = Propagation.REQUIRED, rollbackFor = AnalyticsBusinessException.class)
	public void deleteAnalyticReports(String cubeName, AnalyticReportHeaderVO[] reportIds,	ACUser currentUser) throws AnalyticsBusinessException {
		// Runs with rollbackFor AnalyticsBusinessException, so any business error during the
		// delete undoes the whole transaction; there is no duplicate-name exemption as in create.
		AnalyticsCubeBO cubeBO = new AnalyticsCubeBO(cubeName);
		cubeBO.deleteAnalyticReports(reportIds, currentUser);
	}


	/**
	 * To delete the Analytic Reports
	 */
	public void deleteAnalyticsReports(DataSet ds) {
		// Finds every report master of the data set's cube. For each one, the top-report entry
		// keyed by the master id is deleted before the master itself is removed in this
		// transaction.
		List<AnalyticMaster> masterList = Model3Util.getAnalyticMasterHome().findByCubeMetaID(ds.getCubeMeta().getId());
		for(AnalyticMaster master : masterList){
			//delete the associated report as top report
			TopnReportsLogic.getInstance().deleteAnalyticsTopReportMeta(master.getId());
			em.remove(master);
		}
	}


	/**
	 * To save as Template
	 */
	public void saveTemplate(String cubeName, AnalyticsRequest analyticsRequest, boolean isOverwrite, ZSession zs) throws AnalyticsBusinessException {
		try {
			AnalyticsCubeBO cubeBO = new AnalyticsCubeBO(cubeName);
			// Same rollback rule as createAnalyticReport, but the exempt key is the duplicate
			// template name.
			cubeBO.saveTemplate(analyticsRequest, isOverwrite, zs);
		} catch (AnalyticsBusinessException abe) {
			if (!abe.getIl8nKey().equals("error.com.melnenix.analytics.duplicateTemplateName")) {
				TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
			}
			throw abe;
		}
	}

	/**
	 * To get the Template Details
	 */
	public AnalyticTemplateVO getTemplateDetails(String cubeName, String templateId) throws AnalyticsBusinessException {
		AnalyticsCubeBO cubeBO = new AnalyticsCubeBO(cubeName);
		return cubeBO.getTemplateDetails(templateId);
	}

	/**
	 * To cancel Long Running Jobs from Analytics
	 */
	@Transactional(propagation = Propagation.REQUIRED, rollbackFor = AnalyticsBusinessException.class)
	public void cancelLongRunningJobs(String cubeName, ACUser user,	List<AnalyticReportHeaderVO> reportIds) throws AnalyticsBusinessException {
		
		/**
		 * Removing those reports which are not belonged to the current user from the list
		 */
		for (Iterator iter = reportIds.iterator(); iter.hasNext();) {
			// Each header is matched to its stored Analytic by report id and engine report id.
			// Headers are removed from the caller's list in place, so the list must be modifiable,
			// and the caller sees the filtered result afterwards.
			AnalyticReportHeaderVO header = (AnalyticReportHeaderVO) iter.next();
			try {
				// getSingleResult throws NoResultException when no row matches; that case is
				// handled below.
				Analytic analytics = (Analytic)em.createNamedQuery("Analytic.byReportIDAndEriReportID")
								.setParameter(1,new Integer(header.getId()))
								.setParameter(2,header.getEriId())
								.getSingleResult();
				// A header is kept when the caller owns the analytic or is the root user;
				// otherwise it is dropped, so only kept reports get cancelled.
				if(analytics.getAcUser().equals(user) || user.isRootUser()){
				}else{
					iter.remove();
				}
			} catch (NoResultException e) {
				// A header with no matching analytic is dropped as well.
				iter.remove();
			}
		}
		
		// The cubeName argument is used as a cube meta id to find the data set.
		DataSet ds = datasetService.getDataSetByCubeMetaId(cubeName);
		
		// When every header was filtered out, nothing is sent to the engine and no status changes.
		if (reportIds.size() > 0) {
			List errorList = new ArrayList();
			// One cancel request carries all remaining headers. The database status changes only
			// after this call returns, so an exception here leaves the statuses unchanged.
			new AnalyticRequestDispatcher().cancelLongRunningJob(ds.getAnalyticsReportingEngineUrl(), reportIds
							.toArray(new AnalyticReportHeaderVO[reportIds.size()]));
			
			// Each header is marked CANCELED on the value object the caller holds and in every
			// AnalyticImpl row that shares its engine report id.
			for(AnalyticReportHeaderVO headerVO: reportIds){
				headerVO.setStatus(ReportStatus.CANCELED);
				em.createQuery("update AnalyticImpl a set status = ?1 where a.eriReportId in (?2)")
				 				.setParameter(1,ReportStatus.CANCELED)
				 				.setParameter(2,headerVO.getEriId())
				 				.executeUpdate();
			}
		}
	}

	/**
	 * Promotes each selected report master to a top report in categoryId, or updates an existing
	 * top report. Stale and non-owned reports are only noted during the loop, so valid reports in
	 * the same call are still processed before the exception is thrown at the end.
	 */
	@SuppressWarnings("unchecked")
	public void saveAsTopReport(String[] reportIds, int categoryId,
			ACUser currentUser, DataSet dataSet,boolean privateReport) throws AnalyticsBusinessException {

		try {
			boolean staleReportSelected = false;
			boolean isOwner = true;
			for (String reportId : reportIds) {
	
				// Ids must parse as integers; a NumberFormatException reaches the generic catch
				// and becomes an EmSystemException. An id with no master is skipped without error.
				AnalyticMaster master = em.find(AnalyticMasterImpl.class,Integer.valueOf(reportId));
				
				if(master != null){
					Analytic analytic = master.getAnalyticForUser(currentUser);
					// "-1" and "-2" mark reports that have no usable engine report
					if(!analytic.getEriReportId().equalsIgnoreCase("-1") && !analytic.getEriReportId().equalsIgnoreCase("-2")){
						// Only the master's owner, matched on user id, may add or change its top
						// report. Any other selected report sets isOwner to false and is skipped.
						if (isOwnerOfBookmark(master.getAcUser().getId(), currentUser.getId())) {
							// The existing top report is looked up by master id, so saving the
							// same report again updates it instead of creating a second entry.
							TopnReportMeta meta = TopnReportsLogic.getInstance().getAnalyticsTopReport(master.getId());
							
							if(meta == null){
								TopnReportMeta reportMeta = new TopnReportMeta();
								reportMeta.setReportTypeId(2);
								reportMeta.setName(master.getReportName());
								reportMeta.setCategoryId(categoryId);
								reportMeta.setCreatorId(currentUser.getId());
								// Links the new top report to the master through the same id
								// string the caller passed.
								reportMeta.setAnaltyicsReportId(reportId);
								reportMeta.setDatasetId(dataSet.getId());
								reportMeta.setPrivateReport(privateReport);
								TopnReportsLogic.getInstance().createTopnReport(reportMeta);
								
							}else{
								int tempReportId = meta.getReportId();
								int categoryId1 = meta.getCategoryId();
								
								// Category and private flag are each changed only when they
								// differ. For example, existing category 3 with requested 5
								// triggers a move, while an unchanged flag makes no call.
								if(categoryId1 != categoryId){
									TopnReportsLogic.getInstance().moveReportToNewCategory(tempReportId, categoryId);
								}
								
								boolean isPrivateFlag = meta.isPrivateReport();
								
								if(isPrivateFlag != privateReport){
									TopnReportsLogic.getInstance().setPrivateField(tempReportId, privateReport);
								}
							}
						}else{
							isOwner=false;
						}
					}else{
						staleReportSelected = true;
					}
				}
			}

			// The stale check comes first: if a stale and a non-owned report were both selected,
			// only the stale error is raised.
			if(staleReportSelected){
				throw new AnalyticsBusinessException("error.com.melnenix.analytics.regenerateAnalyticAsTopReport", new Exception("Please regenerate the report before marking it as a 'Top Report'"));
			}
			if(!isOwner){
				throw new AnalyticsBusinessException("ui.message.shared.analytic.topreport", new Exception("Shared top report can not be chenged by only owner."));
			}
		}catch(AnalyticsBusinessException e) {
			// Business errors are logged and rethrown unchanged.
			LOGGER.error(" saveAsTopReport", "Error while " +
			" saving Top Report. Txn Rollback initiated.", e);
			throw e;
		} catch (Exception e) {
			// Any other failure, such as a bad id or an error inside TopnReportsLogic, is wrapped
			// under a generic error key before being logged and thrown.
			EmSystemException err = new EmSystemException(
					"errkey.unknown.10001",
					"system error while saving top report", e);
			LOGGER.error(" saveAsTopReport", "Error while " +
			" saving Top Report. Txn Rollback initiated. ", err);
			throw err;
		}
	}
	
	/**
	 * Case-insensitive comparison of user ids. bookmarkOfUserId must be non-null, while a null
	 * currentUserId simply yields false.
	 */
	private static boolean isOwnerOfBookmark(String bookmarkOfUserId, String currentUserId) {
		
		if(bookmarkOfUserId.equalsIgnoreCase(currentUserId)){
			return true;
		}else{
			return false;
		}
		
	}

	/**
	 * Get AnalyticReportHeaderVO
	 */
	public AnalyticReportHeaderVO getAnalyticReportHeaderVO(
			String cubeName,
			String analyticsReportName,  ACUser user) throws AnalyticsBusinessException {
		AnalyticsCubeBO cubeBO = new AnalyticsCubeBO(cubeName);
		return cubeBO.getAnalyticReportHeaderVO(analyticsReportName,user);
	}

	/**
	 * Regenerate Analytic report request
	 */
	public void regenerateAnalyticReport(String cubeName, AnalyticsRequest analyticsRequest, ZSession zs) throws AnalyticsBusinessException {
		AnalyticsCubeBO cubeBO = new AnalyticsCubeBO(cubeName);
		cubeBO.regenerateAnalyticReport(analyticsRequest, zs);
	}

	/**
	 * Regenerate Top report request
	 */
	public String regenerateTopNAnalyticReport(String cubeName,	AnalyticsRequest analyticsRequest, DataSet dataSet)
			throws AnalyticsBusinessException {
		AnalyticsCubeBO cubeBO = new AnalyticsCubeBO(cubeName);
		return cubeBO.regenerateTopNAnalyticReport(analyticsRequest, dataSet);
	}

	public List<DimensionFilter> getAnalyticsFiltersApplied(String cubeName, String reportId)throws AnalyticsBusinessException{
		AnalyticsCubeBO cubeBO = new AnalyticsCubeBO(cubeName);
		return cubeBO.getAnalyticsFiltersApplied(reportId);
	}

	public Map<String,Set<String>>  getNumberOfRecordsPerLevel(String cubeName, AnalyticRequestContext context)
			throws AnalyticsBusinessException {
		AnalyticsCubeBO cubeBO = new AnalyticsCubeBO(cubeName);
		return cubeBO.getNumberOfRecordsPerLevel(context);
	}

	/**
	 * Returns the caller's trend preferences for the report. On first access it creates and
	 * persists a default record, so this getter can write to the database. reportId must be an
	 * integer string.
	 */
	public AnalyticsTrendPreferences getTrendPreferences(String cubeName, String reportId, ACUser currentUser) {
		// A DAO built on this transaction's EntityManager, so its reads and saves share the same
		// persistence context.
		AnalyticsTrendPreferencesDAO dao = new AnalyticsTrendPreferencesDAOImpl(em);
		AnalyticsTrendPreferences pref = dao.findByReportIDAndACUserID(new Integer(reportId), currentUser);
		if(pref == null){
			pref = new AnalyticsTrendPreferencesImpl();
			pref.setAcUser(currentUser);
			AnalyticMaster master = em.find(AnalyticMasterImpl.class,new Integer(reportId));
			pref.setMaster(master);
			// The new preference is attached to both the user and the master's collection, keeping
			// the loaded master consistent with the saved row.
			master.getAnalyticsTrendPreferences().add(pref);
			dao.save(pref);
		}
		return pref;
	}
	
	/**
	 * Process Analytics Reports for DataRefreshes
	 * 
	 */
	public void processAnalyticReportsOnDataRefresh(DataSet ds) throws OlapException, AnalyticsBusinessException, CubeException {

		// The data set must have a cube meta, whose id selects the cube for the business object.
		AnalyticsCubeBO cubeBO = new AnalyticsCubeBO(ds.getCubeMeta().getId());
		cubeBO.processAnalyticReportsOnDataRefresh(ds);

	}

	/**
	 * @see com.melnenix.analytics.service.AnalyticsFacade#markAllAnalyticsStale(com.dorsavik.cubem.model.CubeMeta, com.dorsavik.acl.model.ACUser)
	 */
	public void markAllAnalyticsStale(CubeMeta cubeMeta, ACUser currentUser) {
		// Only the user's id reaches the business object; the cube comes from the meta's id.
		AnalyticsCubeBO cubeBO = new AnalyticsCubeBO(cubeMeta.getId());
		cubeBO.markAllAnalyticsStale(currentUser.getId());
	}
	
	/**
	 * @param currentUser current user
	 */
	public void markAllAnalyticsStale(ACUser currentUser) {
		// The business object is built with no cube id, and only the user id is passed to
		// markAllAnalyticsStale.
		AnalyticsCubeBO cubeBO = new AnalyticsCubeBO(null);
		cubeBO.markAllAnalyticsStale(currentUser.getId());
	}
	
	/**
	 * @see com.melnenix.analytics.service.AnalyticsFacade#updateAnalyticStatus(java.lang.String)
	 */
	@Transactional(propagation = Propagation.REQUIRED)	
	public void updateAnalyticStatus(String cubeMetaId) {
		// Selects the cube's analytics that are not INVALID and belong to dimension, top-N or
		// trend reports; other report types are left untouched.
		String validAnalyticsQuery = "from AnalyticImpl a where a.master.cubeMeta.id = ?1 and a.status != ?2 and ( a.master.reportType =?3 or a.master.reportType =?4 or a.master.reportType =?5) ";
		List<Analytic> analyticsList = em.createQuery(validAnalyticsQuery)
	                          .setParameter(1,cubeMetaId)
	                          .setParameter(2,ReportStatus.INVALID)
	                          .setParameter(3, ReportType.DIMENSION)
	                          .setParameter(4, ReportType.TOPN)
	                          .setParameter(5, ReportType.TREND)
	                          .getResultList();
		
		// The loaded entities are managed, so these changes are written at flush or commit without
		// an explicit update. Setting the engine report id to "-1" makes saveAsTopReport treat
		// these reports as needing regeneration, even though their status reads COMPLETED.
		for (Analytic analytic : analyticsList) {	
			analytic.setEriReportId("-1");
			analytic.setStatus(ReportStatus.COMPLETED);
		}
	}

}
