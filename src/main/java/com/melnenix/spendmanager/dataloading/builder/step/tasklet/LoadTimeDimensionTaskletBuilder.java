/*
 * Builds a Spring Batch tasklet step that loads the time dimension for one dimension's cube.
 * createStep reads the dimension's table name, the cube id and the fact column that has attribute
 * role "TD". It passes them to a LoadTimeDimensionTasklet, together with a JdbcTemplate over the
 * cube data source, and wraps the tasklet in a TaskletStep. Both setters must be called before
 * createStep, because the step and the template use the stored job repository and data source.
 */
package com.melnenix.spendmanager.dataloading.builder.step.tasklet;

import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.BasicDimensionDbView;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.BasicFactDbView;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Cube;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Dimension;
import com.melnenix.spendmanager.dataloading.spi.etl.tasklet.LoadTimeDimensionTasklet;

import javax.sql.DataSource;

import org.springframework.batch.core.Step;
import org.springframework.batch.core.repository.JobRepository;
import org.springframework.batch.core.step.tasklet.TaskletStep;
import org.springframework.jdbc.core.JdbcTemplate;

public class LoadTimeDimensionTaskletBuilder {
	
	private JobRepository jobRepository;
	private DataSource cubeDataSource;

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
		Step step = null;
		// Each call builds a new JdbcTemplate over the shared cube data source; JdbcTemplate's
		// constructor rejects a null data source, so setCubeDataSource must run first.
		JdbcTemplate cubeJdbcTemplate = new JdbcTemplate(this.cubeDataSource);
		
		Cube cube = dimension.getCmddModel().getCube();
		BasicFactDbView dbView = cube.getFact().getBasicFactDbView(); 
		// The date column is looked up by attribute role on the cube's basic fact view, not on the
		// dimension table.
		String factDateColumn = dbView.getColumnNameByAttributeRole("TD");
		step = this.constructLoadTimeDimensionTaskletStep(tableName, cube.getCubeId(), factDateColumn, cubeJdbcTemplate);
		
		return step;
	}
	
	private Step constructLoadTimeDimensionTaskletStep(String tableName, String cubeId, String factDateColumn, JdbcTemplate cubeJdbcTemplate) {
		LoadTimeDimensionTasklet tasklet = new LoadTimeDimensionTasklet();
		
		tasklet.setJdbcTemplate(cubeJdbcTemplate);
		tasklet.setCubeId(cubeId);
		tasklet.setFactDateColumn(factDateColumn);
		
		TaskletStep taskletStep = new TaskletStep();
		taskletStep.setJobRepository(this.jobRepository);
		// The step name is the dimension table name plus a fixed suffix, e.g. table "dim_time"
		// gives "dim_time_LoadTimeDimensionStep".
		taskletStep.setName(tableName + "_LoadTimeDimensionStep");
		taskletStep.setTasklet(tasklet);
		return taskletStep;
	}
}
