/*
 * Trains a knowledge base against a cube's data: the cube id comes from the job's
 * application-level id, and the knowledge base type, version and target dimension come from the
 * job properties. execute resolves the cube's name, data source and the dimension's legacy id
 * column, parses the tag and numeric version out of the version string, picks the training table,
 * and passes all of it to the service's trainKnowledgeBase. init must be called first so execute
 * has a context for status reporting, and any throwable marks the job FAILED.
 */
package com.fendano.Framework.JobController;

import com.fendano.Utility.EPASSConfig;
import com.melnenix.spendmanager.components.knowledgebase.services.dao.KnowledgeBaseDaoHelper;
import com.melnenix.spendmanager.components.knowledgebase.spi.KnowledgeBaseServiceInterface;
import com.melnenix.spendmanager.components.knowledgebase.spi.KnowledgeBaseServiceProvider;
import com.melnenix.spendmanager.components.knowledgebase.spi.job.TrainKbRequestVo;
import com.melnenix.spendmanager.components.knowledgebase.spi.valueobjects.KnowledgeBaseServiceVO;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;
import com.melnenix.spendmanager.coreservices.jobs.Job;
import com.melnenix.spendmanager.coreservices.jobs.JobData;
import com.melnenix.spendmanager.coreservices.jobs.JobExecutionContext;

import java.util.Map;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 * Class that executes job that train knowledge base
 */

public class TrainKnowldgeBaseJobProcessor implements Job {

	private static final Logger log = Logger
			.getLogger(TrainKnowldgeBaseJobProcessor.class);

	// Job context.
	private JobExecutionContext ctx = null;

	public void execute() {
		// Get job data.
		JobData info = ctx.getJobDetails();

		// For job status.
		String jobStatus = "SUCCESS";
		String appLevelStatus = "SUCCESS";
		String statusMessage = null;

		try {
			Map<String, String> props = info.getPropertiesMap();
			TrainKbRequestVo vo = TrainKbRequestVo.loadFromMap(props);

			String cubeId = info.getAppLevelId();

			String legacyIdColumnName = KnowledgeBaseDaoHelper
					.getDimensionLegacyIdColumnName(cubeId, vo
							.getTargetDimensionName());

			String cubeName = KnowledgeBaseDaoHelper.getCubeName(cubeId);
			DataSource cubeDataSource;

			// A data source failure is logged here and rethrown unchecked, so the outer catch
			// still records the job as FAILED.
			try {
				cubeDataSource = KnowledgeBaseDaoHelper
						.getCubeDataSource(cubeId);
			} catch (DaoFailedException e) {
				log.error("Failed to get cube data source.", e);
				throw new RuntimeException(e.getMessage(), e);
			}

			KnowledgeBaseServiceVO kbVo = new KnowledgeBaseServiceVO();
			kbVo.setLegacyIdColumnName(legacyIdColumnName);
			kbVo.setKnowledgeBaseType(vo.getKbType());
			kbVo.setTargetKnowledgeBaseVersion(getKnowledgeBaseVersion(vo
					.getKbVersion()));
			kbVo.setTrainingTableName(getTrainingTableName(vo
					.getTargetDimensionName()));
			kbVo.setKnowledgeBaseTag(getKnowledgeBaseTag(vo.getKbVersion()));
			kbVo.setCubeId(cubeId);
			kbVo.setCubeName(cubeName);
			kbVo.setTargetDimensionName(vo.getTargetDimensionName());

			KnowledgeBaseServiceInterface kbService = KnowledgeBaseServiceProvider
					.getKnowledgeBaseServiceImpl();
			kbService.init(kbVo);
			kbService.trainKnowledgeBase(cubeDataSource);
			ctx.updateJobStatus(jobStatus, statusMessage, appLevelStatus);

		} catch (Throwable t) {
			log.error("Failed to train Kbowledgebase", t);
			ctx.updateJobStatus("FAILED", "FAILED", t);
		}

	}

	/**
	 * The configured default dimension trains on FACT_class_AUX; any other dimension, for example
	 * Region, uses Region_class_wrt_kb_AUX. A null dimension name throws NullPointerException,
	 * which fails the job.
	 */
	private String getTrainingTableName(String dimensionName) {
		String auxTableName = "";
		String defaultDimentionName = EPASSConfig
				.getInstance()
				.getProperty(
						"epass.sa.ddl.default.unspsc.dimension.name");
		if (dimensionName.equals(defaultDimentionName)) {
			auxTableName = "FACT_class_AUX";
		} else {
			auxTableName = dimensionName
					+ "_class_wrt_kb_AUX";
		}
		return auxTableName;
	}

	// Version string has the form "tag(version)".
	private Double getKnowledgeBaseVersion(String kbVersionStr) {
		// Takes the text between the first '(' and the final character: for abc(2.5) that is 2.5.
		// The last character is dropped without checking that it is ')', and a non-numeric result
		// throws NumberFormatException.
		String kbVersion = kbVersionStr.substring(
				kbVersionStr.indexOf('(') + 1,
				kbVersionStr.length() - 1);
		Double kbVersionDouble = Double.parseDouble(kbVersion);
		return kbVersionDouble;
	}

	private String getKnowledgeBaseTag(String kbVersionStr) {
		// Returns everything before the first '(': abc(2.5) gives abc. Without a '(' indexOf
		// returns -1 and substring throws, which execute reports as FAILED.
		String kbTag = kbVersionStr.substring(0,
				kbVersionStr.indexOf('('));
		return kbTag;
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
