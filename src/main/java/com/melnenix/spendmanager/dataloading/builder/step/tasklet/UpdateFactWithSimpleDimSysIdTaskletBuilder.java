/*
 * Builds a Spring Batch step that writes a simple dimension's system id into the fact tables.
 * createStep gathers several values: the cube id reached through the fact's model, and the fact's
 * sys id column. From the dimension's detail view it takes the table, id column and sys id column.
 * It also takes the fact field named by the fact's link to this dimension. It passes all of these,
 * with a JdbcTemplate, to an UpdateSimpleDimensionSysIdInFactTasklet in a TaskletStep. The fact,
 * data source and job repository are set beforehand and shared by every step.
 */
package com.melnenix.spendmanager.dataloading.builder.step.tasklet;

import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.DbView;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.RelationFactDbView;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Dimension;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Fact;
import com.melnenix.spendmanager.dataloading.spi.etl.tasklet.UpdateSimpleDimensionSysIdInFactTasklet;

import javax.sql.DataSource;

import org.springframework.batch.core.Step;
import org.springframework.batch.core.repository.JobRepository;
import org.springframework.batch.core.step.tasklet.TaskletStep;
import org.springframework.jdbc.core.JdbcTemplate;

public class UpdateFactWithSimpleDimSysIdTaskletBuilder {

	private Fact fact;
	private DataSource cubeDataSource;
	private JobRepository jobRepository;

	public Fact getFact() {
		return fact;
	}

	public void setFact(Fact fact) {
		this.fact = fact;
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

		UpdateSimpleDimensionSysIdInFactTasklet factSysIdUpdateTasklet = new UpdateSimpleDimensionSysIdInFactTasklet();

		// This uses the fact field set through setFact, which must be called before createStep.
		RelationFactDbView factDbView = fact.getRelationFactDbView();

		factSysIdUpdateTasklet.setCubeId(this.fact.getCmddModel().getCube()
				.getCubeId());
		// These are fixed table names, not read from the fact model.
		factSysIdUpdateTasklet.setRelFactTableName("fact_spend_transaction");
		factSysIdUpdateTasklet.setDetailFactTableName("fact_spend_transaction_detail");
		factSysIdUpdateTasklet.setFactSurrogateKey(factDbView.getSysIdColumnName());

		// The detail dimension view is used here, whereas the other dimension builders use the
		// basic view; its id column serves as the natural key and its sys id column as the
		// surrogate key.
		DbView dimDbView = dimension.getDetailDimensionDbView();
		
		
		factSysIdUpdateTasklet.setDimTableName(dimDbView.getTableName());
		factSysIdUpdateTasklet.setDimNaturalKey(dimDbView.getIdColumnName());
		factSysIdUpdateTasklet.setDimSurrogateKey(dimDbView.getSysIdColumnName());

		// The fact's link for this dimension id gives the fact-side id field, which is passed on
		// as given, without any lookup in a db view.
		String factDimNaturalKey = fact.findDimensionLink(dimension.getDimensionId()).getIdFieldForLinkOwner();
		factSysIdUpdateTasklet.setFactDimNaturalKey(factDimNaturalKey);

		JdbcTemplate cubeJdbcTemplate = new JdbcTemplate(this.cubeDataSource);
		factSysIdUpdateTasklet.setJdbcTemplate(cubeJdbcTemplate);

		TaskletStep taskletStep = new TaskletStep();
		taskletStep.setJobRepository(this.jobRepository);
		// For a detail table "dim_item", the step is named "dim_item_FactSysIdUpdateStep".
		taskletStep.setName(dimDbView.getTableName() + "_FactSysIdUpdateStep");
		taskletStep.setTasklet(factSysIdUpdateTasklet);
		return taskletStep;
	}
}
