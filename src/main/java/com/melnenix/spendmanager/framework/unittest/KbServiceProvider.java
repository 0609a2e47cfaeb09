package com.melnenix.spendmanager.framework.unittest;

import com.fendano.Utility.EPASSConfig;
import com.melnenix.spendmanager.components.knowledgebase.spi.KnowledgeBaseConfigurationService;
import com.melnenix.spendmanager.components.knowledgebase.spi.KnowledgeBaseConfigurationServiceProvider;
import com.melnenix.spendmanager.components.knowledgebase.spi.KnowledgeBaseRegistry;
import com.melnenix.spendmanager.components.knowledgebase.spi.KnowledgeBaseRegistryProvider;
import com.melnenix.spendmanager.components.knowledgebase.spi.job.CleanKbRequestVo;
import com.melnenix.spendmanager.components.knowledgebase.spi.job.KnowledgeBaseJobSubmissionService;
import com.melnenix.spendmanager.components.knowledgebase.spi.job.KnowledgeBaseJobSubmissionServiceProvider;
import com.melnenix.spendmanager.components.knowledgebase.spi.job.LoadKbRequestVo;
import com.melnenix.spendmanager.coreservices.jobs.JobData;
import com.melnenix.spendmanager.coreservices.jobs.JobService;
import com.melnenix.spendmanager.coreservices.jobs.JobServiceProvider;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.text.DecimalFormat;

import org.apache.log4j.Logger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.Delete;

/**
 * Helpers for tests that submit KB load and clean jobs and wait for them to finish.
 */
public class KbServiceProvider {

	private static final Logger logger = Logger.getLogger( KbServiceProvider.class );
	private static EPASSConfig config = EPASSConfig.getInstance();
	
	private static KnowledgeBaseConfigurationService kbConfig = KnowledgeBaseConfigurationServiceProvider.getService();
	
	
	/**
	 * Both waits are 300000 ms, that is 5 minutes, polled every 5 seconds.
	 */
	private static final long KB_LOADING_TIMEOUT = 300000;
	private static final long KB_CLEANING_TIMEOUT = 300000;
	
	/**
	 * Copies the feed files, loads a new KB and waits for the loading job to finish
	 * 
	 * @param sdmRequest request of the test
	 * @param feedDir directory with the feed files to copy, or null
	 * @param kbType type of Knowledgebase
	 * @param kbTag KB tag
	 * @param description KB description
	 * @throws Exception
	 */	
		
	public static void loadKbAndCreateIndexFiles(SdmRequest sdmRequest, String feedDir, String kbType, String kbTag, String description) throws Exception {
		
		String kbFeedDir = kbConfig.getDefaultFeedDirectory();		
		
		try {
			
			// A null feed directory loads whatever is already in the default feed directory.
			if (feedDir != null)
				BasicTestUtils.copyDirectory(new File(feedDir), new File(kbFeedDir));
			
		}catch (IOException e) {
			throw new RuntimeException("Load kB fail during coping feed files: "+e.getMessage());
		}	
		Integer loadingJob = null;
		loadingJob = supportiveLoadKB(sdmRequest, kbType, kbTag, description);
		
		long startTime = System.currentTimeMillis();
		long currentTime = startTime;
		
		JobService jobService = JobServiceProvider.getJobService();
		
		JobData currentJobState = null;
		// Sleeps before the first poll, so each load takes at least 5 seconds. The loop stops on
		// timeout, on the job vanishing, or once it is neither pending nor running.
		do {
			// Wait for 5 sec for job to be executed 
			Thread.sleep(5000);
			currentTime = System.currentTimeMillis();
			currentJobState = jobService.findJob(loadingJob);
			
		// Wait for 5 minutes for KB loading to be finished 
		} while ((currentTime-startTime) < KB_LOADING_TIMEOUT && currentJobState != null && (currentJobState.isPending() || currentJobState.isRunning()));

		
		// Only an explicit complete state returns normally. A missing job or one still pending or
		// running at timeout is reported as a timeout.
		if(currentJobState != null && currentJobState.isFailed()){
			throw new RuntimeException("Could not load kb as the loading task was reported as failed");
		}// check for the timeout
		else if(currentJobState != null && currentJobState.isComplete()) {	
			return;
		}
		else{
			// By this time the job must have been notified as completed. So timeout
			throw new RuntimeException("Could not load kb  due to loading timeout");
		}

	}
	
	/**
	 * Returns new KB version
	 * 
	 * @param kbType KB type (UNSPSC or Supplier)
	 * @return new KB version
	 * @throws Exception
	 */
	public static String getAvailableVersionNo(String kbType) throws Exception{
		
		KnowledgeBaseRegistry kbRegistry = KnowledgeBaseRegistryProvider.getKnowledgeBaseRegistry();
		
		// If the registry lookup fails the error is logged and "0.0" is returned instead of
		// throwing.
		double nextVersion = 0.0;
		
		// One decimal place, e.g. 2.0 gives "2.0", matching the version form used in table and
		// directory names.
		DecimalFormat df = new DecimalFormat("0.0");
		try{
			nextVersion = kbRegistry.getNextAvailableKbVersionNo(kbType);
		}catch(Exception ignore){
			logger.error( "Could not retrieve any version for "+kbType,ignore);
		}
		
		return df.format(nextVersion);
	}
	
	
	/**
	 * Returns current KB version
	 * 
	 * @param kbType KB type (UNSPSC or Supplier)
	 * @return current KB version
	 * @throws Exception
	 */
	public static String getCurrentVersionNo(String kbType) throws Exception{
		
		KnowledgeBaseRegistry kbRegistry = KnowledgeBaseRegistryProvider.getKnowledgeBaseRegistry();
		
		// this method must be called only after loading the KB. So only one record with '1' state must exist
		double currentVersion = 0.0;
		
		DecimalFormat df = new DecimalFormat("0.0");
		try{
			// Takes the first published entry in state 1. With no entry, the exception is logged
			// and "0.0" is returned.
			currentVersion = kbRegistry.getPublishedKnowledgeBaseInfo(kbType, 1)[0].getVersion();
		}catch(Exception ignore){
			logger.error( "Could not retrieve any version for "+kbType, ignore);
		}
		
		return df.format(currentVersion);
	}
	
	
	/**
	 * Copies index/training files
	 * 
	 * @param kbType KB type (UNSPSC or Supplier)
	 * @param version KB version
	 * @param kbTag KB tag
	 * @param destinationPath Directory path to store index/training files 
	 * @throws Exception
	 */
	public static void copyIndexTrainingFiles(String kbType, String version, String kbTag, String destinationPath) throws Exception {
		
		String sourcPath	= null;
		
		if("Supplier".equalsIgnoreCase(kbType))
		{
			// Supplier paths put "/" before the tag, while UNSPSC paths append the tag directly,
			// so that location must end with a separator.
			sourcPath =  config.getStringParameter("epass.sa.kb.vendor.index.directory") + "/" + kbTag + "/_" + version.replace('.','_');			
		
		}
		else if(FrameworkTestConstants.UNSPSC.equalsIgnoreCase(kbType))
		{			
			sourcPath =  config.getStringParameter("epass.sa.kb.training.data.files.location") + kbTag +"/_" + version.replace('.','_');			
		}

		
		//Create taged different directory
		destinationPath = destinationPath + kbTag; // Tagged dir
		File td = new File(destinationPath);
		// mkdir creates only the last level and its result is ignored, so the destination path
		// must already exist.
		td.mkdir();

		//Create taged and version directory
		destinationPath = destinationPath + "/_" + version.replace('.','_');; // Versioned dir
		
		td = new File(destinationPath);
		td.mkdir();
		logger.info("copying indexes from '" + sourcPath + "' to '" + destinationPath +"'");
		BasicTestUtils.copyDirectory(new File(sourcPath), new File(destinationPath));
		
	}
	
	/**
	 * Deletes index/training files in cleaning process unit testing 
	 * 
	 * @param kbType KB type (UNSPSC or Supplier)
	 * @param version KB version
	 * @param kbTag KB tag
	 * @param kbIndexTrainingFilePath Directory path of the stored index/training files 
	 * @throws Exception
	 */
	public static void deleteIndexTrainingFiles(String kbType, String version, String kbTag, String kbIndexTrainingFilePath) throws Exception {
		
		kbIndexTrainingFilePath	=	kbIndexTrainingFilePath + kbTag;

		File td = new File(kbIndexTrainingFilePath);

		// Creates the tag directory even though only the versioned directory beneath it is
		// deleted.
		td.mkdir();

		kbIndexTrainingFilePath	= kbIndexTrainingFilePath + "/_" + version.replace('.','_');

		File file	=	new File(kbIndexTrainingFilePath);

		// Only delete when the versioned directory exists
		if(file.exists())
		{

			Project deleteProject = new Project();

			Delete deleteProcessor = new Delete();

			deleteProcessor.setProject(deleteProject);

			deleteProcessor.setDir(file);

			// Ant Delete also removes the versioned directory itself and any empty subdirectories.
			deleteProcessor.setIncludeEmptyDirs(true);

			deleteProcessor.execute();

		}

	}
	
	
	/**
	 * Returns connection to KB database
	 * @return Connection
	 */
	public static Connection getKbDbConnection()
	{
		Connection connection = null;
		String kbServer = config.getStringParameter("epass.sa.kb.server");
		// All settings are trimmed so stray whitespace in the configuration does not end up in the
		// JDBC URL or credentials.
		if (kbServer != null)kbServer = kbServer.trim();
		
		String kbPort = config.getStringParameter("epass.sa.kb.server.port");
		if (kbPort != null)kbPort = kbPort.trim();
		
		String kbDefaultDB = config.getStringParameter("epass.sa.kb.defaultdb");
		if (kbDefaultDB != null)kbDefaultDB = kbDefaultDB.trim();
		
		String kbUser = config.getStringParameter("epass.sa.kb.admin.user");
		if (kbUser != null)kbUser = kbUser.trim();
		
		String kbPassword = config.getStringParameter("epass.sa.kb.admin.password");
		if (kbPassword != null)kbPassword =  kbPassword.trim();
		
		String kbJdbcTemplate = config.getStringParameter("epass.sa.kb.jdbc.template");
		if (kbJdbcTemplate != null)kbJdbcTemplate = kbJdbcTemplate.trim();
		
		String kbJdbcDriver = config.getStringParameter("epass.sa.kb.controldb.drivername");
		if (kbJdbcDriver != null)kbJdbcDriver =  kbJdbcDriver.trim();					
		
		try 
		{
			connection = BasicTestUtils.getConnection(kbServer, kbPort, kbDefaultDB, kbUser, kbPassword, kbJdbcTemplate, kbJdbcDriver);
		} 
		catch (Exception e)
		{
			throw new RuntimeException("Error during get Connection to KB database "+ e.getMessage());
		}	
	
		// A null connection is turned into an exception, so callers never receive null.
		if (connection == null)
		{
			throw new RuntimeException("Error during get Connection to KB database ");
		}
		
		return connection;
	}
	
	public static void cleanKbAndCleanIndexFiles(SdmRequest sdmRequest, String kbType, String version) throws Exception {
		
		cleanKb(sdmRequest, kbType,version);
		
		String kbIndexTrainingFilePath = "";
		
		if (kbType.equalsIgnoreCase(FrameworkTestConstants.UNSPSC)){
			// Index roots are read from different keys than verifyIndexTrainingFiles uses.
			kbIndexTrainingFilePath = config.getStringParameter("KB_TRAINING_DATA_FILES_LOCATION");
		}else{
			kbIndexTrainingFilePath = config.getStringParameter("KB_VENDOR_INDEX_FILES_LOCATION");
		}
		
		deleteIndexTrainingFiles(kbType, version, FrameworkTestConstants.TESTCASE_KB_TAG, kbIndexTrainingFilePath);		
	}
	
	public static void cleanKb(SdmRequest sdmRequest, String kbType, String version) throws Exception {
		
		Integer cleaningJob = null; 

		cleaningJob = supportiveCleanKB(sdmRequest, kbType, version);
		
		long startTime = System.currentTimeMillis();
		long currentTime = startTime;
		
		JobService jobService = JobServiceProvider.getJobService();
		
		JobData currentJobState = null;
		do {
			// Wait for 5 sec for job to be executed 
			Thread.sleep(5000);
			currentTime = System.currentTimeMillis();
			currentJobState = jobService.findJob(cleaningJob);
			
		// Wait for 5 minutes for KB cleaning to be finished 
		} while ((currentTime-startTime) < KB_CLEANING_TIMEOUT && currentJobState != null && (currentJobState.isPending() || currentJobState.isRunning()));

		
		if(currentJobState != null && currentJobState.isFailed()){
			throw new RuntimeException("Could not clean kb as the cleaning task was reported as failed");
		}// check for the timeout
		else if(currentJobState != null && currentJobState.isComplete()) {	
			return;
		}
		else{
			// By this time the job must have been notified as completed. So timeout
			throw new RuntimeException("Could not clean kb  due to cleaning timeout");
		}
		
	}
	
	private static Integer supportiveLoadKB(SdmRequest sdmRequest, String kbType, String kbTag, String description) throws Exception {
		
		LoadKbRequestVo vo = new LoadKbRequestVo();
		vo.setAttributeFeedFile(kbConfig.getDefaultAttributeFeedFileName());
		vo.setConceptFeedFile(kbConfig.getDefaultConceptFeedFileName());
		vo.setInstanceFeedFile(kbConfig.getDefaultInstanceFeedFileName());
		vo.setFeedDirectory(kbConfig.getDefaultFeedDirectory());
		vo.setKbTag(kbTag);
		vo.setKbDescription(description);
		vo.setKbType(kbType);
		
		KnowledgeBaseJobSubmissionService kbJobs = KnowledgeBaseJobSubmissionServiceProvider.getService();
		
		Integer jobId = kbJobs.submitLoadKnowledgeBaseJob(vo);
    
		return jobId;    
    }
	
	private static Integer supportiveCleanKB(SdmRequest sdmRequest, String kbType, String kbVersion) throws Exception {
		
		CleanKbRequestVo vo = new CleanKbRequestVo(); 
		vo.setKbType(kbType);
		// The clean job identifies a KB as tag(version), e.g. testcasekbtag(1.0).
		vo.setKbVersion(FrameworkTestConstants.TESTCASE_KB_TAG+"("+kbVersion+")");
		
		KnowledgeBaseJobSubmissionService kbJobs = KnowledgeBaseJobSubmissionServiceProvider.getService();
		
		Integer jobId = kbJobs.submitCleanKnowledgeBaseJob(vo);
    
		return jobId;  
    }
	
	public static String setupKb(SdmRequest request, String feedDir, String kbType, String description) throws Exception {
		
		String destinationPath = kbConfig.getTrainingDataFilesLocation(kbType);
		
		
		String version =  getAvailableVersionNo(kbType);
		
		loadKbAndCreateIndexFiles(request, feedDir, kbType, FrameworkTestConstants.TESTCASE_KB_TAG, description);		
		
		version =  getCurrentVersionNo(kbType);
		
		// Both branches make the same call; the root path already depends on kbType.
		if(kbType.equalsIgnoreCase(FrameworkTestConstants.UNSPSC))
			copyIndexTrainingFiles(kbType, version, FrameworkTestConstants.TESTCASE_KB_TAG, destinationPath );
		else
			copyIndexTrainingFiles(kbType, version, FrameworkTestConstants.TESTCASE_KB_TAG, destinationPath );
		
		return version;
		
	}
	
}
