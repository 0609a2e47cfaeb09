package com.fendano.Utility.Spend.RuleDimension;

import com.fendano.Utility.Exception.EPASSApplicationException;
import com.fendano.Utility.Spend.RuleDimension.db.DimensionRules;
import com.fendano.Utility.Spend.RuleDimension.db.RuleDimDBHelper;
import com.fendano.Utility.Spend.RuleDimension.helper.DestValue;
import com.fendano.Utility.Spend.RuleDimension.helper.DestinationDimensionHelper;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.DetailDimensionDbViewHelper;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.RuleDimDataInfo;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.RuleInfoValue;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeSet;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.DataIntegrityViolationException;

public class RuleDimDataHelper {
	
	Logger logger = Logger.getLogger(RuleDimDataHelper.class);
	
	private static RuleDimDataHelper single = new RuleDimDataHelper();
	
	public static RuleDimDataHelper getInstance(){
		return single;
	}
	
	private RuleDimDataHelper(){

	}

	public void saveRuleIntoRuleDim(String cubeId, RuleInfoValue[] ruleInfoValueArray,
		Map<String, String> tableNameMap, DataSource dataSource, List<String> dimListNotRulebased,
		Map<String, String> nameColumnMap) throws EPASSApplicationException,  DataAccessException   {

		saveRuleIntoRuleDimension(
			cubeId,
			ruleInfoValueArray,
			tableNameMap,
			dimListNotRulebased,
			nameColumnMap);
	}	
	
	private void saveRuleIntoRuleDimension(String cubeId, RuleInfoValue[] ruleInfoValueArray, Map<String, String> tableNameMap,
	List<String> dimListNotRulebased, Map<String, String> nameColumnMap
	) throws EPASSApplicationException, DataAccessException {		
		List<RuleDimDataInfo> dataInfoList =new ArrayList<RuleDimDataInfo>();
		DimensionRules dimensionRules = new DimensionRules();
		DestinationDimensionHelper destinationDimensionHelper = new DestinationDimensionHelper();

		try {
			for (RuleInfoValue ruleInfoValue:ruleInfoValueArray) {
				String rawRuleCondition = ruleInfoValue.getRuleConditions();
				String rawRuleConsequence = ruleInfoValue.getRuleConsequence();
				DestValue ruleDestValue = 	destinationDimensionHelper.parseRuleDest(cubeId, ruleInfoValue, rawRuleConsequence, tableNameMap, nameColumnMap);
				String ruleDest=ruleDestValue.getDest();
			
			// rules targeting a dimension that is not eligible for rule-based mappings are rejected
				if (dimListNotRulebased.contains(ruleDest)) {
					throw new EPASSApplicationException("Dimension '" + ruleDest + "' is not eligible for Rulebased Mappings", null,null); 
				}
				
				//work out the rule type and condition description from the rule conditions
				Map<String, String> ruleTypeAndDescriptionMap = parseRuleTypeAndDescription(rawRuleCondition, ruleDest, tableNameMap);
				String ruleType = ruleTypeAndDescriptionMap.get("ruleType");
				//rule description
				String existingRuleDescription = ruleInfoValue.getDescription();
				String finalRuleDescription = existingRuleDescription;
				if (null == existingRuleDescription || 
					existingRuleDescription.trim().length() == 0) {
					String ruleConditionDescription = ruleTypeAndDescriptionMap.get("ruleDescription");		
					//Format is <rule description>->destination=value
					String ruleConsequenceDescription = ruleDest + "=" + ruleDestValue.getValue();
					finalRuleDescription = ruleConditionDescription + "->" + ruleConsequenceDescription;
				}
		                finalRuleDescription = formatRuleDescriptionExceedingMaxLimit(finalRuleDescription);
		                ruleInfoValue.setDescription(finalRuleDescription);
				String ruleTypeID = dimensionRules.findRuleTypeID(ruleType, ruleDest, cubeId);
				
				String destNodeName = ruleDestValue.getName();
				RuleDimDataInfo dataInfo = new RuleDimDataInfo(ruleDest, ruleInfoValue, ruleType, ruleTypeID, destNodeName);
				dataInfo.setRuleDimName(ruleDest +":"+ destNodeName);
				dataInfoList.add(dataInfo);
			}
			
			saveRuleIntoRuleDim(dataInfoList, cubeId);
			return;
		} catch (DaoFailedException e) {
			throw new EPASSApplicationException(null, e);
		}
	}
	
	
	private void saveRuleIntoRuleDim(List<RuleDimDataInfo> dataInfo, String  cubeId) throws DaoFailedException  {
		try {
			RuleDimDBHelper ruleDimDBHelper = new RuleDimDBHelper();			
			ruleDimDBHelper.saveRuleIntoRuleDim(dataInfo, cubeId);
		}catch (DataIntegrityViolationException e) {
		    logger.debug("Do nothing - rule already exists");
		}
	}	
	
	private Map<String, String> parseRuleTypeAndDescription(String rawRuleCondition, String target, Map<String, String> tableNameMap) {
        String ruleConditionTxt = rawRuleCondition;
        String dimName_ext = "";
        String dimName_ext_parsed = "";
        String idValue = "";
        String level = "";
        String conditionTxt = null;
        StringTokenizer conditionTokenizer = null;
        StringTokenizer condtionsTokenizer = new StringTokenizer(ruleConditionTxt, "\u0004");
        SortedSet<String> sorted = new TreeSet<String>();
        StringBuilder descriptionStrBuilder = new StringBuilder();

        while (condtionsTokenizer.hasMoreElements()) {
            conditionTxt = condtionsTokenizer.nextToken();
            conditionTokenizer = new StringTokenizer(conditionTxt, "\u0005");
            if (conditionTokenizer.hasMoreElements()) {
                dimName_ext = conditionTokenizer.nextToken();
            }

            if (conditionTokenizer.hasMoreElements()) {
                idValue = conditionTokenizer.nextToken();
            }

            if (conditionTokenizer.hasMoreElements()) {
                level = conditionTokenizer.nextToken();
            }

            if (descriptionStrBuilder.length() < 255) {
                descriptionStrBuilder.append("(" + dimName_ext + "=" + idValue + ")+");
            }

            tableNameMap.put("Reset".toLowerCase(), "Reset");
            if ("Reset".equalsIgnoreCase(dimName_ext)) {
                dimName_ext_parsed = dimName_ext.toLowerCase();
            } else {
                dimName_ext_parsed = tableNameMap.get(DetailDimensionDbViewHelper.getTableNameFromDimensionName(dimName_ext.toLowerCase()));
                dimName_ext_parsed = DetailDimensionDbViewHelper.getDimensionNameFromTableName(dimName_ext_parsed);		        
            }

            if (null == dimName_ext_parsed) {            	
            	logger.error("ERROR: Non existing dimension " + dimName_ext + " found during parsing rule conditions.");
            	continue;
            }
            sorted.add(dimName_ext_parsed);
       }

       StringBuilder stringBuilder = new StringBuilder();
       if (1 == sorted.size()  && sorted.contains(target) ) {
          stringBuilder.append(sorted.first());
       } else {
	  //for getting correct RuleType description if there are two conditions for a dimension and one of them is
	 //same as the target dimension, that condition will be ignored to form rule type
          sorted.remove(target);
          String[] array = sorted.toArray(new String[0]);
          for (int i = 0; i < array.length; i++) {
              if (stringBuilder.length() != 0) {
                  stringBuilder.append("+");
              }
              stringBuilder.append(array[i]);
          }
      }
      String descriptionStr = descriptionStrBuilder.toString();
      if (descriptionStr != null && (descriptionStr.length() > 0)) {
          descriptionStr = descriptionStr.substring(0, descriptionStrBuilder.length() - 1);
      }
      Map<String, String> ruleTypeAndDescriptionMap = new HashMap<String, String>();
      ruleTypeAndDescriptionMap.put("ruleDescription", descriptionStr);
      ruleTypeAndDescriptionMap.put("ruleType", stringBuilder.toString());
      return ruleTypeAndDescriptionMap;
  }
   	 private String formatRuleDescriptionExceedingMaxLimit(String ruleDescription) {
		     if (ruleDescription.length()>255) {
		     ruleDescription = ruleDescription.substring(0, 252) + "..";
		     }
		    return ruleDescription;
	  }
}
