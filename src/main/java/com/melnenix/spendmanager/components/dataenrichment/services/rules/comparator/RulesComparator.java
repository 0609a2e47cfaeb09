/*
 * Orders Drools rules for conflict resolution using up to four criteria: weight, specificity, node
 * depth and time. The constructor reads a priority and an optional inverse flag for each
 * criterion, sorts the criteria by descending priority and keeps only those with non-zero
 * priority. compare walks the kept criteria in that order, reading each rule's weights array at
 * the criterion's fixed index, and the first criterion that differs decides the result.
 * Specificity and node depth are filled in on demand by RulesComparatorHelper, which may query the
 * dimension tables.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.rules.comparator;

import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.ConflictResolutionInfo;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.RulesConsequenceInterface;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.drools.rule.Rule;

/**
 * This class returns the conflict resolution strategy
 *
 */
public class RulesComparator implements Comparator {
    private static final Logger log = Logger.getLogger(RulesComparator.class);

    /**
     * One entry per criterion, placed by the helper's fixed indexes before init sorts the array in
     * place.
     */
    private PriorityValueObject[] priorityArray = new PriorityValueObject[4];
    /**
     * Criteria with non-zero priority, highest first; compare depends on the constructor having
     * set this.
     */
    private PriorityValueObject[] finalPriorityArray;

    RulesComparatorHelper helper;

    public RulesComparator(ConflictResolutionInfo conflictResolutionInfo, DataSource dataSource, Map dimentionTableInfo) {
        init(conflictResolutionInfo, dataSource, dimentionTableInfo);
    }

    /**
     * Each rule's consequence must implement RulesConsequenceInterface and give a weights array
     * long enough for every fixed index in use, 0 to 3. If no criterion has non-zero priority the
     * loop does not run and the rules compare equal.
     */
    public int compare(Object obj1, Object obj2) {
        int result = 0;           
        Rule rule1 = (Rule)obj1;
        Rule rule2 = (Rule)obj2;
        double[] weightsArray1 = ((RulesConsequenceInterface)rule1.getConsequence()).getWeightsArray();
        double[] weightsArray2 = ((RulesConsequenceInterface)rule2.getConsequence()).getWeightsArray();

        int i = 0;
        int index = 0;
        int inverse;
        for (i = 0; i < this.finalPriorityArray.length; i++) {
            index =  this.finalPriorityArray[i].getIndex();           
            // For specificity or node depth the arrays are replaced by the helper's result, which
            // computes both values and stores them on the rule's consequence when both are still
            // zero.
            if ((index == RulesComparatorHelper.SPECIFICITY_FIXED_INDEX || index == RulesComparatorHelper.NODEDEPTH_FIXED_INDEX)) {
                double[] valuesArray = helper.getSpecificityNodeDepth( rule1 );
                weightsArray1 = valuesArray;
                valuesArray = helper.getSpecificityNodeDepth( rule2 );                
                weightsArray2 = valuesArray;            
            }
            inverse = this.finalPriorityArray[i].getInverse(); 
            // inverse is 1 or -1, so -1 flips the order for that criterion: weights 2.0 and 5.0
            // give -1, or 1 when inverted. Stopping at the first non-zero result makes later
            // criteria only tie-breakers.
            result = Double.compare(weightsArray1[index], weightsArray2[index]);
            result = (result * inverse);
            if (0 != result) {
                break;
            }
        }

        return result;

    }

    private void init(ConflictResolutionInfo conflictResolutionInfo, DataSource dataSource, Map dimentionTableInfo) {
        helper = new RulesComparatorHelper(dataSource, dimentionTableInfo);
        // A missing or unparsable priority becomes 0, which drops that criterion in the filtering
        // below.
        double weightPriority = helper.parseDoubleValue(conflictResolutionInfo.getWeight(), 0);
        double specificityPriority = helper.parseDoubleValue(conflictResolutionInfo.getSpecificity(), 0);
        double nodeDepthPriority = helper.parseDoubleValue(conflictResolutionInfo.getAddNodeDepth(), 0);
        double timePriority = helper.parseDoubleValue(conflictResolutionInfo.getTime(), 0);

        
        String spfyCondStr = conflictResolutionInfo.getSpecificityCondition();
        String timeCondStr = conflictResolutionInfo.getTimeCondition();
        String nodeCondStr = conflictResolutionInfo.getAddNodeDepthCondition();
        
        // A condition of exactly "1" reverses that criterion's order; null or any other string
        // keeps ascending order. Weight always uses 1.
        int spfyCondInt = getInverseValue(spfyCondStr); 
        int nodeCondInt = getInverseValue(nodeCondStr);
        int  timeCondInt = getInverseValue(timeCondStr);
        PriorityValueObject[] finalPriorityArray = null;
        
        
        priorityArray[0] = getPriorityObject(RulesComparatorHelper.WEIGHT_FIXED_INDEX, "Weight Priority", weightPriority, 1);
        priorityArray[1] = getPriorityObject(RulesComparatorHelper.SPECIFICITY_FIXED_INDEX, "Specificity Priority", specificityPriority, spfyCondInt);
        priorityArray[2] = getPriorityObject(RulesComparatorHelper.NODEDEPTH_FIXED_INDEX, "node depth Priority", nodeDepthPriority, nodeCondInt);
        priorityArray[3] = getPriorityObject(RulesComparatorHelper.TIME_FIXED_INDEX, "time  Priority", timePriority, timeCondInt);

        PriorityObjectComparator priorityComparator = new PriorityObjectComparator();
        // Priorities weight 2, specificity 0, depth 5, time 1 sort to depth, weight, time,
        // specificity. Arrays.sort on objects is stable, so equal priorities keep the order
        // weight, specificity, depth, time.
        Arrays.sort(priorityArray, priorityComparator);
        // The first pass counts non-zero priorities so the final array is sized exactly; a
        // negative priority counts too, and it sorts after the zeros.
        int iCount = 0;
        for (int i = 0; i < priorityArray.length; i++) {
            PriorityValueObject priorityValueObject = priorityArray[i];
            if (0 != priorityValueObject.getPriority()) {
                iCount = iCount + 1;
            }
        }
        finalPriorityArray = new PriorityValueObject[iCount];
        int j = 0;
        // The second pass copies the non-zero entries in sorted order; in the example specificity
        // is removed, leaving depth, weight, time.
        for (int i = 0; i < priorityArray.length; i++) {
            if (0 != priorityArray[i].getPriority()) {
                finalPriorityArray[j++] = priorityArray[i];
            }
        }
        
        this.finalPriorityArray = finalPriorityArray;
    }

    private PriorityValueObject getPriorityObject(int index, String desc, double priority, int inverse) {
        PriorityValueObject priorityValueObject = new PriorityValueObject();
        priorityValueObject.setIndex(index);
        priorityValueObject.setDesc(desc);
        priorityValueObject.setPriority(priority);
        priorityValueObject.setInverse(inverse);
        return priorityValueObject;
    }

    private int getInverseValue(String condition) {
        int condInt = 1;
        if (null != condition) {            
            condInt = condition.equals("1") ? -1 : +1;
         }
        return condInt;
    }
}
