package com.melnenix.spendmanager.components.dataenrichment.tasks;

import com.melnenix.spendmanager.components.cube.spi.connection.CubeDataSourceService;
import com.melnenix.spendmanager.components.cube.spi.connection.CubeDataSourceServiceProvider;
import com.melnenix.spendmanager.components.cube.spi.connection.JdbcInfo;
import com.melnenix.spendmanager.coreservices.grid.spi.gridnode.TaskContext;
import com.melnenix.spendmanager.coreservices.grid.spi.gridnode.TaskException;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 * 
 * A utility class containing task common methods
 *
 */
class TaskUtils {

   private static final Logger logger = Logger.getLogger(TaskUtils.class);

   //Input property keys for the cube JDBC connection
   public static final String CUBE_JDBC_DRIVER = "jdbc_driver";
   public static final String CUBE_JDBC_URL_TEMPLATE = "jdbc_url_template";
   public static final String CUBE_JDBC_URL = "jdbc_url";
   public static final String CUBE_JDBC_USERID = "jdbc_user";
   public static final String CUBE_JDBC_PASSWORD = "jdbc_password";

   private TaskUtils() {
      // nothing to do
   }

   /**
    * One service instance is shared by every task in this class loader. It is used to both create
    * and shut down data sources.
    */
   private static CubeDataSourceService dsService =
      CubeDataSourceServiceProvider.getCubeDataSourceService();

   /**
    * Returns a data source for the private cube database
    * 
    * @param ctx
    *           - task context
    * 
    * @return Returns a private data source
    * @throws TaskException
    */
   public static DataSource getPrivateCubeDataSource(TaskContext ctx) throws TaskException {

      DataSource cubeDataSource = null;

      //Get all the Cube driver related information from the task context.
      String driver = ctx.getInputProperty(CUBE_JDBC_DRIVER);
      String url = ctx.getInputProperty(CUBE_JDBC_URL);
      String user = ctx.getInputProperty(CUBE_JDBC_USERID);
      String pwd = ctx.getInputProperty(CUBE_JDBC_PASSWORD);

      JdbcInfo jdbcInfo = new JdbcInfo();
      jdbcInfo.setDriver(driver);
      jdbcInfo.setUrl(url);
      jdbcInfo.setUser(user);
      jdbcInfo.setPassword(pwd);

      // Missing properties are passed on as null. Checking them is left to the data source
      // service.
      cubeDataSource = dsService.getPrivateDataSource(jdbcInfo);

      return cubeDataSource;
   }

   /**
    * Shuts down the data source
    *
    * @param ds the <code>DataSource</code> to shutdown
    */
   public static void releaseDataSource(DataSource ds) {
      if (ds != null) {
         try {
            dsService.shutdownDataSource(ds);
         } catch (Exception logOnly) {
            logger.error("Error while trying to shutdown datasource: ", logOnly);
         }
      }
   }
}
