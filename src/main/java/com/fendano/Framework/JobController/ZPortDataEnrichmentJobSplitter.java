package com.fendano.Framework.JobController;

import com.fendano.Utility.EPASSConfig;
import com.fendano.Utility.Exception.EPASSApplicationException;
import com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller.GridJdbcInfo;
import com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller.GridNodeJobSplitter;
import com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller.TaskProperties;
import com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller.TaskRequest;
import com.melnenix.spendmanager.coreservices.jobs.JobData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Splits a job into multiple TaskRequests. Each logical node request includes
 * start index and end index. Start index marks the beginning of the set of
 * records to be enriched and end index the end. The resulting list contains all
 * the chopped tasks data. Each logical node request is meant to enrich a piece (group of
 * records) of fact table data.
 */
@SuppressWarnings("unchecked")
class ZPortDataEnrichmentJobSplitter extends GridNodeJobSplitter {
	
	private String taskImplementationClassname;
	
	private int batchSize;

	private static final Logger log = Logger.getLogger(ZPortDataEnrichmentJobSplitter.class);

	/**
	 * The method generates all the logical node requests of a sa job, one per
	 * pair of comma separated start and end indexes.
	 * 
	 * @param jobData the job whose properties are passed to every task
	 * @param dimensionStartEndIndexes comma separated start indexes at [0] and end indexes at [1]
	 * @param jdbcInfo connection details passed to every task
	 * @return the task requests, empty if start or end indexes are missing
	 * @throws EPASSApplicationException
	 */
	@Override
	public List<TaskRequest> generateLogicalNodeRequests(JobData jobData,
			String[] dimensionStartEndIndexes, GridJdbcInfo jdbcInfo) throws EPASSApplicationException {

		// Expects an array of at least two elements; a shorter array throws
		// ArrayIndexOutOfBoundsException before the null check.
		String startIndexes = null;
		String endIndexes = null;
		List<TaskRequest> gridNodeRequests = new ArrayList<TaskRequest>();

		startIndexes = dimensionStartEndIndexes[0];
		endIndexes = dimensionStartEndIndexes[1];

		// If startIndexes or endIndexes is null,then just return.
		if ((startIndexes == null) || (endIndexes == null)) {
			return gridNodeRequests;
		}

		// Both index lists are split on commas, and the i-th start token pairs with the i-th end
		// token. For example, "1,101" and "100,200" give two tasks, 1-100 and 101-200.
		StringTokenizer startIndexTokenizer = new StringTokenizer(startIndexes, ",");
		StringTokenizer endIndexTokenizer = new StringTokenizer(endIndexes, ",");

		Map<String,String> allSaJobParameters = jobData.getPropertiesMap();
		String saJobId = String.valueOf(jobData.getJobId());
		String cubeId = jobData.getAppLevelId();
		
		// Pairing stops at the shorter list, so extra tokens on either side are dropped without
		// any error.
		while (startIndexTokenizer.hasMoreElements() && (endIndexTokenizer.hasMoreElements())) {
			String startIndex = startIndexTokenizer.nextToken();
			String endIndex = endIndexTokenizer.nextToken();

			// Each task gets its own copy of every job property, followed by per-task values that
			// overwrite any job property with the same key.
			Map<String, String> messageParameters = new HashMap<String, String>();
			messageParameters.putAll(allSaJobParameters);
			// getJobType() must not be null here, or toString throws.
			messageParameters.put("jobType",	jobData.getJobType().toString());
			messageParameters.put("saJobId", saJobId);
			messageParameters.put("cubeId",	cubeId);
			messageParameters.put("requestStartIndex", startIndex);
			messageParameters.put("requestEndIndex", endIndex);
			messageParameters.put("taskImplementationClassname", taskImplementationClassname);
			messageParameters.put("jdbc_driver",jdbcInfo.getDriver());
			messageParameters.put("jdbc_url", jdbcInfo.getUrl());
			messageParameters.put("jdbc_url_template", jdbcInfo.getJdbcUrlTemplate());
			messageParameters.put("jdbc_user", jdbcInfo.getUser());
			messageParameters.put("jdbc_password", jdbcInfo.getPassword());
			messageParameters.put("jdbc_host", jdbcInfo.getHost());
			messageParameters.put("jdbc_port", jdbcInfo.getPort());
			// The batch size set on the splitter is sent to every task; 0 is passed when none was
			// set.
			messageParameters.put("BatchSize", String.valueOf(batchSize));
			
			// Control database settings are reread from configuration for every task, so all tasks
			// in one split get the same values.
			EPASSConfig config = EPASSConfig.getInstance();
			
			messageParameters.put("control_db_jdbc_driver", config.getStringParameter("epass.sa.ddl.controldb.drivername"));
			messageParameters.put("control_db_jdbc_user", config.getStringParameter("epass.sa.ddl.controldb.user"));
			messageParameters.put("control_db_jdbc_password", config.getStringParameter("epass.sa.ddl.controldb.password"));
			messageParameters.put("control_db_jdbc_url_template", config.getStringParameter("epass.sa.ddl.control.db.driverurl"));
			messageParameters.put("control_db_jdbc_host", config.getStringParameter("epass.sa.ddl.controldb.host"));
			messageParameters.put("control_db_jdbc_port", config.getStringParameter("epass.sa.ddl.controldb.port"));
			messageParameters.put("control_db_vendor", config.getStringParameter("epass.sa.ddl.controldb.vendor"));
			messageParameters.put("control_db_sid", config.getStringParameter("epass.sa.ddl.controldb.sid"));
			messageParameters.put("control_db", config.getStringParameter("epass.sa.ddl.cube.controldb"));			
			
			TaskProperties taskProperties = new TaskProperties(messageParameters);
			TaskRequest taskRequest = new TaskRequest();
			taskRequest.setProperties(taskProperties);
			// The job id is used as the client id, grouping all tasks of one job together.
			taskRequest.setClientId(saJobId);
			gridNodeRequests.add(taskRequest);
		}
		return gridNodeRequests;
	}

	public String getTaskImplementationClassname() {
		return taskImplementationClassname;
	}

	public void setTaskImplementationClassname(String taskImplementationClassname) {
		this.taskImplementationClassname = taskImplementationClassname;
	}

	public int getBatchSize() {
		return batchSize;
	}

	public void setBatchSize(int batchSize) {
		this.batchSize = batchSize;
	}

}
