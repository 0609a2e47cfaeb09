/*
 * Test helpers: one switches DataSourceUtils to pooled connections, and the other builds the
 * control-database DataSource from EPASSConfig settings.
 */
package com.melnenix.spendmanager.framework;

import com.fendano.Utility.EPASSConfig;
import com.melnenix.spendmanager.framework.database.JdbcDriverUrlTemplate;

import javax.sql.DataSource;

public class DbTestUtils {
	
	public static void initEnvironmentForUnitTests()
	{
		// This must run before DataSourceUtils is first loaded, because its static block reads the
		// property only once.
		System.setProperty(DbNames.JNDI_FLAG_SYSTEM_PROPERTY_NAME, "Y");
	}
	
	public static DataSource getTestControlDbDataSource() {
		
		EPASSConfig config = EPASSConfig.getInstance();
		
		// derive rest of properties
		String database = config.getProperty("epass.sa.ddl.cube.controldb");
		String jndiName = config.getProperty("epass.sa.ddl.cube.controldb.jndiDataSourceName");
		
		String jdbcDriverClassname = config.getProperty("epass.sa.ddl.cube.server.drivername");
		String urlTemplate = config.getProperty("epass.sa.ddl.cube.server.driverurl");
		
		String host = config.getStringParameter("epass.sa.ddl.cube.server");
		String port = config.getStringParameter("epass.sa.ddl.cube.server.port");
		String user = config.getStringParameter("epass.sa.ddl.cube.admin.user");
		String password = config.getStringParameter("epass.sa.ddl.cube.admin.password");
		
		JdbcDriverUrlTemplate t = new JdbcDriverUrlTemplate(urlTemplate);
		// The database name fills both the {$dbname} and {$sid} placeholders of the template.
		String driverUrl = t.parse(host, port, database);
		
		// When JNDI is on and jndiName is set, the driver URL and credentials built above are not
		// used.
		return DataSourceUtils.getDataSource(jndiName, jdbcDriverClassname, driverUrl , user, password); 
	}
}
