/*
 * Builds a single Spring Batch step that updates measure columns in the fact tables. createStep
 * maps the column of each measure that is not yet processed to the column of its first attribute,
 * resolving both through the detail fact view. It passes that map, the fixed fact table names and
 * the detail view's sys id column to an UpdateMeasuresInFactTasklet. The tasklet runs inside a
 * TaskletStep named "UpdateMeasuresInFactStep", so every step built here has the same name.
 */
package com.melnenix.spendmanager.dataloading.builder.step.tasklet;

import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.DetailFactDbView;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Measure;
import com.melnenix.spendmanager.dataloading.spi.etl.tasklet.UpdateMeasuresInFactTasklet;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.batch.core.Step;
import org.springframework.batch.core.repository.JobRepository;
import org.springframework.batch.core.step.tasklet.TaskletStep;
import org.springframework.jdbc.core.JdbcTemplate;

public class UpdateMeasuresInFactTaskletBuilder {

	private DataSource cubeDataSource;
	private JobRepository jobRepository;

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

	public Step createStep(List<Measure> measures,
			DetailFactDbView detailFactDbView) {

		UpdateMeasuresInFactTasklet measureUpdateTasklet = new UpdateMeasuresInFactTasklet();

		measureUpdateTasklet.setRelFactTableName("fact_spend_transaction");
		measureUpdateTasklet.setDetailFactTableName("fact_spend_transaction_detail");
		
		measureUpdateTasklet.setFactSurrogateKey(detailFactDbView.getSysIdColumnName());

		Map<String, String> measureColumnFieldColumn = new HashMap<String, String>();

		for (Measure measure : measures) {
			// Measures whose process action is "PROCESSED" are skipped; a null action counts as
			// not processed, because the constant is on the left of equals.
			if (!("PROCESSED".equals(measure.getProcessAction()))) {
				// The key is the measure's column and the value is the column of its first
				// attribute; if two measures resolve to the same measure column, the later one
				// overwrites the earlier.
				measureColumnFieldColumn.put(
						detailFactDbView.getColumnName(measure.getMeasureName()),
						detailFactDbView.getColumnName(measure.getAttributeName1()));
			}
		}

		// An empty measure list, or one where every measure is already processed, gives no step
		// and returns null, so callers must skip a null result.
		if (measureColumnFieldColumn.size() == 0) {
			return null;
		}

		measureUpdateTasklet.setMeasureColumnFieldColumn(measureColumnFieldColumn);

		JdbcTemplate cubeJdbcTemplate = new JdbcTemplate(this.cubeDataSource);
		measureUpdateTasklet.setJdbcTemplate(cubeJdbcTemplate);

		TaskletStep taskletStep = new TaskletStep();
		taskletStep.setJobRepository(this.jobRepository);
		taskletStep.setName("UpdateMeasuresInFactStep");
		taskletStep.setTasklet(measureUpdateTasklet);
		return taskletStep;
	}
}
