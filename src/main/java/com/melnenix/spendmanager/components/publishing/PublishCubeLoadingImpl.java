/*
 * Loads a published cube's tables and time dimension. setParameters must run first: it stores the
 * cube, its configuration and version, and opens a DataSource from the configuration's cube
 * database JDBC info. The load methods then hand these to per-table loader objects. Each load
 * method builds a fresh loader and calls it once, so no loader state carries over between calls.
 */
package com.melnenix.spendmanager.components.publishing;

import com.fendano.BusinessLogic.Helper.Publisher.PublisherUtil;
import com.fendano.BusinessLogic.Helper.Publisher.TimeDimension;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Cube;
import com.melnenix.spendmanager.components.cube.spi.connection.JdbcInfo;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;
import com.melnenix.spendmanager.components.publishing.spi.CubeLoadingServiceInterface;
import com.melnenix.spendmanager.components.publishing.spi.DestinationCubeInfo;
import com.melnenix.spendmanager.components.publishing.spi.PublishingException;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

public class PublishCubeLoadingImpl implements CubeLoadingServiceInterface {

	private DestinationCubeInfo destinationCubeInfo;
	private CubeConfiguration cubeConfig;
	private Cube cube;
	private String version;
	private DataSource cubeDataSource;
	
	private static Logger logger = Logger.getLogger(PublishCubeLoadingImpl.class);


	@Override
	public void setParameters(
			DestinationCubeInfo destinationCubeInfo,
			CubeConfiguration cubeConfig,
			Cube cube,
			String version) throws PublishingException
	{
		
		this.destinationCubeInfo = destinationCubeInfo;
		this.cube = cube;
		
		// Only the cube database connection is derived here. If getDataSource throws,
		// destinationCubeInfo and cube have already been replaced, while cubeConfig and version
		// keep their earlier values.
		JdbcInfo jdbcInfo = cubeConfig.getCubeDatabaseJdbcInfo();	
		
		this.cubeDataSource = PublisherUtil.getDataSource(jdbcInfo);
		this.cubeConfig = cubeConfig;
		this.version = version;
			
	}

	@Override
	public void loadFactTables() throws PublishingException {

		// Fact loading consists of the monthly roll-up table alone, so both public entry points
		// reach the same loader.
		this.loadFactMonthlyRollUpTable();
	}

	@Override
	public void loadDimensionTables() throws PublishingException {
		LoadTableInterface loadTableInterface = new LoadDimensionTable(this.cubeConfig, this.cube, this.cubeDataSource);
		loadTableInterface.loadTable();
	
	}

	@Override
	public void loadMetadataTables() throws PublishingException {
		// Unlike the dimension and fact loaders, the metadata loader receives the version string
		// instead of the data source.
		LoadTableInterface loadTableInterface = new LoadMetaDataTable(this.cubeConfig, this.cube,this.version);
		loadTableInterface.loadTable(); 
	}

	@Override
	public void loadRuleTypesTable() throws PublishingException {
		LoadTableInterface loadTableInterface = new LoadRulesTable(this.cubeConfig, this.cube);
		loadTableInterface.loadTable(); 		
	}

	@Override
	public void loadTimeDimension() throws PublishingException {

		// The time dimension is written directly through the cube DataSource opened in
		// setParameters.
		TimeDimension td = new TimeDimension(this.cubeDataSource);
		td.execute();
	}

	@Override
	public void loadFactMonthlyRollUpTable() throws PublishingException {
		LoadTableInterface loadTableInterface = new LoadMonthyRollUpFactTable(this.cubeConfig, this.cube, this.cubeDataSource);
		loadTableInterface.loadTable();
	}


	@Override
	public void createVDMIDColumn() throws PublishingException {
		VSMMappedDimensionInterface loadTableInterface = new UpdateVSMMappedDimension(this.cubeConfig, this.cube);
		loadTableInterface.createVDMIDColumn();
	}

}
