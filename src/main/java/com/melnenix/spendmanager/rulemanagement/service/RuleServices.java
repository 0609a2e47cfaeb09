/*
 * Reads rule rows and dimension node data for one cube through a RuleSearchDao. Each public method
 * builds a new DAO, initialises it with the cube id and passes it a row handler that appends each
 * row to a local list. Once the query returns, the list is copied into a typed array. A
 * DaoFailedException is logged and rethrown as an EPASSApplicationException carrying a message
 * key, while DataAccessException passes through unchanged. Each row handler is given this service,
 * and formatConditionOf exposes the private condition formatter to code in the same package.
 */
package com.melnenix.spendmanager.rulemanagement.service;

import com.fendano.Utility.Exception.EPASSApplicationException;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;
import com.melnenix.spendmanager.rulemanagement.bean.NodeNameBean;
import com.melnenix.spendmanager.rulemanagement.bean.RuleSearchInfoStruct;
import com.melnenix.spendmanager.rulemanagement.bean.RuleSearchQuery;
import com.melnenix.spendmanager.rulemanagement.dao.RuleSearchDao;
import com.ibatis.sqlmap.client.event.RowHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;

public class RuleServices {

    /**
     * log4j logger, for this class only
     */
    private static final Logger log = Logger.getLogger(RuleServices.class);
    
    /**
     * The handler fills the list while the DAO query runs, so the list is complete only after
     * getRulesWithCustomHandler returns. A query with no rows gives a zero-length array rather
     * than null.
     */
    public RuleSearchInfoStruct[] getDataFromRuleInfoTable(final int ruleType, final String ruleId, final String sortColumn, final String sortOrder, final String startRec, final String pageSize,final String cubeId) throws EPASSApplicationException, DataAccessException {

        log.debug("In getDataFromRuleInfoTable method ... start");
        RuleSearchInfoStruct[] rulesStructs = null;
       final List<RuleSearchInfoStruct> list = new ArrayList<RuleSearchInfoStruct>();
       // The handler gets this service instance as well as the list it appends to.
       RowHandler rowHandler = new RulePageRowHandler(this, list);
       
        RuleSearchDao ruleDao = new RuleSearchDao();
        // Concatenating with an empty string turns a null cube id into the text "null" rather than
        // passing null.
        ruleDao.init(cubeId+"");
        try {
            ruleDao.getRulesWithCustomHandler(ruleType,ruleId,sortColumn,sortOrder, startRec, pageSize, rowHandler);

            rulesStructs =new RuleSearchInfoStruct[list.size()];
            // The array is sized to the list, so toArray fills and returns that same array.
            rulesStructs= list.toArray(rulesStructs);
        
        } catch (DaoFailedException dataRetrievalException) {
            final String errMsg = "err.dataenrich.failed.to.retrieve.rulesinfo.table.data.from.db";
            log.error(errMsg, dataRetrievalException);
            throw new EPASSApplicationException(errMsg, null, dataRetrievalException);
        }

        log.debug("In getDataFromRuleInfoTable method ... end");
        return rulesStructs;
    }
    
    
    /**
     * Splits the condition on ';' and joins the pieces with newlines, leaving no trailing newline.
     * For "a;b;c" there are 3 tokens, so a newline follows token 0 and token 1 (counter below 2)
     * but not token 2, giving "a\nb\nc". StringTokenizer skips empty pieces, so "a;;b" gives
     * "a\nb", and a null condition gives "".
     */
    private String formatCondition(String condition){
        StringTokenizer conditionTokenizer = null;
        StringBuilder actualRuleCondition = new StringBuilder();
        if (condition != null) {
            conditionTokenizer = new StringTokenizer(condition, ";");
            int noOfConditions = conditionTokenizer.countTokens();
            // The counter starts at MIN_SIZE, which is 0, so it matches the zero-based token index
            // compared against noOfConditions - 1.
            int iCounter = MIN_SIZE;
            while (conditionTokenizer.hasMoreElements()) {
                actualRuleCondition.append(conditionTokenizer.nextToken());
                if (iCounter < (noOfConditions - 1)) {
                    actualRuleCondition.append("\n");
                }
                iCounter++;
            }
        }
        return actualRuleCondition.toString();
    }
    
    private static int MIN_SIZE = 0;
    
    /**
     * Works like getDataFromRuleInfoTable, but it adds a search query and a limit and uses a
     * different row handler and error key.
     */
    public RuleSearchInfoStruct[] getRuleInfo(final String ruleType, final String ruleId, final String sortColumn, final String sortOrder, final String startRec, final String limitRec, final RuleSearchQuery searchQuery,final String cubeId) throws EPASSApplicationException, DataAccessException {

        log.debug("In searchDataFromRuleInfoTable method ... start");
        final List<RuleSearchInfoStruct> list = new ArrayList<RuleSearchInfoStruct>();
        RuleSearchInfoStruct[] rulesStructs = null;
        RowHandler rowHandler = new RuleSearchRowHandler(this, list);
        
         RuleSearchDao ruleDao = new RuleSearchDao();
        ruleDao.init(cubeId+"");
         try {
             ruleDao.getRulesInfoWithCustomHandler(ruleType, ruleId, sortColumn,sortOrder, startRec,limitRec,searchQuery,rowHandler);
 
             rulesStructs =new RuleSearchInfoStruct[list.size()];
             rulesStructs= list.toArray(rulesStructs);
         
         } catch (DaoFailedException dataRetrievalException) {
             final String errMsg = "err.dataenrich.failed.to.search.rulesinfo.table.data.from.db";
             log.error(errMsg, dataRetrievalException);
             throw new EPASSApplicationException(errMsg, null, dataRetrievalException);
         }
        log.debug("In searchDataFromRuleInfoTable method ... end");
        return rulesStructs;
    }

  /**
   * Returns the node ids that the DAO finds for a node name in the given dimension table and
   * columns, one string per handled row.
   */
  public String[] getDataFromDimensionTable(final String nodeName, final String nodeNameColumn , final String nodeIdColumn,
          final String dimensionTable,final String cubeId) throws EPASSApplicationException, DataAccessException {
      
      log.debug("In getDataFromDimensionTable method ... start");
      String[] nodeIds = null;
      final List<String> list = new ArrayList<String>();
      RowHandler rowHandler = new NodeIdRowHandler(this, list);
      
       RuleSearchDao ruleDao = new RuleSearchDao();
      ruleDao.init(cubeId+"");
       try {
           ruleDao.getNodeIdsWithCustomHandler(nodeName, nodeNameColumn,nodeIdColumn,dimensionTable,rowHandler);

           nodeIds =new String[list.size()];
           nodeIds = list.toArray(nodeIds);
       
       } catch (DaoFailedException dataRetrievalException) {
           final String errMsg = "err.dataenrich.failed.to.retrieve.rulesinfo.table.data.from.db";
           log.error(errMsg, dataRetrievalException);
           throw new EPASSApplicationException(errMsg, null, dataRetrievalException);
       }
       log.debug("In getDataFromDimensionTable method ... end");
       return nodeIds;
  }
  
  /**
   * Does the reverse lookup: for an array of node ids it returns one NodeNameBean per row that the
   * handler collects.
   */
  public NodeNameBean[] getNodeNameFromDimensionTable(final String[] nodeIds, final String nodeNameColumn , final String nodeIdColumn, final String dimensionTable,final String cubeId) throws EPASSApplicationException, DataAccessException {

      log.debug("In getNodeNameFromDimensionTable method ... start");
          final List<NodeNameBean> list = new ArrayList<NodeNameBean>();
          NodeNameBean[] nodeNames = null;
          RowHandler rowHandler = new NodeNameRowHandler(this, list);
          
           RuleSearchDao ruleDao = new RuleSearchDao();
          ruleDao.init(cubeId+"");
           try {
               ruleDao.getNodeNameWithCustomHandler(nodeIds, nodeNameColumn, nodeIdColumn,dimensionTable,rowHandler);

               nodeNames =new NodeNameBean[list.size()];
               nodeNames= list.toArray(nodeNames);
           
           } catch (DaoFailedException dataRetrievalException) {
               final String errMsg = "err.dataenrich.failed.to.search.rulesinfo.table.data.from.db";
               log.error(errMsg, dataRetrievalException);
               throw new EPASSApplicationException(errMsg, null, dataRetrievalException);
           }
           log.debug("In searchDataFromRuleInfoTable method ... end");
           return nodeNames;
  }

  /**
   * Static bridge that lets package code call the private formatCondition on a given service
   * instance.
   */
  static String formatConditionOf(RuleServices ruleServices, String condition) {
      return ruleServices.formatCondition(condition);
  }
  
}
