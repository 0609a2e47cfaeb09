/*
 * Builds a DBCP connection pool from the DataSourceInfo given at construction and registers it as
 * a singleton bean, named by the JNDI name, in the Spring context returned by
 * ApplicationContextLocator. removeDataSource finds that bean, destroys the singleton and closes
 * the pool. If no bean has that name, it does nothing.
 */
package com.melnenix.config.datasource;

import com.melnenix.util.ApplicationContextLocator;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.util.EncodeUtil;

import java.sql.SQLException;

import org.apache.commons.dbcp.BasicDataSource;
import org.springframework.beans.factory.support.DefaultSingletonBeanRegistry;
import org.springframework.context.ConfigurableApplicationContext;

public class DBCPDataSourceFactory extends DataSourceFactory {

	private static final ClassLogger log = ClassLogger
			.getInstance(DBCPDataSourceFactory.class);
	
	private DataSourceInfo dataSourceInfo = null;
	
	public DBCPDataSourceFactory(DataSourceInfo ds){
		this.dataSourceInfo = ds;
	}

	@Override
	public void createDataSource() {
		log.info("Binding new Datasource to Spring context :"
				+ dataSourceInfo.getJndiName());
		BasicDataSource ds = new BasicDataSource();
		ds.setDriverClassName(dataSourceInfo.getDriverClass());
		ds.setUsername(dataSourceInfo.getUserName());
		ds.setPassword(dataSourceInfo.getPassword());
		// The stored URL is HTML-decoded before use, so it may hold entity escapes.
		ds.setUrl(EncodeUtil.htmlDecode(dataSourceInfo.getConnectionURL()));
		// The pool opens the minimum number of connections at start and keeps that many idle. The
		// maximum size caps both active and idle connections.
		ds.setInitialSize(dataSourceInfo.getMinSize());
		ds.setMinIdle(dataSourceInfo.getMinSize());
		ds.setMaxIdle(dataSourceInfo.getMaxSize());
		ds.setMaxActive(dataSourceInfo.getMaxSize());		
		ds.setMaxWait(dataSourceInfo.getBlockingTimeout());
		// The test period is multiplied by 1000, so 30 becomes 30000 ms between eviction runs. The
		// idle timeout below is passed unscaled.
		ds.setTimeBetweenEvictionRunsMillis(dataSourceInfo.getIdleConnectionTestPeriod()*1000);
		ds.setValidationQuery(dataSourceInfo.getCheckValidConnectionSql());
		ds.setTestOnBorrow(true);
		ds.setTestWhileIdle(true);
		ds.setMinEvictableIdleTimeMillis(dataSourceInfo.getIdleTimeout());
		// Each eviction run tests as many idle connections as the minimum size.
		ds.setNumTestsPerEvictionRun(dataSourceInfo.getMinSize());
		ConfigurableApplicationContext context = (ConfigurableApplicationContext) ApplicationContextLocator
				.getApplicationContext();
		DefaultSingletonBeanRegistry registry = (DefaultSingletonBeanRegistry) context
				.getBeanFactory();
		// Spring refuses a second singleton under the same name, so creating twice needs a removal
		// in between.
		registry.registerSingleton(dataSourceInfo.getJndiName(), ds);
		log.info("SingletonCount:" + registry.getSingletonCount());

	}

	@Override
	public void removeDataSource() {

		try {
			log.info("Remvoing datasource bind to JNDI:"
					+ dataSourceInfo.getJndiName());
			ConfigurableApplicationContext context = (ConfigurableApplicationContext) ApplicationContextLocator
					.getApplicationContext();
			if (context.containsBean(dataSourceInfo.getJndiName())) {
				log.info("Found dataSource bind to bane name:" + dataSourceInfo
						.getJndiName());
				// The pool is fetched before destroySingleton, because the context no longer holds
				// it afterwards but it still has to be closed.
				BasicDataSource ds = (BasicDataSource) context.getBean(this.dataSourceInfo
						.getJndiName());
				DefaultSingletonBeanRegistry registry = (DefaultSingletonBeanRegistry) context
						.getBeanFactory();
				registry.destroySingleton(this.dataSourceInfo.getJndiName());
				log.info("SingletonCount:" + registry.getSingletonCount());
				ds.close();
			}
		} catch (SQLException e) {
			// Only the close failure is logged. The singleton has already been removed by this
			// point.
			log.warn("Failed to close the datasource with JNIDI name:"
					+ dataSourceInfo.getJndiName() + ", Message:" + e.getMessage());
		}

	}

}
