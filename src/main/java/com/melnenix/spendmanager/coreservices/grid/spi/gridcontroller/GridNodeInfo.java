package com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller;

/**
 * A grid node registered with the grid controller (a grid_node_info row): its id, the URL of its
 * gateway, its node type and whether it answered the last ping ("ACTIVE" or "INACTIVE").
 */
public class GridNodeInfo {
  private String nodeId;
  private String url;
  private String status;
  private String type;

  /**
   * True when the node answered the last ping.
   */
  public boolean isActive() {
    // A null status gives false, so a node that was never pinged counts as inactive. Case is
    // ignored, so "active" also matches.
    return "ACTIVE".equalsIgnoreCase(status);
  }

  public String getNodeId() {
    return nodeId;
  }

  public void setNodeId(String nodeId) {
    this.nodeId = nodeId;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }
}
