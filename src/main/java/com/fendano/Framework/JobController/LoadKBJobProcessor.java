/*
 * Loads a knowledge base from concept, attribute and instance feed files named in the job's
 * properties, archives the feed files into a zip, builds the index files and records the new
 * version in the publishing table. execute runs these steps in that order through one service
 * instance configured by init(kbVo), and reports status through the context stored by init(ctx),
 * which must be called first. A throwable from any step stops the remaining steps and marks the
 * job FAILED. A load the service reports as unsuccessful still runs the later steps but is marked
 * PARTIALLY_COMPLETE.
 */
package com.fendano.Framework.JobController;

import com.fendano.Utility.EPASSConfig;
import com.fendano.Utility.Exception.EPASSApplicationException;
import com.fendano.Utility.FileUtility;
import com.melnenix.spendmanager.components.knowledgebase.services.dao.KnowledgeBaseDaoProvider;
import com.melnenix.spendmanager.components.knowledgebase.services.dao.KnowledgeBasePublishingInfoDao;
import com.melnenix.spendmanager.components.knowledgebase.spi.KnowledgeBaseServiceInterface;
import com.melnenix.spendmanager.components.knowledgebase.spi.KnowledgeBaseServiceProvider;
import com.melnenix.spendmanager.components.knowledgebase.spi.job.LoadKbRequestVo;
import com.melnenix.spendmanager.components.knowledgebase.spi.valueobjects.KnowledgeBaseServiceVO;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;
import com.melnenix.spendmanager.coreservices.jobs.Job;
import com.melnenix.spendmanager.coreservices.jobs.JobData;
import com.melnenix.spendmanager.coreservices.jobs.JobExecutionContext;
import com.melnenix.spendmanager.utility.TimeHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;

/**
 * Class that executes job that load data to knowledge base from source system 
 */
public class LoadKBJobProcessor implements Job {

	private static final Logger log = Logger.getLogger(LoadKBJobProcessor.class);

	// Job context.
	JobExecutionContext ctx = null;

	public void execute() {
		// Get job data.
		JobData info = ctx.getJobDetails();

		// For job status.
		String jobStatus = "SUCCESS";
		String appLevelStatus = "SUCCESS";
		String statusMessage = null;

		// Get parameters
		LoadKbRequestVo vo = LoadKbRequestVo.loadFromMap(info.getPropertiesMap());
		String kbTag = vo.getKbTag();
		String kbDescription = vo.getKbDescription();
		String kbType = vo.getKbType();
		String conceptFeedFile = vo.getConceptFeedFile();
		String attributeFeedFile = vo.getAttributeFeedFile();
		String instanceFeedFile = vo.getInstanceFeedFile();
		String feedDir = vo.getFeedDirectory();

		// Create a KnowledgeBaseServiceVO object for passing arguments to
		// LoadKnowledgeBase Service.
		KnowledgeBaseServiceVO kbVo = new KnowledgeBaseServiceVO();
		// The service receives records in batches of 1000; the feed file names and directory come
		// from the job parameters.
		kbVo.setBatchSize(1000);
		kbVo.setKnowledgeBaseType(kbType);
		kbVo.setSourceAttributetFileName(attributeFeedFile);
		kbVo.setSourceConceptFileName(conceptFeedFile);
		kbVo.setSourceDirectoryPath(feedDir);
		kbVo.setSourceInstanceFileName(instanceFeedFile);
		kbVo.setKnowledgeBaseTag(kbTag);
		kbVo.setKnowledgeBaseDescription(kbDescription);

		// Call Kb Service.
		try {
			KnowledgeBaseServiceInterface kbService = KnowledgeBaseServiceProvider.getKnowledgeBaseServiceImpl();
			kbService.init(kbVo);

			// The version string returned by the load is the one registered at the end, so
			// registration happens only after archiving and index generation have both returned
			// without throwing.
			String version = kbService.loadKnowledgeBase();
			if(!kbService.isKnowledgeBaseLoadingSuccessful()) {
				appLevelStatus = "PARTIALLY_COMPLETE";
			}
			archiveKbFeedFiles();
			kbService.generateKnowledgeBaseIndexFiles();

			// Register version in database.
			registerPublishedKbVersion(kbVo, version);
			ctx.updateJobStatus(jobStatus, statusMessage, appLevelStatus);
		} catch (Throwable t) {
			log.error("Failed to load KB:", t);
			ctx.updateJobStatus("FAILED", "FAILED", t);
		}

	}

	/**
	 * Gives the new entry an id one above the largest registered id, stored as a string: with no
	 * entries yet the max is null and the id is 1, and with a max of 7 it is 8. DAO failures are
	 * rethrown as EPASSApplicationException, which execute turns into a FAILED status.
	 */
	private void registerPublishedKbVersion(KnowledgeBaseServiceVO kbVo, String version) throws EPASSApplicationException {
		KnowledgeBasePublishingInfoDao kbPublishingInfoDao = KnowledgeBaseDaoProvider.getKnowledgeBasePublishingInfoDaoImpl();

		try {
			Integer maxId = kbPublishingInfoDao.getMaxIdFieldOfPublishedKnowledgeBases();

			int currentId = 0;
			// No published knowledge bases yet: start numbering from zero.
			if (maxId == null) {
				maxId = 0;
			}

			currentId = maxId.intValue() + 1;

			kbPublishingInfoDao.registerKnowledgeBase(version, kbVo.getKnowledgeBaseType(), kbVo.getKnowledgeBaseTag(),
					kbVo.getKnowledgeBaseDescription(), (currentId + ""));
			
		} catch (DaoFailedException e) {
			throw new EPASSApplicationException("Failed to create publish kb info", null, e);
		}
	}
	
	/**
	 * Archives the knowledge based feed files into the archive directory
	 * defined in the configuration
	 * 
	 * @throws EPASSApplicationException
	 */
	public void archiveKbFeedFiles() throws EPASSApplicationException {
		String filler = "_";
		List feedList = null ;
		feedList = new ArrayList();
		String load = "loadKB";
		EPASSConfig config = EPASSConfig.getInstance();
		String strArchiveDirectory = EPASSConfig.getInstance().getProperty(
				"epass.sa.kb.archive.directory");
		String feedDirectoryName = config
				.getStringParameter("epass.sa.kb.feed.dir");
		// The zip is named loadKB_ followed by the current time string and .zip, so each run
		// writes a separate archive as long as that time string differs.
		String dateString = TimeHelper.getCurrentTime();
		StringBuffer archiveFile = new StringBuffer();
		archiveFile.append(load);
		archiveFile.append(filler);
		archiveFile.append(dateString);
		archiveFile.append(".zip");
		// Builds the file list from configuration keys rather than from the job's parameters: the
		// configured feed directory plus each configured feed file name, joined with a slash, in
		// concept, attribute, instance order.
		String concept = (feedDirectoryName	+ "/"
				+ config
						.getStringParameter("epass.sa.kb.feed.concept"));
		String attribute = (feedDirectoryName	+ "/"
				+ config
						.getStringParameter("epass.sa.kb.feed.attribute"));
		String instance = (feedDirectoryName	+ "/"
				+ config
						.getStringParameter("epass.sa.kb.feed.instance"));
		feedList.add(concept);
		feedList.add(attribute);
		feedList.add(instance);
		if (feedList != null) {
			archiveKBFeedFiles(feedDirectoryName, strArchiveDirectory, archiveFile
					.toString(), feedList);
		}
	}

	/**
	 * Archives the KB feed files
	 * 
	 * @param sourceFolder
	 * @param destinationFolder
	 * @param zipFileName
	 * @param feedfiles
	 */
	private void archiveKBFeedFiles(String sourceFolder,
			String destinationFolder, String zipFileName, List feedfiles) throws EPASSApplicationException{
		FileInputStream inputStream = null;

		File[] files = new File[feedfiles.size()];
		String[] filenames=new String[feedfiles.size()]; 
		int bufferSize=10240;
		
		//Create archive folder if it doesn't exists
		FileUtility.createDirectory(destinationFolder);
		// The zip path is the destination folder and the file name joined directly, so the
		// configured archive directory must end with a path separator for the zip to land inside
		// it.
		String destinationFilePath = destinationFolder + zipFileName;
		
		for(int feedctr=0;feedctr<feedfiles.size();feedctr++){
			filenames[feedctr]=(String)feedfiles.get(feedctr);
			files[feedctr] = new File(filenames[feedctr]);
		}
		
		byte[] buffer = new byte[bufferSize];

		try {
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(
					destinationFilePath));
			for (int filectr = 0; filectr < filenames.length; filectr++) {
				inputStream = new FileInputStream(files[filectr]);
				
				// Each entry is named with the full path string from the list, so the zip entries
				// carry the feed directory path rather than bare file names.
				out.putNextEntry(new ZipEntry(filenames[filectr]));
				
				int len;
				// Copies in chunks of up to 10240 bytes; read returns -1 at end of file, which
				// ends the loop.
				while ((len = inputStream.read(buffer)) > 0) {
					out.write(buffer, 0, len);
				}
				
				out.closeEntry();
				inputStream.close();
			}
			out.close();
		}

		catch (FileNotFoundException fnx) {
		} catch (IOException iox) {
			throw new EPASSApplicationException("Kb file archiving failed", null, iox);
		}
	}

	public boolean prepare() {
		return true;
	}

	public boolean cancel() {
		return false;
	}

	public void init(JobExecutionContext ctx) {
		this.ctx = ctx;
	}

	public void cleanup() {
	}
}
