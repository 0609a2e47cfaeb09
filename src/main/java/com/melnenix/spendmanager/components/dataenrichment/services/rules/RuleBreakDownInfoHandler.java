/*
 * Parses each rule's delimited condition string into lists of conditions grouped by dimension, and
 * expands those OR groups into AND combinations when the number of combinations stays small.
 * parseRuleConditions runs transformRuleConditions on each rule in place. Parsing first splits the
 * string into conditions on DELIMITER_FOR_RULE_CONS, then keys each condition by its first
 * DELIMITER_FOR_RULE_ELEMENT token. One shared instance is exposed through getInstance and keeps
 * no state between calls. main and the build helpers assemble a sample string and run it through
 * the same path.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.rules;

import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.RuleInfoValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

public class RuleBreakDownInfoHandler
{
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static RuleBreakDownInfoHandler single = new RuleBreakDownInfoHandler();
    public static RuleBreakDownInfoHandler getInstance()
    {
        return single;
    }
    /**
     * Changes each element in place and returns the same array; a null array or a null element
     * throws NullPointerException.
     */
    public RuleInfoValue[] parseRuleConditions(RuleInfoValue[] ruleInfos)
    {
        RuleInfoValue ruleInfo;
        for(int i =0;i < ruleInfos.length;i++)
        {
            ruleInfo = ruleInfos[i];
            transformRuleConditions(ruleInfo);          
        }
        return ruleInfos;
    }
    private RuleInfoValue transformRuleConditions(RuleInfoValue ruleInfo)
    {
        boolean preserveConditionsStructureAsIs = false;
    	String ruleCondition = ruleInfo.getRuleConditions();
    	if (ruleCondition == null)
    	    ruleCondition = "";
        List[] conditionList = parseConditionByDimName(ruleCondition);
        if(conditionList == null)
            return null;
       
        // The product of the group sizes is the number of AND combinations the expansion would
        // yield; for example, groups of 2 and 3 conditions give 6 combinations, each holding one
        // condition from each dimension.
        long totalNumberOfRulesAfterTransformation = 1;
        try{
            for (int i = 0; i < conditionList.length; i++) {
                if (conditionList[i].size() > 0) {
                    totalNumberOfRulesAfterTransformation = totalNumberOfRulesAfterTransformation * conditionList[i].size();
                }
            }
            //if more than 10 rules then we cannot transform the rule conditions (from OR-ed conditions to AND-ed conditions)
            if(totalNumberOfRulesAfterTransformation > 10L) {
                preserveConditionsStructureAsIs = true;
            }
        } catch(Exception ignore){
            // Any exception while counting falls back to keeping the grouped structure rather than
            // expanding it.
            preserveConditionsStructureAsIs = true;
        }
        // Expansion is skipped above ten combinations. The sample from main has groups of 3, 3 and
        // 4, a product of 36, so it is stored grouped with normalized false. An empty string
        // yields no groups and a product of 1, and the expansion then returns an empty array.
        if(!preserveConditionsStructureAsIs) conditionList = RulesConditionParser.transformOrConditionsIntoAndConditions(conditionList);
        
        // The raw string is cleared once parsed, so a second pass over the same object would see
        // an empty condition string and store no groups.
        ruleInfo.setRuleConditions(null);
        ruleInfo.setParsedRuleConditions(conditionList);
        ruleInfo.setNormalized(!preserveConditionsStructureAsIs);
        return ruleInfo;
    }
    /**
     * Returns the dimension groups without expansion and leaves the rule's raw string untouched.
     */
    public List[] parseAndConditions(RuleInfoValue ruleInfo)
    {    	
    	String ruleCondition = ruleInfo.getRuleConditions();
    	if (ruleCondition == null)
    	    ruleCondition = "";
    	
        List[] conditionList = parseConditionByDimName(ruleCondition);
        return conditionList;
    }
    /**
     * The order of the returned array follows HashMap iteration, not input order; within a group,
     * conditions keep their input order.
     */
    public List[] parseConditionByDimName(String ruleCondition)
    {
        HashMap mapOfRuleConditionsForDimension = new HashMap();
        
        String[] allConditions =parseAllConditions(ruleCondition);
        
        
        String condition;
        String dimName;
        List list;
        for(int i = 0; i < allConditions.length;i++)
        {
            condition = allConditions[i];
            dimName = parseDimName(condition);
            list = getConditonList(mapOfRuleConditionsForDimension,dimName);
            list.add(condition);
        }
        List retList = new ArrayList(mapOfRuleConditionsForDimension.values());

        return (List[]) retList.toArray(new List[0]);
    }
    /**
     * Returns null only when the condition holds nothing but element delimiters; all such
     * conditions then share the null-key group.
     */
    private String parseDimName(String onecondition)
    {
        String ret = null;
        StringTokenizer conditionTokenizer = new StringTokenizer(onecondition,RulesConstant.DELIMITER_FOR_RULE_ELEMENT);
        
        if(conditionTokenizer.hasMoreElements())
            ret = conditionTokenizer.nextToken();
        
        return ret;
    }
    /**
     * StringTokenizer drops empty tokens, so consecutive or trailing delimiters never produce
     * empty conditions.
     */
    private String[] parseAllConditions(String in)
    {
        List holder = new ArrayList();
        StringTokenizer condtionsTokenizer = new StringTokenizer(in,RulesConstant.DELIMITER_FOR_RULE_CONS);
        String conditionTxt;
        
        while(condtionsTokenizer.hasMoreElements())
        {
            conditionTxt = condtionsTokenizer.nextToken();
            holder.add(conditionTxt);
        }
        
        return (String[]) holder.toArray(new String[0]);
    }
    /**
     * Get-or-create: a new list is put into the map before it is returned, so later adds land in
     * the stored group.
     */
    public List getConditonList(HashMap holder,String dimName)
    {
        List ret = (List) holder.get(dimName);
        if(null == ret)
        {
            List temp = new ArrayList();
            holder.put(dimName,temp);
            ret = temp;            
        }
        return ret;
    }
    public static void main(String[] args)
    {
        RuleBreakDownInfoHandler rb = RuleBreakDownInfoHandler.getInstance();
        RuleInfoValue ret = new RuleInfoValue();
        String test = rb.buildTestConditions();
        ret.setRuleConditions(test);
        RuleInfoValue[] rules = new RuleInfoValue[1];
        rules[0] = ret;
        rb.parseRuleConditions(rules);
        
    }
    /**
     * Ten conditions over dimensions a, b and c, which parse into groups of 3, 3 and 4.
     */
    private String buildTestConditions()
    {
        String dimName1 = "a";
        String dimName2 = "b";
        String dimName3 = "c";
        
        String[] array = {
                        buildTestRuleCondition(dimName1),
                        buildTestRuleCondition(dimName2),
                        buildTestRuleCondition(dimName3),
                        buildTestRuleCondition(dimName1),
                        buildTestRuleCondition(dimName1),
                        buildTestRuleCondition(dimName2),
                        buildTestRuleCondition(dimName3),
                        buildTestRuleCondition(dimName2),
                        buildTestRuleCondition(dimName3),
                        buildTestRuleCondition(dimName3),
        };
        List list = Arrays.asList(array);
        return buildTestConditionString(list);
    }
    /**
     * Joins the name, 1 and 2 with the element delimiter, so the parsed dimension key is the name
     * itself.
     */
    private String buildTestRuleCondition(String in)
    {
        StringBuffer bf = new StringBuffer();
        bf.append(in);
        bf.append(RulesConstant.DELIMITER_FOR_RULE_ELEMENT);
        bf.append("1");
        bf.append(RulesConstant.DELIMITER_FOR_RULE_ELEMENT);
        bf.append("2");
        
        return bf.toString();
    }
    /**
     * The separator goes before every element except the first, so there is no leading or trailing
     * condition delimiter.
     */
    private String  buildTestConditionString(List conditions)
    {
        StringBuffer bf = new StringBuffer();
        String con;
        for(int i = 0;i < conditions.size();i++)
        {
            con = (String) conditions.get(i);
            if(bf.length() != 0)
            {
                bf.append(RulesConstant.DELIMITER_FOR_RULE_CONS);
            }
            
            bf.append(con);
        }
        return bf.toString();
        
    }
}
