/*
 * Gives the knowledge base DAOs their database access and table naming. Data sources come either
 * from a cube's registered JDBC info or from the epass.sa.kb.* configuration keys.
 * Version-specific and dimension-specific table and column names are written into maps the caller
 * supplies. One non-auto-commit connection can be wrapped for a manual transaction, used in this
 * order: get the single-connection source, run the work, call commitData, then releaseConnection.
 * The cube registry is fetched once when the class loads and is shared by every cube lookup.
 */
package com.melnenix.spendmanager.components.knowledgebase.services.dao;

import com.fendano.Utility.EPASSConfig;
import com.melnenix.spendmanager.components.cube.spi.cmdd.CubeCmddBuilder;
import com.melnenix.spendmanager.components.cube.spi.cmdd.CubeCmddBuilderProvider;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.BasicDimensionDbView;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.DbColumn;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.DetailDimensionDbViewHelper;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Cube;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Dimension;
import com.melnenix.spendmanager.components.cube.spi.connection.CubeDataSourceServiceProvider;
import com.melnenix.spendmanager.components.cube.spi.connection.JdbcInfo;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryService;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryServiceProvider;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;
import com.melnenix.spendmanager.framework.database.JdbcDriverUrlTemplate;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessResourceFailureException;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;

/**
 * Knowledge Base Dao Helper class provides helper methods to knowledge base dao implementation classes. 
 */
public class KnowledgeBaseDaoHelper {
    private static final Logger logger = Logger.getLogger(KnowledgeBaseDaoHelper.class);
	/**
	 * Set by the static block when the class loads, so an exception from
	 * CubeRegistryServiceProvider shows up as a class initialization error rather than from any
	 * method here.
	 */
	private static CubeRegistryService cubeRegistry;
	
	static {
		cubeRegistry = CubeRegistryServiceProvider.getCubeRegistry();		
	}

	/**
	 * Looks up the cube's configuration, takes its database JdbcInfo and asks the cube data source
	 * service for the shared data source. Any exception along the way is logged and rethrown as
	 * DaoFailedException.
	 */
	public static DataSource getCubeDataSource(final String cubeId) throws DaoFailedException {
	    DataSource cubeDataSource = null;
	    try {
	        final CubeConfiguration cubeConfig = cubeRegistry.findCubeConfiguration(cubeId);
	        final JdbcInfo jdbcInfo = cubeConfig.getCubeDatabaseJdbcInfo();
	        cubeDataSource = CubeDataSourceServiceProvider.getCubeDataSourceService().getSharedDataSource(jdbcInfo);
        } 
        catch (Exception e) {
            final String message = "Failed to get cube data source";
            logger.error(message, e);
            throw new DaoFailedException(message, e);
        }
        return cubeDataSource;
	}
	
	/**
	 * Obtains KB datasource.
	 * 
	 * @return DataSource KB datasource
	 * @throws DaoFailedException error while obtaining KB datasource.
	 */
	public static DataSource getKnowledgeBaseDataSource() throws DaoFailedException {
		// Unlike getCubeDataSource, nothing here is caught, so configuration or data source errors
		// propagate as they are rather than as the declared DaoFailedException.
		DataSource kbDataSource = null;
		EPASSConfig config = EPASSConfig.getInstance();
		String kbServer = config.getStringParameter("epass.sa.kb.server");
		String kbServerPort = config.getStringParameter("epass.sa.kb.server.port");
		final String kbDatabaseName = config.getStringParameter("epass.sa.kb.defaultdb");
		final String kbDatabaseUserName = config.getStringParameter("epass.sa.kb.admin.user");
		final String kbDatabasePassword = config.getStringParameter("epass.sa.kb.admin.password");
		final String kbJdbcTemplate = config.getStringParameter("epass.sa.kb.jdbc.template");
		final String kbJdbcDriver = config.getStringParameter("epass.sa.kb.controldb.drivername");
		JdbcInfo jdbcInfo = new JdbcInfo();
		jdbcInfo.setDriver(kbJdbcDriver);
		// The URL is the configured template filled with server, port and database name; driver,
		// user and password are copied straight from configuration.
		jdbcInfo.setUrl(buildJdbcDriverUrl(kbServer,kbServerPort, kbDatabaseName, kbJdbcTemplate));
		jdbcInfo.setUser(kbDatabaseUserName);
		jdbcInfo.setPassword(kbDatabasePassword);
        kbDataSource = CubeDataSourceServiceProvider.getCubeDataSourceService().getSharedDataSource(jdbcInfo);
        return kbDataSource;
	}
	
	/**
	 * Creates KB version specific table names, and stores in metaDataParameterMap.
	 * 
	 * @param kbType KB type
	 * @param kbVersion KB version
	 * @param metadataParameterMap a map for storing KB metadata parameters
	 */
	public static void populateMetaDataParameters(String kbType, String kbVersion, Map metadataParameterMap){
		// Dots in the version become underscores so the version can be part of a table name:
		// kbType "un_spsc" with version "13.13" gives "un_spsc_publish_instance_13_13" and
		// "un_spsc_publish_concept_13_13".
		String instanceTableName = kbType + "_publish_instance_"+ kbVersion.replace('.','_');
		String conceptTableName = kbType + "_publish_concept_"+ kbVersion.replace('.','_');
		
	    // Entries already in the map under these keys are overwritten; kbVersion must be non-null
	    // or replace throws a NullPointerException.
	    metadataParameterMap.put("concept-table", conceptTableName);
	    metadataParameterMap.put("instance-table", instanceTableName);
	}

	
	/**
	 * Fills the training DAO's parameter map with the dimension table, its system id column and
	 * the match table. When a cube id is given, it also adds the dimension's legacy id column,
	 * taken from the cube's current CMDD model. dimensionName must be non-null, since equals is
	 * called on it.
	 */
	public static void populateMetaDataParametersForTrainingDao(String cubeId, String dimensionName, Map metaDataParameters) {
        String dimensionLegacyIdColumn = null;
	    // With a null cubeId the "dimension-legacy-id-column" key is not written at all; with a
	    // cube id but an unknown dimension or no id column, it is written with a null value.
	    if (cubeId != null) {			
			final CubeConfiguration cubeConfig = cubeRegistry.findCubeConfiguration(cubeId);
			final CubeCmddBuilder cmddBuilder = CubeCmddBuilderProvider.getCubeCmddBuilder();
			final CmddModel cmddModel = cmddBuilder.getCurrentCmddModel(cubeConfig);
			final Cube cube = cmddModel.getCube();
			final Dimension dim = cube.findDimensionByName(dimensionName);
			if (dim != null) {				
				BasicDimensionDbView dbView = dim.getBasicDimensionDbView();
				DbColumn dbColumn = null;
				dbColumn = dbView.getIdColumn();
				if (dbColumn != null) {					
					dimensionLegacyIdColumn = dbColumn.getColumnName();
				}
			}			
			metaDataParameters.put("dimension-legacy-id-column", dimensionLegacyIdColumn);
	    }
        String trainingTableName;
        String defaultDimentionName = EPASSConfig.getInstance().getProperty("epass.sa.ddl.default.unspsc.dimension.name");
        // The dimension named by epass.sa.ddl.default.unspsc.dimension.name uses the fixed table
        // "FACT_class_AUX", and any other name, say "Supplier", gets "Supplier_class_wrt_kb_AUX".
        // KnowledgeBaseDaoProvider.getTrainingDaoImpl reads the same key to pick the training DAO
        // class.
        if (dimensionName.equals(defaultDimentionName)) {
            trainingTableName = "FACT_class_AUX";
        } else {
            trainingTableName = dimensionName + "_class_wrt_kb_AUX";
        }

	    final String dimensionTable = DetailDimensionDbViewHelper.getTableNameFromDimensionName(dimensionName);
	    final String dimensionIdColumn = DetailDimensionDbViewHelper.getSysIdColumnName(dimensionName);
	    
	    metaDataParameters.put("dimension-table", dimensionTable);
        metaDataParameters.put("dimension-id-column", dimensionIdColumn);
        metaDataParameters.put("match-table", trainingTableName);
	}
	
	/**
	 * Takes one connection from the KB data source, turns auto-commit off and wraps it, so every
	 * getConnection on the result returns that same connection and several statements share one
	 * transaction until commitData.
	 */
	public static SingleConnectionDataSource getSingleConnectionKbDataSourceWithAutoCommitFalse() throws DaoFailedException{
       		
		DataSource data_source = KnowledgeBaseDaoHelper.getKnowledgeBaseDataSource(); 
		
		Connection connection = null;
		
		try{
			connection = data_source.getConnection();
			connection.setAutoCommit(false);
		}
		catch(SQLException e){
			// A SQLException here surfaces as Spring's unchecked
			// DataAccessResourceFailureException, not as the declared DaoFailedException.
			throw new DataAccessResourceFailureException("Error while obtaining connection.", e);
		}
		
		// Passed as the suppressClose argument; with false, closing a connection taken from the
		// wrapper closes the underlying connection itself.
		final boolean SUPRESS_CLOSE_TRUE = false;
		final SingleConnectionDataSource singleConnectionDataSource = new SingleConnectionDataSource(connection,SUPRESS_CLOSE_TRUE);
		
		return singleConnectionDataSource;
	}

	/**
	 * A null source is a no-op; a failed commit is logged and rethrown unchecked, and nothing here
	 * rolls back.
	 */
	public static void commitData(SingleConnectionDataSource singleConnectionDataSource){
		try{
			if(singleConnectionDataSource!=null){
				singleConnectionDataSource.getConnection().commit();
			}
		}
		catch(SQLException e){
			logger.error("Error while commiting transaction.", e);
			throw new DataAccessResourceFailureException("Failed to commit transaction.", e);
		}
	}
	
	/**
	 * Ends the wrapper's hold on its connection through resetConnection; null is ignored and any
	 * failure is only logged, so a call from a finally block does not replace an earlier
	 * exception.
	 */
	public static void releaseConnection(SingleConnectionDataSource singleConnectionDataSource){
		try{
			if(singleConnectionDataSource!=null){
				singleConnectionDataSource.resetConnection();
			}
		}
		catch(Exception e){
			logger.error("Error while closing connection.", e);
		}
	}

	/**
	 * @param cubeId Cube ID
	 * @param dimensionName Dimension name
	 * @return Returns Dimension legacy id column name
	 */
	public static String getDimensionLegacyIdColumnName(final String cubeId, final String dimensionName) {
		// The result of findDimensionByName is not checked here, so a dimension name the cube does
		// not have ends in a NullPointerException.
		final Dimension dimension = getCube(cubeId).findDimensionByName(dimensionName);
		return dimension.getBasicDimensionDbView().getIdColumnName();
	}
	
	public static String getCubeName(String cubeId){
		final Cube cube = KnowledgeBaseDaoHelper.getCube(cubeId);
		final String cubeName = cube.getName();
		return cubeName;
	}
	
	/**
	 * @param cubeId Cube ID
	 * @return Gets Cube instance by ID
	 */
    private static Cube getCube(String cubeId) {
		// Resolves the registry configuration, then the current CMDD model built from it;
		// getCubeName and getDimensionLegacyIdColumnName share this path, and
		// populateMetaDataParametersForTrainingDao repeats the same steps inline.
		final CubeConfiguration cubeConfig = cubeRegistry.findCubeConfiguration(cubeId);
		final CubeCmddBuilder cmddBuilder = CubeCmddBuilderProvider.getCubeCmddBuilder();
		final CmddModel cmddModel = cmddBuilder.getCurrentCmddModel(cubeConfig);
		final Cube cube = cmddModel.getCube();
		return cube;
	}	

	private static String buildJdbcDriverUrl(
			String host, 
			String port, 
			String database, 
			String jdbcDriverUrlTemplate) 
	{
		// The template is parsed anew on each call and filled with host, port and database in that
		// order.
		JdbcDriverUrlTemplate t = new JdbcDriverUrlTemplate(jdbcDriverUrlTemplate);
        return t.parse(host, port, database);
    }
}
