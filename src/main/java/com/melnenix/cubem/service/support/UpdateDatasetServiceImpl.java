/*
 * Brings the stored metadata of a dataset in line with a freshly published cube and then carries
 * out the follow-on updates. updateCubeMetaForChangedMembers compares measures, dimensions and
 * fact detail columns by name. It adds missing metadata at once and records the differences in a
 * DatasetChangeInfo, plus a DatasetChangeMeta that is saved as XML in a DatasetChangeLog.
 * removeDimensionMeasure then deletes the dropped measures and dimensions and clears those drop
 * lists in the stored log, so it needs a log written earlier for the same dataset. The other
 * methods merge the dataset and clear its cached dimension views, add a default "Everything"
 * security filter, reprocess feedback measures and resubmit crosstab top-N reports, all through
 * the one injected EntityManager.
 */
package com.melnenix.cubem.service.support;

import com.melnenix.cubem.service.DatasetSaveException;
import com.melnenix.cubem.service.DefaultDimViewCacheService;
import com.melnenix.cubem.service.FilterDimViewCacheService;
import com.melnenix.service.cube.dao.CubeMetadataDao;
import com.melnenix.service.cube.data.Cube;
import com.melnenix.service.cube.data.DetailColumn;
import com.melnenix.service.cube.data.Dimension;
import com.melnenix.service.cube.data.Measure;
import com.melnenix.service.dbaccess.DBConnectionParameters;
import com.melnenix.service.olap.exception.OlapException;
import com.melnenix.viewer.bookmark.service.BookmarkServiceFactory;
import com.melnenix.viewer.feedback.logic.FeedbackCalcMeasureProcessor;
import com.melnenix.viewer.feedback.logic.FeedbackMeasureProcessor;
import com.melnenix.viewer.feedback.logic.FeedbackSimpleMeasureProcessor;
import com.melnenix.viewer.reports.bean.TopReportMetaBean;
import com.melnenix.viewer.reports.logic.TopnReportsLogic;
import com.thoughtworks.xstream.XStream;
import com.dorsavik.acl.model.ACManagerSession;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.cubem.model.ColumnMeta;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.cubem.model.EMFeedback;
import com.dorsavik.cubem.model.FactMeta;
import com.dorsavik.cubem.model.Filter;
import com.dorsavik.cubem.model.MeasureMeta;
import com.dorsavik.cubem.model.impl.FactMetaImpl;
import com.dorsavik.cubem.model.impl.FilterImpl;
import com.dorsavik.expensemap.crosstab.util.CrosstabService;
import com.dorsavik.expensemap.framework.collection.CollectionOperations;
import com.dorsavik.expensemap.framework.exception.EmSystemException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.model3.CrossTab;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.model3.DatasetChangeLog;
import com.dorsavik.expensemap.model3.SecurityFilter;
import com.dorsavik.expensemap.model3.impl.DatasetChangeLogImpl;
import com.dorsavik.expensemap.model3.impl.SecurityFilterImpl;
import com.dorsavik.expensemap.view.BookMarkUtil;
import com.dorsavik.expensemap.view.CubeUtil;
import com.dorsavik.expensemap.view2.ZSession;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Repository("updateDatasetService")
@Transactional(propagation=Propagation.SUPPORTS)
public class UpdateDatasetServiceImpl implements UpdateDatasetService {

	/**
	 * A separately named log category that gets the step-by-step messages of a data refresh, apart
	 * from the class logger.
	 */
	private static final Logger dataRefreshLogger = Logger
			.getLogger("DataRefreshLogger");
	
	private static final ClassLogger LOGGER = ClassLogger
			.getInstance(CubePublishSupportImpl.class);

	@Autowired
	private ColumnMetaUpdateSupport columnMetaUpdateSupport;

	@Autowired
	private MeasureMetaUpdateSupport measureMetaUpdateSupport;

	@Autowired
	private DimensionMetaUpdateSupport dimensionMetaUpdateSupport;

	@PersistenceContext
	private EntityManager em;

	@Autowired
	private DefaultDimViewCacheService defaultDimViewCacheService;

	@Autowired
	private FilterDimViewCacheService filterDimViewCacheService;

	/**
	 * Injection is optional, so this may be null; it is only used when ensureDefaultSecurityFilter
	 * has to create the default filter.
	 */
	@Autowired(required = false)
	private ACManagerSession acManagerSession;

	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	public DatasetChangeInfo updateCubeMetaForChangedMembers(Cube cube,
			DataSet ds, FactMeta fact) throws DatasetSaveException {

		// Starts with every stored dimension keyed by id; each dimension matched in the cube is
		// removed below, so whatever is left afterwards was dropped. Example: stored A, B, C and
		// cube A, C, D gives D added and B dropped.
		Map<String, DimensionMeta> dimsProcessed = new HashMap<String, DimensionMeta>();
		CubeMeta cubeMeta = ds.getCubeMeta();

		for (DimensionMeta dim : ds.getCubeMeta().getDimensionMetas()) {
			dimsProcessed.put(dim.getId(), dim);
			LOGGER.debug("publishCube",
					"DImension processed : " + dim.getTableToken());
		}

		DatasetChangeInfo changeInfo = new DatasetChangeInfo();

		DatasetChangeMeta changeMeta = new DatasetChangeMeta();

		// Measures are matched by name only, so a renamed measure shows up as one measure added
		// here and one dropped in the next loop.
		for (Measure measure : cube.getMeasures()) {

			MeasureMeta measureMeta = cubeMeta.getMeasureByName(measure
					.getName());
			if (measureMeta == null) {
				measureMeta = measureMetaUpdateSupport.addMeasureMeta(measure,
						cubeMeta);
				changeInfo.getMeasuresAdded().add(measureMeta);
				changeMeta.getMeasuresAdded().add(measureMeta.getId());
				
				dataRefreshLogger.info("New Measure '" + measure.getName() + "' is added.");
			}

		}

		dataRefreshLogger
				.info("Checking if any measures have been dropped since last publish.");
		// A dropped measure is only detached from the fact here; its metadata entity is deleted
		// later by removeDimensionMeasure, using the measuresDropped list.
		for (MeasureMeta measureMeta : cubeMeta.getCubeMeasures()) {

			Measure cubeMeasure = cube.getMeasure(measureMeta.getName());
			if (cubeMeasure == null) {
				changeInfo.getMeasuresDropped().add(measureMeta);
				changeMeta.getMeasuresDropped().add(measureMeta.getId());
				fact.getMeasureMetas().remove(measureMeta);
			}
		}

		for (Dimension cubeDim : cube.getDimensions()) {

			DimensionMeta dimension = null;

			LOGGER.debug("publishCube",
					"Checking if dimension : " + cubeDim.getName()
							+ " exists in control database");
			// Dimensions are matched by name; an existing one goes to updateDimensionMeta, which
			// records its own changes into the same changeInfo and changeMeta.
			dimension = cubeMeta.getDimensionByName(cubeDim.getName());
			if (dimension == null) {
				dimension = dimensionMetaUpdateSupport.addDimensionMeta(
						cubeMeta, cubeDim);
				changeInfo.getDimensionsAdded().add(dimension);
				changeMeta.getDimensionsAdded().add(dimension.getId());
			} else {
				dimensionMetaUpdateSupport.updateDimensionMeta(dimension,
						cubeDim, changeInfo, changeMeta);
			}

			// For a dimension that was just added, its id was never in the map, so this removal
			// has no effect.
			dimsProcessed.remove(dimension.getId());
		}

		// Dimensions to be dropped?
		for (DimensionMeta dimensionMeta : dimsProcessed.values()) {
			LOGGER.info("Dimension to be dropped - " + dimensionMeta.getName());
			Iterator<ColumnMeta> iter = dimensionMeta.getAdditionalColumns()
					.iterator();

			while (iter.hasNext()) {
				ColumnMeta columnMeta = iter.next();
				LOGGER.info("Removing attribute " + columnMeta.getName()
						+ " for dimension " + dimensionMeta.getName());
				changeInfo.getDimAttributesDropped().add(columnMeta);
				changeMeta.getDimAttributesDropped().add(columnMeta.getId());
			}

			changeInfo.getDimensionsDropped().add(dimensionMeta);
			changeMeta.getDimensionsDropped().add(dimensionMeta.getId());

			// keep all of it in memory for drop at the end
			cubeMeta.getDimensionMetas().remove(dimensionMeta);
		}

		dataRefreshLogger
				.info("Checking if any new fact detail columns have been added.");
		// New fact detail columns get metadata created, but unlike measures and dimensions they
		// are not recorded in changeInfo or changeMeta.
		for (DetailColumn detailColumn : cube.getTxnDetailColumns()) {

			ColumnMeta colMeta = fact.getColumnByName(detailColumn.getName());

			if (colMeta == null) {
				LOGGER.info("Adding fact attribute column "
						+ detailColumn.getName());
				dataRefreshLogger.info("Adding fact attribute column "
						+ detailColumn.getName());
				columnMetaUpdateSupport.createFactColumnMeta(fact, detailColumn);

			}
		}

		dataRefreshLogger
				.info("Checking if any new fact detail columns have been dropped.");

		// Find columns that may have been dropped
		for (ColumnMeta colMeta : fact.getAdditionalColumns()) {
			DetailColumn detailColumn = cube
					.getTtransactionDetailColumnByName(colMeta.getName());
			if (detailColumn == null) {
				LOGGER.info("Removing fact attribute column "
						+ colMeta.getName());
				dataRefreshLogger.info("Removing fact attribute column "
						+ colMeta.getName());

				changeInfo.getFactAttributesDropped().add(colMeta);
				changeMeta.getFactAttributesDropped().add(colMeta.getId());
			}
		}

		// The change summary is stored as XML before returning, and removeDimensionMeasure later
		// reads this log back.
		saveDatasetChangeMeta(changeMeta, ds.getId());

		return changeInfo;

	}

	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	public void removeDimensionMeasure(DatasetChangeInfo changeInfo, String dsId)
			throws DatasetSaveException {

		// Actually remove measures that have been dropped
		for (MeasureMeta m : changeInfo.getMeasuresDropped()) {

			// The association is cleared from the dimension side before deletion, so no remaining
			// dimension keeps a reference to the removed measure.
			for (DimensionMeta d : m.getDimensionMetas()) {
				d.getMeasureMetas().remove(m);
			}

			em.remove(m);
			dataRefreshLogger.info("Measure '" + m.getName() + "' is dropped.");

		}

		// Do the same for dimensions
		for (DimensionMeta d : changeInfo.getDimensionsDropped()) {

			// The same clearing is done for dropped dimensions, this time from each linked
			// measure's side.
			for (MeasureMeta m : d.getMeasureMetas()) {
				m.getDimensionMetas().remove(d);
			}

			em.remove(d);
			dataRefreshLogger.info("Dimension '" + d.getName() + "' is dropped.");
		}
		
		// Once the deletions are done, the drop lists in the stored log are emptied so they are
		// not reported again.
		updateDatasetChangeMeta(changeInfo, dsId);
	}

	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	public DataSet updateDataset(DataSet ds) throws DatasetSaveException {

		// Declared outside the try so the finally block can destroy it; the fourth constructor
		// argument suppresses close, so the single connection stays open across DAO calls until
		// destroy closes it.
		SingleConnectionDataSource dataSource = null;
		try {
			DBConnectionParameters dbParams = new DBConnectionParameters(
					ds.getJdbcURL());
			dataSource = new SingleConnectionDataSource(
					dbParams.getJdbcUrl(), dbParams.getUserName(),
					dbParams.getPassword(), true);
			CubeMetadataDao cubeMetadataDao = new CubeMetadataDao();
			cubeMetadataDao.setDataSource(dataSource);
			String cubeId = cubeMetadataDao.getCubeId();
			// A blank cube id (null, empty or whitespace) marks a legacy cube, which is upgraded
			// before the dataset is merged.
			if (StringUtils.isBlank(cubeId)) {
				LegacyCubeSupport legacyCubeSupport = new LegacyCubeSupport();
				legacyCubeSupport.setDataSource(dataSource);
				legacyCubeSupport.upgradeLegacyCube(ds.getName());
			}

			// The merged, managed copy is the one returned; the cache clean-up below uses the cube
			// meta id of the argument.
			DataSet mergedDataSet = em.merge(ds);
			// Delete the cached dimension views for the cube.
			defaultDimViewCacheService.deleteDimensionViewForCube(ds.getCubeMeta().getId());
			filterDimViewCacheService.deleteFilterDimensionViewForCube(ds.getCubeMeta().getId());
			return mergedDataSet;
		} finally {
			if (dataSource != null) {
				dataSource.destroy();
			}
		}

	}

	@Override
	public DataSet ensureDefaultSecurityFilter(DataSet ds, Cube cube,
			ACUser user) {
		boolean everythingFilterFound = false;

		// The filter name must match "Everything" exactly, case included; the loop stops at the
		// first match.
		for (SecurityFilter f : ds.getSecurityFilters()) {
			if (f.getName().equals("Everything")) {
				everythingFilterFound = true;

				break;
			}
		}

		if (!everythingFilterFound) {
			Filter filter = new FilterImpl();
			filter.setName("Everything");

			SecurityFilter everything = new SecurityFilterImpl();
			everything.setName("Everything");
			everything.setFilter(filter);
			everything.setDataSet(ds);

			ds.getSecurityFilters().add(everything);
			LOGGER.info("Default Security Filter added");

			// Grants the user's own role all permissions on the new filter's access-control
			// object.
			acManagerSession.setHasAllPermissions(user.getSelfRole(),
					everything.getACObject(), true);

		}

		// These two steps run whether or not a filter was added.
		this.ensureFactMeta(ds.getCubeMeta());
		this.updateCubeTimestamps(cube, ds.getCubeMeta());
		return ds;

	}

	/**
	 * Makes sure that the cube timestamps are up to date.
	 * 
	 * @param cube
	 * @param cubeMeta
	 */
	private void updateCubeTimestamps(Cube cube, CubeMeta cubeMeta) {

		// The timestamps are rewritten only when the stored build time differs from the publish
		// date. Example: a null stored time sets the build time, begin date and end date from the
		// cube.
		if (cubeMeta.getLastBuiltTime() == null
				|| !cubeMeta.getLastBuiltTime().equals(cube.getPublishDate())) {
			cubeMeta.setLastBuiltTime(cube.getPublishDate());
			cubeMeta.setBeginDate(cube.getMinTime());
			cubeMeta.setEndDate(cube.getMaxTime());

		}
	}

	private void ensureFactMeta(CubeMeta cubeMeta) {
		// Adds a single empty fact meta only when the cube meta has none.
		if (cubeMeta.getFactMetas().isEmpty()) {
			FactMeta factMeta = new FactMetaImpl();
			factMeta.setCubeMeta(cubeMeta);

			cubeMeta.getFactMetas().add(factMeta);
		}
	}

	/**
	 * Refreshes the feedback measures using the cube's measures.
	 */
	@Transactional(propagation = Propagation.REQUIRED)
	public void updateFeedbackMeasures(Cube cube, DataSet dataset,
			List<EMFeedback> feedbacks) {
		try {

			FeedbackMeasureProcessor feedbackProcessor = null;
			// The processor is chosen once per call and then shared by every feedback in the list.
			if (dataset.getCubeMeta().hasCalculatedMeasures()) {
				feedbackProcessor = new FeedbackCalcMeasureProcessor(cube,
						dataset.getCubeMeta());
			} else {
				feedbackProcessor = new FeedbackSimpleMeasureProcessor(cube,
						dataset.getCubeMeta());
			}

			for (EMFeedback feedback : feedbacks) {

				// Feedbacks without feedback measures are skipped and not merged.
				if (!CollectionOperations.isEmpty(feedback
						.getEMFeedbackMeasures())) {
					feedbackProcessor.processFeedback(feedback);
					em.merge(feedback);
					dataRefreshLogger.info("Feedback '" + feedback.getName() + "' having feedback id '" + feedback.getId() + "' is processed.");
				}
			}

		} catch (Exception ex) {
			// Any failure, including one on a single feedback, stops the remaining feedbacks and
			// is rethrown wrapped in EmSystemException.
			LOGGER.debug("updateFeedbackMeasures",
					"Error while rebuilding feedback measures ");
			throw new EmSystemException("errkey.unknown.10001",
					ex.getMessage(), ex);
		}
	}

	/**
	 * Regenerates the crosstab reports of the topn reports of the dataset.
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	public void regenerateCrossTabTopReports(final DataSet dset) {
		LOGGER.info("Check for topn reports that need re generation for dataset name = "
				+ dset.getName() + ", id " + dset.getId());
		
		dataRefreshLogger.info("Check for topn reports that need re generation for dataset name = "
					+ dset.getName() + ", id " + dset.getId());
		List<TopReportMetaBean> dbResults = TopnReportsLogic.getInstance()
				.getTopReportsDao().getAllCrosstabTopnReports(dset.getId());
		LOGGER.info("Number of reports to regenerated = " + dbResults.size());
		
		dataRefreshLogger.info("Number of reports to regenerated = " + dbResults.size());
		
		// Each report is submitted in turn; an EmSystemException for one report is logged and the
		// loop goes on, while other failures not caused by an OlapException are rethrown and end
		// the loop.
		for (TopReportMetaBean reportMeta : dbResults) {
			submitCrosstabRequest(dset, reportMeta);
			dataRefreshLogger.info("Top report '" + reportMeta.getName() + "' having report id '" + reportMeta.getReportId() + "' is submitted for regeneration.");
		}

	}

	/**
	 * Submit Complete Crosstab request
	 * 
	 * @param dataset
	 * @param reportMeta
	 */
	private void submitCrosstabRequest(final DataSet dataset,
			final TopReportMetaBean reportMeta) {
		try {
			EMBookmark bookmark = BookmarkServiceFactory.getBookmarkService()
					.getBookmarkById(reportMeta.getBookmarkId());

			// Builds a session from the stored bookmark, its owner and its cube, with the US
			// locale, so the report is regenerated as that bookmark defines it.
			ZSession zsNew = BookMarkUtil.genZSession(bookmark,
					null,Locale.US, bookmark.getAcUser(), bookmark.getCubeMeta().getId(), false,
					null, null);
			CubeUtil.updateRuntimeStuff(zsNew, false);

			LOGGER.info("Submitting top N report to zport engine. Report name - "
					+ reportMeta.getName());
			
			dataRefreshLogger.info("Submitting top N report to zport engine. Report name - " + reportMeta.getName());
			
			final String response = CrosstabService.getInstance()
					.submitCrosstabRequest(bookmark, zsNew);

			// The response must be an integer string; a non-numeric response throws
			// NumberFormatException, which the generic catch below wraps and rethrows.
			int newCrosstabId = Integer.parseInt(response);

			// Only a positive id updates the stored crosstab. Example: response "57" sets crosstab
			// id "57" and state 1, while "0" leaves the crosstab as it was.
			if (newCrosstabId > 0) {
				CrossTab crosstab = CrosstabService.getInstance()
						.findByBookmarkandUser(reportMeta.getBookmarkId(),
								reportMeta.getCreatorId());

				if (crosstab != null) {
					crosstab.setCrossTabId(response);
					crosstab.setState(1);
				}
			}

		} catch (EmSystemException ex) {
			LOGGER.debug("submitCrosstabRequest", ex.getMessage());
			dataRefreshLogger.info("SubmitCrosstabRequest : Crosstab regeneration failed due to " + ex.getMessage() + " from top report " + reportMeta.getName());
		} catch (Exception ex) {

			// It is the cause that is tested, not the exception itself; only when the cause is an
			// OlapException is the failure absorbed and the crosstab given state 2.
			if (!(ex.getCause() instanceof OlapException)) {
				EmSystemException emx = new EmSystemException(
						"errkey.topreport.remoteexception.10001",
						ex.getMessage(), ex);
				LOGGER.error("submitCrosstabRequest()", ex.getMessage(), emx);
				dataRefreshLogger.info("SubmitCrosstabRequest : Crosstab regeneration failed due to " + ex.getMessage() + " from top report " + reportMeta.getName());
				throw emx;
			} else {
				dataRefreshLogger.info("SubmitCrosstabRequest : Crosstab regeneration failed due to " + ex.getMessage() + " from top report " + reportMeta.getName());
				CrossTab crosstab = CrosstabService.getInstance()
						.findByBookmarkandUser(reportMeta.getBookmarkId(),
								reportMeta.getCreatorId());
				if (null != crosstab) {
					crosstab.setState(2);
				}
			}
		}
	}
	
	private void saveDatasetChangeMeta(DatasetChangeMeta meta, String dsId) {

		XStream xStream = new XStream();
		// Processing the annotations makes the XML follow the mapping declared on
		// DatasetChangeMeta, and updateDatasetChangeMeta relies on that same mapping to read the
		// XML back.
		xStream.processAnnotations(meta.getClass()); // Make
														// annotation
														// to take
														// effect

		DatasetChangeLog log = new DatasetChangeLogImpl();
		log.setDatasetId(dsId);

		log.setChangeMeta(xStream.toXML(meta));

		em.merge(log);

	}
	
	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	public void updateDatasetStatus(String dsId, boolean isLoaded) {

		// A bulk JPQL update goes straight to the database, so DataSet instances already loaded in
		// the persistence context keep their old loaded value.
		String updateStatement = "UPDATE DataSetImpl d SET d.loaded = :loaded WHERE d.id = :dsId";
		Query query = em.createQuery(updateStatement);		
		query.setParameter("loaded", isLoaded);
		query.setParameter("dsId", dsId);
		query.executeUpdate();
		
	}
	
	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	public DataSet updateDatasetStatus(DataSet dataset, String status) {
		dataset.setStatus(status);
		// The managed instance returned by merge replaces the argument, so callers should use the
		// return value.
		dataset = em.merge(dataset);
		return dataset;
	}
	
	private void updateDatasetChangeMeta(DatasetChangeInfo changeInfo,
			String dsId) {

		String query = "select d from DatasetChangeLogImpl d where d.datasetId = ?1";
		List<DatasetChangeLog> list = em.createQuery(query)
				.setParameter(1, dsId).getResultList();

		// Takes the first log found for the dataset; if none exists, this throws
		// IndexOutOfBoundsException.
		DatasetChangeLog log = list.get(0);

		XStream xStream = new XStream();
		xStream.processAnnotations(DatasetChangeMeta.class); // Make
																// annotation
																// to take
																// effect

		DatasetChangeMeta storedMeta = (DatasetChangeMeta) xStream
				.fromXML(log.getChangeMeta());

		// Only the dropped dimension and measure lists are cleared; the added lists and the
		// dropped attribute lists in the stored meta are kept.
		storedMeta.getDimensionsDropped().clear();
		storedMeta.getMeasuresDropped().clear();

		// A new log object with the dataset id and the trimmed XML is merged, rather than the one
		// that was read.
		DatasetChangeLog logToUpdate = new DatasetChangeLogImpl();
		logToUpdate.setDatasetId(dsId);
		logToUpdate.setChangeMeta(xStream.toXML(storedMeta));

		em.merge(logToUpdate);
	}
	
}
