package com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller;

import org.apache.log4j.Logger;

/**
 * Utility class used for keeping track of the status of the grid nodes in a grid cluster.
 * The status of a grid node is marked as 'ACTIVE' when it responds to a ping request.
 * Otherwise, it is marked as 'INACTIVE'.
 * 
 */
public class GridNodeMonitor {

    private static final Logger logger = Logger.getLogger(GridNodeMonitor.class);

    /**
     * Pings every known node in turn and stores its status. A node that fails to respond, or whose
     * ping throws, is stored as INACTIVE.
     */
    public void updateAllGridNodesStatus() {

        SDMGridNodeCommunicationProxy gridNodeProxy = new SDMGridNodeCommunicationProxy();
        GridNodeInfoDao nodeDao = new GridNodeInfoDao();
        GridNodeInfo[] allNodes = nodeDao.findAllNodes();
        int n = allNodes.length;
        for (int i = 0; i < n; i++) {
            GridNodeInfo nodeInfo = allNodes[i];

            // Try to ping the url using the grid proxy.
            // If we get a response, the server is marked as ACTIVE.
            String originalStatus = nodeInfo.getStatus();
            // INACTIVE is set first, so a ping exception leaves it that way.
            nodeInfo.setStatus("INACTIVE");
            try {
                boolean isAlive = gridNodeProxy.ping(nodeInfo.getUrl());
                if (isAlive) {
                    nodeInfo.setStatus("ACTIVE");
                }
            } catch (GridException e) {
            }

            nodeDao.updateNodeStatus(nodeInfo);

            // Log the change in status, if any
            if (originalStatus != null && 
                !originalStatus.equalsIgnoreCase(nodeInfo.getStatus())) {
                if (nodeInfo.isActive()) {
                    logger.info("Grid Node became active. NodeId: " + nodeInfo.getNodeId());
                } 
                else {
                    logger.info("Grid Node became inactive. NodeId: " + nodeInfo.getNodeId());
                }
            }
        }
    }
}
