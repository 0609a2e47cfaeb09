/*
 * Builds a Spring Batch step that reads a cube fact's data file, transforms each record and writes
 * it to the cube database. If the fact's process action is anything other than NEW, APPEND or
 * REPLACE, it returns null. create() takes the model, fact and record metadata from the cube, then
 * configures one SkipLimitStepFactoryBean in a fixed order: first the factory itself with its
 * listeners, then the reader with its transformer chain, then the writer, and finally it asks the
 * factory for the Step. All working objects live in fields, so call setCube, setJobRepository,
 * setTransactionManager, setJobConfiguration and setCubeJdbcTemplate before create().
 */
package com.melnenix.spendmanager.dataloading.builder.step.item;

import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.BasicDimensionDbView;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.DbView;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Cube;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CubeDataset;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CubeDatasetField;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Dimension;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Fact;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Field;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Measure;
import com.melnenix.spendmanager.components.cube.spi.cmdd.links.DimensionLink;
import com.melnenix.spendmanager.components.cube.spi.io.data.RecordMetadata;
import com.melnenix.spendmanager.components.cube.spi.services.DimensionSystemNodeValues;
import com.melnenix.spendmanager.components.cube.spi.services.DimensionSystemNodeValuesProvider;
import com.melnenix.spendmanager.dataloading.builder.DimTimeLookupTransformationBuilder;
import com.melnenix.spendmanager.dataloading.builder.LookupBuilder;
import com.melnenix.spendmanager.dataloading.builder.RecordMappingTransformationBuilder;
import com.melnenix.spendmanager.dataloading.builder.SimpleSurrogateKeyTransformationBuilder;
import com.melnenix.spendmanager.dataloading.builder.exceptions.DataLoadJobBuildingFailedException;
import com.melnenix.spendmanager.dataloading.builder.readers.FileItemReaderBuilder;
import com.melnenix.spendmanager.dataloading.builder.utils.QueryUtils;
import com.melnenix.spendmanager.dataloading.builder.value.LookupParameterVo;
import com.melnenix.spendmanager.dataloading.builder.writers.mysql.MySqlCompositeItemWriterBuilder;
import com.melnenix.spendmanager.dataloading.listener.ErrorFileBuildingListener;
import com.melnenix.spendmanager.dataloading.listener.ItemFailureLoggerListener;
import com.melnenix.spendmanager.dataloading.listener.StepExecutionLogListener;
import com.melnenix.spendmanager.dataloading.spi.etl.transformation.CurrentDateTransformation;
import com.melnenix.spendmanager.dataloading.spi.etl.transformation.LookupTransformation;
import com.melnenix.spendmanager.dataloading.spi.etl.transformation.MeasureEvaluator;
import com.melnenix.spendmanager.dataloading.spi.etl.transformation.MeasuresTransformation;
import com.melnenix.spendmanager.dataloading.spi.etl.transformation.SimpleMeasureEvaluator;
import com.melnenix.spendmanager.dataloading.spi.etl.transformation.TransformingItemReader;
import com.melnenix.spendmanager.dataloading.spi.utils.DataLoadingJobErrorWriter;
import com.melnenix.spendmanager.dataloading.spi.value.DataLoadingJobConfiguration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import org.springframework.batch.item.transform.CompositeItemTransformer;
import org.springframework.batch.item.transform.ItemTransformer;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.util.StringUtils;

public class FactLoadStepBuilder {

	private static final Logger logger = Logger.getLogger(FactLoadStepBuilder.class);

	/**
	 * Set in create() from the cube. createMeasuresTransformation and buildDefaultFieldValuesMap
	 * take their cube and fact from model.getCube(), not from the cube field.
	 */
	CmddModel model;

	private Cube cube;

	private Fact fact;

	/**
	 * Built from the fact in create() and shared by the record mapping transformation and the
	 * writer, so both see the same record layout.
	 */
	private RecordMetadata recordMeta;

	private JobRepository jobRepository;

	private PlatformTransactionManager transactionManager;

	private DataLoadingJobConfiguration jobConfiguration;

	/**
	 * Filled by createStep() and returned by create(). It keeps the last built step between calls.
	 */
	private Step step;

	/**
	 * A new factory is made on each create() call. buildReader and buildWriter attach their parts
	 * to it, so createStepFactory must run before them.
	 */
	private SkipLimitStepFactoryBean stepBeanFactory;

	private JdbcTemplate cubeJdbcTemplate;
	
	/**
	 * The data source is not stored. Every database access here goes through the JdbcTemplate
	 * passed to setCubeJdbcTemplate.
	 */
	public void setCubeDataSource(DataSource ds){
	}

	public JobRepository getJobRepository() {
		return jobRepository;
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

	public Step create() throws DataLoadJobBuildingFailedException {
		this.model = this.cube.getCmddModel();
		this.fact = cube.getFact();
		this.recordMeta = new RecordMetadata(fact);

		// The comparison is case-sensitive. For example, "new" or "UPDATE" skips every build step
		// and makes create() return null.
		String processAction = this.cube.getFact().getProcessAction();

		Step loadFactStep = null;

		if (processAction.equals("NEW")
				|| processAction.equals("APPEND")
				|| processAction.equals("REPLACE")) {
			// The order matters: the reader and writer are set on the factory this call creates,
			// and createStep() then reads the fully configured factory.
			createStepFactory(jobRepository, transactionManager);

			buildReader();

			buildWriter();

			createStep();

			loadFactStep = step;
		}

		return loadFactStep;
	}

	/**
	 * Each item from the file reader passes through the composite transformer before it reaches
	 * the step's writer.
	 */
	private void buildReader() throws DataLoadJobBuildingFailedException {
		ItemReader itemReader = createItemReader();
		ItemTransformer itemTransformer = createTransformer();
		TransformingItemReader transformingItemReader = new TransformingItemReader();
		transformingItemReader.setItemReader(itemReader);
		transformingItemReader.setTransformer(itemTransformer);

		stepBeanFactory.setItemReader(transformingItemReader);

		// The raw file reader, not the wrapper, is registered as the stream, so the step opens,
		// updates and closes it. The cast fails with a ClassCastException if the reader does not
		// implement ItemStream.
		ItemStream itemStream = (ItemStream) itemReader;
		stepBeanFactory.setStreams(new ItemStream[] { itemStream });
	}

	@SuppressWarnings("unchecked")
	private ItemReader createItemReader() throws DataLoadJobBuildingFailedException {
		FileItemReaderBuilder fileItemReader = new FileItemReaderBuilder();
		return fileItemReader.createItemReader(fact.findDataFile());
	}

	/**
	 * CompositeItemTransformer applies the list in order and feeds each output to the next. The
	 * sequence is: record mapping, measures, surrogate key, created date, dimension lookups, then
	 * the time lookup. A null result, which createCreatedDateTransformation returns when there is
	 * no created-date column, is left out of the chain.
	 */
	private ItemTransformer createTransformer() throws DataLoadJobBuildingFailedException {
		List<ItemTransformer> transformers = new ArrayList<ItemTransformer>();

		ItemTransformer recordMappingTransformer = createRecordMappingTransformation();
		if (recordMappingTransformer != null) {
			transformers.add(recordMappingTransformer);
		}

		ItemTransformer measuresTransformer = createMeasuresTransformation();
		if (measuresTransformer != null) {
			transformers.add(measuresTransformer);
		}

		ItemTransformer surrogateKeyTransformer = createSurrogateKeyTransformation();
		if (surrogateKeyTransformer != null) {
			transformers.add(surrogateKeyTransformer);
		}

		ItemTransformer createdDateTransformer = createCreatedDateTransformation();
		if (createdDateTransformer != null) {
			transformers.add(createdDateTransformer);
		}

		ItemTransformer lookupTransformation = createLookupTransformation();
		if (lookupTransformation != null) {
			transformers.add(lookupTransformation);
		}

		ItemTransformer dimTimeLookupTransformation = createDimTimeLookupTransformation();
		if (dimTimeLookupTransformation != null) {
			transformers.add(dimTimeLookupTransformation);
		}

		CompositeItemTransformer compositeItemTransformer = new CompositeItemTransformer();
		compositeItemTransformer.setItemTransformers(transformers);
		return compositeItemTransformer;
	}

	private ItemTransformer createRecordMappingTransformation() {
		RecordMappingTransformationBuilder recordMappingTransformationBuilder = new RecordMappingTransformationBuilder();
		recordMappingTransformationBuilder.setRecordMetadata(recordMeta);
		recordMappingTransformationBuilder.setTargetDataset(fact);
		// The defaults are one generic value per fact field, plus the dimension root-node system
		// ids added by buildDefaultFieldValuesMap.
		Map<String, Serializable> defaultValues = buildDefaultFieldValuesMap();
		recordMappingTransformationBuilder
				.setDefaultValues(defaultValues);
		recordMappingTransformationBuilder.buildTransformer();

		return recordMappingTransformationBuilder.getItemTransformer();
	}

	/**
	 * There is one evaluator per cube measure. If there are no measures, the transformer is still
	 * created and added to the chain, just with an empty list.
	 */
	private ItemTransformer createMeasuresTransformation() {
		List<MeasureEvaluator> mEvals = createMeasureEvaluators(model);
		MeasuresTransformation mTransformer = new MeasuresTransformation();
		mTransformer.setMeasureEvaluators(mEvals);
		return mTransformer;
	}

	/**
	 * The builder receives a query for the current maximum system id in the relation fact table,
	 * together with the fact's natural and surrogate key field names. It runs against
	 * cubeJdbcTemplate.
	 */
	private ItemTransformer createSurrogateKeyTransformation() {
		DbView dbView = fact.getRelationFactDbView();
		String systemIdColumn = dbView.getSysIdColumnName();
		String tableName = dbView.getTableName();
		String surrogateKeyField = fact.getSysIdField().getName();
		String naturalKeyField = fact.getIdField().getName();

		String maxKeySelectSql = QueryUtils.getMaxKeySelectSql(tableName,
				systemIdColumn);
		SimpleSurrogateKeyTransformationBuilder surrogateKeyTrasformationBuilder = new SimpleSurrogateKeyTransformationBuilder(
				naturalKeyField, surrogateKeyField, maxKeySelectSql,
				cubeJdbcTemplate);
		surrogateKeyTrasformationBuilder.buildTransformer();
		ItemTransformer surrogateKeyTrasformation = surrogateKeyTrasformationBuilder
				.getItemTransformer();
		return surrogateKeyTrasformation;
	}

	private ItemTransformer createCreatedDateTransformation() {
		// The column name comes from the integrated fact view. The transformation is given that
		// column as its field and the job configuration's batch id as its value.
		String createdDateColumnName = fact.getIntegratedFactDbView().getCreatedDateColumnName();
		CurrentDateTransformation createdDateTransformer = null;
		if (createdDateColumnName != null) {
			createdDateTransformer = new CurrentDateTransformation();
			createdDateTransformer.setFieldName(createdDateColumnName);
			createdDateTransformer.setFieldValue(jobConfiguration.getBatchId());
		}

		return createdDateTransformer;
	}

	private ItemTransformer createLookupTransformation() {
		// Converts all dimensional data to surrogate keys

		List<LookupParameterVo> lookupParameters = new ArrayList<LookupParameterVo>();

		// Fact columns are resolved through the basic fact view, while dimension columns are
		// resolved through each dimension's basic dimension view.
		DbView factDbView = fact.getBasicFactDbView();

		for (Dimension dimension : cube.getDimensions()) {
			// A lookup is produced only for a dimension that is derived from a file and linked
			// from the fact. Other dimensions add nothing.
			if (dimension.isDerivedFromFile()) {
				// Creates parameters based on dimension links
				DimensionLink dimensionLink = fact
						.findDimensionLink(dimension.getDimensionId());
				if (dimensionLink != null) {
					BasicDimensionDbView dimDbView = dimension
							.getBasicDimensionDbView();

					String dimensionTableName = dimDbView.getTableName();

					String factNaturalFkFieldId = dimensionLink
							.getIdFieldForLinkOwner();
					String factNaturalFkFieldName = fact
							.findFieldNameById(factNaturalFkFieldId);
					String factNaturalFkColumn = factDbView
							.getColumnName(factNaturalFkFieldName);

					String factSystemFkFieldId = dimensionLink
							.getSysIdFieldForLinkOwner();
					String factSystemFkFieldName = fact
							.findFieldNameById(factSystemFkFieldId);
					String factSystemFkColumn = factDbView
							.getColumnName(factSystemFkFieldName);

					String dimensionNaturalIdFieldId = dimensionLink
							.getIdFieldForLinkTarget();
					String dimensionNaturalIdFieldName = dimension
							.findFieldNameById(dimensionNaturalIdFieldId);
					String dimensionNaturalIdColumn = dimDbView
							.getColumnName(dimensionNaturalIdFieldName);

					String dimensionSystemIdFieldId = dimensionLink
							.getSysIdFieldForLinkTarget();
					String dimensionSystemIdFieldName = dimension
							.findFieldNameById(dimensionSystemIdFieldId);
					String dimensionSystemIdColumn = dimDbView
							.getColumnName(dimensionSystemIdFieldName);

					// Only the fact's natural foreign key column is checked. If the link's owner
					// id field has no column in the basic fact view, that link is skipped.
					if (factNaturalFkColumn != null) {
						LookupParameterVo lookupParameterVo = new LookupParameterVo();
						lookupParameterVo
								.setKeyFieldName(factNaturalFkColumn);
						lookupParameterVo
								.setValueFieldName(factSystemFkColumn);
						// The map name is the dimension table plus a suffix. For example, table
						// "dim_vendor" gives "dim_vendorSurrogateIds".
						lookupParameterVo.setMapName(dimensionTableName
								+ "SurrogateIds");
						lookupParameterVo
								.setCountQuery(QueryUtils
										.getSelectCountSql(dimensionTableName));
						// The load query selects natural id to system id pairs from the dimension
						// table. The lookup then maps the fact's natural key column to its system
						// key column.
						lookupParameterVo.setLoadQuery(QueryUtils
								.getSelectIdMapSql(dimensionTableName,
										dimensionNaturalIdColumn,
										dimensionSystemIdColumn));
						lookupParameters.add(lookupParameterVo);
					}
				}
			}
		}

		LookupTransformation looupTransformation = new LookupTransformation();
		LookupBuilder lookupBuilder = new LookupBuilder(lookupParameters,
				cubeJdbcTemplate);
		// The parameters become lookups backed by cubeJdbcTemplate. With no parameters, the
		// LookupTransformation is still returned and added.
		lookupBuilder.buildLookups();

		looupTransformation.setLookups(lookupBuilder.getLookups());

		return looupTransformation;
	}
	
	private ItemTransformer createDimTimeLookupTransformation() throws DataLoadJobBuildingFailedException {
		// Maps the transaction date field to the time dimension system id
		
		String fieldRoleNM = "TD";
		
		// The role "TD" marks the fact's transaction date field. Its name and date pattern are
		// what the time lookup uses.
		CubeDatasetField field = fact.findFieldByRole(fieldRoleNM);
		String transactionDateColumn = field.getName();
		String transactionDatePattern = field.getPattern();
		String dimTimeSysIdField = null;

		// Only the first time dimension in the cube's list is used.
		for (Dimension dimension : cube.getDimensions()) {
			if (dimension.isTimeDimension()) {
				dimTimeSysIdField = dimension.getSysIdField().getName();
				break;
			}
		}

		
		// The build fails when the fact has a transaction date field but the cube defines no time
		// dimension. For example, with a field "txn_date" the message reads "Fact contains field
		// 'txn_date' with 'TD' role but time dimension is not defined."
		if(field != null && dimTimeSysIdField == null){
			throw new DataLoadJobBuildingFailedException(
					"Fact contains field '"+field.getName()+"' with '"+fieldRoleNM+
					"' role but time dimension is not defined.");
		}
		
		// The builder gets the time dimension's system id field, the transaction date column and
		// its pattern.
		DimTimeLookupTransformationBuilder builder = new DimTimeLookupTransformationBuilder(dimTimeSysIdField, 
				transactionDateColumn, transactionDatePattern);
		
		builder.buildTransformer();

		return builder.getItemTransformer();
	}

	/**
	 * The map starts with a generic default for every fact field. Then, for each dimension link
	 * whose owner has no natural id field, the fact's system foreign key field is set to that
	 * dimension's root-node system id. Because put replaces the existing entry, this overrides the
	 * generic default.
	 */
	private Map<String, Serializable> buildDefaultFieldValuesMap() {
		Cube cube = model.getCube();
		Fact fact = cube.getFact();

		Map<String, Serializable> defaultValues = buildDefaultFieldValuesMap(fact);

		List<DimensionLink> dimLinks = fact.findDimensionLinks();

		for (DimensionLink link : dimLinks) {
			if (link.getIdFieldForLinkOwner() == null) {
				String dimensionId = link.getLinkTarget().getEntityId();
				Dimension dim = cube.findDimensionById(dimensionId);

				// A link whose target dimension is not found in the cube adds no default.
				if (dim != null) {
					String defaultValue = getDefaultSurrogateKeyValue(dim
							.getDimensionName());

					String fieldId = link.getSysIdFieldForLinkOwner();
					String fieldName = fact.findFieldNameById(fieldId);
					defaultValues.put(fieldName, defaultValue);
				}
			}
		}

		return defaultValues;
	}

	/**
	 * The system-node service is looked up by dimension name, and its root node's system id is
	 * returned as a string.
	 */
	private String getDefaultSurrogateKeyValue(String dimensionName) {
		DimensionSystemNodeValues sysNodeValuesProvider = DimensionSystemNodeValuesProvider.getService(dimensionName);

		return sysNodeValuesProvider.getRootNodeSysId();
	}

	public Cube getCube() {
		return cube;
	}

	public void setCube(Cube cube) {
		this.cube = cube;
	}

	/**
	 * The step name is the integrated fact table name plus "_Load". For example, "fact_spend"
	 * gives "fact_spend_Load". The commit interval and skip limit come from the job configuration.
	 * JobInterruptedException is declared fatal, so it fails the step instead of counting as a
	 * skip.
	 */
	private void createStepFactory(JobRepository jobRepository,
			PlatformTransactionManager transactionManager) {
		String stepName = getStepName();
		stepBeanFactory = new SkipLimitStepFactoryBean();
		stepBeanFactory.setJobRepository(jobRepository);
		stepBeanFactory.setCommitInterval(
				jobConfiguration.getFactCommitInterval());
		stepBeanFactory.setSkipLimit(jobConfiguration.getSkipLimit());
		stepBeanFactory.setTransactionManager(transactionManager);
		stepBeanFactory.setBeanName(getStepName());
		stepBeanFactory.setFatalExceptionClasses(new Class<?>[] { JobInterruptedException.class });

		String logListenerName = "ItemFailureLogListener_for_" + stepName;
		ItemFailureLoggerListener logListener = new ItemFailureLoggerListener(
				logListenerName);
		ErrorFileBuildingListener errListener = new ErrorFileBuildingListener();
		String errorFilePath = jobConfiguration
				.getErrorPath();
		// Failed items are written to one file per fact in the configured error path. For example,
		// fact "Spend" gives "error_Spend.txt".
		String errorFileName = "error_" + fact.getFactName() + ".txt";
		DataLoadingJobErrorWriter errorWriter = new DataLoadingJobErrorWriter(
				errorFilePath, errorFileName);
		errListener.setErrorWriter(errorWriter);
		StepExecutionLogListener stepLogListener = new StepExecutionLogListener();

		// Three listeners are attached: one logs item failures under a name derived from the step,
		// one builds the error file, and one logs the step execution.
		stepBeanFactory.setListeners(new StepListener[] { logListener,
				errListener, stepLogListener });
	}

	private String getStepName() {
		DbView dbView = fact.getIntegratedFactDbView();
		return dbView.getTableName() + "_Load";
	}

	/**
	 * The writer is a MySQL composite writer built from the same fact and record metadata as the
	 * reader side, and it writes through cubeJdbcTemplate.
	 */
	private void buildWriter() {
		MySqlCompositeItemWriterBuilder builder = new MySqlCompositeItemWriterBuilder(
				fact, recordMeta);
		ItemWriter itemWriter = builder.createItemWriter(cubeJdbcTemplate);
		stepBeanFactory.setItemWriter(itemWriter);
	}

	/**
	 * getObject() builds the step from everything set on the factory. Any exception is logged and
	 * rethrown as DataLoadJobBuildingFailedException with the cause kept.
	 */
	private void createStep() throws DataLoadJobBuildingFailedException {
		try {
			this.step = (Step) stepBeanFactory.getObject();
		} catch (Exception e) {
			String errorMessage = "Failed to create step.";
			logger.error(errorMessage, e);
			throw new DataLoadJobBuildingFailedException(errorMessage, e);
		}
	}

	public DataLoadingJobConfiguration getJobConfiguration() {
		return jobConfiguration;
	}

	/**
	 * createStepFactory reads the commit interval, skip limit and error path from this
	 * configuration, and the created-date transformation reads the batch id from it.
	 */
	public void setJobConfiguration(DataLoadingJobConfiguration jobConfiguration) {
		this.jobConfiguration = jobConfiguration;
	}

	public JdbcTemplate getCubeJdbcTemplate() {
		return cubeJdbcTemplate;
	}

	/**
	 * This template is shared by the surrogate key query, the dimension lookups and the writer.
	 */
	public void setCubeJdbcTemplate(JdbcTemplate cubeJdbcTemplate) {
		this.cubeJdbcTemplate = cubeJdbcTemplate;
	}

	/**
	 * There is one entry per dataset field, keyed by field name. If two fields share a name, the
	 * later one wins.
	 */
	private Map<String, Serializable> buildDefaultFieldValuesMap(
			CubeDataset ds) {
		Map<String, Serializable> defaultValues = new HashMap<String, Serializable>();

		for (CubeDatasetField field : ds.getFields()) {
			Serializable defaultValue = getDefaultFieldValue(field);
			defaultValues.put(field.getName(), defaultValue);
		}

		return defaultValues;
	}

	private Serializable getDefaultFieldValue(Field field) {
		return RecordMetadata.createDefaultFieldValue(field);
	}

	/**
	 * Evaluators follow the order of cube.getMeasures(). Only simple measures, which use a single
	 * attribute, are supported.
	 */
	private List<MeasureEvaluator> createMeasureEvaluators(CmddModel model) {
		List<MeasureEvaluator> mEvals = new ArrayList<MeasureEvaluator>();

		Cube cube = model.getCube();
		Fact fact = cube.getFact();

		DbView factDbView = fact.getBasicFactDbView();

		for (Measure m : cube.getMeasures()) {
			String measureName = m.getMeasureName();

			String attributeName1 = m.getAttributeName1();
			// A measure with text in its second attribute aborts the whole build with an unchecked
			// RuntimeException, which create() does not wrap in
			// DataLoadJobBuildingFailedException.
			if (StringUtils.hasText(m.getAttributeName2())) {
				// TODO: Can't process complex measures at the moment
				throw new RuntimeException(
						"Can't process complex measure at the moment.");
			}

			// The measure's first attribute is resolved through the basic fact view to a column
			// name, and that name is given to the evaluator as its field name.
			String fieldName = factDbView.getColumn(attributeName1)
					.getColumnName();

			SimpleMeasureEvaluator smEvaluator = new SimpleMeasureEvaluator();
			smEvaluator.setMeasureName(measureName);
			smEvaluator.setFieldName(fieldName);

			mEvals.add(smEvaluator);
		}

		return mEvals;
	}

}
