package com.melnenix.spendmanager.rulemanagement.service;

import com.melnenix.spendmanager.rulemanagement.bean.RuleSearchInfoStruct;
import com.ibatis.sqlmap.client.event.RowHandler;

import java.util.List;
import java.util.Map;

/**
 * Row handler of RuleServices.getRuleInfo: each rule row of a page or search becomes a
 * RuleSearchInfoStruct in the list, built as RuleServicesClosure builds it.
 */
class RuleServicesClosure2 implements RowHandler {

	private final RuleServices ruleServices;

	private final List<RuleSearchInfoStruct> list;

	RuleServicesClosure2(RuleServices ruleServices, List<RuleSearchInfoStruct> list) {
		this.ruleServices = ruleServices;
		this.list = list;
	}

	public void handleRow(Object valueObject) {
		list.add(RuleServicesClosure.toRuleSearchInfoStruct(ruleServices, (Map<?, ?>) valueObject));
	}
}
