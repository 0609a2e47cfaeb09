/*
 * Copies a dataset with everything that hangs off it: cube metadata, analytics, static reports,
 * dashboards, dashboard PDFs, preferences, report metadata, cube summaries, security filters and
 * permission rows. The result is a new dataset bound to a new cube id and to connection URLs
 * rebuilt from a given URL. cloneDataset drives every step in one transaction, in an order where
 * each step can find the copies made before it. A shared objectIdMap from source ids to copy ids
 * carries those links between steps, together with maps of copied analytics, reports, dashboards
 * and panels. Most objects are copied through the JPA EntityManager, while permissions, cube
 * summaries and report metadata are copied row by row with JDBC. That is why the EntityManager is
 * flushed before those JDBC reads.
 */
package com.melnenix.cubem.service.support;

import com.melnenix.cubem.service.DatasetSaveException;
import com.melnenix.framework.persistence.IdGenerator;
import com.melnenix.viewer.dashboards.common.valueobjects.ReportStatus;
import com.melnenix.viewer.publish.impl.DBSpecUtil;
import com.dorsavik.acl.model.ACObject;
import com.dorsavik.cubem.model.ColumnMeta;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.cubem.model.EMCubePreferences;
import com.dorsavik.cubem.model.EMMeasurePreferences;
import com.dorsavik.cubem.model.FactMeta;
import com.dorsavik.cubem.model.Filter;
import com.dorsavik.cubem.model.FilterMember;
import com.dorsavik.cubem.model.MeasureMeta;
import com.dorsavik.cubem.model.impl.ColumnMetaImpl;
import com.dorsavik.cubem.model.impl.CubeMetaImpl;
import com.dorsavik.cubem.model.impl.DimensionMetaImpl;
import com.dorsavik.cubem.model.impl.EMBookmarkImpl;
import com.dorsavik.cubem.model.impl.EMCubePreferencesImpl;
import com.dorsavik.cubem.model.impl.EMMeasurePreferencesImpl;
import com.dorsavik.cubem.model.impl.FactMetaImpl;
import com.dorsavik.cubem.model.impl.FilterImpl;
import com.dorsavik.cubem.model.impl.FilterMemberImpl;
import com.dorsavik.cubem.model.impl.MeasureMetaImpl;
import com.dorsavik.expensemap.analytic.Analytic;
import com.dorsavik.expensemap.analytic.AnalyticCondition;
import com.dorsavik.expensemap.analytic.AnalyticFilter;
import com.dorsavik.expensemap.analytic.AnalyticFilterMember;
import com.dorsavik.expensemap.analytic.AnalyticMaster;
import com.dorsavik.expensemap.analytic.TopnAnalyticCondition;
import com.dorsavik.expensemap.analytic.TrendAnalyticCondition;
import com.dorsavik.expensemap.analytic.impl.AnalyticConditionImpl;
import com.dorsavik.expensemap.analytic.impl.AnalyticFilterImpl;
import com.dorsavik.expensemap.analytic.impl.AnalyticFilterMemberImpl;
import com.dorsavik.expensemap.analytic.impl.AnalyticImpl;
import com.dorsavik.expensemap.analytic.impl.AnalyticMasterImpl;
import com.dorsavik.expensemap.analytic.impl.TopnAnalyticConditionImpl;
import com.dorsavik.expensemap.analytic.impl.TrendAnalyticConditionImpl;
import com.dorsavik.expensemap.dashboard.model.Dashboard;
import com.dorsavik.expensemap.dashboard.model.DashboardPanel;
import com.dorsavik.expensemap.dashboard.model.DashboardPanelContent;
import com.dorsavik.expensemap.dashboard.model.DashboardPanelFilters;
import com.dorsavik.expensemap.dashboard.model.DashboardPanelMeasures;
import com.dorsavik.expensemap.dashboard.model.DashboardPanelPreferences;
import com.dorsavik.expensemap.dashboard.model.DashboardPdfContent;
import com.dorsavik.expensemap.dashboard.model.DashboardPdfFilters;
import com.dorsavik.expensemap.dashboard.model.DashboardPdfMaster;
import com.dorsavik.expensemap.dashboard.model.DashboardPdfState;
import com.dorsavik.expensemap.dashboard.model.DefaultMeasurePreferences;
import com.dorsavik.expensemap.dashboard.model.DefaultPreferences;
import com.dorsavik.expensemap.dashboard.model.impl.DashboardImpl;
import com.dorsavik.expensemap.dashboard.model.impl.DashboardPanelContentImpl;
import com.dorsavik.expensemap.dashboard.model.impl.DashboardPanelFiltersImpl;
import com.dorsavik.expensemap.dashboard.model.impl.DashboardPanelImpl;
import com.dorsavik.expensemap.dashboard.model.impl.DashboardPanelMeasuresImpl;
import com.dorsavik.expensemap.dashboard.model.impl.DashboardPanelPreferencesImpl;
import com.dorsavik.expensemap.dashboard.model.impl.DashboardPdfContentImpl;
import com.dorsavik.expensemap.dashboard.model.impl.DashboardPdfFiltersImpl;
import com.dorsavik.expensemap.dashboard.model.impl.DashboardPdfMasterImpl;
import com.dorsavik.expensemap.dashboard.model.impl.DashboardPdfStateImpl;
import com.dorsavik.expensemap.dashboard.model.impl.DefaultMeasurePreferencesImpl;
import com.dorsavik.expensemap.dashboard.model.impl.DefaultPreferencesImpl;
import com.dorsavik.expensemap.framework.exception.ZPortConnectionException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.model3.OnlineFeedbackConfiguration;
import com.dorsavik.expensemap.model3.SecurityFilter;
import com.dorsavik.expensemap.model3.impl.DataSetImpl;
import com.dorsavik.expensemap.model3.impl.OnlineFeedbackConfigurationImpl;
import com.dorsavik.expensemap.model3.impl.SecurityFilterImpl;
import com.dorsavik.report.model.StaticReport;
import com.dorsavik.report.model.impl.StaticReportImpl;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring repository bean registered as datasetCloneSupport. Apart from the setters, its only
 * public method is cloneDataset; every other method is a private step of one clone run.
 */
@Repository("datasetCloneSupport")
public class DatasetCloneSupportImpl implements DatasetCloneSupport {
	private static final ClassLogger LOGGER = ClassLogger.getInstance(DatasetCloneSupportImpl.class);
	
	/**
	 * Persistence context used for every entity copy; the JDBC steps read tables that only reflect
	 * these copies after a flush.
	 */
	@PersistenceContext
    private EntityManager em;		
	
	/**
	 * Called with the target cube id, the source cube id and the shared objectIdMap.
	 */
	@Autowired
	private BookmarkCloneSupport bookmarkCloneSupport;
	
	/**
	 * Called with the same target cube id, source cube id and objectIdMap arguments as the
	 * bookmark helper.
	 */
	@Autowired
	private FeedbackCloneSupport feedbackCloneSupport;
	
	/**
	 * Called after the report metadata copy, with the target cube id, the source cube id and
	 * objectIdMap.
	 */
	@Autowired
	private PreferencesCloneSupport preferencesCloneSupport;
	
	/**
	 * Supplies new ids for rows written through JDBC; the mappers call generateId().toString()
	 * themselves, except in clonePermissions, where the generator is handed to the processor
	 * instead.
	 */
	@Autowired
	private IdGenerator uuidGenerator;
	
	/**
	 * Runs the raw select-then-insert copies for permission rows, cube summaries, summary items
	 * and report metadata.
	 */
	@Autowired
	private JdbcTemplate jdbcTemplate;
	
	/**
	 * The setters overwrite the injected collaborators; they are final, so a subclass cannot
	 * override them.
	 */
	public final void setEm(EntityManager em) {
		this.em = em;
	}

	public final void setBookmarkCloneSupport(
			BookmarkCloneSupport bookmarkCloneSupport) {
		this.bookmarkCloneSupport = bookmarkCloneSupport;
	}

	public final void setFeedbackCloneSupport(
			FeedbackCloneSupport feedbackCloneSupport) {
		this.feedbackCloneSupport = feedbackCloneSupport;
	}

	public final void setPreferencesCloneSupport(
			PreferencesCloneSupport preferencesCloneSupport) {
		this.preferencesCloneSupport = preferencesCloneSupport;
	}

	public final void setUuidGenerator(IdGenerator uuidGenerator) {
		this.uuidGenerator = uuidGenerator;
	}

	public final void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	/**
	 * REQUIRED joins the caller's transaction or starts one. The catch below turns every exception
	 * into DatasetSaveException, which is listed in rollbackFor, so a failure in any step marks
	 * the whole clone for rollback. newCubeId becomes the sdm id of the new cube meta, and
	 * dataSetUrl is the base for the rewritten connection URLs.
	 */
	@Transactional(propagation=Propagation.REQUIRED, rollbackFor=DatasetSaveException.class)
	public DataSet cloneDataset(DataSet sourceDataset, String newCubeId, String dataSetUrl) throws DatasetSaveException {
		try {
			// Source id to copy id, shared by every step. The cube metadata step adds columns,
			// measures and dimensions, the dataset pair is added next and each cloned dashboard
			// adds its own pair. The map is also handed to the helper beans, and the JDBC mappers
			// read it to rewrite foreign keys.
			Map<String, String> objectIdMap = new HashMap<String, String>();
			
			CubeMeta sourceCubeMeta = sourceDataset.getCubeMeta();

			// Cube metadata comes first. The dataset copy points at targetCubeMeta, and later
			// steps resolve dimensions, measures and columns on it by name or through objectIdMap.
			CubeMeta targetCubeMeta = cloneCubeMetaData(sourceCubeMeta, newCubeId, objectIdMap);
			DataSet targetDataset = cloneDataSet(sourceDataset, targetCubeMeta, dataSetUrl);
			// Added so that lookups in objectIdMap also translate the source dataset id to the new
			// one.
			objectIdMap.put(sourceDataset.getId(), targetDataset.getId());
			
			// Bookmarks are cloned before dashboards because cloneNewDashboard finds each panel's
			// bookmark copy with objectIdMap keyed by the source bookmark id, and that lookup
			// expects such entries to be present.
			bookmarkCloneSupport.cloneBookmarks(targetCubeMeta.getId(), sourceCubeMeta.getId(), objectIdMap);
			feedbackCloneSupport.cloneFeedbacks(targetCubeMeta.getId(), sourceCubeMeta.getId(), objectIdMap);
			
			//Clone all analytics
			Map<Integer, AnalyticMaster> mapOfAnalytics = new HashMap<Integer, AnalyticMaster>();
			// Keyed by the source analytic's Integer id, because panel contents and
			// report_metadata rows refer to analytics by that numeric id.
			List<AnalyticMaster> allAnalytics = em.createNamedQuery("AnalyticMaster.byCubeMetaID").setParameter(1, sourceCubeMeta.getId()).getResultList();
			for (AnalyticMaster analyticSource : allAnalytics) {
				AnalyticMaster copyAnalytics = cloneAnalytics(analyticSource, targetCubeMeta);
				mapOfAnalytics.put(analyticSource.getId(), copyAnalytics);
			}
			// Static reports are cloned before dashboards and cube preferences, which both look up
			// report copies by source report id in this map.
			Map<String, StaticReport> attachments = cloneStaticReports(sourceDataset, targetDataset);			
			// Dashboards are selected by the source dataset id, not the cube id. Each clone adds
			// source panel id to copy panel into allDashboardPanelsCopy and its dashboard id pair
			// into objectIdMap, and the PDF step below needs both.
			List<Dashboard> allNewDashboards = em.createNamedQuery("Dashboard.findByDatasetId").setParameter(1, sourceDataset.getId()).getResultList();
			Map<String, Dashboard> allNewDashboardsCopy = new HashMap<String, Dashboard>();
			Map<String, DashboardPanel> allDashboardPanelsCopy = new HashMap<String, DashboardPanel>();
			for (Dashboard newDashboardSource : allNewDashboards) {
				allNewDashboardsCopy.put(newDashboardSource.getId(), cloneNewDashboard(newDashboardSource, targetDataset, targetCubeMeta, objectIdMap, attachments, mapOfAnalytics, allDashboardPanelsCopy));
			}
			
			// PDF masters are selected by source cube id and collected by file id. Each copy keeps
			// only the contents whose dashboard and panel were cloned above.
			List<DashboardPdfMaster> allPDFsMasters = em.createNamedQuery("DashboardPdfMaster.findAllForRootUser").setParameter(1, sourceCubeMeta.getId()).getResultList();
			Map<String, DashboardPdfMaster> allPDFsCopy = new HashMap<String, DashboardPdfMaster>();
			for (DashboardPdfMaster newPDFSource : allPDFsMasters) {
				allPDFsCopy.put(newPDFSource.getFileId(), clonePDFMaster(newPDFSource, targetCubeMeta, allDashboardPanelsCopy, objectIdMap));
			}
						
			//Clone all default preferences
			List<DefaultPreferences> defaultPreferences = em.createNamedQuery("DefaultPreferences.findByCubeMetaId").setParameter(1, sourceCubeMeta.getId()).getResultList();
			// Each default preference is rebuilt against the target cube, with its measures
			// matched by name.
			for (DefaultPreferences defaultPreference : defaultPreferences) {
				cloneDefaultPreferences(defaultPreference, targetCubeMeta);
			}
			
			//CloneCubePreferences
			List<EMCubePreferences> cubePrefs = em.createNamedQuery("EMCubePreferences.byCubeMetaID").setParameter(1, sourceCubeMeta.getId()).getResultList();
			// Cube preferences must follow the bookmark, report and dashboard clones, because
			// their initial page may point at any of them.
			for (EMCubePreferences cp: cubePrefs) {
				cloneCubePreferences(cp, targetCubeMeta, objectIdMap, attachments, allNewDashboardsCopy);
			}
			
			
			//Topn reports are cloned using direct JDBC, so force a flush to DB first;
			//otherwise the tables the topn clone reads from would be empty.
			em.flush();
			// report_metadata rows refer to bookmarks, dashboards and analytics by id, so this
			// copy must come after all three clones and after the flush above.
			System.out.println("cloning top reports");			
			cloneTopnReportMeta(objectIdMap, allNewDashboardsCopy, mapOfAnalytics, sourceDataset, targetDataset);			
			
			System.out.println("cloning dim preferences....");			
			// Runs after the flush, with objectIdMap already holding the column, measure,
			// dimension, dataset and dashboard pairs.
			preferencesCloneSupport.clonePreferences(targetCubeMeta.getId(), sourceCubeMeta.getId(), objectIdMap);
			
			System.out.println("cloning cube summary...");			
			// Summary items refer to dimensions and measures, which are translated through the
			// objectIdMap entries made by the cube metadata step.
			cloneCubeSummaries(sourceCubeMeta.getId(),targetCubeMeta.getId(),objectIdMap);
			
						
			//Clone All security filters			
			for (SecurityFilter sf : sourceDataset.getSecurityFilters()){
				// The Filter is copied against the target cube, so its members point at the target
				// dimensions with the same names. The copy is then wrapped in a new SecurityFilter
				// owned by targetDataset.
				Filter filterCopy = cloneFilter(sf.getFilter(), targetCubeMeta);

				SecurityFilter sfCopy = new SecurityFilterImpl();
				sfCopy.setObjectClass(sf.getObjectClass());
				sfCopy.setName(sf.getName());
				sfCopy.setFilter(filterCopy);
				sfCopy.setDataSet(targetDataset);
				targetDataset.getSecurityFilters().add(sfCopy);
				// Persisted before clonePermissions, whose flush writes this copy to the database
				// before its permission rows are inserted through JDBC.
				em.persist(sfCopy);
				
				clonePermissions(sf.getACObject(), sfCopy.getACObject());
			}
			return targetDataset;
		}catch(Exception e) {
			// Unchecked exceptions are wrapped too, which makes the rollbackFor rule apply to
			// every failure; the original exception is kept as the cause.
			throw new DatasetSaveException("", "Failed to clone dataset due to exception " + e, e);
		}
	}

	/**
	 * Builds and persists the new DataSet. Plain settings are copied from the source, while these
	 * fields are fixed: enabled true, status NOT_LOADED, maintenance mode off, the cube meta set
	 * to the clone, and all four JDBC URLs rewritten by getNewConnectionUrl. Permission rows are
	 * cloned after persist, as in the other clone methods.
	 */
	private DataSet cloneDataSet(DataSet sourceDataset,
			CubeMeta targetCubeMeta, String dataSetUrl) throws DatasetSaveException {
		
		LOGGER.info("Copying old dataset to new One");
		DataSet ds = new DataSetImpl();
		ds.setObjectClass(sourceDataset.getObjectClass());
		ds.setName(sourceDataset.getName());
		ds.setDisplayName(sourceDataset.getDisplayName());
		ds.setDescription(sourceDataset.getDescription());
		ds.setDisclaimerKey(sourceDataset.getDisclaimerKey());
		ds.setEnabled(true);
		// The copy takes over the source's default flag and the source's flag is cleared on the
		// next line, so after this call the two never both hold it.
		ds.setDefaultDataset(sourceDataset.isDefaultDataset());
		sourceDataset.setDefaultDataset(false);
		ds.setFeedbackEnabled(sourceDataset.isFeedbackEnabled());
		ds.setOnlineFeedbackEnabled(sourceDataset.isOnlineFeedbackEnabled());
		ds.setHistoryNotes(sourceDataset.getHistoryNotes());		
        // A config is created only when the source has one. The new config is linked both ways and
        // filled field by field, so the copy does not reuse the source's config object.
        if(null != sourceDataset.getOnlineFeedbackConfiguration()){
        	OnlineFeedbackConfiguration olfConfig = new OnlineFeedbackConfigurationImpl();
        	olfConfig.setDataSet(ds);
        	ds.setOnlineFeedbackConfiguration(olfConfig);        	
        	
        	olfConfig.setAddFeedbackEnabled(sourceDataset.getOnlineFeedbackConfiguration().isAddFeedbackEnabled());
        	olfConfig.setAddNodeDepth(sourceDataset.getOnlineFeedbackConfiguration().getAddNodeDepth());
        	olfConfig.setAddNodeDepthConditon(sourceDataset.getOnlineFeedbackConfiguration().getAddNodeDepthConditon());
        	olfConfig.setMapFeedbackEnabled(sourceDataset.getOnlineFeedbackConfiguration().isMapFeedbackEnabled());
        	olfConfig.setMoveFeedbackEnabled(sourceDataset.getOnlineFeedbackConfiguration().isMoveFeedbackEnabled());
        	olfConfig.setRenameFeedbackEnabled(sourceDataset.getOnlineFeedbackConfiguration().isRenameFeedbackEnabled());
        	olfConfig.setSpecificity(sourceDataset.getOnlineFeedbackConfiguration().getSpecificity());
        	olfConfig.setSpecificityConditon(sourceDataset.getOnlineFeedbackConfiguration().getSpecificityConditon());
        	olfConfig.setTime(sourceDataset.getOnlineFeedbackConfiguration().getTime());
        	olfConfig.setTimeConditon(sourceDataset.getOnlineFeedbackConfiguration().getTimeConditon());
        	olfConfig.setWeight(sourceDataset.getOnlineFeedbackConfiguration().getWeight());
        }
        ds.setRestrictedUserAllowedFeedback(sourceDataset.isRestrictedUserAllowedFeedback());
		ds.setRuleTypeEnabled(sourceDataset.isRuleTypeEnabled());
		ds.setFeedbackWeightEnabled(sourceDataset.isFeedbackWeightEnabled());
        ds.setRestrictIncreasingHierarchyDepth(sourceDataset.isRestrictIncreasingHierarchyDepth());
        ds.setBookmarkEnabled(sourceDataset.isBookmarkEnabled());        
		ds.setFeedBackCustomerEmail(sourceDataset.getFeedBackCustomerEmail());
		ds.setFeedBackDorsavikEmail(sourceDataset.getFeedBackDorsavikEmail());
		ds.setFeedbackServer(sourceDataset.getFeedbackServer());
		ds.setMaxCrossTabNodes(sourceDataset.getMaxCrossTabNodes());
		ds.setAcCompany(sourceDataset.getAcCompany());
		ds.setAnalyticsReportingEngineUrl(sourceDataset.getAnalyticsReportingEngineUrl());
		ds.setDashboardPdfReportingEngineUrl(sourceDataset.getDashboardPdfReportingEngineUrl());
		ds.setTabulationReportingEngineUrl(sourceDataset.getTabulationReportingEngineUrl());
		ds.setStatus("NOT_LOADED");//Ie cube is not yet loaded
		ds.setCubeMeta(targetCubeMeta);
		// Each URL keeps the part of the source URL before '@' and takes the rest from dataSetUrl,
		// with its host set back to the source host. Every source URL must contain '@', or the
		// rewrite throws.
		ds.setJdbcURL(getNewConnectionUrl(sourceDataset.getJdbcURL(), dataSetUrl));
		ds.setAnalyticsReportingEngineJDBCUrl(getNewConnectionUrl(sourceDataset.getAnalyticsReportingEngineJDBCUrl(), dataSetUrl));
		ds.setPdfReportingEngineJDBCUrl(getNewConnectionUrl(sourceDataset.getPdfReportingEngineJDBCUrl(), dataSetUrl));
		ds.setTabulationReportingEngineJdbcUrl(getNewConnectionUrl(sourceDataset.getTabulationReportingEngineJdbcUrl(), dataSetUrl));
		ds.setDataExpiryPeriod(sourceDataset.getDataExpiryPeriod());
		ds.setMaintenanceModeActivated(false);
		ds.setMaintenanceModeNotificationMessage(sourceDataset.getMaintenanceModeNotificationMessage());
		
				
		em.persist(ds);
		LOGGER.info("Created a new Dataset " + ds.getId());
		// Gives the new dataset the same ref_perm_role rows as the source.
		clonePermissions(sourceDataset.getACObject(), ds.getACObject());
		
		
		return ds;
	}
	

	/**
	 * Copies every static report of the source dataset onto the target dataset and returns source
	 * report id to copy. Dashboards and cube preferences use that map to repoint report
	 * references. With no reports the map is empty; the size check only skips a loop that would do
	 * nothing anyway.
	 */
	private Map<String, StaticReport> cloneStaticReports(DataSet sourceDataset, DataSet targetDataset){
		Map<String, StaticReport> mapOfReports = new HashMap<String, StaticReport>();
		List<StaticReport> reports=em.createNamedQuery("StaticReport.byDataSetId").setParameter(1, sourceDataset.getId()).getResultList();
		
    	if(reports.size()>0){
    	for(StaticReport report:reports){
		StaticReport reportCopy = new StaticReportImpl();
		
		reportCopy.setObjectClass(report.getObjectClass());
		// Created and last-modified dates are carried over rather than reset, so the copy reports
		// the source's history.
		reportCopy.setCreatedDate(report.getCreatedDate());
		reportCopy.setLastModifiedDate(report.getLastModifiedDate());
		reportCopy.setDescription(report.getDescription());
		reportCopy.setName(report.getName());
		reportCopy.setDisplayName(report.getDisplayName());
		reportCopy.setFileName(report.getFileName());
		reportCopy.setOutputFormat(report.getOutputFormat());
		reportCopy.setReportFile(report.getReportFile());
		reportCopy.setDataSet(targetDataset);
		// Persisted before clonePermissions so the flush there writes the report copy before its
		// permission rows go in.
		em.persist(reportCopy);
		clonePermissions(report.getACObject(), reportCopy.getACObject());
		
		mapOfReports.put(report.getId(),reportCopy);
    		}
		}
		
		return mapOfReports;
	}
	
	/**
	 * Copies the cube_summary rows of the source cube with JDBC. Each row gets a new id and the
	 * target cube id, and keeps fkey and last_update. The old-to-new summary ids collected during
	 * this copy are then used to copy the items.
	 */
	private void cloneCubeSummaries(String sourceCubeMetaId, final String targetCubeMetaId, final Map<String, String> objectIdMap) {
		String selectQuery="select cube_summary_id, fkey, last_update from cube_summary where cube_meta_id = ?";
		// Filled as each summary row is mapped, so it is complete only once the query below
		// returns; items are copied only after that.
		final Map<String, String> cubeSummaryIdMap = new HashMap<String, String>();
		ColumnMapper cubeSummaryMapper = new ColumnMapper() {			
			public void mapColumns(ResultSet selectRs, PreparedStatement psInsert, Map<String, String> objectIdMap)
					throws SQLException {
				// Column 1 is set here from uuidGenerator, which is why null is passed as the
				// processor's generator below; the old id is paired with the new one for the item
				// copy.
				String newId = uuidGenerator.generateId().toString();
				psInsert.setString(1, newId);
				cubeSummaryIdMap.put(selectRs.getString(1), newId);
				psInsert.setString(2, selectRs.getString(2));
				psInsert.setTimestamp(3, selectRs.getTimestamp(3));
				psInsert.setString(4, targetCubeMetaId);
			}
		};
				
		String psInsert = "insert into cube_summary(cube_summary_id, fkey, last_update, cube_meta_id) values (?,?,?,?)";
		// The objectIdMap handed to the processor comes back as the mapper's third argument; this
		// mapper does not read it.
		jdbcTemplate.query(selectQuery, new String[]{sourceCubeMetaId}, new GenericResultsProcessor(cubeSummaryMapper, jdbcTemplate, psInsert, null, false, objectIdMap));
		
		//Now clone all the cube summary items
		cloneCubeSummaryItems(sourceCubeMetaId, cubeSummaryIdMap, objectIdMap);
	}
	
	/**
	 * Selects the items of every summary belonging to the source cube through the join and inserts
	 * copies with new ids. summary_id is translated through cubeSummaryIdMap, and dim_meta_id and
	 * measure_meta_id through objectIdMap.
	 */
	private void cloneCubeSummaryItems(String sourceCubeMetaId, final Map<String, String> cubeSummaryIdMap, final Map<String, String> objectIdMap) {
		String selectQuery = "select cube_summary_item_id, summary_id, dim_meta_id, measure_meta_id, fvalue from cube_summary_item join cube_summary on cube_summary_id = summary_id "
				+ " where cube_meta_id = ?";
		
		ColumnMapper cubeSummaryMapper = new ColumnMapper() {		
			public void mapColumns(ResultSet selectRs, PreparedStatement psInsert, Map<String, String> objectIdMap)
					throws SQLException {				
				psInsert.setString(1, uuidGenerator.generateId().toString());
				// Depends on cloneCubeSummaries having finished, so every source summary id here
				// has an entry.
				psInsert.setString(2, cubeSummaryIdMap.get(selectRs.getString(2)));
				// A NULL dimension id stays NULL. A non-null id with no entry in objectIdMap also
				// becomes NULL, since Map.get returns null; the measure id below is handled the
				// same way.
				if (selectRs.getString(3) != null)
					psInsert.setString(3, objectIdMap.get(selectRs.getString(3)));
				else
					psInsert.setString(3, null);
				
				if (selectRs.getString(4) != null)
					psInsert.setString(4, objectIdMap.get(selectRs.getString(4)));
				else
					psInsert.setString(4, null);
				// getDouble returns 0 for SQL NULL, so a NULL fvalue is inserted as 0.
				psInsert.setDouble(5, selectRs.getDouble(5));
			}
		};
				
		String psInsert = "insert into cube_summary_item(cube_summary_item_id, summary_id, dim_meta_id, measure_meta_id, fvalue) values (?,?,?,?,?)";
		jdbcTemplate.query(selectQuery, new String[]{sourceCubeMetaId}, new GenericResultsProcessor(cubeSummaryMapper, jdbcTemplate, psInsert, null, false, objectIdMap));
	}

	/**
	 * Copies every ref_perm_role row of sourceObj to targetObj. Each row keeps its permission
	 * columns and role, gets a new perm_role_id through the generator passed to the processor, and
	 * takes targetObj's id as object_id. The flush first writes all JPA changes so far, including
	 * targetObj, so the JDBC statements see them. This runs once per cloned object, so each call
	 * also flushes.
	 */
	private void clonePermissions(ACObject sourceObj, final ACObject targetObj) {
		em.flush();
		
		LOGGER.info("Inside clonePermissions");
		String selectQuery = "select perm_role_id, perm_all, perm_id, perm_id2, perm_id3, perm_id4, perm_id5, perm_id6, role_id, object_id"
				+ " from ref_perm_role where object_id = ?";
		
		ColumnMapper acObjPermColMapper = new ColumnMapper() {		
			public void mapColumns(ResultSet selectRs, PreparedStatement psInsert, Map<String, String> objectIdMap)
					throws SQLException {
				//First Id field is generated using uuidgenerator. Hence psInsert(1..) is not set
				psInsert.setInt(2,  selectRs.getInt(2));
				// As with perm_all above, select column n feeds insert parameter n because both
				// statements list the columns in the same order. Only object_id at 10 takes
				// targetObj's id instead of the source value.
				psInsert.setString(3,  selectRs.getString(3));
				psInsert.setString(4,  selectRs.getString(4));
				psInsert.setString(5,  selectRs.getString(5));
				psInsert.setString(6,  selectRs.getString(6));
				psInsert.setString(7,  selectRs.getString(7));
				psInsert.setString(8,  selectRs.getString(8));
				psInsert.setString(9,  selectRs.getString(9));
				psInsert.setString(10, targetObj.getId());
										
			}
		};
		
		String psInsert = "insert into ref_perm_role(perm_role_id, perm_all, perm_id, perm_id2, perm_id3, perm_id4, perm_id5, perm_id6, role_id, object_id)"
				+ " values (?,?,?,?,?,?,?,?,?,?)";
		
		// The source object's id selects its rows, and uuidGenerator is passed here because the
		// mapper leaves column 1 unset.
		jdbcTemplate.query(selectQuery, new String[]{sourceObj.getId()}, new GenericResultsProcessor(acObjPermColMapper, jdbcTemplate, psInsert, uuidGenerator, false, null));
		 LOGGER.info("Completed clonePermissions") ;
	}

	/**
	 * Creates the target CubeMeta with a single FactMeta, then copies the source's fact columns,
	 * measures and dimensions, recording each source id to copy id in objectIdMap. Only the first
	 * FactMeta of the source is read; a source with none makes iterator().next() throw
	 * NoSuchElementException, which cloneDataset wraps. Measures are cloned before dimensions
	 * because cloneDimensionMeta looks measures up by name on the target cube and translates
	 * measureToIdentifyLeaf through objectIdMap.
	 */
	private CubeMeta cloneCubeMetaData(CubeMeta cubeMeta, String newCubeId, Map<String, String> objectIdMap) {
		LOGGER.info("Starting cloning of CubeMetaData ");
		CubeMeta targetCubeMeta = new CubeMetaImpl();
		// The caller's newCubeId is stored as the sdm id; the entity id itself is left to the
		// entity.
		targetCubeMeta.setSdmId(newCubeId);
		
		LOGGER.info("New CubeMeta Id " + targetCubeMeta.getId());
		targetCubeMeta.setBeginDate(cubeMeta.getBeginDate());
		targetCubeMeta.setEndDate(cubeMeta.getEndDate());
		targetCubeMeta.setLastBuiltTime(cubeMeta.getLastBuiltTime());	
		targetCubeMeta.setLastSummaryTime(cubeMeta.getLastSummaryTime());
		
		FactMeta targetFactMeta = new FactMetaImpl();
		targetFactMeta.setCubeMeta(targetCubeMeta);
		targetCubeMeta.getFactMetas().add(targetFactMeta);
		
		//Persisting cube meta data...
		System.out.println(" *********** target cube meta persisted **************");
		// Persisted before any child, since every child copy and every clonePermissions flush
		// write rows that point at this cube.
		em.persist(targetCubeMeta);
				
		// The source's first fact meta supplies the columns and measures; any other fact metas are
		// not read.
		FactMeta sourceFact = cubeMeta.getFactMetas().iterator().next();
		
		//Do this before saving measures, initiatives etc is it increases memory requirements
		{
			long startTime = System.currentTimeMillis();
			LOGGER.info("Started cloning transaction attributes.");
			for (ColumnMeta sourceColumn : sourceFact.getAdditionalColumns()) {
				// Fact columns are owned by the fact meta and have no dimension, hence null for
				// the dimension argument.
				ColumnMeta targetColumn = cloneColumnMeta(sourceColumn, targetFactMeta, null);
				targetFactMeta.getAdditionalColumns().add(targetColumn);
				objectIdMap.put(sourceColumn.getId(), targetColumn.getId());
			}
			//Persisting Fact meta data...
			em.flush();
			System.out.println(" *********** target fact meta + columns persisted **************");
			LOGGER.info("Completed cloning transaction attributes." + "Time taken " + (System.currentTimeMillis() - startTime) + " ms. Free Memory :" + (Runtime.getRuntime().freeMemory()/(1024*1024))+"M");		

		}
		
		
		//Clone the measures
		{
			long startTime = System.currentTimeMillis();
			LOGGER.info("Started cloning Measures.");
			for (MeasureMeta sourceMeasure : sourceFact.getMeasureMetas()) {
				// Each copy is persisted, flushed and given permissions inside cloneMeasureMeta
				// before its id pair is stored.
				objectIdMap.put(sourceMeasure.getId(), cloneMeasureMeta(sourceMeasure, targetFactMeta).getId());			
			} 
			LOGGER.info("Completed cloning Measures. " + "Time taken " + (System.currentTimeMillis() - startTime) + " ms. Free Memory :" + (Runtime.getRuntime().freeMemory()/(1024*1024))+"M");
		}
		
		//Clone the dimension metas
		{
			long startTime = System.currentTimeMillis();
			LOGGER.info("Started cloning dimension metas.");
			for (DimensionMeta sourceDimMeta : cubeMeta.getDimensionMetas()) {
				// Each call adds its dimension and that dimension's columns to objectIdMap and
				// attaches the copy to targetCubeMeta.
				cloneDimensionMeta(sourceDimMeta, targetCubeMeta, objectIdMap);
			}
				
			LOGGER.info("Completed cloning dimension metas. " + "Time taken " + (System.currentTimeMillis() - startTime) + " ms. Free Memory :" + (Runtime.getRuntime().freeMemory()/(1024*1024))+"M");		
		}
		
		LOGGER.info("Completed cloning of CubeMetaData with id " + newCubeId);
		LOGGER.info("Completed cloning of CubeMetaData ");
		return targetCubeMeta;
	}

	/**
	 * Copies one dimension onto the target cube, links it to the target measures with the same
	 * names, clones its attribute columns and permissions, and records the dimension and column id
	 * pairs in objectIdMap.
	 */
	private void cloneDimensionMeta(DimensionMeta sourceDimMeta, CubeMeta targetCubeMeta, Map<String, String> objectIdMap) {
		LOGGER.info("Starting cloning of DimnesionMetaData " + sourceDimMeta.getName());
		DimensionMeta dimCopy=new DimensionMetaImpl();
		dimCopy.setObjectClass(sourceDimMeta.getObjectClass());
		dimCopy.setName(sourceDimMeta.getName());
		dimCopy.setAllowAdditionalFeedback(sourceDimMeta.isAllowAdditionalFeedback());
		dimCopy.setAllowHierarchyEditingFeedback(sourceDimMeta.isAllowHierarchyEditingFeedback());
		dimCopy.setAllowLeafNodeAsParent(sourceDimMeta.isAllowLeafNodeAsParent());
		dimCopy.setAllowLeafNodeRenaming(sourceDimMeta.isAllowLeafNodeRenaming());
		dimCopy.setAllowMappingFeedback(sourceDimMeta.isAllowMappingFeedback());
		dimCopy.setAllowNewOnFeedback(sourceDimMeta.isAllowNewOnFeedback());
		dimCopy.setAllowNewShortcut(sourceDimMeta.isAllowNewShortcut());
		dimCopy.setDescription(sourceDimMeta.getDescription());
		dimCopy.setDisplayName(sourceDimMeta.getDisplayName());
		dimCopy.setEditable(sourceDimMeta.isEditable());
		dimCopy.setEmDetailLegacyID(sourceDimMeta.isEmDetailLegacyID());
		dimCopy.setEmDetailName(sourceDimMeta.isEmDetailName());
		dimCopy.setGenerated(sourceDimMeta.isGenerated());
		dimCopy.setLevels(sourceDimMeta.getLevels());
		dimCopy.setMappingDimension(sourceDimMeta.isMappingDimension());
		dimCopy.setMappingDimensionID(sourceDimMeta.getMappingDimensionID());
		dimCopy.setMappingModelPrecedence(sourceDimMeta.getMappingModelPrecedence());
		dimCopy.setMappingRuleDimension(sourceDimMeta.isMappingRuleDimension());
		// The stored value is read as a source measure id and translated through objectIdMap. A
		// value with no entry, null included, becomes null on the copy.
		dimCopy.setMeasureToIdentifyLeaf(objectIdMap.get(sourceDimMeta.getMeasureToIdentifyLeaf()));
		dimCopy.setMemberCount(sourceDimMeta.getMemberCount());
		dimCopy.setSearchOnly(sourceDimMeta.isSearchOnly());
		dimCopy.setSpecialSort(sourceDimMeta.isSpecialSort());
		dimCopy.setSPName(sourceDimMeta.getSPName());
		dimCopy.setTargetMappingDimension(sourceDimMeta.isTargetMappingDimension());
		dimCopy.setVisibleInEM(sourceDimMeta.isVisibleInEM());
		dimCopy.setIntegrationType(sourceDimMeta.getIntegrationType());
		
		dimCopy.setCubeMeta(targetCubeMeta);
		targetCubeMeta.getDimensionMetas().add(dimCopy);
		
		//measure for dimensions must be added to dim copy
		for(MeasureMeta m: sourceDimMeta.getMeasureMetas()){
			// Measures are not copied again: the dimension is linked to the measure of the same
			// name already cloned onto the target fact meta.
			dimCopy.addMeasure(targetCubeMeta.getMeasureByName(m.getName()));
		}
		
		// Persisted before its columns, because each cloneColumnMeta persist and flush writes a
		// column that refers to this dimension.
		em.persist(dimCopy);
		
		for (ColumnMeta sourceColumn : sourceDimMeta.getAdditionalColumns()) {
			ColumnMeta copy = cloneColumnMeta(sourceColumn, null, dimCopy);
			 dimCopy.getAdditionalColumns().add(copy);
			 objectIdMap.put(sourceColumn.getId(), copy.getId());
		}		
		// The dimension pair is recorded after its columns, and before permissions are cloned.
		objectIdMap.put(sourceDimMeta.getId(), dimCopy.getId());
		LOGGER.info("*************DimensionMeta -- "+ objectIdMap.get(sourceDimMeta.getId()));
		clonePermissions(sourceDimMeta.getACObject(), dimCopy.getACObject());
	}

	/**
	 * Copies one measure onto the target fact meta, persists and flushes it, then clones its
	 * permission rows. The copy is returned so the caller can record its id.
	 */
	private MeasureMeta cloneMeasureMeta(MeasureMeta sourceMeasure, FactMeta targetFactMeta) {
		System.out.println("Starting cloning of MeasureMetaData " + sourceMeasure.getName());
		MeasureMeta measureCopy=new MeasureMetaImpl();
		measureCopy.setObjectClass(sourceMeasure.getObjectClass());
		measureCopy.setFieldName(sourceMeasure.getFieldName());
		measureCopy.setCurrencySymbol(sourceMeasure.getCurrencySymbol());
		measureCopy.setCurrencySymbolPosition(sourceMeasure.getCurrencySymbolPosition());
		measureCopy.setDataClass(sourceMeasure.getDataClass());
		measureCopy.setDescription(sourceMeasure.getDescription());
		measureCopy.setDisplayName(sourceMeasure.getDisplayName());
		measureCopy.setFormat(sourceMeasure.getFormat());
		measureCopy.setFormula(sourceMeasure.getFormula());
		measureCopy.setCalInCalMeasure(sourceMeasure.isCalInCalMeasure());
		measureCopy.setName(sourceMeasure.getName());
		measureCopy.setOrder(sourceMeasure.getOrder());
		measureCopy.setPercentageOfMeasure(sourceMeasure.getPercentageOfMeasure());
		measureCopy.setSignificantDigits(sourceMeasure.getSignificantDigits());
		measureCopy.setType(sourceMeasure.getType());
		measureCopy.setRollupType(sourceMeasure.getRollupType());
		measureCopy.setFactMeta(targetFactMeta);
		measureCopy.setExportEnable(sourceMeasure.isExportEnable());
		// Added to the fact meta's collection before persist, so name lookups on the target cube
		// can find it while dimensions are cloned.
		targetFactMeta.getMeasureMetas().add(measureCopy);		
		em.persist(measureCopy);
		em.flush();
		clonePermissions(sourceMeasure.getACObject(), measureCopy.getACObject());		
				
		return measureCopy;
	}
	
	/**
	 * At the call sites exactly one owner is non-null: fact columns pass the fact meta and null,
	 * dimension columns pass null and the dimension. The caller adds the returned copy to its
	 * owner's collection and records its id.
	 */
	private ColumnMeta cloneColumnMeta(ColumnMeta source, FactMeta targetFactMeta, DimensionMeta targetDimMeta) {
		ColumnMeta target = new ColumnMetaImpl();
		target.setObjectClass(source.getObjectClass());
		target.setName(source.getName());
		target.setColumnMetaType(source.getColumnMetaType());
		target.setDisplayName(source.getDisplayName());
		target.setEditable(source.isEditable());
		target.setFieldName(source.getFieldName());
		target.setIndexed(source.isIndexed());
		target.setSize(source.getSize());
		target.setTableName(source.getTableName());
		target.setType(source.getType());
		target.setVisible(source.isVisible());
		target.setFactMeta(targetFactMeta);
		target.setDimensionMeta(targetDimMeta);
		em.persist(target);
		clonePermissions(source.getACObject(), target.getACObject());
		
		return target;
	}
	
	/**
	 * Copies one analytic onto the target cube: its report fields, the optional top-n and trend
	 * conditions, the plain conditions, the filters and the Analytic references. All of them are
	 * attached to the copy before the single persist, and permission rows are cloned last.
	 */
	private AnalyticMaster cloneAnalytics(AnalyticMaster source, CubeMeta targetCubeMeta) throws Exception {		
		LOGGER.info("Starting cloning of Analytics");
		AnalyticMaster copy =new AnalyticMasterImpl();				
		copy.setCubeMeta(targetCubeMeta);
		copy.setReportName(source.getReportName());
		copy.setReportDescription(source.getReportDescription());
		copy.setReportType(source.getReportType());
		copy.setDateCreated(source.getDateCreated());
		copy.setAcUser(source.getAcUser());
		copy.setRequestXml(source.getRequestXml());
		copy.setTemplate((source.isTemplate()));
		copy.setLastAccessedBy(source.getLastAccessedBy());
		copy.setLastAccessedDate(source.getLastAccessedDate());
		if (source.getTopnCondition() != null)
			cloneTopNAnalyticCondition(source.getTopnCondition(), copy);			
		if (source.getTrendCondition() != null)
			cloneTrendAnalyticCondition(source.getTrendCondition(), copy);
		// Every condition is rebuilt with the same category, limits and sequence number and added
		// to the copy through addCondition.
		for(AnalyticCondition tempCondition: source.getConditions()) {
			cloneAnalyticCondition(tempCondition, copy);
		}
		for(AnalyticFilter filter: source.getFilters()){
			cloneAnalyticFilter(filter, copy);
		}
		
		//Report ids other than 0, -1 and -2 are reset to -1 on the copy
		for(Analytic analyticRef :source.getAnalytics()){
			Analytic analyticRefCopy = new AnalyticImpl();
			analyticRefCopy.setAcUser(analyticRef.getAcUser());
			// For example "0", "-1" and "-2" are copied unchanged, while "42" becomes "-1"; a null
			// id also becomes "-1", since none of the equals checks match null.
			if(!("0".equals(analyticRef.getEriReportId())) && !("-1".equals(analyticRef.getEriReportId() ) )&&
				!("-2".equals(analyticRef.getEriReportId() ) ))
					analyticRefCopy.setEriReportId("-1");
			else
			analyticRefCopy.setEriReportId(analyticRef.getEriReportId());
			analyticRefCopy.setExpiration(analyticRef.getExpiration());
			analyticRefCopy.setMaster(copy);
			analyticRefCopy.setPriority(analyticRef.getPriority());
			analyticRefCopy.setStatus(analyticRef.getStatus());
			copy.addAnalytic(analyticRefCopy);
		}
		
		// Persisted only after every child is attached; the returned copy is what cloneDataset
		// stores under the source's Integer id.
		em.persist(copy);
		clonePermissions(source.getACObject(), copy.getACObject());		
		return copy;
	}
	
	
	/**
	 * Copies a filter's dimension name and type, and only the node id of each member. The copy is
	 * attached to the owner with addFilter.
	 */
	private void cloneAnalyticFilter(AnalyticFilter source, AnalyticMaster ownerAnalytics) {
		AnalyticFilter copy= new AnalyticFilterImpl();
		copy.setDimensionName(source.getDimensionName());
		copy.setMaster(ownerAnalytics);
		copy.setType(source.getType());
		for(AnalyticFilterMember fm : source.getFilterMembers()){
			AnalyticFilterMember fmCopy = new AnalyticFilterMemberImpl();
			fmCopy.setNodeId(fm.getNodeId());
			copy.addFilterMember(fmCopy);
		}
		ownerAnalytics.addFilter(copy);
	}
	
	/**
	 * Builds a new top-n condition from the source's limit, sort and level settings and links it
	 * to the owner in both directions.
	 */
	private void cloneTopNAnalyticCondition(
			TopnAnalyticCondition source, AnalyticMaster ownerAnalytics) {
		LOGGER.info("Starting cloning of topn Analytic Condition");
		TopnAnalyticCondition temp = new TopnAnalyticConditionImpl();
		temp.setTopNLimitClause(source.getTopNLimitClause());
		temp.setTopNLimitValue(source.getTopNLimitValue());
		temp.setSortBy(source.getSortBy());
		temp.setSelectedLevel(source.getSelectedLevel());
		temp.setReportOnPercentMeasure(source.isReportOnPercentMeasure());
		temp.setMaster(ownerAnalytics);
		ownerAnalytics.setTopnCondition(temp);
	}

	/**
	 * Builds a new trend condition from the source's type, time dimension, period bounds and
	 * level, linked both ways to the owner.
	 */
	private void cloneTrendAnalyticCondition(
			TrendAnalyticCondition source, AnalyticMaster ownerAnalytics) {
		LOGGER.info("Starting cloning of Trend Analytic Condition");
		TrendAnalyticCondition temp = new TrendAnalyticConditionImpl();
		temp.setTrendType(source.getTrendType());
		temp.setTimeDimension(source.getTimeDimension());
		temp.setStartPeriod(source.getStartPeriod());
		temp.setEndPeriod(source.getEndPeriod());
		temp.setTimePointLevel(source.getTimePointLevel());				
		temp.setMaster(ownerAnalytics);

		ownerAnalytics.setTrendCondition(temp);
	}
	
	/**
	 * Copies a plain condition field by field and adds it to the owner; it is not linked back
	 * explicitly here, unlike the top-n and trend conditions.
	 */
	private void cloneAnalyticCondition(AnalyticCondition source,
			AnalyticMaster ownerAnalytics) {
		
		AnalyticCondition temp = new AnalyticConditionImpl();
		temp.setCategory(source.getCategory());
		temp.setAttribute(source.getAttribute());
		temp.setOperator(source.getOperator());		
		temp.setHighLimit(source.getHighLimit());
		temp.setLowLimit(source.getLowLimit());
		temp.setPercentTotalOption(source.getPercentTotalOption());
		temp.setCumulative(source.isCumulative());
		temp.setType(source.getType());
		temp.setSequenceNo(source.getSequenceNo());
		temp.setLevel(source.getLevel());
		temp.setHiddenRule(source.isHiddenRule());
		ownerAnalytics.addCondition(temp);
	}
	
	/**
	 * Copies one dashboard onto newDataSet: each panel gets new content whose analytic, bookmark,
	 * dimension and report references point at the clones. The copy is persisted, given the
	 * source's permission rows, and its id pair is added to objectIdMap. Each source panel id is
	 * recorded in allDashboardPanelsCopy against its copy for the PDF step.
	 */
	private Dashboard cloneNewDashboard(Dashboard newDashboardSource, DataSet newDataSet, CubeMeta targetCubeMeta, Map<String, String> objectIdMap, Map<String, StaticReport> mapOfReports, Map<Integer, AnalyticMaster> mapOfAnalytics, Map<String, DashboardPanel> allDashboardPanelsCopy) {
		
		LOGGER.info("Starting cloning of new Dashboard");
		Dashboard copy = new DashboardImpl();
		copy.setObjectClass(newDashboardSource.getObjectClass());
		copy.setName(newDashboardSource.getName());
		copy.setDescription(newDashboardSource.getDescription());
		copy.setAcUser(newDashboardSource.getAcUser());
		copy.setDataSet(newDataSet);
		copy.setDateCreated(newDashboardSource.getDateCreated());
		copy.setDateLastModified(newDashboardSource.getDateLastModified());
		
		//Clone all Panels
		for (DashboardPanel dp: newDashboardSource.getPanels()) {
			DashboardPanel copyDashboardPanel = new DashboardPanelImpl();
		
			copyDashboardPanel.setPanelName(dp.getPanelName());
			copyDashboardPanel.setDashboard(copy);
			copy.getPanels().add(copyDashboardPanel);
			DashboardPanelContent copyDashboardPanelContent = new DashboardPanelContentImpl();
			copyDashboardPanelContent.setPanel(copyDashboardPanel);
			copyDashboardPanel.setPanelContent(copyDashboardPanelContent);
			
			DashboardPanelContent originalPanelContent = dp.getPanelContent();
			if (originalPanelContent.getAnalyticsReportId() != null) {				
				// The stored id is the source analytic's numeric id as a string; it is parsed to
				// find the copy, whose id is stored back as a string. A non-numeric value makes
				// parseInt throw NumberFormatException.
				copyDashboardPanelContent.setAnalyticsReportId(mapOfAnalytics.get(Integer.parseInt(originalPanelContent.getAnalyticsReportId())).getId().toString());
			}
			
			if (originalPanelContent.getBookmark() != null) {				
				// The bookmark copy is loaded by the id found in objectIdMap under the source
				// bookmark id.
				copyDashboardPanelContent.setBookmark((EMBookmark)em.find(EMBookmarkImpl.class, objectIdMap.get(originalPanelContent.getBookmark().getId())));
			}
			
			
			copyDashboardPanelContent.setChartCrosstab(originalPanelContent.isChartCrosstab());
			if (originalPanelContent.getDimensionMeta() != null){
				// Dimensions are matched by name on the target cube, not by id.
				copyDashboardPanelContent.setDimensionMeta(targetCubeMeta.getDimensionByName(originalPanelContent.getDimensionMeta().getName()));	
			}
			
			copyDashboardPanelContent.setPanelType(originalPanelContent.getPanelType());
			if (originalPanelContent.getReport() != null) {				
				// Uses the map from cloneStaticReports, keyed by source report id.
				copyDashboardPanelContent.setReport(mapOfReports.get(originalPanelContent.getReport().getId()));
			}
			copyDashboardPanelContent.setContentUrl(originalPanelContent.getContentUrl());
			
			Set<DashboardPanelPreferences> sourcePanelPreferences = originalPanelContent.getDashboardPanelPreferences();
			DashboardPanelPreferences clonePref = null;
			// Each source preference becomes a new preference filled by clonePanelPreferences and
			// linked both ways to the new content.
			for (DashboardPanelPreferences sourcePanelPreference : sourcePanelPreferences) {
				clonePref = new DashboardPanelPreferencesImpl();
				
				clonePanelPreferences(sourcePanelPreference, clonePref, targetCubeMeta);
				copyDashboardPanelContent.getDashboardPanelPreferences().add(clonePref);
				clonePref.setPanelContent(copyDashboardPanelContent);
			}
			// Keyed by the source panel id; clonePDFMaster later reads the copy panel's own id,
			// which depends on this dashboard having been persisted.
			allDashboardPanelsCopy.put(dp.getDashboardPanelId(), copyDashboardPanel);	
		}
		em.persist(copy);
		clonePermissions(newDashboardSource.getACObject(), copy.getACObject());
		
		// Recorded so clonePDFMaster can map a PDF content's source dashboard id to the new one.
		objectIdMap.put(newDashboardSource.getId(), copy.getId());
		LOGGER.info("Completed cloning of new Dashboard");
		
		return copy;
	}
	
	/**
	 * Copies one PDF master onto the target cube and persists it, keeping only the contents whose
	 * dashboard and panel have copies. Each kept content gets a new state, and its filters are
	 * matched to target dimensions by name.
	 */
	private DashboardPdfMaster clonePDFMaster(DashboardPdfMaster newPDFSource,
			CubeMeta cubeMeta,
			Map<String, DashboardPanel> allDashboardPanelsCopy,
			Map<String, String> oldVsNewDbIdMap) {

		DashboardPdfMaster dashboardPdfMaster = new DashboardPdfMasterImpl();
		dashboardPdfMaster.setFileName(newPDFSource.getFileName());
		dashboardPdfMaster.setCubeId(cubeMeta.getId());
		dashboardPdfMaster.setNotes(newPDFSource.getNotes());
		dashboardPdfMaster.setEriId(newPDFSource.getEriId());
		// Copies start as STALE rather than inheriting the source status.
		dashboardPdfMaster.setStatus(ReportStatus.STALE.name());
		// A new Date built from the millisecond value, so the copy holds its own Date instance.
		dashboardPdfMaster.setDateCreated(new Date(newPDFSource.getDateCreated()
				.getTime()));
		dashboardPdfMaster.setUserId(newPDFSource.getUserId());
		dashboardPdfMaster.setUserName(newPDFSource.getUserName());
		dashboardPdfMaster.setRequestString(newPDFSource.getRequestString());
		dashboardPdfMaster.setType(newPDFSource.getType());
		
		List<DashboardPdfContent> dashboardPdfContentList = new ArrayList<DashboardPdfContent>(
				0);
		for (DashboardPdfContent sourceContent : newPDFSource
				.getDashboardPdfContent()) {
			// Content whose source dashboard is not in oldVsNewDbIdMap, or whose panel was not
			// cloned, is dropped. A PDF can therefore end up with fewer contents or none, and the
			// master is still persisted.
			if (oldVsNewDbIdMap.get(sourceContent.getDashboardId()) != null && allDashboardPanelsCopy.get(sourceContent.getPanelId()) != null) {
				DashboardPdfContent content = new DashboardPdfContentImpl();
				content.setDashboardId(oldVsNewDbIdMap.get(sourceContent
						.getDashboardId()));
				content.setPanelId(allDashboardPanelsCopy
						.get(sourceContent.getPanelId()).getDashboardPanelId());
				content.setDashboardPdfMaster(dashboardPdfMaster);
				content.setDashboardName(sourceContent.getDashboardName());
				content.setPanelName(sourceContent.getPanelName());

				DashboardPdfState pdfState = new DashboardPdfStateImpl();
				DashboardPdfState sourcePdfState = sourceContent
						.getDashboardPdfState();
				pdfState.setExpandedList(sourcePdfState.getExpandedList());
				pdfState.setCollapsedList(sourcePdfState.getCollapsedList());
				pdfState.setNodeTraversalInfo(sourcePdfState
						.getNodeTraversalInfo());
				pdfState.setPanelPageIndex(sourcePdfState.getPanelPageIndex());
				pdfState.setDashboardPdfContent(content);
				// The four analytics fields are set only when the source has a value; otherwise
				// the new state keeps its own defaults.
				if (sourcePdfState.getAnalyticsLevel() != null)
					pdfState.setAnalyticsLevel(sourcePdfState
							.getAnalyticsLevel());
				if (sourcePdfState.getAnalyticsLimitBy() != null)
					pdfState.setAnalyticsLimitBy(sourcePdfState
							.getAnalyticsLimitBy());
				if (sourcePdfState.getAnalyticsSortby() != null)
					pdfState.setAnalyticsSortby(sourcePdfState
							.getAnalyticsSortby());
				if (sourcePdfState.getAnalyticsSortOrder() != null)
					pdfState.setAnalyticsSortOrder(sourcePdfState
							.getAnalyticsSortOrder());
				content.setDashboardPdfState(pdfState);
				List<DashboardPdfFilters> destfltrList = new ArrayList<DashboardPdfFilters>();
				for (DashboardPdfFilters flrt : sourcePdfState
						.getDashboardPdfFilters()) {
					DashboardPdfFilters copyFltr = new DashboardPdfFiltersImpl();
					copyFltr.setDashboardPdfState(pdfState);
					// Matched by dimension name on the target cube.
					copyFltr.setDimensionMeta(cubeMeta.getDimensionByName(flrt
							.getDimensionMeta().getName()));
					copyFltr.setFilterNodeId(flrt.getFilterNodeId());
					destfltrList.add(copyFltr);
				}
				pdfState.setDashboardPdfFilters(destfltrList);

				dashboardPdfContentList.add(content);
			}
		}
		dashboardPdfMaster.setDashboardPdfContent(dashboardPdfContentList);
		em.persist(dashboardPdfMaster);
		return dashboardPdfMaster;
	}

	/**
	 * Copies every display setting from the source preference into clonePref, then rebuilds its
	 * filters and measures against the target cube. Filters and measures are new objects linked
	 * back to clonePref.
	 */
	private void clonePanelPreferences(DashboardPanelPreferences sourcePanelPreferences, DashboardPanelPreferences clonePref, CubeMeta targetCubeMeta) {
		clonePref.setChartType(sourcePanelPreferences.getChartType());
		clonePref.setHeader(sourcePanelPreferences.getHeader());
		clonePref.setFooter(sourcePanelPreferences.getFooter());
		clonePref.setXtitle(sourcePanelPreferences.getXtitle());
		clonePref.setYtitle(sourcePanelPreferences.getYtitle());
		clonePref.setLegendPosition(sourcePanelPreferences.getLegendPosition());
		clonePref.setHeight(sourcePanelPreferences.getHeight());
		clonePref.setWidth(sourcePanelPreferences.getWidth());
		clonePref.setXgrid(sourcePanelPreferences.isXgrid());
		clonePref.setYgrid(sourcePanelPreferences.isYgrid());
		clonePref.setLegendVisible(sourcePanelPreferences.isLegendVisible());
		clonePref.setRotation(sourcePanelPreferences.getRotation());
		clonePref.setElevation(sourcePanelPreferences.getElevation());
		clonePref.setDepth(sourcePanelPreferences.getDepth());
		clonePref.setDepthGap(sourcePanelPreferences.getDepthGap());
		clonePref.setProjection(sourcePanelPreferences.getProjection());
		clonePref.setFontSize(sourcePanelPreferences.getFontSize());
		clonePref.setFontStyle(sourcePanelPreferences.getFontStyle());
		clonePref.setFontName(sourcePanelPreferences.getFontName());
		clonePref.setNumOfChars(sourcePanelPreferences.getNumOfChars());
		clonePref.setViewType(sourcePanelPreferences.getViewType());
		clonePref.setAcUser(sourcePanelPreferences.getAcUser());
		clonePref.setShowDataPoints(sourcePanelPreferences.isShowDataPoints());
		clonePref.setChartColor(sourcePanelPreferences.getChartColor());
		clonePref.setXylocation(sourcePanelPreferences.getXylocation());
		clonePref.setVisible(sourcePanelPreferences.isVisible());
		clonePref.setStaticPanel(sourcePanelPreferences.isStaticPanel());
		clonePref.setPageIndex(sourcePanelPreferences.getPageIndex());
		
		for (DashboardPanelFilters sourceFilter : sourcePanelPreferences.getDashboardPanelFilters()){			
			cloneDashboardPanelFilters(sourceFilter, clonePref, targetCubeMeta);
		}
		// Emptied before filling, so only the source's measures end up on the copy.
		clonePref.getDashboardPanelMeasures().clear();
		DashboardPanelMeasures dbPanelMeasures = null;
		for(DashboardPanelMeasures dashboardPanelMeasures : sourcePanelPreferences.getDashboardPanelMeasures()){
			dbPanelMeasures = new DashboardPanelMeasuresImpl();
			dbPanelMeasures.setDashboardPanelPreferences(clonePref);
			// Each measure is matched by name on the target cube.
			dbPanelMeasures.setMeasureMeta(targetCubeMeta.getMeasureByName(dashboardPanelMeasures.getMeasureMeta().getName()));
			clonePref.getDashboardPanelMeasures().add(dbPanelMeasures);
		}		
	}

	/**
	 * Creates a filter copy linked both ways to clonePref. The dimension is resolved by name when
	 * the source has one and left unset otherwise; node name and node id are copied as they are.
	 */
	private void cloneDashboardPanelFilters(DashboardPanelFilters sourceFilter, DashboardPanelPreferences clonePref, CubeMeta targetCubeMeta) {
		DashboardPanelFilters copy = new DashboardPanelFiltersImpl();
		copy.setDashboardPanelPreferences(clonePref);
		if (sourceFilter.getDimensionMeta() != null){
			copy.setDimensionMeta(targetCubeMeta.getDimensionByName(sourceFilter.getDimensionMeta().getName()));	
		}
		
		copy.setFiletrNodeName(sourceFilter.getFiletrNodeName());
		copy.setFilterNodeId(sourceFilter.getFilterNodeId());
		clonePref.getDashboardPanelFilters().add(copy);
	}

	/**
	 * Copies one default preference onto the target cube with all its chart settings and rebuilds
	 * its measure list from target measures matched by name, then persists it.
	 */
	private void cloneDefaultPreferences(DefaultPreferences sourcePreference, CubeMeta targetCubeMeta) {
		LOGGER.info("Starting cloning of DefaultPreferences");
		DefaultPreferences copyPreferences = new DefaultPreferencesImpl();
		copyPreferences.setAcUser(sourcePreference.getAcUser());
		copyPreferences.setCubeMeta(targetCubeMeta);
		copyPreferences.setAnch_x(sourcePreference.getAnch_x());
		copyPreferences.setAnch_y(sourcePreference.getAnch_y());
		copyPreferences.setChartColor(sourcePreference.getChartColor());
		copyPreferences.setChartType(sourcePreference.getChartType());
		copyPreferences.setDef_height(sourcePreference.getDef_height());
		copyPreferences.setDef_width(sourcePreference.getDef_width());
		copyPreferences.setDepth(sourcePreference.getDepth());
		copyPreferences.setDepthGap(sourcePreference.getDepthGap());
		copyPreferences.setElevation(sourcePreference.getElevation());
		copyPreferences.setFontName(sourcePreference.getFontName());
		copyPreferences.setFontSize(sourcePreference.getFontSize());
		copyPreferences.setFontStyle(sourcePreference.getFontStyle());
		copyPreferences.setFooter(sourcePreference.getFooter());
		copyPreferences.setHeader(sourcePreference.getHeader());
		copyPreferences.setHeight(sourcePreference.getHeight());
		copyPreferences.setLegendPosition(sourcePreference.getLegendPosition());
		copyPreferences.setLegendVisible(sourcePreference.isLegendVisible());
		copyPreferences.setNumOfChars(sourcePreference.getNumOfChars());
		copyPreferences.setProjection(sourcePreference.getProjection());
		copyPreferences.setRotation(sourcePreference.getRotation());
		copyPreferences.setShowDataPoints(sourcePreference.isShowDataPoints());
		copyPreferences.setViewType(sourcePreference.getViewType());
		copyPreferences.setWidth(sourcePreference.getWidth());
		copyPreferences.setXgrid(sourcePreference.isXgrid());
		copyPreferences.setYgrid(sourcePreference.isYgrid());
		copyPreferences.setXtitle(sourcePreference.getXtitle());
		copyPreferences.setYtitle(sourcePreference.getYtitle());

		for (DefaultMeasurePreferences measurePreferences : sourcePreference.getDefaultPanelMeasures()) {
			DefaultMeasurePreferences defaultMeasurePreferences = new DefaultMeasurePreferencesImpl();
			defaultMeasurePreferences.setDefaultPreferences(copyPreferences);
			defaultMeasurePreferences.setMeasureMeta(targetCubeMeta.getMeasureByName(measurePreferences.getMeasureMeta().getName()));
			copyPreferences.getDefaultPanelMeasures().add(defaultMeasurePreferences);
		}
		
		em.persist(copyPreferences);	
		LOGGER.info("Completed cloning of DefaultPreferences ");
	}
	
	/**
	 * Copies one cube preference onto the target cube. The search dimension and attribute, session
	 * filter, initial page target and transaction detail columns are resolved against the clones,
	 * the copy is persisted, and then its measure preferences are cloned.
	 */
	private void cloneCubePreferences(EMCubePreferences cp, CubeMeta targetCubeMeta, Map<String, String> objectIdMap, Map<String, StaticReport> mapOfReports, Map<String, Dashboard> allNewDashboardsCopy) {
		LOGGER.info("Starting cloning of CubePreferences");
		EMCubePreferences copy = new EMCubePreferencesImpl();
		copy.setAcUser(cp.getAcUser());
		copy.setCubeMeta(targetCubeMeta);
		// As with the dataset, the default flag moves to the copy and is cleared on the source.
		copy.setDefaultDataset(cp.isDefaultDataset());
		cp.setDefaultDataset(false);
		targetCubeMeta.getEmCubePreferences().add(copy);
		
		if (cp.getSearchDimension() != null) {
			copy.setSearchDimension(targetCubeMeta.getDimensionByName(cp.getSearchDimension().getName()));
		}
		
		if (cp.getSearchAttribute() != null) {
			// The search attribute is resolved in the first place that applies: the copy's search
			// dimension, else the dimension the source attribute belongs to, else the target fact
			// meta, always by column name.
			if (copy.getSearchDimension() != null) {
				copy.setSearchAttribute(copy.getSearchDimension().getColumnByName(cp.getSearchAttribute().getName()));
			} else if (cp.getSearchAttribute().getDimensionMeta() != null) {
				ColumnMeta targetColMeta = targetCubeMeta.getDimensionByName(cp.getSearchAttribute().getDimensionMeta().getName()).getColumnByName(cp.getSearchAttribute().getName());				
				copy.setSearchAttribute(targetColMeta);
			} else {
				copy.setSearchAttribute(targetCubeMeta.getFactMetas().iterator().next().getColumnByName(cp.getSearchAttribute().getName()));
			}
		}
		
		Filter sourceSessionFilter =cp.getSessionFilter(); 
		if(sourceSessionFilter!=null){
			Filter newSessionFilter=cloneFilter(sourceSessionFilter, targetCubeMeta);
			copy.setSessionFilter(newSessionFilter);
			// The saved id is taken from the new filter, which cloneFilter has already persisted.
			copy.setSavedSessionFilterID(newSessionFilter.getId());
		}
		
		//Point the initial page at the cloned counterpart of the original object
		String initialPageType = cp.getViewInitialPage();
		String initialPageView = cp.getIntialPageObjectID();
		copy.setViewInitialPage(initialPageType);
		// For example, a page of type Report with object id R gets the id of the copy of report R.
		// NotApplicable is kept as it is, whatever the type. An unlisted type leaves the copy's
		// object id unset.
		if("NotApplicable".equals(initialPageView)){
			copy.setIntialPageObjectID(initialPageView);
		}
		else if("Bookmark".equals(initialPageType)){
			copy.setIntialPageObjectID(objectIdMap.get(initialPageView));
		}				
		else if("Report".equals(initialPageType)){
			copy.setIntialPageObjectID(mapOfReports.get(initialPageView).getId());
		}		
		else if("New Dashboard".equals(initialPageType)){
			copy.setIntialPageObjectID(allNewDashboardsCopy.get(initialPageView).getId());
		}
		
		// The columns are resolved by name on the target cube rather than copied.
		List<ColumnMeta> targetTransReportCols = copyColumnMetaObjects(cp.getTransactionDetails(), targetCubeMeta);
		copy.setTransactionDetails(targetTransReportCols);
		
		// Persisted before its measure preferences, which are linked to this copy and persisted
		// one by one.
		em.persist(copy);
		
		for(EMMeasurePreferences mPref: cp.getMeasurePreferences()) {
			cloneMeasurePreference(copy, mPref, targetCubeMeta);
		}
		LOGGER.info("Completed cloning of CubePreferences");
	}

	/**
	 * Creates and persists a new Filter with the same name. Each member is copied with its
	 * dimension matched by name on the target cube.
	 */
	private Filter cloneFilter(Filter source, CubeMeta targetCubeMeta) {
		Filter copy = new FilterImpl();
		copy.setName(source.getName());
		
		for(FilterMember fm: source.getFilterMembers()) {
			FilterMember filterMember = new FilterMemberImpl();
			filterMember.setDimensionMeta(targetCubeMeta.getDimensionByName(fm.getDimensionMeta().getName()));
			copy.addFilterMember(filterMember);
			filterMember.setFilterType(fm.getFilterType());
			filterMember.setNode(fm.getNode());
			filterMember.setMemberName(fm.getMemberName());
			filterMember.setNodeLevel(fm.getNodeLevel());
			filterMember.setLegacyID(fm.getLegacyID());	
		}
		em.persist(copy);
		return copy;
	}

	/**
	 * Maps each source column to the target column with the same name, looked up in the dimension
	 * with the source's dimension name, or in the target fact meta when the source column has no
	 * dimension. Order and length match the input.
	 */
	private List<ColumnMeta> copyColumnMetaObjects(List<ColumnMeta> sourceTransReportCols, CubeMeta targetCubeMeta) {
		List<ColumnMeta> targetTransReportCols = new ArrayList<ColumnMeta>(sourceTransReportCols.size());
		for (ColumnMeta sourceColMeta: sourceTransReportCols) {
			ColumnMeta targetColMeta = null;
			if (sourceColMeta.getDimensionMeta() != null) {
				targetColMeta = targetCubeMeta.getDimensionByName(sourceColMeta.getDimensionMeta().getName()).getColumnByName(sourceColMeta.getName());				
			}else {
				targetColMeta = targetCubeMeta.getFactMetas().iterator().next().getColumnByName(sourceColMeta.getName());
			}
			
			targetTransReportCols.add(targetColMeta);
		}
		
		return targetTransReportCols;
	}
	
	/**
	 * Creates a measure preference linked both ways to cubePreferences, copies its flags and
	 * order, matches its measure by name on the target cube, and persists it.
	 */
	private EMMeasurePreferences cloneMeasurePreference(EMCubePreferences cubePreferences, EMMeasurePreferences source, CubeMeta targetCubeMeta) {
		EMMeasurePreferences copy = new EMMeasurePreferencesImpl();
		copy.setEmCubePreferences(cubePreferences);
		cubePreferences.addMeasurePreference(copy);
		copy.setDefaultForChart(source.isDefaultForChart());
		copy.setDisplayOrder(source.getDisplayOrder());
		copy.setLastModified(source.getLastModified());
		copy.setMeasureMeta(targetCubeMeta.getMeasureByName(source.getMeasureMeta().getName()));		
		copy.setTotalVisibleMain(source.isTotalVisibleMain());		
		copy.setVisibleAnalytics(source.isVisibleAnalytics());
		copy.setVisibleFeedbackMeasures(source.isVisibleFeedbackMeasures());		
		copy.setVisibleBreadCrumb(source.isVisibleBreadCrumb());
		copy.setVisibleLeft(source.isVisibleLeft());
		copy.setVisibleMain(source.isVisibleMain());
		copy.setVisibleSnapshot(source.isVisibleSnapshot());
		em.persist(copy);
		
		return copy;
	}
	
	/**
	 * Copies the report_metadata rows of the old dataset with JDBC, pointing each copy at the new
	 * dataset. Bookmark, dashboard and analytic ids are translated through objectIdMap,
	 * allNewDashboardsCopy and mapOfAnalytics. No id column is listed in the insert.
	 */
	private void cloneTopnReportMeta(Map<String, String> objectIdMap, final Map<String, Dashboard> allNewDashboardsCopy,
			final Map<Integer, AnalyticMaster> mapOfAnalytics, DataSet oldDataSet, final DataSet newDataSet) throws ZPortConnectionException {
		
		String selectQuery = "select report_type_id, category_id, creator_id, bookmark_id, dashboard_id, analytics_id, dataset_id,"
				+ " remote_id, name, status_id, created_date, last_updated_date, is_private from report_metadata where dataset_id = ?";
		
		ColumnMapper topReportMapper = new ColumnMapper() {
			public void mapColumns(ResultSet selectRs, PreparedStatement psInsert, Map<String, String> objectIdMap) throws SQLException {
				psInsert.setInt(1, selectRs.getInt(1));
				psInsert.setInt(2, selectRs.getInt(2));
				psInsert.setString(3, selectRs.getString(3));
				// A NULL bookmark id stays NULL; a non-null id is translated through the
				// objectIdMap passed in as this method's third argument.
				if (selectRs.getString(4)!=null)
					psInsert.setString(4, objectIdMap.get(selectRs.getString(4)));
				else
					psInsert.setString(4, null);
								
				// Dashboard ids are looked up by source id in the dashboard copy map, and the
				// copy's id is stored.
				if (selectRs.getString(5)!=null)
					psInsert.setString(5, allNewDashboardsCopy.get(selectRs.getString(5)).getId());
				else
					psInsert.setString(5, null);
				
				// The NULL test reads the column as a string, then the lookup reads it again as an
				// int, because mapOfAnalytics is keyed by Integer.
				if (selectRs.getString(6)!=null)
					psInsert.setInt(6, mapOfAnalytics.get(selectRs.getInt(6)).getId());
				else
					psInsert.setString(6, null);
				
				// Every copied row belongs to the new dataset, whatever its source value was.
				psInsert.setString(7, newDataSet.getId());
				psInsert.setInt(8, selectRs.getInt(8));
				psInsert.setString(9, selectRs.getString(9));
				psInsert.setInt(10, selectRs.getInt(10));
				psInsert.setTimestamp(11, selectRs.getTimestamp(11));
				psInsert.setTimestamp(12, selectRs.getTimestamp(12));
				psInsert.setInt(13, selectRs.getInt(13));
				
			}
		};
		
		String psInsert = "insert into report_metadata (report_type_id, category_id, creator_id, bookmark_id, dashboard_id, analytics_id, dataset_id,"
				+ " remote_id, name, status_id, created_date, last_updated_date, is_private) values (?,?,?,?,?,?,?,?,?,?,?,?,?)";
			
		// The old dataset's id selects the rows to copy.
		jdbcTemplate.query(selectQuery, new String[]{oldDataSet.getId()}, new GenericResultsProcessor(topReportMapper, jdbcTemplate, psInsert, null, false, objectIdMap));
	}
	
	/**
	 * Builds a connection URL from the part of origUrl before its first '@', followed by newUrl
	 * with its host replaced by origUrl's host. Example: if origUrl is u@h1/db, newUrl is h2/db2,
	 * and DBSpecUtil reports h1 and h2, newUrl becomes h1/db2 and the result is u@h1/db2.
	 */
	private String getNewConnectionUrl(String origUrl, String newUrl){
		String origHostName = DBSpecUtil.getHostFromDBURL(origUrl);
		String newHostName = DBSpecUtil.getHostFromDBURL(newUrl);
		LOGGER.info("newUrl " + newUrl + " origHostName " + origHostName + " newHostName " + newHostName);		
		// replaceFirst reads newHostName as a regular expression and replaces only its first
		// match.
		newUrl = newUrl.replaceFirst(newHostName, origHostName);
		LOGGER.info("newUrl " + newUrl);
		
		// origUrl must contain '@'; with none, indexOf gives -1 and substring throws
		// StringIndexOutOfBoundsException.
		int index = origUrl.indexOf('@');
		String dbUserName = origUrl.substring(0, index);
		return dbUserName + "@" + newUrl;
	}
}
