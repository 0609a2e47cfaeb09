package com.melnenix.spendmanager.rulemanagement.service;

import com.melnenix.spendmanager.rulemanagement.bean.RuleSearchInfoStruct;
import com.ibatis.sqlmap.client.event.RowHandler;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Row handler of RuleServices.getDataFromRuleInfoTable: turns each rule row that RuleSearchDao
 * reads into a RuleSearchInfoStruct and adds it to the list.
 */
class RulePageRowHandler implements RowHandler {

	private final RuleServices ruleServices;

	private final List<RuleSearchInfoStruct> list;

	RulePageRowHandler(RuleServices ruleServices, List<RuleSearchInfoStruct> list) {
		this.ruleServices = ruleServices;
		this.list = list;
	}

	public void handleRow(Object valueObject) {
		list.add(toRuleSearchInfoStruct(ruleServices, (Map<?, ?>) valueObject));
	}

	/**
	 * Builds the struct of one rule row. The condition is formatted by RuleServices; an empty
	 * condition (reset rules have none) is kept as null. Status 1 is "Active", 0 "InActive".
	 */
	static RuleSearchInfoStruct toRuleSearchInfoStruct(RuleServices ruleServices, Map<?, ?> row) {
		RuleSearchInfoStruct ruleInfo = new RuleSearchInfoStruct();
		// rule_id must be present, or this throws NullPointerException; any numeric column type
		// works through Number.
		ruleInfo.setRuleId(((Number) row.get("rule_id")).intValue());
		String condition = (String) row.get("rule_conditions");
		if (condition != null && condition.length() > 0) {
			// Reached through formatConditionOf because formatCondition is private.
			ruleInfo.setRuleCondition(RuleServices.formatConditionOf(ruleServices, condition));
		}
		ruleInfo.setRuleConsequence((String) row.get("rule_consequence"));
		ruleInfo.setRuleDescription((String) row.get("description"));
		ruleInfo.setRuleAuthor((String) row.get("rule_author"));
		// creation_date must read as a java.util.Date or null; java.sql.Timestamp is a subclass
		// and also passes.
		ruleInfo.setCreationDate((Date) row.get("creation_date"));
		Object ruleSource = row.get("rule_source");
		// rule_source is turned to text whatever type the column reads as.
		ruleInfo.setRuleSource(ruleSource == null ? null : ruleSource.toString());
		ruleInfo.setRuleSourceFileName((String) row.get("file_name"));
		Object status = row.get("status");
		if (status != null) {
			// A tinyint(1) status column reads as a Boolean through the MySQL driver.
			int ruleStatus = (status instanceof Boolean) ? (((Boolean) status).booleanValue() ? 1 : 0)
					: ((Number) status).intValue();
			// Status values other than 1 and 0 leave the status unset.
			if (ruleStatus == 1) {
				ruleInfo.setStatus("Active");
			} else if (ruleStatus == 0) {
				ruleInfo.setStatus("InActive");
			}
		}
		return ruleInfo;
	}
}
