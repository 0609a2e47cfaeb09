/*
 * Publishes cube datasets to reporting and OLAP hosts and registers them. publishDataSet copies
 * the source cube database to every distinct destination host, clones the source dataset under a
 * new cube id, copies its OLAP agents with URLs pointing at their original hosts, disables and
 * unloads the source, and loads the clone. publishNewDataSet builds a fresh dataset from a dataset
 * URL and company name, gives it a single agent from publish properties, and loads it as the
 * configured admin user. copyPublishedCubeToDefaultReportingHost copies a published database to
 * the host derived by buildNewJDBCUrl, outside any transaction.
 */
package com.melnenix.cubem.service.impl;

import com.melnenix.cubem.service.DatasetSaveException;
import com.melnenix.cubem.service.DatasetService;
import com.melnenix.cubem.service.SAPublishService;
import com.melnenix.cubem.service.support.CubePublishSupport;
import com.melnenix.cubem.service.support.DatasetCloneSupport;
import com.melnenix.spendmanager.coreservices.dbcopy.spi.DatabaseCopyService;
import com.melnenix.spendmanager.coreservices.dbcopy.spi.DatabaseCopyServiceProvider;
import com.melnenix.spendmanager.coreservices.dbcopy.spi.DatabaseSpecification;
import com.melnenix.viewer.publish.impl.DBSpecUtil;
import com.dorsavik.acl.model.ACCompany;
import com.dorsavik.acl.model.ACManagerSession;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.model.impl.ACCompanyImpl;
import com.dorsavik.acl.model.impl.ACUserImpl;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.impl.CubeMetaImpl;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.model3.OlapAgent;
import com.dorsavik.expensemap.model3.impl.DataSetImpl;
import com.dorsavik.expensemap.model3.impl.OlapAgentImpl;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * SAPublishService interface implementation
 */
@Repository(value = "saPublishService")
public class SAPublishServiceImpl implements SAPublishService {

	/**
	 * One logger shared by all instances of the service.
	 */
	private static final ClassLogger LOGGER = ClassLogger.getInstance(SAPublishServiceImpl.class);

	@PersistenceContext
	private EntityManager em;
	@Autowired
	private DatasetService datasetService;
	@Autowired
	private DatasetCloneSupport datasetCloneSupport;
	@Autowired
	private ACManagerSession acManagerSession;

	@Autowired
	private CubePublishSupport cubePublishService;

	/**
	 * @see SAPublishService#publishDataSet(String, String, String, String)
	 */
	@Transactional(propagation = Propagation.REQUIRED, rollbackFor = DatasetSaveException.class)
	public void publishDataSet(final String baseCubeId, String newCubeId, String dataSetUrl, String userId)
			throws DatasetSaveException {
		// An unknown base cube id raises IllegalArgumentException, which is unchecked, so Spring
		// rolls the transaction back without the rollbackFor setting.
		DataSet sourceDataset = datasetService.getSDMCubeMetaID(baseCubeId);
		if (sourceDataset == null) {
			throw new IllegalArgumentException("Failed to get dataset matching the cube meta id " + baseCubeId);

		}
		// The database copy runs before registration, so the clone is loaded only after its data
		// has been sent. An empty list means every destination shares the source host and nothing
		// is copied.
		List<DatabaseSpecification> dbSpecs = getDestinationServers(sourceDataset, dataSetUrl);
		if (dbSpecs != null && !dbSpecs.isEmpty()) {
			DatabaseSpecification sourceDbSpec = DBSpecUtil.createSourceDbSpec(dataSetUrl);
			DatabaseCopyService dbCopier = DatabaseCopyServiceProvider.getDatabaseCopyService();
			// All destinations are passed to a single copy call.
			dbCopier.copy(sourceDbSpec, dbSpecs.toArray(new DatabaseSpecification[dbSpecs.size()]));
		}
		registerDataSet(sourceDataset, newCubeId, dataSetUrl, userId);

	}

	/**
	 * Builds one destination spec per distinct host drawn from the OLAP agents and the analytics,
	 * PDF and tabulation engine URLs, each using the source database name. For example, with
	 * source host h1, agents on h1 and h2, analytics on h2, PDF on h3 and tabulation on h1, the
	 * result is h2 then h3.
	 */
	private List<DatabaseSpecification> getDestinationServers(DataSet sourceDataset, String dataSetUrl) {
		List<DatabaseSpecification> dbSpecs = new ArrayList<DatabaseSpecification>();
		DatabaseSpecification sourceDbSpec = DBSpecUtil.createSourceDbSpec(dataSetUrl);
		String databaseName = sourceDbSpec.getDatabaseName();

		for (OlapAgent lmyraMetadata : sourceDataset.getOlapAgents()) {
			String jdbcURL = lmyraMetadata.getJdbcUrl();
			DatabaseSpecification destinationDbSpec = DBSpecUtil.createDestinationDbSpec(jdbcURL, databaseName);
			if (!isDestinationAlreadyAdded(dbSpecs, sourceDbSpec, destinationDbSpec)) {
				LOGGER.info("Adding Lmyra host " + destinationDbSpec.getHost());
				dbSpecs.add(destinationDbSpec);
			}
			// Logged for every agent, including those skipped as duplicates.
			LOGGER.info("Destination Lmyra host databaseName " + destinationDbSpec.getHost() + " "
					+ destinationDbSpec.getDatabaseName());
		}

		// Analytics
		DatabaseSpecification analyticsDbSpec = DBSpecUtil.createDestinationDbSpec(
				sourceDataset.getAnalyticsReportingEngineJDBCUrl(), databaseName);
		if (!isDestinationAlreadyAdded(dbSpecs, sourceDbSpec, analyticsDbSpec)) {
			LOGGER.info("Adding analytics host " + analyticsDbSpec.getHost());
			dbSpecs.add(analyticsDbSpec);
		}

		// PDF
		DatabaseSpecification pdfReportingDbSpec = DBSpecUtil.createDestinationDbSpec(
				sourceDataset.getPdfReportingEngineJDBCUrl(), databaseName);
		if (!isDestinationAlreadyAdded(dbSpecs, sourceDbSpec, pdfReportingDbSpec)) {
			LOGGER.info("Adding pdfReporting host " + pdfReportingDbSpec.getHost());
			dbSpecs.add(pdfReportingDbSpec);
		}

		// Tabulation
		DatabaseSpecification tabulationReportingDbSpec = DBSpecUtil.createDestinationDbSpec(
				sourceDataset.getTabulationReportingEngineJdbcUrl(), databaseName);
		if (!isDestinationAlreadyAdded(dbSpecs, sourceDbSpec, tabulationReportingDbSpec)) {
			LOGGER.info("Adding tabulation host " + tabulationReportingDbSpec.getHost());
			dbSpecs.add(tabulationReportingDbSpec);
		}
		return dbSpecs;
	}

	/**
	 * Hosts are compared ignoring case. The result is true when the destination host equals the
	 * source host or any host already in the list.
	 */
	private boolean isDestinationAlreadyAdded(List<DatabaseSpecification> dbSpecs,
			DatabaseSpecification sourceDbSpec, DatabaseSpecification destinationDbSpec) {
		boolean hostAlreadAdded = false;
		if (sourceDbSpec.getHost().equalsIgnoreCase(destinationDbSpec.getHost())) {
			hostAlreadAdded = true;
		} else {
			for (DatabaseSpecification databaseSpecification : dbSpecs) {
				if (databaseSpecification.getHost().equalsIgnoreCase(destinationDbSpec.getHost())) {
					hostAlreadAdded = true;
				}
			}
		}
		return hostAlreadAdded;
	}

	private void registerDataSet(DataSet sourceDataset, String newCubeId, String dataSetUrl, String userId)
			throws DatasetSaveException {
		LOGGER.info("Starting Clone Cube loading");
		DataSet newDataSet = datasetCloneSupport.cloneDataset(sourceDataset, newCubeId, dataSetUrl);

		// Each source agent is copied field by field, credentials included, and attached to the
		// cloned dataset.
		List<OlapAgent> lmyras = new ArrayList<OlapAgent>(sourceDataset.getOlapAgents().size());
		for (OlapAgent lmyra : sourceDataset.getOlapAgents()) {
			OlapAgent agent = new OlapAgentImpl();
			agent.setDataSet(newDataSet);
			agent.setName(lmyra.getName());
			agent.setLogicalNodes(lmyra.getLogicalNodes());
			agent.setRetry(lmyra.getRetry());
			agent.setJdbcUserName(lmyra.getJdbcUserName());
			agent.setJdbcPassword(lmyra.getJdbcPassword());
			agent.setTimeoutMilliseconds(lmyra.getTimeoutMilliseconds());
			agent.setRetryInterval(lmyra.getRetryInterval());
			agent.setMaxOlapQueryExecTime(lmyra.getMaxOlapQueryExecTime());
			String origHostName = DBSpecUtil.getHostFromDBURL(lmyra.getJdbcUrl());
			String newHostName = DBSpecUtil.getHostFromDBURL(dataSetUrl);
			LOGGER.info("newUrl " + dataSetUrl + " origHostName " + origHostName + " newHostName "
					+ newHostName);
			// The new dataset URL is reused with its host swapped back to the agent's original
			// host; if the new host is A and the agent's host is B, the first match of A becomes
			// B. replaceFirst treats newHostName as a regular expression.
			String newLmyraUrl = dataSetUrl.replaceFirst(newHostName, origHostName);
			agent.setJdbcUrl(newLmyraUrl);
			lmyras.add(agent);
		}
		newDataSet.getOlapAgents().addAll(lmyras);
		LOGGER.info("Completed Cube Cloning ");
		LOGGER.info("Starting new Cube loading");
		// The source dataset is disabled and unloaded before the clone is loaded, within the same
		// transaction.
		sourceDataset.setEnabled(false);
		datasetService.unloadDataset(sourceDataset.getId());
		// The user is looked up by id, and em.find returns null for an unknown id.
		ACUser acUser = (ACUser) em.find(ACUserImpl.class, userId);
		cubePublishService.loadOLFDataset(newDataSet, acUser);
		LOGGER.info("Completed new Cube loading");
	}

	/**
	 * @see SAPublishService#publishNewDataSet(String, String, String)
	 */
	@Transactional(propagation = Propagation.REQUIRED, rollbackFor = DatasetSaveException.class)
	public void publishNewDataSet(String newCubeId, String dataSetUrl, String companyName) throws DatasetSaveException {
		// The new cube meta carries only the SDM id here and is stored with the dataset.
		CubeMeta cubeMetaNew = new CubeMetaImpl();
		cubeMetaNew.setSdmId(newCubeId);

		DataSet dsNew = createNewDataSet(companyName, dataSetUrl);
		dsNew.setCubeMeta(cubeMetaNew);
		// The dataset is persisted before its agent is added to its agent collection.
		em.persist(dsNew);
		ceateLmyrasForNewDataset(dsNew, dataSetUrl);

		// getSingleResult throws when no user or more than one user has the admin name, which
		// aborts the publish.
		ACUser adminUser = (ACUser) em
				.createNamedQuery("ACUser.byName").setParameter(1, ExpenseMapAppProperties.getAdminUser())
				.getSingleResult();
		cubePublishService.loadOLFDataset(dsNew, adminUser);

	}

	/**
	 * @see SAPublishService#copyPublishedCubeToDefaultReportingHost(String)
	 */
	@Transactional(propagation = Propagation.NOT_SUPPORTED)
	public void copyPublishedCubeToDefaultReportingHost(String dataSetUrl) {
		DatabaseSpecification sourceDbSpec = DBSpecUtil.createSourceDbSpec(dataSetUrl);
		String databaseName = sourceDbSpec.getDatabaseName();
		String newJDBCUrl = DBSpecUtil.buildNewJDBCUrl(dataSetUrl);
		DatabaseSpecification destinationDbSpec = DBSpecUtil.createDestinationDbSpec(newJDBCUrl, databaseName);
		DatabaseCopyService dbCopier = DatabaseCopyServiceProvider.getDatabaseCopyService();
		// The copy is skipped when the derived destination is on the same host as the source,
		// compared ignoring case.
		if (!sourceDbSpec.getHost().equalsIgnoreCase(destinationDbSpec.getHost())) {
			dbCopier.copy(sourceDbSpec, destinationDbSpec);
		}

	}

	/**
	 * Creates exactly one agent, named from the publish prefix, an underscore and the cube name,
	 * and configured from publish properties and fixed values.
	 */
	private void ceateLmyrasForNewDataset(DataSet dsNew, String dataSetUrl) {
		List<OlapAgent> lmyras = new ArrayList<OlapAgent>(1);
		OlapAgent agent = new OlapAgentImpl();
		agent.setDataSet(dsNew);
		agent.setName(ExpenseMapAppProperties.getPublishLmyraNamePrefix() + "_"
				+ getCubeNameFromDataSetUrl(dataSetUrl));
		agent.setLogicalNodes(4);
		agent.setRetry(0);
		agent.setJdbcUserName(ExpenseMapAppProperties.getPublishCubeRootUser());
		agent.setJdbcPassword(ExpenseMapAppProperties.getPublishCubeRootPwd());
		agent.setTimeoutMilliseconds(Long.valueOf(-1));
		agent.setRetryInterval(Long.valueOf(0));
		agent.setMaxOlapQueryExecTime(Long.valueOf(300000));
		agent.setJdbcUrl(dataSetUrl);
		lmyras.add(agent);
		dsNew.getOlapAgents().addAll(lmyras);

	}

	/**
	 * Strips the path before the last slash, then removes the last two underscore-separated
	 * suffixes. For example, a last segment of sales_2020_01 gives sales_2020 and then sales. The
	 * segment needs at least two underscores, or substring throws StringIndexOutOfBoundsException.
	 */
	private String getCubeNameFromDataSetUrl(String dataSetUrl) {

		int index = dataSetUrl.lastIndexOf('/');
		String dataSetName = dataSetUrl.substring(index + 1);
		dataSetName = dataSetName.substring(0, dataSetName.lastIndexOf('_'));
		dataSetName = dataSetName.substring(0, dataSetName.lastIndexOf('_'));
		return dataSetName;
	}

	/**
	 * Builds an unsaved dataset whose name and display name come from the URL. The analytics, PDF
	 * and tabulation JDBC URLs all share buildNewJDBCUrl's result, and the report engine URLs all
	 * share the configured publish engine. The caller persists the dataset; only a newly created
	 * fallback company is persisted here.
	 */
	private DataSet createNewDataSet(String companyName, String dataSetUrl) {
		DataSet ds = new DataSetImpl();
		ds.setName(getCubeNameFromDataSetUrl(dataSetUrl));
		ds.setDisplayName(ds.getName());
		ds.setJdbcURL(DBSpecUtil.getJdbcUrl(dataSetUrl));

		ACCompany company = acManagerSession.getCompanyByName(companyName);

		// An unknown company name falls back to the default publish company, which is created
		// and persisted when it does not exist yet.
		if (company == null) {
			company = acManagerSession.getCompanyByName(ExpenseMapAppProperties.getPublishDefaultCompany());
		}
		// Reached only when neither the given company nor the default publish company exists; the
		// new company is persisted at once so the dataset can reference it.
		if (company == null) {
			company = new ACCompanyImpl();
			company.setName(ExpenseMapAppProperties.getPublishDefaultCompany());
			em.persist(company);
		}

		String reportingEngineUrl = ExpenseMapAppProperties.getPublishReportingEngine();
		String newJDBCUrl = DBSpecUtil.buildNewJDBCUrl(dataSetUrl);

		ds.setAcCompany(company);
		ds.setEnabled(true);
		// New datasets start enabled with status NOT_LOADED, ready for the load that follows in
		// publishNewDataSet.
		ds.setStatus("NOT_LOADED");
		ds.setAnalyticsReportingEngineUrl(reportingEngineUrl);
		ds.setAnalyticsReportingEngineJDBCUrl(newJDBCUrl);
		ds.setPdfReportingEngineJDBCUrl(newJDBCUrl);
		ds.setDashboardPdfReportingEngineUrl(reportingEngineUrl);
		ds.setTabulationReportingEngineJdbcUrl(newJDBCUrl);
		ds.setTabulationReportingEngineUrl(reportingEngineUrl);
		ds.setFeedbackServer(ExpenseMapAppProperties.getPublishFeedbackServer());
		ds.setBookmarkEnabled(true);
		ds.setMaintenanceModeActivated(false);
		ds.setMaintenanceModeNotificationMessage("");

		return ds;
	}

}
