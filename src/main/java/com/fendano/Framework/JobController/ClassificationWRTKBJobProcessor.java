/*
 * Prepares, splits and finishes a grid classification job that matches a dimension's working table
 * against a knowledge base. doPreProcess runs first: it creates the match table, drops its index,
 * creates a training table for the requested knowledge base type and version, marks rollup dirty,
 * runs a rollup and, when known attributes are given, stores position-paired source and target
 * attribute lists in the job properties. doProcess copies the dimension column names and the
 * uncategorized node id into the job properties, then asks the grid splitter for one request per
 * index range. doPostProcess recreates the match table index that doPreProcess dropped.
 */
package com.fendano.Framework.JobController;

import com.fendano.Framework.Grid.dataenrichment.dataaccess.DEClassificationDBHelper;
import com.fendano.Utility.Exception.EPASSApplicationException;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoHelper;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DimensionAuxDaoInterface;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.RollupInformationDao;
import com.melnenix.spendmanager.components.knowledgebase.spi.KnowledgeBaseConfigurationService;
import com.melnenix.spendmanager.components.knowledgebase.spi.KnowledgeBaseConfigurationServiceProvider;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;
import com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller.GridJdbcInfo;
import com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller.TaskRequest;
import com.melnenix.spendmanager.coreservices.jobs.JobData;
import com.melnenix.spendmanager.utility.SqlUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

class ClassificationWRTKBJobProcessor extends AbstractGRIDJobProcessor 
{
	/**
     * Logger for this class
     */
    private static final Logger log = Logger.getLogger(ClassificationWRTKBJobProcessor.class);
	@Override
	public void doPreProcess() throws EPASSApplicationException 
	{
		try 
		{
			log.debug("In doPreProcess method of ClassificationJobProcessor... start");
			
			JobData jobInfo = getJobInfo();
			// The working table name is passed through formatEntityForSQL before any DAO sees it;
			// doPostProcess formats it the same way, so both phases initialise the match DAO with
			// the same cube id and table name.
			String workingTable = DEJobParameterUtils.getWorkingTable(jobInfo.getPropertiesMap());
			workingTable = SqlUtils.formatEntityForSQL(workingTable);
			String cubeId = jobInfo.getAppLevelId();
			// The fact table name is looked up here only for the debug log.
			String factTableName = DataEnrichmentDaoHelper.getFactTableName(cubeId);
			log.debug("Fact table name :: " + factTableName);			

	    	Map<String, String> jobInfoMap = jobInfo.getPropertiesMap();
			// knowledgeBaseType and knowledgeBaseVersion come from the job properties and together
			// select the training set table name; a missing property is passed on as null.
			String kbType = (jobInfoMap.get("knowledgeBaseType"));
			log.debug("kbType = "+kbType);
			String kbVersionInfo = (jobInfoMap.get("knowledgeBaseVersion"));
			log.debug("kbVersion = "+kbVersionInfo);
			
			DimensionAuxDaoInterface matchDao = DataEnrichmentDaoProvider.getKnowledgeBaseMatchDaoImpl();
			// init gives this DAO instance the cube and working table before any table operation
			// on it.
			matchDao.init(cubeId, workingTable);
			matchDao.createMatchTable();
			// The index dropped here is rebuilt only by doPostProcess, so the match table stays
			// without it until that phase has run.
			matchDao.dropIndexOnMatchTable();
			String trainingSetTableName = DataEnrichmentDaoHelper.getKbTrainingSetTableName(kbType, kbVersionInfo);
			matchDao.createTrainingTable(trainingSetTableName);
			try
			{
				// A DaoFailedException while marking rollup dirty is logged and rethrown under the
				// rollup message key.
				RollupInformationDao rollupInfoDao = DataEnrichmentDaoProvider.getRollupInformationDaoImpl();
				rollupInfoDao.init(cubeId, workingTable);
				// Rollup is flagged dirty before the rollup call further down runs.
				rollupInfoDao.updateRollupDirty(true);
			} 
			catch (DaoFailedException accessException) 
			{
				log.error("err.dataenrich.rollup.failed", accessException);
				throw new EPASSApplicationException("err.dataenrich.rollup.failed", null, accessException);
			}			
			// The dimension column map is fetched here only to log one of its entries.
			Map<String, String> dimensionTabColumns = DataEnrichmentDaoHelper.getDimensionTableColumns(cubeId,workingTable);
			log.debug("dimensionNameColumnName in doPreProcess = "+dimensionTabColumns.get("dimensionNameColumnName"));	

			// The cube id is parsed as an Integer; a non-numeric id raises NumberFormatException,
			// which the outer catch wraps as a preprocess failure.
			new DEClassificationDBHelper().rollup(Integer.valueOf(jobInfo.getAppLevelId()), workingTable);

			String knownAttributes = (jobInfoMap.get("knownAttributes"));
			log.debug("knownAttributes "+knownAttributes);

            // The attribute lists are built only when knownAttributes is present and the knowledge
            // base type reports at least one known attribute column; otherwise sourceAttributes
            // and targetAttributes are not written.
            if(knownAttributes != null){
				KnowledgeBaseConfigurationService kbConfig = KnowledgeBaseConfigurationServiceProvider.getService();
				String[] targetColumns = kbConfig.getKnownAttributes(kbType);
				String tempSourceColumnName = null;
				StringBuffer sourceAttributes = new StringBuffer();
				StringBuffer targetAttributes = new StringBuffer();	

	            if(targetColumns != null && targetColumns.length > 0){	
				    // knownAttributes is a comma-separated list matched by position to
				    // targetColumns. The token "EMPTY" marks a position with no source column: it
				    // is skipped but still advances iCounter, so later tokens keep their position.
				    // For example "VENDOR,EMPTY,DESC" with targets [A,B,C] gives source
				    // "VENDOR,DESC," and target "A,C,".
				    StringTokenizer knownAttributesTokenizer = new StringTokenizer(knownAttributes, ",");
				    int iCounter = 0;
					while(knownAttributesTokenizer.hasMoreElements()){
						tempSourceColumnName = knownAttributesTokenizer.nextToken();			
						if(!tempSourceColumnName.equals("EMPTY")){
							targetAttributes.append(targetColumns[iCounter]);
							targetAttributes.append(",");
							sourceAttributes.append(tempSourceColumnName);
							sourceAttributes.append(",");
						}
						iCounter++;
					}
			        log.debug("sourceAttributes = "+sourceAttributes.toString());
				    log.debug("targetAttributes = "+targetAttributes.toString());	

				    // Both values are stored exactly as built, including the trailing comma.
				    modifyJobProperties(jobInfo, "sourceAttributes", sourceAttributes.toString());
				    modifyJobProperties(jobInfo, "targetAttributes", targetAttributes.toString());
				}
            }	

		} 
		catch (Exception doPreProcessException) 
		{
			log.error("err.dataenrich.job.preprocess.failed ", doPreProcessException);
			throw new EPASSApplicationException("err.dataenrich.job.preprocess.failed ", null,doPreProcessException);
		}
		log.debug("In doPreProcess method of ClassificationWRTKBJobProcessor... end");
	}
	@Override
	public void doPostProcess() throws EPASSApplicationException 
	{
		log.debug("In doPostProcess method of ClassificationJobProcessor... start");
		try 
		{
			JobData saJobsInfoStruct = getJobInfo();
        	String workingTable = DEJobParameterUtils.getWorkingTable(saJobsInfoStruct.getPropertiesMap());
        	String dimensionName = SqlUtils.formatEntityForSQL(workingTable);
        	String inputsetId = saJobsInfoStruct.getAppLevelId();
			// The DAO is initialised with the same cube id and formatted table name as in
			// doPreProcess, so the index is rebuilt on the match table that phase created.
			DimensionAuxDaoInterface matchDao = DataEnrichmentDaoProvider.getKnowledgeBaseMatchDaoImpl();
			matchDao.init(inputsetId.toString(), dimensionName);
			matchDao.createIndexOnMatchTable();
		} 
		catch (Exception ignore) 
		{
			// Any Exception or other Throwable is only logged, so doPostProcess returns normally
			// even when the index was not rebuilt.
			log.error("Could not refresh cache for hierarchy edits", ignore);
		} 
		catch (Throwable ignore) 
		{
			log.error("Could not refresh cache for hierarchy edits: could not get corresponding class in the context", ignore);
		}
		log.debug("In doPostProcess method of ClassificationWRTKBJobProcessor... end");
	}
	@Override
	public List<TaskRequest> doProcess() throws EPASSApplicationException 
	{
		log.debug("In doProcess method of ClassificationWRTEDJobProcessor method ... start");
		List<TaskRequest> logicalNodeRequests = new ArrayList<TaskRequest>();
		try 
		{
			// With no available logical nodes, none of the steps below run and an empty list is
			// returned.
			int noOfLogicalNodesToUse = getAvaliableLNNodes();
			if (noOfLogicalNodesToUse > 0) 
			{
	
				Map<String, String> jobProperties = getJobInfo().getPropertiesMap();
				// Boolean.valueOf gives false when rememberStructure is missing or is anything
				// other than "true", ignoring case.
				boolean rememberStructure = Boolean.valueOf(jobProperties.get("rememberStructure"));
				
				String nodeCreationDate = jobProperties.get("nodeCreationDate");
				String createDateColumn = jobProperties.get("createDateColumn");
				JobData jobInfo = getJobInfo();
				String cubeId = jobInfo.getAppLevelId();
				String workingTable = DEJobParameterUtils.getWorkingTable(jobInfo.getPropertiesMap());
				String dimensionName = SqlUtils.formatEntityForSQL(workingTable);
				// The job type is parsed as an int; a non-numeric value raises
				// NumberFormatException, which is wrapped as a doProcess failure.
				String auxiliaryTableName = DataEnrichmentDaoHelper.getAuxiliaryDimTabName(dimensionName,Integer.parseInt(jobInfo.getJobType()));
				Map<String, String> dimensionColumns = DataEnrichmentDaoHelper.getDimensionTableColumns(cubeId,dimensionName);
				
				// The helper works out the index ranges to enrich for the given node count. A null
				// result means there is nothing to split, and the empty list is returned.
				String[] dimensionStartEndIndexes = new DEClassificationDBHelper().getStartEndIndexesToEnrich(
						dimensionName, rememberStructure, createDateColumn,
						nodeCreationDate, auxiliaryTableName,
						noOfLogicalNodesToUse,cubeId);
				if (dimensionStartEndIndexes != null) 
				{

					// The column names and the uncategorized node id are written into the job
					// properties before getJobInfo() is handed to the splitter, so the requests
					// are built from job info that already holds them.
					for (Map.Entry<String, String> e : dimensionColumns.entrySet()) 
					{
						modifyJobProperties(getJobInfo(), e.getKey(), e.getValue());
					}
					String uncategorizedNodeId = DataEnrichmentDaoHelper.getUncategorizedNodeIdForGivenDimension(dimensionName);
					modifyJobProperties(getJobInfo(), "uncategorizedDimensionNodeID", uncategorizedNodeId);	

					GridJdbcInfo gridJdbcInfo = createGridJdbcInfo(cubeId);
					logicalNodeRequests = getGridNodeJobSplitter().generateLogicalNodeRequests(getJobInfo(),dimensionStartEndIndexes, gridJdbcInfo);
				}
			}
		} 
		catch (Exception doProcessException) 
		{
			log.error("err.dataenrich.job.doprocess.failed ", doProcessException);
			throw new EPASSApplicationException("err.dataenrich.job.doprocess.failed ", null, doProcessException);
		}
		log.debug("Number of logicalNodeRequests created = "+ logicalNodeRequests.size());
		return logicalNodeRequests;
	}

	/**
	 * Always true for this processor.
	 */
	public boolean hasJobExpirationDate() throws EPASSApplicationException 
	{
		return Boolean.TRUE;
	}
}
