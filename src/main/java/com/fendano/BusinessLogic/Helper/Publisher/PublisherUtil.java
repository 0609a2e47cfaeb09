/*
 * Static helpers for publishing a cube into SQL tables. They read the cube model (fact, measures,
 * dimensions and the links between them) to produce formatted table, column and key names. They
 * also map logical data types to SQL types and default clauses, and run DDL through a JdbcTemplate
 * on a shared data source. Dimensions pass through isEligibleForPublishing before their names or
 * id mappings are produced, so getDimensionNames and getDimensionSysIdColumnNameMapping cover the
 * same dimensions. Apart from the logger no state is kept, so calls need no particular order.
 */
package com.fendano.BusinessLogic.Helper.Publisher;

import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.BasicFactDbView;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Cube;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CubeDatasetField;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Dimension;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Fact;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Measure;
import com.melnenix.spendmanager.components.cube.spi.cmdd.links.DimensionLink;
import com.melnenix.spendmanager.components.cube.spi.connection.CubeDataSourceService;
import com.melnenix.spendmanager.components.cube.spi.connection.CubeDataSourceServiceProvider;
import com.melnenix.spendmanager.components.cube.spi.connection.JdbcInfo;
import com.melnenix.spendmanager.components.publishing.spi.PublishingException;
import com.melnenix.spendmanager.framework.database.UniqueCubeDatabaseName;
import com.melnenix.spendmanager.utility.SqlUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

public class PublisherUtil {
	private static Logger log = Logger.getLogger(PublisherUtil.class);
	public static final String NUMERIC = "numeric";
	public static final String STRING = "string";
	public static final String DATETIME = "datetime";
	public static final String TIMESTAMP = "timestamp";
	public static final String VARCHAR = "varchar";

	public static final String SA_MEASURE_FIELD_PREFIX = "MEASURE_";

	/**
	 * Prefixes the given name as is, e.g. "Spend" becomes "MEASURE_Spend"; a null name yields
	 * "MEASURE_null".
	 */
	public static String toSAMeasureName(String name) {
		return SA_MEASURE_FIELD_PREFIX + name;
	}

	/**
	 * Edits the builder in place and returns the same instance; at most one comma is removed, so
	 * "a,b," becomes "a,b", while "a,b, " is unchanged because its last character is a space.
	 */
	public static StringBuilder removeLastComma(final StringBuilder buf) {
		if (buf == null || buf.length() == 0)
			return buf;
		final int index = buf.length() - 1;
		if (buf.charAt(index) == PublisherConstants.COMMA.charAt(0))
			buf.deleteCharAt(index);
		return buf;
	}

    /**
     * Delegates straight to getDataSource, which throws no PublishingException itself.
     */
    public static DataSource getSACubeDataSource(JdbcInfo jdbcInfo) throws PublishingException {
        return getDataSource(jdbcInfo);
    }

    /**
     * Looks up the service through the provider on every call and returns whatever shared data
     * source it holds for the given JdbcInfo.
     */
    public static DataSource getDataSource(JdbcInfo jdbcInfo) {
    	CubeDataSourceService cubeDataSourceService = CubeDataSourceServiceProvider.getCubeDataSourceService();
        return cubeDataSourceService.getSharedDataSource(jdbcInfo);
    }

	/**
	 * Both checks must pass: the dimension has a foreign key from the fact and is not the time
	 * dimension.
	 */
	public static boolean isEligibleForPublishing(Dimension dim) {
		boolean eligibleForPublishing = true;

		// if dimension is not attached to fact then omit it
		if (!dim.isFkFromFactExists()) {
			eligibleForPublishing = false;
		}
		// remove time dimension
		if (dim.isTimeDimension()) {
			eligibleForPublishing = false;
		}
		return eligibleForPublishing;
	}

	/**
	 * Links without an id field are skipped, and the field name is resolved on the target
	 * dimension, not on the fact as in getForeignKeyColums. The HashSet drops duplicate names and
	 * keeps no order.
	 */
	public static Set<String> getFactIdFieldNamesForDimensions(Fact fact) {
		Cube cube = fact.getCmddModel().getCube();
		List<DimensionLink> dimLinks = fact.findDimensionLinks();
		Set<String> factIdFieldNamesForDimensions = new HashSet<String>();
		for (DimensionLink dimLink : dimLinks) {
			if(dimLink.getIdFieldForLinkOwner() != null){
				String dimensionId = dimLink.getTargetId();
				String fieldId = dimLink.getIdFieldForLinkOwner();
				Dimension dim = cube.findDimensionById(dimensionId);
				String fieldName = dim.findFieldNameById(fieldId);
				if (fieldName != null) {
					factIdFieldNamesForDimensions.add(fieldName);
				}
			}
		}
		return factIdFieldNamesForDimensions;
	}

	/**
	 * Returns the raw, unformatted field names in a HashSet, so duplicates collapse and the order
	 * is not kept.
	 */
	public static Set<String> getMeasureFieldNames(Fact fact) {
		Set<String> measureNames = new HashSet<String>();
		for (CubeDatasetField m : fact.getMeasureFields()) {
			measureNames.add(m.getName());
		}
		return measureNames;
	}

    /**
     * Matching ignores case, so "Timestamp" maps to "DATETIME". Both numeric and int map to
     * double, and datetime maps to DATE rather than DATETIME. Unknown types return an empty
     * string, and a null type throws NullPointerException.
     */
    public static String getSQLDataType(String dtype) {
        String sqldatatype = "";
        if (dtype.equalsIgnoreCase(NUMERIC))
            sqldatatype = "double";
        else if (dtype.equalsIgnoreCase("int"))
            sqldatatype = "double";
        else if (dtype.equalsIgnoreCase(STRING))
            sqldatatype = "VARCHAR";
        else if (dtype.equalsIgnoreCase("Boolean"))
            sqldatatype = "TINYINT";
        else if (dtype.equalsIgnoreCase(DATETIME))
            sqldatatype = "DATE";
        else if (dtype.equalsIgnoreCase("date"))
            sqldatatype = "DATE";
        else if (dtype.equalsIgnoreCase(TIMESTAMP))
            sqldatatype = "DATETIME";

        return sqldatatype;
    }

	public static String formatFieldForSQL(String fieldName) {
		return SqlUtils.formatEntityForSQL(fieldName);
	}

	/**
	 * A numeric type gets a quoted '0'. Types getSQLDataType knows but this method does not, such
	 * as int or date, get an empty string. The varchar check is case-sensitive, so "varchar" gets
	 * " default NULL" while "VARCHAR" gets "".
	 */
	public static String getDefaultValue(String dtype){
		String defaultValue = "";
		if(dtype.equalsIgnoreCase(NUMERIC))
			defaultValue = " default '0'";
		else if(dtype.equalsIgnoreCase(STRING) || dtype.equalsIgnoreCase(DATETIME) || dtype.equalsIgnoreCase(TIMESTAMP) 
		|| dtype.equals(VARCHAR))
			defaultValue = " default NULL";
		return defaultValue;
	}


	/**
	 * Runs any single SQL statement, not only CREATE TABLE, and logs it first at info level. Only
	 * DataAccessException is wrapped, with the message errorMsg + " " + the SQL; other runtime
	 * exceptions pass through unchanged.
	 */
	public static void createTable(DataSource dataSource, String factTable, String errorMsg) throws PublishingException {
		try {
			JdbcTemplate jdbcTemplate = new JdbcTemplate(dataSource);
			log.info(factTable);
			jdbcTemplate.update(factTable);
		} catch (DataAccessException ex) {
			String msg = errorMsg + " " + factTable;
			log.error(msg, ex);
			throw new PublishingException(msg, ex);
		}
	}

	public static String getFactTableName(Cube cube) throws PublishingException {
		Fact fact = cube.getFact();
		return formatFieldForSQL(fact.getFactName());
	}

	/**
	 * The array keeps the order of cube.getMeasures and holds one formatted name per measure.
	 */
	public static String[] getMeasureNames(Cube cube) throws PublishingException {
		List<String> names = new ArrayList<String>();
		for (Measure m : cube.getMeasures()) {
			names.add(formatFieldForSQL(m.getMeasureName()));
		}
		return names.toArray(new String[names.size()]);
	}

	/**
	 * Keeps only eligible dimensions, in cube order, so the array can be shorter than the
	 * dimension list.
	 */
	public static String[] getDimensionNames(Cube cube) {
		List<String> names = new ArrayList<String>();
		for (Dimension d : cube.getDimensions()) {
			if (isEligibleForPublishing(d)) {
				names.add(formatFieldForSQL(d.getDimensionName()));
			}
		}
		return names.toArray(new String[names.size()]);
	}

	/**
	 * Maps each eligible dimension's sys-id column in the fact view to the formatted dimension
	 * name followed by _ID. If two dimensions resolve to the same column, the later one overwrites
	 * the earlier.
	 */
	public static Map<String, String> getDimensionSysIdColumnNameMapping(Cube sourceCube) {
		Map<String, String> columnNamesMap = new HashMap<String, String>();
		Fact fact = sourceCube.getFact();
		BasicFactDbView factDbView = fact.getBasicFactDbView();
		for (Dimension d : sourceCube.getDimensions()) {
			if (isEligibleForPublishing(d)) {
				DimensionLink dimLink = fact.findDimensionLink(d.getDimensionId());
				String fieldId = dimLink.getSysIdFieldForLinkOwner();
				String fieldName = d.findFieldNameById(fieldId);
				String key = factDbView.getColumnName(fieldName);
				String value = formatFieldForSQL(d.getDimensionName()) + "_ID";
				columnNamesMap.put(key, value);
			}
		}
		return columnNamesMap;
	}

	/**
	 * Returns the fact view column whose attribute role is TD, unformatted.
	 */
	public static String getTimeDimensionColumn(Cube cube) throws PublishingException {
		Fact fact = cube.getFact();
		BasicFactDbView dbView = fact.getBasicFactDbView();
		String timeColumnName = dbView.getColumnNameByAttributeRole("TD");
		return timeColumnName;
	}

	/**
	 * Any failure while reading the fact or its view, including a runtime one, is rethrown as
	 * PublishingException.
	 */
	public static String getTransactionColumnName(Cube cube) throws PublishingException {
		try{
			Fact fact = cube.getFact();
			return fact.getIntegratedFactDbView().getIdColumnName();
		} catch (Exception e) {
			throw new PublishingException("Error while retrieving transaction column from SpendCubeStruct.", e);
		}
	}

	/**
	 * Foreign key names are resolved on the fact itself. Links whose field name cannot be found
	 * are skipped, the order of the links is kept, and any exception is wrapped in
	 * PublishingException.
	 */
	public static String[] getForeignKeyColums(Cube cube) throws PublishingException {
		try{
			ArrayList<String> foreignKeys = new ArrayList<String>();
			Fact fact = cube.getFact();
			List<DimensionLink> dimLinks = cube.getFact().findDimensionLinks();
			for(DimensionLink dimLink : dimLinks){
				String fkFieldId = dimLink.getIdFieldForLinkOwner();
				String fkFieldName = fact.findFieldNameById(fkFieldId);
				if(fkFieldName != null){
					foreignKeys.add(fkFieldName);
				}
			}
			return foreignKeys.toArray(new String[foreignKeys.size()]);
		} catch (Exception e) {
			throw new PublishingException("Error while retrieving foreign key columns from SpendCubeStruct.", e);
		}
	}

    /**
     * Parser for the cube name
     * @param name from Cube
     * @return Database name prefix
     */
    public static String getCubeDatabaseNamePrefix(String name) {
        // Returns element 0 of the parsed name; an empty result array would throw
        // ArrayIndexOutOfBoundsException.
        UniqueCubeDatabaseName dbName = new UniqueCubeDatabaseName();
        String[] parts = dbName.parse(name);
        return parts[0];
    }
}
