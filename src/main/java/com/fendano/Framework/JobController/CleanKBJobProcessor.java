/*
 * Runs a job that asks the knowledge base service to clean the knowledge base of the type and
 * version given in the job's properties, then reports the result. init must be called before
 * execute, which reads job details and writes status through the stored context.
 */
package com.fendano.Framework.JobController;

import com.melnenix.spendmanager.components.knowledgebase.spi.KnowledgeBaseServiceInterface;
import com.melnenix.spendmanager.components.knowledgebase.spi.KnowledgeBaseServiceProvider;
import com.melnenix.spendmanager.components.knowledgebase.spi.job.CleanKbRequestVo;
import com.melnenix.spendmanager.components.knowledgebase.spi.valueobjects.KnowledgeBaseServiceVO;
import com.melnenix.spendmanager.coreservices.jobs.Job;
import com.melnenix.spendmanager.coreservices.jobs.JobData;
import com.melnenix.spendmanager.coreservices.jobs.JobExecutionContext;

import java.util.List;

import org.apache.log4j.Logger;

public class CleanKBJobProcessor implements Job {
	
	private static final Logger log = Logger.getLogger(CleanKBJobProcessor.class);

	private JobExecutionContext ctx = null;

	public void execute() {
		JobData info = ctx.getJobDetails();

		// Status variables.
		StringBuffer errorMessage = null;
		String kbType = null, version = null;
		String jobStatus = "SUCCESS";
		String appLevelStatus = "SUCCESS";

		try {
			errorMessage = new StringBuffer();
			CleanKbRequestVo params = CleanKbRequestVo.loadFromMap(info.getPropertiesMap());
			kbType = params.getKbType();
			version = params.getKbVersion();
			KnowledgeBaseServiceVO kbVo = new KnowledgeBaseServiceVO();
			kbVo.setKnowledgeBaseType(kbType);
			kbVo.setKnowledgeBaseTag(version);
			
			KnowledgeBaseServiceInterface kbService = KnowledgeBaseServiceProvider.getKnowledgeBaseServiceImpl();
			kbService.init(kbVo);
			List errors = kbService.cleanKnowledgeBase();
			// Job status stays SUCCESS when the service returns errors; only the application-level
			// status becomes FAILED, and the message sent is always empty.
			if(!errors.isEmpty()) appLevelStatus = "FAILED";
			ctx.updateJobStatus(jobStatus, errorMessage.toString(), appLevelStatus);
			
		} catch (Throwable t) {
			log.error("Job Processor exception.", t);
			// Any throwable, including a failure to read the parameters, marks the job FAILED and
			// hands the throwable to the context instead of rethrowing.
			ctx.updateJobStatus("FAILED", "FAILED", t);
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
	public void cleanup() {}
}
