/*
 * Prepares the destination database for a published cube and creates its tables. setParameters
 * must be called first: it keeps the cube and runs CREATE DATABASE IF NOT EXISTS on the root
 * connection from DestinationCubeInfo, so a database left by an earlier run is reused. Each
 * generate method then builds a generator for the stored cube, and cleanPublishCubeInfo clears the
 * published tables through CleanPublishCubeInfoImpl.
 */
package com.melnenix.spendmanager.components.publishing;

import com.fendano.BusinessLogic.Helper.Publisher.PublisherUtil;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Cube;
import com.melnenix.spendmanager.components.publishing.spi.CubePublishingtServiceInterface;
import com.melnenix.spendmanager.components.publishing.spi.DestinationCubeInfo;
import com.melnenix.spendmanager.components.publishing.spi.PublishingException;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Creates the destination cube database and generates its fact, dimension,
 * metadata and rule type tables.
 */
public class PublishCubeManagementImpl implements
		CubePublishingtServiceInterface {

	private Cube cube;
	private DestinationCubeInfo destinationCubeInfo;
	
	private static String dbMysql ="MYSQL";

	private static Logger logger = Logger.getLogger(PublishCubeManagementImpl.class);

	public void setParameters(DestinationCubeInfo destinationCubeInfo,Cube cube) throws PublishingException{
		this.destinationCubeInfo = destinationCubeInfo;
		//get new cube dbname from destinationCubeInfo
		String dbName = destinationCubeInfo.getDatabaseName();
		this.cube = cube;

		logger.debug("Start of the OLAPGenerator constructor");

		// Only Spring's DataAccessException is wrapped into PublishingException here; other
		// runtime failures propagate unchanged.
		try{	
			//create databases
			DataSource dataSource = PublisherUtil.getSACubeDataSource(destinationCubeInfo.getRootDatabaseJdbcInfo());
			JdbcTemplate jdbcTemplate = new JdbcTemplate(dataSource);
			jdbcTemplate.update("CREATE DATABASE IF NOT EXISTS "+quoteIdentifier(dbName)+" CHARACTER SET = UTF8 ");
		} 
		catch (DataAccessException ex) {
			String msg = "Exception in creating the OLAP Database: '"+ dbName + "'.";
			logger.error(msg,ex);
			throw new PublishingException(msg,ex);
		}

	}

	/**
	 * Wraps a name in backticks and doubles any backtick inside it, so a database called sales`2
	 * becomes `sales``2` and cannot end the identifier early.
	 */
	private static String quoteIdentifier(String name) {
		return "`" + name.replace("`", "``") + "`";
	}

	@Override
	public void generateFactTables() throws PublishingException 
	{
		GenerateFactTable table = new GenerateFactTable(this.cube);
		table.generateTable();
		// Indexes are created only after generateTable, since they need the fact table to exist.
		table.createIndexes();
	}

	@Override
	public void generateDimensionTables() throws PublishingException {
		GenerateTableInterface generateTableInterface = new GenerateDimensionTable(this.cube);
		generateTableInterface.generateTable();
	}

	@Override
	public void generateMetadataTables() throws PublishingException {
		GenerateTableInterface generateTableInterface = new GenerateMetaDataTable(this.cube);
		generateTableInterface.generateTable();

	}

	@Override
	public void generateRuleTypesTable() throws PublishingException {

		GenerateTableInterface generateTableInterface = new GenerateRulesTable(this.cube);
		generateTableInterface.generateTable();
	}

	@Override
	public void cleanPublishCubeInfo() throws PublishingException {

		CleanPublishCubeInfo lastPublishCubeInfo = new CleanPublishCubeInfoImpl();
		// init must come before the clean calls, which then run on metadata, rule types, fact and
		// dimension tables in that order.
		lastPublishCubeInfo.init(this.cube);
		lastPublishCubeInfo.cleanMetadataTables();
		lastPublishCubeInfo.cleanRuleTypesTable();
		lastPublishCubeInfo.cleanFactTables();
		lastPublishCubeInfo.cleanDimensionTables();

	}

}
