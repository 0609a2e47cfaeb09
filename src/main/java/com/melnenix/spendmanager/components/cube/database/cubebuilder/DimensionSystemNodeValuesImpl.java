package com.melnenix.spendmanager.components.cube.database.cubebuilder;

import com.melnenix.spendmanager.components.cube.spi.services.DimensionSystemNodeValues;

/**
 * The dimension system node values. Should be mirror for the business logic.
 * <p>
 * This class violates requirement to have single point where business data is created.
 * </p>
 */
public class DimensionSystemNodeValuesImpl implements DimensionSystemNodeValues {

  /**
   * The system node values are fixed constants, so every dimension shares the same uncategorized
   * node ID, name and system IDs.
   */
  private static final String DIMENSION_UNCATEGORIZED_NODE_ID = "2147483600";
  private static final String DIMENSION_UNCATEGORIZED_NODE_NAME = "UNCATEGORIZED";
  private static final int DIMENSION_ROOT_NODE_SYS_ID = 0;
  private static final int DIMENSION_UNCATEGORIZED_NODE_SYS_ID = 1;

  private String dimensionName;

  public DimensionSystemNodeValuesImpl(String dimensionName) {
    this.dimensionName = dimensionName;
  }

  /**
   * Gets root node ID
   * 
   * @return the root node ID
   */
  @Override
  public String getRootNodeId() {
    // For example, dimension "Supplier" gives the root ID "Supplier-0-".
    String id = dimensionName + "-0-";

    // The ID is kept to at most 49 characters: an ID of 50 or more is cut to its first 49.
    if (id.length() >= 50) {
      id = id.substring(0, 49);
    }

    return id;
  }

  /**
   * Gets root node name
   * 
   * @return the root node name
   */
  @Override
  public String getRootNodeName() {
    return this.dimensionName;
  }

  /**
   * Gets root node parent ID
   * 
   * @return the root node parent ID
   */
  @Override
  public String getRootNodeParentId() {
    // The root node is its own parent, so its parent ID equals its own ID.
    return getRootNodeId();
  }

  /**
   * Gets root node parent system ID
   * 
   * @return the root node system ID
   */
  @Override
  public String getRootNodeParentSysId() {
    return String.valueOf(DIMENSION_ROOT_NODE_SYS_ID);
  }

  /**
   * Gets root node system ID
   * 
   * @return the root node system ID
   */
  @Override
  public String getRootNodeSysId() {
    // The root's system ID and parent system ID are both 0.
    return getRootNodeParentSysId();
  }

  /**
   * Gets uncategorized node ID
   * 
   * @return uncategorized node ID
   */
  @Override
  public String getUncategorizedNodeId() {
    return DIMENSION_UNCATEGORIZED_NODE_ID;
  }

  /**
   * Gets uncategorized node name
   * @return the uncategorized node name
   */
  @Override
  public String getUncategorizedNodeName() {
    return DIMENSION_UNCATEGORIZED_NODE_NAME;
  }

  /**
   * Gets uncategorized node parent ID
   * @return the uncategorized node parent ID
   */
  @Override
  public String getUncategorizedNodeParentId() {
    // The uncategorized node hangs directly under the root node.
    return getRootNodeId();
  }

  /**
   * Gets uncategorized node parent system ID
   * 
   * @return the parent's system ID
   */
  @Override
  public String getUncategorizedNodeParentSysId() {
    return getRootNodeSysId();
  }

  /**
   * Gets uncategorized node system ID
   * 
   * @return node system ID
   */
  @Override
  public String getUncategorizedNodeSysId() {
    return String.valueOf(DIMENSION_UNCATEGORIZED_NODE_SYS_ID);
  }

}
