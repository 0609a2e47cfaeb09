/*
 * Applies client-defined rules to a cube's data as a grid job. The cube id is the job's app-level
 * id, and the job properties choose which kinds of rule run. doPreProcess applies reset, add,
 * rename and move rules in this process, in that order, against the cube's own data source.
 * doProcess handles map rules: it either runs them here when sequential application is requested,
 * or asks the grid splitter for task requests covering fact index ranges. doPostProcess marks
 * active map rules as executed. The job info, available node count and splitter held by the base
 * class must be set before doProcess runs.
 */
package com.fendano.Framework.JobController;

import com.fendano.ApplicationServices.SessionService;
import com.fendano.Framework.Grid.dataenrichment.dataaccess.DEClassificationDBHelper;
import com.fendano.Utility.Exception.EPASSApplicationException;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoHelper;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.MapNodeRulesService;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.sdm.SdmRulesDao;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.RuleInfoValue;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.RulesServiceInterface;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.RulesServiceProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.exceptions.RulesProcessingFailedException;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.dao.RuleDao;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;
import com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller.GridJdbcInfo;
import com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller.TaskRequest;
import com.melnenix.spendmanager.coreservices.jobs.JobData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;

/**
 * ApplyRulesJobProcessor is an asynchronous job responsible
 * for doing client specified transforms (called rules) on the values of the data.
 * These transforms include renaming, adding, moving nodes.
 */
class ApplyRulesJobProcessor  extends AbstractGRIDJobProcessor
{
 private static final Logger log = Logger.getLogger(ApplyRulesJobProcessor.class);
 private static final int MIN_SIZE = 1;
    /**
     * doProcess splits work across the grid only when the available logical node count is greater
     * than this value, so a count of zero or less yields no task requests.
     */
    private static final int LOGICAL_NODES_TO_USE = 0;
    
    /**
     * Invoked to get the job ready for execution.
     * Applies the reset, add, rename and move rules requested in the job properties.
     */
    public void doPreProcess() throws EPASSApplicationException
    {
        log.debug("In doPreProcess method of ApplyRulesJobProcessor... start");
        try
        {

            // The cube id also serves as the input set id. parseInt below expects it to be
            // numeric, and a NumberFormatException is not among the exceptions caught here, so it
            // propagates unwrapped.
            JobData jobInfo = getJobInfo();
            Map jobInfoMap = jobInfo.getPropertiesMap();
            SessionService serviceHandle = this.getService();
            String cubeId = jobInfo.getAppLevelId();

            RulesServiceInterface rulesService = RulesServiceProvider.getRulesServiceProvider();
            DataSource dataSource = DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
            // The cast requires the rule DAO implementation to be an SdmRulesDao. It is bound to
            // the cube data source, the session and the input set before any getRules call.
            SdmRulesDao rulesDao = (SdmRulesDao) DataEnrichmentDaoProvider.getRuleDaoImpl();
            rulesDao.init(dataSource);
            rulesDao.setSessionService(serviceHandle);
            rulesDao.setInputsetId(Integer.parseInt(cubeId));

            // Each kind of rule runs only when its flag is "true" in any letter case; a missing
            // flag or any other value skips it. Reset runs first, so the add, rename and move
            // steps see its result.
            String processReset = (String)jobInfoMap.get("resetRuleType");
            if(processReset != null && processReset.equalsIgnoreCase("true"))
            { 
                // Fetches the rules stored under type code 5 and passes them, with the DAO, to the
                // reset step. The add, rename and move steps fetch codes 1, 2 and 3 respectively.
                RuleInfoValue [] rulesInfoObjectsForResetRules = rulesDao.getRules(5);
                rulesService.applyResetNodeRules(rulesInfoObjectsForResetRules, rulesDao, cubeId, dataSource);
            }

            String processAdd = (String)jobInfoMap.get("addRuleType");
            if(processAdd != null && processAdd.equalsIgnoreCase("true"))
            {
                RuleInfoValue [] rulesInfoObjectsForAddRules = rulesDao.getRules(1);
                rulesService.applyAddNodeRules(rulesInfoObjectsForAddRules,  cubeId, dataSource);
            }

            String processRename = (String)jobInfoMap.get("renameRuleType");
                if(processRename != null && processRename.equalsIgnoreCase("true"))
                {
                    RuleInfoValue [] rulesInfoObjectsForRenameRules = rulesDao.getRules(2);
                    rulesService.applyRenameNodeRules(rulesInfoObjectsForRenameRules, cubeId, dataSource);
                }

            String processMove = (String)jobInfoMap.get("moveRuleType");
            if(processMove != null && processMove.equalsIgnoreCase("true"))
            {
                RuleInfoValue [] rulesInfoObjectsForMoveRules = rulesDao.getRules(3);
                rulesService.applyMoveNodeRules(rulesInfoObjectsForMoveRules, cubeId, dataSource);
                           }
            log.debug("processMove*******"+processMove);
            log.debug("processAd*******"+processAdd);
            log.debug("processRename*******"+processRename);

        }
        catch (DataAccessException exp)
        {
            // Data access, rule processing and DAO failures are each logged and rethrown as an
            // EPASSApplicationException with the same key, keeping the original as the cause.
            log.error("err.dataenrich.job.doprocess.failed ",exp );
            throw new EPASSApplicationException("err.dataenrich.job.doprocess.failed ",null,exp );
        }
        catch (RulesProcessingFailedException e)
        {
            log.error("err.dataenrich.job.doprocess.failed ",e);
            throw new EPASSApplicationException("err.dataenrich.job.doprocess.failed ",null,e);
        }
         catch (DaoFailedException e)
         {
             log.error("err.dataenrich.job.doprocess.failed ",e);
             throw new EPASSApplicationException("err.dataenrich.job.doprocess.failed ",null,e);
         }

      log.debug("In doPreProcess method of ApplyRulesJobProcessor... end");
    }
    
    /**
     * Always returns false, reporting that this job has no expiration date.
     */
    public boolean hasJobExpirationDate()throws EPASSApplicationException { 
	return Boolean.FALSE;
    }

    

 
    /**
     * Invoked to start job execution.
     */
    public List<TaskRequest> doProcess() throws EPASSApplicationException
    {
        log.debug("In doProcess method of ApplyRulesJobProcessor... start");
        List<TaskRequest> taskRequests = new ArrayList<TaskRequest>();
        try
        {
            JobData jobInfo = getJobInfo();
            Map jobProperties = jobInfo.getPropertiesMap();
            // Map rules are handled here rather than in doPreProcess. A missing flag property
            // makes Boolean.valueOf return false, so no map work is done.
            String mapProcess = (String) jobProperties.get("mapRuleType");
            String mapRuleSerialProcess = (String) jobProperties.get("applySequentialMapRules");
            String factCreatedDate = (String) jobProperties.get("factCreatedDate");
    	    boolean processMap = Boolean.valueOf(mapProcess);
            boolean applyMapRuleSequentially =Boolean.valueOf(mapRuleSerialProcess);
            // A blank fact created date passes null as the column name, so the index lookup below
            // receives no date column.
            String datePropertyName = StringUtils.isBlank(factCreatedDate) ? null : "created_date";

            // Sequential mode applies the map rules directly in this process and returns an empty
            // task list, so no grid nodes are used.
            if(processMap && applyMapRuleSequentially){

                DataSource ds = DataEnrichmentDaoHelper.getCubeDataSource(getJobInfo().getAppLevelId());
                MapNodeRulesService ruleservie = new MapNodeRulesService();
                ruleservie.applyMapRule(ds, getJobInfo().getAppLevelId());
            }
           else  if(processMap){
            int noOfLogicalNodesToUse = getAvaliableLNNodes();
            if(noOfLogicalNodesToUse > LOGICAL_NODES_TO_USE)
            {

                JobData jobData = getJobInfo();
                String inputsetId = jobData.getAppLevelId();
                DEClassificationDBHelper helper = new DEClassificationDBHelper();
                
                // Asks the helper for fact start and end index boundaries split across the
                // available node count. A null result leaves the task list empty.
                String [] factStartEndIndexes = helper.getStartEndIndexesToEnrich(datePropertyName,factCreatedDate,noOfLogicalNodesToUse,inputsetId.toString());
                        
                if(factStartEndIndexes != null)
                {
                    GridJdbcInfo gridJdbcInfo = createGridJdbcInfo(String.valueOf(inputsetId));
                    // The splitter builds the logical node requests from these boundaries and a
                    // JDBC description of the cube database, and they replace the empty list.
                    taskRequests = getGridNodeJobSplitter().generateLogicalNodeRequests(getJobInfo(), factStartEndIndexes, gridJdbcInfo);
                }
              }
           }
        }
        catch(Exception e){
            // Any failure here, including runtime exceptions, is wrapped under the doprocess
            // failure key.
            log.error("err.dataenrich.job.doprocess.failed ",e);
            throw new EPASSApplicationException("err.dataenrich.job.doprocess.failed ",null,e);
        }
        

        log.debug("Number of logicalNodeRequests created = " + taskRequests.size());
        return taskRequests;
    }

    /**
     * Invoked after the execution of the job is complete.
     */
    public void doPostProcess() throws EPASSApplicationException
    {
        JobData info = getJobInfo();

        try
        {
            // The map rule flag must equal "true" exactly here, unlike the case-insensitive checks
            // in doPreProcess.
            JobData jobInfo = getJobInfo();
            String cubeId = jobInfo.getAppLevelId();

            RuleDao ruleDao = DataEnrichmentDaoProvider.getRuleDaoImpl();
            ruleDao.init(cubeId);
            Map jobInfoMap = jobInfo.getPropertiesMap();
            if(Boolean.TRUE.toString().equals(jobInfoMap.get("mapRuleType")))
            {
                String ruleTypes = "4";//Map Rule will have the rule type value as 4
                ruleDao.markAllActiveRulesAsExecutedForRuleTypes(ruleTypes);
            }
         }
         catch (DataAccessException sqlException)
         {
             // Data access and DAO failures do not abort post-processing: they set the job's
             // app-level status to FAILED and the method returns normally. Any other exception is
             // wrapped and rethrown.
             log.error("Job Processor exception.", sqlException);
             info.setAppLevelStatus("FAILED");
         }
         catch (DaoFailedException e)
         {
             log.error("Job Processor exception.", e);
             info.setAppLevelStatus("FAILED");
         }
        catch (Exception remoteException)
        {
              log.error("Job Processor exception.", remoteException);
              throw new EPASSApplicationException("Remote Exception ocuured",null, remoteException);
        }
        


    }

    /**
     * Tells the job processor if the job depends on remote objects during execution
     */
    public boolean needsGridCompute() throws EPASSApplicationException
    {
        
       // The presence of the map rule property alone decides the result, so even a value of
       // "false" reports that grid compute is needed.
       JobData JobInfo = getJobInfo();
       Map jobInfo = JobInfo.getPropertiesMap();
       String processMap = (String)jobInfo.get("mapRuleType");
       if(processMap != null)
           return true;
       return false;
    }
  }
