/*
 * Builds an iBATIS SqlMapClientTemplate over a given data source from the cube-meta SQL map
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
 * Configures the iBATIS SQL Map client template for cube meta updates. 
 *
 */
public class CubeMetaUpdateConfigurer {

	
	/**
	 * The path is resolved from the classpath root, and this one resource object is shared by
	 * every call.
	 */
	private static Resource resource = new ClassPathResource(
			"com/melnenix/viewer/admin/sysmgmt/sql/sql-map-config_cubemeta.xml");

	/**
	 * Creates a SQL Map Client Template.
	 * 
	 */
	public static synchronized SqlMapClientTemplate createSqlMapClientTemplate(
			DataSource dataSource) {

		// The method is static synchronized, so concurrent calls are serialized on this class's
		// lock.
		try {
				return SqlMapConfigurer.createSqlMapClientTemplate(null,
						dataSource, resource);
			
		} catch (DaoFailedException e) {
			throw new RuntimeException(e);
		}
	}

}
