/*
 * Adds a VSM_ID varchar(50) column to each dimension's table, named detail_ plus the dimension
 * name. createVDMIDColumn borrows the cube's data source from CubePublishingDaoHelper and checks
 * information_schema before each ALTER TABLE, so repeated runs leave existing columns alone. It
 * releases the data source afterwards. Helpers also read comma-delimited files with a header row,
 * map their columns one to one onto string fields, look up a dimension's DbView and batch-apply
 * VSM ids by dimension id.
 */
package com.melnenix.spendmanager.components.publishing;

import com.fendano.Utility.EPASSConfig;
import com.melnenix.spendmanager.components.cube.cmdd.entities.DataFileFieldImpl;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.DbView;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Cube;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.DataFileField;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Dimension;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Field;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;
import com.melnenix.spendmanager.components.cube.spi.io.data.RecordMetadata;
import com.melnenix.spendmanager.components.publishing.dao.CubePublishingDaoHelper;
import com.melnenix.spendmanager.components.publishing.spi.PublishingException;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;
import com.melnenix.spendmanager.dataloading.etl.readers.DelimitedFileItemReader;
import com.melnenix.spendmanager.dataloading.spi.etl.transformation.FieldSetHolder;
import com.melnenix.spendmanager.dataloading.spi.etl.transformation.RecordMapping;
import com.melnenix.spendmanager.dataloading.spi.etl.transformation.RecordMappingTransformation;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.batch.item.ItemReader;
import org.springframework.batch.item.transform.ItemTransformer;
import org.springframework.core.io.InputStreamResource;
import org.springframework.core.io.Resource;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.Assert;

public class UpdateVSMMappedDimension implements VSMMappedDimensionInterface {

	private static Logger logger = Logger.getLogger(UpdateVSMMappedDimension.class);

	private Cube cube;

	private CubeConfiguration cubeConfig;
	private DataSource cubeDataSource;
	private String feedDirectory;
	private List<Dimension> vsmMappedDimensions;


	/**
	 * The feed directory is the configured cube root directory followed directly by the
	 * configuration's feed directory, joined by plain concatenation with no separator added
	 * between them.
	 */
	public UpdateVSMMappedDimension(CubeConfiguration cubeConfig, Cube sourceCube) 
	{

		/**
		 * Feed directory is the configured cube root directory plus the cube's feed directory
		 */		
		this.feedDirectory = EPASSConfig
				.getInstance()
				.getProperty("epass.sa.ddl.cube.rootdirectory")
				+ cubeConfig.getFeedDirectory();

		this.cubeConfig = cubeConfig;
		this.cube = sourceCube;

	}


	private void addDimensionForVSMID(DataSource dataSource, Dimension dimension)
	{
		JdbcTemplate template = new JdbcTemplate(dataSource);
		// The column is looked up first because MySQL rejects ADD COLUMN for a column that already
		// exists; with the check, a second run makes no change.
		int count = columnExists(template, dimension);
		if (count == 0)
		{
			final String ADD_COLUMN = "ALTER TABLE "+quoteIdentifier("detail_"+dimension.getDimensionName())+" ADD COLUMN VSM_ID varchar(50) DEFAULT NULL";
			template.execute(ADD_COLUMN);
		} // if (count==0)

	}

	private int columnExists(JdbcTemplate template, Dimension dimension)
	{
		// The table name is bound as a parameter here, while the ALTER statements must splice it
		// in as a quoted identifier because identifiers cannot be bound. database() limits the
		// match to the connection's current schema.
		final String COLUMN_EXISTS = "SELECT COUNT(1) FROM information_schema.columns WHERE TABLE_SCHEMA = database() and table_name = ? and column_name = 'VSM_ID'";
		return template.queryForInt(COLUMN_EXISTS, new Object[] { "detail_"+dimension.getDimensionName() });

	}

	private static String quoteIdentifier(String name)
	{
		// For a dimension named a`b, the table becomes `detail_a``b`.
		return "`" + name.replace("`", "``") + "`";
	}


	private void removeVSMIDFromDimension(DataSource dataSource, Dimension dimension)
	{
		JdbcTemplate template = new JdbcTemplate(dataSource);

		int count = columnExists(template, dimension);
		// Drops the column only when the count is positive, mirroring addDimensionForVSMID so
		// either call can be repeated without error.
		if (count > 0)
		{
			final String DROP_COLUMN = "ALTER TABLE "+quoteIdentifier("detail_"+dimension.getDimensionName())+" DROP COLUMN VSM_ID";
			template.execute(DROP_COLUMN);
		} // if (count > 0)

	}


	@Override
	public void createVDMIDColumn() throws PublishingException 
	{
		logger.debug("Start of createVDMIDColumn method ");

		// Declared outside the try so finally can release it; it is still null when
		// getCubeDataSource itself fails.
		DataSource dataSource = null;

		try 
		{			
			dataSource = CubePublishingDaoHelper.getCubeDataSource(this.cube.getCubeId());

			// A failure on one dimension stops the loop, and columns already added for earlier
			// dimensions stay in place.
			for (Dimension dim : this.cube.getDimensions() )
			{
				addDimensionForVSMID(dataSource, dim);
			} // for (Dimension dim : cube.getDimensions() )
			
		} 
		catch (DaoFailedException e)
		{
			logger.error("EXCEPTION WHILE CREATING VDM_ID COLUMN ", e);
			throw new PublishingException("EXCEPTION WHILE CREATING VDM_ID COLUMN ", e);
		}
		catch (Exception e) {
			logger.error("EXCEPTION WHILE CREATING VDM_ID COLUMN ", e);
			throw new PublishingException("EXCEPTION WHILE CREATING VDM_ID COLUMN ", e);
		}
		finally
		{
			CubePublishingDaoHelper.releaseDataSource(dataSource);
		}

		logger.debug("End of createVDMIDColumn method ");

	}

	private ItemReader createInputStreamItemReaderForDelimitedFormat(final String fileName,
			InputStream inputStream) {
		DelimitedFileItemReader itemReader = new DelimitedFileItemReader();
		itemReader.setName("ItemReader-" + fileName);
		Resource res = new InputStreamResource(inputStream) {
			@Override
			public String getFilename() throws IllegalStateException {
				return fileName;
			}
		};
		itemReader.setResource(res);
		itemReader.setEncoding("UTF-8");
		itemReader.setFieldDelimiter(',');
		itemReader.setFieldQualifier('"');
		// These settings describe CSV: UTF-8 text, comma-separated fields optionally wrapped in
		// double quotes, and a first line that names the columns.
		itemReader.setFirstLineIsHeader(true);
		return itemReader;
	}

	private ItemTransformer getItemTransformer(FieldSetHolder fieldSetHolder)
			throws Exception 
			{
		String[] fieldNames = fieldSetHolder.getFieldSet().getNames();
		// Header rows with fewer than two column names are rejected; a file whose header is only
		// id fails here.
		if (fieldNames.length < 2) 
		{
			throw new Exception("Provided fileds are more than expected.", null);
		}

		ItemTransformer itemTransformer = createItemTransformer(createFields(fieldNames));
		return itemTransformer;
			}

	private List<DataFileField> createFields(String[] fieldNames)
			throws Exception 
			{
		List<DataFileField> createdFields = new ArrayList<DataFileField>(
				fieldNames.length);
		for (int i = 0; i < fieldNames.length; i++) 
		{
			DataFileField field = new DataFileFieldImpl();
			field.setId(fieldNames[i]);
			field.setName(fieldNames[i]);
			field.setDataType("string");
			// Each header column becomes a string field of size 50 whose id and name both equal
			// the header text.
			field.setSize(50);
			createdFields.add(field);
		}
		return createdFields;
			}

	private ItemTransformer createItemTransformer(List<DataFileField> recordFields) throws Exception
	{
		RecordMetadata recordMetaData = new RecordMetadata(recordFields);
		Map<String, Object> fieldMapping = new HashMap<String, Object>();
		for (Field f : recordFields) 
		{
			// Each field maps to itself, so columns pass through under their header names with no
			// renaming.
			fieldMapping.put(f.getName(), f.getName());
		}
		RecordMapping recordMapping = new RecordMapping();
		recordMapping.setFieldMapping(fieldMapping);
		recordMapping.setRecordMetadata(recordMetaData);
		RecordMappingTransformation recordMappingTransformation = new RecordMappingTransformation();
		recordMappingTransformation.setRecordMapping(recordMapping);
		return recordMappingTransformation;

	}

	private DbView createDbViewForDimension(String dimensionName) throws PublishingException 
	{
		Dimension dimension = cube.findDimensionByName(dimensionName);
		try {
			// Assert.notNull throws IllegalArgumentException when the dimension is missing; this
			// is rethrown as PublishingException with the same message.
			Assert.notNull(dimension, "Dimension with name " + dimensionName + " does not exist.");
		} catch (Exception e) {
			logger.error(e);
			throw new PublishingException("Dimension with name " + dimensionName + " does not exist.", e);
		}
		DbView dbView = dimension.getDbView();
		return dbView;
	}

	/**
	 * Runs updateQuery once per list entry in a single JDBC batch. The first placeholder takes the
	 * VSM id and the second takes the dimension id. Two entries give an array of two update
	 * counts, and an empty list gives a batch size of zero.
	 */
	public int[] batchUpdate(String updateQuery, final List<VSMMappingData> mappingDatas, JdbcTemplate jdbcTemplate) {
		int[] updateCounts = jdbcTemplate.batchUpdate(updateQuery,
				new BatchPreparedStatementSetter() {
			public void setValues(PreparedStatement ps, int i)
					throws SQLException {
				VSMMappingData data = mappingDatas.get(i);
				ps.setString(1, data.getVsmId());                
				// setInt unboxes dimensionId, so an entry with a null dimension id throws
				// NullPointerException.
				ps.setInt(2, data.getDimensionId()); 
			}
			public int getBatchSize() {
				return mappingDatas.size();
			}
		});
		return updateCounts;
	}

}
