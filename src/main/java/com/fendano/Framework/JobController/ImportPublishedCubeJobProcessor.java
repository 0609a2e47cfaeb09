package com.fendano.Framework.JobController;

import com.fendano.Utility.EPASSConfig;
import com.melnenix.spendmanager.components.cube.spi.cmdd.CubeCmddUtils;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel;
import com.melnenix.spendmanager.components.cube.spi.connection.JdbcInfo;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryService;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryServiceProvider;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeVersion;
import com.melnenix.spendmanager.components.cube.spi.database.CubeDatabaseService;
import com.melnenix.spendmanager.components.cube.spi.database.CubeDatabaseServiceProvider;
import com.melnenix.spendmanager.components.cube.spi.services.DatabaseInfo;
import com.melnenix.spendmanager.components.cubemanagement.spi.constants.CubeStatusType;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ImportPublishedCubeRequest;
import com.melnenix.spendmanager.components.publishing.spi.publishedcube.PublishedCube;
import com.melnenix.spendmanager.components.publishing.spi.publishedcube.PublishedCubeProvider;
import com.melnenix.spendmanager.constants.jobs.AppJobType;
import com.melnenix.spendmanager.coreservices.dbcopy.spi.DatabaseCopyService;
import com.melnenix.spendmanager.coreservices.dbcopy.spi.DatabaseCopyServiceProvider;
import com.melnenix.spendmanager.coreservices.dbcopy.spi.DatabaseSpecification;
import com.melnenix.spendmanager.coreservices.jobs.Job;
import com.melnenix.spendmanager.coreservices.jobs.JobExecutionContext;
import com.melnenix.spendmanager.framework.database.MySQLServerUtilities;
import com.melnenix.spendmanager.framework.database.UniqueCubeDatabaseName;
import com.melnenix.spendmanager.utility.SqlUtils;

import java.io.File;
import java.sql.Connection;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;

/**
 * This job controller assists in importing a published cube into a FDC/SA workspace as a cube.
 */
public class ImportPublishedCubeJobProcessor implements Job {

	private static final Logger log = Logger.getLogger(ImportPublishedCubeJobProcessor.class);
	
	private JobExecutionContext ctx = null;

	
	@Override
	public void execute() {
		
		// The job is marked RUNNING before any work, so a failure below still leaves a RUNNING
		// record to be replaced.
		log.info("jobId=" + ctx.getJobDetails().getJobId() + ", appLevelId=" + ctx.getJobDetails().getAppLevelId() + " : changing appLevelStatus to RUNNING.");
		ctx.updateJobStatus("RUNNING", "RUNNING");
		
		// A non-null appLevelId means a cube was already registered for this job, so the import is
		// skipped and the job goes straight to SUCCESS.
		if(ctx.getJobDetails().getAppLevelId() != null)
		{
			log.info("No need to recover cube - it is already available");
		}else
		{
			try{
				Map<String, String> props = ctx.getJobDetails().getPropertiesMap();
				
				ImportPublishedCubeRequest rqst = ImportPublishedCubeRequest.toVo(props);
				//Step 1.)  Source published cube (CmddModel for metadata, plus name and version)
				PublishedCube pCube = PublishedCubeProvider.getPublishedCube(rqst.getSourceDbName());
				
				String cmddXml = pCube.getAttributeValue("CUBE.META");
				String cubeName = pCube.getAttributeValue("CUBE.NAME");
				String cubeVersion = pCube.getAttributeValue("CUBE.INPUTSET");
				CubeVersion cV = new CubeVersion(cubeVersion);
				
				//Step 2.)  Create a target CubeConfiguration record with a unique cube database name.
				UniqueCubeDatabaseName dbNameBuilder = new UniqueCubeDatabaseName();

				// A top-level published cube import reuses the source database name instead of generating a new unique one.
				String uniqueCubeDatabaseName = null;
				// Only a top-level import job keeps the source name. A child job, or any other job
				// type, gets a fresh unique name so two cubes cannot share a database.
				if(AppJobType.JT_ImportPublishedCubeJob.equals(ctx.getJobDetails().getJobType()) && ctx
						.getJobDetails().getParentJobId() == null)
				{
					uniqueCubeDatabaseName = rqst.getSourceDbName();
				}else {
					uniqueCubeDatabaseName = dbNameBuilder.generateUniqueCubeDatabaseName(SqlUtils.formatDatabaseNameForSQL(cubeName),true);
				}
				String cubeLabel = dbNameBuilder.getNamePart(cubeName);
				String feedDirectory = uniqueCubeDatabaseName;
				// The feed directory is named after the cube database, below the configured cube
				// root.
				String feedDirectoryName = getFeedDirectory(feedDirectory);
				File feedDirectoryFile = new File(feedDirectoryName);
				if(!feedDirectoryFile.exists())
				{
					// mkdir creates only the last level, and its result is not checked, so a
					// missing cube root goes unnoticed here.
					feedDirectoryFile.mkdir();
				}
				
				//We must manipulate the CMDD model, since the database name will be different from the name stored in the original model
				CmddModel cubeModel = CubeCmddUtils.toModel(cmddXml);
				// The model must carry the target database name before registration, because the
				// registry builds the cube from this model.
				cubeModel.getCube().setName(uniqueCubeDatabaseName);
				cubeModel.getCube().setDescription(cubeLabel);

                CubeRegistryService cRegistry = CubeRegistryServiceProvider.getCubeRegistry();
                CubeConfiguration cubeConfig = cRegistry.registerCube(cubeModel,feedDirectory, ctx.getJobDetails().getUserId(),
                		CubeStatusType.PROCESSED, cV.getCubeFamilyGUID(),cV.getCubeRevision());
				// The app level id is saved right after registration. A rerun of this job then
				// sees it at the check above and does not register a second cube.
				ctx.updateAppLevelId(String.valueOf(cubeConfig.getId()));
				cubeConfig.setDescription(cubeLabel);
				cubeConfig.setAcobjId(rqst.getAcobjId());
				cubeConfig.setCompanyId(rqst.getCompanyId());
				// The current model is recorded as already processed, since the copied data
				// already matches it.
				cubeConfig.setLastProcessedCmdd(cubeConfig.getCmdd());
				cRegistry.saveCubeConfiguration(cubeConfig);

				//Step 3.)  Copy source data into a target MySQL cube database.
				
				//Step 3a.)  Source database
				DatabaseSpecification srcDb = new DatabaseSpecification();
				srcDb.setDatabaseName(SqlUtils.formatDatabaseNameForSQL(rqst.getSourceDbName()));
				
				//Step 3b.)  Let's use the pCube to get the credentials
				JdbcInfo jdbcInfo = pCube.getJdbcInfo();
				
				srcDb.setHost(pCube.getHost());
				srcDb.setPort(pCube.getPort());
				srcDb.setUsername(jdbcInfo.getUser());
				// Both passwords are handed over still encrypted, and the flag tells the copier to
				// decrypt them.
				srcDb.setPassword(jdbcInfo.getPassword()); // still encrypted
				srcDb.setPasswordEncrypted(true);
				
				//Step 3c) Target database.  We will use the newly assigned cube's credentials here
				DatabaseInfo destCubeDbInfo = cubeConfig.getCubeDatabaseInfo();
				DatabaseSpecification destDb = new DatabaseSpecification();
				destDb.setDatabaseName(SqlUtils.formatDatabaseNameForSQL(destCubeDbInfo.getDatabase()));
				destDb.setHost(destCubeDbInfo.getHost());
				destDb.setPort(destCubeDbInfo.getPort());
				destDb.setUsername(destCubeDbInfo.getUser());
				destDb.setPassword(destCubeDbInfo.getPassword()); // still encrypted..
				destDb.setPasswordEncrypted(true);
				
				//Step 3d) Finally perform the copy from the source DB (step 3a) to the target DB (step 3c)!
				DatabaseCopyService dbCopier = DatabaseCopyServiceProvider.getDatabaseCopyService();
				// The whole source database is copied, its change log table included.
				dbCopier.copy(srcDb,destDb);
				
				// Clear the copied change log before the cube database structure is changed.
				cleanDatabasechangelog(destDb);

				//Step 4.)  Change the database structure to match the cube model
				CubeDatabaseService cubeDatabaseService = CubeDatabaseServiceProvider.getCubeDatabaseService();
				// Must run after the copy, since it changes tables that the copy creates.
				cubeDatabaseService.changeCubeDatabaseStructure(cubeConfig, cubeModel);
				
				//Step 5.)  Save the newly registered Cube ID (CubeConfiguration primary key and its actual target Cube Database name)
				// as job properties. 
				ctx.saveJobProperty("CREATED_CUBE_ID",String.valueOf(cubeConfig.getId()));
				ctx.saveJobProperty("CREATED_CUBE_DATABASE_NAME", destCubeDbInfo.getDatabase());

				
			}catch(Throwable t){
				log.error("Import Published Cube Job Processor exception.", t);
				ctx
				.updateJobStatus("FAILED", "FAILED", t);
				return;
			}

		}
		ctx.updateJobStatus("SUCCESS","SUCCESS");

	}
	

	@Override
	public void cleanup() {
	
	}

	@Override
	public boolean prepare() {
		return true;
	}

	@Override
	public boolean cancel() {
		// Cancel only records the status and always reports success. Work already done, such as a
		// registered cube or a copied database, is not undone.
		ctx.updateJobStatus("CANCELED", "CANCELED");
		return true;
	}

	@Override
	public void init(JobExecutionContext ctx) {
		this.ctx = ctx;
	}

	
	/**
	 * Deletes every row of databasechangelog in the target cube database. The connection is opened
	 * here and the data source is created with suppressClose false.
	 */
	private void cleanDatabasechangelog(DatabaseSpecification destDb) {
	    
		Connection conn =MySQLServerUtilities.getConnection(destDb.getHost(), destDb.getPort(), destDb.getDatabaseName(), destDb.getUsername(), destDb.getPassword(), destDb.isPasswordEncrypted());
				
		DataSource ds = new SingleConnectionDataSource(conn, false);
		JdbcTemplate jdbcTemplate = new JdbcTemplate(ds);
		String command = "delete from databasechangelog";
		jdbcTemplate.execute(command);
	}
	
	/**
	 * @param feedDirectoryName name of the feed directory below the cube root directory
	 * @return the full path of the feed directory
	 */
	public String getFeedDirectory(String feedDirectoryName) {

		String cubeRootDir = EPASSConfig.getInstance().getProperty("epass.sa.ddl.cube.rootdirectory");
		String feedDirectory = cubeRootDir + File.separator + feedDirectoryName;
		return feedDirectory;
	}

}
