/*
 * Caches, per destination dimension, the mapping from rule type name to its numeric id, creating
 * missing rule types on demand. The first lookup for a destination loads its map through the rule
 * DAO; a rule type not in that map is inserted and its new id read back through RuleDimDBHelper.
 */
package com.fendano.Utility.Spend.RuleDimension.db;

import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.dao.RuleDao;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;

import java.util.HashMap;
import java.util.Map;

public class DimensionRules {

	/**
	 * Outer key is the destination dimension; each inner map goes from rule type name to id and
	 * lives only as long as this instance.
	 */
	private Map<String, Map<String, Integer>> dimensionRuleTypeIdMap = new HashMap<String, Map<String, Integer>>();

	public DimensionRules(){
		
	}
	
	public String findRuleTypeID(String ruleType, String ruleDimDestination, String cubeId) throws DaoFailedException {
		// Loads a destination's map only on its first lookup, so later rules for the same
		// destination reuse it.
		if (!dimensionRuleTypeIdMap.containsKey(ruleDimDestination)) {
			dimensionRuleTypeIdMap.put(ruleDimDestination, getRuleTypeIdMap(ruleDimDestination, cubeId));
		}

		Map<String, Integer> ruleTypeIdMap = dimensionRuleTypeIdMap.get(ruleDimDestination);
		Integer typeId = ruleTypeIdMap.get(ruleType);
		if (typeId == null) {

			// Insert then read back; caching the result means each rule type is inserted at most
			// once per destination per instance.
			typeId = addIdMap(ruleType, ruleDimDestination, cubeId);
			ruleTypeIdMap.put(ruleType, typeId);
		}

		return String.valueOf(typeId);

	}
	
	
	private Map<String, Integer> getRuleTypeIdMap(String ruleDimDestination, String cubeId) throws DaoFailedException {
			
		RuleDao ruleDao = DataEnrichmentDaoProvider.getRuleDaoImpl();
		ruleDao.init(cubeId);
		// The "1" matches the type id that insertRuleType gives new rule type rows.
		return ruleDao.getRuleDimensionIdNameMap("1", ruleDimDestination);
	}
	
	private Integer addIdMap(String ruleType, String ruleDimDestination, String cubeId) throws DaoFailedException {
	
		RuleDimDBHelper ruleDimDBHelper = new RuleDimDBHelper();
		ruleDimDBHelper.insertRuleType(ruleType, ruleDimDestination, cubeId);		

		String id = ruleDimDBHelper.getExistId(ruleType, ruleDimDestination, cubeId);
		// new Integer throws NumberFormatException if getExistId returns null or a non-numeric
		// string.
		return new Integer(id);
	}

	
	
}
