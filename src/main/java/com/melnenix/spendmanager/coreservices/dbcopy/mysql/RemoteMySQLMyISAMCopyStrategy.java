/*
 * Copies a MySQL database to databases on other hosts by shipping its MyISAM files through an
 * embedded FTP server and grid tasks. copy starts the FTP server if needed, then locks and flushes
 * the source tables and packs them into an archive in the FTP home. It builds one FileDownloadTask
 * request for each destination, pinned to the grid node that serves that database host, and runs
 * them all as one DatabaseCopyGridJob. Each node then downloads the archive and unpacks it into
 * the destination server's data directory.
 */
package com.melnenix.spendmanager.coreservices.dbcopy.mysql;

import com.melnenix.spendmanager.constants.jobs.GridJobType;
import com.melnenix.spendmanager.coreservices.dbcopy.DatabaseCopyStrategy;
import com.melnenix.spendmanager.coreservices.dbcopy.compression.GZipUtils;
import com.melnenix.spendmanager.coreservices.dbcopy.configuration.DbCopyConfiguration;
import com.melnenix.spendmanager.coreservices.dbcopy.ftpserver.EmbeddedFtpServer;
import com.melnenix.spendmanager.coreservices.dbcopy.ftpserver.FtpServerProperties;
import com.melnenix.spendmanager.coreservices.dbcopy.gridnode.FileDownloadTask;
import com.melnenix.spendmanager.coreservices.dbcopy.gridnode.FileDownloadTaskProperties;
import com.melnenix.spendmanager.coreservices.dbcopy.permission.FilePermissionUtil;
import com.melnenix.spendmanager.coreservices.dbcopy.spi.DatabaseSpecification;
import com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller.Grid;
import com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller.GridJobFactory;
import com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller.GridJobInfo;
import com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller.GridServiceProvider;
import com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller.TaskProperties;
import com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller.TaskRequest;
import com.melnenix.spendmanager.framework.database.MySQLServerUtilities;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class RemoteMySQLMyISAMCopyStrategy implements DatabaseCopyStrategy {

  public RemoteMySQLMyISAMCopyStrategy() {
  }
  
  public void copy(DatabaseSpecification source, DatabaseSpecification[] destinations) {
    try {
      DbCopyConfiguration dbCopyConfig = DbCopyConfiguration.getInstance();
      FtpServerProperties ftpProps = dbCopyConfig.getFtpServerProperties();
      EmbeddedFtpServer ftpServer = EmbeddedFtpServer.getInstance();
      
      //start the FTP server
      if(!ftpServer.isRunning()) {
        // The server is shared across calls, so a running server is reused as it is, with the
        // properties it was first started with.
        ftpServer.start(ftpProps);
      }
      
      //get db files compressed into tar.gz
      File tarballFile = new File(ftpProps.getHome(), source.getDatabaseName() + ".zip");
      
      // This must finish before tasks are generated, because nodes download the archive once the
      // job runs.
      prepareSourceDatabaseForDownload(source, dbCopyConfig.getSourceDatabaseDataDir(), tarballFile);
      
      //generate grid node requests
      List<TaskRequest> tasks = generateGridNodeRequests(tarballFile, ftpProps, destinations);
      
      //submit the grid node requests
      GridJobFactory jobFactory = new GridJobFactory();
      
      GridJobInfo gridJobInfo = new GridJobInfo();
      
      // The job's client id "0" stays apart from the task client ids, which start at "1".
      gridJobInfo.setClientId("0");
      gridJobInfo.setType(GridJobType.DATABASE_COPY);
               
      //create grid job
      DatabaseCopyGridJob copyJob = (DatabaseCopyGridJob) jobFactory.createUnitializedJob(gridJobInfo);
      copyJob.setTaskRequests(tasks);
      // The task list must be set before executeJob, because DatabaseCopyGridJob.createTasks
      // simply returns it and init does nothing.
      copyJob.init();
      
      //execute job on grid target
      Grid grid = GridServiceProvider.getGridService();
      
      long EXPIRE_REQUEST_IN_60_SECONDS = 60L;
      long JOB_NEVER_TIMEOUTS = 0L;
      boolean throwExceptionIfFailed = true; //true means throw an exception if the job fails to execute
      long STATUS_CHECK_INTERVAL = 10000L; //in 10 seconds, check on status of grid job
      
      grid.executeJob(copyJob, EXPIRE_REQUEST_IN_60_SECONDS, JOB_NEVER_TIMEOUTS, throwExceptionIfFailed, STATUS_CHECK_INTERVAL);
    } catch (Exception e) {
      // Failures from every stage (FTP start, archiving, task generation and job execution) reach
      // the caller as this one unchecked exception.
      throw new RuntimeException("Failed to copy database: ", e);
    }
  }
  
  private File getDatabaseDataDir(Connection conn, String databaseName) {
    String dataDir = MySQLServerUtilities.getMySQLServerVariable(conn, "datadir");
    return new File(dataDir, databaseName);
  }
  
  /**
   * Connects without a database name because only the server's datadir is needed. The result is
   * that datadir joined with the destination database name, as the path is seen on the destination
   * host.
   */
  private File getDestinationDataDirectory(DatabaseSpecification destinationDb) {
    File databaseDataDir = null;
    Connection conn = null;
    try {
      conn = MySQLServerUtilities.getConnection(destinationDb.getHost(), 
                                                                     destinationDb.getPort(), 
                                                                     null,
                                                                     destinationDb.getUsername(), 
                                                                     destinationDb.getPassword(),
                                                                     destinationDb.isPasswordEncrypted());
      databaseDataDir = getDatabaseDataDir(conn, destinationDb.getDatabaseName());
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
        // ignore failures on close
        }
      }
    }
    
    return databaseDataDir;
  }
  
  /**
   * Unlike the local strategy, this takes the source directory from configuration rather than from
   * the server's datadir variable, so the configured path must match the directory MySQL really
   * uses.
   */
  private void prepareSourceDatabaseForDownload(DatabaseSpecification source, String sourceDatabaseDataDir, File tarballFile) throws IOException {
    Connection conn = null;
    try {
      conn = MySQLServerUtilities.getConnection(source.getHost(), 
                                                                     source.getPort(),
                                                                     source.getDatabaseName(),  
                                                                     source.getUsername(), 
                                                                     source.getPassword(),
                                                                     source.isPasswordEncrypted());
      File srcDir = new File(sourceDatabaseDataDir + File.separator + source.getDatabaseName());
      
      FilePermissionUtil.changeFileWritePerms(srcDir);
      
      //get all MyISAM tables of the database
      List<String> allTables = MySQLServerUtilities.getMyISAMDatabaseTables(conn);

      //lock tables and flush to disk
      MySQLServerUtilities.lockTables(conn, allTables);
      // Flushing while the tables are locked leaves their files complete and unchanged while they
      // are packed.
      MySQLServerUtilities.flushTables(conn, allTables);
      
      //now compress the tables into a tarball to begin file download
      GZipUtils.gzip(srcDir.getAbsolutePath(), tarballFile.getAbsolutePath(), allTables);
      
      //unlock tables
      MySQLServerUtilities.unlockTables(conn);
    } finally {
      if (conn != null) {
        try {
        	conn.close();
        } catch (Exception e) {
        // ignore failures on close
        }
      }
    }
  }
  
  private List<TaskRequest> generateGridNodeRequests(File tarballFile, FtpServerProperties ftpProps, DatabaseSpecification[] destinations) {
    List<TaskRequest> gridNodeRequests = new ArrayList<TaskRequest>();
    DbCopyConfiguration dbCopyConfig = DbCopyConfiguration.getInstance();
    //generate task requests to replicate database from source to each destination
    int destinationCount = destinations.length;

    for (int i = 0; i < destinationCount; i++) {
    	DatabaseSpecification dbSpec = destinations[i];
      // Each destination must map to a grid node by host and port; a single unmapped destination
      // stops request generation before any job is submitted.
      String gridNodeId = dbCopyConfig.findGridNodeIdForDatabaseHost(dbSpec.getHost(), dbSpec.getPort());
      if(gridNodeId == null) {
        throw new RuntimeException("Failed to find grid node local to destination database: " + " databaseHost="
                                   + dbSpec.getHost() + ", databaseName=" + dbSpec.getDatabaseName());
      }
      
      // Task client ids are 1-based positions in destinations, so three destinations give "1", "2"
      // and "3".
      String clientId = String.valueOf(i + 1);
      
      FileDownloadTaskProperties props = new FileDownloadTaskProperties();
      
      // Stored under the task class key, so each request names FileDownloadTask as the code to
      // run.
      props.setTaskImplementationClassname(FileDownloadTask.class.getName());
      
      // Every task gets the same FTP host, port and credentials, those of the embedded server on
      // this side.
      props.setHost(ftpProps.getHost());
      props.setPort(ftpProps.getPort());
      props.setUser(ftpProps.getUser());
      props.setPassword(ftpProps.getPassword());
      
      // Only the file name is sent, because the archive sits directly in the FTP user's home.
      String remoteFilename = FilenameUtils.getName(tarballFile.getAbsolutePath());
      props.setRemoteFilename(remoteFilename);
      
      // Opens one extra connection per destination to read that server's datadir, so an
      // unreachable destination fails the whole copy here.
      File dataDirectoryLocalToDestination = getDestinationDataDirectory(destinations[i]);
      props.setLocalDestinationDirectory(dataDirectoryLocalToDestination.getAbsolutePath());
      
      TaskRequest task = new TaskRequest();
      
      task.setRequestedGridNodeId(gridNodeId);
      task.setClientId(clientId);
      // Flattened into string key-value pairs, the form that FileDownloadTaskProperties reads back
      // through its Properties constructor.
      task.setProperties(new TaskProperties(props.toProperties()));
      
      gridNodeRequests.add(task);
    }
    
    return gridNodeRequests;
  }
}
