/*
 * Reads and writes jobs and their properties through iBATIS statements. Each statement runs on a
 * SqlMapClientTemplate made per call from the stored data source. Inserts, updates and deletes
 * that touch both the job row and its property rows run as one callback in a TransactionTemplate,
 * with read-committed isolation, over a DataSourceTransactionManager for the same data source.
 * Reads load the job rows first, then the property rows, and attach the properties to each
 * JobData.
 */
package com.melnenix.spendmanager.coreservices.jobs.server;

import com.melnenix.spendmanager.coreservices.jobs.JobData;
import com.melnenix.spendmanager.coreservices.jobs.JobProperty;
import com.melnenix.spendmanager.coreservices.jobs.JobQuery;
import com.melnenix.spendmanager.coreservices.jobs.util.JobSqlMapConfigurer;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.orm.ibatis.SqlMapClientTemplate;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Data access object for Job instances.
 * 
 *
 */
class JobDao {

	private DataSource ds = null;
	/**
	 * Transaction manager over the same data source ds, used by every TransactionTemplate in this
	 * class.
	 */
	private PlatformTransactionManager tm = null;

	/**
	 * Constructor;
	 * 
	 * @param ds
	 */
	JobDao(DataSource ds) {
		this.ds = ds;
		DataSourceTransactionManager tm = new DataSourceTransactionManager();
		tm.setDataSource(ds);
		this.tm = tm;
	}
	/**
	 * Updates job in the database within a transaction. If updateProperties is set,
	 * the stored job properties are replaced with the job's current properties.
	 * 
	 * @param jobData
	 * @param updateProperties
	 */
	public void updateJob(final JobData jobData, final boolean updateProperties) {
		
		TransactionDefinition txnDef = getTxnDefinition();
		
		TransactionTemplate txnTemplate = new TransactionTemplate(tm, txnDef);
		txnTemplate.execute(new TransactionCallback() {
			public Object doInTransaction(TransactionStatus txStatus) {
				
				SqlMapClientTemplate sqlMapTemplate = getSqlMapClientTemplate();
				// The job row is updated first. When updateProperties is false, the stored
				// properties are left as they are.
				sqlMapTemplate.update("updateJob", jobData);
				
				if (updateProperties) {
					Integer jobId = jobData.getJobId();
					// Properties are replaced wholesale: all stored rows for the job are deleted,
					// then the non-inherited ones in jobData are inserted. A property removed from
					// jobData therefore disappears from the database too.
					deleteJobProperties(jobId);
					insertJobProperties(jobId, jobData.getProperties());
				}
				
				return null;
			}
		});
	}
	
	/**
	 * Runs a single update outside any transaction template. It passes jobId, the date under the
	 * key value, and appLevelStatus in one parameter map.
	 */
	public void updateCancelRequestDate(final Integer jobId, final Date date, final String appLevelStatus) {
		SqlMapClientTemplate sqlMapTemplate = getSqlMapClientTemplate();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("jobId", jobId);
		params.put("value", date);
		params.put("appLevelStatus", appLevelStatus);
		sqlMapTemplate.update("updateCancelRequestDate", params);
	}
	
	public void updateAppLevelId(final Integer jobId, final String appLevelId) {
		SqlMapClientTemplate sqlMapTemplate = getSqlMapClientTemplate();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("jobId", jobId);
		params.put("appLevelId", appLevelId);
		sqlMapTemplate.update("updateAppLevelId", params);
	}
	
	/**
	 * Read-committed isolation, with every other setting left at DefaultTransactionDefinition's
	 * defaults.
	 */
	private TransactionDefinition getTxnDefinition() {
		DefaultTransactionDefinition txnDef = new DefaultTransactionDefinition();
		txnDef.setIsolationLevel(TransactionDefinition.ISOLATION_READ_COMMITTED);
		return txnDef;
	}
	
	/**
	 * Inserts job to database.
	 * 
	 * @param jobData - job data to be inserted
	 * @return jobId assigned to the job. 
	 */
	public int insertJob(final JobData jobData) {
		TransactionDefinition txnDef = getTxnDefinition();
		
		TransactionTemplate txnTemplate = new TransactionTemplate(tm, txnDef);
		Integer jobId = (Integer) txnTemplate.execute(new TransactionCallback() {
			public Object doInTransaction(TransactionStatus txStatus) {
				// The id comes from the shared JobIdGenerator and is set on jobData before the
				// insert, so the caller's object carries the new id.
				int jobId = generateNextId();				
				jobData.setJobId(jobId);
				
				SqlMapClientTemplate sqlMapTemplate = getSqlMapClientTemplate();
				sqlMapTemplate.insert("insertJob", jobData); 
				
				List<JobProperty> properties = jobData.getProperties();
				
				insertJobProperties(jobId, properties);
				
				return jobId;
			}
		});
		return jobId;
	}
	
	public void deleteJob(final Integer jobId) {
		TransactionDefinition txnDef = getTxnDefinition();
		
		TransactionTemplate txnTemplate = new TransactionTemplate(tm, txnDef);
		txnTemplate.execute(new TransactionCallback() {
			public Object doInTransaction(TransactionStatus txStatus) {
				SqlMapClientTemplate sqlMapTemplate = getSqlMapClientTemplate();
				// Deletes the job row and then its properties, inside one transaction callback.
				sqlMapTemplate.delete("deleteJob", jobId);
				deleteJobProperties(jobId);
				return null;
			}
		});
	}
	
	private void deleteJobProperties(int jobId) {
		SqlMapClientTemplate sqlMapTemplate = getSqlMapClientTemplate();
		sqlMapTemplate.delete("deleteAllJobProperties", jobId);
	}
	
	private void insertJobProperties(int jobId, List<JobProperty> props) {
		SqlMapClientTemplate sqlMapTemplate = getSqlMapClientTemplate();
		for (JobProperty p : props) {
			// Inherited properties are skipped and never stored. For example, a list of one
			// inherited and one own property inserts one row.
			if (p.isInherited()) {
				continue;
			}
			
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("jobId", jobId);
			params.put("name", p.getName());
			params.put("value", p.getValue());
			sqlMapTemplate.insert("insertJobProperty", params);
		}
	}

	public void saveJobProperty(final Integer jobId, final String name, final String value) {
		TransactionDefinition txnDef = getTxnDefinition();
		
		TransactionTemplate txnTemplate = new TransactionTemplate(tm, txnDef);
		txnTemplate.execute(new TransactionCallback() {
			public Object doInTransaction(TransactionStatus txStatus) {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("jobId", jobId);
				params.put("name", name);
				params.put("value", value);
				
				SqlMapClientTemplate sqlMapTemplate = getSqlMapClientTemplate();
				// Deleting and then inserting in one callback makes this a replace: the property
				// ends with this value whether or not it existed before.
				sqlMapTemplate.delete("deleteJobProperty", params);
				sqlMapTemplate.insert("insertJobProperty", params);
				return null;
			}
		});
	}
	
	/**
	 * Loads Job object based on job id. Returns null if job does not exist.
	 * 
	 * @param jobId
	 */
	public JobData getJob(Integer jobId) {
		SqlMapClientTemplate sqlMapTemplate = getSqlMapClientTemplate();
		// queryForObject yields null when no job matches, and loadProperties returns early on
		// null, so null is returned.
		JobData job = (JobData) sqlMapTemplate.queryForObject("getJob", jobId);
		loadProperties(job);
		return job;
	}

	private JobProperty loadJobPropertyFromMap(Map<String, Object> propertyAsMap) {
		JobProperty p = new JobProperty();
		p.setName((String) propertyAsMap.get("PROPERTY_NAME"));
		p.setValue((String) propertyAsMap.get("PROPERTY_VALUE"));
		// Any nonzero PROPERTY_INHERITED marks the property as inherited, so 1 gives true and 0
		// gives false. The value is read as a Number, so any numeric column type works.
		p.setInherited(((Number)propertyAsMap.get("PROPERTY_INHERITED")).intValue() != 0);
		return p;
	}

	
	/**
	 * Searches existing jobs based on specified criteria.
	 * 
	 * @param query
	 */
	public List<JobData> findJobs(JobQuery query) {
		SqlMapClientTemplate sqlMapTemplate = getSqlMapClientTemplate();
				
		// Two queries run with the same query object: one for the jobs and one for the properties
		// of all matching jobs. This avoids a separate property query per job.
		List<JobData> jobs = sqlMapTemplate.queryForList(
				"findJobs", query);
		
		Map<Integer, List<JobProperty>> propertiesByJobMap = loadPropertiesForMatchingJobs(query);
		
		for (JobData job : jobs) {
			List<JobProperty> jobProps = propertiesByJobMap.get(job.getJobId());
			// Jobs with no property rows have no entry in the map and get no properties added.
			if (jobProps != null) {
				for (JobProperty p : jobProps) {
					job.addProperty(p);
				}
			}
		}
		
		return jobs;
	}

	public List<JobData> findChildJobs(Integer parentJobId) {
		JobQuery jobQuery = new JobQuery();
		// Sets only parentJobId and excludeChildJobs on a fresh JobQuery. Every other criterion
		// keeps JobQuery's default.
		jobQuery.setParentJobId(parentJobId);
		jobQuery.setExcludeChildJobs(false);
		return findJobs(jobQuery);
	}

	private Map<Integer,List<JobProperty>> loadPropertiesForMatchingJobs(JobQuery query) {

		List<Map<String, Object>> props = findJobProperties(query);
		Map<Integer, List<JobProperty>> propertiesByJobMap = sortPropertiesByJob(props);
		
		return propertiesByJobMap;
	}
	
	private List<Map<String,Object>> findJobProperties(JobQuery query) {
		SqlMapClientTemplate sqlMapTemplate = getSqlMapClientTemplate();
		return sqlMapTemplate.queryForList("getJobPropertiesForJobQuery", query);
	}

	private Map<Integer,List<JobProperty>> sortPropertiesByJob(List<Map<String, Object>> props) {
		
		Map<Integer,List<JobProperty>> map = new HashMap<Integer, List<JobProperty>>();
		
		// Groups property rows by JOB_ID, keeping row order within each job. For example, rows for
		// jobs 5, 7, 5 give job 5 two properties and job 7 one.
		for (Map<String, Object> propertyAsMap : props) {
			Integer jobId = getJobIdFromPropertyMap(propertyAsMap);
			if (jobId == null) {
				throw new IllegalStateException("jobId can't be null. Properties map: " + propertyAsMap);
			}
			List<JobProperty> jobProps = map.get(jobId);
			if (jobProps == null) {
				jobProps = new ArrayList<JobProperty>();
				map.put(jobId, jobProps);
			}
			JobProperty p = loadJobPropertyFromMap(propertyAsMap);
			jobProps.add(p);
		}
		return map;
	}
	
	private Integer getJobIdFromPropertyMap(Map<String, Object> propertyAsMap) {
		// JOB_ID is read as a Number and turned into an Integer, so it matches the Integer keys
		// looked up with job.getJobId() in findJobs.
		return new Integer(((Number)propertyAsMap.get("JOB_ID")).intValue());
	}

	private void loadProperties(JobData job) {
		if (job == null) {
			return;
		}
		SqlMapClientTemplate sqlMapTemplate = getSqlMapClientTemplate();
		List<Map<String, Object>> props = sqlMapTemplate.queryForList("getJobPropertiesForJob", job.getJobId());
		
		for (Map<String, Object> m : props) {
			JobProperty p = loadJobPropertyFromMap(m);
			job.addProperty(p);
		}
	}

	private SqlMapClientTemplate getSqlMapClientTemplate() {
		return JobSqlMapConfigurer.createSqlMapClientTemplate(ds);
	}	

	/**
	 * Generates next (new) job id.
	 * @return next (new) job id
	 */
	private int generateNextId() {
		// Id generation goes through the singleton, so it uses whichever data source was passed to
		// it first.
		JobIdGenerator idGenerator = JobIdGenerator.getInstance(ds);
		return idGenerator.getNextId();
	}

}
