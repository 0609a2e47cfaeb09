/*
 * Carries the FTP connection details, remote file name, local destination directory and task class
 * name for one download task, in both directions across the grid. The sending side fills it
 * through setters and flattens it with toProperties. The node side rebuilds it from a Properties
 * object with the constructor, and the shared key constants keep both sides in step.
 */
package com.melnenix.spendmanager.coreservices.dbcopy.gridnode;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

public class FileDownloadTaskProperties  {
	
  private static final Logger logger = Logger.getLogger(FileDownloadTaskProperties.class);
  /**
   * These key strings are used by both loadFromProperties and toProperties, so renaming one
   * changes the format on both sides at once.
   */
  private static final String TASK_HANDLER_CLASS_NAME = "taskImplementationClassname";
  private static final String FTP_HOST = "FTP_HOST";
  private static final String FTP_PORT = "FTP_PORT";
  private static final String FTP_USER = "FTP_USER";
  private static final String FTP_PASSWORD = "FTP_PASSWORD";
  private static final String REMOTE_FILENAME = "REMOTE_FILENAME";
  private static final String LOCAL_DESTINATION_DIRECTORY = "LOCAL_DESTINATION_DIRECTORY";
  private String taskImplementationClassname;
  private String host;
  private int port;
  private String user;
  private String password;
  private String remoteFilename;
  private String localDestinationDirectory;
  
  /**
   * Used on the sending side, which fills the fields through setters before calling toProperties.
   */
  public FileDownloadTaskProperties() {
  	
  }
  
  public FileDownloadTaskProperties(Properties props) {
    loadFromProperties(props);
  }
  
  private void loadFromProperties(Properties props) {
    taskImplementationClassname = props.getProperty(TASK_HANDLER_CLASS_NAME);
    host = props.getProperty(FTP_HOST);
    // A missing or non-numeric port becomes 0 instead of failing here, and string fields stay null
    // when their key is absent.
    port = getIntProperty(props, FTP_PORT, 0);
    user = props.getProperty(FTP_USER);
    password = props.getProperty(FTP_PASSWORD);
    remoteFilename = props.getProperty(REMOTE_FILENAME);
    localDestinationDirectory = props.getProperty(LOCAL_DESTINATION_DIRECTORY);
  }
  
  public Map<String, String> toProperties() {
  	// HashMap accepts null values, so unset fields are written as keys mapped to null rather than
  	// being dropped.
  	Map<String, String> props = new HashMap<String,  String>();
  	
  	props.put(TASK_HANDLER_CLASS_NAME, taskImplementationClassname);
  	props.put(FTP_HOST, host);
  	// The port is boxed and turned into a string, so 21 becomes "21", which getIntProperty parses
  	// back to 21 on the node.
  	props.put(FTP_PORT, toString(port));
  	props.put(FTP_USER, user);
  	props.put(FTP_PASSWORD, password);
  	props.put(REMOTE_FILENAME, remoteFilename);
  	props.put(LOCAL_DESTINATION_DIRECTORY, localDestinationDirectory);
  	
    return props;
  }

  public String getHost() {
    return host;
  }

  public void setHost(String host) {
    this.host = host;
  }

  public int getPort() {
    return port;
  }

  public void setPort(int port) {
    this.port = port;
  }

  public String getUser() {
    return user;
  }

  public void setUser(String user) {
    this.user = user;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public String getRemoteFilename() {
    return remoteFilename;
  }

  public void setRemoteFilename(String remoteFilename) {
    this.remoteFilename = remoteFilename;
  }

  public String getLocalDestinationDirectory() {
    return localDestinationDirectory;
  }

  public void setLocalDestinationDirectory(String localDestinationDirectory) {
    this.localDestinationDirectory = localDestinationDirectory;
  }

  public String getTaskImplementationClassname() {
    return taskImplementationClassname;
  }

  public void setTaskImplementationClassname(String taskImplementationClassname) {
    this.taskImplementationClassname = taskImplementationClassname;
  }
  
  private int getIntProperty(Properties props, String name, int defaultValue) {
    int result = defaultValue;
    String value = null;
    try {
      value = props.getProperty(name);
      // A missing key gives null here, and Integer.parseInt(null) also throws
      // NumberFormatException, so absent and malformed values both fall through to the default;
      // for example, "21a" is logged and 0 is returned.
      result = Integer.parseInt(value);
    } catch (NumberFormatException e) {
      logger.error("Unable to parse string value to an integer, "
          + "Property name='" + name + "', property value='" + value
          + "'. Returning default value: " + defaultValue);
    }
    return result;
  }
  
  private String toString(Integer value) {
    return String.valueOf(value);
  }
  
}
