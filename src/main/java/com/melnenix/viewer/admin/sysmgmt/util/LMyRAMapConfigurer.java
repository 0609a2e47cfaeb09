/*
 * Builds an iBATIS SqlMapClientTemplate over a given data source from the LMyRA SQL map
 * configuration on the classpath, and turns DaoFailedException into an unchecked RuntimeException.
 */
package com.melnenix.viewer.admin.sysmgmt.util;

import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;
import com.melnenix.spendmanager.coreservices.dao.SqlMapConfigurer;

import javax.sql.DataSource;

import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.orm.ibatis.SqlMapClientTemplate;

/**
 * Configures the iBATIS SQL Map client template for LMyRA objects. 
 *
 */
public class LMyRAMapConfigurer {

	/**
	 * The path is resolved from the classpath root, and this one resource object is shared by
	 * every call.
	 */
	private static Resource resource = new ClassPathResource(
			"com/melnenix/viewer/admin/sysmgmt/sql/sql-map-config_lmyra.xml");

	/**
	 * Creates a SQL Map Client Template.
	 * 
	 */
	public static synchronized SqlMapClientTemplate createSqlMapClientTemplate(
			DataSource dataSource) {

		// Calls are serialized on this class's own lock, separately from CubeMetaUpdateConfigurer.
		try {
				return SqlMapConfigurer.createSqlMapClientTemplate(null,
						dataSource, resource);
			
		} catch (DaoFailedException e) {
			throw new RuntimeException(e);
		}
	}

}
