package com.melnenix.spendmanager.components.dataenrichment.services.rules;

import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.BasicFactDbViewHelper;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.DetailDimensionDbViewHelper;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoHelper;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.FactDao;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.FactDataInterface;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.FactsDaoInfo;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.FactsDataProvider;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;
import com.melnenix.spendmanager.coreservices.dao.SqlMapConfigurer;
import com.ibatis.sqlmap.client.event.RowHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.ibatis.SqlMapClientTemplate;

/**
 * This is an abstract base data access object for fact/es table in SpendManager.
 *
 */
public abstract class AbstractFactsDao implements FactDao {

	/** Logger reference of this class */
	private static final Logger log = Logger.getLogger(AbstractFactsDao.class);

	/** Database cube(c) Id */
	protected String cubeId;

	/** Database data source */
	protected DataSource dataSource;

	/**
	 * Initialize this data access object implementation.
	 *
	 * @param cubeId database Id
	 */
	public void init(String cubeId) {
		this.cubeId = cubeId;
	}

	/**
	 * Initialize this data access object implementation with datasource.
	 *
	 * @param dataSource database datasource
	 */
	public void init(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	/**
	 * Updates facts table entires for reseted nodes in rules.
	 *
	 * @param dimensionName dimension name
	 * @param dimensionId dimension Id
	 * @param ruleDimensionId dimension Id of the node for of which we need to assign to a empty parent.
	 * @throws DaoFailedException if data access fails
	 */
	public void updateFactForResetNode(String dimensionName, String dimensionId, String ruleDimensionId) throws DaoFailedException {
		try {
			// This method always looks up the cube data source and ignores any data source given
			// through init(DataSource).
			DataSource dataSource = DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
			SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);
			Map<String, Object> parameterMap = getMetaDataAttributes();
			DataEnrichmentDaoHelper.populateMetaDataParameters(parameterMap, cubeId, dimensionName);

			// TODO: Refactor this into config file or some other better place
			parameterMap.put("fact-table1", "fact_spend_transaction");
			parameterMap.put("fact-table2", "fact_spend_transaction_detail");
			// The value for "fact-table" must already be in the map at this point, since it is
			// only read here; if neither helper call put it there, toString() throws a
			// NullPointerException.
			parameterMap.put("fact-sys-id-column", BasicFactDbViewHelper.getSysIdColumnName(parameterMap.get("fact-table").toString()));
			parameterMap.put("dimensionId", dimensionId);
			parameterMap.put("ruleDimensionId", ruleDimensionId);

			sqlMapTemplate.update("updateFactForResetNode", parameterMap);
		}
		catch (DataAccessException sqlException) {
			String message = "Failed to update fact for reset node.";
			log.error(message, sqlException);
			throw new DaoFailedException(message, sqlException);
		}

	}

	/**
	 * @param factsDaoInfo generic Dao info object which contains information for the notion of facts table
	 * like primary key column name, start index and end index and all attributes
	 *
	 * This method return another object named Facts Data Interface for each record/transaction that will be
	 * processed by rules. This interface contains the primary key value of that fact and all the attributes
	 * this information may be used by Rules engine to process rules.
	 */
	public List getFacts(FactsDaoInfo factsDaoInfo, String factTableName) throws DaoFailedException {

		final List factsDataList = new ArrayList();

		try {
			if (null == dataSource) {
				// The looked-up data source is stored in the field, so later calls reuse it
				// instead of looking it up again.
				dataSource = DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
			}//else we have been given datasource
			SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);
			Map<String, Object> parameterMap = getMetaDataAttributes();

			final String pkColName = factsDaoInfo.getPkColName();
			final List knownAttributes = factsDaoInfo.getAttributeListUsedByRules();
			String knownAttributesStr = factsDaoInfo.getAttributesUsedByRules();
			int startIndex = factsDaoInfo.getStartIndex();
			int endIndex = factsDaoInfo.getEndIndex();
			parameterMap.put("fact-table", factTableName);
			parameterMap.put("fact-id-column", pkColName);
			parameterMap.put("knownAttributes",knownAttributesStr);
			// startIndex and endIndex are passed through unchanged; how the range is applied
			// depends on the "getFacts" statement.
			parameterMap.put("startIndex",startIndex);
			parameterMap.put("endIndex", endIndex);

			// create row handler
			RowHandler rowHandler = new RowHandler() {

				public void handleRow(Object valueObject) {

					Map mappedRow = (Map)valueObject;
					// A row without the primary key column throws a NullPointerException here.
					String factId = mappedRow.get(pkColName).toString();
					// create fact data interface object and add information
					FactDataInterface data = FactsDataProvider.getFactsDataProvider();
					data.setPkColName(pkColName);
					data.setPkValue(factId);
					String colName = null;
					for (Iterator it = knownAttributes.iterator(); it.hasNext();) {
						colName = (String) it.next();
						Object value = mappedRow.get(colName);
						// Every attribute column must hold a non-null numeric value; a null throws
						// a NullPointerException and a non-numeric value throws a
						// ClassCastException, either of which aborts the whole query.
						int colValue = ((Number)value).intValue();
						// Values are stored under the detail-table sys id column name, not the
						// column name read from the row.
						colName = DetailDimensionDbViewHelper.getSysIdColumnNameFromBasicSysIdColumnName(colName);
						data.addValue(colName, new Integer(colValue));
					}
					factsDataList.add(data);


				}

			};

			// Rows are handled one at a time as they are read, so each row adds one entry to
			// factsDataList in query order; an empty result gives an empty list, not null.
			sqlMapTemplate.queryWithRowHandler("getFacts", parameterMap, rowHandler);

		}
		catch (DataAccessException ex) {
			log.error("Failed to load facts data", ex);
			throw new DaoFailedException("Failed to load facts data", ex);
		}
		return factsDataList;

	}

	/**
	 * Add index on fact_spend_transaction detail table on specified column as colum name
	 * and index name
	 */
	public void createIndexOfFactTable(String indexName, String columnName) throws DaoFailedException {
		try {
			DataSource dataSource = DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
			SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);
			Map<String, Object> parameterMap = getMetaDataAttributes();

            // TODO Refactor this as above into a config file
			String detailTableName = "fact_spend_transaction_detail";
			parameterMap.put("fact-table", detailTableName);
			parameterMap.put("factColumnName", columnName);
			parameterMap.put("factTableIndexName", indexName);

			sqlMapTemplate.update("createIndexOnFactTable", parameterMap);
		}
		catch (DataAccessException sqlException) {
			String message = "Failed to create index on given column on fact table.";
			log.error(message, sqlException);
			throw new DaoFailedException(message, sqlException);
		}
	}

	/**
	 * drop given index of table
	 */
	public void dropIndexOfFactTable(String indexName) throws DaoFailedException {
		try {
			DataSource dataSource = DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
			SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);
			Map<String, Object> parameterMap = getMetaDataAttributes();

			// Only the index name is passed, so which table it is dropped from depends on the
			// "dropIndexOnFactTable" statement.
			parameterMap.put("factTableIndexName", indexName);

			sqlMapTemplate.update("dropIndexOnFactTable", parameterMap);
		}
		catch (DataAccessException sqlException) {
			String message = "Failed to drop index on fact table.";
			log.error(message, sqlException);
			throw new DaoFailedException(message, sqlException);
		}
	}

	/**
	 * Creates a parameter map populated with the fact meta data parameters of this cube.
	 * @return the populated parameter map
	 * @throws DaoFailedException if information can not be populated
	 */
	public Map<String, Object> getMetaDataAttributes()
			throws DaoFailedException {
		// A new map is built on every call, so callers can add their own entries without affecting
		// one another.
		Map<String, Object> metaDataParameters = new HashMap<String, Object>();
		DataEnrichmentDaoHelper.populateFactMetadataParameters(metaDataParameters, cubeId);
		return metaDataParameters;
	}
}
