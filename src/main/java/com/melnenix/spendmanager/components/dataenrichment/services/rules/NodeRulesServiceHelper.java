package com.melnenix.spendmanager.components.dataenrichment.services.rules;

import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.BasicDimensionDbViewHelper;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.RuleInfoValue;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.exceptions.RulesProcessingFailedException;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.dao.RuleDao;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;

import java.util.Map;
import java.util.StringTokenizer;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 * Contains methods that are used throughout Rules Processing.
 */
public class NodeRulesServiceHelper {

    private static final Logger log = Logger.getLogger(NodeRulesServiceHelper.class);

    /**
     * Updates the Flags of the rules.
     *
     * Sets the execution status of this rule to 1.
     */
    public void updateRuleInfoFlags(RuleInfoValue ruleInfoValue, DataSource dataSource, String cubeId)
           throws RulesProcessingFailedException{

        String rule_id = "" + ruleInfoValue.getRuleId();
    	RuleDao ruleDao = DataEnrichmentDaoProvider.getRuleDaoImpl();
    	ruleDao.init(cubeId);
       
        try
        {
        	ruleDao.updateRuleExecStatusForGivenRule(rule_id,1);
        }
        catch(DaoFailedException e)
        {
        	throw new RulesProcessingFailedException(e); 
        }

    }

    /**
     * Returns the destination Name and Destination Node Id of the feedback.
     *
     * If it has parent rules then it has to return nodeId of parent rule
     */
    public NodeInfo getDestNodeInfo(RuleInfoValue ruleInfoValue, Map<String, String> caseSensitiveTableMap,
                            DataSource dataSource, Map<String, String> feedbackIdAndNodeId, String cubeId)
    		throws RulesProcessingFailedException{

        StringTokenizer destinations = null;
        StringTokenizer destinationValues = null;


        String destDimName = null;
        String nodeName = null;
        int nodeSysId = -1;

        // it will be TRUE if it is consequence of Virtual Rule.
        boolean isVirtual = false;

        // parse rule consequence
        String destinationInfo = ruleInfoValue.getRuleConsequence();
        destinations = new StringTokenizer(destinationInfo,
                            "\u0004");
        destinationValues = new StringTokenizer(destinations.nextToken(),
                            "\u0005");

        // assign destination table name & node id
        if (destinationValues.countTokens() == 3)
        {
            destDimName = destinationValues.nextToken();
            nodeName = destinationValues.nextToken();
            nodeSysId = Integer.parseInt(destinationValues.nextToken());

            destDimName = formatEntityForSQL(destDimName);

            destDimName = caseSensitiveTableMap.get(destDimName.toLowerCase());


            // Check for parent rule(if it has) & then get nodeId of the parent.
            String parentFeedbackId = ruleInfoValue.getParentRule();

            if (parentFeedbackId != null)
            {
                isVirtual = true; // This is a consequence of virtual rule

                if( null != feedbackIdAndNodeId.get(parentFeedbackId) ){
                   nodeSysId = Integer.parseInt( feedbackIdAndNodeId.get(parentFeedbackId) );
                }
                else{
                   nodeSysId = getParentNode(parentFeedbackId,cubeId);
                   // cache the node id of the parent feed back id
                   feedbackIdAndNodeId.put(parentFeedbackId, nodeSysId + "");
                }
            }

            NodeInfo ret = new NodeInfo(destDimName, nodeName, nodeSysId, isVirtual);

            return ret;

        }

        // if array of size is other than 3, throw exception.
        else
        {
            throw new RulesProcessingFailedException("Zero desination node tokens");
        }

    }

    /**
     * Reference: Virtual Destination Node Id in Virtual Rules Consequence
     *
     * @return nodeId of parent node
     */
    private int getParentNode(String parentFeedbackId, String cubeId)
    		throws RulesProcessingFailedException{

        int nodeSysId = -1;

        String destinationNode = null;
    	RuleDao ruleDao = DataEnrichmentDaoProvider.getRuleDaoImpl();
    	ruleDao.init(cubeId);
    	
        try
        {
        	destinationNode = ruleDao.getVirtualDestinationNodeId(parentFeedbackId);
            nodeSysId = new Integer (destinationNode).intValue ();

            return nodeSysId;
        }
        catch (DaoFailedException e)
        {
            log.error("Unable to get Virtual Destination Node Id",e);
            throw new RulesProcessingFailedException("Unable to get Virtual Destination Node Id",e);
        }

    }

    
    /**
     * A utility method for replacing spaces and '-' with underscore in names of
     * entities used in a SQL query
     *
     * @param entityName name of the entity
     * @return string formatted for use in a SQL query
     */
    public String formatEntityForSQL (String entityName)
    {
        log.debug("In formatEntityForSQL method of DEUtility ... start!!!");
        String formattedString = null;

        if (entityName != null)
        {
            // replace spaces and '-' with underscores
            formattedString = entityName.replace (' ', '_');
            formattedString = formattedString.replace ('-', '_');
        }
        log.debug("In formatEntityForSQL method of DEUtility ... end!!!");
        return formattedString;
    }
   
    /**
	 * trims the data to a particular length if exceeds it
	 */
	public String trimLongData(String in,int size)	
	{		
		if(null == in)			
			return in;			
			
		String ret = in;			
					
		if(ret.length() >= size -1){			
			ret = in.substring(0,size -1);		
		}			
			
		return ret;		
	}	

	 /**
     * Returns the sysid column name of a given dimension.e.g.:Supplier, Category etc.
     *
     * @return sysId column name of a given dimension.
     */        
       public String getSYSIDColName(String dimensionName){        	
           log.debug("In getSYSIDColName method of DEUtility ... start!!!");
           String dimensionSysIdColName = BasicDimensionDbViewHelper.getSysIdColumnName(dimensionName);
           log.debug("In getSYSIDColName method of DEUtility ... end!!!");
           return dimensionSysIdColName;
       }
    
    /**
     * Returns the rollup name of a given dimension.e.g.:Supplier, Category etc.
     *
     * @param dimensionName name of the dimension
     * @return name of the rollup table for a particular dimension
     */
    public String getSpendRollupTableName (String dimensionName)
    {
        log.debug("In getSpendRollupTableName method of DEUtility ... start!!!");
        StringBuffer auxiliaryTableName = new StringBuffer ();
        auxiliaryTableName.append (formatEntityForSQL(dimensionName));
        auxiliaryTableName.append ("_spend_rollups");
        log.debug("In getSpendRollupTableName method of DEUtility ... end!!!");
        return auxiliaryTableName.toString();
    }
    
    
    /**
     * Returns the rule dimension name for the given name.
     *
     * @param name name of the dimension
     * @return formatted name with the "_Rules" suffix
     */
    public String getRuleDimName (String name)
    {
        return (name != null ? formatEntityForSQL (name) : "") + "_Rules";
    }
    
    public int[] getRuleIdArray(RuleInfoValue[] rulesInfo){
        int[] ids = new int[rulesInfo.length];
        int ind = 0;
        for (ind=0; ind<rulesInfo.length; ind++) {
            int id = (int)rulesInfo[ind].getRuleId();         
            ids[ind] = id;
        }
        return ids;
    }

	
	public String appendEscapeCharacter(String filedName) {
    	
    	String formattedString = "";

        if (filedName != null)
        {	        
            formattedString =  filedName.replaceAll("'","''");
        }
        return formattedString;
    }

}
