/*
 * Builds the cube's monthly spend fact table in the cube's own database and manages its indexes,
 * sending plain SQL strings through PublisherUtil or Spring's JdbcTemplate. generateTable issues
 * one CREATE TABLE for fact_spend_transaction_month with a count column, each measure column of
 * the fact's detail view, and one integer id column per cube dimension plus DIMTIME_ID.
 * createIndexes then adds a plain index on each of those id columns in a single ALTER TABLE, so
 * the table must already exist. Each public method gets a data source for the cube id and releases
 * it in a finally block.
 */
package com.melnenix.spendmanager.components.publishing;

import com.fendano.BusinessLogic.Helper.Publisher.PublisherUtil;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.DbColumn;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.DetailDimensionDbViewHelper;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Cube;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Fact;
import com.melnenix.spendmanager.components.publishing.dao.CubePublishingDaoHelper;
import com.melnenix.spendmanager.components.publishing.spi.PublishingException;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;

public class GenerateFactTable implements GenerateTableInterface 
{
	private static Logger logger = Logger.getLogger(GenerateFactTable.class);
	private Cube cube;
	/**
	 * Taken from the cube once, at construction; the measure columns of its detail view become
	 * columns of the created table.
	 */
	private Fact fact;
	
	public GenerateFactTable(Cube sourceCube) throws PublishingException 
	{
		cube   = sourceCube;
		fact   = sourceCube.getFact();
	}
	
	
	public void createIndexes() throws PublishingException 
	{
		logger.debug("creating indexes for fact tables...");
		
		DataSource dataSource = null;
		try {						
			// Only DaoFailedException is wrapped below; the finally block releases the source
			// either way, passing null if acquisition itself failed.
			dataSource = CubePublishingDaoHelper.getCubeDataSource(cube.getCubeId());	
			createTransactionTableMonthIndexes(dataSource);
		} 
		catch (DaoFailedException e) {
			logger.error("EXCEPTION IN CREATING FACT TABLE", e);
			throw new PublishingException("EXCEPTION IN CREATING FACT TABLE",e);
		}
		finally {
			CubePublishingDaoHelper.releaseDataSource(dataSource);
		}

		logger.debug("created indexes for fact tables.");
		}
	public void generateTable() throws PublishingException 
	{
		logger.debug("In generate Fact Tables method ");
		DataSource dataSource = null;
		try {						
			dataSource = CubePublishingDaoHelper.getCubeDataSource(cube.getCubeId());	
			createTransactionTableMonth(dataSource);
		} 
		catch (DaoFailedException e) {
			logger.error("EXCEPTION IN CREATING FACT TABLE", e);
			throw new PublishingException("EXCEPTION IN CREATING FACT TABLE",e);
		}
		finally {
			CubePublishingDaoHelper.releaseDataSource(dataSource);
		}

		logger.debug("Fact tables are created in target database");
	}
	
	
	/**
	 * Not declared by GenerateTableInterface. tableName goes straight into the SQL, so it must be
	 * a valid identifier in the cube database. Any exception, checked or not, is wrapped in
	 * PublishingException.
	 */
	public void disableNonUniqueIndexes(String tableName) throws PublishingException {
		logger.debug("disabling non-unique indexes for table:  " + tableName);
		
		DataSource dataSource = null;
		try {
			dataSource = CubePublishingDaoHelper.getCubeDataSource(cube.getCubeId());	
			JdbcTemplate jdbcTemplate = new JdbcTemplate(dataSource);			
			jdbcTemplate.update("ALTER TABLE " + tableName + " DISABLE KEYS");
		} catch (Exception ex) {
			throw new PublishingException("Error while disabling non-unique indexes for table: " + tableName, ex);
		} finally {
			CubePublishingDaoHelper.releaseDataSource(dataSource);
		}

		logger.debug("disabled non-unique indexes for table:  " + tableName);
	}

	

	public void enableNonUniqueIndexes(String tableName) throws PublishingException {
		logger.debug("enabling non-unique indexes for table:  " + tableName);
		
		DataSource dataSource = null;
		try {
			dataSource = CubePublishingDaoHelper.getCubeDataSource(cube.getCubeId());		
			JdbcTemplate jdbcTemplate = new JdbcTemplate(dataSource);
			jdbcTemplate.update("ALTER TABLE " + tableName + " ENABLE KEYS");
		} catch (Exception e) {
			throw new PublishingException("Error while enabling non-unique indexes for table: " + tableName, e);
		} finally {
			CubePublishingDaoHelper.releaseDataSource(dataSource);
		}

		logger.debug("enabling non-unique indexes for table:  " + tableName);
	}
	
	/**
	 * Fills the three caller-supplied builders in place. Each id column is int (11) NOT NULL
	 * default '0', with DIMTIME_ID added after the dimension columns. Every entry ends with a
	 * comma, so the final one is trimmed at the end. Two dimensions with the same sys id column
	 * name would give a duplicate column, and the CREATE would fail.
	 */
	private void getValuesForTargetTable(StringBuilder measures, StringBuilder dimensionIds, StringBuilder indexes) 
	{	
		String dimensionIdDataType = "int (11)";
		String dimensionIdDefaultValue =  " NOT NULL default '0'";
		appendMeasureColumns(measures);
		
		String [] dimensionNames = PublisherUtil.getDimensionNames(cube);
		for (String dimensionName : dimensionNames) {
			String columnName = DetailDimensionDbViewHelper.getSysIdColumnName(dimensionName);
			dimensionIds.append(columnName).append(" ").append(dimensionIdDataType).append(dimensionIdDefaultValue).append(",");
			
	
			String indexName = getIndexNameForColumn(columnName);
			indexes.append(" KEY ").append(indexName).append(" (").append(columnName).append(") ,");
		}
		// add dimTimeId as dimensionIds
		dimensionIds.append("DIMTIME_ID").append(" ").append(dimensionIdDataType).append(dimensionIdDefaultValue).append(",");
		
		
		String indexName = getIndexNameForColumn("DIMTIME_ID");
		indexes.append(" KEY ").append(indexName).append(" (").append("DIMTIME_ID").append(") ,");
		
		
		
		PublisherUtil.removeLastComma(indexes);
		PublisherUtil.removeLastComma(dimensionIds);
		}
	
	/**
	 * Keeps only columns flagged as measures, each with its data type from the view and NOT NULL
	 * default '0'.
	 */
	private StringBuilder appendMeasureColumns(StringBuilder query ) 
	{
		String defaultValue =  " NOT NULL default '0'";
		for(DbColumn dbColumn : fact.getDetailFactDbView().getColumns()) {
			
			
			if (dbColumn.isMeasureColumn()) {
				query.append(dbColumn.getColumnName()).append(" "+dbColumn.getDataType()+" ").append(defaultValue).append(",");
			}
		}
		return PublisherUtil.removeLastComma(query);	}
	/**
	 * For one measure M of type decimal(18,2) and one id column A, the result is CREATE TABLE
	 * fact_spend_transaction_month(MEASURE_COUNT decimal(10,0) NOT NULL default '0',M
	 * decimal(18,2)  NOT NULL default '0',A int (11) NOT NULL default '0',DIMTIME_ID int (11) NOT
	 * NULL default '0').
	 */
	private void createTransactionTableMonth(DataSource dataSource) throws PublishingException 
	{
		logger.debug(" Start of the createTransactionTableMonth method ");
		StringBuilder transactionMonthTable = new StringBuilder();
		transactionMonthTable.append("CREATE TABLE ").append("fact_spend_transaction_month").append("(")
		.append("MEASURE_COUNT").append(" decimal(10,0) NOT NULL default '0',");
		
		StringBuilder measures = new StringBuilder();
		StringBuilder tableIndexes = new StringBuilder();
		StringBuilder dimensionIds = new StringBuilder();
		getValuesForTargetTable(measures, dimensionIds, tableIndexes);
		// This comma joins the measure list to the id list, since both came back without their
		// trailing comma.
		transactionMonthTable.append(measures).append(",");
		transactionMonthTable.append(dimensionIds).append(")");
		
		PublisherUtil.createTable(dataSource, transactionMonthTable.toString(), "EXCEPTION IN CREATING FACT TABLE");
	}
	
	/**
	 * Sends the ALTER statement through the same PublisherUtil.createTable helper that the CREATE
	 * uses.
	 */
	private void createTransactionTableMonthIndexes(DataSource dataSource) throws PublishingException {
		logger.debug("creating indexes for table:  " + "fact_spend_transaction_month");
		
		StringBuilder query = buildCreateIndexesStatementForDimensionIds("fact_spend_transaction_month");
		
		PublisherUtil.createTable(dataSource, query.toString(), "EXCEPION IN CREATING FACT TABLE INDEXES");
		logger.debug("created indexes for table:  " + "fact_spend_transaction_month");
	}
	
	/**
	 * With id columns A and B, this gives "ALTER TABLE fact_spend_transaction_month  ADD INDEX
	 * A_INDEX (A), ADD INDEX B_INDEX (B), ADD INDEX DIMTIME_ID_INDEX (DIMTIME_ID)". Dimension
	 * order follows PublisherUtil.getDimensionNames.
	 */
	private StringBuilder buildCreateIndexesStatementForDimensionIds(String tableName) {
		StringBuilder query = new StringBuilder();
		
		query.append("ALTER TABLE ").append(tableName).append(" ");
		
		String [] dimensionNames = PublisherUtil.getDimensionNames(cube);
		// The flag is always false here, so each clause is a plain ADD INDEX.
		final boolean UNIQUE_FALSE = false;
		for (String dimensionName : dimensionNames) {
			String columnName = DetailDimensionDbViewHelper.getSysIdColumnName(dimensionName);
			appendAddIndexClause(query, columnName, UNIQUE_FALSE);
		}
		
		appendAddIndexClause(query, "DIMTIME_ID", UNIQUE_FALSE);
		
		return PublisherUtil.removeLastComma(query);
	}
	
	private void appendAddIndexClause(StringBuilder query, String indexColumnName, boolean unique) {
		String indexName = getIndexNameForColumn(indexColumnName);
		query.append(unique ? " ADD UNIQUE INDEX " : " ADD INDEX ")
		.append(indexName)
		.append(" (").append(indexColumnName).append("),");
	}
	
	/**
	 * Both the KEY clauses and the ALTER statement derive index names here, so they match; for
	 * example, DIMTIME_ID becomes DIMTIME_ID_INDEX.
	 */
	private String getIndexNameForColumn(String columnName) {
		return columnName + "_INDEX";
	}

	}
