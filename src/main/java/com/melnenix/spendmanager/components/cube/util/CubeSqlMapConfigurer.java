/*
 * Builds an iBATIS SqlMapClientTemplate for a given DataSource from one fixed classpath SQL map
 * configuration, and looks up the query string for a mapped statement id; both methods delegate to
 * SqlMapConfigurer.
 */
package com.melnenix.spendmanager.components.cube.util;

import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;
import com.melnenix.spendmanager.coreservices.dao.SqlMapConfigurer;

import java.util.Map;

import javax.sql.DataSource;

import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.orm.ibatis.SqlMapClientTemplate;

public class CubeSqlMapConfigurer {

	/**
	 * Shared by every template this class creates, so all templates load the same configuration.
	 */
	private static Resource resource = new ClassPathResource("com/melnenix/spendmanager/components/cube/sql/" +
					"sql-map-config.xml");

	public synchronized static SqlMapClientTemplate createSqlMapClientTemplate(DataSource dataSource) {
		try {
			return SqlMapConfigurer.createSqlMapClientTemplate(null, dataSource, resource);
		} catch (DaoFailedException e) {
			// Wraps the checked DaoFailedException so callers need no throws clause.
			throw new RuntimeException(e);
		}
	}

	public static String getMappingQuery(SqlMapClientTemplate sqlMapTemplate, String statementId, Map parameterMap) {
		return SqlMapConfigurer.getMappingQuery(sqlMapTemplate, statementId, parameterMap);
	}

}
