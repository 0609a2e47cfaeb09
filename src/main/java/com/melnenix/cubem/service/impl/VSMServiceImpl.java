/*
 * Moves supplier and category mappings between the application database and per-dataset cube
 * tables. The export path resolves the requested columns, writes a quoted CSV header and then
 * reads rows from the dimension's detail table into the same PrintWriter, prefixing node ids with
 * the dataset id. The import path records a mapping header with update, stores its rows with
 * updateVSMMappingData and can prune duplicates. executeVSMMappingData then copies the stored VSM
 * ids into the cube through a working table, while the REQUIRES_NEW status methods track progress.
 * Application tables are reached through the injected DataSource or the entity manager, and cube
 * tables through a pooled connection chosen by cube id.
 */
package com.melnenix.cubem.service.impl;

import com.melnenix.cubem.exception.DuplicateDeleteFailureException;
import com.melnenix.cubem.exception.VSMDataExcutionFailureException;
import com.melnenix.cubem.exception.VSMExportFailureException;
import com.melnenix.cubem.exception.VSMImportFailureException;
import com.melnenix.cubem.service.CubeMetaService;
import com.melnenix.cubem.service.DatasetService;
import com.melnenix.cubem.service.DimensionMetaService;
import com.melnenix.cubem.service.VSMService;
import com.melnenix.service.cube.dao.VSMDao;
import com.melnenix.service.dbaccess.DataAccessServiceFactory;
import com.melnenix.vsm.sync.dto.SupplierOrganizationDTO;
import com.dorsavik.cubem.model.ColumnMeta;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.IntegrationType;
import com.dorsavik.cubem.model.VSMMapping;
import com.dorsavik.cubem.model.VSMMappingData;
import com.dorsavik.cubem.model.VSMSyncData;
import com.dorsavik.cubem.model.impl.VSMMappingDataImpl;
import com.dorsavik.cubem.model.impl.VSMMappingImpl;
import com.dorsavik.cubem.model.impl.VSMSyncDataImpl;
import com.dorsavik.cubem.util.VSMStatus;
import com.dorsavik.dao.impl.AbstractGenericHomeImpl;
import com.dorsavik.expensemap.framework.exception.ObjectNotFoundException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.model3.DataSet;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Class-level SUPPORTS means methods without their own annotation join a caller's transaction when
 * one exists and otherwise run without one; every method here that writes overrides this with
 * REQUIRED or REQUIRES_NEW.
 */
@Repository("vsmServiceManager")
@Transactional(propagation=Propagation.SUPPORTS)
public class VSMServiceImpl extends AbstractGenericHomeImpl<VSMMapping> implements VSMService {

    /**
     * Tells the generic base class which concrete entity class it handles.
     */
    public VSMServiceImpl() {
		super(VSMMappingImpl.class);
	}

	private final static ClassLogger LOGGER =
            ClassLogger.getInstance(VSMServiceImpl.class);
    
    /**
     * Entity manager for the application database; used for mapping headers, mapping rows and sync
     * records.
     */
    @PersistenceContext
    private EntityManager em;

    @Autowired
    private DatasetService datasetService;

    @Autowired
    private DimensionMetaService dimensionMetaService;

    @Autowired
    private CubeMetaService cubeMetaService;

    /**
     * Application database holding vsm_mapping_data; cube detail tables are reached instead
     * through DataAccessServiceFactory connections keyed by cube id.
     */
    @Autowired
    private DataSource expensemapDatasource;
    

    /**
     * Column ids are resolved in the given order, and that order fixes both the header cells and
     * the SELECT list, so header and data cells line up. The header is printed before the query
     * runs, so if VSMExportFailureException is thrown the header and any rows already written stay
     * in the writer.
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public void exportDimensionData(String dataSetId, String dimensionMetaId, List<String> columnMetaIds, 
            boolean unmappedSuppliers, PrintWriter pwriter)
            throws VSMExportFailureException {
        long startTime = System.currentTimeMillis();
        DataSet dataSet = datasetService.getDataSetById(dataSetId);
        DimensionMeta dimensionMeta = dimensionMetaService.getDimensionMetaById(dimensionMetaId);
        List<ColumnMeta> columnMetas = new ArrayList<ColumnMeta>(columnMetaIds.size());
        LOGGER.info("Exporting data for dimension " + dimensionMeta.getDisplayName());
        ColumnMeta columnMeta = null;
        for (String columnMetaId: columnMetaIds) {
            columnMeta = cubeMetaService.getColumnMetaById(columnMetaId);
            columnMetas.add(columnMeta);
        }
        populateExportHeaders(dimensionMeta, columnMetas, pwriter);
        executeExportQuery(dataSet, dimensionMeta, columnMetas, unmappedSuppliers, pwriter);
        LOGGER.info("Finished Exporting data for dimension "+ (System.currentTimeMillis() - startTime));
    }

    /**
     * Either id may fail to match a dimension of the dataset's cube; a null lookup skips that
     * integration type, so an unknown id leaves the current assignment for that type unchanged.
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public void setDimensionIntegrationType(String dataSetId, String supplierDimId, 
            String categoryDimId) {
        DataSet ds = datasetService.getDataSetById(dataSetId);
        DimensionMeta supplierDim = ds.getCubeMeta().getDimensionById(supplierDimId);
        DimensionMeta categoryDim = ds.getCubeMeta().getDimensionById(categoryDimId);
        if (supplierDim != null) {
            setIntegrationType(ds, supplierDim, IntegrationType.SUPPLIER);
        }
        if (categoryDim != null) {
            setIntegrationType(ds, categoryDim, IntegrationType.CATEGORY);
        }
    }

    /**
     * Hands an integration type to one dimension. If the requested dimension already holds the
     * type it is only re-registered with the DAO. Otherwise the dimension currently holding it is
     * reset to DEFAULT and has its VSM ids removed before the new dimension takes the type. For
     * example, moving SUPPLIER from dimension A to B resets A to DEFAULT, clears A's VSM ids and
     * then registers B.
     */
    private void setIntegrationType(DataSet ds, DimensionMeta dimensionMeta, IntegrationType integrationType) {
        DimensionMeta currMappedDim = ds.getCubeMeta().
            getDimensionByIntegrationType(integrationType);
        VSMDao dao = new VSMDao();
        if (dimensionMeta.equals(currMappedDim)) {
            dao.addDimensionForVSMID(ds, dimensionMeta, integrationType);
            return;
        }
        if (currMappedDim != null) {
            currMappedDim.setIntegrationType(IntegrationType.DEFAULT);
            dao.removeVSMIDFromDimension(ds, currMappedDim);
        }
        dimensionMeta.setIntegrationType(integrationType);
        dao.addDimensionForVSMID(ds, dimensionMeta, integrationType);
    }

    /**
     * Writes the CSV header row. For supplier or category dimensions the NODE_ID and
     * PARENT_NODE_ID columns are named after the integration type, e.g. SUPPLIER gives
     * "SUPPLIER_ID" and "PARENT_SUPPLIER_ID"; other columns use their display name. Each cell is
     * followed by a comma and the row ends with DATASET_ID, matching the layout of the data rows.
     */
    private void populateExportHeaders(DimensionMeta dimensionMeta, List<ColumnMeta> columnMetas,
            PrintWriter pwriter) {
        if (!columnMetas.isEmpty()) {
            for (ColumnMeta columnMeta: columnMetas) {
                if ("NODE_ID".equals(columnMeta.getName()) && (dimensionMeta.isCategoryDimension() || dimensionMeta.isSupplierDimension()) ) {
                    pwriter.print("\"" +dimensionMeta.getIntegrationType().name() + "_ID" + "\"");
                } else if ("PARENT_NODE_ID".equals(columnMeta.getName()) && (dimensionMeta.isCategoryDimension() || dimensionMeta.isSupplierDimension()) ) {
                    pwriter.print("\"PARENT_" +dimensionMeta.getIntegrationType().name() + "_ID" + "\"");
                } else {
                    pwriter.print("\"" +columnMeta.getDisplayName() + "\"");
                } 
                pwriter.print(",");
            }
        } 
        pwriter.print("\"DATASET_ID\"");
        pwriter.println();
    }

    /**
     * Executes the export query to generate the output for export process.
     */
    private void executeExportQuery(DataSet dataSet, DimensionMeta dimensionMeta, List<ColumnMeta> columnMetas,
            boolean unmappedSuppliers, PrintWriter pwriter) 
            throws VSMExportFailureException {
        String query = buildQuery(dimensionMeta, columnMetas, unmappedSuppliers);
        LOGGER.info("executeExportQuery: " + query);
        // Detail tables are read over a pooled connection chosen by the dataset's cube id, not
        // over the application DataSource.
        Connection conn = DataAccessServiceFactory.getPooledConnection( dataSet.getCubeMeta().getId() );
        ResultSet rs = null;
        Statement stmt = null;
        long startTime = System.currentTimeMillis();
        try {
            // Forward-only, read-only cursor: each row is visited once in order, which is what the
            // streaming fetch size below expects.
            stmt = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            //Rather than loading the query resultset at once, this fetch size streams the rows from the server
            stmt.setFetchSize(Integer.MIN_VALUE);
            rs = stmt.executeQuery(query);
            LOGGER.info("Finished executing query "+query+" in time " + (System.currentTimeMillis() - startTime));
            int columnCount = rs.getMetaData().getColumnCount();
            int count = 0;
            while (rs.next()) {
                count++;
                // JDBC columns are 1-based; the column name decides whether a value gets the
                // dataset prefix.
                for (int i=1; i<=columnCount; i++) {
                    String columnName = rs.getMetaData().getColumnName(i);
                    String data = rs.getString(i);
                    // Node ids are prefixed with the dataset id, e.g. dataset "42" and node "17"
                    // give "42_17"; getSupplier builds the same form.
                    if ("NODE_ID".equals(columnName) && (dimensionMeta.isCategoryDimension() || dimensionMeta.isSupplierDimension()) ) {
                        data = dataSet.getId() + "_" + data;
                    } else if ("PARENT_NODE_ID".equals(columnName) && (dimensionMeta.isCategoryDimension() || dimensionMeta.isSupplierDimension())) {
                        // Only the category root row, whose node and parent are both "0", gets an
                        // empty parent; any other parent, including "0" in a supplier dimension,
                        // becomes "<datasetId>_<parent>".
                        if (data.equals("0") && dimensionMeta.isCategoryDimension() && rs.getString("NODE_ID").equals("0")) {
                            data = ""; // Parent node for root of category dimension should be blank
                        } else {
                            data = dataSet.getId() + "_" + data;
                        }
                    } 
                    // Every selected column is followed by a comma, so the dataset id written next
                    // is always the final cell, as in the header.
                    pwriter.print("\"" + encodeCSV(data) + "\"" + ",");
                }
                // Last column is always dataset id
                pwriter.print("\"" + dataSet.getId() + "\"");
                pwriter.println();
                // Flushing every 1000 rows pushes output on to the underlying stream in chunks
                // instead of letting it build up in the writer.
                if (count >= 1000) {
                    count = 0;
                    pwriter.flush();
                }
            }
            LOGGER.info("Finished exporting data in time "+ (System.currentTimeMillis() - startTime));
        } catch (SQLException e) {
            LOGGER.error("executeExportQuery()", " Exception while executing export query " + e.getMessage(), e);
            throw new VSMExportFailureException(e.getMessage(), e);
        } finally {
            // Each close is attempted separately and its exception discarded, so a failing close
            // neither hides the original exception nor skips the later closes.
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (Exception e) {

                }
            }
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception e) {

                }
            }
            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Null or empty values become an empty cell. A double quote gets a backslash in front, so ab"c
     * becomes ab\"c; no other character is changed.
     */
    private String encodeCSV(String data) {
        if (StringUtils.isEmpty(data)) {
            return "";
        }
        data = data.replaceAll("\"", "\\\\\"");
        return data;
    }
    
    /**
     * Builds the SELECT from the column names in list order, trimming the last comma with
     * setLength; e.g. NODE_ID and FULL_NM on a dimension named vendor give "SELECT NODE_ID,FULL_NM
     * FROM detail_vendor". For supplier dimensions the NOT IN subquery drops every row whose
     * <name>_ID appears as some row's PARENT_NODE_ID, so only leaf rows are exported, and
     * unmappedSuppliers further keeps only rows with a null or empty VSM_ID. Category rows are
     * ordered by LEVEL_NUM.
     */
    private String buildQuery(DimensionMeta dimensionMeta, List<ColumnMeta> columnMetas, 
            boolean unmappedSuppliers) {
        StringBuilder builder = new StringBuilder("SELECT ");
        if (!columnMetas.isEmpty()) {
            for (ColumnMeta columnMeta: columnMetas) {
                builder.append(columnMeta.getName()).append(",");
            }
            builder.setLength(builder.length() - 1);
        }
        builder.append(" FROM detail_").append(dimensionMeta.getName());
        if (dimensionMeta.isSupplierDimension()) {
            builder.append(" WHERE "+dimensionMeta.getName()+"_ID NOT IN " +
                    "(SELECT DISTINCT PARENT_NODE_ID FROM detail_"+dimensionMeta.getName()+") ");
            if (unmappedSuppliers) {
                builder.append(" AND ( VSM_ID IS NULL OR LENGTH(VSM_ID) = 0 )");
            }
        }
        if (dimensionMeta.isCategoryDimension()) {
            builder.append(" ORDER BY LEVEL_NUM");
        }
        return builder.toString();
    }

    /**
     * Every row is attached to the given mapping before being persisted; the single flush at the
     * end sends all inserts inside this transaction, so constraint errors surface here rather than
     * at commit.
     */
    @Transactional(propagation=Propagation.REQUIRED)
    public void updateVSMMappingData(VSMMapping mapping, List<VSMMappingData> mappingDatas) throws VSMImportFailureException {
        for (VSMMappingData vsmMappingData : mappingDatas) {
            vsmMappingData.setVsmMapping(mapping);
            em.persist(vsmMappingData);
        }
        em.flush();
    }

    /**
     * Keeps, for each DIMENSION_ID within the mapping, only the row with the highest ID and
     * deletes the rest. f0 finds dimension ids occurring more than once, t0 lists every row of
     * those groups, and a row t1 is deleted when its group has a row with a larger ID. For rows
     * 10, 11 and 12 of dimension 5, rows 10 and 11 are deleted and 12 stays. Returns the number of
     * deleted rows; one :vsmMappingId value fills all three placeholders.
     */
    @Transactional(propagation=Propagation.REQUIRED)
    public int duplicateDeleteVSMMappingData(VSMMapping mapping) throws DuplicateDeleteFailureException {
        String sql =
        "\tDELETE t1 " +
        " \tFROM ( " +
        "\t\tSELECT f1.ID, f1.DIMENSION_ID, f1.VSM_MAPPING_ID " +
        "\t\tFROM ( " +
        "\t\t\tSELECT DIMENSION_ID, VSM_MAPPING_ID " +
        "\t\t\tFROM vsm_mapping_data " +
        "\t\t\tWHERE VSM_MAPPING_ID = :vsmMappingId " +
        "\t\t\tGROUP BY DIMENSION_ID " +
        "\t\t\tHAVING COUNT(*) > 1 " +
        "\t\t) AS f0 INNER JOIN vsm_mapping_data f1 " +
        "\t\tON f0.DIMENSION_ID = f1.DIMENSION_ID " +
        "\t\tAND f0.VSM_MAPPING_ID = f1.VSM_MAPPING_ID " +
        "\t\tWHERE f1.VSM_MAPPING_ID = :vsmMappingId " +
        "\t) AS t0 INNER JOIN vsm_mapping_data t1 " +
        "\tON t1.DIMENSION_ID = t0.DIMENSION_ID " +
        " \tAND t1.VSM_MAPPING_ID = t0.VSM_MAPPING_ID " +
        "\tWHERE t1.VSM_MAPPING_ID = :vsmMappingId and t0.ID > t1.ID ";
        LOGGER.info("duplicatedeleteVSMMappingData " + sql);
        try {
        	SimpleJdbcTemplate jdbcTemplate = new SimpleJdbcTemplate(expensemapDatasource);
            Map<String, Long> parameters = new HashMap<String, Long>(1);
            parameters.put("vsmMappingId", mapping.getId());
            return jdbcTemplate.update(sql, parameters);
        } catch (DataAccessException e) {
            // Wrapped with an empty message; the cause carries the database error.
            throw new DuplicateDeleteFailureException("", e);
        }
    }

    /**
     * Finds the mapping for the dataset and dimension pair or creates one. A found mapping keeps
     * its ids but gets the new file name, description and import date, returns to NEW and loses
     * its synch and execution dates, so a re-import starts from a fresh state. The flush writes
     * the row before the mapping is returned.
     */
    @Transactional(propagation=Propagation.REQUIRED)
    public VSMMapping update(String dataSetId, String dimensionMetaId, String fileName, String description) {
        VSMMapping mapping = null;
        try {
            mapping = (VSMMapping) em.createNamedQuery("VSMMapping.findByDataSetDimension").setParameter(1, dataSetId)
                .setParameter(2, dimensionMetaId).getSingleResult();
        } catch (NoResultException ignore) {
            LOGGER.info("There is no matching VSM mapping avialable in application create a new instance");
        }
        if (mapping == null) {
            mapping = new VSMMappingImpl();
            mapping.setDatasetId(dataSetId);
            mapping.setDescription(description);
            mapping.setDimensionMetaId(dimensionMetaId);
            mapping.setFileName(fileName);
            mapping.setImportDate(new Date());
            mapping.setStatus(VSMStatus.NEW);
        } else {
            mapping.setDescription(description);
            mapping.setFileName(fileName);
            mapping.setImportDate(new Date());
            mapping.setStatus(VSMStatus.NEW);
            mapping.setSynchDate(null);
            mapping.setExecutionDate(null);
        }
        em.persist(mapping);
        em.flush();
        return mapping;
    }

    /**
     * REQUIRES_NEW commits this status change in its own transaction, apart from any caller
     * transaction, so IN_PROGRESS and the execution time stay recorded even if the caller's work
     * rolls back.
     */
    @Transactional(propagation=Propagation.REQUIRES_NEW)
    public void updateMappingStarted(Long vsmMappingId) throws VSMDataExcutionFailureException {
        VSMMapping mapping = null;
        try {
            // A missing id is logged and turned into VSMDataExcutionFailureException, so callers
            // see one exception type for lookup and execution failures.
            mapping = findByPrimaryKey(vsmMappingId);
        } catch (ObjectNotFoundException e) {
            LOGGER.error("","",e);
            throw new VSMDataExcutionFailureException("Failed to get vsm mapping for " + vsmMappingId, e);
        }
        mapping.setExecutionDate(new Date());
        mapping.setStatus(VSMStatus.IN_PROGRESS);
        em.persist(mapping);
        em.flush();
    }

    /**
     * Only the status changes; the execution date set by updateMappingStarted is kept.
     */
    @Transactional(propagation=Propagation.REQUIRES_NEW)
    public void updateMappingSuccess(Long vsmMappingId) throws VSMDataExcutionFailureException {
        VSMMapping mapping = null;
        try {
            mapping = findByPrimaryKey(vsmMappingId);
        } catch (ObjectNotFoundException e) {
            LOGGER.error("","",e);
            throw new VSMDataExcutionFailureException("Failed to get vsm mapping for " + vsmMappingId, e);
        }
        mapping.setStatus(VSMStatus.SUCCESS);
        em.persist(mapping);
        em.flush();
    }
    
    /**
     * Same lookup and separate transaction as updateMappingSuccess, so FAILED is kept even when
     * the caller's transaction rolls back.
     */
    @Transactional(propagation=Propagation.REQUIRES_NEW)
    public void updateMappingFailed(Long vsmMappingId) throws VSMDataExcutionFailureException {
    	VSMMapping mapping = null;
        try {
            mapping = findByPrimaryKey(vsmMappingId);
        } catch (ObjectNotFoundException e) {
            LOGGER.error("","",e);
            throw new VSMDataExcutionFailureException("Failed to get vsm mapping for " + vsmMappingId, e);
        }
        mapping.setStatus(VSMStatus.FAILED);
        em.persist(mapping);
        em.flush();
    }

    /**
     * Copies the mapping's VSM ids into the dimension's cube table in three steps on one cube
     * connection: create the VSM_Mapping_Data working table, fill it from the application's
     * vsm_mapping_data rows, then update the detail table by joining on it. If any step fails,
     * finally tries the drop again and ignores its error so the original exception propagates.
     */
    @Transactional(propagation=Propagation.REQUIRED)
    public void executeVSMMappingData(VSMMapping mapping) throws VSMDataExcutionFailureException {
        DataSet dataSet = datasetService.getDataSetById(mapping.getDatasetId());
        DimensionMeta dimensionMeta = dimensionMetaService.getDimensionMetaById(mapping.getDimensionMetaId());
        Connection cubeConnection = DataAccessServiceFactory.getPooledConnection( dataSet.getCubeMeta().getId());
        // The true flag suppresses close, so the JdbcTemplates built on this DataSource reuse the
        // same connection across all steps; it is closed once in finally.
        SingleConnectionDataSource cubeDataSource =  new SingleConnectionDataSource(cubeConnection, true);
        VSMDao dao = new VSMDao();
        boolean tempTableDropped = false;
        try {
            dao.createTempTable(cubeDataSource, "VSM_Mapping_Data");
            LOGGER.info("Created temporary table VSM_Mapping_Data");
            populateTempTable(mapping, cubeDataSource);
            LOGGER.info("populateTempTable data");
            updateVSMIdInDimensionTable(cubeDataSource, dimensionMeta);
            LOGGER.info("updateVSMIdInDimensionTable");
            dao.dropTempTable(cubeDataSource, "VSM_Mapping_Data");
            // Marks the drop as done so finally does not drop the table a second time.
            tempTableDropped = true;
            LOGGER.info("Dropped temporary table VSM_Mapping_Data");
        } finally {
            if (!tempTableDropped) {
                try {
                    dao.dropTempTable(cubeDataSource, "VSM_Mapping_Data");
                } catch (Exception e) {

                }
            }
            try {
                cubeConnection.close();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Joins the detail table with the working table and copies VSM_ID wherever <name>_ID equals
     * DIMENSION_ID; for a dimension named vendor this reads "UPDATE detail_vendor AS DIM,
     * VSM_Mapping_Data AS VSM SET DIM.VSM_ID = VSM.VSM_ID WHERE DIM.vendor_ID = VSM.DIMENSION_ID".
     * Rows without a match keep their current VSM_ID.
     */
    private void updateVSMIdInDimensionTable(SingleConnectionDataSource cubeDataSource,
            DimensionMeta dimensionMeta) throws VSMDataExcutionFailureException {
        String UPDATE_VSM_DIMENSION = new StringBuilder().
        append("UPDATE detail_")
        .append(dimensionMeta.getName()).append(" AS DIM, ")
        .append(" VSM_Mapping_Data AS VSM ")
        .append(" SET DIM.VSM_ID = VSM.VSM_ID ")
        .append(" WHERE DIM.")
        .append(dimensionMeta.getName()).append("_ID = ")
        .append("VSM.DIMENSION_ID").toString();
        try {
        	JdbcTemplate jdbcTemplate = new JdbcTemplate(cubeDataSource);
            jdbcTemplate.update(UPDATE_VSM_DIMENSION);
        } catch (DataAccessException e) {
            LOGGER.error("updateVSMIdInDimensionTable", "Failed to update " + dimensionMeta.getName() + 
                    " with VSM ID", e);
            throw new VSMDataExcutionFailureException(e,  "Failed to update " + dimensionMeta.getName() + 
                    " with VSM ID");
        }
    }

    /**
     * Reads the stored rows with a non-empty VSM_ID from the application database and copies them
     * to the cube in batches of 1000 while the query is still running. The row mapper doubles as
     * the batch trigger: each full buffer is inserted and cleared, and the call after the query
     * sends the rest, so 2500 rows go out as 1000, 1000 and 500. The list query returns is not
     * used; mappingDatas is the buffer.
     */
    private void populateTempTable(VSMMapping mapping, SingleConnectionDataSource cubeDataSource) throws VSMDataExcutionFailureException {
        String selectVsmMappingData = "SELECT DIMENSION_ID, VSM_ID FROM vsm_mapping_data WHERE VSM_MAPPING_ID=:vsmMappingId AND VSM_ID IS NOT NULL AND LENGTH(VSM_ID) != 0 ";
        final int batchSize = 1000;
        Map<String, Long> parameters = new HashMap<String, Long>(1);
        final List<VSMMappingData> mappingDatas = new ArrayList<VSMMappingData>();
        try {
            SimpleJdbcTemplate jdbcTemplate = new SimpleJdbcTemplate(expensemapDatasource);
            parameters.put("vsmMappingId", mapping.getId());
            jdbcTemplate.query(selectVsmMappingData, new RowMapper<VSMMappingData>() {
                public VSMMappingData mapRow(ResultSet rs, int rowNum)
                        throws SQLException {
                    VSMMappingData data = new VSMMappingDataImpl();
                    data.setDimensionId(rs.getInt("DIMENSION_ID"));
                    data.setVsmId(rs.getString("VSM_ID"));
                    mappingDatas.add(data);
                    // mapRow may only throw SQLException, so a batch failure is wrapped in one;
                    // JdbcTemplate turns that into a DataAccessException, which the outer catch
                    // rethrows as VSMDataExcutionFailureException.
                    if (mappingDatas.size() == batchSize) {
                        try {
                            loadVSMDataTempTable(cubeDataSource, mappingDatas);
                        } catch (VSMDataExcutionFailureException e) {
                            LOGGER.error("populateTempTable", "Failed to execute VSM import batch", e);
                            throw new SQLException("Failed to execute VSM import batch" ,e);
                        }
                        // Cleared only after the insert returns, since the batch setter reads the
                        // list by index during the insert.
                        mappingDatas.clear();
                    }
                    return data;
                }
            }, parameters);
            // Sends the rows left after the last full batch; this list may be empty.
            loadVSMDataTempTable(cubeDataSource, mappingDatas);
        } catch (DataAccessException e) {
            throw new VSMDataExcutionFailureException(e, "Failed to populate the VSM data to temporary table");
        }
    }

    /**
     * Inserts the list as one JDBC batch into the cube's vsm_mapping_data table. The batch size
     * equals the list size and setValues reads elements 0 to size minus one by index, so the list
     * must not change until the call returns.
     */
    private void loadVSMDataTempTable(DataSource cubeDataSource, final List<VSMMappingData> mappingDatas)
    throws VSMDataExcutionFailureException {
        LOGGER.info("Inside loadVSMDataTempTable ");
        final String INSERT_SQL = "INSERT INTO vsm_mapping_data (DIMENSION_ID, VSM_ID) VALUES (?, ?)";
        try {
        	JdbcTemplate jdbcTemplate = new JdbcTemplate(cubeDataSource);
            jdbcTemplate.batchUpdate(INSERT_SQL,
                new BatchPreparedStatementSetter() {

                    public void setValues(PreparedStatement ps, int index)
                    throws SQLException {
                        VSMMappingData mappingData = mappingDatas.get(index);
                        ps.setInt(1, mappingData.getDimensionId());
                        ps.setString(2, mappingData.getVsmId());
                    }

                    public int getBatchSize() {
                        return mappingDatas.size();
                    }
                });
        } catch (DataAccessException e) {
            LOGGER.error("updateVSMMappingData", "Failed to improt vsm mapping data", e);
            throw new VSMDataExcutionFailureException(e,  "Failed to improt vsm mapping data to cube: " + e.getMessage());
        }
    }

	@Override
	protected void preRemove(VSMMapping object) {
	}

	public Object getCountMasterRecords(Long id) {
		return null;
	}

	/**
	 * Persists one sync record linking a dataset, dimension and spend node to a VSM master id;
	 * with no flush here, the insert is written at the next flush or when the transaction commits.
	 */
	@Transactional(propagation=Propagation.REQUIRED)
	public void saveSyncRecord(DataSet dataset, DimensionMeta dimension, Integer spendNodeId, String vsmMasterId) {
		VSMSyncData vsmSyncData = new VSMSyncDataImpl();
		vsmSyncData.setDataset(dataset);
		vsmSyncData.setDimension(dimension);
		vsmSyncData.setSpendNodeId(spendNodeId);
		vsmSyncData.setVsmMasterId(vsmMasterId);
		em.persist(vsmSyncData);
	}

	/**
	 * Reads the supplier's name and VSM id from the detail table of the dataset's supplier
	 * dimension, the table the export reads; the supplier is known by the id the export writes,
	 * "<datasetId>_<nodeId>".
	 */
	public SupplierOrganizationDTO getSupplier(final String dataSetId, final int nodeId) throws VSMExportFailureException {
		// A missing dataset or supplier dimension is reported as VSMExportFailureException with no
		// cause.
		DataSet dataSet = datasetService.getDataSetById(dataSetId);
		if (dataSet == null) {
			throw new VSMExportFailureException("No dataset with id " + dataSetId, null);
		}
		DimensionMeta supplierDimension = dataSet.getCubeMeta().getSupplierDimension();
		if (supplierDimension == null) {
			throw new VSMExportFailureException("Dataset " + dataSetId + " has no supplier dimension", null);
		}
		// The node id is bound as a parameter; only the table name comes from metadata.
		String query = "SELECT FULL_NM, VSM_ID FROM detail_" + supplierDimension.getName() + " WHERE NODE_ID = ?";
		LOGGER.info("getSupplier: " + query + " [" + nodeId + "]");
		Connection conn = DataAccessServiceFactory.getPooledConnection(dataSet.getCubeMeta().getId());
		try {
			// Suppressing close keeps JdbcTemplate from closing the pooled connection, which the
			// finally block closes itself.
			JdbcTemplate jdbcTemplate = new JdbcTemplate(new SingleConnectionDataSource(conn, true));
			List<SupplierOrganizationDTO> suppliers = jdbcTemplate.query(query, new Object[] { nodeId },
					new RowMapper<SupplierOrganizationDTO>() {
						public SupplierOrganizationDTO mapRow(ResultSet rs, int rowNum) throws SQLException {
							SupplierOrganizationDTO supplier = new SupplierOrganizationDTO();
							supplier.setDataSourceAppId(dataSetId + "_" + nodeId);
							supplier.setCompanyName(rs.getString("FULL_NM"));
							supplier.setVsmId(rs.getString("VSM_ID"));
							return supplier;
						}
					});
			// No matching row gives null; if several rows match, the first one returned wins.
			return suppliers.isEmpty() ? null : suppliers.get(0);
		} catch (DataAccessException e) {
			LOGGER.error("getSupplier()", " Exception while reading supplier " + dataSetId + "_" + nodeId, e);
			throw new VSMExportFailureException(e.getMessage(), e);
		} finally {
			try {
				conn.close();
			} catch (Exception e) {

			}
		}
	}
}
