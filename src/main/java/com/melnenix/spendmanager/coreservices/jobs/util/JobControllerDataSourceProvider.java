/*
 * Builds the job control database's DataSource from EPASSConfig settings: it reads the driver
 * class, URL template, connection details and vendor, picks the database name by vendor, fills the
 * URL template and passes the result to DataSourceUtils.
 */
package com.melnenix.spendmanager.coreservices.jobs.util;

import com.fendano.Utility.EPASSConfig;
import com.melnenix.spendmanager.framework.DataSourceUtils;
import com.melnenix.spendmanager.framework.database.JdbcDriverUrlTemplate;

import javax.sql.DataSource;

public class JobControllerDataSourceProvider {

	public static DataSource getDataSource() {
		EPASSConfig config = EPASSConfig.getInstance();
		String jdbcDriverClassname = config.getProperty("epass.sa.ddl.controldb.drivername");
		String urlTemplate = config.getProperty("epass.sa.ddl.control.db.driverurl");
		String host = config.getStringParameter("epass.sa.ddl.controldb.host");
		String port = config.getStringParameter("epass.sa.ddl.controldb.port");
		String user = config.getStringParameter("epass.sa.ddl.controldb.user");
		String password = config.getStringParameter("epass.sa.ddl.controldb.password");
		String dbVendor = config.getStringParameter("epass.sa.ddl.controldb.vendor");

		String database = null;
		String jndiName = null;

		// The vendor match ignores case, and a null vendor is treated as non-Oracle. Oracle uses
		// its SID as the database; any other vendor reads the cube control database property.
		if ("Oracle".equalsIgnoreCase(dbVendor)) {
			database = config.getStringParameter("epass.sa.ddl.controldb.sid");
		} else {
			database = config.getProperty("epass.sa.ddl.cube.controldb");
		}

		JdbcDriverUrlTemplate template = new JdbcDriverUrlTemplate(urlTemplate);

		// Host, port and database are passed to the template in this order.
		String driverUrl = template.parse(host, port, database);
		return DataSourceUtils.getDataSource(jndiName, jdbcDriverClassname, driverUrl, user, password);
	}
}
