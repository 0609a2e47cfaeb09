/*
 * Builds the DataSource for the grid controller's DAOs from configuration. It reads the control
 * database name, a JNDI name, the driver class, a URL template, the server host and port, and
 * admin credentials. It fills the template with host, port and database to get the driver URL and
 * passes everything to DataSourceUtils. Every call reads the configuration again, and this class
 * caches nothing.
 */
package com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller;

import com.fendano.Utility.EPASSConfig;
import com.melnenix.spendmanager.framework.DataSourceUtils;
import com.melnenix.spendmanager.framework.database.JdbcDriverUrlTemplate;

import javax.sql.DataSource;

/**
 * Helper class used for creating the datasource to be used by {@link GridJobDao} 
 * and {@link GridTaskDao}
 *
 */
public class GridControllerDataSourceProvider {

  public static DataSource getDataSource() {
    EPASSConfig config = EPASSConfig.getInstance();
    String database = config.getProperty("epass.sa.ddl.cube.controldb");
    String jndiName = config.getProperty("epass.sa.ddl.cube.controldb.jndiDataSourceName");
    String jdbcDriverClassname = config.getProperty("epass.sa.ddl.cube.server.drivername");
    String urlTemplate = config.getProperty("epass.sa.ddl.cube.server.driverurl");
    String host = config.getStringParameter("epass.sa.ddl.cube.server");
    String port = config.getStringParameter("epass.sa.ddl.cube.server.port");
    String user = config.getStringParameter("epass.sa.ddl.cube.admin.user");
    String password = config.getStringParameter("epass.sa.ddl.cube.admin.password");
    JdbcDriverUrlTemplate t = new JdbcDriverUrlTemplate(urlTemplate);
    // The arguments go in host, port, database order, so reordering them would put the wrong
    // values in the URL.
    String driverUrl = t.parse(host, port, database);
    return DataSourceUtils.getDataSource(jndiName, jdbcDriverClassname, driverUrl, user, password);
  }
}
