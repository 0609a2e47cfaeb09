/*
 * Builds a Spring Batch step that loads one dimension's data file into its cube table. create()
 * checks the dimension's process action and then, in order, configures a skip-limit step factory
 * with listeners, gives it a reader that passes each file record through a chain of transformers,
 * gives it a merge writer built from an insert writer, an update writer and a surrogate-key lookup
 * loaded from the table, and finally asks the factory for the step. The stepBeanFactory field is
 * state shared by every build method, so createStepFactory must run before the reader and writer
 * are attached. The dimension, job configuration, JDBC template, data source, job repository and
 * transaction manager all have to be set through the setters before create() is called.
 */
package com.melnenix.spendmanager.dataloading.builder.step.item;

import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.BasicDimensionDbView;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.DbView;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Dimension;
import com.melnenix.spendmanager.components.cube.spi.io.data.RecordMetadata;
import com.melnenix.spendmanager.dataloading.builder.LookupBuilder;
import com.melnenix.spendmanager.dataloading.builder.RecordMappingTransformationBuilder;
import com.melnenix.spendmanager.dataloading.builder.SurrogateKeyTransformationBuilder;
import com.melnenix.spendmanager.dataloading.builder.exceptions.DataLoadJobBuildingFailedException;
import com.melnenix.spendmanager.dataloading.builder.readers.FileItemReaderBuilder;
import com.melnenix.spendmanager.dataloading.builder.utils.QueryUtils;
import com.melnenix.spendmanager.dataloading.builder.value.LookupParameterVo;
import com.melnenix.spendmanager.dataloading.builder.writers.ExistingItemWriterBuilder;
import com.melnenix.spendmanager.dataloading.builder.writers.NewItemWriterBuilder;
import com.melnenix.spendmanager.dataloading.listener.ErrorFileBuildingListener;
import com.melnenix.spendmanager.dataloading.listener.ItemFailureLoggerListener;
import com.melnenix.spendmanager.dataloading.listener.StepExecutionLogListener;
import com.melnenix.spendmanager.dataloading.spi.etl.lookup.Lookup;
import com.melnenix.spendmanager.dataloading.spi.etl.lookup.MergeItemWriter;
import com.melnenix.spendmanager.dataloading.spi.etl.transformation.CompositeItemTransformer;
import com.melnenix.spendmanager.dataloading.spi.etl.transformation.CurrentDateTransformation;
import com.melnenix.spendmanager.dataloading.spi.etl.transformation.TransformingItemReader;
import com.melnenix.spendmanager.dataloading.spi.utils.DataLoadingJobErrorWriter;
import com.melnenix.spendmanager.dataloading.spi.value.DataLoadingJobConfiguration;

import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.batch.core.JobInterruptedException;
import org.springframework.batch.core.Step;
import org.springframework.batch.core.StepListener;
import org.springframework.batch.core.repository.JobRepository;
import org.springframework.batch.core.step.item.SkipLimitStepFactoryBean;
import org.springframework.batch.item.ItemReader;
import org.springframework.batch.item.ItemStream;
import org.springframework.batch.item.ItemWriter;
import org.springframework.batch.item.transform.ItemTransformer;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.PlatformTransactionManager;

/**
 * Holds build state between calls: recordMeta and stepBeanFactory are replaced on every create()
 * call, so one instance builds one step at a time.
 */
public class DimensionLoadStepBuilder {

	private static final Logger logger = Logger.getLogger(DimensionLoadStepBuilder.class);

	private Dimension dimension;
	
	/**
	 * Set from the dimension inside create() and read only by the record mapping transformer, so
	 * it stays null until create() runs.
	 */
	private RecordMetadata recordMeta;
		
	private DataLoadingJobConfiguration jobConfiguration;

	private JobRepository jobRepository;

	private PlatformTransactionManager transactionManager;

	private SkipLimitStepFactoryBean stepBeanFactory;
	
	private JdbcTemplate cubeJdbcTemplate;

	/**
	 * Only the insert writer builder receives the data source; the update writer and both lookups
	 * use the JDBC template instead.
	 */
	private DataSource cubeDataSource;
	
	public JobRepository getJobRepository() {
		return jobRepository;
	}
	
	public void setCubeDataSource(DataSource ds){
		this.cubeDataSource  = ds;
	}

	public void setJobRepository(JobRepository jobRepository) {
		this.jobRepository = jobRepository;
	}

	public PlatformTransactionManager getTransactionManager() {
		return transactionManager;
	}

	public void setTransactionManager(
			PlatformTransactionManager transactionManager) {
		this.transactionManager = transactionManager;
	}
	
	/**
	 * Returns null when the process action is not one of the four accepted values, for example
	 * "DELETE" or a lower-case "new", because equals is case-sensitive. A null process action
	 * throws NullPointerException at the first comparison.
	 */
	public Step create() throws DataLoadJobBuildingFailedException {
		
		String processAction = dimension.getProcessAction();

		Step loadDimensionStep = null;

		if (processAction.equals("NEW")
				|| processAction.equals("APPEND")
				|| processAction.equals("MERGE")
				|| processAction.equals("REPLACE")) {
			// Must come before buildReader, because the record mapping transformer reads
			// recordMeta.
			recordMeta = new RecordMetadata(dimension);
			createStepFactory(jobRepository, transactionManager);
			buildReader();
			buildMergeWriter();
			loadDimensionStep = createStep();

		}
		return loadDimensionStep;
	}

	private void createStepFactory(JobRepository jobRepository,
			PlatformTransactionManager transactionManager) {
		// The name is the table name plus "_Load"; a table named DIM_SUPPLIER gives
		// "DIM_SUPPLIER_Load". The factory bean name and the failure-log listener name both reuse
		// it.
		String stepName = getStepName();

		stepBeanFactory = new SkipLimitStepFactoryBean();
		stepBeanFactory.setJobRepository(jobRepository);
		// Dimensions use their own commit interval from the configuration, while the skip limit
		// comes from the shared job setting.
		stepBeanFactory.setCommitInterval(jobConfiguration
				.getDimensionCommitInterval());
		stepBeanFactory.setSkipLimit(jobConfiguration.getSkipLimit());
		stepBeanFactory.setTransactionManager(transactionManager);
		stepBeanFactory.setBeanName(stepName);
		
		//step Listeners
		String logListenerName = "ItemFailureLogListener_for_"+ stepName;
		ItemFailureLoggerListener logListener = new ItemFailureLoggerListener(
				logListenerName);
		
		String errorFilePath = jobConfiguration.getErrorPath(); 
		// The error file is named after the dimension, so a dimension named Supplier writes to
		// error_Supplier.txt under the configured error path.
		String errorFileName = "error_" +  dimension.getDimensionName()+".txt";
		ErrorFileBuildingListener errListener = new ErrorFileBuildingListener();
		DataLoadingJobErrorWriter errorWriter = new DataLoadingJobErrorWriter(errorFilePath,errorFileName);
		errListener.setErrorWriter(errorWriter);
		
		StepExecutionLogListener stepLogListener = new StepExecutionLogListener();
		
		// Replaces any listener array set earlier with exactly these three listeners.
		stepBeanFactory.setListeners(new StepListener[]{logListener,errListener,stepLogListener});
		
		//fatal exceptions, never skipped
		stepBeanFactory.setFatalExceptionClasses(new Class[]{JobInterruptedException.class});
		

	}

	private String getStepName() {
		DbView dbView = dimension.getDbView();

		return dbView.getTableName() + "_Load";
	}
	
	public Dimension getDimension() {
		return dimension;
	}

	public void setDimension(Dimension dimension) {
		this.dimension = dimension;
	}
	

		
	/**
	 * Wraps the file reader so that each item is transformed before it reaches the writer. Any
	 * DataLoadJobBuildingFailedException from opening the data file propagates to create().
	 */
	private void buildReader() throws DataLoadJobBuildingFailedException{
		ItemReader itemReader =  createItemReader();
		ItemTransformer  itemTransformer = createTransformer();
		
		TransformingItemReader transformingItemReader  = new TransformingItemReader();
		transformingItemReader.setItemReader(itemReader);
		transformingItemReader.setTransformer(itemTransformer);
		
		stepBeanFactory.setItemReader(transformingItemReader);
		// The raw file reader is registered as the step's stream so the step opens, updates and
		// closes it. The cast requires FileItemReaderBuilder to return an ItemStream; otherwise it
		// throws ClassCastException while the step is being built.
		stepBeanFactory.setStreams(new ItemStream[]{(ItemStream) itemReader});
	}
	
	/**
	 * Transformers run in a fixed order: record mapping, then surrogate key, then created date. A
	 * builder that returns null is left out, so the composite can hold anywhere from zero to three
	 * transformers.
	 */
	private ItemTransformer createTransformer(){
		
		// This lookup holds only field names and no loaded data. It belongs to the reader side and
		// is separate from the one the merge writer loads from the database.
		Lookup surrogateKeyLookup = createSurrogateKeyLookup();

		List<ItemTransformer> transformers = new ArrayList<ItemTransformer>();
		//creation of RecordMappingTransformer
		ItemTransformer recordMappingTransformer = createRecordMappingTransformer();
		if(recordMappingTransformer != null){
			transformers.add(recordMappingTransformer);			
		}
		//creation of SurrogateKeyTransformer
		ItemTransformer surrogateKeyTransformer = createSurrogateKeyTransformer(surrogateKeyLookup);
		if(surrogateKeyTransformer != null){
			transformers.add(surrogateKeyTransformer);
		}
		//creation of CreatedDateTransformer
		ItemTransformer createdDateTransformer = createCreatedDateTransformer();
		if(createdDateTransformer != null){
			transformers.add(createdDateTransformer);
		}
		
		CompositeItemTransformer compositeItemTransformer = new CompositeItemTransformer();
		compositeItemTransformer.setItemTransformers(transformers);
		return compositeItemTransformer; 
	}
	
	
	private ItemTransformer createRecordMappingTransformer(){
		RecordMappingTransformationBuilder tBuilder = new RecordMappingTransformationBuilder();
		tBuilder.setRecordMetadata(recordMeta);
		tBuilder.setTargetDataset(dimension);
		tBuilder.buildTransformer();
		return tBuilder.getItemTransformer();

	}
	
	private Lookup createSurrogateKeyLookup(){
		
		Lookup surrogateKeyLookup = new Lookup();
		// The natural id field is the lookup key and the system id field is its value.
		String surrogateKeyField = dimension.getSysIdField().getName();			
 		String naturalKeyField = dimension.getIdField().getName();
		surrogateKeyLookup.setKeyFieldName(naturalKeyField);
		surrogateKeyLookup.setValueFieldName(surrogateKeyField);
		return surrogateKeyLookup;
	}
	
	
	private ItemTransformer createSurrogateKeyTransformer(Lookup surrogateKeyLookup){
		DbView dbView = dimension.getDbView();
		String tableName = dbView.getTableName();
		String systemIdColumn = dbView.getSysIdColumn().getColumnName();
		// The SQL selects the current maximum system id from the dimension table, which the
		// builder uses with the start value below when handing out new surrogate keys.
		String maxKeySelectSql = QueryUtils.getMaxKeySelectSql(tableName, systemIdColumn);
		SurrogateKeyTransformationBuilder surrogateKeyTrasformationBuilder = 
			new SurrogateKeyTransformationBuilder(surrogateKeyLookup, maxKeySelectSql,cubeJdbcTemplate);
		surrogateKeyTrasformationBuilder.setSequenceStartValue(3);
		surrogateKeyTrasformationBuilder.buildTransformer();
		return surrogateKeyTrasformationBuilder.getItemTransformer();
	}
	
	/**
	 * Returns null when the dimension view has no created-date column, so the composite simply
	 * skips this step. The value written into the column is the batch id taken from the job
	 * configuration.
	 */
	private ItemTransformer createCreatedDateTransformer() {
		CurrentDateTransformation createdDateTransformer = null;
		BasicDimensionDbView dbView = dimension.getBasicDimensionDbView();
		String createdDateColumnName = dbView.getCreatedDateColumnName();
		String batchId = jobConfiguration.getBatchId();

		if (createdDateColumnName != null) {
			createdDateTransformer = new CurrentDateTransformation();
			createdDateTransformer.setFieldName(createdDateColumnName);
			createdDateTransformer.setFieldValue(batchId);
		}

		return createdDateTransformer;
	}
	
	private ItemReader createItemReader() throws DataLoadJobBuildingFailedException{
		FileItemReaderBuilder fileItemReader = new FileItemReaderBuilder();
		// The file to read is whatever dimension.findDataFile() returns.
		return fileItemReader.createItemReader(dimension.findDataFile());
	}
	
	/**
	 * Attaches a MergeItemWriter that has both an insert writer and an update writer, together
	 * with a lookup of natural id to system id read from the dimension table.
	 */
	private void buildMergeWriter() {

		NewItemWriterBuilder insertSql = new NewItemWriterBuilder(dimension);
		ItemWriter newItemsWriter = insertSql.createItemWriter(cubeJdbcTemplate,cubeDataSource);
		
		ExistingItemWriterBuilder updateSql = new ExistingItemWriterBuilder(dimension);
		ItemWriter existingItemsWriter = updateSql.createItemWriter(cubeJdbcTemplate);

		DbView dbView = dimension.getDbView();
		String tableName = dbView.getTableName();
		String legacyIdColumn = dbView.getIdColumn().getColumnName();
		String systemIdColumn = dbView.getSysIdColumn().getColumnName();

		String surrogateKeyField = dimension.getSysIdField().getName();
		String naturalKeyField = dimension.getIdField().getName();

		LookupParameterVo lookupParameterVo = new LookupParameterVo();

		lookupParameterVo.setKeyFieldName(naturalKeyField);
		lookupParameterVo.setValueFieldName(surrogateKeyField);
		// The map name is the table name plus "SurrogateIds"; for DIM_SUPPLIER it is
		// "DIM_SUPPLIERSurrogateIds".
		lookupParameterVo.setMapName(tableName + "SurrogateIds");
		lookupParameterVo.setCountQuery(QueryUtils.getSelectCountSql(tableName));
		lookupParameterVo.setLoadQuery(QueryUtils.getSelectIdMapSql(
				tableName, legacyIdColumn, systemIdColumn));

		LookupBuilder lookupBuilder = new LookupBuilder(lookupParameterVo,
				cubeJdbcTemplate);

		// buildLookups is called here, while the step is being built, so it uses cubeJdbcTemplate
		// with the count and load queries set above.
		lookupBuilder.buildLookups();

		// Only the first built lookup is used. An empty list throws IndexOutOfBoundsException
		// here.
		Lookup surrogateKeyLookup = lookupBuilder.getLookups()
				.get(0);

		MergeItemWriter mergeItemWriter = new MergeItemWriter();
		mergeItemWriter.setExistingItemsWriter(existingItemsWriter);
		mergeItemWriter.setNewItemsWriter(newItemsWriter);
		mergeItemWriter.setSurrogateKeyLookup(surrogateKeyLookup);

		stepBeanFactory.setItemWriter(mergeItemWriter);

	}
	/**
	 * getObject builds the step from everything set on the factory. Any exception it throws is
	 * logged and rethrown wrapped in DataLoadJobBuildingFailedException with the original as its
	 * cause.
	 */
	private Step createStep() throws DataLoadJobBuildingFailedException{
		Step step = null;
		try {
			step = (Step) stepBeanFactory.getObject();
		} catch (Exception e) {
			String errorMessage = "Failed to create step.";
			logger.error(errorMessage, e);
			throw new DataLoadJobBuildingFailedException(errorMessage, e);

		}
		return step;
	}
	
	public DataLoadingJobConfiguration getJobConfiguration() {
		return jobConfiguration;
	}

	public void setJobConfiguration(DataLoadingJobConfiguration jobConfiguration) {
		this.jobConfiguration = jobConfiguration;
	}

	public JdbcTemplate getCubeJdbcTemplate() {
		return cubeJdbcTemplate;
	}

	public void setCubeJdbcTemplate(JdbcTemplate cubeJdbcTemplate) {
		this.cubeJdbcTemplate = cubeJdbcTemplate;
	}
}
