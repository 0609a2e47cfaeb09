/*
 * Creates, fills, indexes, checks and drops a knowledge-base instance table, running iBATIS mapped
 * statements chosen by id. Every parameter map is built fresh by getMetaDataAttributes from the
 * type and version stored by init, so init must run before any other call. createInstanceTable
 * writes one nullable text column per attribute key, in a form that depends on the configured
 * database vendor. createInstances reads the column names back from the database and batch-inserts
 * rows on one non-auto-commit connection. Each method logs a DataAccessException and rethrows it
 * wrapped in a DaoFailedException.
 */
package com.melnenix.spendmanager.components.knowledgebase.services;

import com.fendano.Utility.EPASSConfig;
import com.melnenix.spendmanager.components.knowledgebase.services.dao.KnowledgeBaseDaoHelper;
import com.melnenix.spendmanager.components.knowledgebase.services.dao.KnowledgeBaseInstanceDaoInterface;
import com.melnenix.spendmanager.components.knowledgebase.spi.valueobjects.AttributeDataVO;
import com.melnenix.spendmanager.components.knowledgebase.spi.valueobjects.InstanceDataVO;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;
import com.melnenix.spendmanager.coreservices.dao.SqlMapConfigurer;
import com.melnenix.spendmanager.utility.SqlUtils;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;
import org.springframework.orm.ibatis.SqlMapClientTemplate;

public class KnowledgeBaseInstanceDao implements KnowledgeBaseInstanceDaoInterface
{
	private static final Logger logger = Logger.getLogger(KnowledgeBaseInstanceDao.class);
	
	/**
	 * Set only by init and passed with knowledgeBaseType to populateMetaDataParameters on every
	 * call; both stay null until init runs.
	 */
	String knowledgeBaseVersion;
	String knowledgeBaseType;
	/**
	 * Key handed to createSqlMapClientTemplate by every method here.
	 */
	String knowledgeBaseKey = "knowledgeBaseKey";

	String insertQuery;

	/**
	 * Each constant name is compared case-insensitively with attribute column names in
	 * formatEntityForORACLE, and any match gets a trailing underscore.
	 */
	enum OracleRestrictedKeyWords
	{
		DATE,SIZE,INDEX,NUMBER,ORDER
	}

	/**
	 * Must be called before any other method, because every parameter map is built from these two
	 * values.
	 */
	public void init(String knowledgeBaseType, String knowledgeBaseVersion)
	{
		this.knowledgeBaseVersion = knowledgeBaseVersion;
		this.knowledgeBaseType = knowledgeBaseType;
	}

	/**
	 * Column names come from the database, not from the value objects, so an attribute with no
	 * matching column is not written, and a column with no matching attribute gets a VARCHAR null.
	 * With columns [COLOR, SIZE], the fragments are "`COLOR`,`SIZE`" and "?,?". The five fixed
	 * fields take placeholders 1 to 5, and attribute i takes placeholder i+6.
	 */
	public void createInstances(final List<InstanceDataVO> instanceInsertList) throws DaoFailedException
	{
		final List<String> attributeColumnNames = getInstanceAttributeColumnNames();
		StringBuffer attributeColumnsSelectClause = new StringBuffer();
		for (String attributeColumn : attributeColumnNames)
		{
			// Backtick quoting is applied here whatever the configured vendor is.
			attributeColumnsSelectClause.append(quoteMySqlIdentifier(attributeColumn));
			attributeColumnsSelectClause.append(',');
		}
		// Drops the trailing comma, and the guard skips this when the table has no attribute
		// columns.
		if (attributeColumnsSelectClause.length() > 0)
		{
			attributeColumnsSelectClause.deleteCharAt(attributeColumnsSelectClause.length() - 1);
		}

		StringBuffer attributeColumnsValueClause = new StringBuffer();
		for (String attributeColumn : attributeColumnNames)
		{
			attributeColumnsValueClause.append("?");
			attributeColumnsValueClause.append(',');
		}
		if (attributeColumnsValueClause.length() > 0)
		{
			attributeColumnsValueClause.deleteCharAt(attributeColumnsValueClause.length() - 1);
		}
		SingleConnectionDataSource dataSource = null;
		try
		{
			// A single connection with auto-commit off lets the whole batch commit once through
			// commitData, and the finally block releases that connection whether the batch
			// succeeds or fails.
			dataSource = KnowledgeBaseDaoHelper.getSingleConnectionKbDataSourceWithAutoCommitFalse();
			SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(knowledgeBaseKey, dataSource);

			Map parameterMap = getMetaDataAttributes();
			parameterMap.put("attributeColumnNames", attributeColumnsSelectClause.toString());
			parameterMap.put("attributeValues", attributeColumnsValueClause.toString());
			// The mapped statement is only resolved to SQL text here. It then runs through a
			// JdbcTemplate on the same data source, so the insert shares the connection that
			// commitData commits.
			String query = SqlMapConfigurer.getMappingQuery(sqlMapTemplate, "createInstance", parameterMap);
			JdbcTemplate template = new JdbcTemplate(dataSource);

			template.batchUpdate(query, new BatchPreparedStatementSetter()
			{
				// The batch size is the whole list, so one call inserts every row it is given, and
				// the caller decides how many rows go in each call.
				public int getBatchSize()
				{
					return instanceInsertList.size();
				}

				public void setValues(PreparedStatement ps, int i) throws SQLException
				{
					InstanceDataVO instance = instanceInsertList.get(i);

					// Positions 1 to 5 hold name, concept id, id, source and language in that
					// order. Name, source and language are typed as VARCHAR, while the two ids are
					// bound with no explicit type.
					ps.setObject(1, instance.getName(), java.sql.Types.VARCHAR);
					ps.setObject(2, instance.getConceptId());
					ps.setObject(3, instance.getId());
					ps.setObject(4, instance.getSource(), java.sql.Types.VARCHAR);
					ps.setObject(5, instance.getLanguage(), java.sql.Types.VARCHAR);

					for (int attributeIndex = 0; attributeIndex < attributeColumnNames.size(); attributeIndex++)
					{
						String attributeName = attributeColumnNames.get(attributeIndex);
						Map<String, String> attributes = instance.getAttributes();
						String attributeValue = attributes.get(attributeName);
						ps.setObject(attributeIndex + 6, attributeValue,java.sql.Types.VARCHAR);
					}
				}
			});
			// This point is reached only if batchUpdate did not throw. JdbcTemplate turns a
			// SQLException into a DataAccessException, which is caught below.
			KnowledgeBaseDaoHelper.commitData(dataSource);
		}
		catch (DataAccessException sqlException)
		{
			String message = "Failed to insert data in Instance Table.";
			logger.error(message, sqlException);
			throw new DaoFailedException(message, sqlException);
		}
		finally
		{
			KnowledgeBaseDaoHelper.releaseConnection(dataSource);
		}
	}

	/**
	 * An empty map leaves the column fragment empty and skips the vendor lookup. This method uses
	 * the pooled data source and makes no explicit commit.
	 */
	public void createInstanceTable(Map attributeMetaData) throws DaoFailedException
	{
		StringBuffer attributeColumns = new StringBuffer();
		if (!attributeMetaData.isEmpty())
		{
			Iterator<Entry> attributeItr = attributeMetaData.entrySet().iterator();
			// The vendor is matched case-insensitively against "Oracle", and any other value,
			// including null, takes the MySQL form.
			String dbVendor =  EPASSConfig.getInstance().getStringParameter("epass.sa.ddl.controldb.vendor");
			if("Oracle".equalsIgnoreCase(dbVendor)){
				formatEntityForORACLE(attributeColumns,attributeItr);
			}else{
				formatEntityForMYSQL(attributeColumns,attributeItr);
			}

		}

		try
		{
			DataSource dataSource = KnowledgeBaseDaoHelper.getKnowledgeBaseDataSource();
			SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(knowledgeBaseKey, dataSource);

			Map parameterMap = getMetaDataAttributes();

			parameterMap.put("attributeColumns", attributeColumns.toString());
			
			sqlMapTemplate.update("createInstanceTable", parameterMap);
		}
		catch (DataAccessException sqlException)
		{
			String message = "Failed to create Index On Instance Table.";
			logger.error(message, sqlException);
			throw new DaoFailedException(message, sqlException);
		}
	}
	/**
	 * Each key becomes a backtick-quoted name followed by "text  default NULL" and a comma. Keys
	 * COLOR and SIZE give "`COLOR`text  default NULL,`SIZE`text  default NULL ". The closing
	 * backtick separates the name from the type, so no space is needed between them.
	 */
	private void formatEntityForMYSQL(StringBuffer attributeColumns,Iterator<Entry> attributeItr){
		String dataType = "text";
		while (attributeItr.hasNext())
		{
			Entry<String, AttributeDataVO> entry = attributeItr.next();
			String attributeColumnName = entry.getKey();
			attributeColumns.append(quoteMySqlIdentifier(attributeColumnName) + dataType + "  default NULL");
			attributeColumns.append(",");
		}
		// Overwrites the last comma with a space. This needs at least one entry, which the isEmpty
		// guard in createInstanceTable ensures.
		attributeColumns.setCharAt(attributeColumns.length() - 1, ' ');
	}
	/**
	 * Backticks inside the name are doubled so the name cannot end the quoted identifier early:
	 * a`b becomes `a``b`.
	 */
	private static String quoteMySqlIdentifier(String identifier)
	{
		return "`" + identifier.replace("`", "``") + "`";
	}
	/**
	 * Builds the same fragment as the MySQL form but with clob columns. It renames reserved words,
	 * so "order" becomes "order_", and formats each name through SqlUtils.formatEntityForSQL.
	 */
	private void formatEntityForORACLE(StringBuffer attributeColumns,Iterator<Entry> attributeItr){
		String dataType = "clob";
		while (attributeItr.hasNext())
		{
			Entry<String, AttributeDataVO> entry = attributeItr.next();
			String attributeColumnName = entry.getKey();

			// Oracle reserved words get a trailing underscore so they can be used as column names.
			for(OracleRestrictedKeyWords keyword : OracleRestrictedKeyWords.values()){
				if(keyword.name().equalsIgnoreCase(attributeColumnName)){
					attributeColumnName = attributeColumnName+"_";
				}
			}
			
			attributeColumns.append(SqlUtils.formatEntityForSQL(attributeColumnName) + " " + dataType + "  default NULL");
			attributeColumns.append(",");
		}
		attributeColumns.setCharAt(attributeColumns.length() - 1, ' ');
	}
	/**
	 * Adds the configured default knowledge-base database to the parameters, then returns the list
	 * the mapped query yields. The order of that list sets the order of the attribute placeholders
	 * in createInstances.
	 */
	public List<String> getInstanceAttributeColumnNames() throws DaoFailedException
	{
		List<String> result = null;
		try
		{
			DataSource dataSource = KnowledgeBaseDaoHelper.getKnowledgeBaseDataSource();
			SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(knowledgeBaseKey, dataSource);

			Map parameterMap = getMetaDataAttributes();
			String kbDatabaseName = EPASSConfig.getInstance().getStringParameter("epass.sa.kb.defaultdb");
			parameterMap.put("kb-database", kbDatabaseName);
			result = sqlMapTemplate.queryForList("getInstanceAttributeColumnNames", parameterMap);
		}
		catch (DataAccessException sqlException)
		{
			String message = "Failed to create Index On Instance Table.";
			logger.error(message, sqlException);
			throw new DaoFailedException(message, sqlException);
		}
		return result;
	}

	/**
	 * The two index statements run in this order, and if the first one fails the second does not
	 * run.
	 */
	public void createIndexOnInstanceTable() throws DaoFailedException
	{
		try
		{
			DataSource dataSource = KnowledgeBaseDaoHelper.getKnowledgeBaseDataSource();
			SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(knowledgeBaseKey, dataSource);

			Map parameterMap = getMetaDataAttributes();
			sqlMapTemplate.update("createIndexOnInstanceTable1", parameterMap);
			sqlMapTemplate.update("createIndexOnInstanceTable2", parameterMap);
		}
		catch (DataAccessException sqlException)
		{
			String message = "Failed to create Index On Instance Table.";
			logger.error(message, sqlException);
			throw new DaoFailedException(message, sqlException);
		}
	}

	public void dropInstanceTable() throws DaoFailedException
	{
		try
		{
			DataSource dataSource = KnowledgeBaseDaoHelper.getKnowledgeBaseDataSource();
			SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(knowledgeBaseKey, dataSource);

			Map parameterMap = getMetaDataAttributes();

			sqlMapTemplate.update("dropInstanceTable", parameterMap);
		}
		catch (DataAccessException sqlException)
		{
			String message = "Failed to drop instance table.";
			logger.error(message, sqlException);
			throw new DaoFailedException(message, sqlException);
		}
	}

	/**
	 * Reports true only for a non-null, non-empty table name, so a null result from the lookup
	 * counts as no table.
	 */
	public boolean isInstanceTableExists() throws DaoFailedException
	{
		boolean exists = false;
		String tableName = null;
		try
		{
			DataSource dataSource = KnowledgeBaseDaoHelper.getKnowledgeBaseDataSource();
			SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(knowledgeBaseKey, dataSource);

			Map parameterMap = getMetaDataAttributes();

			String kbDatabaseName = EPASSConfig.getInstance().getStringParameter("epass.sa.kb.defaultdb");
			parameterMap.put("kb-database", kbDatabaseName);

			tableName = (String) sqlMapTemplate.queryForObject("isInstanceTableExists", parameterMap);

			exists = (tableName != null && tableName.length() > 0);

		}
		catch (DataAccessException sqlException)
		{
			String message = "Failed to check if instance table exists.";
			logger.error(message, sqlException);
			throw new DaoFailedException(message, sqlException);
		}
		return exists;
	}

	/**
	 * Returns a new HashMap on each call, so callers can add their own keys without affecting
	 * other calls.
	 */
	public Map getMetaDataAttributes()
	{
		HashMap metaDataParameters = new HashMap();
		KnowledgeBaseDaoHelper.populateMetaDataParameters(knowledgeBaseType, knowledgeBaseVersion, metaDataParameters);
		return metaDataParameters;
	}

}
