/*
 * Contract for reviewing clustering results: saving reviewed cluster nodes, closing a job's
 * review, and counting or paging review records from a named review record table, filtered by a
 * map.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.spi;

import com.fendano.ApplicationServices.SessionService;
import com.fendano.Utility.Exception.EPASSApplicationException;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.PageInfoVO;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ReviewClusteringStruct;

import java.rmi.RemoteException;
import java.util.HashMap;

public interface DEClusteringServiceIntf
{
    
   /**
    * This method and saveClusteringReviewInfo take a session and may throw RemoteException; the
    * two read methods do neither.
    */
   public   void  closeReview(SessionService session, Integer jobId, String dimensionName)
    throws EPASSApplicationException, RemoteException;
    
    public void saveClusteringReviewInfo(
	    SessionService session,
	    ReviewClusteringStruct[] clusteringNodes,
	    String clusterId,
	    int jobType,
	    String clusterName,
	    String reviewRecordTableName,
	    HashMap reviewResultFilterMap,
            boolean forwardedToLeaves,
            boolean parentDeleted)
	    throws EPASSApplicationException, RemoteException;

    /**
     * Takes the same table name and filter map as getReviewInfo, plus a cluster id. getReviewInfo
     * instead takes a dimension name, its index and a PageInfoVO.
     */
    public int getReviewInfoSize(
	    String reviewRecordTableName,
	    String clusterId,
	    HashMap reviewResultFilterMap)
	    throws EPASSApplicationException;

    public ReviewClusteringStruct[] getReviewInfo(
	    String reviewRecordTableName,
	    String dimensionName,
	    int dimensionIndex,
	    HashMap reviewResultFilterMap,
	    PageInfoVO pageInfoVO)
	    throws EPASSApplicationException;
}
