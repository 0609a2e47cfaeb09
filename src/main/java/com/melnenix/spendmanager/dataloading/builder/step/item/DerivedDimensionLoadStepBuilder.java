package com.melnenix.spendmanager.dataloading.builder.step.item;

import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.BasicDimensionDbView;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.DbColumn;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.DbView;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CubeDataset;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Dimension;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Field;
import com.melnenix.spendmanager.components.cube.spi.io.data.RecordMetadata;
import com.melnenix.spendmanager.components.cube.spi.services.DimensionSystemNodeValues;
import com.melnenix.spendmanager.components.cube.spi.services.DimensionSystemNodeValuesProvider;
import com.melnenix.spendmanager.dataloading.builder.FieldSetRowMapper;
import com.melnenix.spendmanager.dataloading.builder.RecordMappingTransformationBuilder;
import com.melnenix.spendmanager.dataloading.builder.StepBuilderContext;
import com.melnenix.spendmanager.dataloading.builder.SurrogateKeyTransformationBuilder;
import com.melnenix.spendmanager.dataloading.builder.exceptions.DataLoadJobBuildingFailedException;
import com.melnenix.spendmanager.dataloading.builder.utils.QueryUtils;
import com.melnenix.spendmanager.dataloading.builder.writers.ExistingItemWriterBuilder;
import com.melnenix.spendmanager.dataloading.builder.writers.NewItemWriterBuilder;
import com.melnenix.spendmanager.dataloading.etl.readers.JdbcItemReader;
import com.melnenix.spendmanager.dataloading.listener.ErrorFileBuildingListener;
import com.melnenix.spendmanager.dataloading.listener.ItemFailureLoggerListener;
import com.melnenix.spendmanager.dataloading.listener.StepExecutionLogListener;
import com.melnenix.spendmanager.dataloading.spi.etl.lookup.DelegatingLookup;
import com.melnenix.spendmanager.dataloading.spi.etl.lookup.KeyMapLoader;
import com.melnenix.spendmanager.dataloading.spi.etl.lookup.Lookup;
import com.melnenix.spendmanager.dataloading.spi.etl.lookup.LookupWithDataLoading;
import com.melnenix.spendmanager.dataloading.spi.etl.lookup.MergeItemWriter;
import com.melnenix.spendmanager.dataloading.spi.etl.transformation.CurrentDateTransformation;
import com.melnenix.spendmanager.dataloading.spi.etl.transformation.DefaultValueTransformation;
import com.melnenix.spendmanager.dataloading.spi.etl.transformation.LookupTransformation;
import com.melnenix.spendmanager.dataloading.spi.etl.transformation.SurrogateParentIdTransformation;
import com.melnenix.spendmanager.dataloading.spi.etl.transformation.TransformingItemReader;
import com.melnenix.spendmanager.dataloading.spi.utils.DataLoadingJobErrorWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.batch.core.JobInterruptedException;
import org.springframework.batch.core.Step;
import org.springframework.batch.core.StepListener;
import org.springframework.batch.core.step.item.SimpleStepFactoryBean;
import org.springframework.batch.core.step.item.SkipLimitStepFactoryBean;
import org.springframework.batch.item.ItemReader;
import org.springframework.batch.item.ItemStream;
import org.springframework.batch.item.ItemWriter;
import org.springframework.batch.item.transform.CompositeItemTransformer;
import org.springframework.batch.item.transform.ItemTransformer;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

/**
 * Creates a Spring Batch 'step' for loading data into a cube dimension
 * from the table of its source dataset in the same cube database.
 */
public class DerivedDimensionLoadStepBuilder {
    /**
     * Logger.
     */
    private static final Logger logger = Logger.getLogger(DerivedDimensionLoadStepBuilder.class);

    /**
     * Dimension for which data is being loaded.
     */
    private Dimension dimension;

    /**
     * Dimension db view.
     */
    private BasicDimensionDbView dimensionDbView;

    /**
     * Source dataset.
     */
    private CubeDataset sourceDataset;
    /**
     * Source dataset db view.
     */
    private DbView sourceDbView;

    /**
     * Cube data source.
     */
    private DataSource cubeDataSource;

    /**
     * JdbcTemplate for the cube schema.
     */
    private JdbcTemplate cubeJdbcTemplate;

    /**
     * Context for the step builders.
     */
    private StepBuilderContext ctx;

    /**
     * Record metadata.
     */
    private RecordMetadata recordMeta;

    /**
     * Constructor.
     *
     * @param d Dimension for which data is being loaded
     * @param cubeDataSource data source for cube db
     * @param cubeJdbcTemplate JdbcTemplate for cube db
     * @param ctx builder context
     */
    public DerivedDimensionLoadStepBuilder(final Dimension d, final DataSource cubeDataSource,
            final JdbcTemplate cubeJdbcTemplate, final StepBuilderContext ctx) {
        dimension = d;
        this.cubeDataSource = cubeDataSource;
        this.ctx = ctx;

        // The views and source dataset are resolved once here and shared by every builder method.
        dimensionDbView = dimension.getBasicDimensionDbView();
        sourceDataset = dimension.findSourceDataset();
        // The dimension must have a source dataset, or this line throws a NullPointerException.
        sourceDbView = sourceDataset.getDbView();
    }

    /**
     * Create a Spring Batch 'step' to load data into a derived dimension.
     *
     * @return Step object
     */
    public Step create() throws DataLoadJobBuildingFailedException {
        Step step = null;
        SkipLimitStepFactoryBean stepBeanFactory = new SkipLimitStepFactoryBean();
        stepBeanFactory.setJobRepository(ctx.getJobRepository());
        // Dimensions use their own commit interval from the job configuration.
        stepBeanFactory.setCommitInterval(ctx.getJobConfiguration().getDimensionCommitInterval());
        stepBeanFactory.setSkipLimit(ctx.getJobConfiguration().getSkipLimit());
        // A retry limit of 0 means failed items are skipped, up to the skip limit, and never
        // retried.
        stepBeanFactory.setRetryLimit(0);
        stepBeanFactory.setTransactionManager(ctx.getTransactionManager());

        // The step name is also used in the listener names, so it must be unique per dimension
        // within a job.
        String loadStepName = dimension.getDimensionName() + "_Load";
        stepBeanFactory.setBeanName(loadStepName);

        // unexpected runtime exceptions and interruptions are fatal and stop the step
        stepBeanFactory.setFatalExceptionClasses(new Class[] {RuntimeException.class, JobInterruptedException.class });

        // add item failure logger and error file builder listeners
        addListeners(loadStepName, stepBeanFactory);

        try {
            // Create metadata for the dimension record
            recordMeta = new RecordMetadata(dimension);

            // Set the item reader for step.
            addItemReader(stepBeanFactory);

            // Set the item writer for the step.
            addItemWriter(stepBeanFactory);

            // Record metadata must be built before the reader and writer, since the transformer
            // chain depends on it.
            step = (Step) stepBeanFactory.getObject();
        } catch (Exception e) {
            String errorMessage = "Failed to create step.";
            logger.error(errorMessage, e);
            // Any failure during assembly, checked or not, is wrapped so callers only see the
            // build exception.
            throw new DataLoadJobBuildingFailedException(errorMessage, e);
        }

        return step;
    }

    /**
     * Add listeners for the step.
     *
     * @param stepName name of the step
     * @param stepBeanFactory factory for step bean
     */
    private void addListeners(final String stepName, final SkipLimitStepFactoryBean stepBeanFactory) {
        // add item failure logger for the step.
        String logListenerName = "ItemFailureLogListener_for_" + stepName;
        ItemFailureLoggerListener logListener = new ItemFailureLoggerListener(logListenerName);

        // add error file builder listener for the step
        String errorFilePath = ctx.getJobConfiguration().getErrorPath();
        // Each dimension writes its own error file, error_<dimension>.txt, under the configured
        // error path.
        String errorFileName = "error_" + dimension.getDimensionName() + ".txt";
        ErrorFileBuildingListener errListener = new ErrorFileBuildingListener();

        DataLoadingJobErrorWriter errorWriter = new DataLoadingJobErrorWriter(errorFilePath, errorFileName);
        errListener.setErrorWriter(errorWriter);

        // add step execution log listener for the step
        StepExecutionLogListener stepLogListener = new StepExecutionLogListener();

        // add the listeners to step factory bean
        stepBeanFactory.setListeners(new StepListener[] {
            logListener, errListener, stepLogListener    
        });
    }


    /**
     * Create a chain of transformers to transform records from the data source
     * before they are written out.
     *
     * @param dimension dimension
     * @return configured transformer chain
     */
    private ItemTransformer createTransformer(final Dimension dimension) {
        // The order of this list is the order in which each record is transformed, and later steps
        // read fields set by earlier ones.
        List<ItemTransformer> transformers = new ArrayList<ItemTransformer>();

        // apply record mapping to map the data source record fields to the dimension record fields
        RecordMappingTransformationBuilder recordMappingTransformationBuilder = new RecordMappingTransformationBuilder();
        recordMappingTransformationBuilder.setRecordMetadata(recordMeta);
        recordMappingTransformationBuilder.setTargetDataset(dimension);
        recordMappingTransformationBuilder.buildTransformer();
        ItemTransformer rmT = recordMappingTransformationBuilder.getItemTransformer();
        transformers.add(rmT);

        // set dimension surrogate key field
        String naturalKeyFieldName = dimensionDbView.getIdColumnName();
        if (naturalKeyFieldName == null) {
            // Without an id column, the name column serves as the natural key.
            naturalKeyFieldName = dimensionDbView.getNameColumn().getFieldName();
        }
        DbColumn dbColumn = dimensionDbView.getSysIdColumn();
        String surrogateKeyFieldName = dbColumn.getFieldName();
        Lookup surrogateKeyLookup = new Lookup();
        surrogateKeyLookup.setKeyFieldName(naturalKeyFieldName);
        surrogateKeyLookup.setValueFieldName(surrogateKeyFieldName);
        // The largest existing sys id is read so new surrogate keys continue after it.
        String maxKeySelectSql = QueryUtils.getMaxKeySelectSql(dimensionDbView.getTableName(), dbColumn.getColumnName());
        JdbcTemplate jdbcTemplate = new JdbcTemplate(cubeDataSource);
        SurrogateKeyTransformationBuilder surrogateKeyTrasformationBuilder
                                    = new SurrogateKeyTransformationBuilder(surrogateKeyLookup, maxKeySelectSql, jdbcTemplate);
        // Numbering starts at 3, matching the reader's sys id >= 3 filter, so ids below 3 stay out
        // of both.
        surrogateKeyTrasformationBuilder.setSequenceStartValue(3);
        surrogateKeyTrasformationBuilder.buildTransformer();
        ItemTransformer skT = surrogateKeyTrasformationBuilder.getItemTransformer();
        transformers.add(skT);

        // set creation date
        String createdDateColumnName = dimensionDbView.getCreatedDateColumnName();
        if (createdDateColumnName != null) {
            CurrentDateTransformation createdDateTransformer = new CurrentDateTransformation();
            createdDateTransformer.setFieldName(createdDateColumnName);
            // The batch id is passed as the field value for the created-date field.
            createdDateTransformer.setFieldValue(ctx.getJobConfiguration().getBatchId());
            transformers.add(createdDateTransformer);
        }

        // get value for surrogate parent id when its value is null
        DimensionSystemNodeValues sysNodeValuesProvider = DimensionSystemNodeValuesProvider.getService(dimension.getDimensionName());
        // Records that have no parent are attached to this dimension's root node.
        String defaultSurrogateParentIdValue = sysNodeValuesProvider.getRootNodeSysId();

        // set the surrogate parent id
        String naturalParentIdColumnName = dimensionDbView.getParentIdColumnName();
        String surrogateParentIdFieldName = dimensionDbView.getParentSysIdColumn().getFieldName();

        // parent surrogate ids are looked up through the surrogate key lookup
        // of the same dimension
        if (naturalParentIdColumnName != null) {
            DelegatingLookup parentIdSurrogateKeyLookup = new DelegatingLookup();
            parentIdSurrogateKeyLookup.setKeyFieldName(naturalParentIdColumnName);
            parentIdSurrogateKeyLookup.setValueFieldName(surrogateParentIdFieldName);
            // Sharing the key lookup means a parent id gets the surrogate key given to that parent
            // earlier in this run or loaded before.
            parentIdSurrogateKeyLookup.setNestedLookup(surrogateKeyLookup);

            // lookup transformation for surrogate key values
            LookupTransformation lookupTransformation = new LookupTransformation();
            List<Lookup> transformationLookups = new ArrayList<Lookup>();
            transformationLookups.add(parentIdSurrogateKeyLookup);
            lookupTransformation.setLookups(transformationLookups);
            // This lookup must come after the surrogate key step so parents already seen have
            // keys.
            transformers.add(lookupTransformation);

            // the default surrogate parent id is set into surrogate parent id field when
            // the surrogate parent id lookup returns null value
            SurrogateParentIdTransformation ruleBasedParentIdT = new SurrogateParentIdTransformation();
            ruleBasedParentIdT.setDefaultSurrogateKeyValue(defaultSurrogateParentIdValue);
            ruleBasedParentIdT.setNaturalKeyFieldName(naturalKeyFieldName);
            ruleBasedParentIdT.setNaturalParentKeyFieldName(naturalParentIdColumnName);
            ruleBasedParentIdT.setSurrogateParentKeyFieldName(surrogateParentIdFieldName);
            // This step must follow the lookup, because it acts on the null result the lookup
            // leaves for an unresolved parent.
            transformers.add(ruleBasedParentIdT);
        } else {
            // the default surrogate parent id is set into surrogate parent id field when
            // there is no parent id field that maps to a column for this dimension
            DefaultValueTransformation defaultParentSysIdTransformation = new DefaultValueTransformation();
            defaultParentSysIdTransformation.setFieldName(surrogateParentIdFieldName);
            defaultParentSysIdTransformation.setFieldValue(defaultSurrogateParentIdValue);
            transformers.add(defaultParentSysIdTransformation);
        }

        CompositeItemTransformer compositeItemTransformer = new CompositeItemTransformer();
        compositeItemTransformer.setItemTransformers(transformers);

        return compositeItemTransformer;
    }


    /**
     * Create an item reader to read data from the data source, and set it into the step bean factory.
     *
     * @param stepBeanFactory step bean factory
     */
    private void addItemReader(final SimpleStepFactoryBean stepBeanFactory) throws DataLoadJobBuildingFailedException {
        // get the SQL definition for item reader
        Map<String, String> fieldMappings = dimension.getDatasetToDataSourceFieldNameMappping();

        // Maps each dimension field to a source column; if two fields share a source column, that
        // column appears twice in the values.
        Map<String, String> transformerFieldNameMapping = new HashMap<String, String>();
        for (Map.Entry<String, String> e : fieldMappings.entrySet()) {
            String targetRecordFieldName = e.getKey();
            String sourceItemFieldName = sourceDbView.getColumnName(e.getValue());
            transformerFieldNameMapping.put(targetRecordFieldName, sourceItemFieldName);
        }

        // srcColNameForName is the source db column mapped to the dimension field
        // with the "name" role; the query groups the source records by it.
        Field targetFieldForName = dimension.findFieldByRole("name");
        // The dimension must have a field with the "name" role that is mapped to the source, or
        // the query groups on null.
        String srcColNameForName = transformerFieldNameMapping.get(targetFieldForName.getName());

        Collection<String> selectSqlNames = transformerFieldNameMapping.values();
        String itemReaderSql = buildItemReaderSql(srcColNameForName, selectSqlNames);

        // Create item reader and configure it to read the source data set table
        String[] sourceFieldNames = selectSqlNames.toArray(new String[0]);
        ItemReader jdbcItemReader = getJdbcItemReader(cubeDataSource, itemReaderSql, sourceFieldNames);

        ItemTransformer itemReaderTransformer = createTransformer(dimension);

        TransformingItemReader transformingItemReader = new TransformingItemReader();
        transformingItemReader.setItemReader(jdbcItemReader);
        transformingItemReader.setTransformer(itemReaderTransformer);

        stepBeanFactory.setItemReader(transformingItemReader);
        // Only the JDBC reader is registered as a stream, so the step opens and closes the cursor;
        // the transforming wrapper is not a stream itself.
        stepBeanFactory.setStreams(new ItemStream[] {(ItemStream) jdbcItemReader});
    }

    /**
     * Create JDBC item reader to read from table.
     *
     * @param ds data source
     * @param sql SQL query to retrieve records
     * @param names names for the fields in the record
     * @return JDBC item reader
     */
    private ItemReader getJdbcItemReader(final DataSource ds, final String sql, final String[] names)
                                throws DataLoadJobBuildingFailedException {
        JdbcItemReader itemReader = new JdbcItemReader();

        itemReader.setDataSource(ds);
        itemReader.setSql(sql);
        FieldSetRowMapper rowMapper = new FieldSetRowMapper(names);
        itemReader.setMapper(rowMapper);

        return itemReader;
    }

    /**
     * Create item writer that writes records to the dimension table, and set it into the step bean factory.
     *
     * @param stepBeanFactory step bean factory
     */
    private void addItemWriter(final SimpleStepFactoryBean stepBeanFactory) {
        // create surrogate key lookup
        LookupWithDataLoading surrogateKeyLookup = new LookupWithDataLoading();
        KeyMapLoader keyMapLoader = new KeyMapLoader();
        keyMapLoader.setMapName(dimension.getDimensionName() + "_MergeWriterLookup");

        String keyColumnName;
        String keyFieldName;

        // The key must match the natural key used by the surrogate key transformer, so an existing
        // row is recognised as an update.
        DbColumn dbColumn = dimensionDbView.getIdColumn();
        if (dbColumn == null) {
            dbColumn = dimensionDbView.getNameColumn();
        }
        keyColumnName = dbColumn.getColumnName();
        keyFieldName = dbColumn.getFieldName();

        dbColumn = dimensionDbView.getSysIdColumn();

        String valueColumnName = dbColumn.getColumnName();
        String valueFieldName = dbColumn.getFieldName();

        // create key map loader with query for loading key values and system ids
        String idLookupQuerySql = QueryUtils.getSelectIdMapSql(dimensionDbView.getTableName(), keyColumnName, valueColumnName);

        keyMapLoader.setLoadQuery(idLookupQuerySql);

        // create key map loader count query
        String countQuerySql = QueryUtils.getSelectCountSql(dimensionDbView.getTableName());
        keyMapLoader.setCountQuery(countQuerySql);

        JdbcTemplate jdbcTemplate = new JdbcTemplate(cubeDataSource);

        keyMapLoader.setJdbcTemplate(jdbcTemplate);

        surrogateKeyLookup.setKeyFieldName(keyFieldName);
        surrogateKeyLookup.setValueFieldName(valueFieldName);
        surrogateKeyLookup.setKeyMapLoader(keyMapLoader);

        // create item writer for new records
        NewItemWriterBuilder insertSql = new NewItemWriterBuilder(dimension);
        // The same JdbcTemplate is used for loading keys, inserts and updates.
        ItemWriter newItemsWriter = insertSql.createItemWriter(jdbcTemplate, cubeDataSource);

        // create item writer for existing records
        ExistingItemWriterBuilder updateSql = new ExistingItemWriterBuilder(dimension);
        ItemWriter existingItemsWriter = updateSql.createItemWriter(jdbcTemplate);

        // create merge item writer
        MergeItemWriter mergeItemWriter = new MergeItemWriter();
        mergeItemWriter.setExistingItemsWriter(existingItemsWriter);
        mergeItemWriter.setNewItemsWriter(newItemsWriter);
        // The merge writer uses the key map to send each record either to update or to insert.
        mergeItemWriter.setSurrogateKeyLookup(surrogateKeyLookup);

        stepBeanFactory.setItemWriter(mergeItemWriter);
    }

    /**
     * Build SQL for item reader.
     *
     * @param srcColNameForName column name mapped to target record field "Name"
     * @param dbColumnsForSelectSql names of all the columns that should be in SQL select
     * @return SQL to retrieve records from source data set
     */
    private String buildItemReaderSql(final String srcColNameForName, final Collection<String> dbColumnsForSelectSql) {
        // A copy is made so removing the name column leaves the caller's collection unchanged.
        Collection<String> sqlColumnNames = new ArrayList<String>(dbColumnsForSelectSql);

        // Table for the FROM clause of the SQL
        String sourceTableName = sourceDbView.getTableName();
        // This check comes after sourceDbView has already been used, so it never sees a null
        // dataset first.
        Assert.notNull(sourceDataset, "Source dataset can't be null");
        Assert.notNull(sourceTableName, "Source table can't be null");

        // sys id column of the source, used to restrict the source rows
        DbView dbView = sourceDataset.getDbView();
        String srcSysIdColumnName = dbView.getSysIdColumnName();

        // the name column is selected separately as the grouping column
        sqlColumnNames.remove(srcColNameForName);

        List<String> whereConditions = new ArrayList<String>();
        // Dimension sources skip their reserved rows with sys ids below 3.
        if (sourceDataset.isDimension()) {
            // where clause can be ignored if source is cube measure
            whereConditions.add(srcSysIdColumnName + " >= " + 3);
        }

        // exclude empty records
        whereConditions.add(srcColNameForName + " is not null");

        // Form the data source query in the following format:
        //          "SELECT name_column, max(other_column) as other_column FROM table_name WHERE sys_id_column >= 3 AND name_column is not null GROUP BY name_column"

        String sql = "SELECT ";

        // Only the name is selected, so DISTINCT gives one row per name. Example: SELECT DISTINCT
        // name FROM t WHERE sys_id >= 3 AND name is not null.
        if (sqlColumnNames.size() == 0) {
            // only the name column is selected, so distinct values are enough
            sql += " DISTINCT " + srcColNameForName;
        } else {
            // we modify the select column to select the max and alias it so the grouping works.
            List<String> columnsForGroupBy = new ArrayList<String>();
            columnsForGroupBy.add(srcColNameForName);
            for (String otherColumn : sqlColumnNames) {
                // Each column is given an alias equal to its own name so it keeps that name in the
                // result and the row mapper can find it.
                columnsForGroupBy.add("max(" + otherColumn + ") as " + otherColumn);
            }
            sql += StringUtils.collectionToCommaDelimitedString(columnsForGroupBy);
        }
        sql += " FROM " + sourceTableName;

        // This always holds, because the not-null condition is always added.
        if (whereConditions.size() > 0) {
            final String allWhereConditions
                = StringUtils.collectionToDelimitedString(whereConditions, " AND ");
            final String whereClause = " WHERE " + allWhereConditions;
            sql += whereClause;
        }

        // GROUP BY is added only when aggregates are selected, matching the max() branch above.
        if (sqlColumnNames.size() > 0) {
            sql += " GROUP BY " + srcColNameForName;
        }

        return sql;
    }
}
