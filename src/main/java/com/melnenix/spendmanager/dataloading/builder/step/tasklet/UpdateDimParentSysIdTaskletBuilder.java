/*
 * Builds a Spring Batch step that fills in parent system ids in a dimension table. createStep
 * reads the dimension's id column and the columns with roles "pid", "SYS_ID" and "PARENT_SYS_ID".
 * Only when a "pid" column exists does it pass their names, the table name, the configured cube id
 * and a JdbcTemplate to a ParentSysIdUpdateTasklet inside a TaskletStep. The cube id, job
 * repository and data source are set through setters before createStep and are shared by every
 * step this builder creates.
 */
package com.melnenix.spendmanager.dataloading.builder.step.tasklet;

import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.BasicDimensionDbView;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.DbColumn;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Dimension;
import com.melnenix.spendmanager.dataloading.spi.etl.tasklet.ParentSysIdUpdateTasklet;

import javax.sql.DataSource;

import org.springframework.batch.core.Step;
import org.springframework.batch.core.repository.JobRepository;
import org.springframework.batch.core.step.tasklet.TaskletStep;
import org.springframework.jdbc.core.JdbcTemplate;

public class UpdateDimParentSysIdTaskletBuilder {
	
	/**
	 * Copied into every tasklet this builder creates; it stays null if setCubeId is never called.
	 */
	private String cubeId;
	private JobRepository jobRepository;
	private DataSource cubeDataSource;

	public String getCubeId() {
		return this.cubeId;
	}

	public void setCubeId(String cubeId) {
		this.cubeId = cubeId;
	}

	public DataSource getCubeDataSource() {
		return cubeDataSource;
	}

	public void setCubeDataSource(DataSource cubeDataSource) {
		this.cubeDataSource = cubeDataSource;
	}

	public JobRepository getJobRepository() {
		return jobRepository;
	}

	public void setJobRepository(JobRepository jobRepository) {
		this.jobRepository = jobRepository;
	}
	
	public Step createStep(Dimension dimension) {
		
		BasicDimensionDbView dimensionDbView = dimension.getBasicDimensionDbView();
		
		String tableName = dimensionDbView.getTableName();
		DbColumn pid = dimensionDbView.getColumnByAttributeRole("pid");
		DbColumn id = dimensionDbView.getIdColumn();
		
		Step step = null;
		// A dimension with no "pid" role column gets no step, and null is returned, so callers
		// must check for a null step before adding it to a job.
		if (pid != null) {
			// Both lookups are dereferenced directly, so any dimension that has a "pid" column
			// must also have "SYS_ID" and "PARENT_SYS_ID" role columns, or a NullPointerException
			// follows.
			String sysId = dimensionDbView.getColumnByAttributeRole("SYS_ID").getColumnName();
			String parentSysId = dimensionDbView.getColumnByAttributeRole("PARENT_SYS_ID").getColumnName();
			JdbcTemplate cubeJdbcTemplate = new JdbcTemplate(this.cubeDataSource);
		
			step = this.constructUpdateParentSysIdTaskletStep(tableName, id.getColumnName(), pid.getColumnName(), sysId, 
					parentSysId, cubeJdbcTemplate);
		}
		return step;
	}
	
	private Step constructUpdateParentSysIdTaskletStep(String tableName, String idColumnName, String pidColumnName, 
			String sysIdColumnName, String parentSysIdColumnName, JdbcTemplate cubeJdbcTemplate) {
		ParentSysIdUpdateTasklet tasklet = new ParentSysIdUpdateTasklet();
		
		tasklet.setCubeId(this.cubeId);
		tasklet.setIdColumnName(idColumnName);
		tasklet.setParentIdColumnName(pidColumnName);
		tasklet.setParentSysIdColumnName(parentSysIdColumnName);
		tasklet.setSysIdColumnName(sysIdColumnName);
		tasklet.setTableName(tableName);
		tasklet.setJdbcTemplate(cubeJdbcTemplate);
		
		TaskletStep taskletStep = new TaskletStep();
		taskletStep.setJobRepository(this.jobRepository);
		// For a table named "dim_org", the step is named "dim_org_ParentSysIdUpdateStep".
		taskletStep.setName(tableName + "_ParentSysIdUpdateStep");
		taskletStep.setTasklet(tasklet);
		return taskletStep;
	}
}
