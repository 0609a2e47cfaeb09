/*
 * A grid task that pulls a packed archive from an FTP server and unpacks it into a local
 * directory. init reads the task's input properties into FileDownloadTaskProperties. execute then
 * configures a RemoteFileDownloader with those FTP settings, hands it a GzippedTarStreamProcessor
 * aimed at the destination directory, downloads, and makes the unpacked files writable. init must
 * run before execute, because execute reads every setting from the properties that init builds.
 */
package com.melnenix.spendmanager.coreservices.dbcopy.gridnode;

import com.melnenix.spendmanager.coreservices.dbcopy.permission.FilePermissionUtil;
import com.melnenix.spendmanager.coreservices.grid.spi.gridnode.Task;
import com.melnenix.spendmanager.coreservices.grid.spi.gridnode.TaskContext;
import com.melnenix.spendmanager.coreservices.grid.spi.gridnode.TaskException;

import java.io.File;
import java.util.Properties;

import org.apache.log4j.Logger;

public class FileDownloadTask implements Task {
  private static final long serialVersionUID = -8173264968463848441L;
  private static final Logger logger = Logger.getLogger(FileDownloadTask.class);
  private boolean taskCancelled = false;
  private String taskId;
  private TaskContext ctx = null;
  private FileDownloadTaskProperties taskProperties = null;
 
  /**
   * Only logs the request; it does not interrupt a running download or change the cancelled flag.
   */
  public void cancel() {
    logger.info("Cancel request received for taskId=" + getTaskId() + ".");
  }

  public void execute() throws TaskException {
    try {
      logger.info("Executing Grid Task with type=" + getClass().getSimpleName() + ", and taskId=" + getTaskId());
      
      RemoteFileDownloader remoteFileDownloader = new RemoteFileDownloader();
      
      remoteFileDownloader.setHost(taskProperties.getHost());
      remoteFileDownloader.setPort(taskProperties.getPort());
      remoteFileDownloader.setUser(taskProperties.getUser());
      remoteFileDownloader.setPassword(taskProperties.getPassword());
      remoteFileDownloader.setRemoteFilename(taskProperties.getRemoteFilename());
      
      //create this directory if it doesn't exist
      File destination = new File(taskProperties.getLocalDestinationDirectory());
      // mkdir creates only the last path element and its result is ignored, so a missing parent
      // directory shows up later as a download or unpack failure.
      if( !destination.exists()) {
        destination.mkdir();
      }
      
      GzippedTarStreamProcessor streamProcessor = new GzippedTarStreamProcessor();
      streamProcessor.setDestinationDirectory(taskProperties.getLocalDestinationDirectory());
      
      remoteFileDownloader.setStreamProcessor(streamProcessor);
      
      //download through tar stream
      remoteFileDownloader.download();
      
      //ensure that the database files are writable
      FilePermissionUtil.changeFileWritePerms(destination);
      
    } catch (Exception e) {
      // Any failure, from connecting through to the permission change, is rethrown with the remote
      // file name and host:port so the grid reports which source failed.
      throw new TaskException("Failed to download remote file: '" + taskProperties.getRemoteFilename() +
                              "' from: '" + taskProperties.getHost() + ":" + taskProperties.getPort() + "'. ", e);
    }
  }

  public String getTaskId() {
    return this.taskId;
  }

  public void init(TaskContext ctx) {
    this.ctx = ctx;
    // The id is cached from the context so getTaskId can be used for logging during execute and
    // cancel.
    this.taskId = this.ctx.getTaskId();
    Properties props = this.ctx.getInputProperties();
    
    taskProperties = new FileDownloadTaskProperties(props);
  }

  public boolean isTaskCancelled() {
    return taskCancelled;
  }
}
