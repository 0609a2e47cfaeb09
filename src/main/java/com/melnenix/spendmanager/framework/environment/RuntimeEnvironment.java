package com.melnenix.spendmanager.framework.environment;

/**
 * This class provides information about the environment in which the framework is running.
 */
public class
RuntimeEnvironment
{
    // Grid processes are detected by looking for this system property
    private static final String PROPERTY_NAME_GRID_NODE_ENVIRONMENT = "grid";

    /**
     * Created eagerly on class load, so the grid property is read only once and later changes to
     * it are not seen.
     */
    private static RuntimeEnvironment env = new RuntimeEnvironment();

    /**
     * Whether the framework is running on a grid node.
     */
    private boolean isRunningOnGrid = false;

    /**
     * The database vendor.
     */
    private String dbVendor;


 /**
  * Get the environment instance
  */
 public static
 RuntimeEnvironment getInstance()
 {
  return env;
 }


 /**
  * Prevent instantiation.
  */
 private
 RuntimeEnvironment()
 {
  this.detect();
 }

 /**
  * Detect runtime environment.
  */
 private void detect()
 {
  String value = System.getProperty(PROPERTY_NAME_GRID_NODE_ENVIRONMENT);
  // Only the presence of the property counts; any value, even empty, marks a grid node.
  this.setRunningOnGrid(value != null);
 }

 /**
  * Answers whether running on grid node.
  */
 public boolean isRunningOnGrid()
 {
  return this.isRunningOnGrid;
 }

 /**
  * Set whether running on grid
  */
 public void setRunningOnGrid(boolean isRunningOnGrid)
 {
  // Overrides the detected value for the shared instance seen by every caller.
  this.isRunningOnGrid = isRunningOnGrid;
 }

 /**
  * Set dbVendor
  *
  * @param dbVendor dbVendor.
  */
 public void setDbVendor(String dbVendor)
 {
  this.dbVendor = dbVendor;
 }

 /**
  * Get dbVendor
  *
  * @return dbVendor
  */
 public String getDbVendor()
 {
  return dbVendor;
 }
}
