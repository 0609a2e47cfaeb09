/*
 * Resolves a cube id through the shared cube registry and the CMDD builder's current model to read
 * table and column names for the cube's fact and dimensions, either returned one at a time or
 * written into caller-supplied attribute maps under fixed string keys. Other names, such as
 * rollup, rule, training-set and auxiliary tables, are built from a dimension name plus fixed
 * suffixes, without reading the model. It also hands out the cube's data source, or a single
 * connection with auto-commit off that the caller must later pass to releaseConnection. Every
 * model lookup repeats the registry and builder steps, and the only shared state is the static
 * registry.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.dao;

import com.melnenix.spendmanager.components.cube.spi.cmdd.CubeCmddBuilder;
import com.melnenix.spendmanager.components.cube.spi.cmdd.CubeCmddBuilderProvider;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.BasicDimensionDbView;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.BasicFactDbView;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.BasicFactDbViewHelper;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.DbColumn;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.DetailDimensionDbViewHelper;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Cube;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Dimension;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Fact;
import com.melnenix.spendmanager.components.cube.spi.cmdd.links.DimensionLink;
import com.melnenix.spendmanager.components.cube.spi.connection.CubeDataSourceServiceProvider;
import com.melnenix.spendmanager.components.cube.spi.connection.JdbcInfo;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryService;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryServiceProvider;
import com.melnenix.spendmanager.components.cube.spi.services.DimensionSystemNodeValuesProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.DimentionTableInfo;
import com.melnenix.spendmanager.constants.jobs.AppJobType;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;
import com.melnenix.spendmanager.utility.SqlUtils;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessResourceFailureException;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;

/**
 * This class represents information about all the Medatadata
 * This provides as information abstract.
 *  All the details about column names and table names can be obtained from this 
 */
public class DataEnrichmentDaoHelper {
	
	private static final Logger logger = Logger.getLogger(DataEnrichmentDaoHelper.class);
	
	/**
	 * Fetched once when the class loads and then shared by every static method, so each cube
	 * lookup below goes through this one registry instance.
	 */
	private static CubeRegistryService cubeRegistry  = CubeRegistryServiceProvider.getCubeRegistry();
	
	
	/**
	 * Goes from cube configuration to its JDBC info, then asks the data source service for the
	 * shared data source matching that info. Any failure, including a NullPointerException when no
	 * configuration is found, is logged and rethrown as DaoFailedException.
	 */
	public static DataSource getCubeDataSource(String cubeId) throws DaoFailedException{
		DataSource cubeDataSource=null;
		 try {
			 
			CubeConfiguration cubeConfig = cubeRegistry.findCubeConfiguration(cubeId);
			//obtain spend data source
			JdbcInfo jdbcInfo=cubeConfig.getCubeDatabaseJdbcInfo();
			cubeDataSource=CubeDataSourceServiceProvider.getCubeDataSourceService().getSharedDataSource(jdbcInfo);
			return cubeDataSource;
		} catch (Exception e) {
			String message = "Failed to get cube data source";
			logger.error(message, e);
			throw new DaoFailedException(message,e);
		}
	 }
	/**
	 * 
	 * @param cubeId
	 * @param dimensionName
	 * @return
	 */
	public static boolean isForeignKeyColumnPresent(String cubeId, String dimensionName) throws DaoFailedException{
		
		// Stays false when the model has no cube, when the dimension name is unknown, or when the
		// dimension reports no foreign key from the fact. Only lookup failures raise
		// DaoFailedException.
		boolean isForeignKeyColumnPresent=false;	
		try {
			CubeConfiguration cubeConfig=null;
			cubeConfig = cubeRegistry.findCubeConfiguration(cubeId);
			CubeCmddBuilder cmddBuilder = CubeCmddBuilderProvider.getCubeCmddBuilder();
			CmddModel cmddModel=cmddBuilder.getCurrentCmddModel(cubeConfig);
			Cube cube = cmddModel.getCube();
			// A null cube is not treated as an error here; the method just returns false.
			if(cube!=null) {
				Dimension dim = cube.findDimensionByName(dimensionName);
				if(dim!=null && dim.isFkFromFactExists()) {
					isForeignKeyColumnPresent=true;
				}else {
					isForeignKeyColumnPresent=false;
				}

			}					
		} catch (Exception e) {
			String message = "Failed to get foreign key infos.";
			logger.error(message, e);
			throw new DaoFailedException(message,e);
		}
		 return isForeignKeyColumnPresent;
	}
	
	/**
	 *  
	 * @param cubeId
	 * @param dimensionName
	 * @return
	 */
	public static boolean isLegacyIdColumnSupported(String cubeId, String dimensionName) throws DaoFailedException {
		// Returns true only when the dimension exists and formatting its id column name gives a
		// non-null string. An unknown dimension gives false; an exception during the lookup is
		// wrapped in DaoFailedException.
		String dimensionLegacyIdColumn = null;
		try {
			Cube cube = getCube(cubeId );
			Dimension dim = cube.findDimensionByName(dimensionName);
			if(dim != null) {
				DbColumn dbColumn = dim.getBasicDimensionDbView().getIdColumn();
				String primaryColumnName = dbColumn.getColumnName();
				dimensionLegacyIdColumn = SqlUtils.formatEntityForSQL(primaryColumnName);
			}
		} catch (Exception e) {
			String message = "Failed to get dimensionLegacyIdColumnName.";
			logger.error(message, e);
			throw new DaoFailedException(message,e);
		}
		// The formatted column name is used only for this null test and is then dropped.
		return (null != dimensionLegacyIdColumn);
	}
	/**
	 * 
	 * @param metaDataAttributes
	 * @param cubeId
	 */
	public static void populateFactMetadataParameters(Map<String,Object> metaDataAttributes, String cubeId) throws DaoFailedException{
		// A null cube id leaves the map untouched and throws nothing. Otherwise the three fact
		// keys are written, replacing any existing values under those keys.
		if(cubeId !=null) {
			try {
				Cube cube = getCube(cubeId );
				Fact fact = cube.getFact();
				BasicFactDbView factDbView = fact.getBasicFactDbView();
				String factTable = factDbView.getTableName();
				String factIdColumn = factDbView.getFactSysIdColumn().getColumnName();
				String spendColumnName = factDbView.getDefaultMeasureColumn().getColumnName();
				metaDataAttributes.put("fact-table",factTable);
				metaDataAttributes.put("fact-id-column",factIdColumn);
				metaDataAttributes.put("fact-spend-column",spendColumnName);
				
			} catch (Exception exception) {
				String message = "Failed to populate metadat information.";
				logger.error(message, exception);
				throw new DaoFailedException(message,exception);

			}
		}
	}
	/**
	 *  			    		
	 * @param metaDataAttributes
	 * @param cubeId 
	 * @param dimensionName
	 * @throws DaoFailedException
	 */
	public static void populateMetaDataParameters(Map<String,Object> metaDataAttributes, String cubeId, String dimensionName) throws DaoFailedException {
		// Dimension column names come from the model only when the cube id is non-null and the
		// dimension is found. The detail table, id columns, rollup and rule entries below are
		// derived from the dimension name alone, so they are put even when the cube id is null.
		try {
			if(cubeId !=null) {
				Cube cube = getCube(cubeId );
				Dimension dim = cube.findDimensionByName(dimensionName);
				if(dim != null) {
					BasicDimensionDbView  dbView = dim.getBasicDimensionDbView();
					String dimensionLegacyIdColumn = dbView.getIdColumnName();
					String dimensionLegacyParentIdColumn = dbView.getParentIdColumnName();
					String dimensionNameColumn = dbView.getNameColumnName();
					String descriptionColumn = dbView.getDescriptionColumnName();
					metaDataAttributes.put("dimension-name-column", dimensionNameColumn);
					metaDataAttributes.put("dimension-desc-column", descriptionColumn);
					metaDataAttributes.put("dimension-legacy-id-column", dimensionLegacyIdColumn);
					metaDataAttributes.put("dimension-legacy-parent-id-column", dimensionLegacyParentIdColumn);
				}
			}
			String dimensionTable = DetailDimensionDbViewHelper.getTableNameFromDimensionName(dimensionName);
			String dimensionIdColumn =  DetailDimensionDbViewHelper.getSysIdColumnName(dimensionName);
			String dimensionParentIdColumn = DetailDimensionDbViewHelper.getParentSysIdColumnName();
			metaDataAttributes.put("dimension-table", dimensionTable);
			metaDataAttributes.put("dimension-id-column", dimensionIdColumn );
			metaDataAttributes.put("dimension-parent-id-column",dimensionParentIdColumn);
			//added for rollup related tables
			String rollupTable=dimensionName+"_spend_rollups";
			metaDataAttributes.put("rollup-table", rollupTable);
			String clusterRollupTable=dimensionName+"_cluster_spend_rollups";
			metaDataAttributes.put("cluster-rollup-table", clusterRollupTable);
			
			// The rule sys-id column is derived from the name with "_Rules" appended, while the
			// rule table is the detail table name with "_Rules" appended. The parent sys-id helper
			// takes no argument, so the rule parent column is the same as the dimension's.
			String ruleDimensionName = dimensionName+"_Rules";
			String ruleDimensionIdColumn =  DetailDimensionDbViewHelper.getSysIdColumnName(ruleDimensionName);
			String ruleDimensionParentIdColumn = DetailDimensionDbViewHelper.getParentSysIdColumnName();
			metaDataAttributes.put("rule-dimension-table",dimensionTable+"_Rules");
			metaDataAttributes.put("rule-dimension-id-column", ruleDimensionIdColumn );
			metaDataAttributes.put("rule-dimension-parent-id-column",ruleDimensionParentIdColumn);
			
			// Runs last. If it throws, for example because the dimension has no link from the
			// fact, the keys above are already in the map, so after a DaoFailedException the map
			// may be partly filled.
			populateFactDimensionLegacyIdColumn(cubeId,dimensionName,metaDataAttributes);	
		} 
		catch (Exception exception) {
			String message = "Failed to populate metadat information.";
			logger.error(message, exception);
			throw new DaoFailedException(message,exception);
		}
		
	}
	
	/**
	 * 
	 * Gets the ConnectionDataSource with autocommit set as false
	 * 
	 * @param cubeId
	 * @return
	 * @throws DaoFailedException 
	 */
	public static SingleConnectionDataSource getSingleConnectionDataSourceWithAutoCommitFalse(String cubeId) throws DaoFailedException{
		
		// Takes one connection from the cube's data source and turns off auto-commit, so
		// statements run through the returned data source share one transaction. This method never
		// commits or rolls back; that is left to the caller before releaseConnection.
		DataSource dataSource = getCubeDataSource(cubeId);
		
		Connection connection = null;
		try {			
			connection = dataSource.getConnection();
			connection.setAutoCommit(false);					
		} catch (SQLException e) {
			// The SQLException becomes Spring's unchecked DataAccessResourceFailureException, not
			// DaoFailedException, so callers catching only DaoFailedException will not see it.
			throw new DataAccessResourceFailureException("Error while obtaining connection.", e);
		}			
		boolean SUPRESS_CLOSE_TRUE = true;
		// With suppressClose true, Spring hands out close-suppressing proxies, so code that closes
		// the connection after each statement does not end the shared connection or its
		// transaction.
		SingleConnectionDataSource singleConnectionDataSource = new SingleConnectionDataSource(connection, SUPRESS_CLOSE_TRUE);				
		return  singleConnectionDataSource;
	}
	
	
	/**
	 * @param singleConnectionDataSource
	 */
	public static void releaseConnection(SingleConnectionDataSource singleConnectionDataSource){
		/**
		 * Close the connection. 
		 */
		try{				
			// Spring's resetConnection closes the underlying connection and clears it from the
			// wrapper. Any failure, including a null argument, is only logged, so the caller never
			// sees an exception here.
			singleConnectionDataSource.resetConnection();
		}catch(Exception e){
			logger.error("Error while closing connection.", e);
		}	
	}

	/**
	 * 
	 * @param cubeId
	 * @param dimensionName
	 * @param metaDataAttributes
	 * @throws Exception
	 */
	private static void populateFactDimensionLegacyIdColumn(String cubeId, String dimensionName,
			Map<String, Object> metaDataAttributes) throws Exception {
		
		// Follows dimension to its id, then to the fact's link for that id, the link's id field
		// for the owner, the fact field name and finally the fact view's column. An unknown
		// dimension or a missing link causes a NullPointerException that reaches the caller
		// unwrapped. A null cube id writes nothing.
		if(cubeId !=null) {
			CubeConfiguration cubeConfig = cubeRegistry.findCubeConfiguration(cubeId);
			CubeCmddBuilder cmddBuilder = CubeCmddBuilderProvider.getCubeCmddBuilder();
			CmddModel cmddModel = cmddBuilder.getCurrentCmddModel(cubeConfig);
			Cube cube = cmddModel.getCube();
			Dimension dimension=cube.findDimensionByName(dimensionName);
			// Uses the link's id field, not its sys-id field as
			// getDimensionFkSystemColumnNameInFact does, so this gives the fact column holding the
			// dimension's legacy id.
			DimensionLink link = cube.getFact().findDimensionLink(dimension.getDimensionId());
			String fieldId =link.getIdFieldForLinkOwner();
			String fieldName = cube.getFact().findFieldNameById(fieldId);
			String legacyColumnName=cube.getFact().getBasicFactDbView().getColumnName(fieldName);
			metaDataAttributes.put("fact-dimension-legacy-id-column",legacyColumnName);
	
		}
	}
	/**
	 * 
	 * @param versionInfoString
	 * @return
	 */
	public static String parseKnowledgeBaseVersionNumber(String versionInfoString){
		// Returns the text between the first "(" and the first ")", for example "KB (3.1)" gives
		// "3.1". Without "(" the input is returned unchanged. A null input throws
		// NullPointerException, and a ")" that is missing or placed before "(" makes substring
		// throw.
		String kbVersionNumber = versionInfoString;
		if(versionInfoString.indexOf("(")!=-1 ){
			kbVersionNumber = versionInfoString.substring(versionInfoString.indexOf("(") + 1, versionInfoString.indexOf(")") );
		}
		return kbVersionNumber;
	}
	/**
	 * 
	 * @param dimensionName
	 * @return
	 */
	public static String getSpendRollupTableName(String dimensionName) {		
		// The name is formatted before the suffix is added, so "Supplier" gives the formatted name
		// followed by "_spend_rollups".
		String spendRollupTableName=SqlUtils.formatEntityForSQL(dimensionName) +"_spend_rollups";
		return spendRollupTableName;
	}
	
			
	/**
	 * 
	 * @param dimensionName
	 * @param jobType
	 * @return
	 */
	public static String getAuxiliaryDimTabName(String dimensionName, int jobType) {
		// The result always begins with the formatted dimension name, and at most one suffix is
		// appended after it.
		StringBuilder auxiliaryTableName = new StringBuilder();
		auxiliaryTableName.append(SqlUtils.formatEntityForSQL(dimensionName));
		// Matches either the single or the composite job type constant. parseInt throws if a
		// constant is not numeric. For any other job type only the formatted dimension name is
		// returned, with no suffix.
		if ((jobType == Integer.parseInt(AppJobType.JT_DimensionClassificationWrtKnowledgeBaseJob))|| (jobType ==Integer.parseInt(AppJobType.JT_CompositeDimensionClassificationWrtKnowledgeBaseJob))) {
			auxiliaryTableName.append("_class_wrt_kb_AUX");
		} else if ((jobType == Integer.parseInt(AppJobType.JT_DimensionClassificationWrtExistingDimensionJob)) ||(jobType ==Integer.parseInt(AppJobType.JT_CompositeDimensionClassificationWrtExistingDimensionJob)) ) {
			auxiliaryTableName.append("_class_wrt_ext_dim_AUX");
		}
		return auxiliaryTableName.toString();
	}
	
	public static String getSystemIdColumnName(String dimensionName) {
		// Derived from the dimension name only, with no cube lookup.
		String sysIdColumnName = DetailDimensionDbViewHelper.getSysIdColumnName(dimensionName);
		return sysIdColumnName;
	}
    /*
     * Returns the fact system id column name.
     */
	public static String getFactSystemIdColumnName(String factName) {
		// Derived from the fact name only, with no cube lookup.
		String sysIdColumnName = BasicFactDbViewHelper.getSysIdColumnName(factName);
		return sysIdColumnName;
	}

	/**
	 * 
	 * @param dimensionName
	 * @return
	 */
	public static String getParentSystemIdColumnName(String dimensionName) {
		// The dimension name is ignored; every dimension gets the same parent sys-id column name.
		String sysIdColumnName = DetailDimensionDbViewHelper.getParentSysIdColumnName();
		return sysIdColumnName;
	}
	/**
	 * 
	 * @param dimensionName
	 * @return
	 */
	public static String getDimensionLegacyIdColumnName(String cubeId,String dimensionName) {
		// No null check: an unknown dimension throws an unchecked NullPointerException rather than
		// a DaoFailedException.
		Dimension dimension  = getCube(cubeId ).findDimensionByName(dimensionName);
		return dimension.getBasicDimensionDbView().getIdColumnName();
	}
	/**
	 * 
	 * @param dimensionName
	 * @return
	 */
	public static String getDimensionLegacyParentIdColumnName(String cubeId,String dimensionName) {
		// As above, an unknown dimension throws NullPointerException.
		Dimension dimension  = getCube(cubeId ).findDimensionByName(dimensionName);
		return dimension.getBasicDimensionDbView().getParentIdColumnName() ;
	}
	/**
	 * 
	 * @param dimensionName
	 * @return
	 */
	public static String getDimensionNameColumnName(String cubeId,String dimensionName) {
		// Unlike its neighbours, an unknown dimension gives null here instead of an exception.
		String nameColumnName =null;
		Dimension dimension  = getCube(cubeId ).findDimensionByName(dimensionName);
		if(dimension!=null) {
			nameColumnName = dimension.getBasicDimensionDbView().getNameColumnName() ;
		}
		return nameColumnName;
	}
	/**
	 * 
	 * @param dimensionName
	 * @return
	 */
	public static String getTrainingSetTableName(String dimensionName) {
		// For a dimension "Commodity" the result is the formatted name followed by
		// "_training_set".
		return SqlUtils.formatEntityForSQL(dimensionName) +"_training_set";
	}
	/**
	 * 
	 * @param target
	 * @param kbVersionInfo
	 * @return
	 */
	public static String getKbTrainingSetTableName(String target, String kbVersionInfo) {
		// Takes the text between the parentheses as parseKnowledgeBaseVersionNumber does, but
		// without its fallback. With no "(", the start index becomes 0, and with no ")" substring
		// throws. Dots become underscores, so target "Commodity" and info "KB (3.1)" give "3_1"
		// and then the formatted "Commodity", "_", "3_1", "_training_set".
		String kbVersion = kbVersionInfo.substring(kbVersionInfo.indexOf("(") + 1, kbVersionInfo.indexOf(")") );
		kbVersion=kbVersion.replace('.', '_');
		StringBuilder auxiliaryTableName = new StringBuilder();
		auxiliaryTableName.append(SqlUtils.formatEntityForSQL(target));
		auxiliaryTableName.append("_");
		auxiliaryTableName.append(SqlUtils.formatEntityForSQL(kbVersion));
		auxiliaryTableName.append("_training_set");
		return auxiliaryTableName.toString(); 
		
	}
	/**
	 * 
	 * @param cubeId
	 * @param dimensionName
	 * @return
	 */
	public static String getDimensionFkSystemColumnNameInFact(String cubeId,String dimensionName) {
		// Follows the same chain as populateFactDimensionLegacyIdColumn but through the link's
		// sys-id field, giving the fact's foreign key column for the dimension's system id. An
		// unknown dimension or a missing link throws NullPointerException.
		Cube cube         =   getCube(cubeId );
		Fact    fact   =   cube.getFact();
		Dimension                  dim            =   cube.findDimensionByName(dimensionName);
		DimensionLink dimensionLink  =   fact.findDimensionLink(dim.getDimensionId());
		String              fkFieldId         =   dimensionLink.getSysIdFieldForLinkOwner();
		String              fkFieldName       =   fact.findFieldNameById(fkFieldId);
		String              fkColumnName      =   fact.getBasicFactDbView().getColumnName(fkFieldName);
		return fkColumnName;
	}
	/**
	 * 
	 * @return
	 */
	public static String getFactTableName(String cubeId) {
		// The cube's single fact table name, read through the current model on every call.
		return getCube(cubeId ).getFact().getBasicFactDbView().getTableName();
	}
	/**
	 * 
	 * @param dimensionName
	 * @return
	 */
	public static String getDimensionDescriptionColumnName(String cubeId,String dimensionName) {
		Dimension dimension  = getCube(cubeId ).findDimensionByName(dimensionName);
		return dimension.getBasicDimensionDbView().getDescriptionColumnName() ;
	}	
	/**
	 * 
	 * @param cubeId
	 * @return
	 */
	public static Cube getCube(String cubeId ) {
		// Repeats the registry lookup and the builder call each time; nothing is cached in this
		// class. The cube may be null, and callers in this class dereference it without a check.
		CubeConfiguration   cubeConfig  = cubeRegistry.findCubeConfiguration(cubeId);
		CubeCmddBuilder     cmddBuilder = CubeCmddBuilderProvider.getCubeCmddBuilder();		
		CmddModel           cmddModel   = cmddBuilder.getCurrentCmddModel(cubeConfig);
		Cube cube        = cmddModel.getCube
	                ();
		return cube;
	}
	
	/**
	 * This will create a map that has table names as key and values. And they keys are lower case.
	 * It can be used to map a lower case table name back to the correct table name.
	 * 
	 * @param cubeId
	 * @return
	 */
	public static Map<String, String> getCaseSensitiveTableNameMap(String cubeId ){
		// Two tables whose names differ only by case collapse to one key, and the later put wins.
		// The fact table is put last, so it replaces a dimension table with the same lowercased
		// name. "Supplier_Dim" becomes the key "supplier_dim". toLowerCase uses the default
		// locale.
		Map<String, String> ret = new HashMap<String, String>();		
		Cube cube        = getCube(cubeId );
		List<Dimension> dimensions = cube.getDimensions();
		String tableName = null;
		for(Dimension dimension: dimensions ){
			tableName = dimension.getBasicDimensionDbView().getTableName();
			ret.put(tableName.toLowerCase(), tableName);
		}
		
		tableName = cube.getFact().getBasicFactDbView().getTableName();
		ret.put(tableName.toLowerCase(), tableName);
		
		return ret;
	}
	/**
	 *  To get Not eligible Dimensions for Rule Based Mapping 
	 * @param cubeId
	 * @return
	 */
	public static List<String> getDimensionsNotEligibaledForRuleBasedMappings(String cubeId){
		 List<String> dimensionList = new ArrayList<String>();
		 Cube                  cube  = getCube(cubeId);	
		 for(Dimension dimension :cube.getDimensions()) {
			 if(! dimension.isRuleBasedMappingEnabled()) {
				 // Names are passed through formatEntityForSQL, so this list holds SQL-formatted
				 // names, while getDimensionNameList returns the raw names.
				 dimensionList.add(SqlUtils.formatEntityForSQL(dimension.getDimensionName()));
			 }
		 }
		return dimensionList;		
	}
	/**
	 * 
	 * @param cubeId
	 * @param dimensionName
	 * @return
	 */
	public static Map<String,String> getDimensionTableColumns(String cubeId,String dimensionName){		
		Cube                  cube                  =   getCube(cubeId );
		Dimension             dimension        =   cube.findDimensionByName(dimensionName);
		String legacyIdColumnName    = dimension.getBasicDimensionDbView().getIdColumnName();
		String legacyParentIdColumnName  = dimension.getBasicDimensionDbView().getParentIdColumnName();
		String nameColumnName           = dimension.getBasicDimensionDbView().getNameColumnName();
		String descriptionColumnName    = dimension.getBasicDimensionDbView().getDescriptionColumnName();	
		Map<String,String>   dimensionColumnsMap     = new HashMap<String, String>();
		dimensionColumnsMap.put("dimensionNameColumnName",           nameColumnName);
		dimensionColumnsMap.put("dimensionDescColumnName",    descriptionColumnName);
		dimensionColumnsMap.put("dimensionIdColumnName",               legacyIdColumnName);
		dimensionColumnsMap.put("dimensionPidColumnName",             legacyParentIdColumnName);
		
		return dimensionColumnsMap;		
	}
	/**
	 * 
	 * @param cubeId
	 * @return
	 */
	public static List<String> getDimensionNameList(String cubeId){
		// Raw dimension names, in the order the cube lists its dimensions.
		Cube cube =getCube(cubeId);
		List<Dimension>  dimensions = cube.getDimensions();
		List<String> dimensionNameList = new ArrayList<String>();
		for(Dimension dimension:dimensions) {
		   dimensionNameList.add(dimension.getDimensionName());			
		}
		return dimensionNameList;		
	}
	/**
	 * 
	 * @param dimensionName
	 * @return
	 */
	public static String  getUncategorizedNodeSysIdForGivenDimension(String dimensionName ){
		// Looked up by dimension name alone through the per-dimension service; no cube id is
		// involved.
		return DimensionSystemNodeValuesProvider.getService(dimensionName).getUncategorizedNodeSysId();	
	}
	/**
	 * 
	 * @param dimensionName
	 * @return
	 */
	public static String  getUncategorizedNodeIdForGivenDimension(String dimensionName ){
		return DimensionSystemNodeValuesProvider.getService(dimensionName).getUncategorizedNodeId();	
	}
	
	/**
	 * 
	 * @param cubeId
	 * @return
	 */
	public static JdbcInfo getJdbcInfo(String cubeId ){
		// Returns the connection details only; no data source or connection is opened.
		CubeConfiguration   cubeConfig  = cubeRegistry.findCubeConfiguration(cubeId);
		JdbcInfo  jdbcInfo  =cubeConfig.getCubeDatabaseJdbcInfo();
		return jdbcInfo;		
	}
	/**
	 * 
	 * @param cubeId
	 * @return
	 */
	public static CubeConfiguration getCubeConfiguration(String cubeId ){
		return cubeRegistry.findCubeConfiguration(cubeId);		
	}

	/**
	 * 
	 * @param cubeId
	 * @param dimensionName
	 * @return
	 */
	public static boolean isDefaultUnspscDimension(String cubeId, String dimensionName) {
		// An unknown dimension throws NullPointerException.
		return getCube(cubeId).findDimensionByName(dimensionName).isDefaultDimension();
	}
	
	/**
	 * Get olap column names
	 * @param cubeId
	 * @param dimensionName
	 * @return
	 */
	public static List<String> getOlapColumnNames(String cubeId,String dimensionName) {
		Cube                  cube                  =   getCube(cubeId );
		Dimension             dimension        =   cube.findDimensionByName(dimensionName);
		// An unknown dimension throws NullPointerException.
		return dimension.getFieldNamesThatCanBeReferences();
	}
	/**
	 * 
	 * @param cubeId
	 * @return
	 */
	public static String getCubeName(String cubeId){
		return getCube(cubeId ).getName();
		
	}

	public static Map<String, DimentionTableInfo> getDimensionNameAndSysIdMap(String cubeId ){
		// Keyed by lowercased dimension name, so names differing only by case keep only the last
		// dimension seen. Each value pairs the dimension table with its sys-id column.
		Map<String, DimentionTableInfo> results = new HashMap<String, DimentionTableInfo>();		
		Cube cube = getCube (cubeId);
		
		 List<Dimension> dimensions = cube.getDimensions();
		 String dimensionName = null;
		 String sysIdColumnName = null;
		 for(Dimension dimension: dimensions ){
			dimensionName = dimension.getDimensionName();
			BasicDimensionDbView dbView = dimension.getBasicDimensionDbView();
			sysIdColumnName = dbView.getSysIdColumnName();
			DimentionTableInfo dimensioninfo = new DimentionTableInfo(dbView.getTableName(),sysIdColumnName);			
			 results.put(dimensionName.toLowerCase(), dimensioninfo);
		 }		
		
		return results; 
	}

	/**
	 * This returns the default values for the not null columns.
	 * 
	 * @param cubeId
	 * @param dimensionName
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static Map getDefaultValuesForNonNullableColumns(String cubeId, String dimensionName){
		// Only non-nullable columns are kept, each mapped to its declared default, which may
		// itself be null. For columns A (not null, default 'x'), B (nullable) and the sys-id
		// column (not null), the result is {A: 'x'}, because the sys-id entry is removed after the
		// loop.
		Map defaultValues = new HashMap();		
		Cube cube = getCube(cubeId);
		Dimension dimension = cube.findDimensionByName(dimensionName);
		
		List<DbColumn> dbColumns = dimension.getBasicDimensionDbView().getColumns();		
		for(DbColumn dbColumn : dbColumns){
			if(!dbColumn.isNullable()){
				String columnsName = dbColumn.getColumnName();
				String defaultValue = dbColumn.getDefaultValue();
				defaultValues.put(columnsName, defaultValue);
			}
		}
		
		/*
		 * There is no point in sending the sysid column  
		 * as it will end up having a default value. 
		 */
		String sysIdColumnName = dimension.getBasicDimensionDbView().getSysIdColumnName();
		defaultValues.remove(sysIdColumnName);
		
		return defaultValues;
	}
		
	
}
