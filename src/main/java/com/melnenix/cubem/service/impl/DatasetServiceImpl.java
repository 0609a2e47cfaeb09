/*
 * Manages dataset entities: lookups by id, name, status, company and cube id, plus create, update,
 * unload and delete. Saving opens a short-lived JDBC connection to the dataset's own cube
 * database. There it reads the cube id and, if that id is blank, first upgrades the cube. It then
 * refuses to save when another dataset already links to that cube. Updates also clear both
 * dimension-view caches for the cube. Deletion unloads each dataset, then removes its top reports,
 * dashboards, static reports, crosstabs and transaction preferences before the dataset itself.
 * Methods are read-only unless they are annotated with REQUIRED propagation.
 */
package com.melnenix.cubem.service.impl;

import com.melnenix.analytics.model.helpers.AnalyticsDataSourceInitialzer;
import com.melnenix.cubem.service.DatasetSaveException;
import com.melnenix.cubem.service.DatasetService;
import com.melnenix.cubem.service.DefaultDimViewCacheService;
import com.melnenix.cubem.service.FilterDimViewCacheService;
import com.melnenix.cubem.service.support.LegacyCubeSupport;
import com.melnenix.service.cube.dao.CubeMetadataDao;
import com.melnenix.service.cube.init.CubeInitializer;
import com.melnenix.service.cube.init.DataSourceInitialzer;
import com.melnenix.service.dbaccess.DBConnectionParameters;
import com.melnenix.viewer.reports.dao.TopReportsDao;
import com.dorsavik.acl.model.ACCompany;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.EMCubePreferences;
import com.dorsavik.cubem.model.EMTransactionPreferences;
import com.dorsavik.cubem.model.impl.CubeMetaImpl;
import com.dorsavik.expensemap.dashboard.model.Dashboard;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.model3.CrossTab;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.model3.DatasetLoadingStep;
import com.dorsavik.expensemap.model3.OlapAgent;
import com.dorsavik.expensemap.model3.impl.DataSetImpl;
import com.dorsavik.report.model.StaticReport;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * This is the data set service implementation.
 */
@Repository("datasetService")
@Transactional(readOnly = true)
public class DatasetServiceImpl implements DatasetService {

    private static final ClassLogger LOGGER = ClassLogger.getInstance(DatasetServiceImpl.class);

    /**
     * Transaction-scoped JPA context, so entities fetched inside a REQUIRED method stay managed
     * until commit.
     */
    @PersistenceContext 
    private EntityManager em;

    /**
     * Used only by updateDataset, to drop the default dimension views of the updated cube.
     */
    @Autowired
    private DefaultDimViewCacheService defaultDimViewCacheService;

    /**
     * Used only by updateDataset, to drop the filter dimension views of the updated cube.
     */
    @Autowired
    private FilterDimViewCacheService filterDimViewCacheService;

    /**
     * Used only by deleteDatasets, to remove top reports by dataset id.
     */
    @Autowired
    private TopReportsDao topReportsDao;

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    public List<DataSet> getAllDataSets() {
        return em.createNamedQuery("DataSet.selectAll").getResultList();
    }


    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    public List<DataSet> getLoadedDatasets() {
        // Parameter 1 carries the status literal LOADED. The named query decides how it is
        // applied.
        return em.createNamedQuery("DataSet.selectLoaded")
                .setParameter(1, "LOADED")
                .getResultList();
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    public DataSet getDataSetByCubeMetaId(String cubeMetaId) {
        try {
            // Matches on the dataset's cube meta id. A second match throws
            // NonUniqueResultException, which is not caught.
            return (DataSet)em.createNamedQuery("DataSet.byCubeMetaID")
                              .setParameter(1, cubeMetaId).getSingleResult();
        }
        catch(NoResultException ignore) {
            return null;
        }
    }

    /**
     * Looks up the dataset linked to a cube id read from a cube database. createDataset and
     * updateDataset use it to detect a cube that already has a dataset. Returns null when none is
     * linked.
     */
    public DataSet getSDMCubeMetaID(String sdmCubeMetaId) {
        try {
            return (DataSet)em.createNamedQuery("DataSet.bySDMCubeMetaID")
                              .setParameter(1, sdmCubeMetaId).getSingleResult();
        }
        catch(NoResultException ignore) {
            return null;
        }
    }


    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    public DataSet getDataSetById(String id) {
        return em.find(DataSetImpl.class, id);
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    public DataSet getDatasetByName(String datasetName) {
        // Several datasets may share a name, so all of them are fetched and filtered here.
        List<DataSet> dataSets = em.createNamedQuery("DataSet.byName")
                .setParameter(1, datasetName).getResultList();
        DataSet enabledDatset = null;
        for(DataSet dataset:dataSets){
            // The status check ignores case. For the list [LOADED but disabled, loaded and
            // enabled], the second one is chosen.
            if((dataset.getStatus().equalsIgnoreCase("LOADED"))
                 && (dataset.isEnabled())){
                enabledDatset = dataset;
                // The first match wins, so query order decides between several loaded, enabled
                // datasets.
                break;
            }
        }
        // Null when no dataset with this name is both loaded and enabled.
        return enabledDatset;
    }

    @SuppressWarnings("unchecked")
    public List<OlapAgent> getOlapAgents(String cubeMetaId) {
        DataSet ds = getDataSetByCubeMetaId(cubeMetaId);
        if (ds != null) {
            return ds.getOlapAgents();
        } else {
            // Unlike the plain lookups, a missing dataset here is an error rather than null.
            throw new IllegalArgumentException("There is no dataset defined with the cube meta id " + cubeMetaId);
        }
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    public List<DataSet> getDataSetsByCompany(ACCompany company) {
        // Only the company id is bound, so company must be non-null.
        return em.createNamedQuery("DataSet.byACCompanyID")
                .setParameter(1, company.getId()).getResultList();
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    public List<DataSet> getEnabledAndLoadedDatasets() {
        return em.createNamedQuery("DataSet.byStatusAndEnabled")
                .setParameter(1, "LOADED")
                .getResultList();
    }

    /**
     * {@inheritDoc}
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public DataSet saveDataSet(DataSet ds) throws DatasetSaveException {
        // A null id marks a new entity. Both branches open their own connection to the cube
        // database.
        if (ds.getId() == null) {
            return createDataset(ds);
        }
        else {
            return updateDataset(ds);
        }
    }

    private DataSet createDataset(DataSet ds) throws DatasetSaveException {
        SingleConnectionDataSource dataSource = null;
        try {
            DBConnectionParameters dbParams = new DBConnectionParameters(ds.getJdbcURL());
            // The final true keeps callers from closing the single connection. The finally block
            // releases it through destroy().
            dataSource = new SingleConnectionDataSource(dbParams.getJdbcUrl(), dbParams.getUserName(),
                    dbParams.getPassword(), true);
            CubeMetadataDao cubeMetadataDao = new CubeMetadataDao();
            cubeMetadataDao.setDataSource(dataSource);
            // Reads the cube's id from the metadata stored in the cube database itself.
            String cubeId = cubeMetadataDao.getCubeId();

            // A blank cube id means the cube predates the metadata table, so it is upgraded first;
            // cubeId is read again after the upgrade.
            if (StringUtils.isBlank(cubeId)) {
                LegacyCubeSupport legacyCubeSupport = new LegacyCubeSupport();
                legacyCubeSupport.setDataSource(dataSource);
                legacyCubeSupport.upgradeLegacyCube(ds.getName());
                // Re-reads the id so the value used below is the one the upgrade wrote.
                cubeId = cubeMetadataDao.getCubeId();
            }

            DataSet ds1 = getSDMCubeMetaID(cubeId);
            // For a new dataset, any existing link to this cube is a conflict.
            if (ds1 != null){
                DatasetSaveException e = new DatasetSaveException("errkey.dataset.create.linkerror",
                                "Dataset exists which is linked to this cube", null);
                // The linked dataset's name is passed as a message parameter for the error key.
                e.addParameter(ds1.getName());
                LOGGER.error("CreateDataSet", e.getMessage(), e);
                throw e;
            }

            CubeMeta cubeMeta = new CubeMetaImpl();
            // The cube id from the cube database becomes the new cube meta's SDM id. That links it
            // for later getSDMCubeMetaID checks.
            cubeMeta.setSdmId(cubeId);
            ds.setCubeMeta(cubeMeta);
            // A new dataset always starts unloaded, whatever status the caller set.
            ds.setStatus("NOT_LOADED");
            // The new CubeMetaImpl is set on ds and not persisted on its own here.
            em.persist(ds);
            return ds;
        } catch (DatasetSaveException e){
            // Rethrown as is, so the link error keeps its own key rather than being wrapped by the
            // generic catch below.
            throw e;
        } catch (Exception err){
            LOGGER.error("CreateDataSet", "exception while saving the dataset", err);
            // Any other failure, such as a bad URL, a connection error or a failed upgrade,
            // becomes a DatasetSaveException with a generic key and the cause attached.
            throw new DatasetSaveException("errkey.dataset.create.update", null, err);
        } finally {
            if (dataSource != null ) {
                // Closes the underlying connection whether the save succeeded or failed.
                dataSource.destroy();
            }
        }
    }

    private DataSet updateDataset(DataSet ds) throws DatasetSaveException {
        SingleConnectionDataSource dataSource = null;
        try {
            DBConnectionParameters dbParams = new DBConnectionParameters(ds.getJdbcURL());
            dataSource = new SingleConnectionDataSource(dbParams.getJdbcUrl(), dbParams.getUserName(),
                    dbParams.getPassword(), true);
            CubeMetadataDao cubeMetadataDao = new CubeMetadataDao();
            cubeMetadataDao.setDataSource(dataSource);
            String cubeId = cubeMetadataDao.getCubeId();

            // Blank cube id: same legacy upgrade and re-read as in createDataset.
            if (StringUtils.isBlank(cubeId)) {
                LegacyCubeSupport legacyCubeSupport = new LegacyCubeSupport();
                legacyCubeSupport.setDataSource(dataSource);
                legacyCubeSupport.upgradeLegacyCube(ds.getName());
                cubeId = cubeMetadataDao.getCubeId();
            }

            DataSet ds1 = getSDMCubeMetaID(cubeId);
            // A link to this same dataset is allowed, so only a different dataset id counts as a
            // conflict.
            if (ds1 != null && !ds1.getId().equals(ds.getId())) {
                DatasetSaveException e = new DatasetSaveException("errkey.dataset.create.linkerror",
                                                                  "Dataset exists which is linked to this cube", null);
                e.addParameter(ds1.getName());
                LOGGER.error("updateDataset", e.getMessage(), e);
                throw e;
            }

            // The returned managed copy is what callers get back, not the detached argument.
            DataSet ds2 = em.merge(ds);
            // The cube id is taken from the argument's cube meta, which must therefore be set.
            // Cached views are dropped after the merge, inside the same transaction.
            defaultDimViewCacheService.deleteDimensionViewForCube(ds.getCubeMeta().getId());
            filterDimViewCacheService.deleteFilterDimensionViewForCube(ds.getCubeMeta().getId());
            return ds2;
        } catch (DatasetSaveException e){
            throw e;
        } catch (Exception err){
            LOGGER.error("updateDataset", "exception while updating the dataset", err);
            throw new DatasetSaveException("errkey.dataset.create.update", null, err);
        } finally {
            if (dataSource != null ) {
                dataSource.destroy();
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public void unloadDataset(String dsId) {
        // A missing id gives null here, and the next line then fails.
        DataSet ds = getDataSetById(dsId);
        // Unloading goes through the cube registry first, then both data source registries, and
        // only then is the status changed.
        CubeInitializer.getInstance().unloadCube(ds.getCubeMeta().getId());
        DataSourceInitialzer.unloadDataSources(ds);
        AnalyticsDataSourceInitialzer.unloadDataSources(ds);
        // No merge is needed: ds came from find inside this transaction, so the change is flushed
        // at commit.
        ds.setStatus("NOT_LOADED");
    }

    /**
     * {@inheritDoc}
     */
    @Transactional(propagation = Propagation.REQUIRED)
    @SuppressWarnings("unchecked")
    public void deleteDatasets(String[] dsIds) {
        // The whole array is handled in one transaction. A failure on any id rolls back the
        // removals done so far.
        for(String dsId: dsIds){
            // This is a self-call, so it runs in this transaction rather than through the proxy.
            unloadDataset(dsId);
            // Fetched after unloading, so ds carries the NOT_LOADED status when it is removed.
            DataSet ds = getDataSetById(dsId);
            //delete top reports
            topReportsDao.deleteTopReportsForDataset(dsId);
            //delete dashboards
            List<Dashboard> dashboards = em.createNamedQuery("Dashboard.findByDatasetId")
                    .setParameter(1, dsId).getResultList();
            for(Dashboard db : dashboards){
                em.remove(db);
            }
            // delete static reports
            List<StaticReport> reports = em.createNamedQuery("StaticReport.byDataSetId")
                    .setParameter(1, dsId).getResultList();
            for (StaticReport report : reports) {
                em.remove(report);
            }
            // delete cross tabs
            List<CrossTab> crosstabs = em.createNamedQuery("CrossTab.byDataset")
                    .setParameter(1, dsId).getResultList();
            for (CrossTab ct : crosstabs) {
                em.remove(ct);
            }
            // delete EM Preferences
            List<EMCubePreferences> cubePrefs = em.createNamedQuery("EMCubePreferences.byCubeMetaID")
                    .setParameter(1, ds.getCubeMeta().getId()).getResultList();
            for (EMCubePreferences cubePref : cubePrefs) {
                // Only the transaction preferences under each cube preference are removed here.
                for(EMTransactionPreferences transPref : cubePref.getTransactionPreferences())
                    em.remove(transPref);
            }
            // The dataset is removed last, after all the records removed above for it.
            em.remove(ds);
        }
    }

    /**
     * Return list of steps to be performed in dataload for this dataset and this job.
     */

    @SuppressWarnings("unchecked")
    public List<DatasetLoadingStep> getAllDatasetLoadingSteps(String dsId, int jobId) {
        // The dataset id and job id are fields of the composite id comId. With no steps, an empty
        // list is returned.
        List<DatasetLoadingStep> steps = em.createQuery("select f from DatasetLoadingStepImpl f where f.comId.datasetId = ?1 and "
                            + "f.comId.jobId = ?2").setParameter(1, dsId)
                                    .setParameter(2, jobId).getResultList();
        return steps;
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    public DataSet getDefaultDataset() {
        DataSet ds = null;
        try {
            // More than one default-flagged dataset throws NonUniqueResultException, which is not
            // caught.
            ds = (DataSet)em.createNamedQuery("DataSet.byDefaultFlag").getSingleResult();
        } catch(NoResultException ignore) {}
        // Null when no dataset carries the default flag.
        return ds;
    }

    @Transactional(propagation = Propagation.REQUIRED)
    public void setDataExpiryPeriod(DataSet ds, int dataExpiryPeriod) {
        // The caller's object is changed before the merge, even if the merge later fails.
        ds.setDataExpiryPeriod(dataExpiryPeriod);
        em.merge(ds);
    }

    @Transactional(propagation = Propagation.REQUIRED)
    public void setMaintenanceMode(String datasetId,boolean isMaintenanceModeActive, String MaintenanceModeNotificationMessage){
        // The dataset is looked up by id, so the caller does not need a loaded entity.
        DataSet ds = getDataSetById(datasetId);
        ds.setMaintenanceModeActivated(isMaintenanceModeActive);
        ds.setMaintenanceModeNotificationMessage(MaintenanceModeNotificationMessage);
        em.merge(ds);
    }
}
