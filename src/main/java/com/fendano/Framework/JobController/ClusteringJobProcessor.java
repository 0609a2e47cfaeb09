/*
 * Runs a grid clustering job over a dimension's working table. doPreProcess resets the iteration
 * count, reads the allowed iteration count from configuration, marks rollup dirty and runs a
 * rollup. doProcess reads id statistics for the dimension, splits the id range across the
 * available logical nodes and builds task requests from the resulting ranges. doPostProcess marks
 * rollup dirty and rolls up again. needsIteration always returns false, and each phase times
 * itself with a PerfStats event that is ended in a finally block, so timing is recorded on failure
 * as well.
 */
package com.fendano.Framework.JobController;

import com.fendano.Framework.Grid.dataenrichment.dataaccess.DEClassificationDBHelper;
import com.fendano.Framework.Grid.dataenrichment.dataaccess.DEClusteringDBHelper;
import com.fendano.Utility.EPASSConfig;
import com.fendano.Utility.Exception.EPASSApplicationException;
import com.fendano.Utility.PerfStats;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoHelper;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.FactDao;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.RollupInformationDao;
import com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller.GridJdbcInfo;
import com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller.GridNodeJobSplitter;
import com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller.TaskRequest;
import com.melnenix.spendmanager.coreservices.jobs.JobData;
import com.melnenix.spendmanager.utility.SqlUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

class ClusteringJobProcessor extends AbstractGRIDJobProcessor 
{
	/**
     * Logger for this class
     */
    private static final Logger log = Logger.getLogger(ClusteringJobProcessor.class);
    private static final int LOGICAL_NODES_TO_USE = 0;
    private static final int INIT_SIZE = 10;
    /**
     * Set by doProcess to the node count used for the latest split; the local variable of the same
     * name inside doProcess is a separate value.
     */
    private int noOfLogicalNodesToUse;
    /**
     * Reset to 0 in doPreProcess and increased by one each time doProcess finds nodes to cluster.
     */
    private int noOfIterationsHappened;
    /**
     * Loaded in doPreProcess from the configuration key
     * epass.sa.de.no.of.clustering.iterations.allowed.
     */
    private int noOfIterationsAllowed;
	
	public int getNoOfLogicalNodesToUse() 
	{
		return noOfLogicalNodesToUse;
	}
	public void setNoOfLogicalNodesToUse(int noOfLogicalNodesToUse) 
	{
		this.noOfLogicalNodesToUse = noOfLogicalNodesToUse;
	}
	public int getNoOfIterationsHappened() 
	{
		return noOfIterationsHappened;
	}
	public void setNoOfIterationsHappened(int noOfIterationsHappened) 
	{
		this.noOfIterationsHappened = noOfIterationsHappened;
	}
	public int getNoOfIterationsAllowed() 
	{
		return noOfIterationsAllowed;
	}
	public void setNoOfIterationsAllowed(int noOfIterationsAllowed) 
	{
		this.noOfIterationsAllowed = noOfIterationsAllowed;
	}	
	@Override
	public void doPreProcess() throws  EPASSApplicationException 
	{
	    PerfStats.EventDuration ed = new PerfStats.EventDuration("doPreProcess()");  
		    
		try 
		{
			log.debug("In doPreProcess method of ClusteringJobProcessor... start");
			setNoOfIterationsHappened(0);
			EPASSConfig config  = EPASSConfig.getInstance();
			setNoOfIterationsAllowed(config.getIntParameter("epass.sa.de.no.of.clustering.iterations.allowed"));
			JobData saJobsInfoStruct = getJobInfo();
        	String workingTable = DEJobParameterUtils.getWorkingTable(saJobsInfoStruct.getPropertiesMap());
        	String dimensionName = SqlUtils.formatEntityForSQL(workingTable);
        	String cubeId = saJobsInfoStruct.getAppLevelId();
        	String factTableName = DataEnrichmentDaoHelper.getFactTableName(cubeId);
        	log.debug("Fact table name :: "+factTableName);	
        	FactDao factDao = DataEnrichmentDaoProvider.getFactDaoImpl();
        	factDao.init(cubeId);
        	RollupInformationDao rollupInformationDao = DataEnrichmentDaoProvider.getRollupInformationDaoImpl();
        	rollupInformationDao.init(cubeId, dimensionName);
        	// Rollup is flagged dirty before the rollup below, the same order doPostProcess uses.
        	rollupInformationDao.updateRollupDirty(true);
			Map<String, String> dimensionTabColumns = DataEnrichmentDaoHelper.getDimensionTableColumns(cubeId,dimensionName);
			log.debug("dimensionNameColumnName in doPreProcess = "+dimensionTabColumns.get("dimensionNameColumnName"));

			// The cube id is parsed as an Integer; a non-numeric id raises NumberFormatException,
			// which is wrapped as a preprocess failure.
			new DEClassificationDBHelper().rollup(Integer.valueOf(saJobsInfoStruct.getAppLevelId()), dimensionName);

		} 
		catch (Exception doPreProcessException) 
		{
			log.error("err.dataenrich.job.preprocess.failed ", doPreProcessException);
			throw new EPASSApplicationException("err.dataenrich.job.preprocess.failed ", null,doPreProcessException);
		}
		finally
		{
		      ed.endEvent();
		}	
		log.debug("In doPreProcess method of ClusteringJobProcessor... end");
	}
	@Override
	public void doPostProcess() throws EPASSApplicationException 
	{
        PerfStats.EventDuration ed = new PerfStats.EventDuration("doPostProcess()");  
        	
		try 
		{
			JobData jobInfo = getJobInfo();
			String workingTable = DEJobParameterUtils.getWorkingTable(jobInfo.getPropertiesMap());
			String dimensionName = SqlUtils.formatEntityForSQL(workingTable);
			String cubeId = jobInfo.getAppLevelId();
	    	String factTableName = DataEnrichmentDaoHelper.getFactTableName(cubeId);
	    	log.debug("Fact table name :: "+factTableName);			
			RollupInformationDao rollupInfoDao = DataEnrichmentDaoProvider.getRollupInformationDaoImpl();
			rollupInfoDao.init(cubeId, dimensionName);
			// After the clustering tasks, rollup is flagged dirty again and rerun. Any failure is
			// rethrown under the clustering postprocess message key.
			rollupInfoDao.updateRollupDirty(true);

			new DEClassificationDBHelper().rollup(Integer.valueOf(jobInfo.getAppLevelId()), dimensionName);
		} 
		catch (Exception doPostProcessException) 
		{
			log.error("err.dataenrich.job.clustering.postprocess.failed --ClusteringJobProcessor.doPostProcess()--Rollup after clustering fail", doPostProcessException);
			throw new EPASSApplicationException("err.dataenrich.job.clustering.postprocess.failed", null, doPostProcessException);
		}
		finally
		{
			ed.endEvent();
		}
		
		log.debug("In doPostProcess method of ClusteringJobProcessor... end");
	}

	@Override
	public boolean needsIteration() throws EPASSApplicationException 
	{
		return false;
	}	
	@Override
	public List<TaskRequest> doProcess() throws EPASSApplicationException 
	{
        PerfStats.EventDuration ed = new PerfStats.EventDuration("doProcess()");  
        
		log.debug("In doProcess method of ClassificationJobProcessor method ... start");
		List<TaskRequest> logicalNodeRequests = new ArrayList<TaskRequest>();
		try 
		{
			// With no available logical nodes, nothing below runs and an empty list is returned.
			int noOfLogicalNodesToUse = getAvaliableLNNodes();
			if (noOfLogicalNodesToUse > 0) 
			{
				Map<String, String> jobInfoMap = getJobInfo().getPropertiesMap();

				// nodeLevel, noOfChildren and clusteringNode default to 0, -1 and -1 when absent
				// and are only logged here. A non-numeric value raises NumberFormatException,
				// which is wrapped as a doProcess failure.
				int level = 0;
				String nodeLevel = jobInfoMap.get("nodeLevel");
				if(nodeLevel != null){
					 level = Integer.parseInt(nodeLevel);
				}
				log.debug("level = "+level);

				int children = -1;
				String noOfChildren = jobInfoMap.get("noOfChildren");
				if(noOfChildren != null){
				     children = Integer.parseInt(noOfChildren);
				}
				log.debug("children = "+children);	

				int selectedDimSysId = -1;
				String clusteringNode = jobInfoMap.get("clusteringNode");
				if(clusteringNode != null){
				     selectedDimSysId = Integer.parseInt(clusteringNode);
				}
				log.debug("selectedDimSysId = "+selectedDimSysId);	

				JobData saJobsInfoStruct = getJobInfo();
				String cubeId = saJobsInfoStruct.getAppLevelId();
	        	String workingTable = DEJobParameterUtils.getWorkingTable(saJobsInfoStruct.getPropertiesMap());
	        	String dimensionName = SqlUtils.formatEntityForSQL(workingTable);
	        	Map<String, String> dimensionColumns = DataEnrichmentDaoHelper.getDimensionTableColumns(cubeId,dimensionName);
				// The node count is read again here; this second reading is the one stored in the
				// field and used for the split.
				int noOfAvailableLogicalNodes = getAvaliableLNNodes();
				log.debug("noOfLogicalNodesToAvailable = " + noOfAvailableLogicalNodes);
		    	
				DEClusteringDBHelper deClusteringDBHelper = new DEClusteringDBHelper();
				Map statistics = deClusteringDBHelper.getTableStatistics(SqlUtils.formatEntityForSQL(dimensionName),cubeId);
				// The statistics map must hold lower_boundary, higher_boundary and size as Long
				// values. A missing key unboxes null and throws NullPointerException, and another
				// numeric type throws ClassCastException; both are wrapped as a doProcess failure.
				long lowerBoundary = (Long)statistics.get("lower_boundary");
				long higherBoundary = (Long)statistics.get("higher_boundary");
				long noDimNodesToCluster = (Long)statistics.get("size");
				// When size is 0, no iteration is counted and the empty list is returned.
				if(noDimNodesToCluster>0)
				{
					setNoOfLogicalNodesToUse(noOfAvailableLogicalNodes);
					setNoOfIterationsHappened(getNoOfIterationsHappened()+1);
					GridNodeJobSplitter splitter = getGridNodeJobSplitter();
					// The id range from lower_boundary to higher_boundary is split among the
					// available node count. A null result leaves the list empty.
					String[] dimensionStartEndIndexes = splitter.distributeIdsEvenlyAcrossLogicalNodes(lowerBoundary, higherBoundary,noOfAvailableLogicalNodes);
					if (dimensionStartEndIndexes != null) 
					{

						// The column names are written into the job properties before getJobInfo()
						// is passed to generateLogicalNodeRequests, so the requests are built from
						// job info that holds them.
						for (Map.Entry<String, String> e : dimensionColumns.entrySet()) 
						{
							modifyJobProperties(getJobInfo(), e.getKey(), e.getValue());
						}

						GridJdbcInfo gridJdbcInfo = createGridJdbcInfo(cubeId);
						logicalNodeRequests = splitter.generateLogicalNodeRequests(getJobInfo(),dimensionStartEndIndexes, gridJdbcInfo);
					}
				}				
			}
		} 
		catch (Exception doProcessException) 
		{
			log.error("err.dataenrich.job.doprocess.failed ", doProcessException);
			throw new EPASSApplicationException("err.dataenrich.job.doprocess.failed ", null, doProcessException);
		}
		finally
		{
			ed.endEvent();
		}
		log.debug("Number of logicalNodeRequests created = "+ logicalNodeRequests.size());
		return logicalNodeRequests;
	}

	public boolean hasJobExpirationDate() throws EPASSApplicationException 
	{
		// Always true for this processor.
		return Boolean.TRUE;
	}
}
