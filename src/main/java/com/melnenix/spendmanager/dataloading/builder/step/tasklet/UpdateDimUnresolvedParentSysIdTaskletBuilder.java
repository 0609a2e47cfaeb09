/*
 * Builds a Spring Batch step that sets every null parent system id in a dimension table to the
 * dimension's root node system id. The root value comes from the DimensionSystemNodeValues service
 * looked up by dimension name. The table and column names come from the dimension's basic view.
 * These are joined into a single UPDATE statement, which a SqlUpdateTasklet runs with no bind
 * parameters.
 */
package com.melnenix.spendmanager.dataloading.builder.step.tasklet;

import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.BasicDimensionDbView;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Dimension;
import com.melnenix.spendmanager.components.cube.spi.services.DimensionSystemNodeValues;
import com.melnenix.spendmanager.components.cube.spi.services.DimensionSystemNodeValuesProvider;
import com.melnenix.spendmanager.dataloading.spi.etl.tasklet.SqlUpdateTasklet;

import javax.sql.DataSource;

import org.springframework.batch.core.Step;
import org.springframework.batch.core.repository.JobRepository;
import org.springframework.batch.core.step.tasklet.TaskletStep;
import org.springframework.jdbc.core.JdbcTemplate;

public class UpdateDimUnresolvedParentSysIdTaskletBuilder {
	
	private JobRepository jobRepository;
	private DataSource cubeDataSource;
	
	public Step createStep(Dimension dimension) {
		
		DimensionSystemNodeValues sysNodeValuesProvider = DimensionSystemNodeValuesProvider
				.getService(dimension.getDimensionName());
		// This value is written into the SQL text as it is, with no quoting, so it must be a
		// literal that the column accepts as written.
		String defaultSurrogateParentKeyValue = sysNodeValuesProvider.getRootNodeSysId();
		
		BasicDimensionDbView dbView = dimension.getBasicDimensionDbView();
		String tableName = dbView.getTableName();
		String parentSysId = dbView.getParentSysIdColumnName();
		JdbcTemplate cubeJdbcTemplate = new JdbcTemplate(this.cubeDataSource);
		
		return constructHandleUnresolvedParentSysIdsTaskletStep(tableName, parentSysId,
				defaultSurrogateParentKeyValue, cubeJdbcTemplate);
	}
	
	private Step constructHandleUnresolvedParentSysIdsTaskletStep(String tableName, String parentSysIdColumnName,
			String defaultValue, JdbcTemplate cubeJdbcTemplate) {
		SqlUpdateTasklet tasklet = new SqlUpdateTasklet();
		
		// For example, table dim_supplier, column parent_sys_id and root value 0 give "UPDATE
		// dim_supplier set parent_sys_id = 0 where parent_sys_id is null". Only null rows change,
		// so a second run changes nothing more.
		String sql = "UPDATE " + tableName + " set " + parentSysIdColumnName + " = " +
				defaultValue +" where " + parentSysIdColumnName + " is null";
		
		tasklet.setJdbcTemplate(cubeJdbcTemplate);
		tasklet.setSql(sql);
		// An empty parameter array matches the statement, which has no placeholders because every
		// value is inlined.
		tasklet.setParameters(new Object[] {});
		
		TaskletStep taskletStep = new TaskletStep();
		taskletStep.setJobRepository(this.jobRepository);
		taskletStep.setName(tableName + "_UnresolvedParentSysIdUpdateStep");
		taskletStep.setTasklet(tasklet);
		return taskletStep;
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
	
	
}
