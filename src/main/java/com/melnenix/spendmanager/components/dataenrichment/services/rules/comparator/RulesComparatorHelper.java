/*
 * Supplies the inputs RulesComparator needs: the fixed positions of the four criteria in a rule's
 * weights array, lenient parsing of configured numbers, and a rule's specificity and average node
 * depth. Specificity is the number of distinct dimension names in the rule's conditions, and node
 * depth is the mean hierarchy level of the node ids they reference, looked up through a dimension
 * DAO. Levels are cached per dimension and id in levelMap for the life of the helper, and computed
 * values are written back to the rule's consequence so later comparisons reuse them.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.rules.comparator;

import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.DetailDimensionDbViewHelper;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DimensionDaoInterface;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.DimentionTableInfo;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.RulesConsequence;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.SpecAndNodeDepth;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.drools.rule.Rule;

/**
 * This class is an helper class for rules comparator.
 *
 */
public class RulesComparatorHelper {
    /**
     * These fields change only through their setters; getSpecificityAndNodeDepthValues uses local
     * variables of the same names and never writes them.
     */
    double averageNodeDepth = 0;
    int specificity = 0;   
    DataSource dataSource;
    /**
     * Cache of hierarchy levels keyed by dimension name followed directly by the id text; entries
     * are never removed.
     */
    HashMap<String,Integer> levelMap = new HashMap<String,Integer>();    
    Map dimentionTableInfo = null;
    private DimensionDaoInterface dimensionDao;
    private static final Logger log = Logger.getLogger(RulesComparatorHelper.class);
    public static final int WEIGHT_FIXED_INDEX = 0; // Always 0.
    public static final int SPECIFICITY_FIXED_INDEX = 1; // Always 1.
    public static final int NODEDEPTH_FIXED_INDEX = 2; // Always 2.
    public static final int TIME_FIXED_INDEX = 3; // Always 3.

    /**
     * The DAO is prepared once here with the data source and then reused, with its dimension name
     * switched before each lookup.
     */
    public RulesComparatorHelper(DataSource dataSource, Map dimentionTableInfo) {
        this.dataSource = dataSource;
        this.dimentionTableInfo = dimentionTableInfo;
        dimensionDao = DataEnrichmentDaoProvider.getDimensionDaoImpl();
        dimensionDao.init(dataSource,null);
        dimensionDao.intiSqlMapClientTemplate();
    }    
    
    /**
     * Computes the specificity and the average node depth of the given rule conditions.
     *
     * @return specificity and average node depth.
     */
    public SpecAndNodeDepth getSpecificityAndNodeDepthValues( List[] conditions ) {
    	
    	log.debug("getSpecAndNodeDepth method Started");
    	String dimName_ext = "" ;
    	Integer level  = null;
    	String conditionTxt = null;
    	StringTokenizer conditionTokenizer = null;
    	Set specificitySet = new HashSet();
    	int totalNodeDepth = 0;
    	int numberOfConditions = 0;  	
    	String idValue = null;
    	int dimensionId = 0;
    	// Conditions from all lists are pooled, so the specificity count and the depth average
    	// cover every condition of the rule.
    	for (int i = 0; i < conditions.length; ++i) {
    		for (Iterator it = conditions[i].iterator(); it.hasNext();) {
    			conditionTxt =   (String)it.next(); 
    			
    			// Each condition string is split on the control character \005 into a dimension
    			// name and a node id; a missing token leaves the value from the previous condition
    			// in place.
    			conditionTokenizer = new StringTokenizer(conditionTxt, "\005" );
    			if(conditionTokenizer.hasMoreElements()){
    				dimName_ext = conditionTokenizer.nextToken();
    			}
    			if(conditionTokenizer.hasMoreElements()){    				
    				idValue = conditionTokenizer.nextToken();
    			}
    			// The dimension name is looked up lower-cased, so the keys of dimentionTableInfo
    			// must be lower case; the table name then gives the dimension name used for the
    			// level lookup.
    			DimentionTableInfo rt = (DimentionTableInfo)dimentionTableInfo.get(dimName_ext.toLowerCase()); 
    			String dimensionName = DetailDimensionDbViewHelper.getDimensionNameFromTableName( rt.getTableName());
    			
    			
    			// Only a cache miss reaches the database. A DaoFailedException gives level 1,
    			// which is not cached, so the next condition with the same key tries the lookup
    			// again; a non-numeric id throws NumberFormatException, which is not caught here.
    			if((level = levelMap.get(dimensionName+idValue)) == null) 
    			{

    				try	{
    					dimensionId = Integer.parseInt(idValue);
    					dimensionDao.setDimensionName(dimensionName);    					
    					level = dimensionDao.getLevelForGivenSysId(dimensionId+"");
    					levelMap.put(dimensionName+idValue,level);
    	
    				} catch (DaoFailedException e)
    				{
    	
    					level = new Integer(1);
    				}
    			}    			
    			// The set counts a repeated dimension once: conditions on two nodes of one
    			// dimension and one of another give specificity 2, while all three levels add to
    			// the depth total.
    			specificitySet.add(dimName_ext);
    			totalNodeDepth += level.intValue();    	
    	    	numberOfConditions++;
    		}
    	}

    	// With no conditions the depth stays 0.0 instead of dividing by zero; otherwise levels 2,
    	// 3 and 4 average to 3.0.
    	double averageNodeDepth = 0.0;
       	if(numberOfConditions ==0) averageNodeDepth = 0.0;
       	else averageNodeDepth = (double)totalNodeDepth/(double)numberOfConditions;
    	int specificity = specificitySet.size();

    	SpecAndNodeDepth ret = new SpecAndNodeDepth(averageNodeDepth,
    			specificity);
        log.debug("getRuleConditions method end ");
    	return ret;
    }

    /**
     * Returns averageNodeDepth.
     *
     * @return double.
     */
    public double getAverageNodeDepth() {
        return this.averageNodeDepth;
    }
 
    /**
     * Set's averageNodeDepth.
     *
     * @param averageNodeDepth averageNodeDepth.
     */
    public void setAverageNodeDepth(double averageNodeDepth) {
        this.averageNodeDepth = averageNodeDepth;
    }

    /**
     * Returns specificity.
     *
     * @return int.
     */
    public int getSpecificity() {
        return this.specificity;
    }

    /**
     * Set's specificity.
     *
     * @param specificity specificity.
     */
    public void setSpecificity(int specificity) {
        this.specificity = specificity;
    }
    
    
    /**
     * Parses a string to double value.
     *
     * @return double value.
     */
    public double parseDoubleValue(String value, double defaultValue) {
        // A null value returns the default without logging; a value Double.parseDouble rejects is
        // logged and also yields the default, e.g. "abc" with default 0 gives 0.0.
        if (value == null)
            return defaultValue;

        double result = defaultValue;
        try {
            result = Double.parseDouble(value);
        } catch (Exception ignore) {
            log.error(" While parsing a double value got an issue",ignore);
        }

        return result;
    }
    

    /**
     * Calculates the rule's specificity and node depth if both are not yet set.
     * @param rule The rule.
     * @return weight array based upon conflict resolution properties.
     */
    public double[] getSpecificityNodeDepth(Rule rule) {
    	
        // The consequence must be a RulesConsequence with a weights array of at least three
        // entries.
        RulesConsequence consequence = (RulesConsequence)rule.getConsequence();
        double[] rulesWeightArray = consequence.getWeightsArray();
        
        // Positions 1 and 2 both zero mean the values are not yet computed, so they are derived
        // and stored in the array and on the consequence; a rule whose real specificity and depth
        // are both 0 is recomputed on every call.
        if (rulesWeightArray[1]==0 && rulesWeightArray[2]==0) {
        	List[] conditons  = consequence.getParsedRuleConditions();
            SpecAndNodeDepth specNodeDepth = this.getSpecificityAndNodeDepthValues(conditons);
            
            double specificity = specNodeDepth.getSpecificity();
            double nodeDepth = specNodeDepth.getNodeDepth();
            
            rulesWeightArray[1] = specificity;
            rulesWeightArray[2] = nodeDepth;
            consequence.setAvgNodeDepth(nodeDepth);
            consequence.setSpecificity(specificity);
            consequence.setWeightsArray(rulesWeightArray);
            
        }
        
        return rulesWeightArray;

    }
    
}
