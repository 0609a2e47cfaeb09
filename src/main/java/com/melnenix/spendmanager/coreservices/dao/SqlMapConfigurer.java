/*
 * Builds iBATIS SqlMapClient instances from classpath config files and caches them in a shared
 * static map by caller key. It also wraps a client in a Spring SqlMapClientTemplate bound to a
 * DataSource. For a named mapped statement, it renders the SQL text and the ordered JDBC parameter
 * list without running the query. BatchUpdateUtility uses these two results to prepare its batch.
 */
package com.melnenix.spendmanager.coreservices.dao;

import com.melnenix.spendmanager.constants.DatabaseVendorType;
import com.melnenix.spendmanager.framework.environment.RuntimeEnvironment;
import com.ibatis.sqlmap.client.SqlMapClient;
import com.ibatis.sqlmap.engine.impl.ExtendedSqlMapClient;
import com.ibatis.sqlmap.engine.mapping.parameter.BasicParameterMapping;
import com.ibatis.sqlmap.engine.mapping.parameter.ParameterMap;
import com.ibatis.sqlmap.engine.mapping.sql.Sql;
import com.ibatis.sqlmap.engine.mapping.statement.MappedStatement;
import com.ibatis.sqlmap.engine.scope.RequestScope;

import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.jdbc.core.SqlParameter;
import org.springframework.orm.ibatis.SqlMapClientFactoryBean;
import org.springframework.orm.ibatis.SqlMapClientTemplate;

public class SqlMapConfigurer {

	private static Resource resource =				new ClassPathResource("sql-map-config.xml");
	private static Resource mysqlResource =			new ClassPathResource("sql-map-config_mysql.xml");
	private static Resource oracleResource =		new ClassPathResource("sql-map-config_oracle.xml");
	
	/**
	 * A key is tied to the resource of its first request. A later call with the same key but a
	 * different resource still gets the cached client.
	 */
	private static Map<String, ExtendedSqlMapClient> sqlMapClients = new HashMap<String, ExtendedSqlMapClient>();

	private static final Logger logger = Logger.getLogger(SqlMapConfigurer.class); 
	
	public static final SqlMapClientTemplate createSqlMapClientTemplate(String key, DataSource dataSource) throws DaoFailedException {
		String dbVendor = RuntimeEnvironment.getInstance().getDbVendor();	
		// Any vendor other than Oracle, including a null vendor, falls through to the MySQL
		// config, because equalsIgnoreCase returns false for null.
		if (DatabaseVendorType.DATABASE_ORACLE.equalsIgnoreCase(dbVendor))
		{
			return createSqlMapClientTemplate(key, dataSource, oracleResource);
		}
		else
		{
			return createSqlMapClientTemplate(key, dataSource, mysqlResource);
		}
	}
	
	public static final SqlMapClientTemplate createSqlMapClientTemplate(String key, DataSource dataSource, Resource r) throws DaoFailedException {
		SqlMapClientTemplate sqlMapClientTemplate = null;				
		try {
			sqlMapClientTemplate = new SqlMapClientTemplate();
			SqlMapClient sqlMapClient = getSqlMapClientInstance(key, r);
			sqlMapClientTemplate.setSqlMapClient(sqlMapClient);
			sqlMapClientTemplate.setDataSource(dataSource);
			sqlMapClientTemplate.afterPropertiesSet();
			return sqlMapClientTemplate;
		} catch (Exception ex) {
			String message = "Failed to create sql client map template.";
			logger.error(message, ex);
			// The message is only logged. The thrown exception wraps the cause alone.
			throw new DaoFailedException(ex);
		}
				
	}

	
	/**
	 * This method will give you the sql query against the statement id and parameters passed
	 * 
	 * @param String statementId
	 * @param Map<String, Object> parameterMap
	 */
	public static String getMappingQuery (SqlMapClientTemplate sqlMapTemplate, String statementId, Map parameterMap) {
		// The cast requires the template's client to be an ExtendedSqlMapClient, or a
		// ClassCastException is thrown.
		ExtendedSqlMapClient extenedSqlMapClient	= (ExtendedSqlMapClient) sqlMapTemplate.getSqlMapClient();
		
		MappedStatement mappedStatement	= extenedSqlMapClient.getMappedStatement(statementId);

		Sql sql = mappedStatement.getSql();
		RequestScope request = new RequestScope();
		request.setStatement(mappedStatement);
		// The parameter map drives the rendering of the statement's SQL, so a dynamic statement
		// can give different text for different maps.
		String query = sql.getSql(request, parameterMap);

		return query;
	}
	
	/**
	 * This method will give you the sql query against the statement id and parameters passed
	 * 
	 * @param String statementId
	 * @param Map<String, Object> parameterMap
	 */
	public static String getMappingQuery (String sqlClientMapkey, String statementId, Map parameterMap) throws DaoFailedException {
		// This overload reads the general sql-map-config.xml, not a vendor-specific file.
		return getMappingQuery(sqlClientMapkey, statementId, parameterMap, resource);
	}
	
	public static String getMappingQuery(String sqlClientMapkey, String statementId, Map parameterMap, Resource r) throws DaoFailedException {
		SqlMapClient sqlMapClient;
		try {
			// A null key builds a fresh, uncached client on every call.
			sqlMapClient = getSqlMapClientInstance(sqlClientMapkey, r);
		} catch (Exception e) {
			String message = "Failed to get sqlMapClient";
			logger.error(message, e);
			throw new DaoFailedException(message, e);
		}
	
		ExtendedSqlMapClient extenedSqlMapClient	= (ExtendedSqlMapClient) sqlMapClient;
		MappedStatement mappedStatement	= extenedSqlMapClient.getMappedStatement(statementId);
		Sql sql = mappedStatement.getSql();
		RequestScope request = new RequestScope();
		request.setStatement(mappedStatement);
		String query = sql.getSql(request, parameterMap);

		return query;
	}
	
	/**
	 * This method will give you the sql parameters of a query. Sql parameter set will be
	 * in the order same as that of sql quetion mark '?'.
	 * 
	 * @param sqlMapTemplate
	 * @param statementId
	 */
	public static SqlParameter[] getMappingQuerySqlParameters (SqlMapClientTemplate sqlMapTemplate, String statementId) {
		ExtendedSqlMapClient extenedSqlMapClient	= (ExtendedSqlMapClient) sqlMapTemplate.getSqlMapClient();
		
		MappedStatement mappedStatement	= extenedSqlMapClient.getMappedStatement(statementId);

		ParameterMap ibaticParameterMap = mappedStatement.getParameterMap();
		
		// A statement with no parameter map gives an empty array, so the caller declares no
		// parameters.
		SqlParameter[] sqlParameters = new SqlParameter[0];
		if (ibaticParameterMap != null) {
			BasicParameterMapping[] parameterMappings =  (BasicParameterMapping[])ibaticParameterMap.getParameterMappings();
		
			sqlParameters = new SqlParameter[parameterMappings.length];
	
			int count = 0;
			// The output keeps the order of the iBATIS mappings, one SqlParameter per mapping.
			for (BasicParameterMapping basicParam : parameterMappings) {
				int jdbcType = basicParam.getJdbcType();
				
				if (0 == jdbcType) { //if we dont have jdbcType, use VARCHAR
					jdbcType = Types.VARCHAR;
				}
				
				// The property name becomes the parameter name. BatchUpdateUtility.update fetches
				// each value from its map by this name, so the map keys must match it exactly.
				sqlParameters[count++] = new SqlParameter(basicParam.getPropertyName(), jdbcType);
			}
		}

		return sqlParameters;
	}
	
	/**
	 * Synchronized on the class, so concurrent first requests for the same key build and store a
	 * single client, and the HashMap is never written by two threads at once.
	 */
	private static synchronized SqlMapClient getSqlMapClientInstance(String key, Resource r) throws Exception {
		ExtendedSqlMapClient sqlMapClient = null;
		
		if (null == key) {
			sqlMapClient = createNewInstanceOfSqlMapClient(r);	
		} else {			
			sqlMapClient = sqlMapClients.get(key);

			if (null == sqlMapClient) {
				sqlMapClient = createNewInstanceOfSqlMapClient(r);
				sqlMapClients.put(key, sqlMapClient);
			}
				
		}

		return sqlMapClient;
	}
	
	private static ExtendedSqlMapClient createNewInstanceOfSqlMapClient(Resource r) throws Exception {
		SqlMapClientFactoryBean sqlMapClientFactoryBean = new SqlMapClientFactoryBean();
		sqlMapClientFactoryBean.setConfigLocation(r);
		// Parses the config resource here. Any failure propagates as an Exception, which public
		// callers wrap in DaoFailedException.
		sqlMapClientFactoryBean.afterPropertiesSet();

		ExtendedSqlMapClient sqlMapClient =  (ExtendedSqlMapClient) sqlMapClientFactoryBean.getObject();

		return sqlMapClient;
	}
}
