package com.melnenix.spendmanager.components.cubemanagement.implementation.CubeManager;

import com.fendano.Utility.EPASSConfig;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.BasicFactDbView;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Dimension;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Fact;
import com.melnenix.spendmanager.components.cube.spi.cmdd.links.DimensionLink;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.ResultSetExtractor;

/**
 * 
 * Responsible to query if any records in the fact table have NULL value for any 
 * _efk_sysid column, which is not supposed to happen.
 * 
 */
public class MissingForeignKeyFinder {
	private static final Logger logger = Logger.getLogger(MissingForeignKeyFinder.class);
	
	private CmddModel cmddModel;
	private Fact fact;
	private BasicFactDbView factDbView;
	
	private JdbcTemplate jdbcQuery;
	
	public MissingForeignKeyFinder(CmddModel cmddModel) {
		this.cmddModel = cmddModel;
		this.fact = cmddModel.getCube().getFact();
		this.factDbView = fact.getBasicFactDbView();
	}
	
	/**
	 * Returns number of fact records with NULL entity FK links.
	 * @param dimensionNames - names of dimensions to validate.
	 * @param conn
	 * @return number of fact records with NULL entity FK links.
	 */
	public int getNumberOfForeignKeysErrors(List<String> dimensionNames, Connection conn) {
		Map<String, String> sysIdFields = loadSysIdFieldNames(dimensionNames);
		String whereClause = buildWhereClause(sysIdFields);
		// The count uses the same NULL-sysid filter as findMissingForeignKeys, but without its
		// limit, so it counts every offending row.
		String queryToFindCount = "Select count(*) from " + factDbView.getTableName()+ " " +whereClause;
		int count = 0; 
		try {
			// jdbcQuery is not set by the constructor; setJdbcQuery must be called before either
			// query method runs. The conn parameter is never used.
			count=jdbcQuery.queryForInt(queryToFindCount);
		} catch (DataAccessException dataAccessException) {
			logger.error("Data access error while finding missing foreign keys count in table: " + factDbView.getTableName(), dataAccessException);
			throw dataAccessException;
		}
		return count;
	}

	public int getMaxNoOfFactErrorsTobeReported() {
		int ret = EPASSConfig.getInstance().getIntParameter("epass.sa.ddl.max.num.of.error.allowed.for.fact", 10);
		return ret;
	}
	
	
	/**
	 * Finds missing foreign keys in fact table and returns them mapped by dimension name.
	 * If there are no missing foreign keys, the lists will be empty (not null)
	 * 
	 * @param dimensionNames - names of dimensions to validate.
	 * @param conn - database connection
	 * @return Map<String,List<String>> Map (mapping by dimension name) of missing Foreign keys.
	 */
	public Map<String,List<String>> findMissingForeignKeys(List<String> dimensionNames, Connection conn) {
		
		Map<String, String> sysIdFields = loadSysIdFieldNames(dimensionNames);
		Map<String, String> idFields = loadIdFieldNames(dimensionNames);
		
		String factIdColName = this.factDbView.getIdColumnName();
		String factSysIdColName = this.factDbView.getFactSysIdColumnName();
		
		String selectClause = buildSelectClause(sysIdFields, idFields, factIdColName, factSysIdColName);
		String whereClause = buildWhereClause(sysIdFields);
		// The reported rows are capped at the configured maximum, which defaults to 10, so the
		// lists can hold fewer ids than getNumberOfForeignKeysErrors counts.
		String limitClause = " limit " + getMaxNoOfFactErrorsTobeReported();

		String query = selectClause + " FROM " + factDbView.getTableName() + whereClause.toString() + limitClause;
		
		Map<String,List<String>> missingFKsByDimension = null;
		ResultSetExtractor rse = createResultSetExtractor(idFields, sysIdFields, factIdColName, factSysIdColName);
		try {
			// Failures are logged here and then rethrown unchanged, so callers still get the
			// DataAccessException.
			missingFKsByDimension = (Map<String,List<String>>)jdbcQuery.query(query, rse);
		} catch (DataAccessException dataAccessException) {
			logger.error("Data access error while finding missing foreign keys in table: " + factDbView.getTableName(), dataAccessException);
			throw dataAccessException;
		}
		return missingFKsByDimension;
	}

	/**
	 * Creates ResultSetExtractor implementation, which will populate data for missing FK records.
	 * The result Map.key is a name of dimension. The result Map.value is a list of Strings with 
	 * fact id values (the fact id column, or the fact sys id column when the id is empty). 
	 * @param legacyForeignKeys - map containing FK field names. Map key is a Dimension name.
	 * @param sysIdFields - map containing _efk_sysid field name. Map key is a Dimension name.
	 * @param factIdColName - fact id column name.
	 * @param factSysIdColName - fact sys id column name. 
	 * @return ResultSetExtractor implementation, which will populate data for missing FK records.
	 */
	private ResultSetExtractor createResultSetExtractor(final Map<String,String> legacyForeignKeys, final Map<String,String> sysIdFields, final String factIdColName, final String factSysIdColName) {
		 // Every dimension from the sysid map starts with an empty list, so a dimension with no
		 // missing keys maps to an empty list rather than being absent.
		 return new ResultSetExtractor() {
				public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
					HashMap<String,List<String>> results = new HashMap<String, List<String>>();
					for (String dimensionName : sysIdFields.keySet()) {
						results.put(dimensionName, new ArrayList<String>());
					}
					while(rs.next()) {
						for(Map.Entry<String,String> entry : sysIdFields.entrySet()) {
							String dimensionName = entry.getKey();
							String sysIdFieldName = entry.getValue();
							// One row can be added under several dimensions when more than one of
							// its sysid columns is NULL.
							if (rs.getString(sysIdFieldName) == null) {
								String legacyFieldName = legacyForeignKeys.get(dimensionName);
								if (legacyFieldName != null) {
									rs.getString(legacyFieldName);
								}
								
								String factId = rs.getString(factIdColName);
								String factSysId = rs.getString(factSysIdColName);
								
								StringBuilder buffer = new StringBuilder();
								// The fact sys id is the fallback only when the fact id is null or
								// empty.
								buffer.append(StringUtils.isNotEmpty(factId) ? factId : factSysId);
								// Every dimension with a sysid column has a list in the results
								// map, even when it has no id field.
								results.get(dimensionName).add(buffer.toString());
							}
						}
					}
					return results;
				}
			};

	}

	
	/**
	 * Creates select clause for querying data from the fact table in order to detect missing FKs.
	 * @param sysIdFields - map containing fk system id field names
	 * @param legacyFields - map containing fk id field names (aka legacy fields)
	 * @param factIdColName - fact id column name
	 * @param factSysIdColName - fact sys id column name
	 * @return SELECT clause
	 */
	private String buildSelectClause(Map<String, String> sysIdFields,
		Map<String, String> legacyFields, String factIdColName, String factSysIdColName) {
		
		StringBuffer selectClause = new StringBuffer("SELECT ");
		// Id columns come first, then sysid columns, then the two fact columns; the extractor
		// reads them by name, not position.
		selectClause.append(StringUtils.join(legacyFields.values().iterator(), ','));
		selectClause.append(',');
		selectClause.append(StringUtils.join(sysIdFields.values().iterator(), ','));
		selectClause.append(',');
		selectClause.append(factIdColName);
		selectClause.append(',');
		selectClause.append(factSysIdColName);
		return selectClause.toString();
	}

	/**
	 * Creates where clause matching fact records with any NULL fk system id field.
	 * @param sysIdFields - map containing fk system id field names
	 * @return WHERE clause
	 */
	private String buildWhereClause(Map<String, String> sysIdFields) {
		// The where clause alternates column names with " IS NULL OR " and ends with " IS NULL",
		// so two columns a and b give " WHERE a IS NULL OR b IS NULL ". An empty map yields "
		// WHERE  IS NULL ", which is not valid SQL, so callers need at least one linked dimension.
		StringBuffer whereClause = new StringBuffer(" WHERE ");
		whereClause.append(StringUtils.join(sysIdFields.values().iterator(), " IS NULL OR "));
		whereClause.append(" IS NULL ");
		return whereClause.toString();
	}

	/**
	 * Loads names of _efk_sysid fields for fact details from CMDD.
	 * @param dimensionNames - names of dimensions to validate.
	 * @return Map of name of _efk_sysid fields for fact details from CMDD. Map.key is dimension name.
	 */
	private Map<String,String> loadSysIdFieldNames(List<String> dimensionNames) {
		Map<String,String> factFkSysIdFields = new HashMap<String, String>();
		for(String dimensionName:dimensionNames) {
			// The dimension is dereferenced without a check, so every name must resolve to a
			// dimension in the cube.
			Dimension dim = cmddModel.getCube().findDimensionByName(dimensionName);
			DimensionLink link = fact.findDimensionLink(dim.getDimensionId());
			// A dimension the fact has no link to is logged and left out of the map, so it is
			// excluded from both the filter and the results.
			if(link != null) {
				String fkSysIdFieldId = link.getSysIdFieldForLinkOwner();
				String fkSysIdFieldName = fact.findFieldNameById(fkSysIdFieldId);
				String fkSysIdColumnName = this.factDbView.getColumnName(fkSysIdFieldName);
				factFkSysIdFields.put(dimensionName, fkSysIdColumnName);
			} else {
				logger.info("Dimension '" + dimensionName + "' was skipped because FACT doesn't have link to it.");
			}
		}
		return factFkSysIdFields;
	}
	
	/**
	 * Loads names of FK id fields for fact details from CMDD.
	 * @param dimensionNames - names of dimensions to validate.
	 * @return Map of name of FK id fields for fact details from CMDD. Map.key is dimension name.
	 */
	private Map<String,String> loadIdFieldNames(List<String> dimensionNames) {
		Map<String,String> factFkIdFields = new HashMap<String, String>();
		for(String dimensionName:dimensionNames) {
			Dimension dim = cmddModel.getCube().findDimensionByName(dimensionName);
			DimensionLink link = fact.findDimensionLink(dim.getDimensionId());
			if(link != null) {
				String fkIdFieldId = link.getIdFieldForLinkOwner();
				String fkIdFieldName = fact.findFieldNameById(fkIdFieldId);
				// Unlike the sysid lookup, a link whose id field has no name on the fact is
				// skipped silently, so this map can hold fewer dimensions than the sysid map.
				if(fkIdFieldName != null) {
					String fkIdColumnName = this.factDbView.getColumnName(fkIdFieldName);
					factFkIdFields.put(dimensionName, fkIdColumnName);
				}
			} else {
				logger.info("Dimension '" + dimensionName + "' was skipped because FACT doesn't have link to it.");
			}
		}
		return factFkIdFields;
	}

	public JdbcTemplate getJdbcQuery() {
		return jdbcQuery;
	}

	public void setJdbcQuery(JdbcTemplate jdbcQuery) {
		this.jdbcQuery = jdbcQuery;
	}
	
}
