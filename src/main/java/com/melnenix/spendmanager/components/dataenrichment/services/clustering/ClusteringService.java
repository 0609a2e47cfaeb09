/*
 * Runs one grid clustering task over an index range of dimension rows. It builds a Lucene index
 * service and a Partitioning over it, then picks the parent nodes to process. Each parent's rows
 * are streamed through a row handler that asks Partitioning to form an equivalence class around
 * the row's name. Partitioning receives a ClusteringDomain adapter that runs ClusteringProcessor
 * with the Jaro metric and saves the resulting clusters. The usedElements map and the cancellation
 * flag span the whole run, and the index service is released in the finally block.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.clustering;

import com.fendano.Framework.Grid.dataenrichment.dataaccess.ClusteringGRIDDBHelper;
import com.fendano.Framework.Grid.dataenrichment.dataaccess.DimensionEntryCreator;
import com.fendano.Utility.PerfStats;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoHelper;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.ClusteringServiceInterface;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.exceptions.ClusteringFailedException;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ClusteringParamVo;
import com.melnenix.spendmanager.coreservices.grid.spi.gridnode.GridTasksPropertyHandler;
import com.melnenix.spendmanager.coreservices.grid.spi.gridnode.TaskContext;
import com.melnenix.spendmanager.utility.SqlUtils;
import com.wcohen.ss.Jaro;
import com.wcohen.ss.api.StringDistance;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.RowCallbackHandler;

public class ClusteringService implements ClusteringServiceInterface {
	
	private static final Logger log = Logger.getLogger(ClusteringService.class);
	
	private boolean clusteringTaskCancelled = false; 

	public void doClustering(DataSource cubeDataSource, ClusteringParamVo clusteringVo, int startIndex,
			int endIndex, TaskContext taskContext) throws ClusteringFailedException 
	{
		PerfStats.EventDuration ed = new PerfStats.EventDuration( "Clustering:top_level" );
		String dimensionNameTemp = clusteringVo.getDimensionName();
		String legacyIdPrefix = clusteringVo.getLegacyIdPrefix();
		String dimensionNameColumnName = clusteringVo.getDimensionNameColumnName();
		double minMatchScore = clusteringVo.getMinMatchScore();
		String createDateColumn = clusteringVo.getCreateDateColumn();
		String nodeCreationDate = clusteringVo.getNodeCreationDate();	
		String dimensionParentIdColumnName = clusteringVo.getDimensionParentIdColumnName();
		String dimensionIdColumnName = clusteringVo.getDimensionIdColumnName();	
		
		boolean doVendorSemantics = clusteringVo.isDoVendorSemantics();
		
		// The optional numeric settings arrive as strings and are parsed before the try block, so
		// a non-numeric value surfaces as NumberFormatException, not ClusteringFailedException.
		int level = 0;
		String nodeLevel = clusteringVo.getNodeLevel();
		if (nodeLevel != null) {
			level = Integer.parseInt(nodeLevel);
		}
	
		int children = -1;
		String noOfChildren = clusteringVo.getNoOfChildren();
		if (noOfChildren != null) {
			children = Integer.parseInt(noOfChildren);
		}

		int selectedDimSysIdTemp= -1;
		String clusteringNode = clusteringVo.getClusteringNode();
		if (clusteringNode != null) {
			selectedDimSysIdTemp= Integer.parseInt(clusteringNode);
		}
		
		// A final copy is needed because the anonymous persistClusters captures it. It stays -1
		// when no node was selected and is passed to the save call as is.
		final int selectedDimSysId = selectedDimSysIdTemp;
		
		// This property is also parsed outside the try block, so a missing or non-numeric value
		// fails before any clustering starts.
		int noOfExpectedMembers = Integer.parseInt(GridTasksPropertyHandler.getInstance().getProperty("NO_OF_EXPECTED_MEMBERS"));
		
		log.info("selectedDimSysId = "+selectedDimSysId);
		
                ClusteringIndexService clusteringIndexService = null;

		try {	
			String dimensionName = SqlUtils.formatEntityForSQL(dimensionNameTemp);
			String dimensionSysIdColumn= DataEnrichmentDaoHelper.getSystemIdColumnName( dimensionName );
			String dimensionParentSysIdColumn= DataEnrichmentDaoHelper.getParentSystemIdColumnName( dimensionName );                   				
			
			DomainSemantics domainSemantics = doVendorSemantics ? new VendorSemantics() : new GenericSemantics();
			clusteringIndexService = new ClusteringIndexService( dimensionName, dimensionNameColumnName, domainSemantics, cubeDataSource ); //Create Lucene Index Service
			final Partitioning partitioning = new Partitioning( clusteringIndexService, domainSemantics, startIndex, endIndex );
			
			final DimensionEntryCreator dimensionEntryCreator = new DimensionEntryCreator();
			final ClusteringGRIDDBHelper clusteringDao = new ClusteringGRIDDBHelper();
					
			List<Integer> parentIds = new LinkedList<Integer>();
			
			// A selected node becomes the only parent id processed. Otherwise parent nodes are
			// looked up by level and child count within the same index range.
			if (selectedDimSysId >= 0) {
				parentIds.add( new Integer(selectedDimSysId) );
			}
			else {
				
				// A child count of 0 is passed on as -1, the same value used when no count is
				// given.
				if (children == 0) {
					children = -1;
				}
				
				parentIds = dimensionEntryCreator.getParentNodesForClustering(dimensionName, 
						dimensionNameColumnName, createDateColumn, nodeCreationDate, startIndex, endIndex, level, children, cubeDataSource);
	
			}

			Jaro jaro = new Jaro();
			StringDistance jaroDistance = jaro.getDistance();
			
			final ClusteringProcessor clustering = new ClusteringProcessor( jaroDistance, noOfExpectedMembers );
			// One map serves the whole run and is passed to every clusterEquivalenceClass call, so
			// state recorded in it carries across rows and parents.
			final HashMap<Integer, Integer> usedElements = new HashMap<Integer, Integer>();
			
			Partitioning.ClusteringDomain clusteringDomain = new Partitioning.ClusteringDomain()
			{
				public List<Cluster> clusterNodes ( List<ClusterEntry> entries, double diameter )
				{
					return clustering.clusterNodes( entries, diameter );
				}
				
				public void persistClusters( List<Cluster> clusters ) throws ClusteringFailedException
				{
					// Nothing is written for a null or empty result, which covers
					// ClusteringProcessor returning null for fewer than two entries.
					if ( clusters == null || clusters.isEmpty() ) 
					{
						return;
					}

					PerfStats.EventDuration event = new PerfStats.EventDuration( "Clustering:save_clusters" );
					
					clusteringDao.saveClusteringInfoToDB(selectedDimSysId, clusters, 
								dimensionName, dimensionNameColumnName, dimensionIdColumnName, dimensionParentIdColumnName, 
								legacyIdPrefix, cubeDataSource);

					event.endEvent();			
										
				}
			};
								
			RowCallbackHandler rowProcessor = new RowCallbackHandler()
			{
									
				private static final int NUMBER_OF_ITERATIONS = 500;
				private static final int NUMBER_OF_ITERATIONS_FOR_TASK_CHECK_POINT = 1500;
				// A single ClusterEntry is overwritten with each row's id and name instead of
				// allocating one per row.
				private ClusterEntry similarityBasis = new ClusterEntry();
				
				private int count = 0;
				
				public void processRow ( ResultSet rs ) throws SQLException 
				{
					String name = null;
					
					try
					{
						
					    // After cancellation, rows are still fetched and counted but not
					    // clustered.
					    if (clusteringTaskCancelled == false)	
					    {			    
							int parentId = rs.getInt(dimensionParentSysIdColumn);			
							name = rs.getString(dimensionNameColumnName);
							similarityBasis.setId( rs.getInt(dimensionSysIdColumn) );
							similarityBasis.setName( name);
											
							PerfStats.EventDuration event = new PerfStats.EventDuration( "Clustering:cluster_equivalence_class" );
													
							partitioning.clusterEquivalenceClass(parentId 
									, similarityBasis, minMatchScore, clusteringDomain, usedElements);
													
							event.endEvent();
					    }
					}
					catch ( SQLException ex )
					{
						// SQLExceptions pass through unchanged. Any other failure is logged with
						// the row's name and rewrapped as SQLException to fit the
						// RowCallbackHandler signature.
						throw ex;
					}
					catch ( Exception ex )
					{
						log.error( "Issues during clustering on the similarity basis:"+name, ex );
						throw new SQLException ( "Issues during clustering on the similarity basis:"+name+" - "+ex );
					}
					finally
					{
						try
						{
							// Counting in finally includes skipped and failed rows. Every 500th
							// row triggers System.gc(). Every 1500th row posts progress and
							// refreshes the cancel flag, which returns to false if no cancel is
							// requested; row 3000 does both.
							count++;				
							
							if ( count%NUMBER_OF_ITERATIONS == 0 )
							{
								System.gc();
							}
								
							if ( count%NUMBER_OF_ITERATIONS_FOR_TASK_CHECK_POINT == 0)
							{
								taskContext.setProgressMessage( "Number of nodes processed = " +count );

								if (taskContext.isCancelRequested() == true) {
									clusteringTaskCancelled= true;		
								}
								else {
									clusteringTaskCancelled= false;		
								}
							}
						}
						catch ( Throwable ignore )
						{
							// Throwable is caught so a failure here cannot replace an exception
							// already thrown from the try block.
							log.fatal( "Got issues while garbage collecting", ignore );
						}					
					}
				}
			};
		
			//Cluster all entries
			for(Integer parentId : parentIds) {
				dimensionEntryCreator.processDimensionRows( rowProcessor
						, dimensionName, dimensionNameColumnName, createDateColumn, nodeCreationDate 
						, startIndex, endIndex, parentId, cubeDataSource);
			}
		}
		catch (Exception dimClusteringFailedException) {
			// Any failure, including SQLExceptions raised by the row handler, is logged and
			// rethrown as ClusteringFailedException.
			log.error("Dimension Clustering Failed", dimClusteringFailedException);
			throw new ClusteringFailedException("Error code: 12, Dimentional Clustering Failed", dimClusteringFailedException);			
		}
		finally {
			if ( clusteringIndexService != null )
			{
				// Release errors are only logged, so they cannot mask the outcome of the run.
				try
				{
					clusteringIndexService.releaseResources();
				}
				catch ( Exception ignore )
				{
					log.error( "Got an exception while closing Lucene index", ignore );
				}
			}		
			ed.endEvent();
		}
		log.info("Leaving ... " +  "process(LNContext, HashMap, int, int)");
	}	

	public boolean isClusteringTaskCancelled() {
		return clusteringTaskCancelled;
	}
}
