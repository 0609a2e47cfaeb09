/*
 * Builds a restartable Spring Batch SimpleJob that loads a cube's dimensions and fact, then
 * updates keys and measures in the cube database. The setters supply the data source, transaction
 * manager, job repository, job configuration and cube configuration. init must run next, to read
 * the cube model and create the shared JdbcTemplate. Only then can assemble build the job that
 * getJob returns. assemble joins step lists in a fixed order: file-based dimension steps, fact
 * steps, dataset-derived dimension steps, an optional time dimension step, an optional measure
 * update, and per-dimension sys_id updates in the fact.
 */
package com.melnenix.spendmanager.dataloading.builder;

import com.fendano.Utility.EPASSConfig;
import com.melnenix.spendmanager.components.cube.spi.cmdd.CubeCmddBuilder;
import com.melnenix.spendmanager.components.cube.spi.cmdd.CubeCmddBuilderProvider;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.DbView;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Cube;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Dimension;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Fact;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;
import com.melnenix.spendmanager.dataloading.builder.exceptions.DataLoadJobBuildingFailedException;
import com.melnenix.spendmanager.dataloading.builder.step.item.DerivedDimensionLoadStepBuilder;
import com.melnenix.spendmanager.dataloading.builder.step.item.DimensionLoadStepBuilder;
import com.melnenix.spendmanager.dataloading.builder.step.item.FactLoadStepBuilder;
import com.melnenix.spendmanager.dataloading.builder.step.tasklet.LoadTimeDimensionTaskletBuilder;
import com.melnenix.spendmanager.dataloading.builder.step.tasklet.UpdateDimParentSysIdTaskletBuilder;
import com.melnenix.spendmanager.dataloading.builder.step.tasklet.UpdateDimUnresolvedParentSysIdTaskletBuilder;
import com.melnenix.spendmanager.dataloading.builder.step.tasklet.UpdateFactWithDimSysIdTaskletBuilder;
import com.melnenix.spendmanager.dataloading.builder.step.tasklet.UpdateFactWithSimpleDimSysIdTaskletBuilder;
import com.melnenix.spendmanager.dataloading.builder.step.tasklet.UpdateMeasuresInFactTaskletBuilder;
import com.melnenix.spendmanager.dataloading.spi.etl.tasklet.DataDeleteTasklet;
import com.melnenix.spendmanager.dataloading.spi.etl.tasklet.DeleteDuplicatesTasklet;
import com.melnenix.spendmanager.dataloading.spi.etl.tasklet.FactDataDeleteTasklet;
import com.melnenix.spendmanager.dataloading.spi.etl.tasklet.FindDataInconsistencyInFactTasklet;
import com.melnenix.spendmanager.dataloading.spi.etl.tasklet.MySqlEnableDisableIndexesTasklet;
import com.melnenix.spendmanager.dataloading.spi.utils.DataLoadingJobErrorWriter;
import com.melnenix.spendmanager.dataloading.spi.value.DataLoadingJobConfiguration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.batch.core.Job;
import org.springframework.batch.core.Step;
import org.springframework.batch.core.job.SimpleJob;
import org.springframework.batch.core.repository.JobRepository;
import org.springframework.batch.core.step.tasklet.TaskletStep;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.util.Assert;

/**
 * Assembles the data load job from the dimension and fact steps of the cube.
 */

public class DataLoadJobAssembler {
	private final static Logger logger = Logger.getLogger(DataLoadJobAssembler.class);
	
	/**
	 * Result of assemble; stays null until assemble completes, and keeps any earlier job if
	 * assemble throws.
	 */
	private Job job;

	private DataSource cubeDataSource;

	/**
	 * Created in init from cubeDataSource and handed to every tasklet and builder here that runs
	 * SQL against the cube.
	 */
	private JdbcTemplate cubeJdbcTemplate;	
	
	private PlatformTransactionManager transactionManager;

	private JobRepository jobRepository;
	
	private DataLoadingJobConfiguration jobConfiguration;
	
	/**
	 * Cube model read in init; every step-building method reads its dimensions, fact or measures
	 * from it, so init must run before assemble.
	 */
	private Cube cube;
	
	private CubeConfiguration cubeConfiguration;
	
	/**
	 * Reads the current CMDD model for cubeConfiguration through the provider's builder and keeps
	 * its cube, then wraps the data source in a JdbcTemplate. A missing data source fails the
	 * Assert with IllegalArgumentException only after the model has been read. jobConfiguration
	 * must be set, since its batch id is logged.
	 */
	public void init() {
		CubeCmddBuilder cmddBuilder = CubeCmddBuilderProvider.getCubeCmddBuilder();
		CmddModel cmddModel = cmddBuilder.getCurrentCmddModel(cubeConfiguration);
		cube = cmddModel.getCube();
		
		Assert.notNull(this.cubeDataSource, "cubeDataSource should be initialized");
		cubeJdbcTemplate = new JdbcTemplate(this.cubeDataSource);	
		// The batch id is logged as the created_date value because the REPLACE delete steps built
		// below match that column against it.
		logger.info("SDM Batch ID ('created_date'): " + jobConfiguration.getBatchId());
	}
	
	public void setCubeDataSource(DataSource ds) {
		this.cubeDataSource = ds;
	}
		
	/**Creates the job using the simple job information */
	public void assemble() throws DataLoadJobBuildingFailedException {
		// Restartable, so a failed execution can be restarted through the same job repository.
		SimpleJob simpleJob = new SimpleJob();
		simpleJob.setJobRepository(this.jobRepository);
		simpleJob.setRestartable(true);
		List<Step> jobSteps = new ArrayList<Step>();
		
		// File-derived dimensions load before the fact steps. Dataset-derived dimensions come
		// after them, and their list includes a step that writes dimension sys_ids into the fact.
		jobSteps.addAll(getDimensionLoadSteps());	
		jobSteps.addAll(getFactLoadSteps());
		
		jobSteps.addAll(getDerivedDimensionLoadSteps());
		
		// Skipped when the fact is PROCESSED. With no time dimension in the cube, the method
		// returns null and nothing is added.
		if(!"PROCESSED".equals(cube.getFact().getProcessAction())){
			Step step = constructLoadTimeDimensionTaskletStep();
			if (step != null) {
				jobSteps.add(step);
			}
		}		
		
		// Update measures column in fact for overwrite or appended fact data
		if ("PROCESSED".equals(cube.getFact().getProcessAction()) ||
				"APPEND".equals(cube.getFact().getProcessAction())) {
			// Measures are updated only for PROCESSED or APPEND facts; for REPLACE or any other
			// action this step is left out.
			Step step = constructUpdateMeasureColumnsInFactTasklet();
			if (step != null) {
				jobSteps.add(step);
			}
		}
		
		// Adds one fact sys_id update per qualifying dimension; the list may be empty.
		jobSteps.addAll(constructUpdateSimpleDimensionSysIdInFactTasklet());
		
		// Final check over the whole list; any null step throws IllegalArgumentException before
		// the job is configured.
		Assert.noNullElements(jobSteps.toArray(new Step[0]), "There should be no null steps.");
		simpleJob.setSteps(jobSteps);
		// The job name comes from the job configuration, not from the cube.
		simpleJob.setName(jobConfiguration.getJobName());
		
		// Published only here, after all steps are set.
		this.job = simpleJob;
	}

	/**
	 * For each dimension derived from a dataset, this builds a load step, then parent sys_id,
	 * unresolved parent sys_id and fact sys_id update steps, in that order. A dimension whose load
	 * builder returns null gets no steps at all. A null parent sys_id step is skipped. The last
	 * two steps are added unchecked, so a null from them makes the Assert below throw.
	 */
	private List<Step> getDerivedDimensionLoadSteps()
			throws DataLoadJobBuildingFailedException {
		
		List<Step> dimensionLoadSteps = new ArrayList<Step>();		
			
		List<Dimension> dimensions = cube.getDimensions();

		for (Dimension dimension : dimensions) {
			if (dimension.isDerivedFromDataset()) {
				Step step = constructLoadDerivedDimensionStep(dimension);
				if (step != null) {
					dimensionLoadSteps.add(step);
					
					// update parent_dim_id in dimension
					step = constructUpdateParentSysIdTasklet(dimension);
					if (step != null) {
						dimensionLoadSteps.add(step);
					}
					
					// update unresolved parent_dim_sys_id in dimension
					step = constructUpdateUnresolvedParentSysIdTasklet(dimension);
					dimensionLoadSteps.add(step);
					
					// update sys_id of dimension in fact
					step = constructUpdateFactWithDimSysIdTasklet(dimension);
					dimensionLoadSteps.add(step);
				}
			}
		}

		Assert.noNullElements(dimensionLoadSteps.toArray(new Step[0]),
				"There should be no null steps.");

		return dimensionLoadSteps;
	}
	
	/**
	 * Returns a fresh context on each call, carrying the job configuration, repository and
	 * transaction manager, so each derived-dimension builder gets its own instance.
	 */
	private StepBuilderContext createStepBuilderContext() {
		StepBuilderContext stepContext = new StepBuilderContext();
		stepContext.setJobConfiguration(jobConfiguration);
		stepContext.setJobRepository( jobRepository );
		stepContext.setTransactionManager(transactionManager);
		
		return stepContext;
	}
	
	/**
	 * Unlike the other builders here, this one takes its inputs through its constructor, including
	 * the context from createStepBuilderContext; the returned step may be null.
	 */
	private Step constructLoadDerivedDimensionStep(Dimension dimension) throws DataLoadJobBuildingFailedException {
		StepBuilderContext stepContext = this.createStepBuilderContext();
					
		DerivedDimensionLoadStepBuilder stepBuilder = new DerivedDimensionLoadStepBuilder(
				dimension, cubeDataSource, cubeJdbcTemplate, stepContext);
		
		return stepBuilder.create();
	}
	
	/**
	 * This builder receives the whole cube rather than only its id, together with the data source
	 * and repository.
	 */
	private Step constructUpdateFactWithDimSysIdTasklet(Dimension dimension) {
		UpdateFactWithDimSysIdTaskletBuilder builder = new UpdateFactWithDimSysIdTaskletBuilder();
		builder.setCube(cube);
		builder.setCubeDataSource(cubeDataSource);
		builder.setJobRepository(jobRepository);
		
		return builder.createStep(dimension);
	}
	
	/**
	 * This builder receives only the cube id, the data source and the repository; the returned
	 * step may be null.
	 */
	private Step constructUpdateParentSysIdTasklet(Dimension dimension) {
		UpdateDimParentSysIdTaskletBuilder builder = new UpdateDimParentSysIdTaskletBuilder();
		builder.setCubeId(cube.getCubeId());
		builder.setCubeDataSource(cubeDataSource);
		builder.setJobRepository(jobRepository);
		
		return builder.createStep(dimension);
	}
	
	private Step constructUpdateUnresolvedParentSysIdTasklet(Dimension dimension) {
		UpdateDimUnresolvedParentSysIdTaskletBuilder builder = new UpdateDimUnresolvedParentSysIdTaskletBuilder();
		builder.setCubeDataSource(cubeDataSource);
		builder.setJobRepository(jobRepository);
		
		return builder.createStep(dimension);
	}

	/**
	 * For each dimension derived from a file, this builds the load step, then a delete step if the
	 * action is REPLACE, then parent and unresolved parent sys_id updates. A dimension whose load
	 * step is null is skipped entirely, so it gets no delete or update steps. Dataset-derived
	 * dimensions produce nothing here; getDerivedDimensionLoadSteps covers them.
	 */
	private List<Step> getDimensionLoadSteps() throws DataLoadJobBuildingFailedException {
		List<Step> dimensionLoadSteps = new ArrayList<Step>();

		// Passed as the condition column of the REPLACE delete step, matched against the batch id.
		final String createdDateColumnName = "created_date";
		
		List<Dimension> dimensions = cube.getDimensions();

		for (Dimension dimension : dimensions) {
			if (dimension.isDerivedFromFile()) {
				Step step = getDimensionLoadStep(dimension, createdDateColumnName);
				if (step != null) {
					dimensionLoadSteps.add(step);
				}
				else {
					continue;
				}
				
				//If replace we have to delete data from tables corresponding to the dimension
	        	if(dimension.getProcessAction().equals("REPLACE")){
	        		// getProcessAction must be non-null for file-derived dimensions, since equals
	        		// is called on it. The delete targets the basic dimension view's table and
	        		// sys_id column, and the fixed value 3 goes to setMinNonSystemNodeSysIdValue.
	        		DbView dbView = dimension.getBasicDimensionDbView();
					Step recordDeleteTaskletStep = this.constructRecordDeleteTaskletStep(dbView.getTableName(),
							createdDateColumnName, jobConfiguration.getBatchId(), dbView.getSysIdColumnName(), 
							3, cubeJdbcTemplate);
					
					// The delete step sits right after this dimension's load step and before its
					// parent sys_id updates.
					dimensionLoadSteps.add(recordDeleteTaskletStep);
	        	}
				
				// update parent_dim_id in dimension
				step = constructUpdateParentSysIdTasklet(dimension);
				if (step != null) {
					dimensionLoadSteps.add(step);
				}
				
				// update unresolved parent_dim_sys_id in dimension
				step = constructUpdateUnresolvedParentSysIdTasklet(dimension);
				dimensionLoadSteps.add(step);				
			} else if (dimension.isDerivedFromDataset()) {

			}
		}

		Assert.noNullElements(dimensionLoadSteps.toArray(new Step[0]),
				"There should be no null steps.");

		return dimensionLoadSteps;

	}
	
	/**
	 * Configures a new DimensionLoadStepBuilder for one dimension with the shared resources; the
	 * returned step may be null.
	 */
	private Step getDimensionLoadStep(Dimension dimension, String createdDateColumnName) throws DataLoadJobBuildingFailedException {
		DimensionLoadStepBuilder builder = new DimensionLoadStepBuilder();
		builder.setDimension(dimension);
		builder.setJobConfiguration(jobConfiguration);		
		builder.setCubeJdbcTemplate(cubeJdbcTemplate);
		builder.setJobRepository(jobRepository);
		builder.setTransactionManager(transactionManager);
		builder.setCubeDataSource(cubeDataSource);
		
		return builder.create();
	}
	
	private List<Step> createDisableFactIndexesTasklets() {
		return this.createEnableDisableFactIndexesTasklets(false);
	}

	private List<Step> createEnableFactIndexesTasklets() {
		return this.createEnableDisableFactIndexesTasklets(true);
	}
	
	/**
	 * Creates one enable or disable step per fact view that is a table, skipping other views, and
	 * returns an empty list if there are none.
	 */
	private List<Step> createEnableDisableFactIndexesTasklets(boolean enable) {
		Fact fact = cube.getFact();
		List<DbView> availableDbViews = fact.geDbViews();
		List<Step> steps = new ArrayList<Step>(); 
		for (DbView dbView : availableDbViews) {	
			if (!dbView.isTable()) {
				continue;
			}
			
			String tableName = dbView.getTableName();
			
			Step step = this.createEnableDisableIndexesTasklet(tableName, enable);
			steps.add(step);
		}
		
		return steps;
	}
	
	private Step createEnableDisableIndexesTasklet(String tableName, boolean enable) {
		MySqlEnableDisableIndexesTasklet tasklet = new MySqlEnableDisableIndexesTasklet();
		tasklet.setEnableKeys(enable);
		tasklet.setTableName(tableName);
		tasklet.setJdbcTemplate(this.cubeJdbcTemplate);
		
		TaskletStep taskletStep = new TaskletStep();
		taskletStep.setJobRepository(jobRepository);
		if (enable) {
			// The suffix keeps a table's two steps distinct by name; a table t yields
			// t_DisableIndexesStep and t_EnableIndexesStep.
			taskletStep.setName(tableName + "_EnableIndexesStep");
		} else {
			taskletStep.setName(tableName + "_DisableIndexesStep");
		}
		taskletStep.setTasklet(tasklet);
		
		return taskletStep;
	}

	/**
	 * For a PROCESSED fact only the inconsistency check is returned. Otherwise the order is:
	 * disable indexes on each fact table, load the fact, delete records if the action is REPLACE,
	 * re-enable indexes, remove duplicates, and check inconsistency. Duplicate removal and the
	 * inconsistency check therefore run with indexes enabled again.
	 */
	private List<Step> getFactLoadSteps() throws DataLoadJobBuildingFailedException {
		List<Step> factLoadSteps = new ArrayList<Step>();
		String processAction = cube.getFact().getProcessAction();
		
		if ("PROCESSED".equals(processAction) ) {
			// just check data inconsistency
			factLoadSteps.add(this.constructFindDataInconsistencyInFactTaskletStep(cube.getFact(), cubeJdbcTemplate));
			
			// A PROCESSED fact gets no load, delete, index or duplicate steps.
			return factLoadSteps;
		} else {
			
			//Temporarily disable the indexes of fact
			factLoadSteps.addAll(this.createDisableFactIndexesTasklets());
			
		}

		FactLoadStepBuilder factLoadStepBuilder = new FactLoadStepBuilder();
		factLoadStepBuilder.setCube(cube);
		factLoadStepBuilder.setCubeJdbcTemplate(cubeJdbcTemplate);
		factLoadStepBuilder.setJobConfiguration(jobConfiguration);
		factLoadStepBuilder.setJobRepository(jobRepository);
		factLoadStepBuilder.setTransactionManager(transactionManager);
		factLoadStepBuilder.setCubeDataSource(cubeDataSource);
		
		Step loadFactStep = null;
		// The load step may be null; it is then left out of the list.
		loadFactStep = factLoadStepBuilder.create();
		
		Step recordDeleteTaskletStep = null;
		// The fact's process action must be non-null here, since equals is called on it.
		if(processAction.equals("REPLACE")){
			DbView dbView = cube.getFact().getBasicFactDbView();
			
			String createdDate = dbView.getCreatedDateColumnName();
			// The two table names are fixed. The key is the basic fact view's sys_id column, and
			// the view's created-date column is matched against the batch id.
			recordDeleteTaskletStep = constructFactRecordDeleteTaskletStep(
					"fact_spend_transaction", 
					"fact_spend_transaction_detail",
			        dbView.getSysIdColumnName(),
			        createdDate, 
					jobConfiguration.getBatchId(),
					cubeJdbcTemplate);
		}
		
		if (loadFactStep != null) {
			factLoadSteps.add(loadFactStep);
		}
		
		// Though built earlier, the delete step is added after the load step, so it runs once this
		// batch's rows are loaded.
		if (recordDeleteTaskletStep != null) {
			factLoadSteps.add(recordDeleteTaskletStep);
		}
		
		//enable indexes back
		factLoadSteps.addAll(this.createEnableFactIndexesTasklets());
		
		//Remove duplicates from fact tables
		factLoadSteps.addAll(this.constructFactDuplicateRemovalTaskletStep(cube.getFact(),	cubeJdbcTemplate));
		
		//Check data inconsistency in fact
		factLoadSteps.add(this.constructFindDataInconsistencyInFactTaskletStep(cube.getFact(), cubeJdbcTemplate));
		
		Assert.noNullElements(factLoadSteps.toArray(new Step[0]), "There should be no null steps.");

		return factLoadSteps;
	}
	
	/**
	 * Construct step for record delete from a table with sys_id criterion.  
	 * The sysIdColumnName corresponds to the sys_id column in the dim or fact tables. 
	 */
	public Step constructRecordDeleteTaskletStep(
			String tableName, 
			String dateColumnName,
			String batchId, 
			String sysIdColumnName, 
			Integer minNonSystemNodeSysIdValue, 
			JdbcTemplate cubeJdbcTemplate){
		DataDeleteTasklet dataDeleteTasklet = new DataDeleteTasklet();
		dataDeleteTasklet.setConditionColumnName(dateColumnName);
		dataDeleteTasklet.setConditionColumnValue(batchId);
		// Uses the JdbcTemplate argument, which hides the field of the same name.
		dataDeleteTasklet.setJdbcTemplate(cubeJdbcTemplate);
		dataDeleteTasklet.setTableName(tableName);
		dataDeleteTasklet.setSysIdColumnName(sysIdColumnName);
		dataDeleteTasklet.setMinNonSystemNodeSysIdValue(minNonSystemNodeSysIdValue);
		
		TaskletStep taskletStep = new TaskletStep();
		taskletStep.setJobRepository(jobRepository);
		// The suffix is appended directly, so a table t gives tDeleteRecordsStep.
		taskletStep.setName(tableName + "DeleteRecordsStep");
		taskletStep.setTasklet(dataDeleteTasklet);
		return taskletStep;
	}
	
	/**
	 * Construct step for record delete from fact table
	 * @param relationTableName
	 * @param detailTableName
	 */
	public Step constructFactRecordDeleteTaskletStep(String relationTableName, String detailTableName,
			String keyColumnName,
			String dateColumnName,			
			String batchId, 
			JdbcTemplate cubeJdbcTemplate){
		// Configures a FactDataDeleteTasklet over two tables that share one key column, with the
		// date column matched against the batch id.
		FactDataDeleteTasklet dataDeleteTasklet = new FactDataDeleteTasklet();
		dataDeleteTasklet.setConditionColumnName(dateColumnName);
		dataDeleteTasklet.setConditionColumnValue(batchId);
		dataDeleteTasklet.setJdbcTemplate(cubeJdbcTemplate);
		dataDeleteTasklet.setTableName1(relationTableName);
		dataDeleteTasklet.setTableName2(detailTableName);
		dataDeleteTasklet.setKeyColumnName(keyColumnName);
		
		TaskletStep taskletStep = new TaskletStep();
		taskletStep.setJobRepository(jobRepository);
		// Detail name, relation name and suffix are joined with no separator; the call above
		// yields fact_spend_transaction_detailfact_spend_transactionDeleteRecordsStep.
		taskletStep.setName(detailTableName + relationTableName + "DeleteRecordsStep");
		taskletStep.setTasklet(dataDeleteTasklet);
		return taskletStep;
	}
	
	/**
	 * Construct step for delete duplicates from fact tables
	 * @param fact
	 * @param cubeJdbcTemplate
	 * @return
	 */
	public List<Step> constructFactDuplicateRemovalTaskletStep(Fact fact, JdbcTemplate cubeJdbcTemplate){
		// Builds one duplicate-removal step per fact view that is a table and has both an id and a
		// sys_id column; other views are skipped, and the list may be empty.
		List<Step> steps = new ArrayList<Step>();
		Iterator<DbView> iterator = fact.geDbViews().iterator();
		
		while (iterator.hasNext()) {
			DbView dbView = iterator.next();
			if (!dbView.isTable()) {
				continue;
			}
			
			String tableName = dbView.getTableName();	
			String idColumnName = dbView.getIdColumnName();
			String sysIdColumnName = dbView.getSysIdColumnName();
			
			if ((idColumnName == null) || (sysIdColumnName == null)) {
				continue;
			}
			
			DeleteDuplicatesTasklet tasklet = new DeleteDuplicatesTasklet();					
			tasklet.setJdbcTemplate(cubeJdbcTemplate);
			
			// Each table gets its own error file name under the configured error path; a table t
			// gives error_duplicates_removed_from_t.txt.
			String errorFilePath = jobConfiguration.getErrorPath();
			String errorFileName = "error_duplicates_removed_from_" + tableName + ".txt";
			DataLoadingJobErrorWriter errorWriter = new DataLoadingJobErrorWriter(errorFilePath, errorFileName);
			tasklet.setErrWriter(errorWriter);			
			
			tasklet.setName("Duplicate removal from " + tableName);
			tasklet.setTableName(tableName);
			tasklet.setIdColumnName(idColumnName);
			tasklet.setSysIdColumnName(sysIdColumnName);			
			// Whether the latest duplicates are deleted, and how many are reported, come from
			// EPASSConfig parameters read each time a step is built.
			tasklet.setDeleteLatestRecords(EPASSConfig.getInstance().getBooleanParameter(
					"cube.processing.delete.latest.duplicate.fact"));
			tasklet.setReportTopN(EPASSConfig.getInstance().getIntParameter("cube.processing.delete.duplicate.fact.log.count"));
			
			
			TaskletStep taskletStep = new TaskletStep();
			taskletStep.setJobRepository(jobRepository);
			// The step takes the tasklet's name, which includes the table name, so each table's
			// step is named differently.
			taskletStep.setName(tasklet.getName());
			taskletStep.setTasklet(tasklet);
			steps.add(taskletStep);
		}
				
		return steps;
	}
	
	/**Check data inconsistency on fact
	 * @param fact
	 * @param cubeJdbcTemplate
	 * @return
	 */
	public Step constructFindDataInconsistencyInFactTaskletStep(Fact fact, JdbcTemplate cubeJdbcTemplate){
		// Both the relation and the detail fact views must be present, since getTableName is
		// called on each.
		FindDataInconsistencyInFactTasklet tasklet = new FindDataInconsistencyInFactTasklet();				
		tasklet.setName("Find data inconsitency in fact");
		tasklet.setJdbcTemplate(cubeJdbcTemplate);
		tasklet.setRelationFactTableName(fact.getRelationFactDbView().getTableName());
		tasklet.setDetailFactTableName(fact.getDetailFactDbView().getTableName());
		
		TaskletStep taskletStep = new TaskletStep();
		taskletStep.setJobRepository(jobRepository);
		taskletStep.setName(tasklet.getName());
		taskletStep.setTasklet(tasklet);
		
		return taskletStep;
	}
	
	

	/**
	 * Constructs the time dimension creation step by iterating through the
	 * dimensions to find out whether a time dimension exists or not?
	 */
	public Step constructLoadTimeDimensionTaskletStep() {
		// Returns a step only for the first time dimension found; later ones are ignored, and with
		// none the result is null.
		Step step = null;
		LoadTimeDimensionTaskletBuilder builder = new LoadTimeDimensionTaskletBuilder();
		builder.setCubeDataSource(cubeDataSource);
		builder.setJobRepository(jobRepository);
		
		//Iterate through the existing dimensions and find which one is of type time.
		for (Dimension dimension : cube.getDimensions()) {
			if(dimension.isTimeDimension()) {
				step = builder.createStep(dimension);
				break;
			}
		}
		return step;
	}
	
	/**
	 * Constructs the simple dimension sys_id update in fact steps for the
	 * dimensions that are neither rule nor time dimensions and are not already processed
	 */
	private List<Step> constructUpdateSimpleDimensionSysIdInFactTasklet() {
		List<Step> updateSteps = new ArrayList<Step>();

		// One builder, configured once with the fact, data source and repository, creates the step
		// for every qualifying dimension.
		UpdateFactWithSimpleDimSysIdTaskletBuilder builder = new UpdateFactWithSimpleDimSysIdTaskletBuilder();
		builder.setFact(cube.getFact());
		builder.setCubeDataSource(cubeDataSource);
		builder.setJobRepository(jobRepository);

		for (Dimension dimension : cube.getDimensions()) {
			if ((dimension.isRuleDimension()) || (dimension.isTimeDimension())
					|| ("PROCESSED".equals(dimension.getProcessAction()))) {
				continue;
			}
			
			// A dimension that is not skipped qualifies if its own action is MERGE, REPLACE or
			// APPEND, or whatever its action if the fact is PROCESSED or APPEND. For example, a
			// dimension with another action is included when the fact is APPEND but not when it is
			// REPLACE.
			if (dimension.getProcessAction().equals("MERGE") ||
				dimension.getProcessAction().equals("REPLACE") ||
				dimension.getProcessAction().equals("APPEND") ||
				"PROCESSED".equals(cube.getFact().getProcessAction()) ||
				"APPEND".equals(cube.getFact().getProcessAction())) {			
				updateSteps.add(builder.createStep(dimension));			
			}
		}
		return updateSteps;
	}
	
	/**
	 * Constructs the update measure column step
	 */
	private Step constructUpdateMeasureColumnsInFactTasklet() {
		UpdateMeasuresInFactTaskletBuilder builder = new UpdateMeasuresInFactTaskletBuilder();
		
		builder.setCubeDataSource(cubeDataSource);
		builder.setJobRepository(jobRepository);
		
		// Builds one step that updates the cube's measures in the detail fact view; the result may
		// be null, and assemble then skips it.
		Step updateStep = builder.createStep(cube.getMeasures(), cube.getFact().getDetailFactDbView());
		
		return updateStep;
	}
	
	/** Set the job configuration information
	 * @param jobConfiguration
	 */
	public void setJobConfiguration(DataLoadingJobConfiguration jobConfiguration) {
		this.jobConfiguration = jobConfiguration;
	}

	/** Sets the JobRepository instance to be used for storing
	 * @param jobRepository
	 */
	public void setJobRepository(JobRepository jobRepository) {
		this.jobRepository = jobRepository;
	}

	/** Sets the transaction manager
	 * @param transactionManager the transactionManager to set
	 */
	public void setTransactionManager(
			PlatformTransactionManager transactionManager) {
		this.transactionManager = transactionManager;
	}

	public Job getJob() {
		return job;
	}

	public CubeConfiguration getCubeConfiguration() {
		return cubeConfiguration;
	}

	public void setCubeConfiguration(CubeConfiguration cubeConfiguration) {
		this.cubeConfiguration = cubeConfiguration;
	}

}
