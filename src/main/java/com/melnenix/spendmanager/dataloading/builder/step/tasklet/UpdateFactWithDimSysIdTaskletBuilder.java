/*
 * Builds a Spring Batch step that writes a derived dimension's system id into the fact tables.
 * createStep gathers the derived dimension's table, name column and sys id column, plus the fact
 * column that holds this dimension's sys id. It then checks whether the dimension's source dataset
 * is the fact or another dimension. For the fact, it adds the source column mapped to the
 * dimension name; for another dimension, it adds that dimension's table, its sys id and the mapped
 * column. findSourceColumnForName and getFieldMappings turn the derived-from link's field mappings
 * into database column names.
 */
package com.melnenix.spendmanager.dataloading.builder.step.tasklet;

import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.BasicDimensionDbView;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.DbColumn;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.DbView;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.RelationFactDbView;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Cube;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CubeDataset;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Dimension;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Fact;
import com.melnenix.spendmanager.components.cube.spi.cmdd.links.DataSourceLink;
import com.melnenix.spendmanager.components.cube.spi.cmdd.links.DerivedFromDatasetLink;
import com.melnenix.spendmanager.dataloading.spi.etl.tasklet.UpdateDimensionSysIdInFactTasklet;

import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.batch.core.Step;
import org.springframework.batch.core.repository.JobRepository;
import org.springframework.batch.core.step.tasklet.TaskletStep;
import org.springframework.jdbc.core.JdbcTemplate;

public class UpdateFactWithDimSysIdTaskletBuilder {

	/**
	 * This supplies the fact whose relation view names the fact columns; createStep dereferences
	 * it, so setCube must be called first.
	 */
	private Cube cube;
	private DataSource cubeDataSource;
	private JobRepository jobRepository;

	public Cube getCube() {
		return cube;
	}

	public void setCube(Cube cube) {
		this.cube = cube;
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

	/**
	 * Returns the source dataset column that feeds the derived dimension's name column, or null if
	 * the name column has no mapping. The data source link is cast to DerivedFromDatasetLink, so
	 * any other link type throws a ClassCastException.
	 */
	private String findSourceColumnForName(Dimension dimension) {
		CubeDataset sourceDataset = dimension.findSourceDataset();

		DataSourceLink dsLink = dimension.getDataSourceLink();
		DerivedFromDatasetLink datasetLink =  (DerivedFromDatasetLink) dsLink;
		Map<String, String> targetToSourceFieldMapping = datasetLink
				.getOwnerToSourceFieldNameMappings();

		DbView sourceDbView = sourceDataset.getDbView();

		BasicDimensionDbView dimensionDbView = dimension
				.getBasicDimensionDbView();

		// For example, if a field mapping {"name" -> "vendorName"} resolves to the columns
		// "dim_name" and "vendor_nm", the map holds {"dim_name" -> "vendor_nm"}. Looking up the
		// name column "dim_name" in that map then returns "vendor_nm".
		Map<String, String> targetToSourceDbColumnMappings = this
				.getFieldMappings(targetToSourceFieldMapping, dimensionDbView,
						sourceDbView);

		DbColumn nameDbColumn = dimensionDbView.getNameColumn();
		String srcColumnNameForName = targetToSourceDbColumnMappings
				.get(nameDbColumn.getColumnName());

		return srcColumnNameForName;
	}

	/**
	 * Turns a target-to-source field-name map into a column-name map by resolving each target
	 * field in the target view and each source field in the source view. Every field must exist in
	 * its view, because the lookups are dereferenced directly. If two target fields share a
	 * column, the later entry overwrites the earlier one.
	 */
	private Map<String, String> getFieldMappings(
			Map<String, String> derivedToSourceFieldMapping,
			DbView targetDbView, DbView sourceDbView) {
		
		Map<String, String> targetToSourceDbColumnMappings = new HashMap<String, String>();

		for (Map.Entry<String, String> entry : derivedToSourceFieldMapping
				.entrySet()) {
			String targetFieldName = entry.getKey();
			String sourceFieldName = entry.getValue();

			String targetDbColumnName = targetDbView
					.getColumn(targetFieldName).getColumnName();
			String sourceDbColumnName = sourceDbView
					.getColumn(sourceFieldName).getColumnName();

			targetToSourceDbColumnMappings.put(targetDbColumnName,
					sourceDbColumnName);
		}

		return targetToSourceDbColumnMappings;
	}

	public Step createStep(Dimension dimension) {

		UpdateDimensionSysIdInFactTasklet factSysIdUpdateTasklet = new UpdateDimensionSysIdInFactTasklet();

		Fact fact = this.cube.getFact();
		
		RelationFactDbView factDbView = fact.getRelationFactDbView();
		
		BasicDimensionDbView derDimDbView = dimension
				.getBasicDimensionDbView();

		String derDimTableName = derDimDbView.getTableName();
		String derDimNameColumnName = derDimDbView.getNameColumn().getColumnName();
		String derDimSurrogateKeyColumnName = derDimDbView.getSysIdColumn()
				.getColumnName();

		CubeDataset sourceDataset = dimension.findSourceDataset();

		// The fact column for this dimension's sys id is found in the relation fact view by
		// dimension id and becomes the tasklet's fact-side derived key.
		DbColumn dbColumn = factDbView.getDimensionSysIdColumn(dimension
				.getDimensionId());
		factSysIdUpdateTasklet.setFactDerDimSurrogateKey(dbColumn
				.getColumnName());

		factSysIdUpdateTasklet.setDerDimTableName(derDimTableName);
		factSysIdUpdateTasklet.setDerDimNaturalKey(derDimNameColumnName);
		factSysIdUpdateTasklet.setDerDimSurrogateKey(derDimSurrogateKeyColumnName);

		// When the source is the fact itself, there is no source dimension sys id to go through,
		// so that key is set to null, and the fact column mapped to the dimension name serves as
		// the natural key.
		if (sourceDataset.isFact()) {
			factSysIdUpdateTasklet.setFactSrcDimSurrogateKey(null);
			factSysIdUpdateTasklet
					.setFactDerDimNaturalKey(findSourceColumnForName(dimension));
		} else {
			// Any source that is not the fact is cast to Dimension. The tasklet then gets the
			// source dimension's table, its sys id, the source column behind the derived name and
			// the fact column holding the source dimension's sys id.
			Dimension srcDim = (Dimension) sourceDataset;

			BasicDimensionDbView srcDimDbView = srcDim
					.getBasicDimensionDbView();
			String srcDimTableName = srcDimDbView.getTableName();
			String srcDimSurrogateKey = srcDimDbView.getSysIdColumn()
					.getColumnName();

			factSysIdUpdateTasklet.setSrcDimTableName(srcDimTableName);
			factSysIdUpdateTasklet.setSrcDimSurrogateKey(srcDimSurrogateKey);
			factSysIdUpdateTasklet.setSrcDimNaturalKeyForDerDim(findSourceColumnForName(dimension));
			
			String factSrcDimSurrogateKey = factDbView.getDimensionSysIdColumn(srcDim.getDimensionId()).getColumnName();
			
			factSysIdUpdateTasklet.setFactSrcDimSurrogateKey(factSrcDimSurrogateKey);
		}
		
		// The table names are fixed strings rather than read from the cube model, so every step
		// built here targets the same two fact tables.
		factSysIdUpdateTasklet.setRelFactTableName("fact_spend_transaction");
		factSysIdUpdateTasklet.setDetailFactTableName("fact_spend_transaction_detail");
		factSysIdUpdateTasklet.setFactSurrogateKey(factDbView.getSysIdColumnName());

		JdbcTemplate cubeJdbcTemplate = new JdbcTemplate(this.cubeDataSource);
		factSysIdUpdateTasklet.setJdbcTemplate(cubeJdbcTemplate);

		TaskletStep taskletStep = new TaskletStep();
		taskletStep.setJobRepository(this.jobRepository);
		taskletStep
				.setName(derDimTableName + "_FactSysIdUpdateStep");
		taskletStep.setTasklet(factSysIdUpdateTasklet);
		return taskletStep;
	}
}
